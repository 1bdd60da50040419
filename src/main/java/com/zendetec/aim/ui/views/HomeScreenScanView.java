/*
 * A home-screen panel that inflates view_scan into itself, binds its child views and wires their
 * listeners. The rotate image flips between the front and back of the body. The MQ and fat toggles
 * switch which measurement the body image and side texts show. Buttons forward presses to a
 * ButtonClickListener or open the muscle detail and share screens. mCurrentSide and mIsMQ hold
 * that state, and displayMuscleMan, initTextValues and the share handler all read it. A local
 * broadcast receiver links refreshes: UPDATE_ALL refreshes the cache, and the query-complete
 * broadcast that follows recolors the muscle man and resets the texts.
 */
package com.zendetec.aim.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.cache.MeasurementsAndSVGCache;
import com.zendetec.aim.data.measurements.LatestMeasurements;
import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.muscle_man.MuscleManCreator;
import com.zendetec.aim.muscle_man.YourBodyShareImageCreator;
import com.zendetec.aim.ui.muscle_detail.MuscleDetailActivity;
import com.zendetec.aim.ui.your_body.YourBodyImageView;
import com.zendetec.aim.util.FloatUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HomeScreenScanView extends RelativeLayout {
    private final String TAG = HomeScreenScanView.class.getSimpleName();
    /**
     * The click handlers call this listener without a null check, so setListener must run before
     * any scan button can be tapped.
     */
    public interface ButtonClickListener {
        void onQuickScanPressed();
        void onAllBodyPressed();
        void onGuestModePressed();
    }

    /**
     * Filled by ButterKnife.bind in init through the matching binder. The fields are
     * package-private so that binder can assign them.
     */
    @Bind(R.id.mq_value) MeasurementSelfColoringTextView mTotalMQValue;
    @Bind(R.id.fat_value) MeasurementSelfColoringTextView mTotalFatValue;
    @Bind(R.id.mq_toggle) TextView mMQToggle;
    @Bind(R.id.fat_toggle) TextView mFatToggle;
    @Bind(R.id.your_body_image_view) YourBodyImageView mMuscleManImageView;
    @Bind(R.id.rotate) ImageView mRotateImage;
    @Bind(R.id.full_body_scan_button) View mFullBodyScanButton;
    @Bind(R.id.quick_scan_button) View mQuickScanButton;
    @Bind(R.id.guest_mode_button) View mGuestModeButton;
    @Bind(R.id.share_button) View mShareButton;
    @Bind(R.id.absolute_left_texts) MuscleMeasurementTexts mLeftTexts;
    @Bind(R.id.absolute_right_texts) MuscleMeasurementTexts mRightTexts;

    private ButtonClickListener mButtonClickListener;
    private BroadcastReceiver mReceiver;

    /**
     * The side of the body shown by the image and the side texts. It starts at the front and flips
     * on each tap of the rotate image.
     */
    private MuscleManCreator.Side mCurrentSide = MuscleManCreator.Side.FRONT;
    /**
     * True while the MQ toggle is selected and false for fat. displayMuscleMan, initTextValues,
     * the share button and muscle detail launches all read it.
     */
    private boolean mIsMQ = true;

    public HomeScreenScanView(Context context) {
        super(context, null);
        init();
    }

    public HomeScreenScanView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    public void setListener(ButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    //region init
    private void init() {
        // With attachToRoot true, the layout's views become children of this RelativeLayout and
        // the returned view is this layout itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_scan, this, true);

        // Must run before the init helpers below, because every one of them dereferences bound
        // fields.
        ButterKnife.bind(this, view);

        initFrontBackToggle();

        initMQAndFatToggle();

        // Must come before initTextValues. The totals colour themselves inside setText using their
        // mode and muscle name, so without this the fat total would be coloured as MQ.
        initTotalMQAndFatValues();

        // The totals are filled only if the cache already holds measurements. Otherwise they keep
        // the text from the layout.
        initTextValues();

        initShareButton();

        mQuickScanButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { mButtonClickListener.onQuickScanPressed(); }
        });

        mFullBodyScanButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { mButtonClickListener.onAllBodyPressed(); }
        });


        mGuestModeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { mButtonClickListener.onGuestModePressed(); }
        });


        // Refreshes the cache on UPDATE_ALL, then recolors once the latest measurements query completes
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each filter matches one of these two actions, so every delivered intent takes
                // one of the two cases.
                switch (intent.getAction()) {
                    case UPDATE_ALL:
                        // Marks that this instance asked for the refresh, so a query-complete
                        // broadcast is acted on only when it follows an UPDATE_ALL.
                        isUpdating = true;
                        MeasurementsAndSVGCache.getInstance().refresh(getContext());
                        break;
                    case "LATEST_MEASUREMENTS_QUERY_COMPLETE":
                        if(isUpdating) {
                            Log.i("x", "HomeScreenScanView LATEST_MEASUREMENTS_QUERY_COMPLETE");
                            MuscleManCreator muscleManCreator = new MuscleManCreator(getContext());
                            // This handler does not redraw the image view itself; only the totals
                            // and side texts are reset, through initTextValues.
                            muscleManCreator.colorMuscleManWithLatestDatabaseMeasurements();
                            initTextValues();
                            // Cleared only after recoloring, so a later completion without a new
                            // UPDATE_ALL does nothing.
                            isUpdating = false;
                        }
                        break;
                }
            }
        };

        // The same receiver handles both actions. It is registered once for each instance, and
        // unregistered when the view leaves its window with its activity.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter(UPDATE_ALL));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter("LATEST_MEASUREMENTS_QUERY_COMPLETE"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // One unregisterReceiver call drops the receiver from both filters. Registration happens
        // only in init, so after a detach this instance gets neither broadcast, even if it is
        // attached again.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }
    /**
     * Private action name. Other classes trigger it through updateAll.
     */
    private static final String UPDATE_ALL = "HomeScreenScanView.UPDATE_ALL";
    /**
     * Every HomeScreenScanView still registered receives this in-process broadcast, and each calls
     * the cache refresh on its own.
     */
    public static void updateAll(Context context) {
        Intent i = new Intent(UPDATE_ALL);

        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
    /**
     * Set by UPDATE_ALL and cleared once the matching query completes. LocalBroadcastManager
     * delivers on the main thread, so both changes happen there.
     */
    private boolean isUpdating = false;
    private void initFrontBackToggle() {
        mRotateImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The side changes before displayMuscleMan so it draws the new side.
                // initTextValues then refreshes the side texts for it.
                if (mCurrentSide == MuscleManCreator.Side.FRONT) {
                    mCurrentSide = MuscleManCreator.Side.BACK;
                    mLeftTexts.setIsFront(false);
                    mRightTexts.setIsFront(false);
                    displayMuscleMan();
                } else {
                    mCurrentSide = MuscleManCreator.Side.FRONT;
                    mLeftTexts.setIsFront(true);
                    mRightTexts.setIsFront(true);
                    displayMuscleMan();
                }
                initTextValues();
            }
        });
    }

    //endregion

    //region Applying values
    public void displayMuscleMan() {
        // Reads the current side and toggle, so callers update mCurrentSide or mIsMQ first. The
        // tap listener is replaced on every call and reads the toggle only when a muscle is
        // tapped.
        final boolean isFront = mCurrentSide == MuscleManCreator.Side.FRONT;
        mMuscleManImageView.setYourBodySnapshotDrawable(isMQToggleSelected(), isFront);
        mMuscleManImageView.setOnMuscleTappedListener(new YourBodyImageView.OnMuscleTappedListener() {
            @Override
            public void onMuscleTapped(String muscle, String side) {
                startMuscleDetailActivity(muscle, side);
            }
        });
    }

    public void initTextValues() {
        // When the cache holds no measurements, the totals keep their current text, but the side
        // texts are still switched to the current mode.
        LatestMeasurements measurements = MeasurementsAndSVGCache.getInstance().getLatestMeasurements();
        if (measurements != null) {
            // setText on these views also recolors them by their mode, and shows a dash in place
            // of a 0 or 0.0.
            mTotalMQValue.setText(NewMQ.getMQText(measurements.getTotalBodyMQ()));
            mTotalFatValue.setText(String.valueOf(FloatUtil.roundToOneDecimalPlace(measurements.getTotalBodyFat())));
        }
        mLeftTexts.setIsShowingMQ(mIsMQ, true);
        mRightTexts.setIsShowingMQ(mIsMQ, true);
    }

    private void initShareButton() {
        mShareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built from the image view's current SVG string, the MQ or fat toggle and the
                // current side, so the shared picture follows the on-screen choices.
                YourBodyShareImageCreator shareImageCreator = new YourBodyShareImageCreator(getContext(), mMuscleManImageView.getCurrentSVGString(), mIsMQ, mCurrentSide == MuscleManCreator.Side.FRONT);
                Bitmap bm = shareImageCreator.getImageToShare();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // JPEG at quality 100. The whole encoded image is held in memory before it is
                // written.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                //write the bytes in file
                // The file sits in the app's external files dir under a fixed name and is
                // overwritten on every share. If writing fails, the error is only printed and the
                // chooser still opens.
                try (FileOutputStream fo = new FileOutputStream(new File(getContext().getExternalFilesDir(null), "zendetec_muscle_image.jpg"))) {
                    fo.write(bytes.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The authority is the package name plus .fileprovider. getUriForFile throws
                // IllegalArgumentException unless a FileProvider with that authority has a path
                // covering the external files dir.
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider",
                        new File(getContext().getExternalFilesDir(null), "zendetec_muscle_image.jpg")));
                // Lets the receiving app read the content URI through this grant.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.setType("image/*");
                // FLAG_ACTIVITY_NEW_TASK allows the start when getContext is not an Activity;
                // starting from a non-Activity context without it throws.
                getContext().startActivity(Intent.createChooser(sendIntent, "Where would you like to share your muscle image?").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    //endregion

    //region Fat Mq toggle
    private void initMQAndFatToggle() {
        // MQ starts selected to match the initial mIsMQ of true. Up front, only the fat toggle's
        // text color is set here.
        mMQToggle.setSelected(true);
        mMQToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both handlers set mIsMQ before displayMuscleMan reads it. They restyle both
                // toggles, giving each the same background drawable for the active mode and
                // telling them apart by selected state and text color.
                mIsMQ = true;
                mFatToggle.setSelected(false);
                mFatToggle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.home_toggle_mq));
                mFatToggle.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));

                mMQToggle.setSelected(true);
                mMQToggle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.home_toggle_mq));
                mMQToggle.setTextColor(ContextCompat.getColor(getContext(), R.color.firmware_update_white_text));

                // Redraws the image for the new mode. The totals are not reset here, since their
                // text does not depend on the toggle.
                displayMuscleMan();
                mLeftTexts.setIsShowingMQ(true, false);
                mRightTexts.setIsShowingMQ(true, false);
            }
        });
        mFatToggle.setSelected(false);
        mFatToggle.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
        mFatToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsMQ = false;
                mFatToggle.setSelected(true);
                mFatToggle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.home_toggle_fat));
                mFatToggle.setTextColor(ContextCompat.getColor(getContext(), R.color.firmware_update_white_text));

                mMQToggle.setSelected(false);
                mMQToggle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.home_toggle_fat));
                mMQToggle.setTextColor(ContextCompat.getColor(getContext(), R.color.home_orange));

                displayMuscleMan();
                mLeftTexts.setIsShowingMQ(false, false);
                mRightTexts.setIsShowingMQ(false, false);
            }
        });
    }

    private void initTotalMQAndFatValues() {
        // The mode and muscle name must be set before any text arrives, because setText colors
        // with them. "total" is also what the detail screen receives as the muscle.
        mTotalMQValue.setMode(MeasurementSelfColoringTextView.Mode.MQ);
        mTotalMQValue.setMuscleName("total");
        mTotalMQValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MuscleDetailActivity.class);
                intent.putExtra("EXTRA_MUSCLE", "total");
                // A tapped total opens detail for the dominant side. Its MQ flag is fixed by which
                // total was tapped, not by the toggle.
                intent.putExtra("EXTRA_SIDE", ZendetecApplication.getDominantSide());
                intent.putExtra("ARG_MQ_TOGGLE_SELECTED", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        mTotalFatValue.setMode(MeasurementSelfColoringTextView.Mode.Fat);
        mTotalFatValue.setMuscleName("total");
        mTotalFatValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MuscleDetailActivity.class);
                intent.putExtra("EXTRA_MUSCLE", "total");
                intent.putExtra("EXTRA_SIDE", ZendetecApplication.getDominantSide());
                intent.putExtra("ARG_MQ_TOGGLE_SELECTED", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
    }

    //endregion
    //region Utils
    private void startMuscleDetailActivity(String muscle, String side) {
        // Used for taps on the body image. Unlike the totals, the MQ flag here follows the current
        // toggle.
        Intent intent = new Intent(getContext(), MuscleDetailActivity.class);
        intent.putExtra("EXTRA_MUSCLE", muscle);
        intent.putExtra("EXTRA_SIDE", side);
        intent.putExtra("ARG_MQ_TOGGLE_SELECTED", isMQToggleSelected());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);

    }

    private boolean isMQToggleSelected() {
        return mIsMQ;
    }

    /**
     * Unlike displayMuscleMan alone, this first has the image view reload its SVG string. The
     * broadcast handler above does not call it.
     */
    public void refreshMuscleImage() {
        Log.d(TAG, "refreshingMuscleImage");
        mMuscleManImageView.refreshSVGString();
        displayMuscleMan();
    }
    //endregion

}
