/*
 * Runs a sync with the device and shows its progress and outcome. onCreate checks the Bluetooth
 * adapter and either starts the SyncExecutor right away or asks the user to enable Bluetooth
 * first. The outcome arrives through local broadcasts: SYNC_COMPLETED_EVENT carries a success
 * flag, and SYNC_TIMEOUT_EVENT always means failure. Each one switches the layout to the completed
 * or the error state. Retry runs the syncing state again, and Continue returns a result that tells
 * the caller whether new values came in. Receivers live from onCreate to onDestroy, when they are
 * unregistered together with the executor's own receivers.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.sync.SyncExecutor;
import com.zendetec.aim.util.FontUtil;

public class AimSyncActivity extends Activity {

    private TextView mHeaderText;
    private TextView mBodyText;
    private TextView mSuggestionText;
    private View mGreyLine;
    private Button mCancelButton;
    private Button mRetryButton;
    private Button mContinueButton;
    private Button mBluetoothEnableButton;
    private ImageView mSyncStatusImageView;
    private ProgressBar mSpinner;
    private ProgressBar mProgressBar;

    /**
     * Request code for the enable-Bluetooth prompt, matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private SyncExecutor mSyncExecutor;
    /**
     * Registered in initReceivers during onCreate and unregistered only in onDestroy, so they also
     * fire while the activity is paused.
     */
    private BroadcastReceiver mBluetoothTimeoutReceiver, mSyncCompletedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSyncExecutor = new SyncExecutor(this);
        setContentView(R.layout.activity_sync);
        initViews();
        initReceivers();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = bluetoothManager.getAdapter();
        // A null adapter, meaning no Bluetooth hardware, is handled like a disabled one and shows
        // the enable button.
        if (btAdapter != null && btAdapter.isEnabled()) {
            initSyncingState();
        } else {
            initEnableBluetoothState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so syncing starts even if the user declined the prompt.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                mBluetoothEnableButton.setVisibility(View.GONE);
                initSyncingState();
                break;
        }
    }

    private void initReceivers() {
        mSyncCompletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A completion broadcast without the key counts as success, because the default is
                // true.
                boolean isSuccessful = intent.getBooleanExtra("SYNC_SUCCESS_INTENT_KEY", true);
                if (isSuccessful) {
                    initSyncCompletedState();
                } else {
                    initErrorState();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncCompletedReceiver,
                new IntentFilter("SYNC_COMPLETED_EVENT"));

        // A timeout always leads to the error state, with no success flag to read.
        mBluetoothTimeoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initErrorState();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mBluetoothTimeoutReceiver,
                new IntentFilter("SYNC_TIMEOUT_EVENT"));
    }

    private void initViews() {
        mHeaderText = (TextView) findViewById(R.id.header_text);
        mBodyText = (TextView) findViewById(R.id.body_text);
        mSuggestionText = (TextView) findViewById(R.id.suggestion_text);
        mGreyLine = findViewById(R.id.grey_line);

        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setTypeface(FontUtil.getLatoFont(this));
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRetryButton = (Button) findViewById(R.id.retry_button);
        mRetryButton.setTypeface(FontUtil.getLatoFont(this));
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry calls execute() again on the same SyncExecutor instance.
                initSyncingState();
            }
        });

        mContinueButton = (Button) findViewById(R.id.continue_button);
        mContinueButton.setTypeface(FontUtil.getLatoFont(this));
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK only when the executor reports new values and RESULT_CANCELED
                // otherwise, so the caller can tell whether anything changed.
                setResult(mSyncExecutor.hasNewValues() ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });

        mBluetoothEnableButton = (Button) findViewById(R.id.enable_bluetooth_button);
        mBluetoothEnableButton.setTypeface(FontUtil.getLatoFont(this));
        mBluetoothEnableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        });

        mSyncStatusImageView = (ImageView) findViewById(R.id.sync_status_image);

        mSpinner = (ProgressBar) findViewById(R.id.spinner);
        mSpinner.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.zendetec_green),
                PorterDuff.Mode.MULTIPLY);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * Changes only these four views; the rest keep their layout defaults until syncing starts.
     */
    private void initEnableBluetoothState() {
        mContinueButton.setVisibility(View.GONE);
        mSyncStatusImageView.setVisibility(View.VISIBLE);
        mSyncStatusImageView.setImageDrawable(getResources().getDrawable(R.drawable.sync_error));
        mBluetoothEnableButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the not-found message with Retry and Cancel and hides every progress indicator and the
     * other buttons.
     */
    private void initErrorState() {
        mSyncStatusImageView.setVisibility(View.VISIBLE);
        mSyncStatusImageView.setImageDrawable(getResources().getDrawable(R.drawable.sync_error));
        mRetryButton.setVisibility(View.VISIBLE);
        mCancelButton.setVisibility(View.VISIBLE);
        mGreyLine.setVisibility(View.VISIBLE);
        mBodyText.setText(R.string.aim_not_found);
        mBluetoothEnableButton.setVisibility(View.GONE);
        mContinueButton.setVisibility(View.GONE);
        mSpinner.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Resets every view to the in-progress look and then starts the executor; this path runs from
     * onCreate, onActivityResult and Retry.
     */
    private void initSyncingState() {
        mHeaderText.setVisibility(View.VISIBLE);
        mBodyText.setVisibility(View.VISIBLE);
        mBodyText.setText(R.string.syncing);
        mProgressBar.setVisibility(View.VISIBLE);
        mSpinner.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the button keeps its space and the layout does not shift
        // when it appears.
        mContinueButton.setVisibility(View.INVISIBLE);
        mSuggestionText.setVisibility(View.GONE);
        mGreyLine.setVisibility(View.GONE);
        mSyncStatusImageView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.GONE);
        mSyncExecutor.execute();
    }

    private void initSyncCompletedState() {
        mHeaderText.setVisibility(View.VISIBLE);
        mBodyText.setVisibility(View.VISIBLE);
        mBodyText.setText(R.string.sync_completed);
        mContinueButton.setVisibility(View.VISIBLE);
        mSyncStatusImageView.setVisibility(View.VISIBLE);
        mSyncStatusImageView.setImageResource(R.drawable.sync_complete);
        mSuggestionText.setVisibility(View.GONE);
        mGreyLine.setVisibility(View.GONE);
        mSpinner.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the executor's receivers as well as this activity's two receivers.
        mSyncExecutor.unregisterReceivers();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncCompletedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBluetoothTimeoutReceiver);
    }
}
