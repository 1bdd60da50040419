// Part of the Bluetooth LE device stand-ins (see BleDevice): Robolectric's GATT link, whose
// characteristic writes reach the stand-in device before the app hears they were written.
package stubs.devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowBleGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt mGatt;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        BleDevice device = BleDevice.at(mGatt.getDevice().getAddress());
        if (device != null && isConnected() && characteristic.getValue() != null) {
            device.written(characteristic.getValue().clone());
        }
        return super.writeCharacteristic(characteristic);
    }
}
