/*
 * Shows a date picker preset from a Calendar carried in the fragment arguments, with the chosen
 * date going to the hosting activity. Instances come from getInstance, since onCreateDialog reads
 * the Calendar back from those arguments.
 */
package com.zendetec.aim.ui.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

public class BirthDatePickerFragment extends DialogFragment {

    private static final String CALENDAR_EXTRA = "CALENDAR_EXTRA";

    public static BirthDatePickerFragment getInstance(Calendar calendar) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(CALENDAR_EXTRA, calendar);
        BirthDatePickerFragment birthDatePickerFragment = new BirthDatePickerFragment();
        birthDatePickerFragment.setArguments(bundle);

        return birthDatePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = (Calendar) getArguments().getSerializable(CALENDAR_EXTRA);
        // The host activity must implement OnDateSetListener or the cast throws; Calendar.MONTH is
        // zero-based, as DatePickerDialog expects.
        return new DatePickerDialog(
                getActivity(),
                (DatePickerDialog.OnDateSetListener) getActivity(),
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
    }
}
