package com.zendetec.aim.ui.remote_control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;

import java.util.Calendar;

/**
 * Shows a pie that shrinks clockwise from 12 o'clock over the countdown, with a caption along the
 * bottom. Redraws are driven by a 33 ms tick that runs until the time is up, and then the
 * activity's handleContinue() is called.
 */
public class Countdown extends ImageView {
    long countdownStartTime;        // time of launch
    long countdownElapsed;          // elapsed time since launch
    long countdownTotal;            // duration in msec
    boolean first = true;           // first time through
    boolean done = false;           // time's up (and handled!)
    float margin = 0f;
    float textY = 0f;
    final float density = getResources().getDisplayMetrics().density;
    Rect textBounds = new Rect();
    Handler handler;                // Handler used for posting the redraw ticks
    RCResultsActivity activity = null;
    boolean isHighlighted = false;  // used for highlighting on taps

    public Countdown(Context context) { super(context); }

    public Countdown(Context context, AttributeSet attrs) { super(context, attrs); }

    private long getTime() {
        return Calendar.getInstance().getTimeInMillis();
    }

    // use shared preference to maintain countdown state, like this...
    private void computeTimes() {
        // Runs only on the first draw, so the duration and start time are fixed when the view
        // first appears, not when it is constructed.
        if (first) {
            // save the desired duration in shared pref for continuity
            UserSharedPreferenceManager prefs = new UserSharedPreferenceManager(getContext());
            countdownTotal = prefs.readCountdown();

            // A negative stored value becomes 11000 ms. A stored 0 passes both checks and ends the
            // countdown on the first draw.
            if (countdownTotal < 0) {
                countdownTotal = 11000;
            }
            if (countdownTotal > 11000) {
                countdownTotal = 11000;
            }
            // reduce duration until its min at 6 seconds
            long nextCountdown = countdownTotal;
            if (nextCountdown > 6000) {
                nextCountdown -= 500;
            }
            if (nextCountdown < 6000) {
                nextCountdown = 6000;
            }
            prefs.writeCountdown(nextCountdown);
            // this time is when we first entered this method of this object
            countdownStartTime = getTime();
        }
        // this shows how much time has elapsed from the first launch time
        countdownElapsed = getTime() - countdownStartTime;
    }

    // use handler to created timed events to call invalidate() at regular intervals
    void schedule() {
        // Re-posts itself on every tick. Setting done is the only thing that ends the loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!done) {
                    invalidate();       // call onDraw(), continue timing
                    schedule();         // schedule the next clock tick
                }
            }
        }, 33);                        // if things sping too fast, increase this amount of wait time
    }

    @Override
    protected void onDraw(Canvas canvas) {
        computeTimes();
        // The handler is created and the first tick is posted only here. This relies on first
        // still being true, so first = false must stay below this block.
        if (first) {                    // on the first call to this method
            handler = new Handler(getContext().getMainLooper());
            schedule();
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14 * density);

        String message = getContext().getString(R.string.countdown_text);
        // Measure how big this text will want to be
        paint.getTextBounds(message, 0, message.length(), textBounds);
        // center the text properly along the bottom of the view

        margin = 10 * density;
        textY = getHeight() - margin;
        canvas.drawText(message,
                getWidth() / 2 - textBounds.width() / 2,
                textY, paint);

        first = false;

        // show the countdown while it lasts
        if (countdownElapsed < countdownTotal) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (isHighlighted) {
                paint.setColor(0xFFC0C0C0);
            } else {
                paint.setColor(0xFF808080);
            }
            paint.setStrokeWidth(1);
            // The pie's diameter is the height left above the caption and its margin. For example,
            // a 300 px view with a 10 px margin and 14 px text gives 300-10-14-10 = 266.
            float arcSize = textY - textBounds.height() - margin;
            float arcLeft = getWidth() / 2 - arcSize / 2;
            float ratio = countdownElapsed / (float) countdownTotal;

            RectF oval = new RectF(arcLeft, 0, arcLeft + arcSize, arcSize);
            // The negative sweep draws the remaining fraction counterclockwise from the top. A
            // ratio of 0.25 draws -270 degrees, which is three quarters of the pie.
            canvas.drawArc(oval, -90, (1 - ratio) * -360, true, paint);
        } else if (!done) {
            // Stops schedule() from posting more ticks. A later redraw, such as one from a touch,
            // finds done set and does not call handleContinue() again.
            done = true;        // finish this final animation loop
            if (activity != null) {
                activity.handleContinue();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float xFraction;
        float yFraction;
        // touch position as a fraction of the view size
        xFraction = event.getX() / getWidth();
        yFraction = event.getY() / getHeight();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isHighlighted = true;
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                isHighlighted = false;
                invalidate();
                // stopCountdown() only if released inside the view
                if (xFraction < 0 || xFraction >= 1 || yFraction < 0
                        || yFraction >= 1) {
                    // Releasing outside the view only clears the highlight and does not stop the
                    // countdown.
                    return true;
                }
                if (activity != null) {
                    activity.stopCountdown();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isHighlighted &&
                    (xFraction < 0 || xFraction >= 1
                    || yFraction < 0 || yFraction >= 1)) {
                    isHighlighted = false;
                    invalidate();
                } else if (!isHighlighted &&
                            (xFraction >= 0 && xFraction < 1
                            && yFraction >= 0 && yFraction < 1)) {
                    isHighlighted = true;
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }
}
