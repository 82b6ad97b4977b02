/*
 * Checks that BitStream reads a byte with its high bit set without sign extension, and writes
 * multi-byte values most significant byte first.
 */
package aat.pl.nms.Common;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Whole bytes read and written by BitStream keep their value. */
public class BitStreamTest {

    @Test
    public void bytesWithTheHighBitReadAndMultiByteValuesWrite() {
        BitStream stream = new BitStream(new byte[]{(byte) 0x80, 0x01, 0x00}, 0);
        // Reading 16 bits of 0x80, 0x01 from offset 0 gives 0x8001, not a negative value.
        assertEquals(0x8001, stream.ReadValue(16));

        byte[] out = new byte[2];
        // WriteValue returns the count of bytes it wrote: 2 for a 2-byte value.
        assertEquals(2, BitStream.WriteValue(out, 0, 0x1234, 2));
        assertArrayEquals(new byte[]{0x12, 0x34}, out);
    }
}
