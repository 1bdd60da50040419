/*
 * Splits a device information reply into fixed fields and turns the revision fields into version
 * numbers. The constructor copies ten slices covering bytes 0 to 49 of the input, each the size
 * noted above its field. The version getters pass an 8-byte slice through bytesToVersion, and
 * isInBootloaderMode decodes the 2-byte application location as a little-endian int.
 */
package com.zendetec.aim.bluetooth;

import com.zendetec.aim.util.ByteUtil;

import java.util.Arrays;

public class AimDeviceInfo {


    /* Our stored values are just copies of the byte array received from the device */
    /*MAJOR_DEVICE_MODEL_NUMBER                 2*/
    private byte[] mMajorDeviceModelNumber;
    /*DEVICE_SERIAL_NUMBER                      6 */
    private byte[] mDeviceSerialNumber;
    /*MC_APPLICATION_FIRMWARE_REVISION_NUMBER   8*/
    private byte[] mMCApplicationFirmwareRevisionNumber;
    /*MAIN_MC_APPLICATION_FIRMWARE_LOCATION     2*/
    private byte[] mMainMCApplicationFirmwareLocation;  //0x0000 = in bootloader mode
    /*MAIN_MC_BOOTLOADER_FIRMWARE_REVISION      8*/
    private byte[] mMainMCBootloaderFirmwareRevision;
    /*FIRMWARE_UPDATE_GCF_PACKET_MAX_SIZE       4*/
    private byte[] mFirmwareUpdateGCFPacketMaxSize;
    /*SECONDARY_UC_APPLICATION_FIRMWARE_REVISION 8*/
    private byte[] mSecondaryUCApplicationFirmwareRevision;

    /*BT MODULE MODEL NUMBER                   2*/
    private byte[] mBTModuleModelNumber;
    /*BT MODULE DEVICE MODEL REVISION          8*/
    private byte[] mBTModuleDeviceModelRevision;
    /*BT MODULE FIRMWARE REVISION  		   2*/
    private byte[] mBTModuleFirmwareRevisionNumber;


    /**
     * Input must hold at least 48 bytes: copyOfRange throws once a slice starts past the end,
     * while slices running past the end are zero-padded, so a 48-byte input still yields a
     * zero-filled last field.
     */
    public AimDeviceInfo(byte[] input) {

        mMajorDeviceModelNumber = Arrays.copyOfRange(input, 0, 2);
        mDeviceSerialNumber = Arrays.copyOfRange(input, 2, 8);
        mMCApplicationFirmwareRevisionNumber = Arrays.copyOfRange(input, 8, 16);
        mMainMCApplicationFirmwareLocation = Arrays.copyOfRange(input, 16, 18);
        mMainMCBootloaderFirmwareRevision = Arrays.copyOfRange(input, 18, 26);
        mFirmwareUpdateGCFPacketMaxSize = Arrays.copyOfRange(input, 26, 30);
        mSecondaryUCApplicationFirmwareRevision = Arrays.copyOfRange(input, 30, 38);
        mBTModuleModelNumber = Arrays.copyOfRange(input, 38, 40);
        mBTModuleDeviceModelRevision = Arrays.copyOfRange(input, 40, 48);
        mBTModuleFirmwareRevisionNumber = Arrays.copyOfRange(input, 48, 50);
    }

    /**
     * Application firmware version, taken from bytes 8 to 15 of the reply.
     */
    public int[] getDspicVersion() {
        return bytesToVersion(mMCApplicationFirmwareRevisionNumber);

    }
    

    /**
     * Secondary firmware version, taken from bytes 30 to 37.
     */
    public int[] getSlaveVersion() {
        return bytesToVersion(mSecondaryUCApplicationFirmwareRevision);
    }

    /**
     * Bootloader version, taken from bytes 18 to 25.
     */
    public int[] getBootloaderVersion() {
        return bytesToVersion(mMainMCBootloaderFirmwareRevision);
    }

    /**
     * Reads four little-endian 16-bit parts from the first eight bytes. For example, 01 00 02 00
     * 03 00 04 00 gives {1, 2, 3, 4}, and C8 00 gives 200.
     */
    public int[] bytesToVersion(byte[] input) {
        return new int[]{
                (input[0] & 0xff) | (input[1] & 0xff) << 8,
                (input[2] & 0xff) | (input[3] & 0xff) << 8,
                (input[4] & 0xff) | (input[5] & 0xff) << 8,
                (input[6] & 0xff) | (input[7] & 0xff) << 8
        };
    }


    public boolean isInBootloaderMode() {
        int mainMCApplicationFirmwareLocationAsInt = ByteUtil.littleEndianByteArrayToInt(mMainMCApplicationFirmwareLocation);
        // True only when the two location bytes at offsets 16 and 17 decode to zero.
        return mainMCApplicationFirmwareLocationAsInt == 0x0;
    }

    /**
     * Returns the stored 2-byte array from offsets 48 and 49 itself, so changes a caller makes to
     * it are seen by this object.
     */
    public byte[] getFirmwareRevision() {
        return mBTModuleFirmwareRevisionNumber;
    }

    /**
     * Bluetooth module revision, decoded from bytes 40 to 47.
     */
    public int[] getBluetoothVersion() {
        return bytesToVersion(mBTModuleDeviceModelRevision);
    }

	/**
	 * Raw 4 bytes from offsets 26 to 29, returned undecoded and not copied.
	 */
	public byte[] getFirmwareUpdateGCFPacketMaxSize() {
		return mFirmwareUpdateGCFPacketMaxSize;
	}
}
