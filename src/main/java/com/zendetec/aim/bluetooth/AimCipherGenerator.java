package com.zendetec.aim.bluetooth;

import com.zendetec.aim.util.ByteUtil;

/**
 * Derives a four-byte authentication cipher from a PIN. Only the first four characters are used,
 * after uppercasing, so a lowercase PIN gives the same cipher. A PIN shorter than four characters
 * throws ArrayIndexOutOfBoundsException.
 */
public class AimCipherGenerator {

    final int AIM_FIRST_CHARACTER;
    final int AIM_SECOND_CHARACTER;
    final int AIM_THIRD_CHARACTER;
    final int AIM_FOURTH_CHARACTER;

    int CYPHER_FOURTH_BYTE;
    int CYPHER_THIRD_BYTE;
    int CYPHER_SECOND_BYTE;
    int CYPHER_FIRST_BYTE;

    public AimCipherGenerator(String pin) {
        /*
         * Convert the pin into an uppercase character array.
         */
        char[] pinArray = pin.toUpperCase().toCharArray();

        /*
         * AIM Cipher Index   Description
         * -----------------------------
         * CHARACTER 1        First character of pin
         * CHARACTER 2        Second character of pin
         * CHARACTER 3        Third character of pin
         * CHARACTER 4        Fourth character of pin
         */

        AIM_FIRST_CHARACTER = pinArray[0];
        AIM_SECOND_CHARACTER = pinArray[1];
        AIM_THIRD_CHARACTER = pinArray[2];
        AIM_FOURTH_CHARACTER = pinArray[3];

        /*
         * Each cipher byte depends on the one computed before it, so the
         * order below matters.
         */
        // Compute the fourth byte of the cipher...
        CYPHER_FOURTH_BYTE = computeFourthCipherByte();

        // Compute the third byte of the cypher...
        CYPHER_THIRD_BYTE = computeThirdCipherByte();

        // Compute the second byte of the cypher...
        CYPHER_SECOND_BYTE = computeSecondCipherByte();

        // Compute the first byte of the cypher...
        CYPHER_FIRST_BYTE = computeFirstCipherByte();

    }

    /*
     * Compute the finalized cipher for PIN authentication
     */
    public byte[] computeCipher() {

        /*
         * Build our PIN authentication byte array. Assemble from the multiple cipher
         * stages and write the bytes to be sent out...
         */
        // Sent first byte to fourth. The casts below keep only the low eight bits of each int.
        return new byte[]{
                (byte) CYPHER_FIRST_BYTE,
                (byte) CYPHER_SECOND_BYTE,
                (byte) CYPHER_THIRD_BYTE,
                (byte) CYPHER_FOURTH_BYTE
        };
    }

    private int computeFourthCipherByte() {
        return (0x41 ^ AIM_THIRD_CHARACTER) ^ ByteUtil.negateByte(AIM_FIRST_CHARACTER);
    }

    private int computeThirdCipherByte() {
        // Reads CYPHER_FOURTH_BYTE, so it must run after computeFourthCipherByte.
        return (0x4D ^ AIM_SECOND_CHARACTER) ^ ByteUtil.negateByte(AIM_FOURTH_CHARACTER) ^ CYPHER_FOURTH_BYTE;
    }

    private int computeSecondCipherByte() {
        // Uses the negated third cipher byte, so computeThirdCipherByte must have run first.
        return (0x49 ^ AIM_FOURTH_CHARACTER) ^ ByteUtil.negateByte(AIM_THIRD_CHARACTER) ^ ByteUtil.negateByte(CYPHER_THIRD_BYTE);
    }

    /**
     * The character sum can exceed one byte, so it is masked before the XOR. The other stages stay
     * ints until computeCipher narrows them.
     */
    private int computeFirstCipherByte() {
        return truncateByteOverflow(AIM_FOURTH_CHARACTER + AIM_THIRD_CHARACTER + ByteUtil.negateByte(AIM_SECOND_CHARACTER) + AIM_FIRST_CHARACTER) ^ CYPHER_SECOND_BYTE;
    }

    /**
     * Helper function that masks a multi-byte integer down to a single byte
     * and returns that value.
     * <p/>
     * This is a key portion of the cipher algorithm.
     */
    private int truncateByteOverflow(int value) {
        return ByteUtil.applyByteMask(value);
    }
}
