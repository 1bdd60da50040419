/*
 * Drives the pairing exchange with the device. Once the descriptor write completes, it requests
 * device info; when writeAddProfile is called, it sends an add-profile frame; after that reply it
 * sends an abort, and the next notification disconnects. Incoming notifications are put back
 * together in mByteArrayOutputStream. mCurrentCommand and mExpectedSizeIncoming are taken from the
 * first chunk of each frame and cleared once the frame is parsed. The Context is cast to both the
 * add-profile listener and the device-info listener, so it must implement both. A timer posted at
 * construction fires the add-profile timeout event after five seconds.
 */
package com.zendetec.aim.bluetooth.callbacks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.util.Log;

import com.zendetec.aim.bluetooth.AimDeviceInfo;
import com.zendetec.aim.bluetooth.AimGenericCommunicationFrameCreator;
import com.zendetec.aim.bluetooth.GenericCommunicationFrame;
import com.zendetec.aim.data.measurements.LatestTotalBodyMeasurement;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AimPairingGattCallback extends ZendetecBluetoothBaseGattCallback
{
    private final static String TAG = AimPairingGattCallback.class.getSimpleName();
    public final static String ADD_PROFILE_TIMEOUT_EVENT = "ADD_PROFILE_TIMEOUT_EVENT";
    private final static int ADD_PROFILE_TIMEOUT_MS = 5000;

    private OnAddProfileCompletedListener mOnAddProfileCompletedListener;

    private AimDeviceInfo mAimDeviceInfo;
    /**
     * Total frame length, taken from byte 4 of a frame's first chunk. A reply is parsed only when
     * the buffered byte count equals it exactly.
     */
    private int mExpectedSizeIncoming;

    public interface OnAddProfileCompletedListener {
        public void onAddProfileCompleted();
    }

    public AimPairingGattCallback(Context context)
    {
        super(context);
        // Start 5 second timer for adding a profile
        mTimeoutEvent = ADD_PROFILE_TIMEOUT_EVENT;
        // Kill the callback if it takes too long to add profile
        mTimeoutHandler.postDelayed(mTimeoutRunnable, ADD_PROFILE_TIMEOUT_MS);
        mOnAddProfileCompletedListener = (OnAddProfileCompletedListener) context;
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        super.onDescriptorWrite(gatt, descriptor, status);
        mGatt = gatt;
        // Writes the get device info command to the GCC that should have just paired.
        GenericCommunicationFrame gcf = new GenericCommunicationFrame(
                mContext, ByteUtil.intTo32BitByteArray(GenericCommunicationFrame.COMMAND_SIZE_IN_BYTES_WITHOUT_DATA), AimGenericCommunicationFrameCreator.NEW_PROFILE,
                AimGenericCommunicationFrameCreator.RETRIEVE_DEVICE_INFO_COMMAND, new byte[]{}, true);
        Log.e(TAG, Arrays.toString(gcf.getValue()));
        writeGCFToCharacteristic(gcf);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        super.onCharacteristicChanged(gatt, characteristic);

        mGatt = gatt;

        byte[] value = characteristic.getValue();
        if (value == null)
        {
            return;
        }

        // Zero means no frame is in progress, so this chunk starts a new frame and carries its
        // header.
        if (mCurrentCommand == 0)
        {
            if (value.length < 10)
            {
                Log.e(TAG, "Ignoring notification shorter than a frame header: " + value.length + " bytes");
                return;
            }
            mCurrentCommand = value[9];
            mExpectedSizeIncoming = value[4];
        }
        try {
            // Every chunk, the first included, is appended, so the buffered size counts the header
            // bytes too.
            mByteArrayOutputStream.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

        switch (mCurrentCommand)
        {
            // Device info reply
            case AimGenericCommunicationFrameCreator.DEVICE_INFO_REPLY_COMMAND:
                if (mExpectedSizeIncoming == mByteArrayOutputStream.size()) parseDeviceInfoReply();
                break;
            // Add profile reply
            case AimGenericCommunicationFrameCreator.ADD_PROFILE_REPLY_COMMAND:
                if (mExpectedSizeIncoming == mByteArrayOutputStream.size())
                {
                    parseAddProfileReply();
                    // The abort is sent only after the profile number is stored. Its reply falls
                    // to the default case, which disconnects.
                    writeRCAbort();
                }
                break;
            // Any command byte not matched above ends the session, not only the reply to the
            // abort.
            default:
                Log.e(TAG, "Assuming RC Abort response after pairing, disconnecting");
                disconnectFromGATT(mGatt);
                break;
        }
    }

    private void parseDeviceInfoReply()
    {
        mGCFValue = mByteArrayOutputStream.toByteArray();
        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mGCFValue);
        mAimDeviceInfo = new AimDeviceInfo(gcf.getData());
        new UserSharedPreferenceManager(mContext).writeAimDeviceInfo(mAimDeviceInfo);
        ((AimBluetoothRetrieveDeviceInfoCallback.OnDeviceInfoRetrievedListener) mContext).onDeviceInfoRetrieved(mAimDeviceInfo);
        // Clearing the command and starting a fresh buffer lets the next notification be read as a
        // new frame header, such as the add-profile reply.
        mCurrentCommand = 0;
        mByteArrayOutputStream = new ByteArrayOutputStream();
    }

    private void parseAddProfileReply()
    {
        byte[] buffer = mByteArrayOutputStream.toByteArray();
        UserSharedPreferenceManager userSharedPreferenceManager = new UserSharedPreferenceManager(mContext);
        // Byte 8 of the add-profile reply is stored as the user's profile number, which a later
        // writeAddProfile call with a measurement reads back.
        userSharedPreferenceManager.writeProfileNumber(buffer[8]);
        mOnAddProfileCompletedListener.onAddProfileCompleted();
        mCurrentCommand = 0;
        mByteArrayOutputStream = new ByteArrayOutputStream();
    }

    public void writeAddProfile(LatestTotalBodyMeasurement latestTotalBodyMeasurement)
    {
        // With a measurement, the stored profile number is reused as a one-byte array. With null,
        // the NEW_PROFILE marker is sent instead.
        byte[] profileNumber = (latestTotalBodyMeasurement != null) ? new byte[]{(byte) new UserSharedPreferenceManager(mContext).getProfileNumber()} : AimGenericCommunicationFrameCreator.NEW_PROFILE;
        AimGenericCommunicationFrameCreator gcfCreator = new AimGenericCommunicationFrameCreator(mContext);
        byte[] data = new AimGenericCommunicationFrameCreator(mContext).createDataForAddProfile(latestTotalBodyMeasurement);
        // The size field is built from the data length, and the frame bytes are left in mGCFValue
        // for the no-argument write below.
        mGCFValue = new GenericCommunicationFrame(mContext, gcfCreator.getGCFSizeInByteArray(data.length),
                profileNumber, AimGenericCommunicationFrameCreator.ADD_PROFILE_COMMAND, data).getValue();
        Log.e(TAG, Arrays.toString(mGCFValue));
        writeGCFToCharacteristic();
    }

    public void writeRCAbort()
    {
        byte[] size = ByteUtil.intTo32BitByteArray(GenericCommunicationFrame.COMMAND_SIZE_IN_BYTES_WITHOUT_DATA);
        // Command byte 13 with no data, so the size field covers only the frame without data.
        byte[] rcMeasureAbortCommand = {13};
        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext, size, rcMeasureAbortCommand, new byte[]{});
        writeGCFToCharacteristic(gcf);
    }

    public void disconnect()
    {
        // Uses the gatt saved in the last descriptor-write or notification callback.
        disconnectFromGATT(mGatt);
    }
}
