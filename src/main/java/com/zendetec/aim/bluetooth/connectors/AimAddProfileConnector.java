package com.zendetec.aim.bluetooth.connectors;

import android.content.Context;

import com.zendetec.aim.bluetooth.callbacks.AimPairingGattCallback;
import com.zendetec.aim.data.measurements.LatestTotalBodyMeasurement;

/**
 * Pairing-time connector. writeDeviceInfo must run first, because mCallback is only assigned
 * there.
 */
public class AimAddProfileConnector extends BaseBluetoothConnector {
    private AimPairingGattCallback mCallback;

    public AimAddProfileConnector(Context context) {
        super(context);
    }

    /**
     * Connects to the saved aim device using a pairing callback
     */
    public void writeDeviceInfo() {
        mCallback = new AimPairingGattCallback(mContext);
        // Reads the address again so that a device saved after construction is picked up.
        setAimDeviceFromPrefs();
        mAimDevice.connectGatt(mContext, false, mCallback);
    }

    /**
     * Sends the add profile command
     *
     * @param latestTotalBodyMeasurement - Latest Measurement to add to device profile
     */
    public void writeAddProfile(LatestTotalBodyMeasurement latestTotalBodyMeasurement) {
        mCallback.writeAddProfile(latestTotalBodyMeasurement);
    }

    /**
     * Disconnects from device
     */
    public void disconnect() {
        mCallback.disconnect();
    }

}
