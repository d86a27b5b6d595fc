package eu.elnerex.mapi.opi.nl.util;

import eu.elnerex.mapi.opi.nl.NetworkIo;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Frame = 4-byte big-endian length of the body, then the body (as on the DE channel-0 client).
 * A short read gives an empty message once (a discovery run treats that as "no terminal"); a
 * second one in a row means the stream has ended and throws.
 */
public class OpiLengthCoder implements Coder {

    private boolean endOfStreamSeen;

    @Override
    public byte[] encodeMessage(byte[] message) {
        return ByteBuffer.allocate(4 + message.length).putInt(message.length).put(message).array();
    }

    @Override
    public byte[] decodeMessage(InputStream inputStream) {
        int length = ByteBuffer.wrap(NetworkIo.fullRead(inputStream, 4)).getInt();
        if (length == 0) {
            if (endOfStreamSeen) {
                throw new IllegalStateException("Connection closed by the terminal");
            }
            endOfStreamSeen = true;
            return new byte[0];
        }
        endOfStreamSeen = false;
        return NetworkIo.fullRead(inputStream, length);
    }
}
