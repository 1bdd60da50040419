package com.zendetec.aim.bluetooth.callbacks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zendetec.aim.bluetooth.AimDeviceInfo;
import com.zendetec.aim.bluetooth.AimGenericCommunicationFrameCreator;
import com.zendetec.aim.bluetooth.FirmwareUpdateBlockedGCFCreator;
import com.zendetec.aim.bluetooth.GenericCommunicationFrame;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.util.ByteUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Called after we connect to the Aim device if an
 * OTA firmware update is required.
 */

public class MainFirmwareUpdateCallback extends ZendetecBluetoothBaseGattCallback {

    // *** Local Broadcasts Start ***
    public static final String FIRMWARE_UPDATE_EVENT = "MAIN_FIRMWARE_UPDATE_CALLBACK_EVENT";
    public static final String COMPLETED_EVENT = "COMPLETED_EVENT";
    public static final String DISCONNECT_EVENT = "DISCONNECT_EVENT";
    public static final String PROGRESS_UPDATE_EVENT = "PROGRESS_UPDATE_EVENT";
    public static final String FIRMWARE_VERSION_RETRIEVED_EVENT = "FIRMWARE_VERSION_RETRIEVED_EVENT";
    public static final String FIRMWARE_UPDATE_PROGRESS_EXTRA = "FIRMWARE_UPDATE_PROGRESS_EXTRA";
    public static final String EXTRA_FIRMWARE_VERSION = "EXTRA_FIRMWARE_VERSION";
    // *** Local Broadcasts End ***

    private static final byte PREPARE_FIRMWARE_UPDATE_REPLY_COMMAND = (byte) 0x8A;
    private static final byte MAIN_FIRMWARE_UPDATE_REPLY_COMMAND = (byte) 0x87;
    private static final byte RETRIEVE_DEVICE_INFO_REPLY_COMMAND = (byte) 0x86;
    /**
     * This is the total byte count of a device info reply across all of its notifications.
     */
    private static final int DEVICE_INFO_REPLY_SIZE = 72;

    private boolean mIsFirstUpdate;

    private boolean mNeedToCheckFirmwareVersion = true;
    private int mCurrentPositionInByteArrayList;
    private Handler mHandler;
    private BluetoothGatt mGatt;
    private InputStream mBinaryFileInputStream;

    private ArrayList<byte[]> mFirmwareFrames;

