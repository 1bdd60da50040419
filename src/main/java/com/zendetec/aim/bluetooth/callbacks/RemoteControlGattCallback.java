/*
 * Drives a Bluetooth GATT session with a remote-control measuring device. Once notifications are
 * enabled it sends a start frame, rebuilds reply frames from notification chunks and reports
 * results to the app through local broadcasts. onCharacteristicChanged reads each frame header
 * into the inherited mGCFSize and mCurrentCommand, which stay set across later chunks until a
 * handler clears them. Replies go to handleRCReply while mIsMeasurementInProgress is set, or to
 * handleOnboardingReply in onboarding mode. A measurement takes two frames: a contact check, then
 * a buffered result frame that is followed by a sync request for that measurement.
 */
package com.zendetec.aim.bluetooth.callbacks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zendetec.aim.bluetooth.AimGenericCommunicationFrameCreator;
import com.zendetec.aim.bluetooth.AimMeasureMuscleData;
import com.zendetec.aim.bluetooth.GenericCommunicationFrame;
import com.zendetec.aim.bluetooth.chisel.ChiselGCFDataCreator;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.remote_control.RCResultsActivity;
import com.zendetec.aim.util.ByteUtil;
import com.zendetec.aim.util.CalendarUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * The start timeout is armed only in the constructor, so each new connection attempt needs a new
 * instance for that timeout to apply.
 */
public class RemoteControlGattCallback extends ZendetecBluetoothBaseGattCallback {

    private static final String TAG = RemoteControlGattCallback.class.getSimpleName();
    public static final String MEASUREMENTS_DONE_ACTION = "MEASUREMENTS_DONE_ACTION";
    public static final String EXTRA_MEASUREMENT = "EXTRA_MEASUREMENT";
    public static final String MEASURE_MUSCLE_ACTION = "MEASURE_MUSCLE_ACTION";
    public static final String EXTRA_MEASURE_PROGRESS = "EXTRA_MEASURE_PROGRESS";
    /**
     * Sent as EXTRA_MEASURE_PROGRESS when contact is lost or a reply is too short, oversized or
     * reports a bad result; the other values sent are 0 for good contact and 100 for a finished
     * measurement.
     */
    public static final int BAD_MEASUREMENT_PROGRESS = -1;
    public static final String RC_DISCONNECTED_ACTION = "RC_DISCONNECTED_ACTION";
    private static final int START_RC_TIMEOUT_MS = 3000;
    public static final String INITIAL_RC_ACTION = "INITIAL_RC_ACTION";
    public static final String EXTRA_RC_COMPLETED_ACTIVITY_INTENT = "EXTRA_RC_COMPLETED_ACTIVITY_INTENT";
    public static final String EXTRA_WAS_RC_CONNECTION_SUCCESSFUL = "EXTRA_WAS_RC_CONNECTION_SUCCESSFUL";

    /**
     * Routes replies to handleRCReply; set when notifications are enabled and when a muscle
     * measurement is requested, and cleared only by the UPDATE_TOTAL_BODY reply.
     */
    private boolean mIsMeasurementInProgress;
    /**
     * False while waiting for the contact-check frame and true once contact was good, so the next
     * frame is buffered as the result; resetCallback clears it.
     */
    private boolean mIsDeviceMakingContact;
    /**
     * setMode takes a Boolean, so passing null throws on unboxing.
     */
    private boolean mIsOnboarding;

    /**
     * As signed bytes these are -115 and -114, which are 0x80 plus the commands 13 and 14 sent by
     * writeRCAbort and writeRCMeasureAbort; they are constant expressions, so they work as switch
     * labels.
     */
    final byte RC_ABORT_REPLY_COMMAND = (byte) 0x8D;
    final byte MEASURE_ABORT_REPLY_COMMAND = (byte) 0x8E;

    /**
     * Null means no measurement has finished, which the MEASURE_ABORT branch checks during
     * onboarding.
     */
    private AimMeasureMuscleData mAimMeasureMuscleData;

