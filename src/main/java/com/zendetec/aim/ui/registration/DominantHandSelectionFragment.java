/*
 * Lets the user pick a left or right dominant hand and reports it to the host activity as "l" or
 * "r" through OnDominantHandSelectedListener. onViewCreated finds the buttons, the hand images and
 * the wider touch regions, sets the Lato font, then starts FlipHandImageTask. That task mirrors
 * the left-hand bitmaps into right-hand ones off the main thread. Only when it finishes does it
 * set the images and attach the click listeners, so taps before then do nothing. Choosing a side
 * marks its button selected, swaps that side to the thumbs-up image and shows the continue button.
 */
package com.zendetec.aim.ui.registration;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zendetec.aim.R;
import com.zendetec.aim.util.FontUtil;
import com.zendetec.aim.util.ImageFlipperUtil;

public class DominantHandSelectionFragment extends Fragment {

    private Button mLeftHandButton;
    private View mLeftHandTouchRegion;
    private ImageView mLeftHandImage;
    private Button mRightHandButton;
    private View mRightHandTouchRegion;
    private ImageView mRightHandImage;
    private Button mContinueButton;
    /**
     * Static, so the count is shared by every instance and outlives this fragment; it grows by one
     * on each continue press.
     */
    public static int totalContinues = 0;



    public interface OnDominantHandSelectedListener {
        void onDominantHandSelected(String hand);
    }
    private OnDominantHandSelectedListener mDominantHandSelectedCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host that lacks the listener fail at attach time, with the
            // activity named in the message, instead of on the first continue press.
            mDominantHandSelectedCallback = (OnDominantHandSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDominantHandSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dominant_hand_selection, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLeftHandButton = (Button)view.findViewById(R.id.left_button);
        mLeftHandImage = (ImageView)view.findViewById(R.id.left_hand_image);
        mLeftHandTouchRegion = view.findViewById(R.id.left_hand_touch_region);
        mRightHandButton = (Button)view.findViewById(R.id.right_button);
        mRightHandImage = (ImageView)view.findViewById(R.id.right_hand_image);
        mRightHandTouchRegion = view.findViewById(R.id.right_hand_touch_region);
        mContinueButton = (Button)view.findViewById(R.id.continue_button);
        initLatoText();
        new FlipHandImageTask().execute();
    }

    private void initLatoText() {
        Typeface latoText = FontUtil.getLatoFont(getActivity());

        mContinueButton.setTypeface(latoText);
        mLeftHandButton.setTypeface(latoText);
        mRightHandButton.setTypeface(latoText);
    }

    /**
     * The drawable fields are initialized when the task is constructed, on the thread that creates
     * it, so the left-hand resources are loaded there and only the mirroring runs in the
     * background. Both resources must be BitmapDrawables, or the casts in doInBackground throw.
     */
    private class FlipHandImageTask extends AsyncTask<Void, Void, Void> {

        Drawable rightHandOpenDrawable;
        Drawable leftHandOpenDrawable = getResources().getDrawable(R.drawable.open_hand);
        Drawable rightHandThumbsDrawable;
        Drawable leftHandThumbsDrawable = getResources().getDrawable(R.drawable.thumbs_up);
        @Override
        protected Void doInBackground(Void... params) {
            // Each flip makes a new bitmap wrapped in a new drawable, while the left-hand
            // drawables are used as loaded.
            rightHandOpenDrawable = new BitmapDrawable(getResources(), ImageFlipperUtil.flipImageHorizontallyForBitmap(((BitmapDrawable)leftHandOpenDrawable).getBitmap()));
            rightHandThumbsDrawable = new BitmapDrawable(getResources(), ImageFlipperUtil.flipImageHorizontallyForBitmap(((BitmapDrawable)leftHandThumbsDrawable).getBitmap()));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // One listener serves both the button and its touch region, so a tap on either selects
            // the same side.
            View.OnClickListener leftHandClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLeftHandButton.setSelected(true);
                    mRightHandButton.setSelected(false);
                    mLeftHandImage.setImageDrawable(leftHandThumbsDrawable);
                    // Resetting the other side to the open hand leaves only the chosen side
                    // showing thumbs up.
                    mRightHandImage.setImageDrawable(rightHandOpenDrawable);
                    enableContinueButton();
                }
            };
            mLeftHandTouchRegion.setOnClickListener(leftHandClickListener);
            mLeftHandButton.setOnClickListener(leftHandClickListener);
            mLeftHandImage.setImageDrawable(leftHandOpenDrawable);

            View.OnClickListener rightHandClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRightHandButton.setSelected(true);
                    mLeftHandButton.setSelected(false);
                    mRightHandImage.setImageDrawable(rightHandThumbsDrawable);
                    mLeftHandImage.setImageDrawable(leftHandOpenDrawable);
                    enableContinueButton();
                }
            };
            mRightHandTouchRegion.setOnClickListener(rightHandClickListener);
            mRightHandButton.setOnClickListener(rightHandClickListener);
            mRightHandImage.setImageDrawable(rightHandOpenDrawable);
            mContinueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    totalContinues++;
                    // Only the left button is checked, so if neither is selected the result is
                    // "r".
                    String hand = mLeftHandButton.isSelected() ? "l" : "r";
                    mDominantHandSelectedCallback.onDominantHandSelected(hand);
                }
            });
        }
    }

    private void enableContinueButton() {
        // Only shows the button; nothing in this fragment hides it again.
        mContinueButton.setVisibility(View.VISIBLE);
    }
}