    public MainFirmwareUpdateCallback(Context context){
        super(context);
        // Delayed device info requests are posted to the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * This must run before any firmware frames are written. If the file is missing or cannot be
     * read, mFirmwareFrames is left unset and the link is dropped, which reports DISCONNECT_EVENT.
     */
    public void initBinaryFile() {
        try {
            mBinaryFileInputStream = mContext.openFileInput("dspicFirmwareUpdate.bin");
            // set the byte array list to send
            FirmwareUpdateBlockedGCFCreator firmwareUpdateBlockedGCFCreator = new FirmwareUpdateBlockedGCFCreator(mContext, mBinaryFileInputStream);
            mFirmwareFrames = firmwareUpdateBlockedGCFCreator.getAllBytesToSend();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Firmware file does not exist");
            mGatt.disconnect();
        } catch (IOException e){
            Log.e(TAG, "IOException when opening firmware update binary file");
            mGatt.disconnect();
        }

    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        // Status 133 is handled the same as a disconnect. The connection is closed here only after
        // a successful update.
        if (status == GATT_ERROR || newState == BluetoothProfile.STATE_DISCONNECTED){
            // If successful, close the connection
            if (mIsSuccess)
                gatt.close();

            sendDisconnectBroadcast(gatt);
        }
    }

    private void sendDisconnectBroadcast(BluetoothGatt gatt) {
        // A disconnect is reported to listeners only when the update did not succeed.
        if (!mIsSuccess){
            sendFirmwareEventBroadcast(DISCONNECT_EVENT);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // The gatt is kept here because writeDeviceInfo and later writes use mGatt. This means
        // they require this callback to have run first.
        mGatt = gatt;

        writeDeviceInfo();

    }


    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        if (mCurrentCommand == 0){
            mGatt = gatt;
            // The command byte is taken only from the first notification of a reply, at index 9,
            // and kept until it is reset to 0. Later notifications carrying the rest of the same
            // reply are routed by this saved value, not by their own bytes.
            mCurrentCommand = characteristic.getValue()[9];
        }

        switch (mCurrentCommand){

            case RETRIEVE_DEVICE_INFO_REPLY_COMMAND:
                handleDeviceInfoReply(characteristic);
                break;

            case PREPARE_FIRMWARE_UPDATE_REPLY_COMMAND:
                handlePrepFirmwareUpdateReply();
                break;

            case MAIN_FIRMWARE_UPDATE_REPLY_COMMAND:
                handleMainFirmwareUpdateReply();
                break;

        }

    }

    /**
     * Used if you already know that you need to update
     * the device firmware.
     */
    public void writePrepareFirmwareUpdate(){
        mGCFValue = new AimGenericCommunicationFrameCreator(mContext).createByteArrayForPrepareFirmwareUpdate();
        mBytesSent = mGCFValue.length;

        mCharacteristic.setValue(mGCFValue);
        mGatt.writeCharacteristic(mCharacteristic);
    }


    /**
     * Sends a GCF with command to retrieve the device info.
     * Needs to be done first each time main device firmware
     * update activity is on to check to see if bootloader
     * has started
     */
    private void writeDeviceInfo() {
        mGCFValue = new AimGenericCommunicationFrameCreator(mContext).createByteArrayForRetrieveDeviceInfo();
        mBytesSent = mGCFValue.length;

        mCharacteristic.setValue(mGCFValue);
        mGatt.writeCharacteristic(mCharacteristic);
    }


    /**
     * Called after the preparation command is sent and is
     * reflected off of the main device
     */
    private void handlePrepFirmwareUpdateReply() {
        // The command is cleared so the next notification's byte 9 selects the handler for the
        // following reply.
        mCurrentCommand = 0;

        // Do the same thing as after device info request
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                writeDeviceInfo();
            }
        }, 500);
    }

    /**
     * Called after the device info request is responded to.
     */
    private void handleDeviceInfoResponse() {
        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mByteArrayOutputStream.toByteArray());
        AimDeviceInfo aimDeviceInfo = new AimDeviceInfo(gcf.getData());

        // The first full reply only stores the device info and reports its dspic version. Every
        // later reply is a poll for bootloader mode.
        if (mNeedToCheckFirmwareVersion){
            new UserSharedPreferenceManager(mContext).writeAimDeviceInfo(aimDeviceInfo);
            Intent infoRetrievedIntent = new Intent(FIRMWARE_UPDATE_EVENT);
            // The event type is stored under an extra whose key is the broadcast action name,
            // FIRMWARE_UPDATE_EVENT.
            infoRetrievedIntent.putExtra(FIRMWARE_UPDATE_EVENT, FIRMWARE_VERSION_RETRIEVED_EVENT);
            infoRetrievedIntent.putExtra(EXTRA_FIRMWARE_VERSION, ByteUtil.intArrayToVersionString(aimDeviceInfo.getDspicVersion()));
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(infoRetrievedIntent);
            mNeedToCheckFirmwareVersion = false;
        } else {
            if (aimDeviceInfo.isInBootloaderMode()) {

                // writes the first set of bytes since the bootloader has been enabled
                writeNextFirmwareBytes();
            }
            else {
                // request the device info again until the bootloader mode is established
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeDeviceInfo();
                    }
                }, 500);

            }
        }

        // Resetting the command and buffer lets the next notification start a new reply.
        clearBuffer();
    }


    /**
     * Adds to the buffer until the whole message has been received
     */
    private void handleDeviceInfoReply(BluetoothGattCharacteristic characteristic){
        try {
            mByteArrayOutputStream.write(characteristic.getValue());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A device info reply spans several notifications, so it is parsed only once the buffered
        // total reaches exactly 72 bytes.
        if (mByteArrayOutputStream.size() == DEVICE_INFO_REPLY_SIZE)
            handleDeviceInfoResponse();

    }

    private void handleMainFirmwareUpdateReply(){
        if (mCurrentPositionInByteArrayList == mFirmwareFrames.size())
            handleFirmwareUpdateCompletion();

        else
            writeNextFirmwareBytes();

    }


    /**
     * Writes the next bytes to be written in the mFirmwareFrames
     * array. Also starts off the communication process.
     */
    private void writeNextFirmwareBytes() {
        // The post-increment moves the index past this frame before it is written. When the device
        // acknowledges the last frame, the index equals the list size and the update is treated as
        // complete.
        mGCFValue = mFirmwareFrames.get(mCurrentPositionInByteArrayList++);
        mBytesSent = MAX_BYTES_PER_TRANSFER;

        // Only the first 20 bytes of each prepared frame go out in this write, matching
        // mBytesSent.
        mCharacteristic.setValue(Arrays.copyOfRange(mGCFValue, 0, MAX_BYTES_PER_TRANSFER));
        mGatt.writeCharacteristic(mCharacteristic);

        sendFirmwareUpdateProgressUpdateBroadcast(getUpdateCompletionPercentage());
    }


    private int getUpdateCompletionPercentage() {
        // The float cast avoids integer division, which would report 0 until the very end. With 3
        // of 10 frames sent, this gives 30.
        return (int) (((float)mCurrentPositionInByteArrayList / mFirmwareFrames.size()) * 100);
    }


    public void handleFirmwareUpdateCompletion(){
        clearBuffer();
        sendFirmwareEventBroadcast(COMPLETED_EVENT);
        disconnectFromGATT(mGatt);
    }


    public void sendFirmwareEventBroadcast(String event){
        Intent eventIntent = new Intent(FIRMWARE_UPDATE_EVENT);
        eventIntent.putExtra(FIRMWARE_UPDATE_EVENT, event);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(eventIntent);
    }

    private void sendFirmwareUpdateProgressUpdateBroadcast(int completionPercentage) {
        Intent progressUpdateIntent = new Intent(FIRMWARE_UPDATE_EVENT);
        progressUpdateIntent.putExtra(FIRMWARE_UPDATE_EVENT, PROGRESS_UPDATE_EVENT);
        progressUpdateIntent.putExtra(FIRMWARE_UPDATE_PROGRESS_EXTRA, completionPercentage);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(progressUpdateIntent);
    }


    private void clearBuffer(){
        mCurrentCommand = 0;
        mByteArrayOutputStream.reset();
    }

    public void setIsFirstUpdate(boolean isFirstUpdate) {
        mIsFirstUpdate = isFirstUpdate;
    }
}
