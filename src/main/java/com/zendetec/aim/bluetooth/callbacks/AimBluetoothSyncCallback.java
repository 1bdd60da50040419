/*
 * Tells the device which measurement IDs the server has accepted, then broadcasts that the device
 * confirmed them. After the descriptor write, the frame built from the ID list is sent, starting
 * with its first chunk. When a complete valid reply arrives, the connection is dropped, the 4 s
 * timeout cancelled and AIM_MEASUREMENTS_MARKED_AS_SYNCED_EVENT sent with no extras.
 */
package com.zendetec.aim.bluetooth.callbacks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zendetec.aim.bluetooth.AimGenericCommunicationFrameCreator;

import java.util.ArrayList;
import java.util.Arrays;

public class AimBluetoothSyncCallback extends ZendetecBluetoothBaseGattCallback {

    public static final String SYNC_TIMEOUT_EVENT = "SYNC_TIMEOUT_EVENT";
    public static final String AIM_MEASUREMENTS_MARKED_AS_SYNCED_EVENT = "AIM_MEASUREMENTS_MARKED_AS_SYNCED_EVENT";

    private static final int SET_SYNC_TIMEOUT_MS = 4000;

    private ArrayList<Integer> mIDsSyncedToServer;

    public AimBluetoothSyncCallback(Context context, ArrayList<Integer> idsSyncedToServer) {
        super(context);
        mTimeoutEvent = SYNC_TIMEOUT_EVENT;
        // The list is kept by reference and read only when onDescriptorWrite builds the frame, so
        // changes made to it before then are included.
        mIDsSyncedToServer = idsSyncedToServer;
        mTimeoutHandler.postDelayed(mTimeoutRunnable, SET_SYNC_TIMEOUT_MS);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        AimGenericCommunicationFrameCreator gcfCreator = new AimGenericCommunicationFrameCreator(mContext);
        mGCFValue = gcfCreator.createByteArrayForMeasurementSyncCompleted(mIDsSyncedToServer);

        byte[] value = Arrays.copyOfRange(mGCFValue, 0, MAX_BYTES_PER_TRANSFER);

        mBytesSent = MAX_BYTES_PER_TRANSFER;
        mCharacteristic.setValue(value);
        gatt.writeCharacteristic(mCharacteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        // The acknowledgement is matched against the same reply command used when fetching
        // measurements.
        if (isGCFValid(gatt, characteristic, AimGenericCommunicationFrameCreator.GET_MEASUREMENTS_REPLY_COMMAND) && mHasFullGCF) {
            disconnectFromGATT(gatt);
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            sendAimMeasurementsMarkedAsSynced();
        }
    }

    private void sendAimMeasurementsMarkedAsSynced() {
        Intent intent = new Intent(AIM_MEASUREMENTS_MARKED_AS_SYNCED_EVENT);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
