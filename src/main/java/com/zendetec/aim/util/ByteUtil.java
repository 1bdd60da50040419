/*
 * Static helpers for unsigned byte values and little-endian byte arrays: masking, one's
 * complement, packing ints into 2 or 4 bytes and back, an additive checksum, concatenation, dotted
 * version strings and a signed 16-bit reading.
 */
package com.zendetec.aim.util;

public class ByteUtil {
    /**
     * Keeps the low 8 bits, so a sign-extended byte -1 becomes 255.
     */
    public static int applyByteMask(int value) {
        return value & 0xff;
    }

    /* Equivalent of ~value if we want a one's complemented byte */
    public static int negateByte(int value) {
        // E.g. 0x0F inverts to 0xFFFFFFF0 and masks to 0xF0.
        return applyByteMask(~value);
    }

    /**
     * Least significant byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] intTo32BitByteArray(int value) {
        return new byte[] {(byte)(value & 0xff),
                                 (byte)((value >> 8) & 0xff),
                                 (byte)((value >> 16) & 0xff),
                                 (byte)((value >> 24) & 0xff)};
    }

    /**
     * Only the low 32 bits of the long are written; higher bits are dropped.
     */
    public static byte[] longTo32BitByteArray(long value) {
        return new byte[] {(byte)(value & 0xff),
                                 (byte)((value >> 8) & 0xff),
                                 (byte)((value >> 16) & 0xff),
                                 (byte)((value >> 24) & 0xff)};
    }

    public static byte[] intTo16BitByteArray(int value) {
        return new byte[] {(byte)(value & 0xff),
                                 (byte)((value >> 8) & 0xff)};
    }

    /**
     * Reads from the last index down, so the last byte ends up most significant: {0x78, 0x56}
     * gives 0x5678. With more than four bytes, the last ones are shifted out of the int.
     */
    public static int littleEndianByteArrayToInt(byte[] sizeByteArray) {
        int value = 0;
        for(int byteIndex = sizeByteArray.length - 1; byteIndex >= 0; byteIndex--) {
            value = (value << 8) + (applyByteMask(sizeByteArray[byteIndex]));
        }
        return value;
    }

    /* Note: Result is in a little endian byte array */
    public static byte[] sumByteArrays(byte[]... byteArrays) {
       // Adds the unsigned byte values across all arrays, e.g. {0xFF} and {0x02} total 257,
       // returned as {0x01, 0x01, 0x00, 0x00}.
       int fcs = 0;
       for(byte[] byteArray : byteArrays) {
           for(byte value : byteArray) {
                fcs = fcs + applyByteMask(value);
            }
        }

        return ByteUtil.intTo32BitByteArray(fcs);
    }

    public static byte[] createSingleByteArray(int size, byte[]... byteArrays) {
        // Copies the arrays back to back; a total longer than size throws
        // ArrayIndexOutOfBoundsException, and a shorter one leaves trailing zeros.
        byte[] arrayToReturn = new byte[size];
        int count = 0;
        for(byte[] byteArray: byteArrays) {
            for(byte value : byteArray) {
                arrayToReturn[count] = value;
                count++;
            }
        }
        return arrayToReturn;
    }

    public static String intArrayToVersionString(int[] intArray) {
        StringBuilder stringBuilder = new StringBuilder();
        // {1, 2, 3} becomes "1.2.3"; an empty array leaves nothing to delete, and the deleteCharAt
        // call throws.
        for(int value: intArray) {
            stringBuilder.append(value);
            stringBuilder.append(".");
        }

        /* Remove last period character */
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);

        return stringBuilder.toString();
    }

    public static float getIQValue(byte byte1, byte byte2) {
        float iq;
        // << binds tighter than |, so byte2 becomes the high byte; values from 2^15 up wrap
        // negative, e.g. 0xFF, 0xFF gives 65535 - 65536 = -1.
        iq = ByteUtil.applyByteMask(byte1) | ByteUtil.applyByteMask(byte2) << 8;
        if (iq >= Math.pow(2, 15)) {
            iq = (float) (iq-Math.pow(2, 16));
        }

        return iq;
    }
}
