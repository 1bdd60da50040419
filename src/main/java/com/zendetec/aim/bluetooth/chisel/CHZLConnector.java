/*
 * Drives a Bluetooth LE measuring device through one shared connector. Public wrapper methods
 * check isBusy, mark it, and run the matching ...Command method on an AsyncTask background thread.
 * That method writes a frame through the shared CHZLGattCallback, blocks for the reply and reports
 * one outcome to a single CHZLListener. Command methods use true to mean failure and false to mean
 * success. A measurement either runs on the device when the fast-measurement feature bit is set,
 * or is built here from raw I/Q readings (reference configs 0 and 1, skin detection on 2 and 3,
 * final configs 4 and 5, then calculateMQFAT), while pairing walks the scanned device list one
 * candidate per call.
 */
package com.zendetec.aim.bluetooth.chisel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.AimGenericCommunicationFrameCreator;
import com.zendetec.aim.bluetooth.AimMeasureMuscleData;
import com.zendetec.aim.bluetooth.callbacks.CHZLGattCallback;
import com.zendetec.aim.bluetooth.connectors.BaseBluetoothConnector;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.util.CalendarUtil;
import com.zendetec.aim.util.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Formatter;

/**
 * Holds device state from the last info and status replies in public fields, which callers read
 * after the matching listener callback; until then they keep their defaults, mostly -1, and
 * resetVersions returns the version fields to -1.
 */
public class CHZLConnector extends BaseBluetoothConnector
{
	private BluetoothSharedPreferenceManager mBluetoothSharedPrefManager;

	/**
	 * Milliseconds selectPairingCommand may spend stepping through candidates, counted from when
	 * stepping starts rather than from the scan.
	 */
	private static final int TOTAL_PAIRING_TIMEOUT = 60000;
	/**
	 * Built on the first getInstance call and reused afterwards, so connection state and pairing
	 * position survive between callers.
	 */
	private static CHZLConnector sInstance;
	public int rawBattery = -1;
	public float batteryVolts = -1; // 3.4V = 0%
	public boolean sta1; // status bit 0
	public boolean sta2; // status bit 1
	public boolean chg; // charging
	public boolean isPairing; // pairing mode
	public int powerMode; // power mode
	public byte pairedID[] = new byte[6]; // paired ID/mac
	public int modelNumber = -1;
	public int revision = -1; // hardware revision
	public int [] firmwareVersion = {-1,-1,-1,-1}; // firmware version //e.g. {1,0,3,6}=1.0.3.6
	public int [] featureBits = {0,0,0,0}; // feature bits, 16 per entry
	private int commandID = 0; // id echoed back in the RC_START response
	public byte[] phoneMac = new byte[6]; // Phone mac address.	Set up in constructor
	public String deviceMAC = ""; // device mac address
	private CHZLGattCallback mCallback;

	private float[] iq = new float[48]; // I at config*8+freq, Q four entries further
	public float[] z = new float[16*2]; // P (degrees) at (config-2)*8+freq, R four entries further

	/**
	 * Scratch results shared by calculateIQOffsets, iqToZp and calculateZ; each call overwrites
	 * them, so they hold meaning only right after the call that set them.
	 */
	private float iOffset = 0.0f;
	private float qOffset = 0.0f;
	private float zResult = 0.0f;
	private float pResult = 0.0f;
	private float rResult = 0.0f;

	/**
	 * Latest stored result for the current muscle and side, loaded by getLatestMeasurement;
	 * databaseTime is in minutes, the same unit singleMeasurementAsync uses for the current time.
	 */
	private long databaseTime = 0;
	private float databaseMQ = 0.0f;
	private float databaseFat = 0.0f;
	private boolean gotDatabase = false;
	/**
	 * Set from the fast-measurement feature bit before each measurement; true means the device
	 * measures by itself via measurementCommand, and stopMeasurement then also cancels the pending
	 * read.
	 */
	private boolean doFWMeasurement = false;

	/**
	 * Mask for haveFeatureBit in which only bit 0 of the fourth feature word must be set.
	 */
	private int [] FAST_MEASUREMENT_BIT = {0,0,0,1};

	public String muscle;  //measurement stuff
	public String side;

	public String serial;
	
	/**
	 * Cancel flag set by cancelPairing and stopMeasurement and polled by the background task
	 * between blocking steps; volatile so the worker thread sees the write.
	 */
	private volatile boolean interrupted = false;
	
	public float mq = 0.0f;
	public float fat = 0.0f;
	/**
	 * Best result of a continuous run, replaced whenever a finished reading has a higher mq;
	 * continuousMeasurementAsync resets them before it starts.
	 */
	public float bestMQ = 0.0f;
	public float bestFat = 100.0f;
	public float bestZ[] = new float[32];
	public String gender;
	public boolean isGuest;
	
	private CHZLListener listener = null;

	/**
	 * Wrappers refuse to start while this is true, and each background path clears it before its
	 * final listener callback.
	 */
	public boolean isBusy = false;
	/**
	 * Set when pairing finishes so the next selectPairingCommand drops the old scan list and scans
	 * again.
	 */
	private boolean needPairingScan = false;
	/**
	 * Index into the callback's scanned device list of the candidate tried last; -1 means none, so
	 * the next step starts at index 0.
	 */
	private int currentDevice = -1;
	public String firmwareVersionStr;
	
	private boolean fakeMeasurement = false;

	/**
	 * measurementCommand returns the literals 0 and 1, which match SIGNAL_OK and SIGNAL_FAILED.
	 */
	private final int SIGNAL_OK = 0; //signal detect / measurement return codes
	private final int SIGNAL_FAILED = 1;
	private final int SIGNAL_TIMEOUT = 2;

	private int currentFakeMeasurement = 0;

	/**
	 * Reads the phone address before the callback exists. A saved, non-empty device address goes
	 * into both this object and the callback, so later commands connect to the last paired device
	 * without a new scan.
	 */
	public CHZLConnector( Context context )
	{
		super(context);
		setGender();
		setPhoneMac();
		mCallback = new CHZLGattCallback(mContext);
		mBluetoothSharedPrefManager = new BluetoothSharedPreferenceManager(mContext);
		String mac = mBluetoothSharedPrefManager.getDeviceAddress();
		if ( mac.length() > 0 )
			setAddress(mac);
	}

	/**
	 * Rebinds the listener to the given context on every call, so the context must implement
	 * CHZLListener or the cast throws ClassCastException; callbacks then go to whichever caller
	 * asked last.
	 */
	public static CHZLConnector getInstance( final Context context )
	{
		if ( sInstance == null )
		{
			sInstance = new CHZLConnector(context);
		}
		sInstance.setListener((CHZLListener)context);
		return sInstance;
	}

	/**
	 * Takes the signed-in user's sex and marks the run as non-guest, which lets
	 * getLatestMeasurement read stored history; setGuestGender sets a code directly and skips that
	 * history.
	 */
	public void setGender()
	{
		gender = ZendetecApplication.isUserMale()?"m":"f";
		isGuest = false;
	}
	
	public void setGuestGender(String g)
	{
		gender = g;
		isGuest = true;
	}
	
	/**
	 * Copies the first six characters of the adapter's address text into phoneMac as character
	 * codes, not as parsed hex octets; for "AB:CD:..." the bytes are the codes of 'A', 'B', ':',
	 * 'C', 'D', ':'. stuffPhone sends this byte form with each command, and the full text is also
	 * saved to preferences.
	 */
	private void setPhoneMac()
	{
		BluetoothManager bluetoothManager = (BluetoothManager)mContext.getSystemService(mContext.BLUETOOTH_SERVICE);
		String phoneAddress = bluetoothManager.getAdapter().getAddress();
		char [] macChar = phoneAddress.toCharArray();
		for ( int i=0 ; i < phoneMac.length ; i++ )
			phoneMac[i] = (byte)macChar[i];
		new BluetoothSharedPreferenceManager(mContext).writePhoneAddress(phoneAddress);
	}

	/**
	 * Stores the listener both here and in the callback so both report to the same receiver.
	 */
	public void setListener( CHZLListener cb )
	{
		listener = cb;
		mCallback.listener = cb;
	}

	/**
	 * The callback's copy is the address it actually connects to, so both copies must stay equal;
	 * pairing and the constructor change the address only through this method.
	 */
	public void setAddress( String address )
	{
		deviceMAC = address;
		mCallback.deviceMAC = address;
		Log.i("CHZL", "setAddress deviceMAC=" + deviceMAC);
	}

	/**
	 * Connects on demand. If no link is open it first tries a blocking connect and returns true
	 * when that fails; otherwise it returns the write result, again true on failure.
	 */
	private boolean writeCommand( byte[] data, byte[] command )
	{
		if ( !mCallback.isConnected )
		{
			if ( mCallback.connectBlocking() )
				return true;
		}
		return mCallback.writeBlocking(data, command);
	}

	// Convert an unsigned int value (0 to 65535) into two bytes at chars[pos]
	// splitting the bytes into Low/High order.
	// Returns the offset to where the next data could be placed (chars[x])
	public static int writeInt16( byte[] chars, int pos, int data )
	{
		// Little-endian: writeInt16(buf, 4, 0x1234) stores 0x34 at buf[4] and 0x12 at buf[5] and
		// returns 6; bits above 16 are dropped.
		chars[pos++] =(byte)( data & 255);
		chars[pos++] =(byte)((data >> 8) & 255);
		return pos;
	}

	// Convert two bytes at chars[pos] into a unsigned int value.
	public static int readUInt16( byte[] chars, int pos )
	{
		// Both bytes are masked, so the result lies in 0 to 65535; the bytes 0x34, 0x12 give
		// 0x1234 = 4660.
		return (chars[pos] & 255) | ((chars[pos+1] << 8) & ((255 << 8)));
	}

	/**
	 * Reads four bytes little-endian into a signed int; the bytes 0x01, 0x00, 0x00, 0x80 give
	 * 0x80000001, which is negative.
	 */
	public static int readInt32( byte[] chars, int pos )
	{
		int data = (chars[pos] & 255) | ((chars[pos+1] << 8) & ((255 << 8)));
		data = data | ((chars[pos+2] << 16) & ((255 << 16)));
		data = data | ((chars[pos+3] << 24) & ((255 << 24)));
		return data;
	}

	// Convert two bytes at chars[pos] into a float value.
	// The bytes are interpreted as an integer value *100 (i.e. a scaling of 0.01)
	private static float readFloat16( byte[] chars, int pos )
	{
		// The high byte is not masked, so it sign-extends and the value is signed: 0x18, 0xFC give
		// -1000, returned as -10.0, while 0x10, 0x27 give 10000, returned as 100.0.
		int i = (chars[pos] & 255) | (chars[pos+1] << 8);
		return ((float)i) / 100.0f;
	}

