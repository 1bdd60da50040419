/*
 * Shows two switchable panes on one screen: picking a muscle on a body image, or starting a quick
 * test. Each choice launches its measuring activity. onCreate binds the views, wires the panes and
 * the tab strip, then creates a MeasurementsCoordinator. A tap on the left or right half of the
 * tab image swaps the visible pane. Subclasses fill the protected list and receiver. On back press
 * the unsynced-measurement service starts if the list is non-empty, and onDestroy clears the
 * coordinator's receiver and unregisters the local one.
 */
package com.zendetec.aim.ui.remote_control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.connectors.RCConnector;
import com.zendetec.aim.data.measurements.quick_test.MeasurementsCoordinator;
import com.zendetec.aim.ui.your_body.YourBodyImageView;
import com.zendetec.aim.util.FontUtil;
import com.zendetec.aim.util.IntentUtil;

import java.util.ArrayList;

public class RCSelectMeasurementBaseActivity extends Activity
{

    @Bind(R.id.select_muscle_container)
    RelativeLayout mSelectMuscleContainer;

    @Bind(R.id.quick_test_container)
    RelativeLayout mQuickTestContainer;

    @Bind(R.id.your_body_image_view)
    YourBodyImageView mYourBodyImageView;

    @Bind(R.id.begin_button)
    Button mBeginButton;

    @Bind(R.id.tabs)
    ImageView mTabImageView;

    @Bind(R.id.quick_test_muscle_image)
    ImageView mQuickTestMuscleImageView;

    @Bind(R.id.rc_flip)
    ImageView mFlipIcon;

    /**
     * Stays empty unless a subclass adds to it; onBackPressed uses only its size.
     */
    protected ArrayList<ContentValues> mAcceptedMeasurements = new ArrayList<>();

    protected MeasurementsCoordinator mMeasurementsCoordinator;

    /**
     * Assigned by subclasses; onDestroy unregisters whatever it holds.
     */
    protected BroadcastReceiver mLocalBroadcastReceiver;

    /**
     * Tracks which tab is shown so a tap on the half already selected does nothing; starts true,
     * so the first tab counts as selected at launch.
     */
    private boolean mIsFirstTabSelected = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // finish only schedules closing, so the rest of onCreate still runs and the views,
        // listeners and coordinator exist when onDestroy uses them.
        if (savedInstanceState != null)
        {
            finish(); // restored instances are closed
        }

        setContentView(R.layout.activity_rc_select_muscle);
        // Must follow setContentView so the ids resolve in the inflated layout, and precede the
        // init methods, which use the bound fields.
        ButterKnife.bind(this);

        initSelectMuscleScreen();
        initQuickTestScreen();
        initTabs();

        mMeasurementsCoordinator = new MeasurementsCoordinator(getApplicationContext());
    }

    private void initSelectMuscleScreen()
    {
        mYourBodyImageView.setOnMuscleTappedListener(new YourBodyImageView.OnMuscleTappedListener()
        {
            @Override
            public void onMuscleTapped(String muscleName, String muscleSide)
            {
                Intent startRCActivityIntent;
                // For a Chisel device only the target activity differs. Otherwise the
                // remote-control connector is also sent the measure command for the tapped muscle
                // and side before the screen opens.
                if (ZendetecApplication.isSelectedDeviceChisel())
                {
                    startRCActivityIntent = new Intent(getApplicationContext(), RCMeasureMuscleChiselActivity.class);
                }
                else
                {
                    startRCActivityIntent = new Intent(getApplicationContext(), RCMeasureMuscleAimActivity.class);

                    RCConnector.getInstance(getApplicationContext()).sendRCMeasureMuscleCommand(muscleName, muscleSide);
                }
                startRCActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ZendetecApplication.startMeasurement(false, false, muscleName, muscleSide);

                startActivity(startRCActivityIntent);
            }
        });

        mFlipIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only swaps the body drawable in place; the tab state and visible pane are left
                // as they are.
                mYourBodyImageView.toggleYourBodyGuestDrawable(true);
            }
        });
    }

    private void initQuickTestScreen()
    {
        // The quick-test picture follows the user's sex: man image if male, woman image otherwise.
        mQuickTestMuscleImageView.setImageResource(ZendetecApplication.isUserMale() ?
                R.drawable.rc_muscle_man :
                R.drawable.rc_muscle_woman);

        mBeginButton.setTypeface(FontUtil.getBoldLatoFont(RCSelectMeasurementBaseActivity.this));
        mBeginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(IntentUtil.getRCMeasureMuscleQuickTestIntent(getApplicationContext()));
            }
        });
    }

    private void initTabs()
    {
        mTabImageView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // left half selects the first tab, right half the second
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    // Integer half-width, e.g. on a 300px image: an up at x=100 with the second
                    // tab selected shows the muscle pane, x=200 with the first selected shows
                    // quick test, and x=150 matches neither branch.
                    if (motionEvent.getX() < view.getWidth() / 2 && !mIsFirstTabSelected)
                    {
                        showUI(true);
                    }
                    else if (motionEvent.getX() > view.getWidth() / 2 && mIsFirstTabSelected)
                    {
                        showUI(false);
                    }
                }

                // Every event is consumed, including ACTION_DOWN, so the view goes on receiving
                // the gesture through ACTION_UP.
                return true;
            }
        });
    }

    /**
     * Changes the tab image, the flag and both panes together, so exactly one pane is visible and
     * the flag matches the image.
     */
    private void showUI(boolean shouldShowSelectMuscleUI)
    {
        mTabImageView.setImageResource(shouldShowSelectMuscleUI ? R.drawable.rc_tab_1 : R.drawable.rc_tab_2);
        mIsFirstTabSelected = shouldShowSelectMuscleUI;

        mSelectMuscleContainer.setVisibility(shouldShowSelectMuscleUI ? View.VISIBLE : View.GONE);
        mQuickTestContainer.setVisibility(!shouldShowSelectMuscleUI ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed()
    {
        // The sync service starts only when at least one measurement was accepted; the activity
        // finishes in both cases.
        if (mAcceptedMeasurements.size() > 0)
        {
            IntentUtil.startSendUnsyncedMeasurementService(getApplicationContext());
        }

        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        mMeasurementsCoordinator.clearReceiver();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
    }

}
