/*
 * Lists the years from 1900 up to the year before the current one, left to right with a fixed
 * step, and lets the user drag or fling through them without wrapping. onDraw paints the labels
 * and advances the shared OverScroller. After a release or a fling, the base class calls
 * smoothScrollToClosestItem to round the offset to the nearest year. The chosen year comes from
 * the scroll offset alone: the offset divided by the step, plus 1900.
 */
package com.zendetec.aim.ui.registration.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zendetec.aim.util.FontUtil;

import java.util.Calendar;

public class CalendarYearScroller extends CalendarScroller {
	public final String START_YEAR = "1970";
	private final float TEXT_Y_POSITION = 42 * SCREEN_DENSITY;
	
	private final int MINIMUM_YEAR = 1900; //1900's X position is at 0
	private final int SCROLL_X_OFFSET = (int) (81 * SCREEN_DENSITY); //X position where the first year is drawn
	
	/**
	 * Offset of the last listed year: (current year - 1 - 1900) steps of 120 dp.
	 */
	private final int MAXIMUM_SCROLL_X = (int) ((Calendar.getInstance().get(Calendar.YEAR) - 1 - MINIMUM_YEAR) * 120 * SCREEN_DENSITY); //the last year's X position
	private final int SPACING_BETWEEN_TEXT = (int) (120 * SCREEN_DENSITY);
	/**
	 * Current year minus 1900, so the array holds 1900 through last year and leaves out the
	 * current year.
	 */
	private final int RANGE_OF_YEARS = Calendar.getInstance().get(Calendar.YEAR) - MINIMUM_YEAR;
	private final String[] years = new String[RANGE_OF_YEARS];
	
	public CalendarYearScroller(Context context) {
		this(context, null);
	}
	
	public CalendarYearScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPaintForText = initPaintForText();
		
		for (int i = 0; i < RANGE_OF_YEARS; i++) {
			years[i] = String.valueOf(i + MINIMUM_YEAR);
		}
	}
	
	private Paint initPaintForText() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Typeface latoFont = FontUtil.getBoldLatoFont(getContext());
		paint.setTypeface(latoFont);
		paint.setColor(Color.BLACK);
		paint.setTextSize(42 * SCREEN_DENSITY);
		return paint;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Labels start 81 dp in, while year n is selected at scroll offset (n - 1900) * 120 dp.
		// The 81 dp shift does not enter the year arithmetic.
		int drawXPosition = SCROLL_X_OFFSET;
		for (int i = 0; i < RANGE_OF_YEARS; i++) {
			canvas.drawText(years[i], drawXPosition, TEXT_Y_POSITION, mPaintForText);
			drawXPosition += SPACING_BETWEEN_TEXT;
		}
		
		// View.scrollTo invalidates only when the offset changes, so a frame is asked for as well
		// while the animation runs.
		if (mScroller.computeScrollOffset()) { //normal scrolling and flinging internally
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
	
	//scroll
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// A drag holds only the lower end: a negative offset is reset to 0, and no upper limit is
		// applied here.
		if (getScrollX() >= 0) {
			scrollBy((int) distanceX, 0);
		} else {
			scrollTo(0, 0);
		}
		postInvalidate();
		return true;
	}
	
	//fling
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if(Math.abs(velocityX) < MINIMUM_VELOCITY_UNTIL_FLING) { //don't fling unless velocity > threshold
			return false;
		}
		
		mIsFlinging = true;
		
		mScroller.forceFinished(true); //stop any current scrolling/flinging
		// Bounds of 0..MAXIMUM_SCROLL_X keep a fling within the listed years.
		mScroller.fling(this.getScrollX(), this.getScrollY(), (int) -velocityX, 0, 0, MAXIMUM_SCROLL_X, 0, 0);
		postInvalidate();
		return true;
	}
	
	//center scroller on the closest year
	@Override
	protected void smoothScrollToClosestItem() {
		// Adding half a step before the integer division rounds to the nearest year. At density 1,
		// a scrollX of 190 gives (190 + 60) / 120 = 2, so the target is 240, the slot of 1902.
		int roundedYearPosition = (getScrollX() + SPACING_BETWEEN_TEXT / 2) / SPACING_BETWEEN_TEXT;
		
		int scrollToValue = roundedYearPosition * SPACING_BETWEEN_TEXT;
		int scrollByValue = scrollToValue - getScrollX();
		mScroller.startScroll(this.getScrollX(), 0, scrollByValue, 0, SMOOTH_SCROLL_ANIMATION_TIME);
		postInvalidate();
	}
	
	//get and sets
	private void scrollToYear(int year) {
		int yearsPastMinimumYear = year - MINIMUM_YEAR;
		int scrollToValue = yearsPastMinimumYear * SPACING_BETWEEN_TEXT;
		this.scrollTo(scrollToValue, 0);
	}
	
	public int getYear() {
		// Rounds like the snap. At density 1, 190 / 120 ≈ 1.58 rounds to 2, giving 1902.
		int year = Math.round(getScrollX() / (float)SPACING_BETWEEN_TEXT);
		return year + MINIMUM_YEAR;
	}
	
	public void setYear(String year) {
		// Integer.valueOf throws NumberFormatException on non-numeric text. The jump is immediate,
		// without animation.
		scrollToYear(Integer.valueOf(year));
	}
}