	/**
	 * Formats len bytes from offset as two-digit lowercase hex, each followed by a space; {0x0a,
	 * (byte)0xff} gives "0a ff ".
	 */
	private static String bufferToString( byte [] Data, int offset, int len )
	{
		StringBuilder sb = new StringBuilder();
		Formatter f = new Formatter(sb);
		for ( int i = offset ; i < offset + len; i++ )
		{
			f.format("%02x ", Data[i]);
		}
		return f.toString();
	}

	public static String byteToHex( byte b )
	{
		StringBuilder sb = new StringBuilder();
		Formatter f = new Formatter(sb);
		f.format("%02x ", b);
		return f.toString();
	}

	/**
	 * Prints four hex digits and a space; a negative int prints eight digits because Formatter
	 * shows it as an unsigned 32-bit value.
	 */
	public static String byteToHex4( int b )
	{
		StringBuilder sb = new StringBuilder();
		Formatter f = new Formatter(sb);
		f.format("%04x ", b);
		return f.toString();
	}

	/**
	 * Copies the six phoneMac bytes to buffer[offset] through buffer[offset+5] and returns
	 * offset+6; most command frames begin with these bytes.
	 */
	private int stuffPhone( byte [] buffer, int offset )
	{
		buffer[offset++] = phoneMac[0];
		buffer[offset++] = phoneMac[1];
		buffer[offset++] = phoneMac[2];
		buffer[offset++] = phoneMac[3];
		buffer[offset++] = phoneMac[4];
		buffer[offset++] = phoneMac[5];
		return offset;
	}

	//AsyncTasks for long-running operations that need to be interrupted

	public boolean selectPairing()
	{
		// Starts one pairing step in the background and returns false, or returns true and does
		// nothing while another operation holds isBusy. The Runnable runs directly inside
		// doInBackground, so selectPairingCommand and all its listener calls run on the task's
		// worker thread, and onPostExecute does nothing. The other wrappers below follow the same
		// pattern.
		boolean ret = true;
		if ( !isBusy )
		{
			ret = false;
			isBusy = true;
			interrupted = false;

			new AsyncTask< Void, Void, Void >()
			{
				@Override
				protected Void doInBackground( Void... params )
				{
					new Runnable()
					{
						@Override
						public void run()
						{
							selectPairingCommand(); 
						}
					}.run();
					return null;
				}

				@Override
				protected void onPostExecute( Void result )
				{
					return;
				}
			}.execute();
		}
		return ret;
	}
	
	/**
	 * Moves to the next scanned device whose status reports pairing mode and leaves it connected
	 * with a green LED. Its index stays in currentDevice, so the next call resumes after it. Each
	 * candidate gets its own connect and status read via setAddress and getStatusCommand. The only
	 * true result comes when a list carried over from an earlier call runs out or the time budget
	 * passes: the list is cleared and endOfDevices is reported, so the next call scans again.
	 */
	public boolean selectPairingCommand()
	{
		boolean found = false;
		boolean pass0 = false;

		// A link opened outside pairing mode is closed and the old scan results dropped, so the
		// candidate list is rebuilt from a fresh scan.
		if ( !mCallback.isPairing && mCallback.isConnected )
		{
			disconnectCommand();
			mCallback.resetScanTables();
		}
		if ( needPairingScan )
		{
			needPairingScan = false;
			mCallback.resetScanTables();
		}
		
		mCallback.isPairing = true;
		Log.i("selectPairingCommand", "mCallback.devices.size="+mCallback.devices.size()+" currentDevice="+currentDevice);

		// pass0 records that this call produced the device list; when the list runs out, it
		// decides between endOfDevices and noDevicesFound.
		if ( mCallback.devices.size() == 0 )
		{
			listener.scanning();
			mCallback.pairScanning();
			pass0 = true;
			currentDevice = -1;
		}

		if ( !interrupted )
		{
			if ( mCallback.devices.size() > 0 )
			{
				// A candidate still connected from the previous step is set to the pairing LED
				// pattern before it is released.
				if ( mCallback.isConnected )
				{
					pairingLED();
					mCallback.disconnectBlocking();
				}
				listener.selectingNextDevice();
				long st = getTime();
				while ( !found && !interrupted )
				{
					currentDevice++;
					// currentDevice is incremented before the check, so -1 starts at 0; with 3
					// devices and currentDevice 2, the next step reaches 3, which is past the end
					// of the list.
					if ( ( currentDevice >= mCallback.devices.size() ) || ( getTime()-st > TOTAL_PAIRING_TIMEOUT) )
					{
						if ( pass0 == false )
						{
							mCallback.disconnectBlocking();
							mCallback.resetScanTables();
							currentDevice = -1;
							isBusy = false;
							listener.endOfDevices();
							return true;
						}
						break;
					}
					else
					{
						if ( currentDevice < mCallback.devices.size() )
						{
							if ( !interrupted )
							{
								mCallback.disconnectBlocking();
								BluetoothDevice device = mCallback.devices.get(currentDevice);
								setAddress(device.getAddress());
								// getStatusCommand returns true on failure; on success its
								// isPairing field tells whether this device is in pairing mode.
								if ( getStatusCommand() )
								{
									// status failed, try the next device
								}
								else if ( isPairing == true )
								{
									greenLED();
									found = true;
								}
								else
									mCallback.disconnectBlocking();
							}
						}
					}
				}
			}
		}
		// All three endings clear isBusy before calling the listener. The cancel and not-found
		// endings also drop the scan list and leave pairing mode, while a found device stays
		// connected in pairing mode for finishPairing or cancelPairing.
		if ( interrupted )
		{
			mCallback.resetScanTables();
			currentDevice = -1;
			mCallback.isPairing = false;
			isBusy = false;
			listener.pairingCanceled();
		}
		else if ( !found )
		{
			mCallback.resetScanTables();
			currentDevice = -1;
			mCallback.isPairing = false;
			isBusy = false;
			listener.noDevicesFound();
		}
		else
		{
			isBusy = false;
			listener.nextDeviceFound();
		}
		return false;

	}

	/**
	 * Handles three cases. If a pairing step is running, the scan is halted and interrupted is
	 * set, and selectPairingCommand then reports pairingCanceled itself. An idle pairing state is
	 * undone in the background. With no pairing active, it only reports pairingCanceled, and only
	 * when idle.
	 */
	public void cancelPairing()
	{
		Log.i("CHZL", "cancelPairing 1 isBusy=" + isBusy + " isPairing=" + mCallback.isPairing + " isScanning=" + mCallback.isScanning );
		if ( isBusy && mCallback.isPairing )
		{
			Log.i("CHZL", "cancelPairing stopping scan");
			mCallback.stopScanning();
			interrupted = true;
		}
		else if (!isBusy && mCallback.isPairing)
		{
			Log.i("CHZL", "cancelPairing stopping wait for user");
			isBusy = true;
			interrupted = false;
			new AsyncTask< Void, Void, Void >()
			{
				@Override
				protected Void doInBackground( Void... params )
				{
					new Runnable()
					{
						@Override
						public void run()
						{
							cancelPairingCommand();
							isBusy = false;
							listener.pairingCanceled();
						}
					}.run();
					return null;
				}

				@Override
				protected void onPostExecute( Void result )
				{
					return;
				}
			}.execute();
		}
		else
		{
			Log.i("CHZL", "cancelPairing doing nothing");
			if (!isBusy)
				listener.pairingCanceled();
		}
	}

	/**
	 * Releases the candidate, ends pairing mode and restores the address saved in preferences, so
	 * the connector returns to the previously paired device; the result is always false.
	 */
	public boolean cancelPairingCommand()
	{
		if ( mCallback.isConnected )
		{
			pairingLED();
			mCallback.disconnectBlocking();
		}
		mCallback.resetScanTables();
		currentDevice = -1;
		mCallback.isPairing = false;
		BluetoothSharedPreferenceManager prefs = new BluetoothSharedPreferenceManager(mContext);
		setAddress(prefs.getDeviceAddress());
		return false;
	}

	/**
	 * Runs only while a candidate is waiting, that is in pairing mode and not busy; unlike the
	 * other wrappers it returns nothing, so a refused call has no visible effect.
	 */
	public void finishPairing()
	{
		if (!isBusy && mCallback.isPairing)
		{
			isBusy = true;
			interrupted = false;
			
			new AsyncTask< Void, Void, Void >()
			{
				@Override
				protected Void doInBackground( Void... params )
				{
					new Runnable()
					{
						@Override
						public void run()
						{
							final boolean ret = finishPairingCommand();
							isBusy = false;
							if ( !ret )
								listener.devicePaired();
							else
								listener.connectionError();
						}
					}.run();
					return null;
				}

				@Override
				protected void onPostExecute( Void result )
				{
					return;
				}
			}.execute();
		}
	}
	
	/**
	 * Registers this phone with the connected candidate using a 10-byte frame: the phone bytes
	 * followed by four fixed bytes. A failed write or a missing reply returns true at once and
	 * leaves pairing state as it was. On success it shows white for 250 ms, then green, adopts the
	 * callback's address as deviceMAC, and clears the version fields so the next measurement reads
	 * device info again.
	 */
	public boolean finishPairingCommand()
	{
		boolean ret = false;
		if ( mCallback.isConnected )
		{
			int offset = 0;
			byte [] sendData = new byte[4+6];

			offset = stuffPhone(sendData, offset);
			sendData[offset++] = 0;
			sendData[offset++] = (byte)0xff;
			sendData[offset++] = (byte)0xff;
			sendData[offset++] = 0;

			ret = writeCommand(sendData, AimGenericCommunicationFrameCreator.ADD_PROFILE_COMMAND );
			if ( !ret )
				ret = mCallback.readBlocking( new byte[] {AimGenericCommunicationFrameCreator.ADD_PROFILE_REPLY_COMMAND} );
			if ( ret )
				return true;
			whiteLED();
			try
			{
				Thread.sleep(250);
			}
			catch (InterruptedException e)
			{
			}
			greenLED();
			deviceMAC = mCallback.deviceMAC;
			resetVersions();
		}
		// Also reached when no link is open, in which case the pairing state is still reset and
		// false returned. needPairingScan makes the next pairing attempt start with a fresh scan.
		needPairingScan = true;
		currentDevice = -1;
		mCallback.isPairing = false;
		return false;
	}

