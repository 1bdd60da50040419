/*
 * Builds the byte frames the app sends to the device. Each createByteArrayFor method fills a
 * payload and computes the frame size with getGCFSizeInByteArray. It then wraps both, with a
 * command code, in a GenericCommunicationFrame and returns its bytes. Payload values come from
 * user preferences and the current time in device units. Multi-byte numbers are written
 * little-endian, and text is truncated or padded with 0xFF to fixed widths.
 */
package com.zendetec.aim.bluetooth;

import android.content.Context;

import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.measurements.LatestTotalBodyMeasurement;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.util.ByteUtil;
import com.zendetec.aim.util.CalendarUtil;

import java.util.ArrayList;

public class AimGenericCommunicationFrameCreator {
    private static final String TAG = AimGenericCommunicationFrameCreator.class.getSimpleName();


    public static final byte[] ADD_PROFILE_COMMAND = {0x04};
    public static final byte[] GET_MEASUREMENT_COMMAND = {0x05};
    public static final byte[] RETRIEVE_DEVICE_INFO_COMMAND = {0x06};
    private static final byte[] MEASURE_MUSCLE_COMMAND = {0x08};
    private static final byte[] ONBOARDING_COMPLETED_COMMAND = {0x09};
    private static final byte[] PREPARE_FIRMWARE_UPDATE_COMMAND = {0x0A};

    public static final byte[] GCF_CMD_DEBUG = { (byte) 0x7e };
    public static final byte[] GCF_CMD_BT_FIRMWARE_UPDATE = { (byte) 0x40 };
    public static final byte GCF_CMD_BT_FIRMWARE_UPDATE_REPLY = (byte) 0xC0;

    public static final byte[] CHISEL_STATUS = {0x11};
    public static final byte[] CHISEL_SET_LED_COMMAND = {0x12};
    public static final byte[] NEW_PROFILE = {(byte) 0xFF};

    // reply commands are the request command with the high bit set
    public static final byte ADD_PROFILE_REPLY_COMMAND = (byte) 0x84;
    public static final byte GET_MEASUREMENTS_REPLY_COMMAND = (byte) 0x85;
    public static final byte DEVICE_INFO_REPLY_COMMAND = (byte) 0x86;
    /**
     * 0x8C, 0x8E and 0x8F have no matching request code declared in this class.
     */
    public static final byte RC_MEASURE_MUSCLE_REPLY_COMMAND = (byte) 0x8C;
    public static final byte MEASURE_ABORT_REPLY_COMMAND = (byte) 0x8E;
    public static final byte UPDATE_TOTAL_BODY_REPLY_COMMAND = (byte) 0x8F;
    public static final byte ONBOARDING_COMPLETED_REPLY_COMMAND = (byte) 0x89;

    /**
     * Fixed width of the user id field in the add-profile and get-measurement payloads; longer ids
     * are cut to this length.
     */
    public static final int AIM_EXPECTED_USER_ID_LENGTH = 10;

    private Context mContext;

    public AimGenericCommunicationFrameCreator(Context context) {
        mContext = context;
    }

