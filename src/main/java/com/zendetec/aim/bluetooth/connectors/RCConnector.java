/*
 * Keeps one shared remote-control session with the aim device: getInstance hands out a cached
 * connector, initiateRCMode creates the callback and connects through sendCommand, and the other
 * methods forward measure, quick-test or abort commands to that callback.
 */
package com.zendetec.aim.bluetooth.connectors;

import android.content.Context;

import com.zendetec.aim.bluetooth.callbacks.RemoteControlGattCallback;

public class RCConnector extends BaseBluetoothConnector {
    private static RCConnector sInstance;
    private RemoteControlGattCallback mCallback;

    public RCConnector(Context context) {
        super(context);
    }

    /**
     * The cached instance keeps the context from the first call, and later contexts are ignored.
     */
    public static RCConnector getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RCConnector(context);
        }

        return sInstance;
    }

    /**
     * Initiates Remote Control mode
     *
     * @param isOnboarding flag if this is onboarding experience mode
     */
    public void initiateRCMode(boolean isOnboarding) {
        // Each call replaces the callback, so the send methods talk to the newest session, and
        // they need this method to have run first.
        mCallback = new RemoteControlGattCallback(mContext);
        mCallback.setMode(isOnboarding);
        sendCommand(mCallback);
    }

    public void sendRCMeasureMuscleCommand(String muscle, String side) {
        mCallback.writeAimRCMeasureMuscle(muscle, side);
    }

    public void sendRCMeasureMuscleCommand(String muscle, String side, boolean isGuestMale) {
        mCallback.writeAimRCMeasureMuscle(muscle, side, Boolean.valueOf(isGuestMale));
    }

    public void sendQuickTestMeasurement(float mq, float fatPercentage) {
        mCallback.writeQuickTestMeasurementUpdate(mq, fatPercentage);
    }


    public void sendRCAbort() {
        mCallback.writeRCAbort();
    }

    public void sendRCMeasureAbort() {
        mCallback.writeRCMeasureAbort();
    }

}
