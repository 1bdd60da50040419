/*
 * Draws the twelve month names, upper-cased from string resources, in a horizontal strip the user
 * drags or flings. An extra December sits before January and an extra January after December, so
 * the strip seems to wrap. Drags reach onScroll through the base class's GestureDetector, flings
 * run on the shared OverScroller, and onDraw both paints the strip and advances any running
 * animation. When a touch or fling ends, the base class calls smoothScrollToClosestItem, which
 * animates to the stored center of the nearest month. getMonth and setMonth read and set the
 * selection purely from the scroll offset.
 */
package com.zendetec.aim.ui.registration.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zendetec.aim.R;
import com.zendetec.aim.util.FontUtil;

public class CalendarMonthScroller extends CalendarScroller {
	private final int RANGE_OF_MONTHS = 12;
	private final float TEXT_Y_POSITION = 21 * SCREEN_DENSITY;
	private final int SPACING_BETWEEN_MONTHS = (int) (180 * SCREEN_DENSITY);
	/**
	 * Upper bound for dragging and flinging, in pixels. Month i is drawn at (i + 1) * 180 dp, so
	 * December sits at 2160 dp and the January copy at 2340 dp.
	 */
	private final int MAXIMUM_SCROLL_X = (int) (2148 * SCREEN_DENSITY);
	
	private final int[] MONTHS = {R.string.registration_birthday_month_january, R.string.registration_birthday_month_february, R.string.registration_birthday_month_march, R.string.registration_birthday_month_april, R.string.registration_birthday_month_may, R.string.registration_birthday_month_june, R.string.registration_birthday_month_july, R.string.registration_birthday_month_august, R.string.registration_birthday_month_september, R.string.registration_birthday_month_october, R.string.registration_birthday_month_november, R.string.registration_birthday_month_december };
	private final int[] CENTERING_POSITION_FOR_MONTHS = {90, 273, 440, 610, 788, 976, 1150, 1350, 1544, 1710, 1902, 2082}; //scroll position that centers each month, in density-independent pixels
	
	private final Paint mPaintForText;
	
	public CalendarMonthScroller(Context context) {
		this(context, null);
	}
	
	public CalendarMonthScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The dp offsets become pixels once per instance. The array is an instance field, so
		// scaling it a second time would move every center.
		for (int i = 0; i < CENTERING_POSITION_FOR_MONTHS.length; i++) {
			CENTERING_POSITION_FOR_MONTHS[i] = (int) (CENTERING_POSITION_FOR_MONTHS[i] * SCREEN_DENSITY); 
		}
		
