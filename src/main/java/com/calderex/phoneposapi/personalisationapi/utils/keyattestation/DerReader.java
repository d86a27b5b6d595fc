/*
 * Decodes one DER element at a given offset into its class flag, constructed flag, tag number, a
 * copy of its content bytes and the offset just past it; children() repeats that over an element's
 * content to walk nested structures.
 */
package com.calderex.phoneposapi.personalisationapi.utils.keyattestation;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Minimal DER reader for the attestation record (tags incl. high-tag-number form, definite lengths).
 */
final class DerReader {

    private DerReader() {
    }

    static final class Element {
        final boolean contextSpecific;
        final boolean constructed;
        final int tag;
        final byte[] content;
        /**
         * Offset just past this element in the array it was read from; for a child, that is a
         * position inside the parent's content.
         */
        final int end;

        Element(boolean contextSpecific, boolean constructed, int tag, byte[] content, int end) {
            this.contextSpecific = contextSpecific;
            this.constructed = constructed;
            this.tag = tag;
            this.content = content;
            this.end = end;
        }

        List<Element> children() {
            List<Element> list = new ArrayList<>();
            int pos = 0;
            while (pos < content.length) {
                Element child = read(content, pos);
                list.add(child);
                pos = child.end;
            }
            return list;
        }

        /**
         * Reads content as signed big-endian two's complement: {0x01} gives 1, {0x00, 0x80} gives
         * 128.
         */
        int intValue() {
            return new BigInteger(content).intValue();
        }
    }

    static Element read(byte[] data, int pos) {
        int first = data[pos++] & 0xFF;
        boolean contextSpecific = (first & 0xC0) == 0x80;
        boolean constructed = (first & 0x20) != 0;
        int tag = first & 0x1F;
        // High-tag form adds 7 bits per following byte while the top bit is set: 0xBF 0x85 0x40
        // gives 5 << 7 | 0x40 = 704.
        if (tag == 0x1F) {
            tag = 0;
            int b;
            do {
                b = data[pos++] & 0xFF;
                tag = (tag << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
        }
        // In long form the low 7 bits count the length bytes: 0x82 0x01 0x2C means length 300.
        int length = data[pos++] & 0xFF;
        if ((length & 0x80) != 0) {
            int count = length & 0x7F;
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (data[pos++] & 0xFF);
            }
        }
        return new Element(contextSpecific, constructed, tag, Arrays.copyOfRange(data, pos, pos + length), pos + length);
    }
}
