// Part of the Bluetooth LE device stand-ins (see BleDevice): Robolectric's adapter, whose LE scans
// also hear the stand-in devices advertise.
package stubs.devices;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class ShadowBleAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started) {
            BleDevice.advertiseToAll(callback);
        }
        return started;
    }
}
