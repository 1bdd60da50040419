/*
 * Requests the device's info and hands the parsed result to the hosting component. The request
 * frame goes out in a single write once the descriptor write completes. Notifications are
 * collected until the inherited check reports a complete reply carrying the device-info reply
 * command. The connection is then dropped and the frame data is parsed into AimDeviceInfo for the
 * listener.
 */
package com.zendetec.aim.bluetooth.callbacks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import com.zendetec.aim.bluetooth.AimDeviceInfo;
import com.zendetec.aim.bluetooth.AimGenericCommunicationFrameCreator;
import com.zendetec.aim.bluetooth.GenericCommunicationFrame;

public class AimBluetoothRetrieveDeviceInfoCallback extends ZendetecBluetoothBaseGattCallback {

    private static final int DEVICE_INFO_TIMEOUT_MS = 4000;

    public static final String RETRIEVE_DEVICE_INFO_TIMEOUT_EVENT = "RETRIEVE_DEVICE_INFO_TIMEOUT_EVENT";

    /**
     * Field initializers run after super(context) returns, so this casts whatever mContext the
     * base constructor left. That Context must implement OnDeviceInfoRetrievedListener, or
     * construction throws ClassCastException.
     */
    private OnDeviceInfoRetrievedListener mOnDeviceInfoRetrievedListener = (OnDeviceInfoRetrievedListener) mContext;

    public AimBluetoothRetrieveDeviceInfoCallback(Context context) {
        super(context);
        mTimeoutEvent = RETRIEVE_DEVICE_INFO_TIMEOUT_EVENT;
        mTimeoutHandler.postDelayed(mTimeoutRunnable, DEVICE_INFO_TIMEOUT_MS);
    }

    public interface OnDeviceInfoRetrievedListener {
        void onDeviceInfoRetrieved(AimDeviceInfo deviceInfo);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        AimGenericCommunicationFrameCreator gcfCreator = new AimGenericCommunicationFrameCreator(mContext);
        mGCFValue = gcfCreator.createByteArrayForRetrieveDeviceInfo();
        // The whole frame is written at once, so mBytesSent equals its full length.
        mBytesSent = mGCFValue.length;

        mCharacteristic.setValue(mGCFValue);
        gatt.writeCharacteristic(mCharacteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        if (isGCFValid(gatt, characteristic, AimGenericCommunicationFrameCreator.DEVICE_INFO_REPLY_COMMAND) && mHasFullGCF) {
            disconnectFromGATT(gatt);

            GenericCommunicationFrame gcf = new GenericCommunicationFrame(mByteArrayOutputStream.toByteArray());
            AimDeviceInfo aimDeviceInfo = new AimDeviceInfo(gcf.getData());

            mOnDeviceInfoRetrievedListener.onDeviceInfoRetrieved(aimDeviceInfo);
        }
    }
}
