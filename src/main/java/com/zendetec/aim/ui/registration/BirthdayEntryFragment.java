/*
 * Collects a birthday from three scrollers for year, month and day and hands it to the host
 * activity, which must implement OnBirthdayEnteredListener. onAttach stores the callback and a
 * preference manager. onViewCreated finds the scrollers, fills them from the saved birthday or
 * from defaults, and wires the continue button. Touches on the registration root container are
 * routed by a ScrollerTouchDelegate, which picks a scroller from the vertical position where the
 * gesture starts. Pressing continue turns the scroller values into a calendar at midnight with a
 * GMT+0 zone and passes its formatted string to the callback.
 */
package com.zendetec.aim.ui.registration;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zendetec.aim.R;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.registration.views.CalendarDayScroller;
import com.zendetec.aim.ui.registration.views.CalendarMonthScroller;
import com.zendetec.aim.ui.registration.views.CalendarScroller;
import com.zendetec.aim.ui.registration.views.CalendarYearScroller;
import com.zendetec.aim.util.CalendarUtil;
import com.zendetec.aim.util.FontUtil;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class BirthdayEntryFragment extends Fragment {
    /**
     * Vertical band edges in dp, compared against touch y after dividing by screen density: below
     * 220 goes to the year scroller, from 220 up to 300 to the month scroller, and the rest to the
     * day scroller.
     */
    private final float YEAR_SCROLLER_Y_BOTTOM_BOUND = 220;
    private final float MONTH_SCROLLER_Y_BOTTOM_BOUND = 300;
    private OnBirthdayEnteredListener mBirthdayEnteredCallback;
    private CalendarYearScroller mYearScroller;
    private CalendarMonthScroller mMonthScroller;
    private CalendarDayScroller mDayScroller;
    private Button mContinueButton;

    private UserSharedPreferenceManager mUserSharedPreferenceManager;


    public interface OnBirthdayEnteredListener {
        void onBirthdayEntered(String birthdayInfo);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built here so it is ready before onViewCreated reads the saved birthday.
        mUserSharedPreferenceManager = new UserSharedPreferenceManager(getActivity());
        try {
            mBirthdayEnteredCallback = (OnBirthdayEnteredListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnBirthdayEnteredListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_birthday_entry, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root container comes from the activity, not from this fragment's view, so touches
        // anywhere on the registration screen can reach the scrollers.
        LinearLayout scrollerParent = (LinearLayout)getActivity().findViewById(R.id.registration_root_container);


        // Register a listener to pass events down to our scrollers since they'll be the ones handling the touches
        scrollerParent.post(new Runnable() {
            @Override
            public void run() {
                // Posting waits for layout, so getHitRect reports the container's laid-out bounds;
                // by the time this runs, the scroller fields below have been assigned.
                Rect rect = new Rect();
                scrollerParent.getHitRect(rect);
                scrollerParent.setTouchDelegate(new ScrollerTouchDelegate(rect, mYearScroller));
            }
        });

        mYearScroller = (CalendarYearScroller)view.findViewById(R.id.year_scroller);
        mMonthScroller = (CalendarMonthScroller)view.findViewById(R.id.month_scroller);
        mDayScroller = (CalendarDayScroller)view.findViewById(R.id.day_scroller);
        // Must follow the three findViewById calls, since it writes into each scroller.
        restorePreviouslyEnteredDate();

        initContinueButton(view);


    }

    private void restorePreviouslyEnteredDate(){
        String birthday = mUserSharedPreferenceManager.getBirthday();
        // An empty or one-character preference counts as no saved birthday.
        if(birthday.length() > 1){



            // The saved value is split on "-" into year, month and day parts, so at least three
            // parts are needed. Only the first two characters of the day part are used, so a part
            // of "15" followed by more text gives "15".
            String[] birthdayArray=birthday.split("-");

            mYearScroller.setYear(birthdayArray[0]);
            mMonthScroller.setMonth(birthdayArray[1]);
            mDayScroller.setDay(birthdayArray[2].substring(0,2));

        }
        else{
            // With nothing saved, the scrollers start at the year scroller's START_YEAR, month 1
            // and day 1.
            mYearScroller.setYear(mYearScroller.START_YEAR);
            mMonthScroller.setMonth("1");
            mDayScroller.setDay("1");
        }

    }

    private void initContinueButton(View view) {
        mContinueButton = (Button) view.findViewById(R.id.continue_button);
        mContinueButton.setTypeface(FontUtil.getLatoFont(getActivity()));
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBirthdayEnteredCallback.onBirthdayEntered(getBirthdayStringForSharedPreferences());
            }
        });
    }

    /**
     * Reads the three scroller values and returns the string CalendarUtil formats from a calendar
     * at midnight of that date with a GMT+0 zone; this is what the continue button passes to the
     * callback.
     */
    private String getBirthdayStringForSharedPreferences() {
        int year = mYearScroller.getYear();
        int month = mMonthScroller.getMonth();
        int day = mDayScroller.getDay();
        GregorianCalendar gregCalendar = new GregorianCalendar(year, month, day, 0, 0, 0); // We set the time to 0/midnight when it's saved in this preference
        gregCalendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return CalendarUtil.formatGregorianCalendarForJSON(gregCalendar);
    }


    /**
     * The rect and view given to the constructor go to the base class, but onTouchEvent is
     * overridden to send every event to whichever scroller the gesture started over.
     */
    private class ScrollerTouchDelegate extends TouchDelegate {
        private CalendarScroller currentScroller;
        private boolean isScrolling = false;
        public ScrollerTouchDelegate(Rect rect, View view) {
            super(rect, view);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The target is chosen only when no gesture is in progress. ACTION_DOWN locks it until
            // ACTION_UP or ACTION_CANCEL, so a drag that crosses a band edge stays with the first
            // scroller.
            if (!isScrolling) {
                float touchEventY = event.getY();
                // Converting pixels to dp keeps the band edges in the same place across screens.
                // For example, at density 2.0 a touch at y = 500 px is 250 dp, which falls in the
                // month band.
                float touchEventY_DPI = touchEventY / getResources().getDisplayMetrics().density;

                if (touchEventY_DPI < YEAR_SCROLLER_Y_BOTTOM_BOUND) {
                    currentScroller = mYearScroller;
                } else if (touchEventY_DPI < MONTH_SCROLLER_Y_BOTTOM_BOUND){
                    currentScroller = mMonthScroller;
                } else {
                    currentScroller = mDayScroller;
                }
            }
            // The flag is updated after the target is chosen, so the ACTION_DOWN event itself
            // picks the scroller, and ACTION_UP or ACTION_CANCEL clears the lock so the next
            // gesture picks again.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isScrolling = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isScrolling = false;
            }
            // The scroller's own result is returned, telling the container whether the event was
            // consumed.
            return currentScroller.onTouchEvent(event);
        }


    }

}
