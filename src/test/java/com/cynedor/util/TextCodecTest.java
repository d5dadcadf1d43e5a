/*
 * Checks Base64 encoding and decoding of a single block in TextCodec.
 */
package com.cynedor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextCodecTest {
    @Test
    public void encodesAndDecodesOneBlock() {
        byte[] out = new byte[4];
        // FB FF is 11111011 11111111, read in 6-bit groups as 62, 63 and 60 (padded with zeros),
        // giving +/8 plus one = for the missing byte. URL_SAFE gives - and _ for 62 and 63.
        // decodeBlock returns 2, the number of bytes it wrote.
        TextCodec.encodeBlock(out, new byte[] { (byte) 0xFB, (byte) 0xFF, 0 }, 2, 0);
        assertEquals("+/8=", new String(out));
        TextCodec.encodeBlock(out, new byte[] { (byte) 0xFB, (byte) 0xFF, 0 }, 2, TextCodec.URL_SAFE);
        assertEquals("-_8=", new String(out));
        byte[] back = new byte[3];
        assertEquals(2, TextCodec.decodeBlock("+/8=".getBytes(), 0, back, 0, 0));
        assertArrayEquals(new byte[] { (byte) 0xFB, (byte) 0xFF }, new byte[] { back[0], back[1] });
    }
}
