/*
 * Runs the screen where the user measures one muscle on one side, reading the side, muscle, step
 * and test mode from static fields of ZendetecApplication. onCreate inflates the layout and binds
 * the views, then wires the help and video buttons, starts a repeating timer that cross-fades two
 * how-to images, builds the header text and loads those images, which subclasses pick by
 * overriding getImageIDs. Subclasses can also run a progress bar that advances on its own through
 * startFakeProgressBar and reset it through stopFakeProgressBar; both share mUIHandler and
 * mFakeProgressCounter. onDestroy stops the timer and any pending progress ticks.
 */
package com.zendetec.aim.ui.remote_control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.HowToVideoYoutubeIDs;
import com.zendetec.aim.ui.youtube.FullscreenYoutubeActivity;
import com.zendetec.aim.util.ImageFlipperUtil;
import com.zendetec.aim.util.StringUtil;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base screen for measuring one muscle on one side, driven by ZendetecApplication's current side,
 * muscle and step. Subclasses supply the how-to images through getImageIDs; everything else is set
 * up here.
 */
public class RCMeasureMuscleBaseActivity extends Activity {

    private final static String TAG = RCMeasureMuscleBaseActivity.class.getSimpleName();

    @Bind(R.id.device_image)                       ImageView mDeviceImage;
    @Bind(R.id.aim_image)                          ImageView mHowToAimImage;
    @Bind(R.id.hash_image)                         ImageView mHowToHashImage;
    @Bind(R.id.help_button)                        ImageView mHelpButton;
    @Bind(R.id.video_button)                       ImageView mVideoButton;
    @Bind(R.id.instructions_container)             RelativeLayout mInstructionsContainer;
    @Bind(R.id.instruction_text)                   TextView mInstructionText;
    @Bind(R.id.continuous_overlay)                 RelativeLayout mContinuousOverlay;
    @Bind(R.id.continuous_fat)                     TextView mContinuousFat;
    @Bind(R.id.continuous_mq)                      TextView mContinuousMQ;
    @Bind(R.id.continuous_done)                    Button mContinuousDone;
    @Bind(R.id.continuous_progress)                ProgressBar mContinuousProgress;
    @Bind(R.id.spinner_overlay)                    View mSpinner;
    @Bind(R.id.header_text)                        TextView mHeaderText;
    @Bind(R.id.skip)                               Button mSkip;
    @Bind(R.id.rc_progress)                        ProgressBar mProgressBar;

    /**
     * Counts progress ticks since the last stop; each tick adds 4 to the bar value.
     */
    protected int mFakeProgressCounter;
    /**
     * Bound to the main looper in onCreate. startFakeProgressBar reposts its ticks here, and
     * stopFakeProgressBar clears every callback and message on it.
     */
    protected Handler mUIHandler;

    /**
     * Delay before the first slide change and the period between later ones, in milliseconds.
     * ANIMATION_TIME is shorter, so each fade ends before the next tick starts another.
     */
    private final static int TIME_PER_SLIDE = 3000;
    private final static int ANIMATION_TIME = 1000;
    private Timer mSlideShowTimer = new Timer();

    /**
     * True while the hash image is the one on screen; it starts true and flips only when a fade
     * finishes.
     */
    private boolean mIsHashImageShowing = true;

