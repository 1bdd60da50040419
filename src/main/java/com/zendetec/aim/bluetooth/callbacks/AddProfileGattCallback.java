/*
 * Runs the add-profile exchange with the device over GATT and reports success to the hosting
 * component. The constructor starts a 5 s timeout and binds the listener. After the descriptor
 * write, onDescriptorWrite builds the add-profile frame and hands it to the inherited write path.
 * Each notification is appended to the inherited buffer until exactly 26 bytes have arrived. At
 * that point the device info is pushed to the server, the returned profile number is saved, the
 * listener is told and the connection is dropped.
 */
package com.zendetec.aim.bluetooth.callbacks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.bluetooth.AimGenericCommunicationFrameCreator;
import com.zendetec.aim.bluetooth.GenericCommunicationFrame;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.net.volley.UserAPISubmitter;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

public class AddProfileGattCallback extends ZendetecBluetoothBaseGattCallback {

    private OnAddProfileCompletedListener mOnAddProfileCompletedListener;

    private static final int ADD_PROFILE_TIMEOUT_MS = 5000;
    /**
     * Reply length in bytes. Completion is detected only when the buffered size equals this value
     * exactly.
     */
    private static final int ADD_PROFILE_REPLY_SIZE = 26;

    public AddProfileGattCallback(Context context) {
        super(context);
        mTimeoutEvent = "ADD_PROFILE_TIMEOUT_EVENT";
        mTimeoutHandler.postDelayed(mTimeoutRunnable, ADD_PROFILE_TIMEOUT_MS);
        // The Context must implement OnAddProfileCompletedListener, otherwise this cast throws
        // ClassCastException during construction.
        mOnAddProfileCompletedListener = (OnAddProfileCompletedListener) context;
    }

    public interface OnAddProfileCompletedListener {
        public void onAddProfileCompleted();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        mGatt = gatt;
        // The frame is built only after the descriptor write has completed, and is kept in the
        // shared mGCFValue field for the inherited write.
        mGCFValue = new AimGenericCommunicationFrameCreator(mContext).createByteArrayForAddProfile(null);

        writeGCFToCharacteristic();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        try {

            // The reply can arrive over several notifications, so each piece is appended to the
            // inherited stream and the frame is rebuilt across calls.
            mByteArrayOutputStream.write(characteristic.getValue());

            Log.e("TAG", "add profile reply " + Arrays.toString(characteristic.getValue()));

            if (mByteArrayOutputStream.size() == ADD_PROFILE_REPLY_SIZE) {
                //Receive 26 bytes repose when adding profile.
                //Try and send device info to the server
                // After adding a profile after a firmware update, the device info may have changed
                tryAndSendDeviceInfoToServer();

                GenericCommunicationFrame gcf = new GenericCommunicationFrame(mByteArrayOutputStream.toByteArray());
                // Only the first byte of the returned profile field is used as the profile number.
                int profileNumberReturned = gcf.getProfile()[0];

                // Must do this just in case we're adding the first profile.
                // Otherwise it will stay 0 and measurements won't get sent
                if (profileNumberReturned < 6) {
                    // Any value below 6 is saved, including negatives from the signed byte. Values
                    // 6 to 127 leave the stored number unchanged.
                    new UserSharedPreferenceManager(mContext).writeProfileNumber(profileNumberReturned);
                }
                // Adding the profile was successful
                mOnAddProfileCompletedListener.onAddProfileCompleted();
                // The listener runs before the disconnect, so it is called while the GATT
                // connection is still open.
                disconnectFromGATT(gatt);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void tryAndSendDeviceInfoToServer() {
        Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i(TAG, "Sent device info to the server after the firmware update");
            }
        };
        Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "Error sending device info to the server");
            }
        };
        // Both callbacks only log, so a server failure does not change the add-profile outcome.
        UserAPISubmitter.updateDeviceInfo(mContext, serverResponseListener, serverErrorListener);
    }

}
