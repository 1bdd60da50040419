/*
 * Collects the user's height in feet and inches or in centimeters and reports it to the host
 * activity through OnHeightSelectedListener. A HeightScrollSelector drives the text views through
 * its two onHeightScrolled callbacks: one fills in feet and inches, the other fills in centimeters
 * and hides the inch views. The unit buttons read the current text, convert it to a single number
 * and hand it to toggleHeightUnit. FlipFadeVerticallyImageTask mirrors the top fade image to make
 * the bottom one off the main thread, then sets both images and the scroller's band background.
 */
package com.zendetec.aim.ui.registration;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.ui.registration.views.HeightScrollSelector;
import com.zendetec.aim.util.FontUtil;
import com.zendetec.aim.util.ImageFlipperUtil;

public class HeightSelectionFragment extends Fragment {

    private ImageView mTopFade;
    private ImageView mBottomFade;
    private HeightScrollSelector mHeightScroller;
    private OnHeightSelectedListener mHeightSelectedCallback;

    public interface OnHeightSelectedListener {
        /**
         * heightInInches is the decimal string of feet * 12 + inches, read from the two number
         * views, or of the centimeters in centimeter mode.
         */
        void onHeightSelected(String heightInInches, String heightUnit);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mHeightSelectedCallback = (OnHeightSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeightSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_height_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopFade = (ImageView)view.findViewById(R.id.top_fade);
        mBottomFade = (ImageView)view.findViewById(R.id.bottom_fade);
        mHeightScroller = (HeightScrollSelector)view.findViewById(R.id.height_scroller);

        final Button inchesButton = (Button)view.findViewById(R.id.inches_button);
        final Button centimeterButton = (Button)view.findViewById(R.id.centimeter_button);

        // Its results are applied in onPostExecute and touch only the fade images and the
        // scroller, which are assigned just above.
        new FlipFadeVerticallyImageTask().execute();

        final TextView inchesNumber = (TextView)view.findViewById(R.id.inches_number);
        // Holds feet in imperial mode and the whole centimeter value in centimeter mode, so every
        // reader of it must know the current unit.
        final TextView feetOrCentimeterTextView = (TextView)view.findViewById(R.id.feet_or_centimeter_value);
        final TextView feetOrCentimeterUnit = (TextView)view.findViewById(R.id.feet_or_centimeter_unit);
        final TextView inchesUnit = (TextView)view.findViewById(R.id.inches_unit);

        mHeightScroller.setHeightScrollChangedListener(new HeightScrollSelector.OnHeightScrollChangedListener(){
            @Override
            public void onHeightScrolled(String feetText, String inchesText){
                feetOrCentimeterTextView.setText(feetText);
                inchesNumber.setText(inchesText);
                // The unit label is reset on every scroll because the same view names both feet
                // and centimeters.
                feetOrCentimeterUnit.setText(getResources().getString(R.string.feet_unit));
                inchesNumber.setVisibility(View.VISIBLE);
                inchesUnit.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHeightScrolled(String centimeterText) {
                feetOrCentimeterTextView.setText(centimeterText);
                feetOrCentimeterUnit.setText(getResources().getString(R.string.centimeters_unit));
                // The inch views are hidden but keep their last text, which the continue handler
                // still parses.
                inchesNumber.setVisibility(View.GONE);
                inchesUnit.setVisibility(View.GONE);
            }
        });




        // Imperial is the starting mode, and both toggle handlers use this flag to decide which
        // conversion to run.
        inchesButton.setSelected(true);
        inchesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Conversion only happens on an actual change of unit; tapping the button that is
                // already selected just keeps the selection.
                if (!inchesButton.isSelected()) {
                    // The inches button is not currently selected
                    int centimeterHeight = Integer.parseInt(feetOrCentimeterTextView.getText().toString());
                    // In centimeter mode the first view holds the full height, so its value goes
                    // to the scroller as the amount to convert.
                    mHeightScroller.toggleHeightUnit(centimeterHeight);
                }
                inchesButton.setSelected(true);
                centimeterButton.setSelected(false);
            }
        });

        centimeterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!centimeterButton.isSelected()) {
                    // The centimeter button is not currently selected
                   int feet = Integer.parseInt(feetOrCentimeterTextView.getText().toString());
                   int inches = Integer.parseInt(inchesNumber.getText().toString());

                   // For example, 5 ft 10 in gives 5 * 12 + 10 = 70 inches, which the scroller
                   // converts.
                   int inchHeight = feet * 12 + inches;

                   mHeightScroller.toggleHeightUnit(inchHeight);
                }
                centimeterButton.setSelected(true);
                inchesButton.setSelected(false);
            }
        });

        Button continueButton = (Button)view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both views must hold integer text, or parseInt throws a NumberFormatException.
                // For example, 6 ft 2 in is reported as "74", and 188 cm as "188": in centimeter
                // mode the first view holds the whole height and the hidden inches are stale.
                String unit = inchesButton.isSelected() ? getString(R.string.inch_unit) : getString(R.string.centimeters_unit);
                Integer feet = Integer.parseInt(feetOrCentimeterTextView.getText().toString());
                Integer inches = Integer.parseInt(inchesNumber.getText().toString());
                String heightInInches = String.valueOf(inchesButton.isSelected() ? feet * 12 + inches : feet);
                mHeightSelectedCallback.onHeightSelected(heightInInches, unit);
            }
        });
        continueButton.setTypeface(FontUtil.getLatoFont(getActivity()));


    }

    /**
     * The top fade drawable is loaded when the task is constructed, and doInBackground only
     * mirrors its bitmap, which requires the resource to be a BitmapDrawable.
     */
    private class FlipFadeVerticallyImageTask extends AsyncTask<Void, Void, Void>{

        Drawable bottomFadeDrawable;
        Drawable topFadeDrawable = getResources().getDrawable(R.drawable.fade);
        @Override
        protected Void doInBackground(Void... params) {
            bottomFadeDrawable = new BitmapDrawable(getResources(), ImageFlipperUtil.flipImageVerticallyForBitmap(((BitmapDrawable)topFadeDrawable).getBitmap()));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The page may have been left, by continue or back, while the image was flipped; a
            // detached fragment has no resources.
            if (!isAdded()) {
                return;
            }
            // The yellow band background is set on the scroller only after the fades are ready, so
            // all three appear together.
            mTopFade.setImageDrawable(topFadeDrawable);
            mBottomFade.setImageDrawable(bottomFadeDrawable);
            mHeightScroller.setBackground(getResources().getDrawable(R.drawable.yellow_band));
        }
    }
}