    public RemoteControlGattCallback(Context context) {
        super(context);
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                sendInitialRCBroadcast(false);
                disconnectFromGATT(mGatt);
            }
        };

        // The countdown starts at construction; if it runs out, a failed connection is broadcast
        // and mGatt is disconnected.
        mTimeoutHandler.postDelayed(mTimeoutRunnable, START_RC_TIMEOUT_MS);
    }

    public void setMode(Boolean isOnboarding) {
        mIsOnboarding = isOnboarding;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        mGatt = gatt;
        // On disconnect or GATT_ERROR the app gets RC_DISCONNECTED_ACTION and the BluetoothGatt is
        // closed, after which it can't be reused.
        if (newState == BluetoothProfile.STATE_DISCONNECTED || newState == GATT_ERROR) {
            sendRCDisconnected();
            gatt.close();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        mGatt = gatt;
        // The flag is set before the start command so its reply is routed to handleRCReply.
        mIsMeasurementInProgress = true;
        writeStartRCCommand();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                      int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        mGatt = gatt;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        Log.d(TAG, "onCharacteristicChanged mCurrentCommand = " + mCurrentCommand + "bytes"
                + Arrays.toString(characteristic.getValue()));

        // Later chunks of the same frame keep this header's values, because mCurrentCommand stays
        // non-zero until the reply is handled.
        if (mCurrentCommand == 0) { // means it's a new set of bytes
            final byte[] initialReply = characteristic.getValue();
            // The header needs 10 bytes: the little-endian frame size at indexes 4 to 7 and the
            // command at index 9. A short chunk is dropped and leaves the parsing state unchanged.
            if (initialReply == null || initialReply.length < 10) {
                Log.w(TAG, "reply too short to hold a frame header");
                mGatt = gatt;
                return;
            }
            // This is the whole frame length including the header, since
            // updateProgressOrShowResults compares it with every byte received.
            mGCFSize = ByteUtil.littleEndianByteArrayToInt(
                    Arrays.copyOfRange(initialReply, 4, 8));
            Log.d(TAG, "mGCFSize =" + mGCFSize);
            mCurrentCommand = initialReply[9];
        }

        mGatt = gatt;
        handleAimReply(characteristic);
    }

    private void handleAimReply(BluetoothGattCharacteristic characteristic) {
        if (mIsMeasurementInProgress)
            handleRCReply(characteristic);
        else if (mIsOnboarding)
            handleOnboardingReply();
    }


    /**
     * Each handled reply calls resetCallback so the next notification is read as a new header;
     * commands not listed leave the state unchanged.
     */
    private void handleRCReply(BluetoothGattCharacteristic c) {
        switch (mCurrentCommand) {
            // -117 is 0x8B as a signed byte, 0x80 plus the command 11 from writeStartRCCommand.
            // The Runnable is run directly, so the broadcast goes out synchronously on this
            // thread.
            case -117: //we sent a START_RC command, now we can write RC_Measure Muscle!
                Log.d(TAG, "START_RC");
                new Runnable() {
                    @Override
                    public void run() {
                        sendInitialRCBroadcast(true);
                    }
                }.run();
                resetCallback();
                break;
            case AimGenericCommunicationFrameCreator.RC_MEASURE_MUSCLE_REPLY_COMMAND:
                Log.d(TAG, "got measurement reply");
                parseAimMeasurementReply(c);
                break;
            // In onboarding with no finished measurement the whole session is aborted and its
            // RC_ABORT reply then disconnects; otherwise the stored result is dropped.
            case MEASURE_ABORT_REPLY_COMMAND:
                //in onboarding, as soon as we get back an abort reply and haven't gotten a measurement quit the onboarding
                if (mIsOnboarding && mAimMeasureMuscleData == null) {
                    Log.d(TAG, "writing RC Abort" + mCurrentCommand);
                    writeRCAbort(); //causes ABORT
                } else { //on normal rc Mode, just continue as normal after measurement
                    Log.d(TAG, "setting mAimMeasureMuscleData to null" + mCurrentCommand);
                    mAimMeasureMuscleData = null;

                }
                resetCallback();
                break;
            case RC_ABORT_REPLY_COMMAND:
                resetCallback(); //rc has ABORTED (resetting mCurrentCommand to 0)
                disconnectFromGATT(mGatt); //disconnect regardless of if it's onboarding or RC
                break;
            // The flag is cleared before writeRCAbort so that abort's reply is routed to
            // handleOnboardingReply; outside onboarding that reply is ignored.
            case AimGenericCommunicationFrameCreator.UPDATE_TOTAL_BODY_REPLY_COMMAND:
                mIsMeasurementInProgress = false;
                resetCallback();
                writeRCAbort();
                break;
            // Answers the sync request written by writeAimSyncMeasurement.
            case AimGenericCommunicationFrameCreator.GET_MEASUREMENTS_REPLY_COMMAND: //measurement synced
                Log.d(TAG, "measurement synced reply");
                resetCallback();
                break;
        }


    }

    /**
     * The onboarding sequence is RC_ABORT reply, then onboarding completed written, then its
     * reply, then disconnect.
     */
    private void handleOnboardingReply() {

        Log.e(TAG, "handle onboarding reply" + mCurrentCommand);
        switch (mCurrentCommand) {
            case RC_ABORT_REPLY_COMMAND:
                //made a measurement and now writing OB_completed
                Log.d(TAG, "Measure abort reply and writing OB complete");
                writeOnboardingCompleted();
                break;
            case AimGenericCommunicationFrameCreator.ONBOARDING_COMPLETED_REPLY_COMMAND:
                Log.d(TAG, "OB Completed reply");
                disconnectFromGATT(mGatt);
        }
        // Only the command is cleared; these replies never fill the byte buffer.
        mCurrentCommand = 0;
    }

    private void sendInitialRCBroadcast(boolean wasConnectionSuccessful) {
        Intent intent = new Intent(INITIAL_RC_ACTION);
        intent.putExtra(EXTRA_WAS_RC_CONNECTION_SUCCESSFUL, wasConnectionSuccessful);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    /**
     * Example: bytes 10 and 11 both 0 sum to 0, so progress 0 is sent and the contact flag set;
     * any non-zero sum sends -1 and stays in the contact phase.
     */
    private void parseAimMeasurementReply(BluetoothGattCharacteristic c) {
        byte[] bytesReceived = c.getValue();

        if (!mIsDeviceMakingContact) {
            if (bytesReceived == null || bytesReceived.length < 12) {
                Log.d(TAG, "Contact reply too short");
                resetCallback();
                sendProgress(BAD_MEASUREMENT_PROGRESS);
                return;
            }
            final int contactData = bytesReceived[10] + bytesReceived[11];
            if (contactData == 0) {
                Log.d(TAG, "Contact good");
                sendProgress(0);
                resetCallback();
                // Set after resetCallback, which clears it, so the next frame is treated as the
                // result.
                mIsDeviceMakingContact = true;
            } else { //we lost contact
                Log.d(TAG, "Contact bad");
                resetCallback();
                sendProgress(BAD_MEASUREMENT_PROGRESS);
            }

        } else {
            Log.d(TAG, "device making contact");
            updateProgressOrShowResults(c);
        }

    }

    /**
     * Chunks are appended whole, header included; a buffer below mGCFSize waits for the next
     * notification, and one above it is reported as bad.
     */
    private void updateProgressOrShowResults(BluetoothGattCharacteristic c) {
        try {
            final byte[] value = c.getValue();
            if (value != null) {
                mByteArrayOutputStream.write(value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mByteArrayOutputStream.size() > mGCFSize) {
            Log.d(TAG, "frame exceeds announced size");
            sendProgress(BAD_MEASUREMENT_PROGRESS);
            resetCallback();
        } else if (mByteArrayOutputStream.size() == mGCFSize) {
            GenericCommunicationFrame gcf = new GenericCommunicationFrame(mByteArrayOutputStream.toByteArray());
            final byte[] gcfData = gcf.getData();
            if (gcfData == null || gcfData.length < 2) {
                Log.d(TAG, "frame data too short");
                sendProgress(BAD_MEASUREMENT_PROGRESS);
                resetCallback();
                return;
            }
            // The response type is the sum of the first two data bytes: 1 finishes the
            // measurement, 2 or 3 are reported as bad.
            int measureResponseTypeDataField = gcf.getData()[0] + gcf.getData()[1];
            switch (measureResponseTypeDataField) {
                case 1:
                    Log.d(TAG, "AIM_DONE_WITH_MEASUREMENT");
                    // Built from the data after the two type bytes and stored before
                    // sendProgress(100), which reads it for the results activity intent.
                    mAimMeasureMuscleData = new AimMeasureMuscleData(Arrays.copyOfRange
                            (gcf.getData(), 2, gcf.getData().length), 0, 1);

                    sendProgress(100);
                    final Intent rCMeasurementBroadcast = new Intent(MEASUREMENTS_DONE_ACTION);
                    rCMeasurementBroadcast.putExtra(EXTRA_MEASUREMENT, mAimMeasureMuscleData
                            .getContentValuesList().get(0));
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(rCMeasurementBroadcast);
                    resetCallback();
                    // Reset comes first so the sync reply is parsed as a new frame; measurement ID
                    // bytes must hold at least two bytes.
                    writeAimSyncMeasurement(mAimMeasureMuscleData.getMeasurementIDBytes());
                    break;
                case 2:
                case 3:
                    Log.d(TAG, "SIGNAL OR BAD" + measureResponseTypeDataField);
                    sendProgress(BAD_MEASUREMENT_PROGRESS);
                    resetCallback();
                    break;
            }
        } else {
            Log.d(TAG, "writing");
        }
    }

    /**
     * A fresh stream replaces the old one, so bytes of a discarded frame never reach the next.
     */
    private void resetCallback() {
        mCurrentCommand = 0;
        mIsDeviceMakingContact = false;
        mGCFSize = 0;
        mByteArrayOutputStream = new ByteArrayOutputStream();
    }

    private void sendProgress(int progress) {
        Log.d(TAG, "Progress" + progress);
        final Intent rCMeasureMuscleBroadcast = new Intent(MEASURE_MUSCLE_ACTION);
        rCMeasureMuscleBroadcast.putExtra(EXTRA_MEASURE_PROGRESS, progress);
        // Only 100 carries the results intent, which needs mAimMeasureMuscleData with at least one
        // content value.
        if (progress == 100) {
            rCMeasureMuscleBroadcast.putExtra(EXTRA_RC_COMPLETED_ACTIVITY_INTENT, getRCCompletedActivityIntent());
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(rCMeasureMuscleBroadcast);

    }

    private void sendRCDisconnected() {
        final Intent rCDisconnectedActionIntent = new Intent(RC_DISCONNECTED_ACTION);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(rCDisconnectedActionIntent);
    }

    private Intent getRCCompletedActivityIntent() {
        final Intent rcResultsActivityIntent = new Intent(mContext, RCResultsActivity.class);
        rcResultsActivityIntent.putExtra(EXTRA_MEASUREMENT, mAimMeasureMuscleData
                .getContentValuesList().get(0));
        // FLAG_ACTIVITY_NEW_TASK lets a receiver start the activity from a context that is not an
        // Activity.
        rcResultsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return rcResultsActivityIntent;
    }

    public void writeStartRCCommand() {
        Log.e(TAG, "write start rc");
        byte[] GCFCommand = new byte[]{11};
        // 28 is the 14 data bytes plus 14, the same excess over data length as the sizes 16 and 18
        // used below for 2 and 4 data bytes.
        byte[] gcfSize = ByteUtil.intTo32BitByteArray(28);
        byte[] rctTimeData = ByteUtil.longTo32BitByteArray(CalendarUtil.getTimeInAimUnits());
        UserSharedPreferenceManager userSharedPreferenceManager = new UserSharedPreferenceManager(mContext);
        char[] userId = userSharedPreferenceManager.getUserID().toCharArray();

        // Bytes 0 to 3 hold the time, bytes 4 to 13 the user ID, so AIM_EXPECTED_USER_ID_LENGTH
        // must not exceed 10.
        byte[] data = new byte[14];
        for (int i = 0; i < rctTimeData.length; i++) {
            data[i] = rctTimeData[i];
        }

        //handle userID, padded with 0xFF when shorter than 10 characters
        for (int i = 0; i < AimGenericCommunicationFrameCreator.AIM_EXPECTED_USER_ID_LENGTH; i++) {
            // Each char keeps only its low 8 bits and longer IDs are cut. Example: ID "abc" fills
            // bytes 4 to 6 and bytes 7 to 13 become 0xFF.
            data[i + 4] = (userId.length > i) ? (byte) userId[i] : (byte) 0xFF;
        }

        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext,
                gcfSize, GCFCommand, data);
        writeGCFToCharacteristic(gcf);
    }

    public void writeAimRCMeasureMuscle(String muscle, String side) {
        writeAimRCMeasureMuscle(muscle, side, null);
    }

    public void writeAimRCMeasureMuscle(String muscle, String side, Boolean isGuestMale) {
        mIsMeasurementInProgress = true;
        Log.e(TAG, "writing RC Measure" + isGuestMale);
        final byte[] gcfSize = ByteUtil.intTo32BitByteArray(16);
        byte[] data = new byte[2];
        byte sideByte;
        // Only "r" maps to 0; any other string maps to 1, and a null side throws.
        if (side.equals("r"))
            sideByte = (byte) 0x00;
        else
            sideByte = (byte) 0x01;
        final List<String> muscleStringArrayList;
        muscleStringArrayList = Arrays.asList(AimMeasureMuscleData.getMuscleStringArray());
        // A muscle missing from the array gives index -1, which the byte cast turns into 0xFF.
        byte muscleByte = (byte) muscleStringArrayList.indexOf(muscle);
        data[0] = sideByte;
        data[1] = muscleByte;
        GenericCommunicationFrame gcf;

        // With isGuestMale set, the marker 0xFE for male or 0xFD otherwise goes to the
        // five-argument constructor while the size stays 16.
        if(isGuestMale == null) {
            gcf = new GenericCommunicationFrame(mContext, gcfSize, ChiselGCFDataCreator.RC_START_COMMAND, data);
        } else {

            byte[] guestMarker = {(byte) (isGuestMale ? 0xFE : 0xFD)};
            gcf = new GenericCommunicationFrame(mContext, gcfSize, guestMarker,
                ChiselGCFDataCreator.RC_START_COMMAND, data);
        }

        writeGCFToCharacteristic(gcf);
    }

    public void writeQuickTestMeasurementUpdate(float mq, float fatPercentage) {
        final byte[] GCFSize = ByteUtil.intTo32BitByteArray(18);
        byte[] GCFCommand = new byte[]{15};
        byte[] data = new byte[4];
        // Only the low two little-endian bytes of each int are sent. Example: mq 72.6 rounds to
        // 73, giving 0x49 0x00; fat 18.37 times 10 truncates to 183, giving 0xB7 0x00.
        byte[] m = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(Math.round(mq)).array();
        data[0] = m[0];
        data[1] = m[1];
        byte[] f = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) (fatPercentage * 10)).array();
        data[2] = f[0];
        data[3] = f[1];
        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext,
                GCFSize, GCFCommand, data);
        writeGCFToCharacteristic(gcf);

    }

    /**
     * Command 13 with empty data, so the size is the frame overhead alone; the device answers with
     * RC_ABORT_REPLY_COMMAND.
     */
    public void writeRCAbort() {
        final byte[] GCFSize = ByteUtil.intTo32BitByteArray(GenericCommunicationFrame.COMMAND_SIZE_IN_BYTES_WITHOUT_DATA);

        byte[] RCMeasureAbortCommand = {13};
        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext,
                GCFSize, RCMeasureAbortCommand, new byte[]{});
        writeGCFToCharacteristic(gcf);
    }

    /**
     * The creator builds the complete frame bytes, so they are wrapped without a separate size or
     * command.
     */
    public void writeOnboardingCompleted() {
        final byte[] onboardingCompletedBytes = new AimGenericCommunicationFrameCreator(mContext).createByteArrayForOnboardingCompleted();
        final GenericCommunicationFrame onboardingCompletedGCF = new GenericCommunicationFrame
                (onboardingCompletedBytes);
        writeGCFToCharacteristic(onboardingCompletedGCF);
    }

    /**
     * Command 14 aborts only the current measurement; its reply is the MEASURE_ABORT case in
     * handleRCReply.
     */
    public void writeRCMeasureAbort() {
        final byte[] GCFSize = ByteUtil.intTo32BitByteArray(GenericCommunicationFrame.COMMAND_SIZE_IN_BYTES_WITHOUT_DATA);

        byte[] RCMeasureAbortCommand = {14};
        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext,
                GCFSize, RCMeasureAbortCommand, new byte[]{});
        writeGCFToCharacteristic(gcf);
    }

    public void writeAimSyncMeasurement(byte[] measurementIDBytes) {
        // The last two bytes are the measurement ID from the result frame; the size is the
        // overhead plus these 6 bytes.
        final byte[] data = new byte[]{1, 0, 1, 0, measurementIDBytes[0], measurementIDBytes[1]};
        final byte[] gcfSize = ByteUtil.intTo32BitByteArray(GenericCommunicationFrame.COMMAND_SIZE_IN_BYTES_WITHOUT_DATA + data.length);
        final GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext, gcfSize, AimGenericCommunicationFrameCreator.GET_MEASUREMENT_COMMAND, data);
        writeGCFToCharacteristic(gcf);
    }

}