	/**
	 * Starts doFirmwareCommand in the background; it does not reset interrupted, and the firmware
	 * path does not check that flag.
	 */
	public void doFirmware()
	{
		if ( !isBusy )
		{
			isBusy = true;
			new AsyncTask< Void, Void, Void >()
			{
				@Override
				protected Void doInBackground( Void... params )
				{
					new Runnable()
					{
						@Override
						public void run()
						{
							doFirmwareCommand();
						}
					}.run();
					return null;
				}

				@Override
				protected void onPostExecute( Void result )
				{
					return;
				}
			}.execute();
		}
	}
	
	/**
	 * Updates the device firmware in order: an LED command opens the link, device info supplies
	 * the revision, a status read checks the battery, the image is downloaded into a 1 MiB buffer,
	 * and then it is streamed through the callback. Every exit clears isBusy and reports exactly
	 * one listener outcome, and the result is true on any failure.
	 */
	public boolean doFirmwareCommand()
	{
		boolean downloadOnly = true;

		if (userLEDCommand()) //sets up connection so blocking calls work
		{
			isBusy = false;
			listener.connectionError();
			return true;
		}
		
		if (getInfoCommand())
		{
			isBusy = false;
			listener.connectionError();
			return true;
		}

		String fwName = URLUtil.getFirmwareURL(mContext, firmwareVersionStr, "chzl");
		String outName = "nrf51.bin";

		// A revision above 0 selects the second image variant and file name; revision comes from
		// the getInfoCommand call just above.
		if (revision > 0)
		{
			fwName = URLUtil.getFirmwareURL(mContext, firmwareVersionStr, "chzl2");
			outName = "nrf52.bin";
		}
		
		if ( getStatusCommand() )
		{
			isBusy = false;
			listener.connectionError();
			return true;
		}
		else
		{
			// Flashing starts only if the voltage from the status read just made is at least
			// MIN_BATTERY_VOLTS.
			if (batteryVolts < ChiselConstants.MIN_BATTERY_VOLTS )
			{
				isBusy = false;
				listener.firmwareDeadBattery();
				return true;
			}
		}
		
		// The read loops below fill this buffer from sz onward until read returns 0 or less, which
		// also happens once the buffer is full.
		byte buf1[] = new byte[1024*1024];
		int sz = 0;
		FileInputStream fw = null;
		
		if (!downloadOnly)
		{
			Log.i("doFirmwareCommand", "trying /sdcard/skull/"+outName);
			try
			{
				File file = new File("/sdcard/skull/"+outName);
				fw = new FileInputStream(file);
				while ( true )
				{
					int ret = fw.read(buf1, sz, buf1.length-sz);
					if (ret <= 0)
						break;
					sz += ret;
				}
			}
			catch (Exception e)
			{
				Log.i("firmware not found", ""+sz);
				isBusy = false;
				listener.firmwareNotFound();
				return true;
			}
		}

		if ( fw == null )
		{
			Log.i("doFirmwareCommand", "trying "+fwName);
			try
			{
				URL fwURL = new URL(fwName);
				HttpURLConnection conn = (HttpURLConnection) fwURL.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				InputStream is = conn.getInputStream();
				while ( true )
				{
					int ret = is.read(buf1, sz, buf1.length-sz);
					if (ret <= 0)
						break;
					sz += ret;
				}
				Log.i("doFirmwareCommand", "got "+sz+" bytes");
			}
			catch (Exception e)
			{
				isBusy = false;
				listener.firmwareNotFound();
				return true;
			}
		}
			
		// Size rules: 1 to 199 bytes counts as done and nothing is sent; anything else below 1 MiB
		// is flashed; a body that fills the whole buffer is reported as not found.
		if ( sz > 0 && sz < 200 )
		{
			isBusy = false;
			listener.firmwareDone();
			return false;
		}
		else if ( sz < (1024*1024) ) // bytes read from file / downloaded
		{
			// Sets the firmware LED pattern before streaming. After a successful send the link is
			// closed and the versions cleared, since the device now runs different firmware.
			if ( firmwareLEDCommand() )
			{
				isBusy = false;
				listener.connectionError();
				return true;
			}
			
			if ( mCallback.sendFirmware(buf1, sz) )
			{
				isBusy = false;
				listener.connectionError();
				return true;
			}
			else
			{
				mCallback.disconnectBlocking();
				resetVersions();
				isBusy = false;
				listener.firmwareDone();
				return false;
			}
		}
		else
		{
			isBusy = false;
			listener.firmwareNotFound();
			return true;
		}
	}

	/**
	 * Builds an 18-byte frame: phone bytes, two RGB triples, tri and pwm as little-endian 16-bit
	 * values, and a flag byte with bit 0 for power and bit 1 for fade (power and fade together
	 * give 3). Returns true if the write or the acknowledgement read fails, or if the
	 * acknowledgement's first byte is non-zero. Because writeCommand connects on demand, callers
	 * also use an LED command to open the link.
	 */
	public boolean setLEDCommand( int r1, int g1, int b1, int r2, int g2, int b2, int tri, int pwm, boolean power, boolean fade )
	{
		boolean check = true;
		byte [] sendData = new byte[12+6];

		int offset = 0;
		offset = stuffPhone(sendData, offset);
		sendData[offset++] = (byte)r1;
		sendData[offset++] = (byte)g1;
		sendData[offset++] = (byte)b1;
		sendData[offset++] = (byte)r2;
		sendData[offset++] = (byte)g2;
		sendData[offset++] = (byte)b2;
		offset = writeInt16(sendData, offset, tri);
		offset = writeInt16(sendData, offset, pwm);
		sendData[offset++] = (byte)(((fade ? (byte)2 : (byte)0) | (power ? (byte)1 : (byte)0)));

		check = writeCommand(sendData, AimGenericCommunicationFrameCreator.CHISEL_SET_LED_COMMAND );
		if ( !check )
		{
			check = mCallback.readBlocking( new byte[] {ChiselGCFDataCreator.SET_LED_ACK} );
			if ( !check )
				return (mCallback.response.getData()[0] != 0);
			else
				return true;
		}
		return true;
	}

	/**
	 * Fixed colour and timing presets for setLEDCommand; firmwareLEDCommand and loseSignalLED send
	 * identical values, and all presets return true on failure.
	 */
	public boolean firmwareLEDCommand()
	{
		return setLEDCommand( 255, 0, 0, 0, 0, 0, 2048, 32512, true, true );
	}
	public boolean userLEDCommand()
	{
		return setLEDCommand( 0, 255, 255, 0, 0, 0, 0, 65025, true, false );
	}
	public boolean signalDetectLED()
	{
		return setLEDCommand(255, 0, 0, 0, 0, 0, 0, 65025, true, false);
	}
	public boolean loseSignalLED()
	{
		return setLEDCommand(255, 0, 0, 0, 0, 0, 2048, 32512, true, true);
	}
	public boolean measuringLED()
	{
		return setLEDCommand(0, 255, 0, 0, 0, 0, 768, 65025, true, false);
	}
	public boolean whiteLED()
	{
		return setLEDCommand(255, 255, 255, 0, 0, 0, 0, 65025, true, false);
	}
	public boolean greenLED()
	{
		return setLEDCommand(0, 255, 0, 0, 0, 0, 0, 65025, true, false);
	}
	public boolean pairingLED()
	{
		return setLEDCommand(0, 0, 255, 0, 0, 0, 512, 65025, true, false);
	}

