/*
 * Downloads firmware binaries into the app's files directory on an AsyncTask background thread,
 * then tells the FirmwareUpdateManager on the main thread when the attempt ends. Each public
 * method first stores the request URL in mFirmwareFileUrl and then starts the task, which reads
 * that field while it runs, so the URL must be set before execute. Controller firmware is saved as
 * FIRMWARE_UPDATE_FILE_NAME and Bluetooth firmware as BT_UPDATE_FILE_NAME.
 */
package com.zendetec.aim.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zendetec.aim.firmware_updates.FirmwareUpdateManager;
import com.zendetec.aim.util.URLUtil;
import com.zendetec.aim.util.UserInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AimFirmwareApiRequester {
	
	private static final String GET_REQUEST = "GET";
	public static final String FIRMWARE_UPDATE_FILE_NAME = "dspicFirmwareUpdate.bin";
	public static final String BT_UPDATE_FILE_NAME = "nrf51.bin";
	
	private String mFirmwareFileUrl;
	private Context mContext;
	/**
	 * Assigned from the FirmwareUpdateManager passed in, so that class implements this interface.
	 */
	private OnFirmwareFileDownloadedListener mOnFirmwareFileDownloadedListener;
	
	public AimFirmwareApiRequester(Context context, FirmwareUpdateManager firmwareUpdateManager) {
		mContext = context;
		mOnFirmwareFileDownloadedListener = firmwareUpdateManager;
	}
	
	public void getLatestDSPicFirmwareUpdate(String currentVersionNumber) {
		// The product is "aimc" for a Nordic chip and "aimb" otherwise. No file name is passed, so
		// the task saves to FIRMWARE_UPDATE_FILE_NAME.
		mFirmwareFileUrl = URLUtil.getFirmwareURL(mContext, currentVersionNumber, UserInfoUtil.isNordicChip(mContext) ? "aimc" : "aimb");
		new GetDSPicBinaryFileTask().execute();
	}
	
	public void getLatestAIMCBTFirmwareUpdate(String currentVersionNumber) {
		String endPoint = NetConfigurationManager.getZendetecAPIURL(mContext) + "/firmwares/btota" + NetConfigurationManager.getTokenQueryString(mContext);
		Log.d("derp", currentVersionNumber);
		String query = "&version=" + currentVersionNumber;
		// The endpoint already ends with the "?access_token=" query, so every further parameter is
		// joined with "&".
		mFirmwareFileUrl = endPoint +  "&ifnewer=t&app_version=a_1.0.12" + query + "&product=aimc";
		new GetDSPicBinaryFileTask().execute(BT_UPDATE_FILE_NAME);
	}
	
	private class GetDSPicBinaryFileTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String fileNameToPass = null;
			// With no argument, params is empty and the default firmware file name is used.
			if (params.length > 0) {
				fileNameToPass = params[0];
			}
			
			try {
				fetchDSPicBinaryFileFromServer(fileNameToPass);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed download leaves no file, partial or earlier, to be taken for firmware:
				// the listener then finds none and reports no update.
				new File(mContext.getFilesDir(), (fileNameToPass != null) ? fileNameToPass : FIRMWARE_UPDATE_FILE_NAME).delete();
			}
			
			return null;
		}

		private void fetchDSPicBinaryFileFromServer(String filename) throws IOException {
			// set up connection
			URL url = new URL(mFirmwareFileUrl);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod(GET_REQUEST);
			httpConnection.connect();

			InputStream inputStream = httpConnection.getInputStream();
			
			String downloadFileName = (filename != null) ? filename : FIRMWARE_UPDATE_FILE_NAME;

			FileOutputStream fileOutputStream = new FileOutputStream(new File(
					mContext.getFilesDir(), downloadFileName));

			// copy data
			byte[] buffer = new byte[1024];
			int numberOfBytesRead;
			// The loop ends when read returns -1 at end of stream. Each write copies only the
			// bytes just read, so a short final chunk writes no stale buffer data.
			while ((numberOfBytesRead = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, numberOfBytesRead);
			}

			// clean up and close
			fileOutputStream.close();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after both success and failure, so the listener must check
			// the file to tell which happened.
			mOnFirmwareFileDownloadedListener.onFirmwareFileDownloaded();
		}
	}
	
	public interface OnFirmwareFileDownloadedListener {
		public void onFirmwareFileDownloaded();
	}
	
}
