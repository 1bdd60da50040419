/*
 * Drives the CHZLTest bench screen against the stub Chisel; its buttons write each answer to a
 * debug text. It also checks directly that CHZLGattCallback keeps a second queued reply for the
 * read that asks for it.
 */
package com.zendetec.aim.ui.dummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.bluetooth.callbacks.CHZLGattCallback;
import com.zendetec.aim.devices.ChiselTestBase;

import org.junit.Test;

import stubs.devices.BleDevice;
import stubs.devices.Chisel;

public class CHZLTestTest extends ChiselTestBase {

    @Test
    public void benchCommandsReachTheChiselAndShowItsAnswers() throws Exception {
        chiselPaired();
        chisel.reading(SKIN);
        CHZLTest bench = start(CHZLTest.class);
        TextView debug = (TextView) bench.findViewById(R.id.debug_output);

        bench.findViewById(R.id.power_on).performClick();
        // The debug text grows with every answer, so the later checks look for their line anywhere
        // in it.
        until("powered up", () -> debug.getText().toString().endsWith("powered up\n"));
        assertTrue(chisel.poweredUp);
        bench.findViewById(R.id.print_status).performClick();
        until("the status", () -> debug.getText().toString().contains("battery V=3.9\n"));
        bench.findViewById(R.id.retrieve_info_button).performClick();
        until("the info", () -> debug.getText().toString().contains("firmwareVersion=1.2.0.0\nfeatureBits=0 0 0 1\nserial='CHZL-000042'\n"));
        bench.findViewById(R.id.measure_muscle).performClick();
        // The bench measures the right biceps of a man: 65 * 0.60 + 55 (see ChiselTestBase.SKIN)
        until("the measurement", () -> debug.getText().toString().contains("current=94.0 26.4 "));
    }

    @Test
    public void aReplyWithAnotherQueuedBehindItIsTheOneRead() {
        CHZLGattCallback link = new CHZLGattCallback(app);
        // Reusing one characteristic means the 0x92 value overwrites the 0x91 one, so the first
        // read finds 0x91 only if the callback kept the bytes when each change arrived.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BleDevice.CHARACTERISTIC, 0, 0);
        // the status reply, then the LED reply, before the app reads either
        for (int command : new int[]{0x91, 0x92}) {
            characteristic.setValue(BleDevice.frame(Chisel.SYNC, 0, command, new byte[]{0}));
            // The gatt argument is null, so the callback gets each frame without a real link.
            link.onCharacteristicChanged(null, characteristic);
        }

        // Asking for 0x91 must not drop the 0x92 reply queued behind it, which the next read must
        // still find; readBlocking gives false for both here.
        assertFalse(link.readBlocking(new byte[]{(byte) 0x91}));
        assertEquals((byte) 0x91, link.response.getCommand()[0]);
        assertFalse(link.readBlocking(new byte[]{(byte) 0x92}));
        assertEquals((byte) 0x92, link.response.getCommand()[0]);
    }
}
