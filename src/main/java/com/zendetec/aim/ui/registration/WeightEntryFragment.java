/*
 * Collects a body weight and unit during registration and hands both to the hosting activity. A
 * HorizontalScrollWeightSelector reports scrolled values, which are written into the weight field;
 * two buttons act as a pounds/kilos toggle, with pounds selected at start, and set the unit label.
 * The continue button reads the field text and the selected unit and passes them to the activity
 * through OnWeightEntryListener, which onAttach requires the activity to implement.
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
import android.widget.EditText;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.ui.registration.views.HorizontalScrollWeightSelector;
import com.zendetec.aim.util.FontUtil;

public class WeightEntryFragment extends Fragment implements
    HorizontalScrollWeightSelector.OnWeightScrollChangedListener {

  private EditText mWeightTextView;
  private TextView mWeightAbbreviationTextView;
  /**
   * Set in onAttach to the hosting activity; the continue button calls it.
   */
  private OnWeightEntryListener mWeightEnteredCallback;

  /**
   * Implemented by the host activity to receive the weight text as shown in the field and the
   * chosen unit string.
   */
  public interface OnWeightEntryListener {
    void onWeightEntered(String weight, String weightAbbreviation);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement the interface fails at attach time with a message naming
      // that activity.
      mWeightEnteredCallback = (OnWeightEntryListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnWeightEntryListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_weight_entry, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mWeightTextView = (EditText) view.findViewById(R.id.weight_text);
    mWeightAbbreviationTextView = (TextView) view.findViewById(R.id.weight_unit_text);
    ((HorizontalScrollWeightSelector) view.findViewById(R.id.weight_selector)).setWeightScrollChangedListener(this);

    final Typeface latoTextFace = FontUtil.getLatoFont(getActivity());

    final Button poundsButton = (Button) view.findViewById(R.id.weight_button);
    final Button kilosButton = (Button) view.findViewById(R.id.kilo_button);

    // Pounds is the default; the selected state of the two buttons is the only record of the
    // chosen unit.
    poundsButton.setSelected(true);

    poundsButton.setTypeface(latoTextFace);
    poundsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!poundsButton.isSelected()) {

        }
        // Each button selects itself and deselects the other, so exactly one stays selected.
        mWeightAbbreviationTextView.setText(getString(R.string.pounds_unit));
        poundsButton.setSelected(true);
        kilosButton.setSelected(false);
      }
    });

    kilosButton.setTypeface(latoTextFace);
    kilosButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!kilosButton.isSelected()) {

        }
        mWeightAbbreviationTextView.setText(getString(R.string.kilo_unit));
        kilosButton.setSelected(true);
        poundsButton.setSelected(false);
      }
    });

    Button continueButton = (Button) view.findViewById(R.id.continue_button);
    continueButton.setTypeface(latoTextFace);
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String units;
        // The unit is read from the buttons' selected state; the weight is sent as the raw field
        // text, whether typed or set by scrolling, with no parsing.
        if (poundsButton.isSelected()) {
          units = getString(R.string.pound_unit);
        } else {
          units = getString(R.string.kilo_unit);
        }
        mWeightEnteredCallback.onWeightEntered(mWeightTextView.getText()
            .toString(), units);
      }
    });

  }

  @Override
  public void onWeightScrolled(String weight) {
    // Overwrites whatever the user typed with the selector's value.
    mWeightTextView.setText(weight);
  }

  @Override
  public void onResume() {
    super.onResume();
    mWeightTextView.setTypeface(FontUtil.getLatoFont(getActivity()));
  }

}
