package com.zendetec.aim.ui.registration.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zendetec.aim.util.FontUtil;

public class CalendarDayScroller extends CalendarScroller {
	private final float TEXT_SIZE = 115 * SCREEN_DENSITY;
	private final float TEXT_Y_POSITION = 100 * SCREEN_DENSITY;
	private final float TEXT_SPACING = 180 * SCREEN_DENSITY;
	private final int SINGLE_DIGIT_CENTERING_SPACING = (int) (79 * SCREEN_DENSITY); //When the scroller is scrolledTo() to center the day,
	private final int DOUBLE_DIGIT_CENTERING_SPACING = (int) (116 * SCREEN_DENSITY); //double digit days need a wider spacing to keep the day centered on screen
	
	private int mRangeOfDays = 31;
	/**
	 * Computed from mRangeOfDays when the field is initialized, so it must stay declared below it.
	 * For example, 31 days at 180dp each give 5580dp.
	 */
	private final int mMaximumScrollX = (int) (mRangeOfDays * TEXT_SPACING);
	private String[] mDays;
	private final Paint mPaintForText;
	
	public CalendarDayScroller(Context context) {
		this(context, null);
	}

	public CalendarDayScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
			
		mDays = new String[mRangeOfDays];
		for (int i = 0; i < mRangeOfDays; i++) {
			mDays[i] = String.valueOf(i + 1);
		}
	
		mPaintForText = initPaintForText();
	}
	
	private Paint initPaintForText() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Typeface latoFont = FontUtil.getBoldLatoFont(getContext());
		paint.setTypeface(latoFont);
		paint.setColor(Color.BLACK);
		paint.setTextSize(TEXT_SIZE);
		return paint;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//draw the calendar
		canvas.drawText(String.valueOf(mRangeOfDays), 0, TEXT_Y_POSITION, mPaintForText); // 31 is purposely added to the scroller's left, so that both 1 and 31 never be on screen at the same time when user is scrolling - this prevents confusion.
		int i = 0;
		// Slot 0 holds the leading 31, so day d is drawn at d * TEXT_SPACING. getDay and setDay
		// rely on this layout.
		int drawXPosition = (int) TEXT_SPACING;
		for (i = 0; i < mRangeOfDays; i++) {
			canvas.drawText(mDays[i], drawXPosition, TEXT_Y_POSITION, mPaintForText);
			drawXPosition += TEXT_SPACING;
		}
		
		canvas.drawText("1", drawXPosition, TEXT_Y_POSITION, mPaintForText); // 1 is purposely added to the scroller's right, so that both 1 and 31 never be on screen at the same time when user is scrolling - this prevents confusion.
		
		//handle over-scrolling forward and backward
		if (mScroller.isOverScrolled()) {
			int velocity = getFlingVelocity();

			// A fling that ran past one end restarts from the opposite end with the current
			// velocity, so the days wrap around.
			if (mScroller.getFinalX() > 0) {
				scrollTo(0, 0);
				mScroller.forceFinished(true);
				mScroller.fling(0, 0, velocity, 0, 0, mMaximumScrollX, 0, 0);
			} else {
				scrollTo(mMaximumScrollX, 0);
				mScroller.forceFinished(true);
				mScroller.fling(mMaximumScrollX, 0, velocity, 0, 0, mMaximumScrollX, 0, 0);
			}
			postInvalidate();
		} else if (mScroller.computeScrollOffset()) { //normal scrolling and flinging
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	//scroll calendar
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		doScroll((int) distanceX);
		postInvalidate();
		return true;
	}
	
	private void doScroll(int distanceX) {
		// Dragging wraps as well. Past the maximum it jumps to 0, below 0 it jumps to the maximum,
		// and only in-range positions apply the drag delta.
		if (getScrollX() > mMaximumScrollX) {
			scrollTo(0, 0);
		} else if (getScrollX() >= 0) {
			scrollBy(distanceX, 0);
		} else {
			scrollTo(mMaximumScrollX, 0);
		}
	}
	
	//fling calendar
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(velocityX) < MINIMUM_VELOCITY_UNTIL_FLING) {
			return false;
		}
		
		mIsFlinging = true;
		mScroller.forceFinished(true);
		mScroller.fling(this.getScrollX(), this.getScrollY(), (int) -velocityX, 0, 0, mMaximumScrollX, 0, 0);
		postInvalidate();
		return true;
	}
	
	//center scroller on the closest day
	@Override
	protected void smoothScrollToClosestItem() {
		// Both centering offsets are smaller than TEXT_SPACING, so the target stays inside the
		// day's slot. For example, at density 1 a scrollX of 700 gives index 3 and a target of 3 *
		// 180 + 79 = 619.
		int widthOfSpacingToCenterTheDayRelativeToLeftEdgeOfScreen = getDayForSmoothScrolling() >= 9 ? DOUBLE_DIGIT_CENTERING_SPACING : SINGLE_DIGIT_CENTERING_SPACING;
		int scrollByValue = (int) (getDayForSmoothScrolling() * TEXT_SPACING + widthOfSpacingToCenterTheDayRelativeToLeftEdgeOfScreen);
		mScroller.startScroll(this.getScrollX(), 0, scrollByValue - getScrollX(), 0, SMOOTH_SCROLL_ANIMATION_TIME);
		postInvalidate();
	}
	
	private int getDayForSmoothScrolling() {
		return (int) (this.getScrollX() / TEXT_SPACING);
	}
	
	//get and sets
	public int getDay() {
		// Truncating division plus one. At 619 this gives 3 + 1 = day 4, which matches
		// setDay("4").
		return (int) (this.getScrollX() / TEXT_SPACING) + 1;
	}
	
	//sets
	public void setDay(String day) {
		// Throws NumberFormatException for non-numeric input.
		int dayInt = Integer.parseInt(day);
		int widthOfSpacingToCenterTheDayRelativeToLeftEdgeOfScreen = dayInt > 9 ? DOUBLE_DIGIT_CENTERING_SPACING : SINGLE_DIGIT_CENTERING_SPACING;
		int scrollToValue = (int) ((dayInt - 1) * TEXT_SPACING + widthOfSpacingToCenterTheDayRelativeToLeftEdgeOfScreen);
		this.scrollTo(scrollToValue , 0);
	}
}
