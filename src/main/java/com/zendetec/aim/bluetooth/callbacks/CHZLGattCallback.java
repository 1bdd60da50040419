/*
 * Connects to a Bluetooth LE device by stored MAC address and exchanges framed messages with it
 * using blocking calls built on semaphores that the GATT callbacks release. connectBlocking starts
 * the link and waits for the descriptor write (notifications enabled), the connection error path
 * or a disconnect. Outgoing frames go out in chunks, and each write acknowledgement in
 * onCharacteristicWrite sends the next chunk until writeLock is released. Incoming notifications
 * are put back together into frames, checked against their checksum and queued in receivedGCFs for
 * readBlocking. Scanning fills devices and rssis, which are ordered by signal strength, and when
 * not pairing it connects as soon as the stored MAC address appears.
 */
package com.zendetec.aim.bluetooth.callbacks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.zendetec.aim.bluetooth.AimGenericCommunicationFrameCreator;
import com.zendetec.aim.bluetooth.GenericCommunicationFrame;
import com.zendetec.aim.bluetooth.chisel.CHZLConnector;
import com.zendetec.aim.bluetooth.chisel.CHZLListener;
import com.zendetec.aim.bluetooth.chisel.ChiselGCFDataCreator;
import com.zendetec.aim.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CHZLGattCallback extends ZendetecBluetoothBaseGattCallback {
	private   final static String 			AIM_SERVICE_UUID= "b2c3b1d6-21d9-4c18-a77c-80adb7521691";
	
	/**
	 * Timeouts in milliseconds for the blocking waits on the matching semaphores.
	 */
	private static final int CONNECT_TIMEOUT=	20000;
	private static final int SCAN_TIMEOUT	=	10000;
	private static final int WRITE_TIMEOUT	=	4000;
	private static final int READ_TIMEOUT	=	4000;
	private static final int DISCONNECT_TIMEOUT=4000;

	public boolean isConnected=false;
	public String deviceMAC=null;
	public boolean isPairing=false;
	public boolean isScanning=false;
	private boolean interrupted=false;
	private boolean readCanceled=false;
	

	/**
	 * Parallel lists in which index i of rssis is the signal strength of devices[i], kept in
	 * descending order by scanCallback.
	 */
	public Vector<BluetoothDevice> devices=new Vector<BluetoothDevice>();
	public Vector<Integer> rssis=new Vector<Integer>();
	protected Semaphore scanningLock=null;
	
	BluetoothDevice        mChiselDevice;
	BluetoothAdapter.LeScanCallback mLeScanCallback;
	/**
	 * Tells onConnectionStateChange that a disconnect was requested, so it releases disconnectLock
	 * instead of treating the drop as a lost connection.
	 */
	public boolean wantDisconnect = false;
	
	private Semaphore writeLock=null;
	/**
	 * Gets one permit for each frame that passes its checksum, and one when a read is cancelled or
	 * the link drops, so a waiting readBlocking wakes up.
	 */
	protected Semaphore readLock=new Semaphore(0,true);
	protected Semaphore initLock=null;
	protected Semaphore disconnectLock=null;
	
	protected final static int		MAX_GCFS=8;
	protected Object			receivedLock=new Object();
	/**
	 * Fixed-size FIFO of verified frames under receivedLock, holding at most MAX_GCFS frames; a
	 * frame that arrives when it is full is discarded, but readLock is still released.
	 */
	protected GenericCommunicationFrame[]	receivedGCFs=new GenericCommunicationFrame[MAX_GCFS];
	protected int				totalReceived=0;
	public GenericCommunicationFrame 	response=null;
	
	
	private Context context = null;
	
	BluetoothAdapter               mBluetoothAdapter;
	public CHZLListener listener=null;
	
	public CHZLGattCallback(Context context) {
		super(context);
		
		this.context = context;		
        final BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        
        mLeScanCallback = new BluetoothAdapter.LeScanCallback()
        {
            @Override
            public void onLeScan(BluetoothDevice device,int rssi,byte[]scanRecord)
            {
                scanCallback(device,rssi,scanRecord);
            }
        };
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		// Any exit here releases initLock so that a waiting connectBlocking returns before
		// CONNECT_TIMEOUT and then reports failure through isConnected.
		if (status == GATT_ERROR) {
			isConnected=false;
            initLock.release();
		} else if (newState==BluetoothGatt.STATE_DISCONNECTED) {
			isConnected=false;
			
			if (wantDisconnect) {
				wantDisconnect=false;
				if (disconnectLock!=null) {
					disconnectLock.release();
				}
			} else {
				Log.i("onConnectionStateChange","Disconnected by AIR! Damn you AIR!");
				// The drop was not requested, so blocked reads and a pending connect are woken
				// early rather than waiting for their timeouts.
				readLock.release();
	            initLock.release();	            
	            if (listener!=null) {
	            	listener.connectionLost();
	            }
			}
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		super.onServicesDiscovered(gatt, status);
		if ( status != BluetoothGatt.GATT_SUCCESS )
		{
			Log.i(TAG,"Failed to find GATT services -- ");
			isConnected=false;
            initLock.release();		
		}
	}



	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
		//notifications are enabled, so the connection is ready
		mGatt = gatt;
		isConnected=true;
        initLock.release();
	}
	
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);
		
		mGatt = gatt;
	    // A zero mGCFSize means no frame is being assembled, so this packet must begin with the
	    // 4-byte sync code, a little-endian 32-bit total length at bytes 4 to 7, and the command
	    // at byte 9.
	    if(mGCFSize == 0) {
	        //this is a new command. we therefore have to find first if this new command is sane/sync. 
    		byte[] data = characteristic.getValue();
    		byte [] sc=ChiselGCFDataCreator.getChiselSyncCode();
	        boolean match_sync = (data != null) && (data.length >= 10) &&
	        					 ((data[0]==sc[0]) && (data[1]==sc[1]) &&
	        					  (data[2]==sc[2]) && (data[3]==sc[3]));
	           
	        if(match_sync) {
	          //leave the prefix and get all fields of the GCF
	          mGCFSize = ByteUtil.littleEndianByteArrayToInt(Arrays.copyOfRange(data, 4, 8));
	          
	          //length must be at least the minimum CHISEL GCF size of 14 bytes
	          if(mGCFSize < GenericCommunicationFrame.COMMAND_SIZE_IN_BYTES_WITHOUT_DATA) {
	              // A length smaller than the header size is rejected and the packet is ignored,
	              // so the next packet is again checked for the sync code.
	              mGCFSize = 0;  
	          } else {
	              mCurrentCommand = data[9];
	              mByteArrayOutputStream=new ByteArrayOutputStream();
	          }
	        }
	      }
	      
	      if(mGCFSize > 0)
	      {
	        try {
	          // The whole packet is appended, so the stream may end up longer than mGCFSize; only
	          // the first mGCFSize bytes are used for the checksum.
	          mByteArrayOutputStream.write(characteristic.getValue());
	        } catch (IOException e) {
	          e.printStackTrace();
	        }
	        
	        if(mByteArrayOutputStream.size() >= mGCFSize)
	        {
	            byte[] chiselGCF = mByteArrayOutputStream.toByteArray();
	            int fcs=0;
	            // The checksum is the sum of the first mGCFSize-4 bytes, each taken as unsigned,
	            // compared with the 32-bit value stored in the last four bytes; for mGCFSize 20 it
	            // sums bytes 0 to 15 and reads the expected value at offset 16.
	            int expectedFcs=CHZLConnector.readInt32(chiselGCF, (int)(mGCFSize-4));
	        	for (int y=0;y<(mGCFSize-4);y++) {
	        		fcs+=ByteUtil.applyByteMask(chiselGCF[y]);
	        	}
	        	if (fcs==expectedFcs) {
					synchronized (receivedLock) {
						if (totalReceived<MAX_GCFS) {
					        receivedGCFs[totalReceived]=new GenericCommunicationFrame(mByteArrayOutputStream.toByteArray());
							totalReceived++;
						}
					}
					readLock.release();
	        	} else {
		        	Log.i("x", "CHZLGattCallback.onCharacteristicChanged FCS mismatch "+fcs+" "+expectedFcs);
		        }
	            //clean up and reset counters
	            mGCFSize = 0;
	            mCurrentCommand = 0;
	        }
	      }
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic ,int status) {
		super.onCharacteristicWrite(gatt, characteristic ,status);
		// A raw transfer is active while rawOffset is below rawEnd; otherwise the acknowledgement
		// belongs to the mGCFValue frame stream.
		if (rawOffset<rawEnd) {
			// Each acknowledgement means the previous chunk was sent; with a chunk size of 20 and
			// a length of 50 the chunks are 0–20, 20–40 and 40–50, and the fourth acknowledgement
			// releases writeLock.
			rawOffset+=MAX_BYTES_PER_TRANSFER;
			if (rawOffset>=rawEnd) {
				writeLock.release();
			} else {
        		int fragment=MAX_BYTES_PER_TRANSFER;
        		if ((rawOffset+fragment)>rawEnd) {
        			fragment=rawEnd-rawOffset;
        		}
				mCharacteristic.setValue(Arrays.copyOfRange(rawBytes, rawOffset, rawOffset+fragment));
				gatt.writeCharacteristic(mCharacteristic);
			}
		} else {
			if (mBytesSent>=mGCFValue.length) {
				writeLock.release();
			} else {
				if ((mBytesSent+MAX_BYTES_PER_TRANSFER) > mGCFValue.length) {
					// This is the last, shorter chunk; mBytesSent still moves ahead by a full
					// chunk, which overshoots the length, and the next acknowledgement then meets
					// the check above and releases writeLock.
					mCharacteristic.setValue(Arrays.copyOfRange(mGCFValue, mBytesSent, mBytesSent + (mGCFValue.length-mBytesSent)));
					mBytesSent += MAX_BYTES_PER_TRANSFER;
				} else {
					mCharacteristic.setValue(Arrays.copyOfRange(mGCFValue, mBytesSent, mBytesSent + MAX_BYTES_PER_TRANSFER));
					mBytesSent += MAX_BYTES_PER_TRANSFER;            
				}

				gatt.writeCharacteristic(mCharacteristic);
			}
		}
	}

	//called by scanCallback AND connectBlocking
	//returns false if a connection to the device was started
	private boolean connectIfMatches(BluetoothDevice device) {
		// Returns false when a connection was started, because the device address equals
		// deviceMAC. Any active scan is stopped first, so no second connect is started from
		// scanCallback.
		boolean didNotConnect=false;
		if ( (device.getAddress().equals(deviceMAC)) ) {
			if (isScanning) {
				isScanning=false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
	    	mChiselDevice=device;
	    	mChiselDevice.connectGatt(mContext, false, this);
		} else {
			didNotConnect=true;
		}
    	return didNotConnect;
    }
	
	/**
	 * Returns true on failure. It clears the frame assembly and the received queue, then tries the
	 * device built from deviceMAC, then the devices found in earlier scans, and then a fresh scan
	 * unless pairing. It then waits for the GATT callbacks to release initLock.
	 */
	public boolean connectBlocking() {
		boolean failed=true;
		
		if (isConnected) {
			//do nothing
		} else {
	        if (deviceMAC==null) {
	        	Log.i("connectBlocking","not paired");
				return failed;
	        }
	    	
			mGCFSize = 0;
			synchronized (receivedLock) {
				totalReceived=0;
			}
	    	
	    	
	    	Log.i("connectBlocking","connecting to "+deviceMAC);
	    	
	        // A new semaphore for each attempt, so a stale permit left from an earlier connection
	        // cannot end this wait.
	        initLock=new Semaphore(0,true);
	    	boolean gotIt=false;
	    	final BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
	        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
	        
	        try
	        {
	        	mChiselDevice=bluetoothAdapter.getRemoteDevice(deviceMAC);
	        }
	        catch ( Exception e ) {
	        	Log.i("connectBlocking","Exception");
	    }
	    	
	        if (mChiselDevice!=null) {
	        	gotIt=!connectIfMatches(mChiselDevice);
	        }
	        if (!gotIt) {
		        //fallback
		        for (int i=0;i<devices.size();i++ ) {
		        	if (!connectIfMatches(devices.get(i))) {
		        		gotIt=true;
		        		break;
		        	}
		        }
	        }
	        
	        if (!isPairing && !gotIt) {
		        //now start scan, in case the device has fallen off the vectors while we were talking
		        resetScanTables();
		        isScanning=true;
			    bluetoothAdapter.startLeScan(mLeScanCallback);	
	        }
	        boolean timeout=false;
	        
	    	try {
				if (!initLock.tryAcquire(CONNECT_TIMEOUT,TimeUnit.MILLISECONDS)) {
					timeout=true;
				}
			} catch (InterruptedException e)
			{
				return failed;
			}

	        
	        // Stops a scan that found no match within the timeout, and one that scanCallback has
	        // not already stopped.
	        if (isScanning) {
	        	isScanning=false;
	        	Log.i("CHZLGattCallback","connectBlocking stopping scan");
	        	Log.i("CHZLGattCallback","connectBlocking done");
	            bluetoothAdapter.stopLeScan(mLeScanCallback);
	        }
	        
	        if (timeout) {
	        	Log.i("connectBlocking","timed out");
				return failed;
	        }
		}
		
        Log.i("connectBlocking","isConnected="+isConnected);	
        if (isConnected) {
        	failed=false;
        }
		return failed;
	}
	
	/**
	 * Returns false once a disconnect was requested, even if DISCONNECT_TIMEOUT ran out; it
	 * returns true only when there is no GATT handle or no connection.
	 */
	public boolean disconnectBlocking() {
    	boolean failed=true;
    	
    	if (mGatt != null)
    	{
    		if(isConnected){
        		wantDisconnect = true;
        		disconnectLock=new Semaphore(0,true);
            	disconnectFromGATT(mGatt);
        		boolean timeout=false;
        		try {
					if (!disconnectLock.tryAcquire(DISCONNECT_TIMEOUT,TimeUnit.MILLISECONDS)) {
						timeout=true;
					}
				} catch (InterruptedException e)
				{
					return failed;
				}
        		if (timeout) {
        			Log.i("disconnectBlocking","timed out");
        		} else {
                	Log.i("disconnectBlocking","disconnected");
        		}
        		wantDisconnect=false;
            	isConnected=false;
            	failed=false;
    		}
    	}
    	
    	return failed;
	}
	
	private byte[] rawBytes;
	private int rawOffset;
	private int rawEnd;
	
	/**
	 * Sends value[offset, offset+length) in chunks of MAX_BYTES_PER_TRANSFER and returns true if
	 * the last acknowledgement did not arrive within WRITE_TIMEOUT. The raw fields are cleared
	 * afterward so later acknowledgements take the frame path.
	 */
	public boolean writeRawToCharacteristic(byte[] value, int offset, int length) {
		rawBytes=value;
		rawOffset=offset;
		rawEnd=offset+length;
		writeLock=new Semaphore(0,true);
		
		if (length>MAX_BYTES_PER_TRANSFER) {
			mCharacteristic.setValue(Arrays.copyOfRange(value, offset, offset+MAX_BYTES_PER_TRANSFER));
		} else {
			mCharacteristic.setValue(Arrays.copyOfRange(value, offset, offset+length));
		}
		mGatt.writeCharacteristic(mCharacteristic);

		boolean timeout=true;
		try {
			if (!writeLock.tryAcquire(WRITE_TIMEOUT,TimeUnit.MILLISECONDS)) {
				timeout=true;
			} else {
				timeout=false;
			}
		} catch (InterruptedException e)
		{
			rawBytes=null;
			rawOffset=0;
			rawEnd=0;
			return timeout;
		}
		rawBytes=null;
		rawOffset=0;
		rawEnd=0;
		return timeout;
	}
	
	/**
	 * Wraps data in a frame whose length field is the payload size plus the fixed header size. It
	 * returns true if the frame-stream acknowledgements do not release writeLock within
	 * WRITE_TIMEOUT.
	 */
	public boolean writeBlocking(byte[] data, byte[] command) {
		boolean failed=true;
		
		writeLock=new Semaphore(0,true);
        GenericCommunicationFrame gcf = new GenericCommunicationFrame(ByteUtil.intTo32BitByteArray(data.length+GenericCommunicationFrame.COMMAND_SIZE_IN_BYTES_WITHOUT_DATA), command,data,ChiselGCFDataCreator.getChiselSyncCode());
        writeGCFToCharacteristic(gcf);
        
		boolean timeout=false;
		try {
			if (!writeLock.tryAcquire(WRITE_TIMEOUT,TimeUnit.MILLISECONDS)) {
				timeout=true;
			}
		} catch (InterruptedException e)
		{
			return failed;
		}
		failed=timeout;
		return failed;
	}
	
	/**
	 * Returns true on timeout, cancel or interrupt. It takes queued frames in order and throws
	 * away each one whose first command byte does not match command[0], so unrelated replies are
	 * lost. It stops at the first match, which is left in response.
	 */
	public boolean readBlocking(byte[] command) {
		boolean failed=true;
		boolean gotIt=false;
		boolean timeout=false;
		readCanceled=false;
		
		while (!gotIt) {
			boolean needWait=true;
			synchronized (receivedLock) {
				if (totalReceived>0) {
					needWait=false;
				}
			}

			if (needWait) {
				try {
					if (!readLock.tryAcquire(READ_TIMEOUT,TimeUnit.MILLISECONDS)) {
						timeout=true;
					}
				} catch (InterruptedException e)
				{
					return failed;
				}
			}
			
			if (readCanceled) {
				return failed;
			}

			if (!timeout) {
				synchronized (receivedLock) {
					while (totalReceived>0 && !gotIt) {
						response=receivedGCFs[0];
						//bubble up here
						for (int i=0;i<(totalReceived-1);i++) {
							receivedGCFs[i]=receivedGCFs[i+1];
						}

						// Nulls the slots from the old last index onward, so the moved-up tail
						// does not keep a duplicate reference.
						for (int i=totalReceived-1;i<MAX_GCFS;i++) {
							receivedGCFs[i]=null; //because we have copied the reference to response
						}
						totalReceived--;
						if (response.getCommand()[0]==command[0]) {
			        		gotIt=true;
			        	}
					}
				}
			} else {
				Log.i("readBlocking","timed out");
				return failed;
			}
		}
		failed=false;
		return failed;
	}
	
	/**
	 * Setting the flag before release means the woken reader sees readCanceled and returns failure
	 * instead of reading the queue.
	 */
	public void cancelRead() {
		readCanceled=true;
		readLock.release();
	}

    public void resetScanTables() {
        devices.clear();
        rssis.clear();
        interrupted = false;     
        isScanning=false;
    }
	
    private void scanCallback(BluetoothDevice device, int rssi,byte[]scanRecord)
    {
			// Only advertisements named "SKULCHZL" are taken, and only while a scan is active and
			// no connection exists; duplicates are recognised by address.
			if ( !isConnected && (isScanning) && (device.getName() != null) && (device.getName().equals("SKULCHZL")) ) {
		    		boolean gotIt=false;
		    		for (int i=0;i<devices.size();i++)
		    		{
		    			if (devices.get(i).getAddress().equals(device.getAddress())) {
		    				gotIt=true;
		    				break;
		    			}
		    		}
		            if (!gotIt) {
		            	//keep the devices sorted by signal strength, strongest first
		            	for (int i=0;i<rssis.size();i++)
		            	{
		            		// Inserts before the first weaker entry, so a new device with rssi -50
		            		// goes ahead of an existing -70 and after an existing -40.
		            		if (rssis.get(i)<rssi) {
		            			devices.insertElementAt(device, i);
		            			rssis.insertElementAt(rssi, i);
		            			gotIt=true;
		            			break;
		            		}
		            	}

		    			if (!gotIt) {
		    				devices.add(device);
		    				rssis.add(rssi);
		    			}
		    			
			    		if (!isPairing) {
			            	connectIfMatches(device);
			            }
			    		Log.i("CHZLGattCallback","scanCallback got "+device.getAddress());
		            }
			}
    }

	
	/**
	 * Blocks for up to SCAN_TIMEOUT, or until stopScanning releases scanningLock, while
	 * scanCallback fills the device lists without connecting when isPairing is set.
	 */
	public void pairScanning() {
		if (!isScanning) {
			isScanning=true;
			scanningLock=new Semaphore(0,true);
		    mBluetoothAdapter.startLeScan(mLeScanCallback);

		    try
		    {
		        scanningLock.tryAcquire(SCAN_TIMEOUT,TimeUnit.MILLISECONDS);
		    } catch (InterruptedException e)
		    {
		    }
		    Log.i("CHZLGattCallback","pairScanning stopping");
			isScanning=false;
		    mBluetoothAdapter.stopLeScan(mLeScanCallback);
		    
		    for (int i=0;i<devices.size();i++) {
		    	Log.i("CHZLGattCallback","pairScanning "+devices.get(i).getAddress()+" "+rssis.get(i));
		    }
		}
	}
	
	public void stopScanning()
	{
	    interrupted = true;
	    if (isScanning) {
	    	scanningLock.release();
	    }
	}
	
	public boolean sendFirmware(byte[] contents, int size) {
		boolean failed=true;
		
		// Writes the 16-bit value 80 at byte 14 of contents, drops the first 10 bytes, and sends
		// the rest as a firmware-update frame. It needs size of at least 10 and a listener that is
		// not null.
		CHZLConnector.writeInt16(contents, 14, 80);
		
        byte[]firmware=new byte[size-10];
        System.arraycopy(contents, 10, firmware, 0, size-10);
		GenericCommunicationFrame gcf = new GenericCommunicationFrame(mContext, ByteUtil.intTo32BitByteArray(firmware.length+GenericCommunicationFrame.COMMAND_SIZE_IN_BYTES_WITHOUT_DATA), AimGenericCommunicationFrameCreator.GCF_CMD_BT_FIRMWARE_UPDATE,firmware);
		
		int offset=0;
		// Sends the frame in pieces of 80 bytes and waits for a firmware-update reply after each
		// one; a frame value of 200 bytes goes out as 80, 80 and 40, with progress reported as 80,
		// 160 and 200 of 200.
		while (offset<gcf.getValue().length) {
			int fragment=80;
			if ((offset+80)>gcf.getValue().length) {
				fragment=gcf.getValue().length-offset;
			}
			if (writeRawToCharacteristic(gcf.getValue(), offset, fragment)) {
				Log.i("sendFirmware","write timed out");
				return failed;
			}
			if (readBlocking(new byte[]{AimGenericCommunicationFrameCreator.GCF_CMD_BT_FIRMWARE_UPDATE_REPLY})) {
				Log.i("sendFirmware","read timed out");
				return failed;
			}
			listener.firmwareProgress(offset+fragment,gcf.getValue().length);
			offset+=fragment;
		}
		
		failed=false;
		return failed;
	}
}
