/*
 * Converts between ints or longs and byte arrays in fixed byte orders. Each byte is masked with
 * 255 because Java bytes are signed and would otherwise sign-extend into the high bits.
 */
package com.rennovex.andisplay.utils;

public class ByteUtil {
    public static int byte2int16(byte[] bArr) {
        return ((bArr[0] & 255) << 8) + (bArr[1] & 255);
    }

    public static int bytes2Int32(byte[] bArr, int i) {
        // Little-endian: bArr[i] is the lowest byte, the order int2Bytes writes.
        return (bArr[i] & 255) | ((bArr[i + 1] & 255) << 8) | ((bArr[i + 2] & 255) << 16) | ((bArr[i + 3] & 255) << 24);
    }

    public static long bytes2Long(byte[] bArr, int i) {
        // Big-endian: bArr[i] is the highest byte, the order long2Byte writes.
        return ((((long) bArr[i]) & 255) << 56) | ((((long) bArr[i + 1]) & 255) << 48) | ((((long) bArr[i + 2]) & 255) << 40)
                | ((((long) bArr[i + 3]) & 255) << 32) | ((((long) bArr[i + 4]) & 255) << 24) | ((((long) bArr[i + 5]) & 255) << 16)
                | ((((long) bArr[i + 6]) & 255) << 8) | (((long) bArr[i + 7]) & 255);
    }

    public static int bytes2int32Be(byte[] bArr) {
        // + binds tighter than <<, so {0x12,0x34,0x56,0x78} first builds 0x123456 and then
        // 0x12345678.
        int b1 = (((bArr[0] & 0xFF) << 8) + (bArr[1] & 0xFF) << 8) + (bArr[2] & 0xFF);
        return (b1 << 8) + (bArr[3] & 0xFF);
    }

    public static int bytes2int32Le(byte[] bArr) {
        // Same build starting from bArr[3], so bArr[0] ends up as the lowest byte.
        int b1 = (((bArr[3] & 0xFF) << 8) + (bArr[2] & 0xFF) << 8) + (bArr[1] & 0xFF);
        return (b1 << 8) + (bArr[0] & 0xFF);
    }

    public static void int2Bytes(int i, byte[] bArr, int i2) {
        bArr[i2] = (byte) (i & 255);
        bArr[i2 + 1] = (byte) ((i >> 8) & 255);
        bArr[i2 + 2] = (byte) ((i >> 16) & 255);
        bArr[i2 + 3] = (byte) ((i >> 24) & 255);
    }

    /**
     * Big-endian from offset i2; bytes2int32Be reads the same order.
     */
    public static void int2BytesBe(int i, byte[] bArr, int i2) {
        bArr[i2] = (byte) ((i >> 24) & 255);
        bArr[i2 + 1] = (byte) ((i >> 16) & 255);
        bArr[i2 + 2] = (byte) ((i >> 8) & 255);
        bArr[i2 + 3] = (byte) (i & 255);
    }

    public static void long2Byte(long j, byte[] bArr, int i) {
        bArr[i] = (byte) ((int) (j >> 56));
        bArr[i + 1] = (byte) ((int) (j >> 48));
        bArr[i + 2] = (byte) ((int) (j >> 40));
        bArr[i + 3] = (byte) ((int) (j >> 32));
        bArr[i + 4] = (byte) ((int) (j >> 24));
        bArr[i + 5] = (byte) ((int) (j >> 16));
        bArr[i + 6] = (byte) ((int) (j >> 8));
        bArr[i + 7] = (byte) ((int) j);
    }
}
