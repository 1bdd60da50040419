/*
 * Drives a main firmware update over GATT through one MainFirmwareUpdateCallback that all later
 * steps share.
 */
package com.zendetec.aim.bluetooth.connectors;

import android.content.Context;

import com.zendetec.aim.bluetooth.callbacks.MainFirmwareUpdateCallback;

public class MainFirmwareUpdateConnector extends BaseBluetoothConnector {

    private MainFirmwareUpdateCallback mCallback;
    private boolean mIsFirstUpdate;

    public MainFirmwareUpdateConnector(Context context, boolean isFirstUpdate) {
        super(context);
        mIsFirstUpdate = isFirstUpdate;
    }

    /**
     * Creates the shared callback even when no device is saved, so the later steps still find it;
     * the connection is only opened when a device address was loaded, and unlike sendCommand no
     * toast is shown.
     */
    public void initiateFirmwareUpdate() {
        mCallback = new MainFirmwareUpdateCallback(mContext);
        mCallback.setIsFirstUpdate(mIsFirstUpdate);
        if (mAimDevice != null) {
            mAimDevice.connectGatt(mContext, false, mCallback);
        }
    }

    public void writePrepFirmware() {
        mCallback.writePrepareFirmwareUpdate();
    }

    public void initBinaryFile() {
        mCallback.initBinaryFile();
    }

    public void handleFirmwareUpdateCompletion() {
        mCallback.handleFirmwareUpdateCompletion();
    }
}