	public boolean getInfo()
	{
		boolean ret = true;
		if ( !isBusy )
		{
			isBusy = true;
			new AsyncTask< Void, Void, Void >()
			{
				@Override
				protected Void doInBackground( Void... params )
				{
					new Runnable()
					{
						@Override
						public void run()
						{
							final boolean ret = getInfoCommand();
							isBusy = false;
							if ( !ret )
							{
								firmwareVersionStr = firmwareVersion[0]+"."+firmwareVersion[1]+"."+firmwareVersion[2]+"."+firmwareVersion[3];
								listener.gotDeviceInfo(firmwareVersionStr, String.valueOf(revision));
							}
							else
								listener.connectionError();
						}
					}.run();
					return null;
				}

				@Override
				protected void onPostExecute( Void result )
				{
					return;
				}
			}.execute();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Parses the info reply at fixed offsets: model at 0, revision at 1, four 16-bit firmware
	 * parts at 8, 10, 12 and 14, four feature words at 32 to 39, and serial text from 60. The
	 * jumps of 24 and 28 include the 8 bytes just read, so 8+24 = 32 and 32+28 = 60.
	 */
	public boolean getInfoCommand()
	{
		boolean ret = true;
		byte [] sendData = new byte[2];
		ret = writeCommand(sendData, AimGenericCommunicationFrameCreator.RETRIEVE_DEVICE_INFO_COMMAND );
		if (!ret)
		{
			ret = mCallback.readBlocking( new byte[] {AimGenericCommunicationFrameCreator.DEVICE_INFO_REPLY_COMMAND} );
			if (!ret)
			{
				byte [] data = mCallback.response.getData();
				int offset = 0;
				modelNumber = data[offset++];
				revision = data[offset++];
				offset += 6;
				firmwareVersion[0] = readUInt16(data, offset);
				firmwareVersion[1] = readUInt16(data, offset + 2);
				firmwareVersion[2] = readUInt16(data, offset + 4);
				firmwareVersion[3] = readUInt16(data, offset + 6);
				offset += 24;
				featureBits[0] = readUInt16(data, offset);
				featureBits[1] = readUInt16(data, offset + 2);
				featureBits[2] = readUInt16(data, offset + 4);
				featureBits[3] = readUInt16(data, offset + 6);
				offset += 28;
				serial = new String();
				// The serial stops before a 0 or 0xFF byte, after a newline (which it keeps), or
				// at MAX_SERIAL_NUMBER_SIZE characters; each byte is cast to one char.
				for ( int i = 0 ; i < ChiselConstants.MAX_SERIAL_NUMBER_SIZE ; i++ )
				{
					if ( data[offset] == 0 || data[offset] == (byte)0xff )
						break;
					serial += Character.toString((char)data[offset]);
					if ( data[offset] == '\n' )
						break;
					offset++;
				}
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * A modelNumber below 0 makes both measurement paths call getInfoCommand again before
	 * measuring; feature bits and serial are left as they are.
	 */
	public void resetVersions()
	{
		modelNumber = -1;
		revision = -1;
		firmwareVersion[0] = -1;
		firmwareVersion[1] = -1;
		firmwareVersion[2] = -1;
		firmwareVersion[3] = -1;	
	}
	
	public boolean getStatus()
	{
		boolean ret = true;

		if ( !isBusy )
		{
			isBusy = true;
			new AsyncTask< Void, Void, Void>()
			{
				@Override
				protected Void doInBackground( Void... params )
				{
					new Runnable()
					{
						@Override
						public void run()
						{
							final boolean ret = getStatusCommand();
							isBusy = false;

							if ( !ret )
								listener.gotStatus();
							else
								listener.connectionError();
						}
					}.run();
					return null;
				}

				@Override
				protected void onPostExecute( Void result )
				{
					return;
				}
			}.execute();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Parses the status reply: raw battery at 0, voltage at 2 in hundredths of a volt (370 gives
	 * 3.70), a flag byte at 4 (bits 0, 1 and 2 for sta1, sta2 and chg, bit 5 for pairing mode),
	 * power mode at 5, one ignored byte at 6, and the paired ID at 7 to 12. The voltage is also
	 * saved to preferences.
	 */
	public boolean getStatusCommand()
	{
		boolean ret = true;
		byte[] sendData = new byte[2];

		ret = writeCommand( sendData, AimGenericCommunicationFrameCreator.CHISEL_STATUS);

		if (!ret)
		{
			ret = mCallback.readBlocking( new byte[] {ChiselGCFDataCreator.GET_STATUS_ACK} );
			if (!ret)
			{
				byte [] data = mCallback.response.getData();

				int offset = 0;
				rawBattery = readUInt16(data, offset);
				offset += 2;
				batteryVolts = readFloat16(data, offset);
				offset += 2;
				sta1 = ( ( data[offset] & (1) ) > 0 );
				sta2 = ( ( data[offset] & (2) ) > 0 );
				chg = ( ( data[offset] & (4) ) > 0 );
				isPairing = ( ( data[offset] & ( 1 << 5 ) ) > 0 );
				offset++;
				powerMode = data[offset];
				offset++;
				offset++; //skipped byte
				for ( int i = 0 ; i < 6 ; i++ )
					pairedID[i] = data[offset++];
				mBluetoothSharedPrefManager.writeChiselBatteryVoltage(batteryVolts);
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Maps volts linearly from MIN_BATTERY_VOLTS (0%) to MAX_BATTERY_VOLTS (100%) and clamps to 0
	 * to 100, so a voltage halfway between gives 50. A negative input, such as the -1 batteryVolts
	 * holds before any status read, returns -1.
	 */
	public static int getBatteryPercent( float volts )
	{
		int percent = -1;
		if ( !(volts < 0.0f) )
		{
			percent =(int) (100.0f * (volts - ChiselConstants.MIN_BATTERY_VOLTS) / (ChiselConstants.MAX_BATTERY_VOLTS - ChiselConstants.MIN_BATTERY_VOLTS));
			if ( percent > 100 ) percent = 100;
			if ( percent < 0 ) percent = 0;
			Log.i("CHZLConnector", "getBatteryPercent volts=" + volts + " percent=" + percent);
		}
		return percent;
	}

	public boolean powerUp()
	{
		boolean ret = true;
		if ( !isBusy )
		{
			isBusy = true;
			new AsyncTask< Void, Void, Void >()
			{
				@Override
				protected Void doInBackground( Void... params )
				{
					new Runnable()
					{
						@Override
						public void run()
						{
							final boolean ret = powerUpCommand();
							isBusy = false;
							if ( !ret )
								listener.poweredUp();
							else
								listener.connectionError();
						}
					}.run();
					return null;
				}

				@Override
				protected void onPostExecute( Void result )
				{
					return;
				}
			}.execute();
			ret = false;
		}
		return ret;
	}
	
	public boolean powerDown()
	{
		boolean ret = true;
		
		if ( !isBusy )
		{
			isBusy = true;
			new AsyncTask< Void, Void, Void >()
			{
				@Override
				protected Void doInBackground( Void... params )
				{
					new Runnable()
					{
						@Override
						public void run()
						{
							final boolean ret = powerDownCommand();
							isBusy = false;
							if ( !ret )
								listener.poweredDown();
							else
								listener.connectionError();
						}
					}.run();
					return null;
				}

				@Override
				protected void onPostExecute( Void result )
				{
					return;
				}
			}.execute();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Sends a 6-byte frame holding only the phone bytes. A first acknowledgement byte of 0 counts
	 * as accepted and is followed by the user LED pattern, whose result becomes the return value;
	 * any other byte returns true.
	 */
	public boolean powerUpCommand()
	{
		boolean ret = true;
		byte [] sendData = new byte[6];

		int offset = 0;
		offset = stuffPhone(sendData, offset);
		ret = writeCommand(sendData, ChiselGCFDataCreator.POWER_UP);
		if ( !ret )
		{
			ret = mCallback.readBlocking( ChiselGCFDataCreator.POWER_UP_ACK );
			if ( !ret )
			{
				byte[] data = mCallback.response.getData();
				if (data[0] == 0)
					ret = userLEDCommand();
				else
					ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Uses the same frame shape as power-up and returns true when the write or read fails or the
	 * acknowledgement's first byte is non-zero.
	 */
	public boolean powerDownCommand()
	{
		boolean ret = true;
		byte [] sendData = new byte[6];

		int offset = 0;
		offset = stuffPhone(sendData, offset);
		ret = writeCommand(sendData, ChiselGCFDataCreator.POWER_DOWN);
		if ( !ret )
		{
			ret = mCallback.readBlocking( ChiselGCFDataCreator.POWER_DOWN_ACK );
			if ( !ret )
			{
				byte [] data = mCallback.response.getData();

				ret = ( data[0] != 0 );
			}
		}
		return ret;
	}
	
	public boolean disconnect()
	{
		boolean ret = true;
		if ( !isBusy )
		{
			isBusy = true;

			new AsyncTask< Void, Void, Void >()
			{
				@Override
				protected Void doInBackground( Void... params )
				{
					new Runnable()
					{
						@Override
						public void run()
						{
							final boolean ret = disconnectCommand();
							isBusy = false;

							if ( !ret )
								listener.disconnected();
							else
								listener.connectionError();
						}
					}.run();
					return null;
				}

				@Override
				protected void onPostExecute( Void result )
				{
					return;
				}
			}.execute();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Sets the green LED before closing the link and returns false even if that LED write failed.
	 */
	public boolean disconnectCommand()
	{
		greenLED();
		mCallback.disconnectBlocking();
		return false;
	}

	private int getIIndex(int config, int freq)
	{
		return ((config*4*2) + (freq<4 ? freq : 3));
	}

	private int getQIndex(int config, int freq)
	{
		return ((config*4*2) + (freq<4 ? freq : 3) + 4);
	}

	private float getI(int config, int freq)
	{
		return iq[getIIndex(config,freq)];
	}

	private float getQ( int config, int freq )
	{
		return iq[getQIndex(config,freq)];
	}

	/**
	 * z uses the same 8-slot layout but starts at config 2 and does not clamp freq, so cfg must be
	 * 2 to 5 and freq 0 to 3; config 3, freq 2 puts P at 10 and R at 14.
	 */
	private int getRIndex(int config, int freq)
	{
		return (((config-2)*4*2) + freq + 4);
	}

	private int getPIndex(int config, int freq)
	{
		return (((config-2)*4*2) + freq);
	}

	private float getR(int config, int freq)
	{
		return z[getRIndex(config,freq)];
	}

	private float getP(int config, int freq)
	{
		return z[getPIndex(config,freq)];
	}

	/**
	 * Requests raw I/Q samples for configs configBegin to configEnd-1 and frequencies freqBegin to
	 * freqEnd-1 and stores them in iq. The 18-byte request holds a 16-bit command ID, the phone
	 * bytes, the four range bytes, the ADC delay, data rate, oversampling and one fixed byte.
	 * Returns true on a failed write or read, or on a non-zero error byte.
	 */
	public boolean getIQ( int configBegin, int configEnd, int freqBegin, int freqEnd )
	{
		byte data[] = new byte[6+12];
		// commandID is post-incremented, so prev keeps the ID actually sent; replies carrying any
		// other ID are stale and skipped while waiting.
		int prev = commandID;

		//sets up raw data export of i and q values
		int offset = 0;
		offset = writeInt16(data, offset, commandID++);
		offset = stuffPhone(data, offset);
		data[offset++] = (byte)configBegin;
		data[offset++] = (byte)configEnd;
		data[offset++] = (byte)freqBegin;
		data[offset++] = (byte)freqEnd;
		offset = writeInt16(data, offset, ChiselGCFDataCreator.ADC_DELAY);
		data[offset++] = ChiselGCFDataCreator.ADC_DATA_RATE860;
		data[offset++] = ChiselGCFDataCreator.OVERSAMPLE;
		data[offset++] = (byte)0x05;
		boolean busy = writeCommand(data, ChiselGCFDataCreator.RC_START_COMMAND);
		if ( !busy )
		{
			while (true)
			{
				busy = mCallback.readBlocking( ChiselGCFDataCreator.RC_START_ACK );
				if (busy)
				{
					return true;
				}
				else
				{
					byte d[] = mCallback.response.getData();
					offset = 0;
					int respID = readUInt16( d, offset );
					offset+=2;
					if (respID != prev)
						continue;
					int err = d[offset];
					offset++;
					busy = (err != 0);
					if (busy)
						return true;
					offset++;
					// After the ID, the error byte and one skipped byte, the reply holds 4-byte
					// I,Q pairs ordered by frequency, with config varying fastest. getIQ(2, 4, 0,
					// 4) therefore expects config 2 freq 0, config 3 freq 0, config 2 freq 1, and
					// so on. Slots past the end of the reply keep their old values, but the offset
					// still advances.
					for ( int f = freqBegin ; f < freqEnd ; f++ )
					{
						for ( int c = configBegin ; c < configEnd ; c++)
						{
							if ( offset < d.length )
							{
								float fi = readFloat16(d, offset);
								float fq = readFloat16(d, offset+2);

			                	if ( fi > 32767 )
			                	{
			                    	// convert to 2's complement
			                    	fi -= 65536;
			                	}
			                	if ( fq > 32767 )
			                	{
			                    	fq -= 65536;
			                	}
								iq[getIIndex(c,f)] = fi;
								iq[getQIndex(c,f)] = fq;
							}
							offset += 4;
						}
					}
					break;
				}
			}
		}
		else
		{
			return true;
		}
		return false;
	}

	/**
	 * Reads reference configs 0 and 1 at all four frequencies; calculateIQOffsets and calculateZ
	 * read these slots, so this must run before any locally computed signal detection.
	 */
	public boolean getRefs()
	{
		return getIQ(0, 2, 0, 4);
	}

	/**
	 * Wall-clock milliseconds, used only for elapsed-time checks.
	 */
	private long getTime()
	{
		Calendar c = Calendar.getInstance();
		return c.getTimeInMillis();
	}

	/**
	 * The magnitude is the vector length (I=3, Q=4 gives 5). Phase uses atan of Q/I rather than
	 * atan2, so it stays between -π/2 and π/2. When |I| is below 0.001, the phase is fixed at π/2
	 * instead of dividing.
	 */
	private void iqToZp( float I, float Q )
	{
		zResult = (float) Math.sqrt( I * I + Q * Q );
		if (Math.abs(I) >= 0.001f)
			pResult = (float) Math.atan((Q / I));
		else
			pResult = (float) ( Math.PI / 2.0 );
	}

	private void calculateIQOffsets( int frequencyIndex )
	{
		float i0 = getI(0,frequencyIndex);
		float q0 = getQ(0,frequencyIndex);
		float i1 = getI(1,frequencyIndex);
		float q1 = getQ(1,frequencyIndex);
		float mi = (i1-i0) / 40.0f;
		iOffset = i0 - 10.0f * mi;
		float mq = (q1-q0) / 40.0f;
		qOffset = q0 - 10.0f * mq;
	}

	/**
	 * Subtracts the offsets, then rescales the magnitude so that reference 0 maps to 10 and
	 * reference 1 to 50: z0 = 2, z1 = 6 and a measured 4 give 40*(4-2)/(6-2)+10 = 30. Phase is
	 * taken relative to reference 0 and stored in degrees as P, with R = magnitude * cos(phase)
	 * stored beside it. Requires getRefs and a getIQ covering cfg beforehand, with cfg from 2 to
	 * 5.
	 */
	private void calculateZ( int cfg, int freq )
	{
		float z0, z1, p0;
		float i0 = getI(0,freq);
		float q0 = getQ(0,freq);
		float i1 = getI(1,freq);
		float q1 = getQ(1,freq);
		calculateIQOffsets(freq);

		iqToZp( i0 - iOffset, q0 - qOffset );
		z0 = zResult;
		p0 = pResult;
		iqToZp( i1 - iOffset, q1 - qOffset );
		z1 = zResult;
		float i = getI(cfg,freq);
		float q = getQ(cfg,freq);
		iqToZp( i - iOffset, q - qOffset );
		zResult = ( 40.0f * ( zResult-z0 ) ) / ( z1-z0 ) + 10.0f;
		pResult -= p0;
		rResult = (float) ((zResult) * Math.cos(pResult));
		int index = getPIndex(cfg,freq);
		z[index] = (float) (pResult * 360.0 / 2.0 / Math.PI);
		index = getRIndex(cfg,freq);
		z[index] = rResult;
	}

	private float toDeg( float rad )
	{
		return (float) (360.0f*rad/2.0f/Math.PI);
	}

	private float toRad( float deg )
	{
		return (float) (2.0f*deg*Math.PI/360.0f);
	}

	//Get the resistance and the change in phase versus change in resistance for a particular data point
	private float getDpDr( float rOut[], float dpdrOut[], int cfg, int freq )
	{
		// Writes the slope of phase against resistance between freq-1 and freq to dpdrOut[0] and
		// returns it, and writes the resistance at freq to rOut[0]. freq is raised to at least 1.
		// A resistance change of 0.001 or less gives 65536 instead of a division. R going from 40
		// to 38 while P goes from 10 to 12 gives 2/-2 = -1.
		rOut[0] = 0;
		dpdrOut[0] = 0;
		if (freq < 1)
			freq = 1;
		float r1 = getR(cfg,freq-1);
		float p1 = getP(cfg,freq-1);
		float r2 = getR(cfg,freq);
		float p2 = getP(cfg,freq);
		float dr = r2-r1;
		float dp = p2-p1;
		if (Math.abs(dr) > 0.001f)
			dpdrOut[0] = dp/dr;
		else
			dpdrOut[0] = 256.0f*256.0f;
		rOut[0] = r2;
		return dpdrOut[0];
	}

	//get change in angle in resistance/phase space for particular data point
	private float getAngle( int cfg, int freq, float maxDpDr, float R2, float minDpDr, float minR2 )
	{
		// Gives the direction of the step from freq-1 to freq in the plane of resistance against
		// dP/dR, as atan2 of the slope change over the resistance change, wrapped into 0 to 2π.
		// freq is raised to at least 2 so both slopes exist. Returns 0 when either range passed in
		// is below 0.001, or when either step is 0.001 or smaller.
		if (freq < 2)
			freq = 2;

		float dp1[] = {0};
		float rArr[] = {0};
		getDpDr(rArr, dp1, cfg, freq-1);
		float r1 = rArr[0];
		float dpdr1 = dp1[0];
		rArr[0] = 0.0f;
		dp1[0] = 0.0f;
		getDpDr(rArr, dp1, cfg, freq);
		float r2 = rArr[0];
		float dpdr2 = dp1[0];

		if ( (maxDpDr - minDpDr < 0.001f) || (R2-minR2 < 0.001f) )
			return 0.0f;

		float da = dpdr2-dpdr1;
		float dr = r2-r1;
		float dpNorm = da / (maxDpDr - minDpDr);
		float dRNorm = dr / (R2 - minR2);
		float angle = 0.0f;

		if ( (Math.abs(da) > 0.001f) && (Math.abs(dr) > 0.001f) )
		{
			angle = (float) Math.atan2(da,dr);
			while ( angle < 0 )
				angle += 2.0 * Math.PI;
		}
		return angle;
	}

	//returns true when data is good.  false when out bounds
	private boolean testMeasurement( int configBegin, int configEnd )
	{
		// check for no data or zero data
		for ( int i = configBegin ; i < configEnd ; i++ )
		{
			// Rejects a config if any R or P at frequencies 0 to 3 is below 0.001; the config must
			// already have been through calculateZ.
			for ( int f = 0 ; f < 4 ; f++ )
			{
				float mag = getR(i,f);
				float phase = getP(i,f);
				if ( ( mag < 0.001f ) || ( phase < 0.001f ) )
					return false;
			}
		}
		for ( int c = configBegin ; c < configEnd ; c++ )
		{
			float pHi = -256.0f * 256.0f;
			float pLow = 256.0f * 256.0f;
			for ( int f = 0 ; f < 4 ; f++ )
			{
				float phase = getP(c,f);
				if ( phase > pHi )
					pHi = phase;
				if ( phase < pLow )
					pLow = phase;
			}
			// Checks the phase shape: frequency 0 must hold the lowest phase (within 0.001), and
			// frequency 2's phase must not fall below frequency 1's.
			float p25 = getP(c,0);
			float p50 = getP(c,1);
			float p100 = getP(c,2);
			if ( p25 > pLow + 0.001 )
				return false;
			if ( p100 < p50 )
				return false;
		}
		//verify that R(f+1) <= R(f)
		for ( int c = configBegin ; c < configEnd ; c++ )
		{
			for ( int f = 1 ; f < 4 ; f++ )
			{
				float r2 = getR(c,f);
				float r1 = getR(c,f-1);
				if ( r2 > r1 )
					return false;
			}
		}
		//calculate angle in resistance/phase space between frequency points
		for ( int c = configBegin ; c < configEnd ; c++ )
		{
			// For each config, the R and dP/dR ranges over steps 1 to 3 feed getAngle's zero-range
			// check. The turn between the step directions at frequencies 2 and 3 is folded into 0
			// to π and must lie between 1 and 60 degrees.
			float maxDpDr = -256.0f * 256.0f;
			float maxR = -256.0f * 256.0f;
			float minDpDr = 256.0f * 256.0f;
			float minR = 256.0f * 256.0f;
			for ( int f = 1 ; f < 4 ; f++ )
			{
				float dp[] = {0.0f};
				float rArr[] = {0.0f};
				getDpDr(rArr, dp, c, f);
				if ( rArr[0] > maxR )
					maxR = rArr[0];
				if ( dp[0] > maxDpDr )
					maxDpDr = dp[0];
				if ( rArr[0] < minR )
					minR = rArr[0];
				if ( dp[0] < minDpDr )
					minDpDr = dp[0];
			}

			float [] as = {0.0f, 0.0f};
			for ( int i = 2 ; i < 4 ; i++ )
			{
				as[i-2] = getAngle(c, i, maxDpDr, maxR, minDpDr, minR);
			}
			//given the angles find the total delta angles
			float dAngle = Math.abs(as[1]-as[0]);
			if (dAngle > Math.PI)
				dAngle = (float)(2.0f*Math.PI - dAngle);
			if ( (dAngle < toRad(1.0f)) || (dAngle > toRad(60.0f)) )
				return false;
		}
		return true;
	}

	/**
	 * Polls configs 2 and 3 until both pass testMeasurement in a row (lose false) or both fail in
	 * a row (lose true); any result that breaks the run restarts at config 2. Returns
	 * SIGNAL_FAILED on a read error or an interrupt during a read, SIGNAL_TIMEOUT once
	 * SIGNAL_DETECT_TIMEOUT ms have passed since the call, and otherwise SIGNAL_OK, including when
	 * interrupted between rounds, so callers check interrupted themselves.
	 */
	private int doSignalDetect( boolean lose )
	{
		int BEGIN = 2;
		int END = 4;
		boolean detected = false;
		long tot = getTime();

		while ( !interrupted && !detected )
		{
			// every configuration has to pass in a row
			int config = BEGIN;
			while ( config < END )
			{
				if ( getIQ( config, config+1, 0, 4 ) || interrupted )
					return SIGNAL_FAILED;
				for ( int f = 0 ; f < 4 ; f++ )
					calculateZ(config,f);
				if ( getTime()-tot > ChiselConstants.SIGNAL_DETECT_TIMEOUT ) // fail after 4 minutes
				{
					Log.i("doSignalDetect", "timed out");
					return SIGNAL_TIMEOUT;
				}
				boolean valid = testMeasurement(config,config+1);
				if ( ( !lose && valid ) || ( lose && !valid ) )
					config++;
				else
					config = BEGIN;
			}
			detected = true;
			// A run of invalid readings counts as a loss only if neither of two full rereads finds
			// a passing config; one pass on either reread starts detection over.
			if (lose)
			{
				// read all configurations again, up to twice
				for ( int cnt = 0 ; cnt < 2 ; cnt++ )
				{
					if ( getIQ( BEGIN, END, 0, 4 ) || interrupted )
						return SIGNAL_FAILED;
					for ( int i = BEGIN ; i < END ; i++ )
					{
						for ( int j = 0 ; j < 4 ; j++ )
							calculateZ(i,j);
					}
					boolean foundGood = false;
					for ( int i = BEGIN ; i < END ; i++ )
					{
						foundGood = testMeasurement(i,i+1);
						if (foundGood)
							break;
					}
					if (foundGood)
					{
						// skin still in contact: keep waiting for the loss
						detected = false;
						break;
					}
				}
			}
		}
		return SIGNAL_OK;
	}

	/**
	 * Reads and converts configs 4 and 5, so together with configs 2 and 3 from signal detection
	 * all 32 z slots are current before calculateMQFAT; returns true on a read failure.
	 */
	private boolean finalConfigurations()
	{
		boolean error = false;
		int BEGIN = 4;
		int END = 6;

		if ( getIQ( BEGIN, END, 0, 4 ) )
			error = true;
		else
		{
			for ( int f = 0 ; f < 4 ; f++ )
			{
				for ( int config = BEGIN ; config < END ; config++ )
					calculateZ(config,f);
			}
		}
		return error;
	}

	private float square( float v )
	{
		return v*v;
	}

	/**
	 * Computes mq and fat from z using per-muscle coefficients and the gender offset. By the
	 * getPIndex and getRIndex layout, z[2] is P of config 2 at freq 2, z[9] is P of config 3 at
	 * freq 1, and z[4] to z[7] are R of config 2 at freq 0 to 3. If any of those R values is 0.001
	 * or less, both results become 0, and the results are capped at 300 and 99.
	 */
	private void calculateMQFAT()
	{
		float M_VALUES [] = { 0.60f, 0.65f, 0.65f, 0.65f, 0.65f, 0.60f, 0.65f, 0.65f, 0.60f, 0.65f, 0.65f, 0.68f };//pre_coeffs ;
		float N_VALUES [] = { 55.0f, 65.0f, 65.0f, 72.0f, 72.0f, 50.0f, 65.0f, 65.0f, 55.0f, 65.0f, 70.0f, 70.0f };//post_coeffs
		float F_VALUES [] = { 0.71f, 0.71f, 0.71f, 0.71f, 0.71f, 0.71f, 0.71f, 0.71f, 0.71f, 0.71f, 0.71f, 0.71f };
		float M; //pre_coeffs[currentMuscle]
		float N; //post_coeffs[currentMuscle]
		float F;
		float G; // offset added for women
		String [] muscles = AimMeasureMuscleData.mMuscleStringArray;

		int currentMuscle;

		// The search stops at the last index, so a muscle name that matches nothing uses the last
		// entry of each table; the tables follow the order of mMuscleStringArray.
		for ( currentMuscle = 0 ; currentMuscle < muscles.length-1 ; currentMuscle++ )
		{
			if ( muscles[currentMuscle].equals(muscle) )
				break;
		}
		Log.i("calculateMQFAT", "currentMuscle=" + currentMuscle + " gender=" + gender);

		M = M_VALUES[currentMuscle];
		N = N_VALUES[currentMuscle];
		F = F_VALUES[currentMuscle];

		if ( gender.equals("m") )
		{
			G = 0f;
		}
		else
		{
			G = 15f;
		}

		// fat is F times the R of config 2 at freq 1, minus 2: z[5] = 40 with F = 0.71 gives 28.4
		// - 2 = 26.4.
		if ( z[4] > 0.001f && z[5] > 0.001f && z[6] > 0.001f && z[7] > 0.001f )
		{
			mq = (float)Math.sqrt( 5.0 * square(z[2]) + 5.0 * square(z[9]) + square((float)(800.0 / z[4])) + square((float)(960.0 / z[5])) + square((float)(800.0 / z[6])) + square((float)(667.0 / z[7])) ) * M + N + G;
			fat = (float) ( z[5] * F - 2.0 );
		}
		else
		{
			mq = 0.0f;
			fat = 0.0f;
		}
		if ( fat > 99.0f )
			fat = 99.0f;
		if ( mq > 300.0f )
			mq = 300.0f;
	}

	/**
	 * Loads the newest stored mq, fat and time for the current muscle and side, converting the
	 * time from milliseconds to minutes. Guests skip the lookup and gotDatabase stays false, so
	 * their results are not blended with history.
	 */
	void getLatestMeasurement()
	{
		gotDatabase = false;
		if (!isGuest)
		{
			MeasurementDbManager measurementDbManager = MeasurementDbManager.getInstance(mContext);
			MeasurementDbManager.RawMeasurementResult m = measurementDbManager.getLatestMeasurementRaw(muscle, side);
			gotDatabase = m.haveMeasurement;
			if (gotDatabase)
			{
				databaseFat = m.fat;
				databaseMQ = m.mq;
				databaseTime = m.time/60000;
			}
			Log.i("getLatestMeasurement", "isGuest="+isGuest+" gotDatabase="+gotDatabase+" mq="+databaseMQ+" fat="+databaseFat+" time="+databaseTime);
		}
	}

	/**
	 * Logs mq, fat and z twice: first each z value times 256 as 16-bit hex (8.8 fixed point, so
	 * 10.5 prints 0a80), then as plain floats.
	 */
	public void dumpMeasurement()
	{
		String outName = "00000000 7f ff ff 0000 00000000 "+muscle+" R "+mq+" "+fat+" ";
		for ( int i = 0 ; i < 32 ; i++ )
			outName += byteToHex4((int)(256.0f * z[i]));

		Log.i("dumpMeasurement",outName);
		outName = "Z=";
		for ( int i = 0 ; i < 32 ; i++ )
			outName += Float.toString(z[i]) + " ";
		Log.i("dumpMeasurement",outName);
	}

	/**
	 * While busy, only sets interrupted, and for on-device measurement also cancels the pending
	 * blocking read so measurementCommand can see the flag; the running task then reports the
	 * outcome. When idle, it reports measurementCanceled at once.
	 */
	public void stopMeasurement()
	{
		if ( isBusy )
		{
			interrupted = true;
			if ( doFWMeasurement )
				mCallback.cancelRead();
		}
		else
			listener.measurementCanceled();
	}

	/**
	 * Packs the four parts into one long, 16 bits each with the first part highest, and compares.
	 * {1,0,3,6} against {1,0,2,9} is decided by 3 against 2 before the last part is reached,
	 * giving true. Parts must be non-negative and fit in 16 bits for the packing to keep this
	 * order.
	 */
	public boolean versionGreaterEqual( int[] f, int[] g )
	{
		long fl = (((long)f[0]) << 48)
				| (((long)f[1]) << 32)
				| (((long)f[2]) << 16)
				| f[3];
		long gl = (((long)g[0]) << 48)
				| (((long)g[1]) << 32)
				| (((long)g[2]) << 16)
				| g[3];

		return fl >= gl;
	}

	/**
	 * True only when every bit set in each of the four mask words is also set in the matching
	 * featureBits word.
	 */
	public boolean haveFeatureBit( int [] bit )
	{
		return (featureBits[0] & bit[0]) == bit[0] && (featureBits[1] & bit[1]) == bit[1] && (featureBits[2] & bit[2]) == bit[2]  && (featureBits[3] & bit[3]) == bit[3];
	}

	/**
	 * Starts an on-device measurement and keeps reading MEASURE_ACK status frames until a terminal
	 * code, an error or an interrupt. The 12-byte request holds the phone bytes, ADC delay, data
	 * rate, oversampling and a fixed byte, followed by a flag byte whose bit 3 forces skin loss
	 * and bit 4 asks for continuous readings.
	 */
	public int measurementCommand( boolean forceSkinLoss, boolean continuous )
	{
		byte [] data = new byte[6+6];

		int offset = 0;
		offset = stuffPhone(data, offset);

		offset = writeInt16(data, offset, ChiselGCFDataCreator.ADC_DELAY);
		data[offset++] = ChiselGCFDataCreator.ADC_DATA_RATE860; // don't touch this
		data[offset++] = ChiselGCFDataCreator.OVERSAMPLE; // don't touch this
		data[offset++] = (byte) 0x12; // don't touch this
		data[offset] = (byte) 0x05;
		if ( forceSkinLoss )
			data[offset] |= ( 1 << 3 ); // force skin loss
		if ( continuous )
			data[offset] |= ( 1 << 4 ); // doSequence
		offset++;

		boolean failed = writeCommand(data, ChiselGCFDataCreator.MEASURE);
		while ( !failed && !interrupted )
		{
			failed = mCallback.readBlocking( ChiselGCFDataCreator.MEASURE_ACK );
			if ( !interrupted && !failed )
			{
				byte [] d = mCallback.response.getData();
				offset = 0;
				// Each status frame starts with a code byte and one ignored byte. Code 5 is
				// silently ignored and unknown codes are only logged, and in both cases the loop
				// keeps waiting.
				int code = d[offset++];
				offset++;
				switch ( code )
				{
					case 0:
						Log.i("measurementCommand", "STARTED");
						listener.measurementStarted();
						break;
					case 1:
						Log.i("measurementCommand", "TIMEOUT");
						return SIGNAL_TIMEOUT;
					case 2:
						Log.i("measurementCommand", "FINISHED");
						// After two more skipped bytes the frame holds 32 unsigned 16-bit values
						// in 8.8 fixed point (2688 becomes 10.5); if the frame is too short for
						// all of them, SIGNAL_FAILED is returned.
						offset+=2; //z offset
						for ( int i = 0 ; i < z.length ; i++ )
						{
							if ( offset >= d.length-1 )
								return SIGNAL_FAILED;
							int value = readUInt16(d, offset);
							offset += 2;
							float f = value / (float)256.0;
							z[i] = f;
						}
						calculateMQFAT();
						// A single reading returns here with its result in mq and fat; in
						// continuous mode the reading with the best mq is kept and the loop waits
						// for the next one.
						if (!continuous)
							return 0;
						if ( mq > bestMQ )
						{
							bestMQ = mq;
							bestFat = fat;
							for ( int i = 0 ; i < z.length ; i++ )
								bestZ[i] = z[i];
						}
						listener.measurementFinished();
						break;
					case 3:
						Log.i("measurementCommand", "CANCELED");
						return 0;
					case 4:
						Log.i("measurementCommand", "WAITING");
						listener.measurementWaitingForSkinContact();
						break;
					case 5:
						break;
					case 6:
						Log.i("measurementCommand", "NOT PAIRED");
						return SIGNAL_FAILED;
					default:
						Log.i("measurementCommand", "unknown code");
						break;
				}
			}
			// Once interrupted, a cancel frame is sent and its acknowledgement awaited, and 0 is
			// returned whether or not that worked, so the caller sees a cancel rather than an
			// error.
			if (!interrupted)
				continue;
			data = new byte[2];
			failed = writeCommand( data, ChiselGCFDataCreator.CANCEL_MEASURE );
			if ( !failed )
			{
				failed = mCallback.readBlocking(ChiselGCFDataCreator.CANCEL_ACK);
				if ( !failed )
					Log.i("measurementCommand", "got CANCEL_ACK");
				else 
					Log.i("measurementCommand", "didn't get CANCEL_ACK");
			}
			else
				Log.i("measurementCommand", "couldn't send cancel");
			return 0;
		}
		// Reached when the start write or a status read fails, or when the interrupt was already
		// set before the first read; 1 equals SIGNAL_FAILED.
		return 1;
	}

	/**
	 * Records muscle and side for the history lookup and the coefficient tables, clears
	 * interrupted, then runs singleMeasurementAsync in the background; false means started, true
	 * means busy.
	 */
	public boolean singleMeasurement( String mu, String s )
	{
		boolean ret = true;
		if ( !isBusy )
		{
			ret = false;
			muscle = mu;
			side = s;
			isBusy = true;
			interrupted = false;
			new AsyncTask< Void, Void, Void >()
			{
				@Override
				protected Void doInBackground( Void... params )
				{
					new Runnable()
					{
						@Override
						public void run()
						{
							singleMeasurementAsync();
						}
					}.run();
					return null;
				}

				@Override
				protected void onPostExecute( Void result )
				{
					return;
				}
			}.execute();
		}
		return ret;
	}
	
	/**
	 * Common exit for a failed step: if interrupted made a blocking step fail, it is reported as a
	 * cancel, otherwise as a connection error; isBusy is cleared first.
	 */
	private void measurementExitCallback()
	{
		if (interrupted)
		{
			isBusy = false;
			listener.measurementCanceled();
		}
		else
		{
			isBusy = false;
			listener.connectionError();
		}
	}
	/**
	 * Takes one mq/fat reading, reports it through the listener and returns true on failure. The
	 * checks run in order: power up, device info if not yet known, feature bits, status, then
	 * charging and battery. The main loop runs once, and runs again only when the first result is
	 * an outlier against stored history; that repeat first waits for skin contact to be lost and
	 * then regained.
	 */
	public boolean singleMeasurementAsync()
	{
		boolean ret = true;
		if ( fakeMeasurement )
		{
			// each row: mq, fat, 32 impedance values
			double [] fake1 = {106.0, 30.2, 10.3047, 12.5664, 12.6133, 9.0, 49.625, 44.3672, 38.668, 34.5078, 7.16016,
					9.70703, 11.4453, 9.55078, 90.8984, 84.0039, 74.7695, 67.9727, 6.83203, 9.08984, 10.7383, 10.5742,
					93.7578, 87.8164, 79.8906, 73.7656, 19.1289, 22.707, 21.0039, 10.8984, 169.309, 153.312, 128.188,
					127.109};
			double [] fake2 = {118.49, 25.7, 3.16406, 5.76562, 9.81641, 12.2461, 41.7969, 39.0273, 36.2617, 33.2109,
					1.61328, 4.08594, 8.08594, 10.4922, 75.8711, 72.793, 68.875, 64.0391, 3.66406, 4.9375, 7.6875,
					8.72266, 83.9141, 81.0039, 76.9961, 72.8477, 1.5, 2.375, 5.22656, 6.16797, 211.152, 206.973,
					201.367, 194.281};
			double [] fake3 = {116.46, 27.5, 6.26562, 6.52344, 9.03516, 11.3711, 43.168, 41.6797, 39.4062, 36.7266,
					3.24219, 4.82422, 7.37891, 9.94922, 76.7305, 75.0508, 71.6719, 67.3281, 0.0, 1.58984, 3.90234,
					6.11719, 73.1523, 71.9727, 69.9492, 67.3398, 0.0, 0.890625, 3.625, 5.38672, 199.156, 203.914,
					200.172, 194.984};
			double [] fakeData = {117.0, 24.9, 4.55078, 9.86328, 13.7852, 13.3633, 43.5117, 37.8633, 32.8047, 29.1328,
					4.01562, 7.44531, 11.2617, 12.4219, 96.2969, 88.6758, 80.2852, 72.5352, 7.41406, 10.6602, 11.7656,
					122.805, 122.805, 114.695, 104.957, 95.6094, 4.67578, 5.87891, 8.41016, 7.83203, 255.0, 255.0,
					244.277, 230.672, 128.0, 23.9, 12.6328, 14.793, 15.6406, 14.9883, 42.0586, 36.4375, 31.5312,
					28.1914, 9.40625, 11.082, 12.9141, 14.4141, 91.8672, 83.5586, 74.8438, 67.1797, 10.2031, 12.2227,
					13.8086, 124.484, 124.484, 113.695, 102.715, 92.3164, 6.64453, 8.70312, 9.25781, 9.21875, 255.0,
					251.574, 232.809, 220.176, 119.0, 26.7, 8.71094, 12.9727, 16.5234, 16.8945, 46.4375, 40.3906,
					34.5312, 30.4531, 6.13672, 9.30859, 13.7266, 15.8164, 107.406, 98.5977, 88.2617, 78.2031, 11.1211,
					14.0469, 15.6367, 138.789, 138.789, 127.129, 113.812, 100.645, 6.59766, 8.71094, 10.293, 10.5156,
					255.0, 255.0, 255.0, 240.887, 117.0, 25.4, 8.74219, 12.8867, 14.875, 14.0195, 46.2344, 40.1602,
					34.707, 30.9883, 6.23828, 9.52734, 12.5156, 13.9297, 109.043, 99.4727, 89.4961, 80.2812, 9.36719,
					12.7891, 14.0625, 136.555, 136.555, 125.246, 112.297, 100.363, 5.42969, 6.25391, 8.50781, 8.19141,
					255.0, 255.0, 255.0, 255.0, 127.0, 24.4, 9.73438, 13.1133, 15.168, 13.7695, 45.082, 38.9375,
					33.6289, 30.3125, 7.23828, 9.49219, 12.6992, 13.6602, 103.586, 94.5625, 84.9141, 76.5898, 9.63281,
					12.7734, 13.9297, 139.531, 139.531, 128.465, 115.746, 103.957, 5.91797, 7.02344, 8.79688, 8.30469,
					255.0, 255.0, 255.0, 253.918, 118.0, 26.8, 7.84766, 13.0586, 15.1602, 13.8594, 47.7227, 41.0586,
					35.4219, 31.9648, 4.56641, 9.27344, 12.5391, 13.668, 113.887, 103.59, 93.1406, 84.1055, 8.45703,
					11.707, 13.1914, 143.324, 143.324, 131.992, 119.957, 108.516, 3.54297, 6.83594, 8.68359, 8.42188,
					255.0, 255.0, 255.0, 255.0, 117.0, 27.7, 9.41016, 13.2891, 15.2148, 14.5273, 48.25, 41.9727, 36.293,
					32.3125, 6.60156, 9.71875, 12.5898, 13.7773, 113.535, 103.449, 92.9492, 83.2852, 7.72656, 10.875,
					12.1797, 140.207, 140.207, 129.941, 119.309, 109.352, 8.59766, 6.35156, 8.27344, 7.93359, 255.0,
					255.0, 255.0, 255.0, 124.0, 27.8, 11.3594, 14.168, 15.7617, 15.4062, 49.1289, 42.7422, 36.9492,
					33.2031, 8.42188, 10.6758, 13.3281, 14.9375, 117.699, 107.535, 96.1133, 86.0312, 9.72266, 11.6602,
					14.1133, 153.188, 153.188, 140.816, 127.48, 114.684, 8.25391, 7.78906, 8.11719, 8.86328, 255.0,
					255.0, 255.0, 255.0, 118.0, 27.3, 10.9375, 14.7109, 15.4805, 14.9023, 50.2812, 43.2031, 37.2891,
					33.4102, 8.09375, 11.2852, 13.3477, 14.9805, 121.848, 110.523, 98.6211, 87.9492, 10.707, 12.4062,
					14.0352, 150.824, 150.824, 137.23, 123.656, 111.0, 6.75781, 8.12891, 8.82422, 9.26172, 255.0, 255.0,
					255.0, 255.0, 118.0, 26.7, 10.918, 14.4141, 15.6953, 14.3047, 46.707, 40.3594, 34.8203, 31.1602,
					7.29688, 10.1953, 12.4844, 13.3828, 106.215, 96.6328, 87.0234, 78.6016, 7.01172, 10.0, 11.6055,
					139.027, 139.027, 129.469, 119.379, 110.398, 6.06641, 5.875, 7.49609, 7.125, 255.0, 255.0, 255.0,
					255.0, 125.0, 27.4, 11.6445, 15.668, 16.25, 15.2344, 47.4805, 39.9727, 34.0234, 30.3672, 8.8125,
					12.0586, 13.7695, 15.1172, 113.387, 100.996, 89.1328, 79.3633, 10.7305, 12.3906, 14.1641, 144.465,
					144.465, 134.398, 120.246, 107.012, 7.14453, 8.39453, 8.69531, 8.90234, 255.0, 255.0, 255.0, 255.0,
					119.0, 27.0, 11.7305, 15.8711, 16.2266, 15.2305, 47.1367, 39.6523, 33.9492, 30.3125, 8.84766,
					11.9062, 13.4766, 14.668, 107.672, 96.5547, 85.707, 76.707, 9.65625, 12.2812, 14.1094, 144.258,
					144.258, 132.441, 119.434, 107.48, 6.98828, 7.38281, 8.24219, 8.38281, 255.0, 255.0, 255.0, 255.0};
			int fakeSize = 34;
			// Rows sit 34 values apart and are served in turn, wrapping to the first row once the
			// next one would start at or past the end of fakeData.
			int offset = currentFakeMeasurement * fakeSize;
			double[] fakes = fakeData;
			currentFakeMeasurement++;
			if ( currentFakeMeasurement * fakeSize >= fakeData.length )
				currentFakeMeasurement = 0;
			mq = (float) fakes[offset];
			fat = (float) fakes[offset+1];
			for ( int i = 0 ; i < 32 ; i++ )
			{
				z[i] = (float) fakes[offset+2+i];
			}
			listener.measurementWaitingForSkinContact();
			listener.measurementStarted();
			isBusy = false;
			listener.measurementFinished();
			return false;
		}

		Log.i("x", "CHZLConnector.singleMeasurementAsync 1");
		if ( powerUpCommand() )
		{
			measurementExitCallback();
			return true;
		}

		Log.i("x", "CHZLConnector.singleMeasurementAsync 2");
		if ( modelNumber < 0 && getInfoCommand() )
		{
			measurementExitCallback();
			return true;
		}

		Log.i("x", "CHZLConnector.singleMeasurementAsync 3");
		doFWMeasurement = haveFeatureBit( FAST_MEASUREMENT_BIT );

		if (getStatusCommand())
		{
			measurementExitCallback();
			return true;
		}

		Log.i("x", "CHZLConnector.singleMeasurementAsync 4");
		// On a hardware revision above 0, a device that reports charging is refused before
		// measuring.
		if ( revision > 0 && chg )
		{
			isBusy = false;
			listener.pluggedInError();
			return true;
		}
		
		if ( batteryVolts < ChiselConstants.MIN_BATTERY_VOLTS )
		{
			isBusy = false;
			Log.i("singleMeasurement", "dead battery");
			listener.lowBatteryError();
			return true;
		}
		else if ( batteryVolts < ChiselConstants.LOW_BATTERY_VOLTS )
		{
			Log.i("singleMeasurement", "low battery");
			listener.lowBatteryWarning();
		}

		// Without on-device measurement, the reference configs 0 and 1 are read once here and
		// reused by every calculateZ in the loop.
		if ( !doFWMeasurement )
		{
			if ( signalDetectLED() )
			{
				measurementExitCallback();
				return true;
			}
			if ( getRefs() )
			{
				measurementExitCallback();
				return true;
			}
		}

		float outLierMQ = 0.0f;
		float outLierFAT = 0.0f;
		boolean gotOutlier = false;
		int outlierCount = 0;
		boolean timedOut = false;

		getLatestMeasurement();
		ret = false;

		// outlierCount < 1 admits the first pass; after that only a pending outlier keeps the loop
		// running, and the repeat pass clears gotOutlier when it reaches the comparison below.
		while ( !ret && !timedOut && !interrupted && (gotOutlier || outlierCount < 1) )
		{
			outlierCount++;

			if ( doFWMeasurement )
			{
				int sdRet = SIGNAL_OK;
				// On a repeat pass the device is asked to wait for skin loss before it measures.
				if ( outlierCount > 1 )
				{
					Log.i("singleMeasurement","waiting for signal loss");
					listener.measurementWaitingForNoSkin();
					sdRet = measurementCommand( true, false );
				}
				else
				{
					Log.i("singleMeasurement", "waiting for signal gain");
					listener.measurementWaitingForSkinContact();
					sdRet = measurementCommand( false, false );
				}
				if ( sdRet == SIGNAL_FAILED )
					ret = true;
				else if ( sdRet == SIGNAL_TIMEOUT )
					timedOut = true;
			}
			else
			{
				// Locally, a repeat pass first waits for signal loss; every pass then waits for
				// signal gain on configs 2 and 3, reads configs 4 and 5 and computes mq and fat.
				// Each break leaves the loop with ret, interrupted or timedOut set for the exit
				// handling below.
				int signalDetectReturn = SIGNAL_OK;
				
				if ( outlierCount > 1 )
				{
					Log.i("singleMeasurement", "waiting for signal loss");
					listener.measurementWaitingForNoSkin();
					ret = loseSignalLED();
					if (ret || interrupted)
						break;
					signalDetectReturn = doSignalDetect( true );
					if ( interrupted )
						break;
					if ( signalDetectReturn == SIGNAL_FAILED )
					{
						ret = true;
						break;
					}
					else if ( signalDetectReturn == SIGNAL_TIMEOUT )
					{
						timedOut = true;
						break;
					}
				}
				Log.i("singleMeasurement", "waiting for signal gain");
				listener.measurementWaitingForSkinContact();
				ret = signalDetectLED();
				if ( ret || interrupted )
					break;
				signalDetectReturn = doSignalDetect( false );
				if ( interrupted )
					break;
				if ( signalDetectReturn == SIGNAL_FAILED )
				{
					ret = true;
					break;
				}
				else if ( signalDetectReturn == SIGNAL_TIMEOUT )
				{
					timedOut = true;
					break;
				}

				Log.i("singleMeasurement", "taking measurement");
				listener.measurementStarted();
				ret = measuringLED();
				if ( ret || interrupted )
					break;

				ret = finalConfigurations();
				if ( ret || interrupted )
					break;
				calculateMQFAT();
			}

			// Current time in minutes, the same unit as databaseTime, so dt below is the gap in
			// minutes since the stored reading.
			long newTime = CalendarUtil.getCalendarObjectForRawString( CalendarUtil.getStringDateForServerFromAimUnits(CalendarUtil.getTimeInAimUnits()) ).getTime().getTime();
			newTime /= 60000;
			Log.i("singleMeasurement", "mq=" + mq + " fat=" + fat + " current time=" + newTime);
			if ( !(ret || interrupted || timedOut) )
			{
				if ( !gotDatabase || newTime <= 0 )
					Log.i("singleMeasurement", "No previous measurement.  Storing new one.\n");
				else
				{
					long dt = (newTime - databaseTime);

					if (gotOutlier)
					{
						gotOutlier = false;
						// On the repeat pass, each value is averaged with the outlier only if it
						// lies closer to the outlier than to the stored value: mq 130, outlier 128
						// and stored 100 give 129.
						if ( Math.abs(mq - outLierMQ) < Math.abs(mq - databaseMQ) )
						{
							mq = (mq + outLierMQ) / 2.0f;
							Log.i("singleMeasurement", "Averaging outlier MQ\n");
						}
						else
							Log.i("singleMeasurement", "Using latest MQ\n");
						if ( Math.abs(fat - outLierFAT) < Math.abs(fat - databaseFat) )
						{
							fat = (fat + outLierFAT) / 2.0f;
							Log.i("singleMeasurement", "Averaging outlier Fat\n");
						}
						else
							Log.i("singleMeasurement", "Using latest Fat\n");
					}
					else if ( dt < ChiselConstants.TIME_CONSTANT && dt >= 0 )
					{
						// A recent reading that differs from history by more than DELTA_MQ or
						// DELTA_FAT is held as an outlier and triggers one more pass; otherwise it
						// is blended.
						if ( Math.abs(mq - databaseMQ) > ChiselConstants.DELTA_MQ || Math.abs(fat - databaseFat) > ChiselConstants.DELTA_FAT )
						{
							outLierMQ = mq;
							outLierFAT = fat;
							gotOutlier = true;
							Log.i("singleMeasurement", "Previous: " + databaseMQ + " " + databaseFat + " Got outlier.  Measuring again\n");
						}
						else
						{
							// Blends a quarter of the new value with three quarters of a
							// time-weighted mean, in which the stored value weighs TIME_CONSTANT
							// and the new one dt. New 120, stored 100 and dt 0 give 0.25*120 +
							// 0.75*100 = 105; at dt = TIME_CONSTANT the mean is 110 and the result
							// 112.5.
							mq = (float)(0.25 * mq + 0.75*(mq*dt + databaseMQ*ChiselConstants.TIME_CONSTANT) / (ChiselConstants.TIME_CONSTANT+dt));
							fat = (float)(0.25 * fat + 0.75*(fat*dt + databaseFat*ChiselConstants.TIME_CONSTANT) / (ChiselConstants.TIME_CONSTANT+dt));
							Log.i("singleMeasurement", "Blending MQ, Fat with previous: " + databaseMQ + " " + databaseFat);
						}
					}
					else
						Log.i("singleMeasurement", "Previous measurement too old.  Storing new one.\n");
				}
			}
		}
		
		// The user LED pattern is restored only when nothing failed, and a failure of that write
		// then counts as a connection error.
		if (!ret)
			ret = userLEDCommand();
		
		isBusy = false;
		// Sends one final callback in priority order: error, then cancel, then timeout, then
		// finished with mq and fat.
		if (ret)
			listener.connectionError();
		else if ( interrupted )
			listener.measurementCanceled();
		else if (timedOut)
			listener.measurementSignalTimeout();
		else
		{
			Log.i("singleMeasurement", "Final MQ="+mq+" FAT="+fat);
			listener.measurementFinished();
		}
		return ret;
	}
	
	public boolean continuousMeasurement( String mu, String s )
	{
		boolean ret = true;
		if ( !isBusy )
		{
			ret = false;
			muscle = mu;
			side = s;
			isBusy = true;
			interrupted = false;
			new AsyncTask< Void, Void, Void >()
			{
				@Override
				protected Void doInBackground( Void... params )
				{
					new Runnable()
					{
						@Override
						public void run()
						{
							continuousMeasurementAsync();
						}
					}.run();
					return null;
				}

				@Override
				protected void onPostExecute( Void result )
				{
					return;
				}
			}.execute();
		}
		return ret;
	}
	/**
	 * Streams readings from the device until stopped, keeping the one with the highest mq in
	 * bestMQ, bestFat and bestZ. It needs the fast-measurement feature bit because there is no
	 * local fallback, and it runs the same power, info, status, charging and battery checks as a
	 * single measurement.
	 */
	public boolean continuousMeasurementAsync()
	{
		boolean ret = true;
		bestMQ = 0.0f;
		bestFat = 100.0f;
		
		if ( powerUpCommand() )
		{
			measurementExitCallback();
			return true;
		}

		if ( modelNumber < 0 && getInfoCommand() )
		{
			measurementExitCallback();
			return true;
		}
	
		doFWMeasurement = haveFeatureBit( FAST_MEASUREMENT_BIT );

		if ( !doFWMeasurement )
		{
			isBusy = false;
			listener.invalidFirmwareError();
			return true;
		}
		
		if ( getStatusCommand() )
		{
			measurementExitCallback();
			return true;
		}

		if ( revision > 0 && chg )
		{
			isBusy = false;
			listener.pluggedInError();
			return true;	
		}

		if ( batteryVolts < ChiselConstants.MIN_BATTERY_VOLTS )
		{
			isBusy = false;
			Log.i("singleMeasurement", "dead battery");
			listener.lowBatteryError();
			return true;
		}
		else if ( batteryVolts < ChiselConstants.LOW_BATTERY_VOLTS )
		{
			Log.i("singleMeasurement", "low battery");
			listener.lowBatteryWarning();
		}

		if (interrupted)
		{
			isBusy = false;
			listener.measurementCanceled();
			return true;
		}
		listener.measurementWaitingForSkinContact();
		// Returns only on timeout, failure or interrupt; each finished reading along the way is
		// passed to measurementFinished from inside measurementCommand.
		int signalDetectReturn = measurementCommand( false, true );
		if (signalDetectReturn == SIGNAL_OK)
			ret = false;

		if (!ret)
			ret = userLEDCommand();
		isBusy = false;
		// A timeout is reported first. An interrupted run comes back as SIGNAL_OK, so it ends as a
		// cancel unless the final LED write failed.
		if (signalDetectReturn == SIGNAL_TIMEOUT)
			listener.measurementSignalTimeout();
		else if (ret)
			listener.connectionError();
		else if (interrupted)
			listener.measurementCanceled();
		return ret;
	}
}
