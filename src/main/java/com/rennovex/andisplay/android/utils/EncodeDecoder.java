/*
 * Scrambles len bytes starting at offset, in place, by XOR with a fixed key that is repeated from
 * its first byte. XOR is its own inverse, so calling encode again on the same range restores the
 * original bytes.
 */
package com.rennovex.andisplay.android.utils;

public class EncodeDecoder {

    private static final byte[] keys = "Andisplay_key".getBytes();

    public static void encode(byte[] horientation, int offset, int len) {
        int b = 0;
        int l = offset + len;
        for (int i = offset; i < l; i++) {
            horientation[i] = (byte) (horientation[i] ^ (keys[b]));
            b++;
            if (b >= keys.length) {
                b = 0;
            }
        }
    }
}
