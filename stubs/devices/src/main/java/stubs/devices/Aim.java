// Stand-in for the AIM muscle-quality device (not rebuilt; a plain stand-in for tests and the start
// example). It advertises as "AIM-<pin>", keeps up to six profiles and the measurements taken on it,
// and answers the app's framed commands: device info, add profile, get and mark measurements, remote
// control (start, measure a muscle, aborts), main and Bluetooth firmware updates and the debug
// command. What it measures comes from its caller, muscle by muscle (reading): MQ and fat %,
// with the impedance it gives, and frames them as the AIM does; the app computes the rest.
package stubs.devices;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Aim extends BleDevice {
    /** The AIM's muscle numbers; 127 is the total. */
    public static final List<String> MUSCLES = Arrays.asList("biceps", "triceps", "shoulders", "chest",
            "abs", "forearms", "quads", "hamstrings", "calves", "upper_back", "lower_back", "glutes");
    /** The frequencies of the impedance groups in a record, in their order. */
    public static final List<String> FREQUENCIES = Arrays.asList("125", "225", "325", "425", "150", "250",
            "350", "450", "1100", "2100", "3100", "4100", "1200", "2200", "3200", "4200");
    private static final int REPLY_MS = 10;
    private static final int MEASURING_MS = 200;
    private static final int SEGMENT = 1000;
    private static final int RECORD = 108;

    /** Versions the device reports: main (dsPIC) firmware and Bluetooth module. */
    public int[] mainVersion = {3, 0, 0, 0};
    public int[] bluetoothVersion = {2, 0, 0, 0};
    /** The profiles the app added, by profile number: the 32 bytes it sent. */
    public final byte[][] profiles = new byte[6][];
    public final List<Measurement> measurements = new ArrayList<>();
    /** The firmware images the app sent, once whole. */
    public byte[] mainFirmware;
    public byte[] bluetoothFirmware;

    private final Map<String, Measurement> mReadings = new HashMap<>();
    private boolean mInBootloader;
    private ByteArrayOutputStream mFirmwareBlocks = new ByteArrayOutputStream();

    public static class Measurement {
        public final int id;
        public final int profile;
        public final String muscle;
        public final String side;
        public final float mq;
        public final float fat;
        /** Resistance and reactance in ohms, alternating, by FREQUENCIES. */
        public final float[] impedance = new float[32];
        public boolean synced;

        Measurement(int id, int profile, String muscle, String side, float mq, float fat) {
            this.id = id;
            this.profile = profile;
            this.muscle = muscle;
            this.side = side;
            this.mq = mq;
            this.fat = fat;
        }

        /** Sets a resistance ("r1100") or reactance ("x1100") the device reports, in ohms. */
        public Measurement with(String name, float ohms) {
            impedance[2 * FREQUENCIES.indexOf(name.substring(1)) + (name.charAt(0) == 'x' ? 1 : 0)] = ohms;
            return this;
        }
    }

    public Aim(String pin) {
        super("AIM-" + pin, "00:1A:7D:DA:71:13");
    }

    /** What the device reads when this muscle is measured on this side ("r" or "l"). */
    public Measurement reading(String muscle, String side, float mq, float fat) {
        Measurement reading = new Measurement(0, -1, muscle, side, mq, fat);
        mReadings.put(muscle + side, reading);
        return reading;
    }

    /** A measurement taken earlier on the device for this profile, not yet synced. */
    public Measurement stored(int profile, String muscle, String side, float mq, float fat) {
        Measurement measurement = new Measurement(measurements.size() + 1, profile, muscle, side, mq, fat);
        measurements.add(measurement);
        return measurement;
    }

    @Override
    protected void written(byte[] bytes) {
        super.written(bytes);
        // The Bluetooth firmware comes as one long frame; each segment of it is acknowledged.
        byte[] part = pending();
        if (part.length >= 10 && part[9] == 0x40 && part.length % SEGMENT == 0) {
            send(REPLY_MS, frame(part, 0, 0xC0, new byte[0]));
        }
    }

    @Override
    protected void received(byte[] request) {
        int profile = request[8] & 0xff;
        int command = request[9] & 0xff;
        byte[] data = data(request);
        switch (command) {
            case 0x04:
                addProfile(request, profile, data);
                break;
            case 0x05:
                if (int16(data, 0) == 0) {
                    sendMeasurements(request, profile);
                } else {
                    for (int i = 0; i < int16(data, 2); i++) {
                        markSynced(int16(data, 4 + 2 * i));
                    }
                    answer(request, new byte[0]);
                }
                break;
            case 0x06:
                answer(request, deviceInfo());
                break;
            case 0x07:
                firmwareBlock(request, data);
                break;
            case 0x0A:
                mInBootloader = true;
                answer(request, new byte[0]);
                break;
            case 0x0C:
                measure(request, profile, data);
                break;
            case 0x40:
                bluetoothFirmware = Arrays.copyOfRange(request, 0, request.length - 4);
                send(REPLY_MS, frame(request, 0, 0xC0, new byte[0]));
                break;
            case 0x7E:
                String text = "debug " + data[0] + ": " + profileCount() + " profile(s), "
                        + measurements.size() + " measurement(s)\n";
                byte[] reply = new byte[2 + text.length()];
                System.arraycopy(text.getBytes(), 0, reply, 2, text.length());
                answer(request, reply);
                break;
            default:
                // Remote control start (0x0B), aborts (0x0D, 0x0E), quick test (0x0F), onboarding (0x09).
                answer(request, new byte[0]);
        }
    }

    private void answer(byte[] request, byte[] data) {
        send(REPLY_MS, frame(request, request[8], request[9] | 0x80, data));
    }

    private void addProfile(byte[] request, int profile, byte[] data) {
        int number = profile;
        for (int i = 0; number == 0xFF && i < profiles.length; i++) {
            if (profiles[i] == null) {
                number = i;
            }
        }
        if (number >= profiles.length) {
            // NAK: profiles full
            send(REPLY_MS, frame(request, profile, 0xF1, new byte[]{0x04, 0x12}));
            return;
        }
        profiles[number] = data;
        send(REPLY_MS, frame(request, number, 0x84, new byte[0]));
    }

    private int profileCount() {
        int count = 0;
        for (byte[] profile : profiles) {
            count += profile == null ? 0 : 1;
        }
        return count;
    }

    private void sendMeasurements(byte[] request, int profile) {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        int count = 0;
        for (Measurement measurement : measurements) {
            if (measurement.profile == profile && !measurement.synced) {
                records.write(record(measurement), 0, RECORD);
                count++;
            }
        }
        byte[] data = new byte[8 + records.size()];
        put16(data, 0, count);
        System.arraycopy(records.toByteArray(), 0, data, 8, records.size());
        answer(request, data);
    }

    private void markSynced(int id) {
        for (Measurement measurement : measurements) {
            if (measurement.id == id) {
                measurement.synced = true;
            }
        }
    }

    private void measure(byte[] request, int profile, byte[] data) {
        String side = data[0] == 0 ? "r" : "l";
        String muscle = (data[1] & 0xff) < MUSCLES.size() ? MUSCLES.get(data[1] & 0xff) : "";
        Measurement reading = mReadings.get(muscle + side);
        if (reading == null) {
            // no contact
            answer(request, new byte[]{0, 1});
            return;
        }
        answer(request, new byte[]{0, 0});
        Measurement measurement = stored(profile, muscle, side, reading.mq, reading.fat);
        System.arraycopy(reading.impedance, 0, measurement.impedance, 0, reading.impedance.length);
        byte[] done = new byte[2 + RECORD];
        done[0] = 1;
        System.arraycopy(record(measurement), 0, done, 2, RECORD);
        send(MEASURING_MS, frame(request, profile, 0x8C, done));
    }

    private static byte[] record(Measurement measurement) {
        byte[] record = new byte[RECORD];
        put16(record, 0, measurement.id);
        GregorianCalendar start = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        start.clear();
        start.set(2014, 0, 1);
        put32(record, 2, (int) ((System.currentTimeMillis() - start.getTimeInMillis()) / 60000));
        int muscle = MUSCLES.indexOf(measurement.muscle);
        record[6] = (byte) ((muscle < 0 ? 127 : muscle) | (measurement.side.equals("l") ? 0x80 : 0));
        // Each group: two unused bytes, then resistance and reactance in 8.8 fixed point.
        for (int i = 0; i < 32; i++) {
            put16(record, 8 + 6 * (i / 2) + 2 + 2 * (i % 2), Math.round(measurement.impedance[i] * 256));
        }
        put16(record, 104, Math.round(measurement.fat * 10));
        put16(record, 106, Math.round(measurement.mq));
        return record;
    }

    private byte[] deviceInfo() {
        byte[] info = new byte[58];
        put16(info, 0, 1);
        System.arraycopy(address.replace(":", "").getBytes(), 6, info, 2, 6);
        putVersion(info, 8, mainVersion);
        put16(info, 16, mInBootloader ? 0 : 1);
        putVersion(info, 18, new int[]{1, 0, 0, 0});
        put32(info, 26, 1084);
        putVersion(info, 30, new int[]{1, 0, 0, 0});
        put16(info, 38, 1);
        putVersion(info, 40, bluetoothVersion);
        put16(info, 48, 1);
        return info;
    }

    private static void putVersion(byte[] bytes, int at, int[] version) {
        for (int i = 0; i < 4; i++) {
            put16(bytes, at + 2 * i, version[i]);
        }
    }

    private void firmwareBlock(byte[] request, byte[] data) {
        int total = int16(data, 12);
        int index = int16(data, 14);
        if (index == 0) {
            mFirmwareBlocks = new ByteArrayOutputStream();
        }
        mFirmwareBlocks.write(data, 16, data.length - 16);
        if (index == total - 1) {
            mainFirmware = mFirmwareBlocks.toByteArray();
            mInBootloader = false;
        }
        answer(request, new byte[0]);
    }
}
