/*
 * Starts one-shot exchanges with the saved aim device: retrieving device info, fetching
 * measurements, reporting which measurement ids reached the server, sending a debug command and
 * pushing an NRF51 update from a stream. Each method builds a new callback for its job and passes
 * it to sendCommand, which opens a GATT connection with that callback or shows the pair-needed
 * toast when no device address was saved.
 */
package com.zendetec.aim.bluetooth.connectors;

import android.content.Context;

import com.zendetec.aim.bluetooth.callbacks.AimBluetoothDebugCallback;
import com.zendetec.aim.bluetooth.callbacks.AimBluetoothGetMeasurementCallback;
import com.zendetec.aim.bluetooth.callbacks.AimBluetoothRetrieveDeviceInfoCallback;
import com.zendetec.aim.bluetooth.callbacks.AimBluetoothSyncCallback;
import com.zendetec.aim.bluetooth.callbacks.AimNRF51UpdateCallback;

import java.io.FileInputStream;
import java.util.ArrayList;

public class AimBluetoothConnector extends BaseBluetoothConnector {
    public AimBluetoothConnector(Context context) {
        super(context);
    }

    public void sendRetrieveDeviceInfoCommand() {
        sendCommand(new AimBluetoothRetrieveDeviceInfoCallback(mContext));
    }

    public void sendGetMeasurementsCommand() {
        sendCommand(new AimBluetoothGetMeasurementCallback(mContext));
    }

    public void sendMeasurementSyncedToServerCommand(ArrayList<Integer> idsSyncedToServer) {
        sendCommand(new AimBluetoothSyncCallback(mContext, idsSyncedToServer));
    }

    public void sendDebug(int command) {
        sendCommand(new AimBluetoothDebugCallback(mContext, command));
    }

    public void sendNRF51Update(FileInputStream is) {
        sendCommand(new AimNRF51UpdateCallback(mContext, is));
    }
}