    public byte[] createByteArrayForAddProfile(LatestTotalBodyMeasurement latestTotalBodyMeasurement) {
        byte[] profileNumber;
        // A null measurement sends profile number 0xFF to create a new profile; otherwise the
        // stored profile number, cut to its low 8 bits, selects the profile to update.
        if (latestTotalBodyMeasurement == null) {
            profileNumber = NEW_PROFILE; // Create A New Profile
        } else {
            profileNumber = new byte[]{(byte) (new UserSharedPreferenceManager(mContext).getProfileNumber())}; // Update existing profile
        }
        byte[] data = createDataForAddProfile(latestTotalBodyMeasurement);

        // The 32-byte payload gives a frame size of 32 plus the frame's fixed overhead.
        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext, getGCFSizeInByteArray(data.length), profileNumber, ADD_PROFILE_COMMAND, data);
        return gcf.getValue();
    }


    public byte[] createDataForAddProfile(LatestTotalBodyMeasurement latestTotalBodyMeasurement) {

        // [bytes - meaning]
        // 00 - gender
        // 01 - dominant side
        // 02 - 13 first name
        // 14 - 17 time stamp
        // 18 - 19 mq
        // 20 - 21 fat
        // 22- 31 user id
        int dataSizeForAddProfile = 32;
        byte[] toReturn = new byte[dataSizeForAddProfile];
        UserSharedPreferenceManager userSharedPrefManager = new UserSharedPreferenceManager(mContext);
        char[] firstName = userSharedPrefManager.getFirstName().toCharArray();

        // Gender comes from the cached flag set by setCommonFlags, while the dominant hand below
        // is read fresh from preferences; 0 means male or right, 1 means female or any other side
        // value.
        toReturn[0] = ZendetecApplication.isUserMale() == true ? (byte) 0 : (byte) 1;
        toReturn[1] = (userSharedPrefManager.getDominantHand()).equals("r") ? (byte) 0 : (byte) 1;

        // Copies up to 11 name characters into bytes 2 to 12, writes 0x00 right after the name and
        // 0xFF after that. For "Ann", bytes 2 to 4 hold A, n, n, byte 5 is 0x00 and bytes 6 to 12
        // are 0xFF. Each char keeps only its low 8 bits.
        for (int i = 2; i < 13; i++) {

            if (firstName.length == i - 2) {
                toReturn[i] = (byte) 0x00;
            } else if (firstName.length < i - 2) {
                toReturn[i] = (byte) 0xFF; //missing data
            } else {
                toReturn[i] = (byte) firstName[i - 2];
            }
        }
        // Byte 13 is 0x00 only for a name of exactly 12 characters, whose twelfth character is not
        // copied; any other length gives 0xFF.
        toReturn[13] = (firstName.length == 12) ? (byte) 0x00 : (byte) 0xFF; // missing end of name

        // Low 32 bits of the device-unit time, least significant byte first, in bytes 14 to 17.
        long timeStamp = CalendarUtil.getTimeInAimUnits();

        toReturn[14] = (byte) ((timeStamp >> 0) & 0xff);
        toReturn[15] = (byte) ((timeStamp >> 8) & 0xff);
        toReturn[16] = (byte) ((timeStamp >> 16) & 0xff);
        toReturn[17] = (byte) ((timeStamp >> 24) & 0xff);

        // Without a measurement, bytes 18 to 21 keep their default 0.
        if (latestTotalBodyMeasurement != null) {
            byte[] mqBytes, fatBytes;
            // Only the low two bytes of the little-endian int are kept: MQ 1234 is written as D2
            // 04, and values above 65535 wrap.
            mqBytes = java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt((int) latestTotalBodyMeasurement.getMQ()).array();
            toReturn[18] = mqBytes[0];
            toReturn[19] = mqBytes[1];

            // Fat is sent in tenths, truncated: 23.47 percent becomes 234, written as EA 00.
            int tempFat = (int) (latestTotalBodyMeasurement.getFatPercentage() * 10);
            fatBytes = java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(tempFat).array();
            toReturn[20] = fatBytes[0];
            toReturn[21] = fatBytes[1];
        }
        char[] userID = new UserSharedPreferenceManager(mContext).getUserID().toCharArray();
        // Bytes 22 to 31 hold the first 10 id characters; shorter ids are padded with 0xFF.
        for (int i = 0; i < AIM_EXPECTED_USER_ID_LENGTH; i++) {
            if (userID.length > i) {
                toReturn[i + 22] = (byte) userID[i];
            } else {
                toReturn[i + 22] = (byte) 0xFF;
            }
        }
        return toReturn;
    }

    private byte[] createDataForMeasureMuscle(int muscleID) {
        byte[] measureMuscleData = new byte[2];

        // The side byte follows the add-profile rule, 0 for "r" and 1 otherwise; the muscle ID
        // keeps only its low 8 bits.
        measureMuscleData[0] = (new UserSharedPreferenceManager(mContext).getDominantHand()).equals("r") ? (byte) 0 : (byte) 1;
        measureMuscleData[1] = (byte) muscleID;
        return measureMuscleData;
    }

    public byte[] createByteArrayForGetMeasurement() {
        // Payload is 16 bytes: a 2-byte sub-command of 0 at bytes 0 and 1, the 4-byte
        // little-endian time at 2 to 5, and the 10-byte user id at 6 to 15.
        byte[] size = getGCFSizeInByteArray(16);
        byte[] toReturn = new byte[16];
        long subCommand = 0x000000;
        toReturn[0] = (byte) ((subCommand >> 0) & 0xff);
        toReturn[1] = (byte) ((subCommand >> 8) & 0xff);
        long timeStamp = CalendarUtil.getTimeInAimUnits();
        toReturn[2] = (byte) ((timeStamp >> 0) & 0xff);
        toReturn[3] = (byte) ((timeStamp >> 8) & 0xff);
        toReturn[4] = (byte) ((timeStamp >> 16) & 0xff);
        toReturn[5] = (byte) ((timeStamp >> 24) & 0xff);
        char[] userID = new UserSharedPreferenceManager(mContext).getUserID().toCharArray();
        // As in the add-profile payload, ids shorter than 10 characters are padded with 0xFF.
        for (int i = 0; i < AIM_EXPECTED_USER_ID_LENGTH; i++) {
            toReturn[i + 6] = (userID.length > i) ? (byte) userID[i] : (byte) 0xFF;
        }
        // Uses the frame constructor without a profile number argument, unlike add-profile.
        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext, size, GET_MEASUREMENT_COMMAND, toReturn);
        return gcf.getValue();
    }

    public byte[] createByteArrayForRetrieveDeviceInfo() {
        // Commands without payload pass an empty array and a size equal to the frame overhead
        // alone.
        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext, getGCFSizeInByteArray(0), RETRIEVE_DEVICE_INFO_COMMAND, new byte[0]);
        return gcf.getValue();
    }

    public byte[] createByteArrayForOnboardingCompleted() {
        byte[] size = getGCFSizeInByteArray(0);

        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext, size, ONBOARDING_COMPLETED_COMMAND, new byte[0]);
        return gcf.getValue();
    }

    public byte[] createByteArrayForMeasurementSyncCompleted(ArrayList<Integer> idsSyncedToServer) {
        // Payload is a 2-byte sub-command of 1, a 2-byte count, then 2 bytes per id, all
        // little-endian: three ids give 10 bytes.
        int dataSize = idsSyncedToServer.size()*2 + 4;
        byte[] size = getGCFSizeInByteArray(dataSize);
        byte[] data = new byte[dataSize];

        data[0] = (byte) 0x01; // LSB
        data[1] = (byte) 0x00; // MSB
        data[2] = (byte)(idsSyncedToServer.size() & 0xFF); // LSB
        data[3] = (byte)(idsSyncedToServer.size()>>8 & 0xFF); // MSB
        int i = 4;
        for (int measurementID : idsSyncedToServer) {
            // Each id keeps its low 16 bits: 300 is written as 2C 01, and 70000 would wrap to
            // 4464.
            data[i] = (byte) (measurementID & 0xFF);
            data[i+1] = (byte) (measurementID>>8 & 0xFF);
            i = i + 2;
        }

        // Uses the get-measurement command code; only the sub-command in the first two payload
        // bytes differs, 1 here and 0 in createByteArrayForGetMeasurement.
        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext, size, GET_MEASUREMENT_COMMAND, data);
        return gcf.getValue();
    }

    public byte[] createByteArrayForPrepareFirmwareUpdate() {
        byte[] size = getGCFSizeInByteArray(0);

        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext, size, PREPARE_FIRMWARE_UPDATE_COMMAND, new byte[0]);
        return gcf.getValue();
    }

	public byte[] getGCFSizeInByteArray(int dataSize) {
        // the frame adds 14 bytes around the data
        int size = dataSize + GenericCommunicationFrame.COMMAND_SIZE_IN_BYTES_WITHOUT_DATA;
        // ByteUtil writes the total as four bytes; for an empty payload it equals the frame
        // overhead alone.
        return ByteUtil.intTo32BitByteArray(size);
    }
}
