/*
 * A dialog that lets the user pick a three-digit whole number and a unit, then reports both to the
 * host activity. newInstance stores the starting value and unit as arguments, and onCreate reads
 * the unit. onCreateDialog uses the unit to choose weight or height mode, splits the value across
 * the hundreds, tens and ones pickers, and sets the unit picker. The positive button joins the
 * digits into a string and passes it, with the chosen unit's label, to OnValueEnteredListener,
 * which the host activity must implement.
 */
package com.zendetec.aim.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.zendetec.aim.R;
import com.zendetec.aim.util.StringUtil;

public class NumberAndUnitPickerFragment extends DialogFragment {

  /**
   * Chooses which pair of unit labels the unit picker shows.
   */
  private static enum Type {WEIGHT, HEIGHT }
  private OnValueEnteredListener mValueEnteredListener;

  private static final String VALUE_EXTRA = "VALUE_EXTRA";
  private static final String UNIT_EXTRA = "UNIT_EXTRA";

  /**
   * These are unit picker positions: index 0 is the imperial label and index 1 the metric one,
   * matching the order of the displayed arrays below.
   */
  private static final int IMPERIAL_UNIT = 0;
  private static final int SI_UNIT = 1;

  private NumberPicker mHundredsNumberPicker;
  private NumberPicker mTensNumberPicker;
  private NumberPicker mOnesNumberPicker;
  private NumberPicker mValueUnit;

  private String mUnit;
  private Type mType;

  public interface OnValueEnteredListener {
    public void onValueEntered(String value, String valueUnit);
  }

  public static NumberAndUnitPickerFragment newInstance(String value, String unit) {
    Bundle bundle = new Bundle();
    bundle.putString(VALUE_EXTRA, value);
    bundle.putString(UNIT_EXTRA, unit);

    NumberAndUnitPickerFragment numberAndUnitPickerFragment = new NumberAndUnitPickerFragment();
    numberAndUnitPickerFragment.setArguments(bundle);

    return numberAndUnitPickerFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mUnit = getArguments().getString(UNIT_EXTRA);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Throws ClassCastException if the host activity does not implement OnValueEnteredListener;
    // the listener is used only from the positive button.
    mValueEnteredListener = (OnValueEnteredListener) getActivity();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View dialogView = getActivity().getLayoutInflater()
        .inflate(R.layout.dialog_fragment_number_and_unit_picker, null);

    // Any unit that StringUtil.isWeightUnit rejects is treated as a height unit.
    mType = StringUtil.isWeightUnit(getActivity(), mUnit) ? Type.WEIGHT : Type.HEIGHT;

    // Get the current value from the extras.
    initNumericNumberPickers(dialogView);

    // Set up the unit picker for the current unit.
    initUnitNumberPicker(dialogView);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(dialogView);
    builder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface
        .OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {

        // Joins the digits as text, so 0, 7 and 5 give "075"; dropping leading zeros is left to
        // the receiver.
        String value = String.format("%s%s%s", mHundredsNumberPicker.getValue(),
            mTensNumberPicker.getValue(), mOnesNumberPicker.getValue());
        // Returns the label at the selected index rather than the index itself, so the listener
        // receives a unit string, such as the pounds or inch label.
        String unit = mValueUnit.getDisplayedValues()[mValueUnit.getValue()];
        mValueEnteredListener.onValueEntered(value, unit);
      }
    });

    return builder.create();
  }

  private void initNumericNumberPickers(View dialogView) {
    mHundredsNumberPicker = (NumberPicker) dialogView.findViewById(R.id.hundreds_number_picker);
    mTensNumberPicker = (NumberPicker) dialogView.findViewById(R.id.tens_number_picker);
    mOnesNumberPicker = (NumberPicker) dialogView.findViewById(R.id.ones_number_picker);

    // Splits the value by place value, so 175 gives 1, 7 and 5.
    int value = Integer.valueOf(getArguments().getString(VALUE_EXTRA));
    mHundredsNumberPicker.setValue(value / 100);
    mTensNumberPicker.setValue((value % 100) / 10);
    mOnesNumberPicker.setValue(value % 10);
  }

  private void initUnitNumberPicker(View dialogView) {
    mValueUnit = (NumberPicker) dialogView.findViewById(R.id.weight_unit_picker);
    switch (mType) {
      case WEIGHT:
        mValueUnit.setValue(getWeightUnit());
        mValueUnit.setDisplayedValues(new String[]{
            getResources().getString(R.string.pounds_unit),
            getResources().getString(R.string.kilo_unit)
        });

        break;
      case HEIGHT:
        mValueUnit.setValue(getHeightUnit());
        mValueUnit.setDisplayedValues(new String[]{
            getResources().getString(R.string.inch_unit),
            getResources().getString(R.string.centimeters_unit)
        });
        break;
    }
  }

  private int getWeightUnit() {
    // Any unit other than the pounds_unit label selects SI_UNIT.
    return mUnit.equals(getResources().getString(R.string.pounds_unit)) ? IMPERIAL_UNIT : SI_UNIT;
  }

  private int getHeightUnit() {
    // Height follows the same rule: anything but the inch_unit label selects SI_UNIT.
    return mUnit.equals(getResources().getString(R.string.inch_unit)) ? IMPERIAL_UNIT : SI_UNIT;
  }
}
