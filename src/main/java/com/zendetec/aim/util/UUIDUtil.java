/*
 * Pulls the first 128-bit service UUID out of a Bluetooth LE advertisement's raw scan record.
 */
package com.zendetec.aim.util;

import java.util.Locale;

public class UUIDUtil {

    /**
     * Advertising data types for incomplete and complete lists of 128-bit service UUIDs.
     */
    private static final int TYPE_INCOMPLETE_128_BIT_UUIDS = 0x06;
    private static final int TYPE_COMPLETE_128_BIT_UUIDS = 0x07;

    /**
     * Walks the advertisement's length-type-data structures and returns the first 128-bit service
     * UUID (sent little-endian) as a lowercase dashed string, or "" when there is none.
     */
    public static String parseUUIDFromByteArray(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length) {
            // The length byte counts the type byte plus the data, so the next structure starts
            // length + 1 bytes on; a zero length ends the walk.
            int length = scanRecord[i] & 0xff;
            if (length == 0) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            if ((type == TYPE_INCOMPLETE_128_BIT_UUIDS || type == TYPE_COMPLETE_128_BIT_UUIDS)
                    && length >= 17 && i + 17 < scanRecord.length) {
                StringBuilder hex = new StringBuilder();
                // Reads the 16 UUID bytes, i+2 to i+17, backwards to undo the little-endian order.
                for (int b = i + 17; b > i + 1; b--) {
                    hex.append(String.format(Locale.US, "%02x", scanRecord[b]));
                }
                // Dashes go in from the right, so each earlier position still counts along the
                // undashed digits: the 32 digits become 8-4-4-4-12.
                return hex.insert(20, '-').insert(16, '-').insert(12, '-').insert(8, '-').toString();
            }
            i += length + 1;
        }
        return "";
    }
}
