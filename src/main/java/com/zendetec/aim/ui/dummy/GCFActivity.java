/*
 * A debug screen for an AIM device. It starts scanning with a ZendetecAimPairingCoordinator,
 * prefills the PIN from the Settings file, and lets each button send one command. No connection
 * exists until a command needs one: openConnection then looks the device up by the entered PIN
 * and, on success, creates the AimBluetoothConnector that every later command reuses. Device info
 * and nRF51 update progress come back through the two listener interfaces. All text goes to the
 * debug_output view, either directly or through the static handler.
 */
package com.zendetec.aim.ui.dummy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetec.aim.R;
import com.zendetec.aim.bluetooth.AimDeviceInfo;
import com.zendetec.aim.bluetooth.callbacks.AimBluetoothRetrieveDeviceInfoCallback;
import com.zendetec.aim.bluetooth.callbacks.AimNRF51UpdateCallback;
import com.zendetec.aim.bluetooth.connectors.AimBluetoothConnector;
import com.zendetec.aim.bluetooth.connectors.ZendetecAimPairingCoordinator;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.ui.LauncherActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class GCFActivity extends Activity implements AimBluetoothRetrieveDeviceInfoCallback.OnDeviceInfoRetrievedListener,
		AimNRF51UpdateCallback.UpdateProgressListener
{
	public static Settings settings;
	static EditText pinEditText;
	static String pin;
	/**
	 * Set in onCreate; the static handler drops posted text while it is null.
	 */
	static GCFActivity myActivity = null;
	private static final String TAG = GCFActivity.class.getSimpleName();


	/**
	 * Message code 0 carries a String for updateDebugText; other codes are ignored.
	 */
	static Handler handler = new Handler()
	{
		public void handleMessage(Message m)
		{
			if ( myActivity == null )
				return;

			switch(m.what)
			{
			case 0:
				myActivity.updateDebugText((String) m.obj);
				break;
			default:
				break;
			}
		}
	};

	ZendetecAimPairingCoordinator mPairingCoordinator;
	AimBluetoothConnector mAimBluetoothConnector;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		myActivity = this;
		setContentView(R.layout.activity_gcf);
		init();

	}

	/**
	 * Static, so the open or closed state of the serial toggle outlives a single instance of this
	 * screen.
	 */
	static boolean serialOpened = false;
	
	/**
	 * Set by the two buttons that request device info just before they send the request, so
	 * onDeviceInfoRetrieved can tell which button asked.
	 */
	static boolean wantFirmwareUpdate = false;
	
	/**
	 * Does nothing once a connector exists. Otherwise it asks the pairing coordinator to find the
	 * device for the PIN in the text field, uppercased first, so "ab12" and "AB12" look up the
	 * same device. Only a true result creates the connector; a false one leaves it null, so the
	 * next button press tries again.
	 */
	void openConnection()
	{
		if ( mAimBluetoothConnector == null )
		{
			boolean r = mPairingCoordinator.findAimAndSaveDeviceInfo(pinEditText.getText().toString().toUpperCase());
			if ( r )
			{
				BluetoothSharedPreferenceManager btsp = new BluetoothSharedPreferenceManager(this.getApplicationContext());
				btsp.getCipher();
				initAimBluetoothConnector();
			}
		}
	}
	
	private void init()
	{
		mPairingCoordinator = new ZendetecAimPairingCoordinator(this);
		mPairingCoordinator.startScanning();

		pinEditText = (EditText) findViewById(R.id.pin_edit_text);

		settings = new Settings(this);
		settings.loadFile();
		settings.dumpFile();

		// A missing PIN key returns null, which leaves the field as the layout defines it.
		pin = settings.getFileString("PIN", null);
		if(pin != null)
			pinEditText.setText(pin);

		// retrieve info from the device
		findViewById(R.id.retrieve_info_button).setOnClickListener( new OnClickListener(){
			public void onClick(View v) {
				openConnection();
				// openConnection may still leave the connector null, so every command button
				// checks for that before using it.
				if ( mAimBluetoothConnector == null )
					updateDebugText("*** No bluetooth connection\n");
				else
				{
					wantFirmwareUpdate = false;
					mAimBluetoothConnector.sendRetrieveDeviceInfoCommand();
				}
			}
		});

		findViewById(R.id.add_profile_button).setOnClickListener( new OnClickListener(){
			public void onClick(View arg0) {
				// Reloads the Settings file before sending debug command 1, exactly as the
				// send_config button does.
				GCFActivity.settings.loadFile();
				sendDebug((byte) 1);
			}
		});

		findViewById(R.id.run_program).setOnClickListener(new OnClickListener()
		{
			Activity activity;

			@Override
			public void onClick(View v)
			{
				Intent myIntent = new Intent(getApplicationContext(), LauncherActivity.class);
				myIntent.putExtra("LAUNCH_MAIN_APP_EXTRA", true);
				startActivity(myIntent);
				finish();
			}

			public OnClickListener setActivity (Activity act){
				this.activity = act;
				return this;
			};


		}.setActivity(GCFActivity.this));

		findViewById(R.id.firmware_update_button).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openConnection();
				if ( mAimBluetoothConnector == null )
					updateDebugText("*** No bluetooth connection\n");
				else
				{
					Log.v("GCFActivity", "mFirmwareUpdateButton.setOnClickListener 2");
					// Raises the flag before requesting info, so the reply handled in
					// onDeviceInfoRetrieved sees it.
					runOnUiThread(new Runnable(){
						public void run() {
							wantFirmwareUpdate = true;
							mAimBluetoothConnector.sendRetrieveDeviceInfoCommand();
						};
					});
				}
			};
		});
		
		
		findViewById(R.id.nrf51_update_button).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openConnection();
				if ( mAimBluetoothConnector == null )
					updateDebugText("*** No bluetooth connection\n");
				else
				{
					Log.v("GCFActivity", "nrf51_update_button.setOnClickListener 2");
					runOnUiThread(new Runnable(){
						public void run() {

							FileInputStream is = null;

							try {
								// Reads the update from a fixed path. If the file is missing, a
								// short toast is shown and nothing is sent, because the stream
								// stays null.
								File firmwareUpdateFile = new File("/sdcard/skull/nrf51.bin");
								is = new FileInputStream(firmwareUpdateFile);
							} catch (FileNotFoundException e) {
								Toast toast = Toast.makeText(getApplicationContext(), "No nrf51.bin file found.", Toast.LENGTH_SHORT);
								toast.show();
							}

							if ( is != null )
								mAimBluetoothConnector.sendNRF51Update(is);
						};
					});
				}
			};
		});

		// reload the settings file and send debug command 1
		final Button sendConfig = (Button) findViewById(R.id.send_config);
		sendConfig.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				GCFActivity.settings.loadFile();
				sendDebug((byte) 1);
			}
		});

		final Button readConfig = (Button) findViewById(R.id.read_config);
		readConfig.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				sendDebug((byte) 2);
			}
		});

		// print the AIM's status
		final Button statusButton = (Button) findViewById(R.id.print_status);
		statusButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				sendDebug((byte) 3);
			}
		});

		final Button dumpDb = (Button) findViewById(R.id.dump_db);
		dumpDb.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				sendDebug((byte) 7);
			};
		});

		// toggle the device's serial port
		final Button openSerial = (Button) findViewById(R.id.open_serial);
		openSerial.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				// Sends 6 when the flag says open and 5 otherwise, then flips the flag and the
				// button label to match.
				if ( serialOpened )
				{
					sendDebug((byte) 6);
					serialOpened = false;
					openSerial.setText("Open serial");
				}
				else
				{
					sendDebug((byte) 5);
					serialOpened = true;
					openSerial.setText("Close serial");
				}
			};
		});

		
		TextView debugText = (TextView) findViewById(R.id.debug_output);
		debugText.setMovementMethod(new ScrollingMovementMethod());        
	}

	private void initAimBluetoothConnector()
	{
		mAimBluetoothConnector = new AimBluetoothConnector(this);
	}

	@Override
	public void onDeviceInfoRetrieved(AimDeviceInfo aimDeviceInfo) {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				// The text goes through the handler even though this already runs on the UI
				// thread, so it lands after any text queued earlier.
				sendDebugText("Device info:\n");
				sendDebugText("bootloader running: " + aimDeviceInfo.isInBootloaderMode() + "\n");
				
				int[] version;
				
				// Each of the four version arrays must have at least four entries; they are
				// printed as dotted numbers such as 1.2.0.7.
				version = aimDeviceInfo.getDspicVersion();
				sendDebugText("dspic version: " + version[0] + "." + version[1] + "." + version[2] + "." + version[3] + "\n");

				version = aimDeviceInfo.getSlaveVersion();
				sendDebugText("slave version: " + version[0] + "." + version[1] + "." + version[2] + "." + version[3] + "\n");
				
				version = aimDeviceInfo.getBootloaderVersion();
				sendDebugText("bootloader version: " + version[0] + "." + version[1] + "." + version[2] + "." + version[3] + "\n");
				
				version = aimDeviceInfo.getBluetoothVersion();
				sendDebugText("bluetooth version: " + version[0] + "." + version[1] + "." + version[2] + "." + version[3] + "\n");

				if ( wantFirmwareUpdate )
				{
					// the delayed firmware update step is disabled; the posted task does nothing
					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						public void run() {
						}
					}, 3000L);
				}
			}
		});
	}

	// The nrf51 update reports here; its own debug text says when it succeeds or fails.
	@Override
	public void progress(int total, int progress) {
		// Arguments arrive as total first, then progress; progress(1000, 250) prints "250 of
		// 1000".
		sendDebugText(progress + " of " + total + "\n");
	}

	@Override
	public void completed() {
	}

	@Override
	public void error() {
	}

	public static void sendDebugText(String s)
	{
		handler.sendMessage(Message.obtain(handler, 0, s));
	}


	protected void updateDebugText(String s)
	{
		Log.v("GCFActivity", "updateDebugText "+s);
		TextView myText = (TextView) findViewById(R.id.debug_output);
		myText.append(s);
	}

	/**
	 * Opens the connection on demand, so every numbered command works as the first action on this
	 * screen. Without a connector it prints the failure line directly instead of through the
	 * handler.
	 */
	public void sendDebug(byte cmd)
	{
		openConnection();
		if ( mAimBluetoothConnector != null )
		{
			mAimBluetoothConnector.sendDebug(cmd);
		}
		else
			updateDebugText("*** No bluetooth connection\n");
	}

	private static class FirmwareUpdateExecutor extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);
		}
	}
}