		mPaintForText = initPaintForText();
	}

	private Paint initPaintForText() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Typeface latoFont = FontUtil.getBoldLatoFont(getContext());
		paint.setTypeface(latoFont);
		paint.setColor(Color.BLACK);
		paint.setTextSize(21 * SCREEN_DENSITY);
		return paint;
	}
	
	//draw calendar
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(getResources().getString(MONTHS[11]).toUpperCase(), 0, TEXT_Y_POSITION, mPaintForText); //draw December, so we can see it when we scroll back from January.
		
		int i = 0;
		int drawXPosition = SPACING_BETWEEN_MONTHS;
		for (i = 0; i < RANGE_OF_MONTHS; i++) {
			String month = getResources().getString(MONTHS[i]).toUpperCase();
			canvas.drawText(month, drawXPosition, TEXT_Y_POSITION, mPaintForText);
			drawXPosition += SPACING_BETWEEN_MONTHS;
		}
		
		//draw january at last month, so we can see it when we scroll forward past december
		canvas.drawText(getResources().getString(MONTHS[0]).toUpperCase(), drawXPosition, TEXT_Y_POSITION, mPaintForText);
		
		//handle forward and backward over-scrolling 
		if (mScroller.isOverScrolled()) {
			int velocity = getFlingVelocity();
			
			// Past either bound, the view jumps to the opposite end and restarts the fling with
			// the speed left from getFlingVelocity, so flinging wraps. A positive final X restarts
			// at 0 and any other at MAXIMUM_SCROLL_X.
			if (mScroller.getFinalX() > 0) {
				scrollTo(0, 0);
				mScroller.forceFinished(true);
				mScroller.fling(0, 0, velocity, 0, 0, MAXIMUM_SCROLL_X, 0, 0);
			} else {
				scrollTo(MAXIMUM_SCROLL_X, 0);
				mScroller.forceFinished(true);
				mScroller.fling(MAXIMUM_SCROLL_X, 0, velocity, 0, 0, MAXIMUM_SCROLL_X, 0, 0);
			}
			postInvalidate();
		} else if (mScroller.computeScrollOffset()) { //normal scrolling and flinging internally
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	//scroll
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		doScroll((int) distanceX);
		postInvalidate();
		return true;
	}
	
	private void doScroll(int distanceX) {
		// Dragging wraps the same way. Beyond the upper bound the view jumps to 0, below 0 it
		// jumps to the upper bound, and only in between is the finger distance applied.
		if (getScrollX() > MAXIMUM_SCROLL_X) {
			scrollTo(0, 0);
		} else if (getScrollX() >= 0) {
			scrollBy(distanceX, 0);
		} else {
			scrollTo(MAXIMUM_SCROLL_X, 0);
		}
	}

	//fling
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A slow swipe returns false and leaves in place the snap that ACTION_UP started. A faster
		// one cancels that snap and flings within 0..MAXIMUM_SCROLL_X, with the velocity negated
		// because scroll X grows as the finger moves left.
		if (Math.abs(velocityX) < MINIMUM_VELOCITY_UNTIL_FLING) {
			return false;
		}
		mIsFlinging = true;
		mScroller.forceFinished(true); //stop any current scrolling/flinging
		mScroller.fling(this.getScrollX(), 0, (int) -velocityX, 0, 0, MAXIMUM_SCROLL_X, 0, 0);
		postInvalidate();
		return true;
	}
	
	//center scroller on the closest month
	@Override
	protected void smoothScrollToClosestItem() {
		int closestMonth = getMonthForSmoothScrolling();
		// closestMonth is 1-based, so it is shifted by one to index the centers. The animation
		// covers the distance from the current offset to that center.
		mScroller.startScroll(this.getScrollX(), 0, CENTERING_POSITION_FOR_MONTHS[closestMonth - 1] - getScrollX(), 0, SMOOTH_SCROLL_ANIMATION_TIME);
		postInvalidate();
	}
	
	/**
	 * @return month with a bias for left side of screen at beginning of months
	 */
	private int getMonthForSmoothScrolling() {
		// Integer division picks the month whose slot starts left of the offset. For example, at
		// density 1 a scrollX of 400 gives 400 / 180 = 2, plus 1 is 3, so the snap targets the
		// third center at 440. Any result past the twelfth slot is clamped to 12.
		int month = (int) ((this.getScrollX() / SPACING_BETWEEN_MONTHS) + 1);
		
		if (month >= RANGE_OF_MONTHS) {
			month = RANGE_OF_MONTHS;
		}
		
		return month;
	}
	
	// get and sets
	
	/**
	 * @return value 0-11 relative to Calendar months 0-11
	 */
	public int getMonth() {
		// Truncating division. At density 1 the third center, 440, gives 440 / 180 = 2.
		return (int) (this.getScrollX() / SPACING_BETWEEN_MONTHS);
	}
	
	/**
	 * @param month number 1-12
	 */
	public void setMonth(String month) {
		// Integer.parseInt throws on non-numeric text, and a value outside 1-12 indexes past the
		// array. The jump is immediate, without animation.
		int monthInt = Integer.parseInt(month) - 1;
		this.scrollTo(CENTERING_POSITION_FOR_MONTHS[monthInt], 0);
	}
}
