// Stand-in for a Bluetooth LE device (not rebuilt; a plain stand-in for tests and the start example)
// under Robolectric's Bluetooth shadows. It advertises its name and service UUID to the phone's LE
// scans, accepts a connection, offers one characteristic (write + notify, with its CCCD), gathers
// the bytes the app writes into frames (size at bytes 4..7, little-endian) and answers through
// notifications of at most 20 bytes, posted on the main looper, never inside the write.
// Subclasses hold what a device knows and say what it answers to each frame. The phone's adapter is
// switched on (Robolectric's starts off, with no address). ShadowBleAdapter, ShadowBleDevice and
// ShadowBleGatt (robolectric.properties) route scans, connections and writes here.
package stubs.devices;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public abstract class BleDevice {
    public static final UUID SERVICE = UUID.fromString("b2c3b1d6-21d9-4c18-a77c-80adb7521691");
    public static final UUID CHARACTERISTIC = UUID.fromString("b2c31002-21d9-4c18-a77c-80adb7521691");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET = 20;
    private static final List<BleDevice> sDevices = new ArrayList<>();

    public final String name;
    public final String address;
    /** Every whole frame the app wrote, oldest first. */
    public final List<byte[]> frames = new ArrayList<>();
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Application mApplication = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream mIncoming = new ByteArrayOutputStream();
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCharacteristic;

    protected BleDevice(String name, String address) {
        this.name = name;
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter phone = Shadow.extract(adapter);
        phone.setEnabled(true);
        if (adapter.getAddress() == null) {
            phone.setAddress("02:00:00:00:00:01");
        }
        ((ShadowBluetoothDevice) Shadow.extract(adapter.getRemoteDevice(address))).setName(name);
        sDevices.add(this);
        for (BluetoothAdapter.LeScanCallback scan : phone.getLeScanCallbacks()) {
            advertiseTo(scan);
        }
    }

    /** The device at this address in the running app, or null. */
    static BleDevice at(String address) {
        for (int i = sDevices.size() - 1; i >= 0; i--) {
            BleDevice device = sDevices.get(i);
            if (device.address.equals(address) && device.mApplication == RuntimeEnvironment.getApplication()) {
                return device;
            }
        }
        return null;
    }

    static void advertiseToAll(BluetoothAdapter.LeScanCallback scan) {
        for (BleDevice device : new ArrayList<>(sDevices)) {
            if (device.mApplication == RuntimeEnvironment.getApplication()) {
                device.advertiseTo(scan);
            }
        }
    }

    private void advertiseTo(final BluetoothAdapter.LeScanCallback scan) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (((ShadowBluetoothAdapter) Shadow.extract(adapter)).getLeScanCallbacks().contains(scan)) {
                    // Every advertisement is reported with a fixed signal strength of -50 dBm,
                    // where Android reports a value measured by the radio for each advertisement
                    // it receives.
                    scan.onLeScan(adapter.getRemoteDevice(address), -50, advertisement());
                }
            }
        });
    }

    /** Flags, the complete local name and the service UUID (least significant byte first). */
    protected byte[] advertisement() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        byte[] nameBytes = name.getBytes();
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        record.write(17);
        record.write(0x07);
        long[] halves = {SERVICE.getLeastSignificantBits(), SERVICE.getMostSignificantBits()};
        for (long half : halves) {
            for (int i = 0; i < 8; i++) {
                record.write((int) (half >> (8 * i)));
            }
        }
        return record.toByteArray();
    }

    /** A new link: the service is offered and the connection reported once the app is waiting. */
    void connected(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt link = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(characteristic);
        mGatt = gatt;
        mCharacteristic = characteristic;
        mIncoming.reset();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                link.notifyConnection(address);
            }
        });
    }

    /** Whether the app holds a link to this device now. */
    public boolean isConnected() {
        return mGatt != null && ((ShadowBluetoothGatt) Shadow.extract(mGatt)).isConnected();
    }

    /** Bytes the app wrote to the characteristic, one packet at a time. */
    protected void written(byte[] bytes) {
        mIncoming.write(bytes, 0, bytes.length);
        byte[] buffer = mIncoming.toByteArray();
        while (buffer.length >= 8 && buffer.length >= int32(buffer, 4)) {
            int size = int32(buffer, 4);
            if (size < 14) {
                buffer = new byte[0];
                break;
            }
            byte[] frame = Arrays.copyOf(buffer, size);
            buffer = Arrays.copyOfRange(buffer, size, buffer.length);
            frames.add(frame);
            received(frame);
        }
        mIncoming.reset();
        mIncoming.write(buffer, 0, buffer.length);
    }

    /** The bytes of a frame still being written. */
    protected byte[] pending() {
        return mIncoming.toByteArray();
    }

    /** Answers one whole frame from the app. */
    protected abstract void received(byte[] frame);

    /** Sends a frame to the app on this link after delayMs, split into packets. */
    protected void send(long delayMs, final byte[] frame) {
        final BluetoothGatt gatt = mGatt;
        final BluetoothGattCharacteristic characteristic = mCharacteristic;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShadowBluetoothGatt link = Shadow.extract(gatt);
                for (int i = 0; i < frame.length && link.isConnected(); i += PACKET) {
                    characteristic.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + PACKET)));
                    link.getGattCallback().onCharacteristicChanged(gatt, characteristic);
                }
            }
        }, delayMs);
    }

    /** A frame: cipher or sync code, total size, profile, command, data, then the sum of all bytes. */
    public static byte[] frame(byte[] cipher, int profile, int command, byte[] data) {
        byte[] frame = new byte[14 + data.length];
        System.arraycopy(cipher, 0, frame, 0, 4);
        put32(frame, 4, frame.length);
        frame[8] = (byte) profile;
        frame[9] = (byte) command;
        System.arraycopy(data, 0, frame, 10, data.length);
        long sum = 0;
        for (int i = 0; i < frame.length - 4; i++) {
            sum += frame[i] & 0xff;
        }
        put32(frame, frame.length - 4, (int) sum);
        return frame;
    }

    /** The data between a frame's header and its checksum. */
    public static byte[] data(byte[] frame) {
        return Arrays.copyOfRange(frame, 10, frame.length - 4);
    }

    public static int int16(byte[] bytes, int at) {
        return (bytes[at] & 0xff) | (bytes[at + 1] & 0xff) << 8;
    }

    public static int int32(byte[] bytes, int at) {
        return int16(bytes, at) | int16(bytes, at + 2) << 16;
    }

    public static void put16(byte[] bytes, int at, int value) {
        bytes[at] = (byte) value;
        bytes[at + 1] = (byte) (value >> 8);
    }

    public static void put32(byte[] bytes, int at, int value) {
        put16(bytes, at, value);
        put16(bytes, at + 2, value >> 16);
    }
}
