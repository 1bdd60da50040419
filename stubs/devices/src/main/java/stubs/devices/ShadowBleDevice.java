// Part of the Bluetooth LE device stand-ins (see BleDevice): Robolectric's remote device, whose
// GATT connections reach the stand-in at that address.
package stubs.devices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowBleDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice mDevice;

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
        BleDevice device = BleDevice.at(mDevice.getAddress());
        if (device != null) {
            device.connected(gatt);
        }
        return gatt;
    }
}