    protected int mHowToAimImageID;
    protected int mHowToHashImageID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rc_measure_muscle);
        // Binding must follow setContentView, since the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        ((ProgressBar)findViewById(R.id.spinner)).getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.zendetec_green), PorterDuff.Mode.MULTIPLY);
        mUIHandler = new Handler(getMainLooper());

        Log.i("x", "RCMeasureMuscleBaseActivity.onCreate side=" + ZendetecApplication.currentSide + " muscle=" + ZendetecApplication.currentMuscle + " currentStep=" + ZendetecApplication.currentStep);

        initClickListeners();
        // The first slide change comes TIME_PER_SLIDE after scheduling, so the how-to images
        // loaded two calls later are in place before any fade.
        initSlideShow();
        initHeaderText();
        loadHowToImages();

        mProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress_bar_color), PorterDuff.Mode.MULTIPLY);
    }

    private void initClickListeners() {
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RCMeasureTipsActivity.class);
                // The flag asks Android to start the tips screen in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        mVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FullscreenYoutubeActivity.class);
                // The video id is chosen by the current muscle name, which is also passed under
                // the analytics key.
                intent.putExtra("YOUTUBE_ID_EXTRA_KEY", HowToVideoYoutubeIDs.getID(ZendetecApplication.currentMuscle));
                intent.putExtra("ANALYTICS_ACTION_KEY", ZendetecApplication.currentMuscle);
                startActivity(intent);
            }
        });
    }

    // Left-side measurements show the how-to images mirrored horizontally
    private void loadHowToImages() {
        int[] imageIDs = getImageIDs();
        // Index 0 holds the aim image and index 1 the hash image.
        mHowToAimImageID = imageIDs[0];
        mHowToHashImageID = imageIDs[1];

        // Any side other than "r" takes the mirrored path.
        boolean isMeasurementOnRightSide = ZendetecApplication.currentSide.equals("r");
        if (isMeasurementOnRightSide) {
            // Failures are logged and swallowed, so a bad resource leaves the image empty instead
            // of ending onCreate.
            try {
                mHowToHashImage.setImageDrawable(getResources().getDrawable(mHowToHashImageID));
                mHowToAimImage.setImageDrawable(getResources().getDrawable(mHowToAimImageID));
            } catch (Exception e) {
                Log.i("x", "RCMeasureMuscleBaseActivity loadHowToImages 1 " + e.toString());
            }
        } else {
            try {
                // Each resource is decoded to a bitmap, flipped and wrapped in a new drawable,
                // instead of using the resource drawable directly.
                mHowToAimImage.setImageDrawable(new BitmapDrawable(getResources(), ImageFlipperUtil.flipImageHorizontallyForBitmap(BitmapFactory.decodeResource(getResources(), mHowToAimImageID))));
                mHowToHashImage.setImageDrawable(new BitmapDrawable(getResources(), ImageFlipperUtil.flipImageHorizontallyForBitmap(BitmapFactory.decodeResource(getResources(), mHowToHashImageID))));
            } catch (Exception e) {
                Log.i("x", "RCMeasureMuscleBaseActivity loadHowToImages 2 " + e.toString());
            }
        }
    }

    // implement this method in sub-class to load proper image IDs
    public int[] getImageIDs(){
        return null;
    };

    private void initSlideShow() {
        // The TimerTask runs on the timer's own thread, so each tick posts the view work to the UI
        // thread. Ticks repeat every 3000 ms after a first delay of 3000 ms.
        mSlideShowTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeBackgroundImageWithAnimation();
                    }
                });
            }
        }, TIME_PER_SLIDE, TIME_PER_SLIDE);
    }

    private void changeBackgroundImageWithAnimation() {
        // Example cycle: at 3 s the aim image is made visible and fades in over 1 s, then the hash
        // image is hidden and the flag turns false. At 6 s the hash image is made visible and the
        // aim image fades out over 1 s, then the aim image is hidden and the flag turns true.
        if(mIsHashImageShowing) {
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(ANIMATION_TIME);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    mHowToHashImage.setVisibility(View.GONE);
                    mIsHashImageShowing = !mIsHashImageShowing;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            mHowToAimImage.setVisibility(View.VISIBLE);
            mHowToAimImage.startAnimation(fadeIn);
        } else {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(ANIMATION_TIME);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    mHowToAimImage.setVisibility(View.GONE);
                    mIsHashImageShowing = !mIsHashImageShowing;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            mHowToHashImage.setVisibility(View.VISIBLE);
            // The fade-out runs on the aim image, not the hash image, and the hash image is
            // already visible when it starts.
            mHowToAimImage.startAnimation(fadeOut);
        }
    }

    protected void startFakeProgressBar() {
        // Each tick shows the bar, raises the counter, sets progress to four times the counter and
        // reposts itself on mUIHandler after 50 ms. After 25 ticks, about 1.25 s, the value is
        // 100, and ticks continue until stopFakeProgressBar runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.VISIBLE);
                mFakeProgressCounter++;
                mProgressBar.setProgress(mFakeProgressCounter * 4);
                mUIHandler.postDelayed(this, 50);
            }
        });
    }

    protected void stopFakeProgressBar() {
        // Passing null removes every pending callback and message on mUIHandler, which ends the
        // self-reposting tick. Resetting the counter makes the next start begin from zero.
        mUIHandler.removeCallbacksAndMessages(null);
        mProgressBar.setVisibility(View.GONE);
        mFakeProgressCounter = 0;
    }

    private void initHeaderText() {
        String sideLabel;
        // The same "r" test as in loadHowToImages picks the side label, so any other side value
        // reads as left.
        if(ZendetecApplication.currentSide.equals("r")) {
            sideLabel = getString(R.string.registration_dominant_hand_right);
        } else {
            sideLabel = getString(R.string.registration_dominant_hand_left);
        }

        // The muscle name is first made singular if needed and then has its underscores removed.
        // With quick test on at step 2, the header is the side label, a space, the muscle text and
        // " - Step 2 of 3".
        String headerText = sideLabel + " " + StringUtil.removeUnderScoreFromMuscle(StringUtil.getSingularMuscleIfNeeded(ZendetecApplication.currentMuscle));
        if(ZendetecApplication.isQuickTest) {
            // Locale.US keeps the step number in ASCII digits whatever the device locale.
            headerText += " - " + String.format(Locale.US, "Step %d of 3", ZendetecApplication.currentStep);
        } else if (ZendetecApplication.isAllMuscle) {
        }
        mHeaderText.setText(headerText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further slide ticks. A cancelled Timer accepts no new tasks, and each
        // instance gets its own Timer from the field initializer.
        mSlideShowTimer.cancel();
        stopFakeProgressBar();
    }
}
