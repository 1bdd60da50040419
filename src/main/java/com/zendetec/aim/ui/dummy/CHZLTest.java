/*
 * A debug screen for a chisel device. It loads the Settings file, records the chisel as the
 * selected device, gets the shared CHZLConnector and points it at the address saved in Bluetooth
 * preferences, then wires each button to one connector command. The connector reports back through
 * the CHZLListener methods, and most of them just turn the event into a line of text. All text
 * goes through sendDebugText, which posts it to the static handler; the handler appends it to the
 * debug_output view of whichever instance last set myActivity. A successful pairing saves the
 * device MAC, and a finished measurement is stored through MeasurementDbManager.
 */
package com.zendetec.aim.ui.dummy;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.bluetooth.chisel.CHZLConnector;
import com.zendetec.aim.bluetooth.chisel.CHZLListener;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.LauncherActivity;
import com.zendetec.aim.util.ChiselDataUtil;
import com.zendetec.aim.util.FloatUtil;

public class CHZLTest extends Activity implements CHZLListener
{
    public static  Settings settings;
    /**
     * Set in onCreate and read by the static handler; while it is null, posted debug text is
     * dropped rather than appended.
     */
    public static CHZLTest myActivity = null;
    private static final String TAG = CHZLTest.class.getSimpleName();

