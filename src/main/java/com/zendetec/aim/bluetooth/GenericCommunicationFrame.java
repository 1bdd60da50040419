/*
 * Builds and parses the frame used for messages to and from the Aim device: a 4-byte cipher, a
 * 4-byte little-endian total size, one profile byte, one command byte, the data and a checksum.
 * Outgoing constructors take the cipher from stored Bluetooth preferences, or from the caller for
 * a cipher request. The profile comes from the caller, from user preferences, or is 0. Every
 * constructor computes the checksum with ByteUtil.sumByteArrays, assembles mValue and ends with
 * validateGCFSize, so a size field that disagrees with the assembled length fails construction.
 */
package com.zendetec.aim.bluetooth;

import android.content.Context;

import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.util.ByteUtil;

import java.util.Arrays;

public class GenericCommunicationFrame {
    /**
     * Frame length with no data. Data always starts at byte 10, and its length is the size field
     * minus this value.
     */
    public static final int COMMAND_SIZE_IN_BYTES_WITHOUT_DATA = 14;
    private byte[] mValue;
    private byte[] mSize;
    private byte[] mProfile;
    private byte[] mCommand;
    private byte[] mData;
    private byte[] mCipher;
    private byte[] mFCS;

    // GCF received from the device
    public GenericCommunicationFrame(byte[] charValueFromAim) {
        // Only the first 10 bytes and the data range are read from the input. The checksum is
        // recomputed from the parsed fields, and mValue is rebuilt from them rather than copied
        // from charValueFromAim.
        mCipher = Arrays.copyOfRange(charValueFromAim, 0, 4);
        mSize = Arrays.copyOfRange(charValueFromAim, 4, 8);
        mProfile = new byte[] {charValueFromAim[8]};
        mCommand = new byte[] {charValueFromAim[9]};
        mData = getDataByteArray(charValueFromAim, ByteUtil.littleEndianByteArrayToInt(mSize));
        mFCS = ByteUtil.sumByteArrays(mCipher, mSize, mProfile, mCommand, mData);
        mValue = ByteUtil.createSingleByteArray(
                ByteUtil.littleEndianByteArrayToInt(mSize),
                mCipher,
                mSize,
                mProfile,
                mCommand,
                mData,
                mFCS
        );
        validateGCFSize();
    }

    private byte[] getDataByteArray(byte[] charValueFromAim, int size) {
        // For example, size 20 gives data from byte 10 up to 16, which is 6 bytes; size 14 gives
        // empty data without reading the input.
        return size == COMMAND_SIZE_IN_BYTES_WITHOUT_DATA ? new byte[0] : Arrays.copyOfRange(charValueFromAim, 10, (size + 10 - COMMAND_SIZE_IN_BYTES_WITHOUT_DATA));
    }

    // GCFs that send data other than Cipher Request
    public GenericCommunicationFrame(Context context, byte[] size, byte[] command, byte[] data)  {
        // Casting to byte keeps only the low 8 bits of the stored profile number.
        this(context, size, new byte[] {(byte) new UserSharedPreferenceManager(context).getProfileNumber()}, command, data);
    }

    // GCFs that send data other than Cipher Request
    public GenericCommunicationFrame(Context context, byte[] size, byte[] profile, byte[] command, byte[] data)  {
        mCipher = retrieveCipherFromSharedPref(context);
        mSize = size;
        mProfile = profile;
        mCommand = command;
        mData = data;
        // The checksum covers every field before it, so it has to be computed after all fields are
        // set and before mValue is assembled.
        mFCS = ByteUtil.sumByteArrays(mCipher, mSize, profile, command, data);
        mValue = ByteUtil.createSingleByteArray(ByteUtil.littleEndianByteArrayToInt(mSize), mCipher, mSize, profile, command, data, mFCS);
        validateGCFSize();
    }

    // CipherRequest GCF - uses the given cipher instead of the stored one
    public GenericCommunicationFrame(byte[] size, byte[] command, byte[] data, byte[] cipher)  {
        mCipher = cipher;
        mSize = size;
        mProfile = new byte[] {0}; // profile 0
        mCommand = command;
        mData = data;
        mFCS = ByteUtil.sumByteArrays(mCipher, mSize, mProfile, command, data);
        mValue = ByteUtil.createSingleByteArray(ByteUtil.littleEndianByteArrayToInt(mSize), mCipher, mSize, mProfile, command, data, mFCS);
        validateGCFSize();
    }

    public GenericCommunicationFrame(Context context, byte[] size, byte[] profile,
                                     byte[] command, byte[] data, boolean isPairingAimFromChisel) {
        mCipher = retrieveCipherFromSharedPref(context);
        mSize = size;
        mProfile = profile;
        mCommand = command;
        mData = data;
        mFCS = ByteUtil.sumByteArrays(mCipher, mSize, profile, command, data);
        mValue = ByteUtil.createSingleByteArray(ByteUtil.littleEndianByteArrayToInt(mSize), mCipher, mSize, profile, command, data, mFCS);
        validateGCFSize();
    }

    private void validateGCFSize() {
        // Callers must pass a size equal to 14 plus the data length; any other value makes
        // construction throw.
        if (ByteUtil.littleEndianByteArrayToInt(mSize) != mValue.length) {
            throw new IllegalStateException ("GCF mSize is not equal to the length of mValue");
        }
    }

    public byte[] getValue() {
        return mValue;
    }

    public byte[] getCipher() {
        return mCipher;
    }

    public byte[] getSize() {
        return mSize;
    }

    public byte[] getProfile() { return mProfile; }

    public byte[] getCommand() {
        return mCommand;
    }

    public byte[] getData() {
        return mData;
    }

    public byte[] getFrameCheckSum() {
        return mFCS;
    }

    /**
     * The stored cipher is read each time a frame is built, so a cipher updated in preferences
     * applies only to frames built afterwards.
     */
    private byte[] retrieveCipherFromSharedPref(Context context) {
        BluetoothSharedPreferenceManager btSharedPrefManager = new BluetoothSharedPreferenceManager(context);
        return btSharedPrefManager.getCipher();
    }
}
