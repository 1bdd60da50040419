package com.zendetec.aim.bluetooth.connectors;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zendetec.aim.R;
import com.zendetec.aim.bluetooth.callbacks.ZendetecBluetoothBaseGattCallback;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.util.ToastUtil;

/**
 * mAimDevice stays null until an address is saved and an adapter exists. Subclasses must check it
 * before connecting.
 */
public abstract class BaseBluetoothConnector {
    private BluetoothAdapter mBluetoothAdapter;

    protected Context mContext;
    protected BluetoothDevice mAimDevice;

    public BaseBluetoothConnector(Context context) {
        mContext = context;
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Resolved once here. A later pairing needs setAimDeviceFromPrefs to be called again.
        setAimDeviceFromPrefs();
    }

    /**
     * Sets the aim device for future communication
     * This call does not connect to the device yet
     */
    public void setAimDeviceFromPrefs() {
        BluetoothSharedPreferenceManager btSharedPrefManager = new BluetoothSharedPreferenceManager(mContext);
        String macAddress = btSharedPrefManager.getDeviceAddress();
        // An empty address means no device is saved. The adapter is null on hardware without
        // Bluetooth. In either case any previously set device is kept.
        if (!macAddress.isEmpty() && mBluetoothAdapter != null) {
            mAimDevice = mBluetoothAdapter.getRemoteDevice(macAddress);
        }
    }

    /**
     * Returns true if bluetooth is disabled
     */
    public boolean isBluetoothDisabled() {
        // A missing adapter counts as disabled.
        return mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled();
    }

    /**
     * Method which sends the command via the aim device bluetooth callback
     *
     * @param callback - ZendetecBluetoothBaseGattCallback instance to connect to
     */
    protected void sendCommand(ZendetecBluetoothBaseGattCallback callback) {
        if (mAimDevice != null) {
            // autoConnect false makes a direct connection attempt.
            mAimDevice.connectGatt(mContext, false, callback);
        } else {
            ToastUtil.createLongToast(mContext, R.string.pair_needed_error).show();
        }
    }
}