    /**
     * Created with the no-argument Handler constructor, so it delivers messages on the looper of
     * the thread that loads this class. Message code 0 carries a String to append, and every other
     * code is ignored.
     */
    static Handler handler = new Handler()
    {
        @Override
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

    /**
     * Assigned in initCHZL, which onCreate runs before any click listener is attached, so the
     * buttons find it set.
     */
    CHZLConnector chzl = null;

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be set before anything posts debug text, or the handler discards that text.
        myActivity = this;
        setContentView(R.layout.chzl_test);

        settings = new Settings(this);
        settings.loadFile();
        settings.dumpFile();

        // Runs before the listeners below are wired, because each of them calls chzl directly.
        initCHZL();

        findViewById(R.id.select_pairing_button).setOnClickListener( new OnClickListener(){
            @Override
            public void onClick(View v) {
                chzl.selectPairing();
            }
        });
        findViewById(R.id.pair_button).setOnClickListener( new OnClickListener(){
            @Override
            public void onClick(View v) {
                chzl.finishPairing();
            }
        });


        findViewById(R.id.cancel_pairing_button).setOnClickListener( new OnClickListener(){
            @Override
            public void onClick(View v) {
                chzl.cancelPairing();
            }
        });

        findViewById(R.id.retrieve_info_button).setOnClickListener( new OnClickListener(){
            public void onClick(View v) {
                chzl.getInfo();
            }
        });

        Button statusButton = (Button) findViewById(R.id.print_status);
        statusButton.setOnClickListener(new OnClickListener()
                                     {
                                         public void onClick(View v) { chzl.getStatus(); }
                                     }
        );


        findViewById(R.id.run_program).setOnClickListener(new OnClickListener()
        {
            Activity activity;
            @Override
            public void onClick(View v)
            {
                // Starts LauncherActivity with LAUNCH_MAIN_APP_EXTRA set to true, then finish
                // removes this test screen so Back does not return to it.
                Intent myIntent = new Intent(getApplicationContext(), LauncherActivity.class);
                myIntent.putExtra("LAUNCH_MAIN_APP_EXTRA", true);
                startActivity(myIntent);
                finish();
            }

            public OnClickListener setActivity (Activity act){
                this.activity = act;
                return this;
            };


        }.setActivity(CHZLTest.this));


        findViewById(R.id.firmware_update_button).setOnClickListener( new OnClickListener(){
            public void onClick(View v) {
                // Reset so the percent lines of firmwareProgress start again from zero for this
                // update instead of comparing with the previous run.
                prevTotal=0;
                prevOffset=0;
                chzl.doFirmware();
            }
        });

        final Button powerOn = (Button) findViewById(R.id.power_on);
        powerOn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                chzl.powerUp();
            };
        });

        final Button powerOff = (Button) findViewById(R.id.power_off);
        powerOff.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                chzl.powerDown();
            };
        });


        final Button disconnect = (Button) findViewById(R.id.disconnect_button);
        disconnect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                chzl.disconnect();
            };
        });


        final Button measure = (Button) findViewById(R.id.measure_muscle);
        measure.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Both measurement buttons always pass the muscle "biceps" and side "r";
                // measurementFinished stores chzl.muscle and chzl.side with the result.
                chzl.singleMeasurement("biceps", "r");
            };
        });

        final Button measureContinuous = (Button) findViewById(R.id.continuous_measure);
        measureContinuous.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                chzl.continuousMeasurement("biceps", "r");
            };
        });

        final Button cancelMeasure = (Button) findViewById(R.id.cancel_measurement);
        cancelMeasure.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                chzl.stopMeasurement();
            };
        });


        TextView debugText = (TextView) findViewById(R.id.debug_output);
        // Lets the text view scroll, since updateDebugText only ever appends to it.
        debugText.setMovementMethod(new ScrollingMovementMethod());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    public void initCHZL()
    {
        BluetoothSharedPreferenceManager btsp = new BluetoothSharedPreferenceManager(this);

        // record the chisel as the user-selected device; the manager instance itself is not kept
        new UserSharedPreferenceManager(this).writeUserSelectedDevice("chisel");

        // The connector comes from getInstance rather than a constructor. Setting this activity as
        // its listener is what routes all of the callbacks below into debug text.
        chzl = CHZLConnector.getInstance(this);
        chzl.setListener(this);
        // Reads the address that devicePaired saves through the same preference manager class, so
        // after one pairing later sessions start with that device.
        chzl.setAddress(btsp.getDeviceAddress());

        // hack -- force this
        chzl.gender = "m";
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    public void connectionError()       {  sendDebugText("Connection lost\n");                           }
    public void scanning()              {  sendDebugText("Scanning for devices\n");                      }
    public void selectingNextDevice()   {  sendDebugText("Connecting to next device\n");                 }
    public void pairingCanceled()       {  sendDebugText("pairing canceled\n");                          }
    public void noDevicesFound()        {  sendDebugText("no devices found\n");                          }
    public void endOfDevices()          {  sendDebugText("No more devices\n");                           }
    public void nextDeviceFound()       {  sendDebugText("next device found\n");                         }

    public void devicePaired()
    {
        sendDebugText("device paired\n");
        // Saves chzl.deviceMAC through BluetoothSharedPreferenceManager, which initCHZL reads the
        // address from on the next start.
        BluetoothSharedPreferenceManager btsp = new BluetoothSharedPreferenceManager(this);
        btsp.writeDeviceAddress(chzl.deviceMAC);
    }

    public void invalidFirmwareError()  {                                                                }
    public void disconnected()          {  sendDebugText("Disconnected\n");                              }
    public void pluggedInError()        {  sendDebugText("can't measure when plugged in\n");             }
    public void firmwareNotFound()      {  sendDebugText("Firmware not found.\n");                       }
    public void firmwareDeadBattery()   {  sendDebugText("Battery too low. V="+chzl.batteryVolts+"\n");  }
    public void sendDebug(String s)     {  sendDebugText(s);                                             }

    /**
     * The offset and total of the last call that printed a percent line; a prevTotal of 0 means no
     * percent line has printed yet.
     */
    int prevTotal=0, prevOffset=0;
    /**
     * Prints a percent line only when the integer percent has grown by at least one point since
     * the last printed one, but prints the raw position line on every call. total is the divisor
     * and must not be zero. Example: with nothing printed yet, offset 50 of 1000 gives 5, and 5 -
     * 0 >= 1, so "5%" prints and 50 and 1000 are stored. Offset 55 then gives 5 again, the
     * difference is 0, and only the position line appears. Offset 0 gives 0, so "0%" never prints.
     */
    public void firmwareProgress(int offset, int total)
    {
        int percent, previousPercent = 0;
        percent = offset * 100 / total;
        if ( prevTotal > 0 )
            previousPercent = prevOffset * 100 / prevTotal;
        if (( percent - previousPercent >= 1) )
        {
            prevOffset = offset;
            prevTotal = total;
            sendDebugText( new Integer(percent).toString() + "%\n");
        }
        sendDebugText("position="+ offset +" length="+total+"\n");
    }
    public void firmwareDone()          {    sendDebugText("Done\n");    }

    public void lowBatteryError()       {  sendDebugText("Battery too low\n");                           }
    public void lowBatteryWarning()     {  sendDebugText("Low battery but continuing anyway\n");         }
    public void measurementWaitingForNoSkin() {  sendDebugText("Remove from the skin\n");                }
    public void measurementWaitingForSkinContact() {  sendDebugText("Press on the skin\n");              }
    public void measurementStarted()    {  sendDebugText("measurement started\n");                       }
    public void measurementSignalTimeout() {  sendDebugText("Measurement timed out\n");                  }

    public void measurementFinished()
    {
        // Prints the current and best values as the connector reports them; only the stored fat
        // value is rounded to one decimal.
        sendDebugText("current="+chzl.mq+" "+chzl.fat+" best="+chzl.bestMQ+" "+chzl.bestFat+"\n");
        // The row is built from the connector's z, muscle, side and mq plus the rounded fat, then
        // written by the MeasurementDbManager singleton.
        ContentValues cv = ChiselDataUtil.getChiselMeasurement(
                chzl.z, chzl.muscle, chzl.side, chzl.mq, FloatUtil.roundToOneDecimalPlace(chzl.fat));
        MeasurementDbManager.getInstance(this).writeMeasurement(cv);
    }

    public void measurementCanceled() {   sendDebugText("Measurement canceled\n");    }

    /**
     * Ignores both parameters and reads everything from chzl fields instead. firmwareVersion and
     * featureBits must each hold at least four entries, since indexes 0 to 3 are read.
     */
    public void gotDeviceInfo(String firmwareVersion, String revisionNumber)
    {
        sendDebugText("modelNumber=" + chzl.modelNumber + "\n" +
                "revision=" + chzl.revision +"\n"+
                "firmwareVersion=" + chzl.firmwareVersion[0] +"."+ chzl.firmwareVersion[1] +"."+chzl.firmwareVersion[2] +"."+ chzl.firmwareVersion[3]   + "\n"+
                "featureBits=" + chzl.featureBits[0] +" "+ chzl.featureBits[1] +" "+chzl.featureBits[2] +" "+ chzl.featureBits[3]   + "\n"+
                "serial='" + chzl.serial + "'\n" );
    }

    public void gotStatus()
    {
        String pairedIDString = new String();
        // Joins the first six pairedID bytes as hex, with a colon after each of the first five,
        // giving six groups separated by five colons. pairedID must have at least six entries.
        for (int i= 0; i<6; i++)
        {
            pairedIDString += CHZLConnector.byteToHex(chzl.pairedID[i]);
            if ( i < 5 )
                pairedIDString += ":";
        }
        sendDebugText(  "rawbattery="+chzl.rawBattery+"\n"+
                        "battery V="+chzl.batteryVolts+"\n"+
                        "sta pins="+chzl.sta1 +" "+chzl.sta2+"\n"+
                        "chg pin="+chzl.chg+"\n"+
                        "isPairing="+chzl.isPairing+"\n"+
                        "pairedID=" + pairedIDString + "\n" +
                        "powerMode="+chzl.powerMode + "\n" );
    }

    public void poweredUp()             {   sendDebugText("powered up\n");                               }
    public void poweredDown()           {   sendDebugText("powered down\n");                             }
    public void connectionLost()        {   sendDebugText("Disconnected by AIR!  Damn you AIR!\n");      }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void sendDebugText(String s)
    {
        handler.sendMessage(Message.obtain(handler, 0, s));
    }


    /**
     * Looks the view up on each call and adds no newline of its own, so callers end their text
     * with \n.
     */
    protected void updateDebugText(String s)
    {
        TextView myText = (TextView) findViewById(R.id.debug_output);
        myText.append(s);
    }

}
