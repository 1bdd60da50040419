/*
 * Sends one debug command frame to the device and reassembles the debug frames it streams back.
 * The command byte given to the constructor decides what onDescriptorWrite packs into a 32-byte
 * payload. That payload is wrapped in a generic communication frame and sent, starting with its
 * first chunk. onCharacteristicChanged gathers notification bytes in completePacket until the
 * little-endian frame size in bytes 4 to 7 is reached, then checks the sub-command. Serial-text
 * frames go to the debug screen and are appended to a file.
 */
package com.zendetec.aim.bluetooth.callbacks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.util.Log;

import com.zendetec.aim.bluetooth.AimGenericCommunicationFrameCreator;
import com.zendetec.aim.bluetooth.GenericCommunicationFrame;
import com.zendetec.aim.ui.dummy.GCFActivity;
import com.zendetec.aim.ui.dummy.Settings;
import com.zendetec.aim.util.ByteUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Formatter;

public class AimBluetoothDebugCallback extends ZendetecBluetoothBaseGattCallback {

    /*
    // Commands
    */
    final static public byte NO_COMMAND = 0x00;
    final static public byte WRITE_NVRAM = 0x01;
    final static public byte READ_NVRAM = 0x02;
    final static public byte GET_STATUS = 0x03;
    final static public byte GET_DATAPOINTS = 0x04;
    final static public byte OPEN_SERIAL = 0x05;
    final static public byte CLOSE_SERIAL = 0x06;
    final static public byte DUMP_DB = 0x07;

    /**
     * The caller's command is narrowed to a byte in the payload. Values without their own case
     * take the default branch.
     */
    int mCommand;

    int completeCount;
    /**
     * Reassembly buffer for incoming notifications, where null means no frame is in progress.
     * completeCount holds how many bytes it contains.
     */
    byte []completePacket;

    public AimBluetoothDebugCallback(Context context, int command) {
        super(context);
        mCommand = command;
    }

    /* the previous gatt is disconnected the next time a descriptor write
     * comes in
     */
    static BluetoothGatt prevGatt = null;

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        // prevGatt is static and shared by every instance. A new debug session therefore
        // disconnects the connection left by the previous one before storing its own.
        if (prevGatt != null) {
            Log.v("AimBLuetoothDebugCallba", "onDescriptorWrite ");
            disconnectFromGATT(prevGatt);
            prevGatt = null;
        }
        prevGatt = gatt;

        Log.v("AimBluetoothDebCallba", "onDescriptorWrite");

        Settings settings = GCFActivity.settings;

