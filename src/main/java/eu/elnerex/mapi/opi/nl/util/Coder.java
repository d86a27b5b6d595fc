package eu.elnerex.mapi.opi.nl.util;

import java.io.InputStream;

/**
 * Framing of OPI messages on a socket. decodeMessage blocks for one message; it throws an unchecked
 * exception when the stream has ended.
 */
public interface Coder {

    byte[] encodeMessage(byte[] message);

    byte[] decodeMessage(InputStream inputStream);
}
