/*
 * Lets the user choose male or female and reports "m" or "f" to the host activity through
 * OnGenderSelectedListener. onViewCreated wires the click listeners and then sets the Lato font on
 * the buttons. Each choice marks one button selected, clears the other and shows the continue
 * button. Pressing continue reads the selection and calls the host.
 */
package com.zendetec.aim.ui.registration;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zendetec.aim.R;
import com.zendetec.aim.util.FontUtil;

public class GenderSelectionFragment extends Fragment {

    private OnGenderSelectedListener mGenderSelectedCallback;
    private Button mContinueButton;

    public interface OnGenderSelectedListener {
        void onGenderSelected(String gender);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
           // A host that does not implement the listener fails here at attach time, with the
           // activity named in the message.
           mGenderSelectedCallback = (OnGenderSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnGenderSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gender_selection, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContinueButton = (Button)view.findViewById(R.id.continue_button);
        initClickListeners(view);
        setLatoText(view);
    }

    private void initClickListeners(View view) {
        // Final so the anonymous listeners below can read and change each button's selected state.
        final Button maleButton = (Button)view.findViewById(R.id.male_button);
        final Button femaleButton = (Button)view.findViewById(R.id.female_button);
        // Transparent views over each part of the screen share the matching button's listener, so
        // a tap on either the view or the button selects the same gender.
        View transparentViewForFemalePortion = view.findViewById(R.id.female_transparent_view);
        View transparentViewForMalePortion = view.findViewById(R.id.male_transparent_view);

        View.OnClickListener maleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleButton.setSelected(true);
                femaleButton.setSelected(false);
                enableContinueButton();
            }
        };
        maleButton.setOnClickListener(maleClickListener);
        transparentViewForMalePortion.setOnClickListener(maleClickListener);

        View.OnClickListener femaleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                femaleButton.setSelected(true);
                maleButton.setSelected(false);
                enableContinueButton();
            }
        };
        femaleButton.setOnClickListener(femaleClickListener);
        transparentViewForFemalePortion.setOnClickListener(femaleClickListener);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the male button is checked, so if neither is selected the result is "f".
                String gender = maleButton.isSelected() ? "m" : "f";
                mGenderSelectedCallback.onGenderSelected(gender);
            }
        });
    }

    private void setLatoText(View view) {
        Typeface font = FontUtil.getLatoFont(getActivity());
        // The buttons are looked up again because initClickListeners keeps them only as locals.
        Button maleButton = (Button)view.findViewById(R.id.male_button);
        maleButton.setTypeface(font);
        Button femaleButton = (Button)view.findViewById(R.id.female_button);
        femaleButton.setTypeface(font);
        mContinueButton.setTypeface(font);
    }

    /**
     * Only shows the button; nothing in this fragment hides it again.
     */
    private void enableContinueButton() {
        mContinueButton.setVisibility(View.VISIBLE);
    }
}
