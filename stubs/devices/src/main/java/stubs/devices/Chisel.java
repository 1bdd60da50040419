// Stand-in for the Chisel muscle-quality scanner (not rebuilt; a plain stand-in for tests and the
// start example). It advertises as "SKULCHZL", reports its battery, pairing mode and the phone it is
// paired to, its model, firmware, feature bits and serial, powers up and down, takes the LED
// settings, pairs with a phone, measures and streams continuous measurements until cancelled, and
// takes a firmware image in 80-byte fragments. Every reply starts with the sync code. What it
// measures comes from its caller, one reading per skin contact (reading): the 32 impedance values it
// reports, which the app turns into MQ and fat %.
package stubs.devices;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class Chisel extends BleDevice {
    public static final byte[] SYNC = {(byte) 0xFF, 0x2D, (byte) 0xD4, (byte) 0xE5};
    private static final int REPLY_MS = 10;
    private static final int MEASURING_MS = 300;
    private static final int STREAM_MS = 100;
    private static final int FRAGMENT = 80;

    public int model = 2;
    public int revision = 0;
    public int[] firmware = {1, 2, 0, 0};
    /** Feature bit 0 of the last word: measures in firmware (fast measurement, continuous mode). */
    public boolean fastMeasurement = true;
    public String serial = "CHZL-000042";
    public float batteryVolts = 3.9f;
    public boolean charging;
    /** Set while the Chisel waits to be paired (its button held); pairing a phone ends it. */
    public boolean pairingMode = true;
    /** The first six bytes of the address of the phone it is paired to. */
    public byte[] pairedTo = new byte[6];
    public boolean poweredUp;
    /** The firmware image the app sent, once whole. */
    public byte[] firmwareImage;

    private final Deque<float[]> mReadings = new ArrayDeque<>();
    private float[] mLastReading;
    private Runnable mStream;

    public Chisel(String address) {
        super("SKULCHZL", address);
    }

    /**
     * What the Chisel reads at its next skin contact: for each of its four electrode configurations
     * the phase (degrees) at its four frequencies, lowest first, then the resistance (ohms) at the
     * same frequencies. Once the readings are used up it keeps reading the last one.
     */
    public void reading(float... z) {
        mReadings.add(z.clone());
    }

    @Override
    protected void written(byte[] bytes) {
        super.written(bytes);
        // The firmware comes as one long frame; each 80-byte fragment of it is acknowledged.
        byte[] part = pending();
        if (part.length >= 10 && part[9] == 0x40 && part.length % FRAGMENT == 0) {
            answer(0x40, new byte[0]);
        }
    }

    @Override
    protected void received(byte[] request) {
        int command = request[9] & 0xff;
        byte[] data = data(request);
        switch (command) {
            case 0x11:
                answer(command, status());
                break;
            case 0x06:
                answer(command, info());
                break;
            case 0x04:
                pairedTo = Arrays.copyOf(data, 6);
                pairingMode = false;
                answer(command, new byte[0]);
                break;
            case 0x15:
            case 0x14:
                poweredUp = command == 0x15;
                answer(command, new byte[]{0});
                break;
            case 0x12:
                answer(command, new byte[]{0});
                break;
            case 0x01:
                measure((data[11] & 0x10) != 0);
                break;
            case 0x0E:
                mHandler.removeCallbacks(mStream);
                answer(command, new byte[0]);
                break;
            case 0x40:
                firmwareImage = data;
                answer(command, new byte[0]);
                break;
            default:
                // Raw I/Q readouts (0x0C) are not offered: the Chisel measures in firmware.
        }
    }

    private void answer(int command, byte[] data) {
        send(REPLY_MS, frame(SYNC, 0, command | 0x80, data));
    }

    private byte[] status() {
        byte[] status = new byte[13];
        put16(status, 2, Math.round(batteryVolts * 100));
        status[4] = (byte) ((charging ? 4 : 0) | (pairingMode ? 0x20 : 0));
        status[5] = (byte) (poweredUp ? 1 : 0);
        System.arraycopy(pairedTo, 0, status, 7, 6);
        return status;
    }

    private byte[] info() {
        byte[] info = new byte[80];
        info[0] = (byte) model;
        info[1] = (byte) revision;
        for (int i = 0; i < 4; i++) {
            put16(info, 8 + 2 * i, firmware[i]);
        }
        put16(info, 38, fastMeasurement ? 1 : 0);
        System.arraycopy(serial.getBytes(), 0, info, 60, Math.min(20, serial.length()));
        return info;
    }

    /** Started, then the reading when the skin contact settles; continuous mode repeats it until cancelled. */
    private void measure(final boolean continuous) {
        if (!mReadings.isEmpty()) {
            mLastReading = mReadings.poll();
        }
        if (mLastReading == null) {
            // no skin contact before the Chisel's own timeout
            answer(0x01, new byte[]{1, 0});
            return;
        }
        answer(0x01, new byte[]{0, 0});
        final byte[] finished = new byte[4 + 64];
        finished[0] = 2;
        for (int i = 0; i < 32; i++) {
            put16(finished, 4 + 2 * i, Math.round(mLastReading[i] * 256));
        }
        send(MEASURING_MS, frame(SYNC, 0, 0x81, finished));
        if (continuous) {
            mStream = new Runnable() {
                @Override
                public void run() {
                    if (!isConnected()) {
                        return;
                    }
                    send(0, frame(SYNC, 0, 0x81, finished));
                    mHandler.postDelayed(this, STREAM_MS);
                }
            };
            mHandler.postDelayed(mStream, MEASURING_MS + STREAM_MS);
        }
    }
}
