/*
 * Finds aim devices by a timed BLE scan and pairs with one by pin. The scan callback adds each
 * device advertising the aim service UUID to a shared list, guarded by locking on that list.
 * findAimAndSaveDeviceInfo then matches a pin against the collected names and saves the pin, a
 * cipher derived from it and the device address to shared preferences. writeDeviceInfo stores the
 * device info received afterwards.
 */
package com.zendetec.aim.bluetooth.connectors;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.zendetec.aim.bluetooth.AimCipherGenerator;
import com.zendetec.aim.bluetooth.AimDeviceInfo;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.util.UUIDUtil;

import java.util.ArrayList;

public class ZendetecAimPairingCoordinator {
    private static final String TAG = ZendetecAimPairingCoordinator.class.getSimpleName();

    private static final String AIM_SERVICE_UUID = "b2c3b1d6-21d9-4c18-a77c-80adb7521691";
    /**
     * Scan length in milliseconds, as postDelayed expects.
     */
    private static final long SCAN_PERIOD = 10000;

    private final Context mContext;
    /**
     * Filled from the scan callback and copied under its own lock before iteration; a device seen
     * in several advertisements is added once per advertisement.
     */
    private volatile ArrayList<BluetoothDevice> mAimDevices = new ArrayList<BluetoothDevice>();
    private BluetoothAdapter mBluetoothAdapter;
    private volatile boolean mIsLEScanInProgress = false;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private Handler mHandler;
    private UserSharedPreferenceManager mUserSharedPreferenceManager;

    public ZendetecAimPairingCoordinator(Context context) {
        this.mContext = context;

        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        mHandler = new Handler();
        mLeScanCallback = initLECallback();

        mUserSharedPreferenceManager = new UserSharedPreferenceManager(mContext);
    }

    // Collects scanned devices that advertise the aim service UUID
    protected BluetoothAdapter.LeScanCallback initLECallback() {
        return new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                // Only a string-equal match with AIM_SERVICE_UUID counts, so any case or format
                // difference in the parsed string rejects the device.
                String advertisementUUID = UUIDUtil.parseUUIDFromByteArray(scanRecord);
                if (advertisementUUID.equals(AIM_SERVICE_UUID)) {
                    synchronized (mAimDevices) {
                        mAimDevices.add(bluetoothDevice);
                    }
                }
            }
        };
    }

    public void startScanning() {
        // The flag stops a second call from starting an overlapping scan and posting another stop;
        // the posted runnable clears it after SCAN_PERIOD.
        if (!mIsLEScanInProgress) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mIsLEScanInProgress = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);

            // The stop is posted before the scan begins, so each scan started here has a timeout.
            mIsLEScanInProgress = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    public void stopScanning() {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    /**
     * Checks if the pin provided matches any discovered device, if so save device and write pin
     *
     * @param pin pin contained in the device name
     * @return true if a matching device was found and saved
     */
    public boolean findAimAndSaveDeviceInfo(String pin) {
        ArrayList<BluetoothDevice> aimDevices;
        // Copies the list so the loop cannot race with devices added by the scan callback.
        synchronized (mAimDevices) {
            aimDevices = new ArrayList<BluetoothDevice>(mAimDevices);
        }
        for (BluetoothDevice device : aimDevices) {
            // Matching is by substring and the first hit wins: pin "12" matches a name containing
            // "3124", and an empty pin matches any named device; unnamed devices are skipped.
            if (device.getName() != null && device.getName().contains(pin)) {

                mUserSharedPreferenceManager.writePin(pin);


                BluetoothSharedPreferenceManager bluetoothSharedPreferenceManager = new BluetoothSharedPreferenceManager(mContext);
                AimCipherGenerator cg = new AimCipherGenerator(pin);
                byte[] newCipher = cg.computeCipher();
                bluetoothSharedPreferenceManager.writeCipher(newCipher);

                // The address saved here is what setAimDeviceFromPrefs in the connectors reads
                // back.
                bluetoothSharedPreferenceManager.writeDeviceAddress(device.getAddress());

                return true;
            }
        }
        return false;
    }

    public void writeDeviceInfo(AimDeviceInfo aimDeviceInfo) {
        mUserSharedPreferenceManager.writeLatestSource();
        mUserSharedPreferenceManager.writeAimDeviceInfo(aimDeviceInfo);
    }

    public boolean isBluetoothDisabled() {
        return mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled();
    }

    public boolean hasFoundAimDevices() {
        return (mAimDevices.size() > 0) ? true : false;
    }

}
