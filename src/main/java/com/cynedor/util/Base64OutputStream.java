/*
 * Sits in front of an output stream and encodes or decodes the bytes written to it block by block
 * through TextCodec, according to the option bits. Bit 0x1 chooses encoding, which collects 3
 * bytes per block; otherwise decoding collects 4 accepted characters. Bit 0x8 turns line breaks
 * off. Both write overloads go through write(int), which fills the shared buffer and emits one
 * block each time it is full. close calls flushBuffer first, so a trailing partial encode block
 * still reaches the wrapped stream.
 */
package com.cynedor.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {
    private boolean encoding;
    private int bufferPos;
    private byte[] buffer;
    private int bufferSize;
    private int lineLength;
    private boolean breakLines;
    private byte[] outBuffer;
    private boolean passThrough;
    private int options;
    private byte[] encodeTable;
    private byte[] decodeTable;

    public Base64OutputStream(final OutputStream out, final int options) {
        super(out);
        breakLines = ((options & 0x8) != 0x8);
        encoding = ((options & 0x1) == 0x1);
        bufferSize = (encoding ? 3 : 4);
        buffer = new byte[bufferSize];
        bufferPos = 0;
        lineLength = 0;
        passThrough = false;
        // outBuffer is reused for every block in both directions, so each block's output is
        // written out before the next block overwrites it.
        outBuffer = new byte[4];
        this.options = options;
        encodeTable = TextCodec.getEncodeTable(options);
        decodeTable = TextCodec.getDecodeTable(options);
    }

    @Override
    public void write(final int theByte) throws IOException {
        if (passThrough) {
            out.write(theByte);
            return;
        }
        if (encoding) {
            buffer[bufferPos++] = (byte)theByte;
            if (bufferPos >= bufferSize) {
                out.write(TextCodec.encodeBlock(outBuffer, buffer, bufferSize, options));
                // lineLength grows by 4 for each full block. With breaks on, a newline (byte 10)
                // therefore follows every 19th block, since 19 × 4 = 76.
                lineLength += 4;
                if (breakLines && lineLength >= 76) {
                    out.write(10);
                    lineLength = 0;
                }
                bufferPos = 0;
            }
        }
        else if (decodeTable[theByte & 0x7F] > -5) {
            buffer[bufferPos++] = (byte)theByte;
            if (bufferPos >= bufferSize) {
                // decodeBlock reports how many bytes it placed in outBuffer, and only that many
                // are forwarded.
                final int len = TextCodec.decodeBlock(buffer, 0, outBuffer, 0, options);
                out.write(outBuffer, 0, len);
                bufferPos = 0;
            }
        }
        // characters marked -5 are skipped, anything lower is invalid
        else if (decodeTable[theByte & 0x7F] != -5) {
            throw new IOException(Base64OutputStream.messages[1]);
        }
    }

    @Override
    public void write(final byte[] theBytes, final int off, final int len) throws IOException {
        if (passThrough) {
            out.write(theBytes, off, len);
            return;
        }
        for (int i = 0; i < len; ++i) {
            write(theBytes[off + i]);
        }
    }

    public void flushBuffer() throws IOException {
        if (bufferPos > 0) {
            if (encoding) {
                // A trailing 1 or 2 bytes are encoded as a short block, with bufferPos as its
                // length; lineLength is not updated here.
                out.write(TextCodec.encodeBlock(outBuffer, buffer, bufferPos, options));
                bufferPos = 0;
            }
            else {
                // Leftover decode input means the characters stopped partway through a group of 4,
                // so this is reported as an error rather than dropped.
                throw new IOException(Base64OutputStream.messages[0]);
            }
        }
    }

    @Override
    public void close() throws IOException {
        flushBuffer();
        super.close();
        // Nulling buffer and out after closing makes any later buffered write fail instead of
        // reaching the closed stream.
        buffer = null;
        out = null;
    }

    private static final String[] messages;

    // decodes the message strings, stored as length-prefixed XOR-masked chunks
    static {
        final String[] array = new String[2];
        int count = 0;
        final String cipherText = "";
        final int cipherLength = cipherText.length();
        int chunkLength = 33;
        // pos starts at -1 because each pass first steps over a length character; for the first
        // chunk this lands on index 0.
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = cipherText.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 38;
                        break;
                    }
                    case 1: {
                        mask = 90;
                        break;
                    }
                    case 2: {
                        mask = 40;
                        break;
                    }
                    case 3: {
                        mask = 1;
                        break;
                    }
                    case 4: {
                        mask = 70;
                        break;
                    }
                    case 5: {
                        mask = 14;
                        break;
                    }
                    default: {
                        mask = 73;
                        break;
                    }
                }
                // Each character is XORed with 55 ^ mask, and mask repeats every 7 positions, so
                // characters 0 and 7 of a chunk use the same value.
                chars[index] = (char)(chars[index] ^ (55 ^ mask));
            } while (++index < chars.length);
            array[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= cipherLength) {
                break;
            }
            // The character just after a chunk gives the next chunk's length: with 33, chars 0..32
            // form the first chunk, char 33 holds the next length, and the next chunk starts at
            // 34.
            chunkLength = cipherText.charAt(pos);
        }
        messages = array;
    }
}
