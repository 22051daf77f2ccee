/*
 * Fills a 256-entry table that turns each A-law byte into a signed 16-bit sample.
 */
package com.jalviria.audio;

public class G711 {
    public static short[] aLawDecode = new short[256];

    static {
        for (int i = 0; i < 256; i++) {
            int t = (i ^ 0x55) & 127;
            int seg = t >> 4;
            // Example: byte 0xD5 gives t 0 and segment 0, so the mantissa stays 8, and bit 7 makes
            // the sample +8.
            int mant = ((t & 0xF) << 4) + 8;
            if (seg >= 1)
                mant += 0x100;
            if (seg > 1)
                mant <<= seg - 1;
            aLawDecode[i] = (short) (((i & 0x80) != 0) ? mant : -mant);
        }
    }
}
