package eu.elnerex.mapi.opi.nl.util;

/**
 * Framing of the NL/CH single-socket connection. Nothing in the library fixes another format, so
 * it is the plain one the readers expect (NetworkIo.fullRead of a 4-byte header, then the body):
 * 4-byte big-endian length, then the XML.
 */
public class OpiNlCoder extends OpiLengthCoder {
}
