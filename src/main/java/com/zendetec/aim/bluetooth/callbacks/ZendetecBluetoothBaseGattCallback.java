/*
 * Drives one GATT session with a device that exchanges generic communication frames over a single
 * characteristic. A successful connection triggers service discovery. Discovery then stores the
 * frame characteristic in mCharacteristic and writes its CCCD to enable notifications. Outgoing
 * frames are kept in mGCFValue and sent in 20-byte chunks: a write method sends the first chunk,
 * and each onCharacteristicWrite sends the next one, starting at mBytesSent. Incoming notification
 * packets are appended by isGCFValid until the length declared in the header has arrived, and then
 * the frame's checksum and reply command are checked. Writes need mCharacteristic to be set by
 * discovery first, and the parameterless writes also need mGatt.
 */
package com.zendetec.aim.bluetooth.callbacks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zendetec.aim.R;
import com.zendetec.aim.bluetooth.GenericCommunicationFrame;
import com.zendetec.aim.util.ToastUtil;
import com.zendetec.aim.util.UserInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ZendetecBluetoothBaseGattCallback extends BluetoothGattCallback {

    /**
     * Matched in onServicesDiscovered against the characteristic UUID's lowercase string form,
     * which is the form UUID.toString produces.
     */
    protected static final String GCF_CHARACTERISTIC_UUID = "b2c31002-21d9-4c18-a77c-80adb7521691";
    /**
     * Standard Client Characteristic Configuration Descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the device send notifications.
     */
    protected static final String CCCD_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    // Generic GATT failure status reported by the Bluetooth stack.
    protected static final int GATT_ERROR = 133;


    /**
     * Taken from the runtime class, so subclasses log under their own name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Outgoing frame; onCharacteristicWrite reads later chunks from here, so replacing it while a
     * frame is being sent would mix two frames.
     */
    protected byte[] mGCFValue;
    /**
     * Bytes of the incoming frame received so far; reset when a new frame starts.
     */
    protected long mGCFCurrentSize;
    /**
     * Frame length declared in header bytes 4 to 7 of the first packet.
     */
    protected long mGCFSize;

    // Control flow variables
    protected boolean mIsSuccess;
    /**
     * Largest slice sent per characteristic write; every outgoing frame is split into slices of
     * this size.
     */
    protected final int MAX_BYTES_PER_TRANSFER = 20;
    protected BluetoothGattCharacteristic mCharacteristic;
    protected BluetoothGatt mGatt;
    /**
     * Static, so all instances share one value and each constructor overwrites it; when true,
     * writes go without response and with a 5 ms pause between chunks.
     */
    protected static boolean mIsAimB;
    /**
     * Offset in mGCFValue where the next chunk starts; once it reaches or passes the frame length,
     * no more chunks are sent.
     */
    protected int mBytesSent;
    protected byte mCurrentCommand;


    // Timeout handling; broadcasts mTimeoutEvent when it fires.
    protected Handler mTimeoutHandler;
    protected Runnable mTimeoutRunnable;
    protected String mTimeoutEvent;

    /**
     * Set by isGCFValid once the declared frame length has been received.
     */
    protected boolean mHasFullGCF;
    /**
     * True when the next notification begins a new frame, so isGCFValid clears the buffer and
     * reads the header.
     */
    protected boolean mIsFirstPacket = true;

    protected Context mContext;

    /**
     * Holds the notification payloads of the frame being assembled.
     */
    protected ByteArrayOutputStream mByteArrayOutputStream;

    /**
     * The handler uses the main looper, so timeout broadcasts and delayed chunk writes run on the
     * main thread. The chip flag is read from UserInfoUtil once, at construction.
     */
    public ZendetecBluetoothBaseGattCallback(Context context) {
        super();
        mContext = context;
        mByteArrayOutputStream = new ByteArrayOutputStream();
        mTimeoutHandler = new Handler(Looper.getMainLooper());
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                sendTimeoutBroadcast();
            }
        };

        mIsAimB = !UserInfoUtil.isNordicChip(mContext);
    }

    /**
     * Does nothing while no timeout action is set; otherwise it sends a local broadcast with that
     * action.
     */
    protected void sendTimeoutBroadcast() {
        if (mTimeoutEvent != null) {
            Intent intent = new Intent(mTimeoutEvent);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Service discovery starts only after a successful connect. Status 133 is checked before the
     * disconnected state, so a 133 disconnect shows a toast (posted to the main looper), resets LE
     * scanning and closes the GATT. Any other disconnect just closes it, and a closed GATT cannot
     * be reused.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            gatt.discoverServices();
        } else if (status == GATT_ERROR) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.createLongToast(mContext, R.string.toast_gatt_error).show();
                }
            });
            forceBTLEScanToReset();
            gatt.close();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            gatt.close();
            if (!mIsSuccess) {
            }
        }
    }

    /**
     * The same callback object is passed to both startLeScan and stopLeScan, which is why it is
     * captured as a final local; it ignores every result.
     */
    protected void forceBTLEScanToReset() {
        // Workaround for the 133 error: run a short LE scan to reset the adapter's scan state.
        final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            }
        };
        final BluetoothAdapter btAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        btAdapter.startLeScan(leScanCallback);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() {
                btAdapter.stopLeScan(leScanCallback);
                Log.e("derp","got em coach");
            }
        }, 1000);
    }

    /**
     * Only the first characteristic that matches the frame UUID is used, because the early return
     * skips the rest. Notifications are enabled both locally and on the device through the CCCD
     * write. If nothing matches, mCharacteristic keeps its previous value.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            List<BluetoothGattService> services = gatt.getServices();

            List<BluetoothGattCharacteristic> characteristics;

            for (BluetoothGattService service : services) {

                characteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    if (characteristic.getUuid().toString().equals(GCF_CHARACTERISTIC_UUID)) {
                        gatt.setCharacteristicNotification(characteristic, true);
                        mCharacteristic = characteristic;

                        // The flag is true when UserInfoUtil.isNordicChip is false; those devices
                        // get write-without-response, and all others get acknowledged writes.
                        if (mIsAimB) {
                            mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        } else {
                            mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        }

                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CCCD_DESCRIPTOR_UUID));

                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                        return;
                    }
                }
            }

        } else {
            Log.i(TAG, "Failed to find GATT services -- ");

        }

    }

    /**
     * Any notification cancels the pending timeout, so overrides must call super to keep that
     * behaviour.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        // Cancel the pending timeout.
        mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
    }

    /**
     * Each completed write sends the next chunk until mBytesSent reaches the frame length. Example
     * with a 45-byte frame: the first write sends bytes 0–19 (mBytesSent 20); callbacks then send
     * 20–39 (40), then 40–44 and set 60; the next callback stops because 60 is not below 45.
     */
    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (mBytesSent < mGCFValue.length) {
            // For the final short chunk, only the remaining bytes are copied, while mBytesSent
            // still advances by a full 20, which is enough to end the loop.
            if (mBytesSent + MAX_BYTES_PER_TRANSFER > mGCFValue.length) {
                mCharacteristic.setValue(Arrays.copyOfRange(mGCFValue, mBytesSent, mBytesSent + (mGCFValue.length - mBytesSent)));
                mBytesSent += MAX_BYTES_PER_TRANSFER;
            } else {
                    mCharacteristic.setValue(Arrays.copyOfRange(mGCFValue, mBytesSent, mBytesSent + MAX_BYTES_PER_TRANSFER));
                    mBytesSent += MAX_BYTES_PER_TRANSFER;
            }
            // On AIM-B, the next write is posted 5 ms later on the main-looper handler, which is
            // why the gatt parameter is declared final and captured.
            if (mIsAimB) {
                mTimeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gatt.writeCharacteristic(mCharacteristic);
                    }
                }, 5);
            } else {
                gatt.writeCharacteristic(mCharacteristic);
            }

        }
    }

    /**
     * Appends one notification packet to the frame buffer. It returns false only when it rejects
     * the frame, for a header shorter than the minimum, a checksum mismatch or a wrong reply
     * command, and in that case it disconnects and clears the buffer. It returns true both for a
     * partial frame and for a complete valid one, so callers read mHasFullGCF to tell the two
     * apart.
     */
    protected boolean isGCFValid(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte replyCommand) {
        if (mIsFirstPacket) {
            mByteArrayOutputStream.reset();
            mGCFCurrentSize = 0;
        }
        try {
            mByteArrayOutputStream.write(characteristic.getValue());
        } catch (IOException e) {
            Log.e(TAG, "IOException writing to byte array output stream");
        }
        mGCFCurrentSize += characteristic.getValue().length;

        if (mIsFirstPacket) {
            byte[] responseBuffer = mByteArrayOutputStream.toByteArray();

            // The response packet must have a minimum of 14 bytes.
            if (responseBuffer.length < GenericCommunicationFrame.COMMAND_SIZE_IN_BYTES_WITHOUT_DATA) {
                Log.i("ERROR GCF", "Received less than 14 bytes");
                disconnectFromGATT(gatt);
                mGCFCurrentSize = 0;
                mByteArrayOutputStream.reset();
                return false;
            }

            // Header bytes 4 to 7 give the length, least significant byte first; for example, 0x20
            // 0x00 0x00 0x00 gives 32.
            mGCFSize = ((responseBuffer[4] & 0xff));
            mGCFSize |= ((long) (responseBuffer[5] & 0xff) << 8);
            mGCFSize |= ((long) (responseBuffer[6] & 0xff) << 16);
            mGCFSize |= ((long) (responseBuffer[7] & 0xff) << 24);
        }

        // Example with a declared length of 32: a 20-byte first packet leaves the frame incomplete
        // and clears mIsFirstPacket. A 12-byte second packet brings the count to 32, which
        // completes the frame and re-arms mIsFirstPacket for the next one.
        if (mGCFSize >= GenericCommunicationFrame.COMMAND_SIZE_IN_BYTES_WITHOUT_DATA && mGCFSize <= mGCFCurrentSize) {
            mHasFullGCF = true;
            mIsFirstPacket = true;
        } else {
            mHasFullGCF = false;
            mIsFirstPacket = false;
        }

        if (mHasFullGCF) {

            byte[] buffer = mByteArrayOutputStream.toByteArray();
            if (buffer.length < mGCFSize) {
                Log.e("ERROR GCF", "FRAME SIZE EXCEEDS RECEIVED DATA");
                disconnectFromGATT(gatt);
                mByteArrayOutputStream.reset();
                return false;
            }
            // The last four bytes of the frame hold a checksum, least significant byte first, that
            // must equal the unsigned sum of all earlier bytes. For example, body bytes 0x01, 0x02
            // and 0xFF sum to 258, so the frame must end in 0x02 0x01 0x00 0x00.
            long fcsStream = 0;
            long fcs = 0;

            // converted to the correct frame checksum byte order
            fcsStream |= (buffer[(int) mGCFSize - 4] & 0xFF);
            fcsStream |= ((buffer[(int) mGCFSize - 3] & 0xFF) << 8);
            fcsStream |= ((buffer[(int) mGCFSize - 2] & 0xFF) << 16);
            fcsStream |= ((buffer[(int) mGCFSize - 1] & 0xFF) << 24);

            for (int i = 0; i < mGCFSize - 4; i++) {
                fcs += (buffer[i] & 0xff);
            }
            if (fcsStream != fcs) {
                Log.e("ERROR GCF", "FRAME CHECKSUM FAILED");
                disconnectFromGATT(gatt);
                mByteArrayOutputStream.reset();
                return false;
            } else if (buffer[9] == 0xFFFFFFF1) {
                Log.i("ERROR GCF", "NAK");

                final int toastStringId;
                if (buffer[11] == 0x12) {
                    toastStringId = R.string.aim_full;
                    Log.i("ERROR GCF", "NAK - AIM PROFILES FULL");
                } else {
                    toastStringId = R.string.pair_needed_error;
                    Log.i("ERROR GCF", "NAK - PAIR NEEDED");
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.createLongToast(mContext, toastStringId).show();
                    }
                });
            }

            // A NAK also reaches this check after its toast, so it is rejected unless replyCommand
            // itself is 0xF1.
            if (buffer[9] != replyCommand) {
                Log.i("ERROR GCF", "COMMAND REPLY BAD");
                disconnectFromGATT(gatt);
                mByteArrayOutputStream.reset();
                return false;
            } else {
                Log.i("GCF ASSEMBLED!", "");
                mIsSuccess = true;
                return true;
            }


        } else {
            // A partial frame has nothing to validate yet.
            mIsSuccess = true;
            return true;
        }
    }

    /**
     * Sets mIsSuccess before requesting the disconnect; onConnectionStateChange closes the GATT
     * when the disconnected state arrives. A null gatt is skipped.
     */
    protected void disconnectFromGATT(BluetoothGatt gatt){
        mIsSuccess = true;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Stores the frame and writes its first chunk of at most 20 bytes through mGatt, and
     * onCharacteristicWrite sends the rest.
     */
    protected void writeGCFToCharacteristic(GenericCommunicationFrame gcf) {
        mGCFValue = gcf.getValue();

        if (gcf.getValue().length > MAX_BYTES_PER_TRANSFER) {
            mBytesSent = MAX_BYTES_PER_TRANSFER;
            mCharacteristic.setValue(Arrays.copyOfRange(mGCFValue, 0, MAX_BYTES_PER_TRANSFER));
        } else {
            mBytesSent = gcf.getValue().length;
            mCharacteristic.setValue(gcf.getValue());
        }
        mGatt.writeCharacteristic(mCharacteristic);
    }

    /**
     * Resends the stored mGCFValue from its first byte, so it needs a frame to be stored already.
     */
    protected void writeGCFToCharacteristic() {


        if (mGCFValue.length > MAX_BYTES_PER_TRANSFER) {
            mBytesSent = MAX_BYTES_PER_TRANSFER;
            mCharacteristic.setValue(Arrays.copyOfRange(mGCFValue, 0, MAX_BYTES_PER_TRANSFER));
        } else {
            mBytesSent = mGCFValue.length;
            mCharacteristic.setValue(mGCFValue);
        }
        mGatt.writeCharacteristic(mCharacteristic);
    }

    /**
     * Works like writeGCFToCharacteristic but goes through the given gatt and always starts with a
     * 20-byte slice; onCharacteristicWrite continues from offset 20.
     */
    protected void writeGcf(GenericCommunicationFrame gcf, BluetoothGatt gatt) {
        mGCFValue = gcf.getValue();

        byte[] transmitGcf = Arrays.copyOfRange(mGCFValue, 0, MAX_BYTES_PER_TRANSFER);
        mBytesSent = MAX_BYTES_PER_TRANSFER;

        mCharacteristic.setValue(transmitGcf);
        gatt.writeCharacteristic(mCharacteristic);
    }

}
