/*
 * Holds a firmware version and revision number string pair exactly as given to the constructor,
 * exposed through read-only getters.
 */
package com.zendetec.aim.bluetooth;

public class ChiselDeviceInfo {

    private String mFirmwareVersion;
    private String mRevisionNumber;

    public ChiselDeviceInfo(String firmwareVersion, String revisionNumber) {
        mFirmwareVersion = firmwareVersion;
        mRevisionNumber = revisionNumber;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public String getRevisionNumber() {
        return mRevisionNumber;
    }
}
