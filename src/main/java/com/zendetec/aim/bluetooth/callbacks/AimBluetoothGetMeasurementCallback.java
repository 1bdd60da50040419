/*
 * Fetches stored measurements from the device and broadcasts them within the app. After the
 * descriptor write, the get-measurement frame is built and its first chunk written. Each
 * notification goes through the inherited isGCFValid check. Once a full reply carrying the
 * measurement reply command has arrived, the connection is dropped and the timeout cancelled. The
 * frame's data is then parsed into ContentValues rows and sent as
 * GET_MEASUREMENTS_FROM_AIM_COMPLETED_EVENT. While a long reply is still streaming, the timeout
 * keeps being pushed back.
 */
package com.zendetec.aim.bluetooth.callbacks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zendetec.aim.bluetooth.AimGenericCommunicationFrameCreator;
import com.zendetec.aim.bluetooth.AimMeasureMuscleData;
import com.zendetec.aim.bluetooth.GenericCommunicationFrame;

import java.util.ArrayList;
import java.util.Arrays;

public class AimBluetoothGetMeasurementCallback extends ZendetecBluetoothBaseGattCallback {

    public static final String GET_MEASUREMENTS_FROM_AIM_COMPLETED_EVENT = "GET_MEASUREMENTS_FROM_AIM_COMPLETED_EVENT";
    public static final String MEASUREMENTS_INTENT_KEY = "MEASUREMENTS_INTENT_KEY";

    /**
     * This delay is used both at construction and each time the timeout is rearmed below.
     */
    private static final int GET_MEASUREMENTS_TIMEOUT_MS_START = 5000;

    public AimBluetoothGetMeasurementCallback(Context context) {
        super(context);
        mTimeoutHandler.postDelayed(mTimeoutRunnable, GET_MEASUREMENTS_TIMEOUT_MS_START);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        AimGenericCommunicationFrameCreator gcfCreator = new AimGenericCommunicationFrameCreator(mContext);

        mGCFValue = gcfCreator.createByteArrayForGetMeasurement();
        // Only the first MAX_BYTES_PER_TRANSFER bytes go out now, and mBytesSent records that
        // count.
        byte[] value = Arrays.copyOfRange(mGCFValue, 0, MAX_BYTES_PER_TRANSFER);

        mBytesSent = MAX_BYTES_PER_TRANSFER;
        mCharacteristic.setValue(value);
        gatt.writeCharacteristic(mCharacteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        // The reply command must match and mHasFullGCF must be set before the buffered bytes are
        // treated as a complete frame.
        if (isGCFValid(gatt, characteristic, AimGenericCommunicationFrameCreator.GET_MEASUREMENTS_REPLY_COMMAND) && mHasFullGCF) {
            Log.e(TAG, "DONE GETTING MEASUREMENTS FROM 0x5 cmd");
            disconnectFromGATT(gatt);
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            // Get raw measurement values from the frame
            GenericCommunicationFrame gcf = new GenericCommunicationFrame(mByteArrayOutputStream.toByteArray());
            // Convert them into something we can use
            AimMeasureMuscleData aimMeasureMuscleData = new AimMeasureMuscleData(gcf.getData());

            sendGetMeasurementsCompleteBroadcast(aimMeasureMuscleData.getContentValuesList());
        }

        // Removing the pending runnable before posting keeps at most one timeout queued. The 5 s
        // count restarts from this notification.
        if (mGCFCurrentSize == 20) {
            // We've received 20 bytes. The AIM is still working, reset timeout.
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutHandler.postDelayed(mTimeoutRunnable, GET_MEASUREMENTS_TIMEOUT_MS_START);
        }
    }

    private void sendGetMeasurementsCompleteBroadcast(ArrayList<ContentValues> measurementsArrayList) {
        Intent intent = new Intent(GET_MEASUREMENTS_FROM_AIM_COMPLETED_EVENT);
        // The rows travel as a parcelable extra under MEASUREMENTS_INTENT_KEY.
        // LocalBroadcastManager delivers them only to receivers inside this app's process.
        intent.putParcelableArrayListExtra(MEASUREMENTS_INTENT_KEY, measurementsArrayList);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
