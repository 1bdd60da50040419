/*
 * Shows a screen that sends a firmware image, read from the app file nrf51.bin, to the device
 * through AimBluetoothConnector and reports how the transfer goes. onCreate inflates the layout,
 * binds the views with ButterKnife and opens the file once. A tap on the big button switches to
 * the updating layout and hands the stream to the connector, or goes to the error layout if the
 * file was not opened. As the UpdateProgressListener, the activity receives error, progress and
 * completed, and each posts its view changes to the UI thread. error and completed both rewire the
 * same button so that it finishes the screen.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zendetec.aim.R;
import com.zendetec.aim.bluetooth.callbacks.AimNRF51UpdateCallback;
import com.zendetec.aim.bluetooth.connectors.AimBluetoothConnector;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AIMCBluetoothUpdateActivity extends Activity implements AimNRF51UpdateCallback.UpdateProgressListener {

    /**
     * Built in onCreate with this activity as its argument; each tap calls sendNRF51Update on it.
     */
    private AimBluetoothConnector mAimBluetoothConnector;
    /**
     * Opened once in onCreate, handed to the connector on each tap and closed in onDestroy. It
     * stays null if the file could not be opened.
     */
    private FileInputStream is;

    /**
     * Filled by the generated ViewBinder during ButterKnife.bind, which is why these fields have
     * package access rather than private.
     */
    @Bind(R.id.big_green_button)
    Button mContinueButton;

    @Bind(R.id.stopwatch_container)
    View mStopwatchContainer;

    @Bind(R.id.error_buttons)
    View mErrorButtonsContainer;

    @Bind(R.id.header_text)
    TextView mHeaderText;


    @Bind(R.id.progress_bar)
    ProgressBar mProgressBar;

    @Bind(R.id.body_text)
    TextView mBodyText;

    @Bind(R.id.grey_line)
    View mGreyLineSeparator;

    @Bind(R.id.instruction_text_box)
    View mInstructionTextBox;

    @Bind(R.id.updating_footer_text)
    View mUpdatingFooterTextContainer;

    @Bind(R.id.aim_image)
    ImageView mAimImage;

    @Bind(R.id.aim_message)
    ImageView mAimMessageImage;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_aim_update);
        // Must follow setContentView, since binding looks the ids up in the inflated layout; until
        // this line every @Bind field is null.
        ButterKnife.bind(this);

        mHeaderText.setText(R.string.firmware_bluetooth_header_text);
        mAimBluetoothConnector = new AimBluetoothConnector(this);
        // Reads from the app's private files directory. If the file is missing, a tap shows the
        // error state without sending anything.
        try {
            is = openFileInput("nrf51.bin");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // This first listener starts the transfer; error and completed later replace it with one
        // that only finishes the activity.
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The layout changes before the send, and the button is hidden here, so it cannot
                // be tapped again until error or completed shows it once more.
                initUpdatingState();
                if (is != null) {
                    mAimBluetoothConnector.sendNRF51Update(is);
                } else {
                    error();
                }
            }
        });

    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Only closes a stream that onCreate managed to open.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the failure with a continue button that closes the screen. View changes are posted
     * with runOnUiThread, so this callback may be called from any thread.
     */
    @Override public void error() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mHeaderText.setText(getString(R.string.firmware_update_header_error_text));
                mBodyText.setText(getString(R.string.firmware_update_error_body_text));
                mBodyText.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mUpdatingFooterTextContainer.setVisibility(View.GONE);
                mAimImage.setVisibility(View.GONE);
                mAimMessageImage.setVisibility(View.GONE);
                mContinueButton.setText(R.string.button_continue_text);
                mContinueButton.setVisibility(View.VISIBLE);
                mContinueButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Turns the byte position into a percentage for the bar, e.g. offset 512 of datasize 2048
     * gives 512 * 100.0 / 2048 = 25.0, cast to 25. Multiplying by a float first keeps the division
     * from truncating to 0 the way integer division would.
     */
    @Override public void progress(int datasize, int offset) {
        Log.d("derp", String.valueOf(datasize) + String.valueOf(offset));
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mProgressBar.setProgress((int) (offset * 100.0F / datasize));

            }
        });

    }

    /**
     * Replaces the updating layout with the finished one on the UI thread and turns the button
     * into a continue button that closes the screen.
     */
    @Override public void completed() {
        runOnUiThread(new Runnable() {
            @Override public void run() {

                mStopwatchContainer.setVisibility(View.GONE);
                mErrorButtonsContainer.setVisibility(View.GONE);
                mInstructionTextBox.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                // The checkmark is not a bound field, so it is looked up by id each time.
                findViewById(R.id.checkmark_image).setVisibility(View.VISIBLE);
                mHeaderText.setText(getString(R.string.firmware_update_complete_header_text));
                mHeaderText.setTextColor(getResources().getColor(R.color.zendetec_green));
                mUpdatingFooterTextContainer.setVisibility(View.GONE);
                mAimImage.setVisibility(View.GONE);
                mAimMessageImage.setVisibility(View.GONE);
                mContinueButton.setText(R.string.button_continue_text);
                mContinueButton.setVisibility(View.VISIBLE);
                mContinueButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        finish();
                    }

                });
            }
        });

    }

    /**
     * Set up the updating state
     */
    private void initUpdatingState() {
        // Runs on the UI thread from the click listener, so it changes views directly without
        // runOnUiThread.
        mHeaderText.setText(getString(R.string.firmware_update_updating_header_text));
        // The body text is hidden during the transfer; error shows it again with the error
        // message.
        mBodyText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mUpdatingFooterTextContainer.setVisibility(View.VISIBLE);
        mAimImage.setVisibility(View.VISIBLE);
        mAimMessageImage.setVisibility(View.VISIBLE);
        mErrorButtonsContainer.setVisibility(View.GONE);
        mInstructionTextBox.setVisibility(View.GONE);
        mContinueButton.setVisibility(View.GONE);
        mStopwatchContainer.setVisibility(View.GONE);
    }
}
