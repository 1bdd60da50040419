/*
 * Downloads the Chisel ("chzl") firmware into the same file name as the Bluetooth update and sends
 * a local broadcast saying whether an update is needed. Because run() is called directly on the
 * anonymous Runnable, the whole download and the broadcast happen synchronously on the caller's
 * thread before the method returns.
 */
package com.zendetec.aim.net;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zendetec.aim.util.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChiselFirmwareApiRequester {
	
	public static final String FIRMWARE_UPDATE_CHECK_ACTION = "FIRMWARE_UPDATE_CHECK_ACTION";
	public static final String FIRMWARE_UPDATE_NEEDED_EXTRA = "FIRMWARE_UPDATE_NEEDED_EXTRA";
	
	private ChiselFirmwareApiRequester() {
		// dummy private constructor so class isn't instantiated
	}
	
	public static void checkIfFirmwareUpdateIsNeeded(final Context context, final String currentVersionNumber) {
		new Runnable() {
			public void run() {
				// Stays 0 if the connection or read throws, because the exception is caught before
				// the broadcast.
				int totalBytesRead = 0;
				// try downloading the firmware binary file
				try {
					URL url = new URL(URLUtil.getFirmwareURL(context, currentVersionNumber, "chzl"));
					HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
					httpConnection.setRequestMethod("GET");
					httpConnection.connect();

					InputStream is = httpConnection.getInputStream();
					
					int bytesRead = 0;
					byte[] buffer = new byte[1024];
					FileOutputStream fileOutputStream = new FileOutputStream(new File(context.getFilesDir(), AimFirmwareApiRequester.BT_UPDATE_FILE_NAME));
					
					while ((bytesRead = is.read(buffer)) > 0) {
						fileOutputStream.write(buffer, 0, bytesRead);
						totalBytesRead += bytesRead;
					}
					
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// send local broadcast to everybody that is listening
				Intent intent = new Intent(FIRMWARE_UPDATE_CHECK_ACTION);
				// An update counts as needed only when more than 100 bytes arrived. Example: a
				// failed request gives 0, so false is broadcast, and a 40-byte response also gives
				// false.
				intent.putExtra(FIRMWARE_UPDATE_NEEDED_EXTRA, totalBytesRead > 100 ? true : false);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}.run();
	}
	
}
