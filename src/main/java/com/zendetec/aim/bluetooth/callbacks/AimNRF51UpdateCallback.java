/*
 * Sends a firmware image to the device over GATT in 1000-byte segments, and reports progress,
 * completion and errors to the Context, which must implement UpdateProgressListener. The
 * constructor reads the stream into one buffer and patches it into a frame: cipher bytes at 0 to
 * 3, the total size at 4, a zero at 8, the update command at 9, the segment size at 14 and a
 * checksum at the end. Once the descriptor write completes, the first segment is written. Each
 * valid, complete reply then sends the next segment, until offset reaches dataSize.
 */
package com.zendetec.aim.bluetooth.callbacks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.util.Log;

import com.zendetec.aim.bluetooth.AimGenericCommunicationFrameCreator;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.ui.dummy.GCFActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class AimNRF51UpdateCallback extends ZendetecBluetoothBaseGattCallback
{
	final int MAX_SIZE = 1048576;
	final int SEGMENT_SIZE = 1000;
	byte[] data = new byte[MAX_SIZE];
	int dataSize = 0;
	/**
	 * Start of the next segment in data. It advances by a full SEGMENT_SIZE each time, so after
	 * the last segment it can pass dataSize.
	 */
	int offset = 0;
	AimNRF51UpdateCallback.UpdateProgressListener mUpdateProgressListener;

	public AimNRF51UpdateCallback(Context context, FileInputStream is)
	{
		super(context);
		// This cast throws ClassCastException if the Context does not implement the listener.
		mUpdateProgressListener = (AimNRF51UpdateCallback.UpdateProgressListener)context;
		int bytesRead = 0;
		try {
			bytesRead = is.read(data, 0, MAX_SIZE);
		} catch (IOException e) {
			Log.v("AimNRF51UpdateCallback", "AimNRF51UpdateCallback: Couldn't read data");
			e.printStackTrace();
			// dataSize stays 0, so nothing is sent once connected.
			mUpdateProgressListener.error();
			return;
		}
		Log.v("AimNRF51UpdateCallback", "AimNRF51UpdateCallback: Read " + bytesRead + " bytes");

    	BluetoothSharedPreferenceManager BSPreferenceManager = new BluetoothSharedPreferenceManager(context);
    	byte[] cypher = BSPreferenceManager.getCipher();
    	data[0] = cypher[0];
    	data[1] = cypher[1];
    	data[2] = cypher[2];
    	data[3] = cypher[3];
    	// Four extra bytes are kept for the checksum, which goes right after the bytes read: 2500
    	// bytes read gives dataSize 2504, with the checksum at bytes 2500 to 2503.
    	dataSize = bytesRead + 4;
    	AimBluetoothDebugCallback.write_int32(data, 4, dataSize);

    	data[8] = (byte)0x00;
    	data[9] = AimGenericCommunicationFrameCreator.GCF_CMD_BT_FIRMWARE_UPDATE[0];
    	AimBluetoothDebugCallback.write_int16(data, 10+4, SEGMENT_SIZE);

    	int checksum = 0;
    	// The checksum is the unsigned sum of every byte before its own slot. It is taken after
    	// the header fields above are patched in, so it covers them too.
    	for(int i=0; i<dataSize-4; i++)
    	{
    		checksum += data[i] & 0x00ff;
    	}
    	AimBluetoothDebugCallback.write_int32(data, dataSize-4, checksum);
    	GCFActivity.sendDebugText("Writing nrf51.bin\n");
	}
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
	{
		super.onDescriptorWrite(gatt, descriptor, status);
		if (dataSize == 0) {
			disconnectFromGATT(gatt);
			return;
		}
		writeSegment(gatt);
	}
	
	public void writeSegment(BluetoothGatt gatt)
	{
		Log.v("AimNRF51UpdateCallback", "onDescriptorWrite 1 offset=" + offset + " dataSize=" + dataSize);
		
		int numBytesToSend = SEGMENT_SIZE;
		// The last segment is cut short: with dataSize 2504 the segments run 0 to 1000, 1000 to
		// 2000 and 2000 to 2504, so the last one is 504 bytes long.
		if((offset + SEGMENT_SIZE) > dataSize)
			numBytesToSend = dataSize - offset;
		
		mGCFValue = Arrays.copyOfRange(data, offset, offset + numBytesToSend);
		offset += SEGMENT_SIZE;
		// Progress is reported from the advanced offset, so for dataSize 2504 the calls pass 1000,
		// 2000 and 3000.
		mUpdateProgressListener.progress(dataSize, offset);
		

		// Only the first 20 bytes of the segment (all of a shorter one) go out here; mBytesSent
		// records that much as sent.
		final int payloadSize = Math.min(MAX_BYTES_PER_TRANSFER, mGCFValue.length);
		byte[] payload = Arrays.copyOfRange(mGCFValue, 0, payloadSize);
		mBytesSent = payloadSize;

		mCharacteristic.setValue(payload);
		gatt.writeCharacteristic(mCharacteristic);
	}
	
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
	{
		super.onCharacteristicChanged(gatt, characteristic);
		Log.v("AimNR51UpdateCallback", "onCharacteristicChanged 1");
		
		AimBluetoothDebugCallback.printBuffer(mCharacteristic.getValue(), 0, mCharacteristic.getValue().length);
		
		boolean isValid = isGCFValid(gatt, characteristic, AimGenericCommunicationFrameCreator.GCF_CMD_BT_FIRMWARE_UPDATE_REPLY);
		if(isValid && mHasFullGCF)
		{
			// A segment goes out only after the reply to the previous one. An offset at or past
			// dataSize means the last segment has been acknowledged.
			if(offset >= dataSize)
			{
				GCFActivity.sendDebugText("Success\n");
				mUpdateProgressListener.completed();
				
				Log.v("AimNR51UpdateCallback", "onCharacteristicChanged 2");
				disconnectFromGATT(gatt);
			}
			else
				writeSegment(gatt);
		} else if (!isValid) {
			// isGCFValid has disconnected, so the transfer stops. A partial reply waits for the rest.
			GCFActivity.sendDebugText("Failed\n");
			Log.v("AimNR51UpdateCallback", "onCharacteristicChanged 3");
			mUpdateProgressListener.error();
		}
	}
	
	public interface UpdateProgressListener
	{
		public void progress(int total, int progress);
		public void completed();
		public void error();
	}
}