        // The payload is always 32 bytes and unwritten bytes stay zero. WRITE_NVRAM fills the
        // first 20 bytes, and every other command sends only the command byte followed by zeros.
        byte [] value = new byte[32];
        int offset = 0;
        // Byte 0 carries the command and byte 1 the packet slot, so command data starts at offset
        // 2.
        value[offset++] = (byte)mCommand;
        // used for packet
        value[offset++] = 0;
        switch (mCommand) {
            // default shares the NO_COMMAND branch, so DUMP_DB and unknown commands also send no
            // data.
            default:
            case NO_COMMAND:
                // Does nothing
                break;
            case WRITE_NVRAM:
                // Each setting is the first element of the array Settings.getFileFloat returns. It
                // is narrowed to one byte, or through write_int16 to two little-endian bytes. The
                // order of these writes defines the payload layout.
                value[offset++] = (byte)Settings.getFileFloat("MEASUREMENT_MODE")[0];
                value[offset++] = (byte)Settings.getFileFloat("SHOW_MEASURING")[0];
                // MIN_MEASURE_TIME
                offset = write_int16(value, offset, (int)Settings.getFileFloat("MIN_MEASURE_TIME")[0]);
                // MAX_MEASURE_TIME
                offset = write_int16(value, offset, (int)Settings.getFileFloat("MAX_MEASURE_TIME")[0]);

                // MAX_MQ_CHANGE1
                value[offset++] = (byte)Settings.getFileFloat("MAX_MQ_CHANGE1")[0];
                // MAX_FAT_CHANGE1
                value[offset++] = (byte)Settings.getFileFloat("MAX_FAT_CHANGE1")[0];
                // MAX_MQ_CHANGE2
                value[offset++] = (byte)Settings.getFileFloat("MAX_MQ_CHANGE2")[0];
                // MAX_FAT_CHANGE2
                value[offset++] = (byte)Settings.getFileFloat("MAX_FAT_CHANGE2")[0];
                value[offset++] = (byte)Settings.getFileFloat("LED_ANIMATION")[0];
                // TIMEOUT
                offset = write_int16(value, offset, (int)Settings.getFileFloat("TIMEOUT")[0]);

                value[offset++] = (byte)Settings.getFileFloat("HIGH_CONTRAST")[0];
                value[offset++] = (byte)Settings.getFileFloat("MEASUREMENT_ATTEMPTS")[0];
                // NOSIGNAL_TIMEOUT
                offset = write_int16(value, offset, (int)Settings.getFileFloat("NOSIGNAL_TIMEOUT")[0]);
                value[offset++] = (byte)Settings.getFileFloat("AUTO_MUSCLES")[0];

                break;
            case READ_NVRAM:
                break;
            case GET_STATUS:
                break;
            case GET_DATAPOINTS:
                break;
            case CLOSE_SERIAL:
                break;
            case OPEN_SERIAL:
                break;
        }
        // 14 is the set command mCommand length without data
        int frameLength = GenericCommunicationFrame.COMMAND_SIZE_IN_BYTES_WITHOUT_DATA + value.length;
        // The length field counts the fixed command overhead plus the full 32-byte payload,
        // encoded in four bytes. The profile byte is 255 and the command is the debug command.
        GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext,
                ByteUtil.intTo32BitByteArray(frameLength), new byte[] {(byte) 255},
                AimGenericCommunicationFrameCreator.GCF_CMD_DEBUG, value);
        mGCFValue = gcf.getValue();

        // Only the first MAX_BYTES_PER_TRANSFER bytes are written here, and mBytesSent records
        // that count. Reassembly state is cleared so replies to this command start from an empty
        // buffer.
        mBytesSent = MAX_BYTES_PER_TRANSFER;
        completeCount = 0;
        completePacket = null;
        value = Arrays.copyOfRange(mGCFValue, 0, MAX_BYTES_PER_TRANSFER);
        mCharacteristic.setValue(value);
        gatt.writeCharacteristic(mCharacteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        byte []value = characteristic.getValue();

        Log.v("AimBluetoothDebugCallBa", "onCharacteristicChanged length=" + value.length);
        printBuffer(value, 0, value.length);

        if (completePacket == null) {
            completePacket = Arrays.copyOf(value, value.length);
            completeCount = value.length;
            Log.v("AimBluetoothDebugCallBa", "completePacket.length=" + completePacket.length);
        } else {
            // The buffer grows to exactly the size needed. For example, a 20-byte buffer receiving
            // 20 more bytes is copied into a 40-byte array, and the new bytes go at index 20.
            if (completeCount + value.length > completePacket.length) {
                completePacket = Arrays.copyOf(completePacket, completeCount + value.length);
            }
            System.arraycopy(value, 0, completePacket, completeCount, value.length);
            completeCount += value.length;
        }

        // check for a complete packet
        if (completeCount >= 8) {
            // Bytes 4 to 7 hold the total frame size, which is why at least 8 bytes must be
            // buffered before it is read.
            int frameSize = read_int32(completePacket, 4);
            if (frameSize < 16) {
                // frame too short to hold a header, discard it
                completePacket = null;
                completeCount = 0;
            } else if (completeCount >= frameSize) {
                // Once the whole frame is buffered it is processed. Any bytes past frameSize are
                // dropped by the reset below.
                Log.v("AimBluetoothDebugCallba", "completePacket done");
                printBuffer(completePacket, 0, frameSize);
                // Case encoding start at the packet number
                int offset = 4 + 4 + 1 + 1;
                // The sub-command sits at offset 10, after two 4-byte fields and two single bytes.
                // The next byte is skipped, leaving offset at 12, where the data begins.
                byte subCommand = completePacket[offset++];
                offset++;
                switch (subCommand) {
                    default:
                    case GET_DATAPOINTS:
                    case WRITE_NVRAM:
                    case READ_NVRAM:
                    case GET_STATUS:
                    case OPEN_SERIAL:
                    case CLOSE_SERIAL:
                    case DUMP_DB:
                        break;
                    case NO_COMMAND:
                        // The serial text runs from index 12 up to frameSize minus 4, so the last
                        // four bytes are left out. A 40-byte frame yields 24 characters from
                        // indices 12 to 35. Each byte is cast directly to a char.
                        char []serialPacket = new char[frameSize-12-4];
                        for (int i=0; i<frameSize-12-4; i++) {
                            serialPacket[i] = (char) completePacket[i+12];
                        }
                        GCFActivity.sendDebugText(new String(serialPacket));

                        BufferedWriter serialFile = null;
                        if (null == serialFile) {
                            try {
                                // The file is opened in append mode, so each frame's text follows
                                // earlier output. It is closed right after the write, and if
                                // opening fails the write is skipped.
                                serialFile = new BufferedWriter(new FileWriter("//sdcard//skull//serial.txt", true));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (serialFile != null) {
                            try {
                                Log.v("AimBluetoothDebCallback", "onCharacteristicChanged offset=" + offset + " frameSize=" + frameSize);
                                serialFile.write(serialPacket, 0, serialPacket.length);
                                serialFile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                completePacket = null;
                completeCount = 0;
            }
        }
    }

    /**
     * Reads four bytes little-endian. The top byte needs no mask because shifting left by 24
     * pushes its sign-extended bits out. Bytes 28 00 00 00 give 40.
     */
    public static int read_int32(byte []data, int offset) {
        return
                ((data[offset] & 0xff) |
                ((data[offset+1] & 0xff) << 8) |
                ((data[offset+2] & 0xff) << 16) |
                (data[offset+3] << 24));
    }

    /**
     * Writes the low 16 bits, low byte first, and returns the next free offset. For example, 300
     * becomes 2C 01 and the offset advances by 2; higher bits are discarded.
     */
    public static int write_int16(byte []data, int offset, int value) {
        data[offset++] = (byte)(value & 0xff);
        data[offset++] = (byte)((value>>8) & 0xff);
        return offset;
    }

    /**
     * Uses the same little-endian order over four bytes and returns the offset plus 4.
     */
    public static int write_int32(byte []data, int offset, int value) {
        data[offset++] = (byte)(value & 0xff);
        data[offset++] = (byte)((value>>8) & 0xff);
        data[offset++] = (byte)((value>>16) & 0xff);
        data[offset++] = (byte)((value>>24) & 0xff);
        return offset;
    }

    /**
     * Logs len bytes starting at offset as two-digit hex values separated by spaces, all on one
     * log line.
     */
    public static void printBuffer(byte []buffer, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        for (int i = 0; i < len; i++) {
            formatter.format("%02x ", buffer[i+offset]);
        }
        Log.v("printBuffer", sb.toString());
    }

}
