/*
 * Turns a firmware binary into a list of framed byte arrays for a firmware update. The constructor
 * reads the whole stream into memory and computes the block count. getAllBytesToSend then uses
 * that count to cut the payload into fixed-size chunks. Each chunk is wrapped in a 16-byte block
 * header (subcommand, revision, slot, block total, block index) and passed to
 * GenericCommunicationFrame, and each frame's bytes are added to the result in block order.
 */
package com.zendetec.aim.bluetooth;

import android.content.Context;

import com.zendetec.aim.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class FirmwareUpdateBlockedGCFCreator {

    private static final byte[] FIRMWARE_UPDATE_COMMAND = new byte[] {
            7
    };
    private static final byte[] FIRMWARE_UPDATE_SUB_COMMAND = new byte[] {0, 0};
    private static final byte[] FIRMWARE_UPDATE_SLOT_NUMBER = new byte[] {1, 0}; // firmware updates write to slot 1
    private static final byte[] FIRMWARE_PROFILE_NUMBER = new byte[] {-1}; // 255 = 0xFF = -1

    private static final int GCF_PACKET_MAX_SIZE = 1084;
    private static final int GCF_OVERHEAD_BYTE_SIZE = 30;
    /**
     * 30 is the 16-byte block header written for each chunk plus the 14 bytes a frame has without
     * data. Each chunk therefore carries 1084 - 30 = 1054 payload bytes, and a full frame is
     * exactly 1084 bytes.
     */
    private static final int PAYLOAD_SIZE_PER_GCF = GCF_PACKET_MAX_SIZE - GCF_OVERHEAD_BYTE_SIZE;

    private Context mContext;

    private byte[] mFirmwareRevision;
    private byte[] mTotalGCFBlocks;
    private InputStream mBinaryFileInputStream;
    private byte[] mPayload;
    private int mTotalGCFBlocksInt;

    /**
     * The stream is read here, so it is consumed and closed before the constructor returns; an
     * IOException aborts construction.
     */
    public FirmwareUpdateBlockedGCFCreator(Context context, InputStream binaryFile) throws IOException {
        mContext = context;
        mBinaryFileInputStream = binaryFile;
        mFirmwareRevision = new byte[]{1, 1, 1, 1, 1, 1, 1, 1};
        mPayload = getByteArrayFromBinaryFile();
        mTotalGCFBlocks = getTotalGCFBlocks();
        mTotalGCFBlocksInt = ByteUtil.littleEndianByteArrayToInt(mTotalGCFBlocks);
    }

    public ArrayList<byte[]> getAllBytesToSend() throws IOException {
        ArrayList<byte[]> bytesToSend = new ArrayList<>();
        byte[] nextCommandIndex;
        byte[] payload;
        int totalGCFBlocksInt = ByteUtil.littleEndianByteArrayToInt(mTotalGCFBlocks);
        int i = 0;
        // An empty binary gives 0 blocks, so the loop never runs and the returned list is empty.
        while (i < totalGCFBlocksInt) {

            // set the size for the GCF
            byte[] gcfSize;
            // For example, a 2500-byte payload gives 3 blocks. Blocks 0 and 1 carry bytes 0-1053
            // and 1054-2107, and block 2 carries the remaining 392 bytes, with size 392 + 30 =
            // 422.
            if (i == totalGCFBlocksInt - 1) { // on the last GCF

                // splice a different range to handle the last GCF which is smaller
                payload = Arrays.copyOfRange(mPayload, i * PAYLOAD_SIZE_PER_GCF, mPayload.length);

                // recalculate the size of the GCF to be smaller
                int GCFsize = payload.length + GCF_OVERHEAD_BYTE_SIZE;
                gcfSize = ByteUtil.intTo32BitByteArray(GCFsize);
            } else {
                // we're not on the last GCF
                gcfSize = ByteUtil.intTo32BitByteArray(GCF_PACKET_MAX_SIZE);
                payload = Arrays.copyOfRange(mPayload, i * PAYLOAD_SIZE_PER_GCF, (i + 1) * PAYLOAD_SIZE_PER_GCF);
            }

            // Header plus payload is 16 + payload bytes. Together with the frame's 14 fixed bytes
            // this must equal gcfSize, or the frame's size check throws IllegalStateException.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(FIRMWARE_UPDATE_SUB_COMMAND);
            data.write(mFirmwareRevision);
            data.write(FIRMWARE_UPDATE_SLOT_NUMBER); // <-Always update FW in slot 1
            data.write(mTotalGCFBlocks); // Indicates the number of blocks that this firmware update contains.
            nextCommandIndex = ByteUtil.intTo16BitByteArray(i); // from 0 to the amount of firmware update blocks required - 1
            data.write(nextCommandIndex);
            data.write(payload);
            data.close();

            // This constructor takes an explicit profile, so the cipher comes from stored
            // preferences but the profile is the fixed 0xFF value rather than the user's.
            GenericCommunicationFrame frame = new GenericCommunicationFrame(
                    mContext,
                    gcfSize,
                    FIRMWARE_PROFILE_NUMBER,
                    FIRMWARE_UPDATE_COMMAND,
                    data.toByteArray()
            );
            bytesToSend.add(frame.getValue());
            i = i + 1;
        }
        return bytesToSend;
    }

    public byte[] getByteArrayFromBinaryFile() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            // Reads until read returns -1; the finally block closes the stream even if a read
            // fails.
            while ((len = mBinaryFileInputStream.read(buffer, 0, buffer.length)) >= 0) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
        } finally {
            mBinaryFileInputStream.close();
        }
        return byteArrayOutputStream.toByteArray();
    }

    private byte[] getTotalGCFBlocks() {
        // calculates number of GCF blocks (of 1084 bytes max) that we need, while getting the ceiling of the value

        double exactGCFBlockCount = mPayload.length / (double) PAYLOAD_SIZE_PER_GCF; // 1084 minus the amount of overhead that is in a GCF
        // Rounds up so that a partial last chunk gets its own block: 2108 bytes give exactly 2
        // blocks, and 2109 bytes give 3.
        int numberGCFBlocksNeeded = (int) Math.ceil(exactGCFBlockCount);

        byte[] totalGCFBlocks = ByteUtil.intTo16BitByteArray(numberGCFBlocksNeeded);

        // Keeps only the first two bytes of the encoded count.
        return Arrays.copyOfRange(totalGCFBlocks, 0, 2);
    }

}
