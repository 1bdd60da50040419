/*
 * Persists Bluetooth pairing data in its own private preference file: a cipher byte array, device
 * and phone address strings, and a battery voltage. The keys for cipher and addresses are read
 * from string resources once in the constructor. The cipher is stored as Base64 text and decoded
 * on read. getSharedPreference picks the file, and every getter reads from it.
 */
package com.zendetec.aim.data.shared_prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zendetec.aim.R;

public class BluetoothSharedPreferenceManager extends BaseSharedPreferenceManager {
    private String mCipher;
    private String mDeviceAddress;
    private String mPhoneAddress;

    public BluetoothSharedPreferenceManager(Context context) {
        super(context);
        mCipher = context.getResources().getString(R.string.bluetooth_preference_cipher);
        mDeviceAddress = context.getResources().getString(R.string.bluetooth_preference_device_address);
        mPhoneAddress = context.getResources().getString(R.string.bluetooth_preference_phone_address);
    }

    /**
     * getCipher decodes with the same Base64.DEFAULT flag, so the bytes round-trip even though
     * DEFAULT output contains line breaks.
     */
    public void writeCipher(byte[] cipher) {
        this.writeDataToSharedPrefs(
                mCipher,
                Base64.encodeToString(cipher, Base64.DEFAULT)
        );
    }

    public byte[] getCipher() {
        String cipherString = this.getSharedPreference().getString(mCipher, "");
        return Base64.decode(cipherString, Base64.DEFAULT);
    }

    public void writeDeviceAddress(String deviceAddress) {
        this.writeDataToSharedPrefs(
                mDeviceAddress,
                deviceAddress
        );
    }

    public String getDeviceAddress() {
        return this.getSharedPreference().getString(mDeviceAddress, "");
    }

    public void writePhoneAddress(String phoneAddress) {
        this.writeDataToSharedPrefs(
                mPhoneAddress,
                phoneAddress
        );
    }

    public String getPhoneAddress() {
        return this.getSharedPreference().getString(mPhoneAddress, "");
    }

    /**
     * Puts both values in one editor and applies once, so the cipher and device address are saved
     * together rather than as two separate writes; apply writes to disk asynchronously.
     */
    public void writeCipherAndAddress(byte[] cipher, String address) {
        SharedPreferences.Editor mPreferencesEditor = this.getSharedPreference().edit();
        mPreferencesEditor.putString(mCipher, Base64.encodeToString(cipher, Base64.DEFAULT));
        mPreferencesEditor.putString(mDeviceAddress, address);
        mPreferencesEditor.apply();
    }

    public void writeChiselBatteryVoltage(float voltage){
        // The key comes from a configuration_ resource, but the value is stored in this Bluetooth
        // file, not the configuration one.
        this.writeDataToSharedPrefs(mContext.getString(R.string.configuration_chisel_battery_voltage), voltage);
    }

    public float getChiselBatteryVoltage() {
        // Returns 0 when no voltage has been written yet.
        return this.getSharedPreference().getFloat(mContext.getResources().getString(R.string.configuration_chisel_battery_voltage), 0);
    }

    @Override
    protected SharedPreferences getSharedPreference() {
        // The file name comes from a string resource, and MODE_PRIVATE limits access to this app.
        return mContext.getSharedPreferences(
                mContext.getResources().getString(R.string.bluetooth_preference_key),
                Context.MODE_PRIVATE
        );
    }
}
