package com.zendetec.aim.firmware_updates;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zendetec.aim.bluetooth.AimDeviceInfo;
import com.zendetec.aim.net.AimFirmwareApiRequester;
import com.zendetec.aim.util.ByteUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** 
 *  Manager class for updating AIMC firmware. Requests the latest firmware file
 *  and sends the local broadcast FIRMWARE_DOWNLOADED_ACTION to tell listeners
 *  whether new firmware is available. 
 */
public class FirmwareUpdateManager implements AimFirmwareApiRequester.OnFirmwareFileDownloadedListener {
	// Tag for debugging
	private static final String TAG = FirmwareUpdateManager.class.getSimpleName();
	
	
	// Firmware update broadcast stuff.
	public final static String FIRMWARE_DOWNLOADED_ACTION = "FIRMWARE_DOWNLOADED_ACTION";
	public final static String EXTRA_IS_FIRMWARE_NEEDED = "EXTRA_IS_FIRMWARE_NEEDED";


	
	// Context for getting the file in our application files dir.
	private Context mContext;
	// Name of the file we're downloading.
	private String mFileName = "dspicFirmwareUpdate.bin";
	
	
	/**
	 * Constructor. Requires a context to be passed in 
	 * for getting the application files.
	 *
	 * @param context the context
	 */
	public FirmwareUpdateManager(Context context) {
		mContext = context;
	}

	
	/**
	 * So we can check if new firmware is available, not necessarily checking
	 * compatibility with a specific version just yet.
	 *
	 * @param deviceInfo the device info
	 */
	public void checkIfNewFirmwareAvailable(AimDeviceInfo deviceInfo) {
		// The dspic version comes from the device info's int array and is formatted as a version
		// string before the request.
		downloadLatestFirmwareIfNecessary(ByteUtil.intArrayToVersionString(deviceInfo.getDspicVersion()));
	}
	public void checkIfNewFirmwareAvailable(String mainFirmwareVersion) {
		downloadLatestFirmwareIfNecessary(mainFirmwareVersion);
	}

	/**
	 * The bluetooth version.
	 *
	 * @param aimDeviceInfo the aim device info
	 */
	public void checkIfNewBTFirmwareAvailable(AimDeviceInfo aimDeviceInfo) {
		
		// Hardcoded file name for the bluetooth firmware.
		mFileName = "nrf51.bin";
		
		// The download callback reads mFileName, so it must be set before this request starts.
		AimFirmwareApiRequester requester = new AimFirmwareApiRequester(mContext, this);
		requester.getLatestAIMCBTFirmwareUpdate(ByteUtil.intArrayToVersionString(aimDeviceInfo.getBluetoothVersion()));
		
	}
	
	
	/**
	 * Request info on the latest dspic firmware version
	 * take action if we don't already have the latest.
	 *
	 * @param currentVersionNumber the current firmware version
	 */
	private void downloadLatestFirmwareIfNecessary(String currentVersionNumber) {
		
		// The main firmware file, also after a Bluetooth check on this instance.
		mFileName = "dspicFirmwareUpdate.bin";

		// The request lets us know what's up on the 'onFirmwareFileDownloaded' callback.
		AimFirmwareApiRequester requester = new AimFirmwareApiRequester(mContext, this);
		requester.getLatestDSPicFirmwareUpdate(currentVersionNumber);

		
	}



	
	/**
	 * Exactly one broadcast is sent per callback, even when the file cannot be read.
	 */
	@Override
	public void onFirmwareFileDownloaded() {
		// Check if the file we downloaded is the latest.
		boolean isFirmwareUpdateNeeded = false;
		// A missing or unreadable file is caught here, because openFileInput throws
		// FileNotFoundException, which is an IOException. Listeners then get false.
		try {
			isFirmwareUpdateNeeded = isFileNewerThanCurrentVersion();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Throw the notice into the application bus.
		Intent intent = new Intent(FIRMWARE_DOWNLOADED_ACTION);
		intent.putExtra(EXTRA_IS_FIRMWARE_NEEDED, isFirmwareUpdateNeeded);
		// This is a local broadcast, so only receivers registered in this app's process see it.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		
	}
	
	
	
	/**
	 * Reads the downloaded file and checks whether it is a firmware file.
	 * A file containing the keyword "message" is treated as a response
	 * saying no firmware update needs to take place.
	 * 
	 * @return If firmware needs to be updated
	 * @throws IOException
	 */
	private boolean isFileNewerThanCurrentVersion() throws IOException {

		InputStream inputStream = this.mContext.openFileInput(mFileName);
		InputStreamReader streamReader = new InputStreamReader(inputStream);
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader reader = new BufferedReader(streamReader);
		// Lines are joined without separators. Only whether the keyword appears matters, not the
		// layout. The file is closed even when reading fails.
		try {
			String inputString = reader.readLine();
			while (inputString != null) {
				stringBuilder.append(inputString); 
		        inputString = reader.readLine();
		    }
		} finally {
			reader.close();
		}
		String fileString = stringBuilder.toString();
		
		// If the json string comes back, this keyword must exist
		return !fileString.contains("message");
		
	} // End isFileNewerThanCurrentVersion
	
	
} // End FirmwareUpdateManager
