package com.cynedor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 coding (RFC 2045 alphabet, or the URL-safe one) in blocks of three bytes
 * to four characters, as used by Base64OutputStream and by the text fields that
 * decode scanned values.
 */
public class TextCodec {
    /** option bit: URL-safe alphabet ('-' and '_' in place of '+' and '/') */
    public static final int URL_SAFE = 16;

    /** decode table value of white space, which is skipped */
    public static final byte WHITE_SPACE = -5;
    /** decode table value of the '=' padding */
    public static final byte PADDING = -1;
    /** decode table value of a character that is not allowed */
    public static final byte INVALID = -9;

    private static final byte[] STANDARD = alphabet('+', '/');
    private static final byte[] URL = alphabet('-', '_');
    private static final byte[] STANDARD_DECODE = decodeTable(STANDARD);
    private static final byte[] URL_DECODE = decodeTable(URL);

    private TextCodec() {
    }

    private static byte[] alphabet(char c62, char c63) {
        byte[] table = new byte[64];
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++) table[i++] = (byte) c;
        for (char c = 'a'; c <= 'z'; c++) table[i++] = (byte) c;
        for (char c = '0'; c <= '9'; c++) table[i++] = (byte) c;
        table[i++] = (byte) c62;
        table[i] = (byte) c63;
        return table;
    }

    private static byte[] decodeTable(byte[] alphabet) {
        byte[] table = new byte[128];
        java.util.Arrays.fill(table, INVALID);
        for (int i = 0; i < alphabet.length; i++) {
            table[alphabet[i]] = (byte) i;
        }
        table[' '] = WHITE_SPACE;
        table['\t'] = WHITE_SPACE;
        table['\n'] = WHITE_SPACE;
        table['\r'] = WHITE_SPACE;
        table['\f'] = WHITE_SPACE;
        table['='] = PADDING;
        return table;
    }

    /**
     * Returns the 64 characters of the alphabet that the options select.
     */
    public static byte[] getEncodeTable(int options) {
        return (options & URL_SAFE) != 0 ? URL : STANDARD;
    }

    /**
     * Returns the 128-entry table from character to 6-bit value; white space
     * maps to WHITE_SPACE, '=' to PADDING and any other character to INVALID.
     */
    public static byte[] getDecodeTable(int options) {
        return (options & URL_SAFE) != 0 ? URL_DECODE : STANDARD_DECODE;
    }

    /**
     * Encodes the first count (1 to 3) bytes of source into the four bytes of
     * target, padding with '=', and returns target.
     */
    public static byte[] encodeBlock(byte[] target, byte[] source, int count, int options) {
        byte[] table = getEncodeTable(options);
        int bits = (count > 0 ? (source[0] & 0xFF) << 16 : 0)
                | (count > 1 ? (source[1] & 0xFF) << 8 : 0)
                | (count > 2 ? (source[2] & 0xFF) : 0);
        target[0] = table[(bits >>> 18) & 0x3F];
        target[1] = table[(bits >>> 12) & 0x3F];
        target[2] = count > 1 ? table[(bits >>> 6) & 0x3F] : (byte) '=';
        target[3] = count > 2 ? table[bits & 0x3F] : (byte) '=';
        return target;
    }

    /**
     * Decodes the four characters at source[offset] into target[targetOffset]
     * and returns the number of bytes written: 1 or 2 when the block ends in
     * padding, else 3.
     */
    public static int decodeBlock(byte[] source, int offset, byte[] target, int targetOffset, int options) {
        byte[] table = getDecodeTable(options);
        int[] v = new int[4];
        for (int i = 0; i < 4; i++) {
            byte c = source[offset + i];
            v[i] = table[c & 0x7F];
            if ((c & 0x80) != 0 || v[i] == INVALID || v[i] == WHITE_SPACE) {
                throw new IllegalArgumentException("not a Base64 character: " + (char) (c & 0xFF));
            }
        }
        if (v[0] == PADDING || v[1] == PADDING || (v[2] == PADDING && v[3] != PADDING)) {
            throw new IllegalArgumentException("misplaced Base64 padding");
        }
        int bits = (v[0] << 18) | (v[1] << 12);
        target[targetOffset] = (byte) (bits >>> 16);
        if (v[2] == PADDING) {
            return 1;
        }
        bits |= v[2] << 6;
        target[targetOffset + 1] = (byte) (bits >>> 8);
        if (v[3] == PADDING) {
            return 2;
        }
        bits |= v[3];
        target[targetOffset + 2] = (byte) bits;
        return 3;
    }

    /**
     * Decodes a Base64 text (standard alphabet) through a decoding
     * Base64OutputStream; white space is skipped.
     */
    public static byte[] decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
        try {
            Base64OutputStream decoder = new Base64OutputStream(out, 0);
            decoder.write(text.getBytes("US-ASCII"));
            decoder.flushBuffer();
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return out.toByteArray();
    }
}
