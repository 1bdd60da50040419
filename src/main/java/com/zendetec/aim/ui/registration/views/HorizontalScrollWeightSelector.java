/*
 * Draws a horizontal weight ruler with one line spacing per unit, pound or kilogram, and reports
 * the value under the view's centre as the user drags or flings it. Scroll position is kept in
 * pixels: setCurrentWeight turns a weight into scrollX, and getCurrentWeight and
 * setWeightTextValue turn it back. Gesture callbacks start mScroller animations, and onDraw
 * advances them with scrollTo and then reports the centred value to the listener. toggleWeightUnit
 * swaps the tape length and scroll bound for the other unit and re-centres on the converted
 * weight.
 */
package com.zendetec.aim.ui.registration.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zendetec.aim.R;
import com.zendetec.aim.util.FontUtil;

public class HorizontalScrollWeightSelector extends View implements GestureDetector.OnGestureListener{

	private Paint mLinePaint, mWeightTextPaint;
	private FlingRunnable mFlingRunnable;
	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	private final double POUND_KILOGRAM_CONVERSION_RATIO = 2.2046; // 1 kg = 2.2046 lbs
	private final float SCREEN_DENSITY;
	private final float TICK_MARK_POSITION;
	private final int TICK_MARK_HEIGHT;
	private final float TEXT_POSITION;
	private final float SPACING_BETWEEN_LINES;
	private final float TEXT_TWO_DIGIT_OFFSET;
	private final float TEXT_THREE_DIGIT_OFFSET;
	private final int MAX_VELOCITY;
	private final int FLING_FRICTION_COEFFICIENT;
	private final int SCROLL_MULTIPLIER;
	private float mWidth, mFurthestX;
	private OnWeightScrollChangedListener mWeightScrollChangedListener;
	private boolean isShowingPounds = true;
	
	public HorizontalScrollWeightSelector(Context context)
	{
		this(context, null);
	}
	
	public HorizontalScrollWeightSelector(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		SCREEN_DENSITY = getResources().getDisplayMetrics().density;
		// If density times 25 is not a multiple of 5, the density is truncated before multiplying,
		// so at density 2.625 the long-tick period is 2 * 25 = 50 px rather than 65.625. The other
		// spacings below follow the same rule, so every fifth line lands on a long tick.
		TICK_MARK_POSITION = SCREEN_DENSITY*25 % 5 == 0 ? SCREEN_DENSITY*25 : (int)SCREEN_DENSITY*25;
		TICK_MARK_HEIGHT = (int)(19*SCREEN_DENSITY);
		TEXT_POSITION = SCREEN_DENSITY%1 == 0 ? SCREEN_DENSITY*50 : (int)SCREEN_DENSITY*50;
		// At density 2 this gives 10 px per unit, a long tick every 50 px (5 units) and a label
		// every 100 px (10 units).
		SPACING_BETWEEN_LINES = SCREEN_DENSITY*5 % 5 == 0 ? SCREEN_DENSITY*5 : (int)SCREEN_DENSITY*5;
		TEXT_TWO_DIGIT_OFFSET = SCREEN_DENSITY*6 % 5 == 0 ? SCREEN_DENSITY*6 : (int)SCREEN_DENSITY*6;
		TEXT_THREE_DIGIT_OFFSET = SCREEN_DENSITY*10 % 5 == 0 ? SCREEN_DENSITY*10 : (int)SCREEN_DENSITY*10;
		MAX_VELOCITY = (int)(50*SCREEN_DENSITY);
		FLING_FRICTION_COEFFICIENT = 2;
		SCROLL_MULTIPLIER = 4;
		mFlingRunnable = new FlingRunnable();
		mGestureDetector = new GestureDetector(context, this);
		mScroller = new Scroller(context);
		initPaintForLines();
		initPaintForText();
		setValuesForPounds();
	}
	
	/**
	 * Initialize paint to drawing lines.
	 */
	private void initPaintForLines()
	{
		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(getResources().getColor(R.color.weight_selector_ticks));
		float TICK_MARK_WIDTH = 2* SCREEN_DENSITY;
		linePaint.setStrokeWidth(TICK_MARK_WIDTH);
		mLinePaint = linePaint;
	}
	
	/**
	 * Initialize paint for font drawing.
	 */
	private void initPaintForText()
	{
		Paint weightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Typeface latoFont = FontUtil.getLatoFont(getContext());
		weightTextPaint.setTypeface(latoFont);
		weightTextPaint.setColor(Color.BLACK);
		weightTextPaint.setTextSize(10*SCREEN_DENSITY);
		mWeightTextPaint = weightTextPaint;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Every size change, not only the first, re-centres the tape on 175 units of whichever
		// scale is showing.
		initInitialScrollPosition();
	}
	
	/**
	 * Sets the initial scroll position of the indicator
	 */
	private void initInitialScrollPosition()
	{
		setCurrentWeight(175);
	}
	
	private void setCurrentWeight(int weightInPounds)
	{
		// Each unit is one line spacing, 5 dp with the density truncated as in onDraw, so 175 at
		// density 2 sits at 1750 px. Subtracting half of a 1080 px width gives scrollX 1210, which
		// centres it.
		int weightPosition = (int)(weightInPounds*SPACING_BETWEEN_LINES);
		int offsetToCenterWeightPosition = getWidth()/2;
		int initialScrollPosition = weightPosition-offsetToCenterWeightPosition;
		setScrollX(initialScrollPosition);
	}
	
	public void toggleWeightUnit()
	{
		if(isShowingPounds)
		{
			setValuesForKilos();
			// The scroll bound is swapped first, but getCurrentWeight reads only scrollX and
			// width, so the old value is still read correctly. For example, 175 lb / 2.2046 =
			// 79.38 rounds to 79 kg, and anything under 23 kg is raised to 23.
			int weightInKilos = (int)Math.round(getCurrentWeight()/POUND_KILOGRAM_CONVERSION_RATIO);
			if(weightInKilos < 23) //set the baby weight to minimum value
			{
				weightInKilos = 23;
			}
			setCurrentWeight(weightInKilos);
			isShowingPounds = false;
		}
		else
		{
			setValuesForPounds();
			// Switching back, 79 kg * 2.2046 = 174.16 rounds to 174 lb, so a round trip can lose a
			// unit.
			int weightInPounds = (int)Math.round(getCurrentWeight()*POUND_KILOGRAM_CONVERSION_RATIO);
			setCurrentWeight(weightInPounds);
			isShowingPounds = true;
		}
	}
	
	private double getCurrentWeight()
	{
		int centerWeightPosition = getScrollX() + getWidth()/2;
		// Divides by the line spacing that onDraw uses: (1210 + 540) / 10 = 175.0.
		return centerWeightPosition/SPACING_BETWEEN_LINES;
	}
	
	/**
	 * Set the appropriate values for holding pounds.
	 */
	private void setValuesForPounds()
	{
		// The pound tape is 505 units long, and scrolling stops 50 units before its end. The
		// kilogram tape below is 240 units long and stops 46 units before its end.
		mWidth = 505*SPACING_BETWEEN_LINES;
		mFurthestX = mWidth - 50*SPACING_BETWEEN_LINES;
		invalidate();
	}
	
	/**
	 * Set the appropriate values for holding kilos.
	 */
	private void setValuesForKilos()
	{
		mWidth = 240*SPACING_BETWEEN_LINES;
		mFurthestX = mWidth - 46*SPACING_BETWEEN_LINES;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		int weightTextCountDrawn = 0;
		// i advances by the truncated spacing, so at whole-number densities each step is one unit.
		for(int i = 0; i < mWidth; i = (int)(i+SPACING_BETWEEN_LINES)) // this variable holds the pixel value (needed by canvas)
		{
			if(i%TICK_MARK_POSITION==0)
			{
				canvas.drawLine(i, 0, i, TICK_MARK_HEIGHT, mLinePaint);
				if(i%TEXT_POSITION==0)
				{
					// weightTextCountDrawn variable holds the actual displayed value instead of pixel value (needed for text)
					String weightText = String.valueOf(weightTextCountDrawn*10);
					weightTextCountDrawn++;
					// The text is shifted left by a two-digit or three-digit offset so its middle
					// sits roughly on the tick.
					canvas.drawText(weightText,i-(weightText.length() < 3 ? TEXT_TWO_DIGIT_OFFSET : TEXT_THREE_DIGIT_OFFSET),computeYValueForWeightText(), mWeightTextPaint);
				}
			} 
			else
			{
				canvas.drawLine(i, TICK_MARK_HEIGHT/2, i,TICK_MARK_HEIGHT,mLinePaint);
			}
		}
		// Each draw moves the scroll one step along any running animation, and scrollTo redraws
		// the view, so drags and flings keep moving until the Scroller finishes.
		if(mScroller.computeScrollOffset())
		{
			scrollTo(mScroller.getCurrX(), 0);
		}
		// This runs on every draw, so a listener must be set before the view first draws.
		setWeightTextValue();
	}
	
	/**
	 * Calculates the correct Y value for the weight text.
	 */
	private int computeYValueForWeightText()
	{
		return TICK_MARK_HEIGHT + (int)(17*SCREEN_DENSITY);
	}
	
	private void setWeightTextValue()
	{
		// Works in whole dp with integer division, so Math.ceil rounds nothing. At density 2 with
		// a 1080 px width, the offset is (540 / 2) / 5 = 54, and scrollX 1210 gives 1210 / 2 / 5 =
		// 121, so 121 + 54 = 175.
		int xToOriginOffset = (int) Math.ceil(((getWidth()/(int)SCREEN_DENSITY)/2)/5); //add offset of half scroller length
		int scrollXDistanceFromOrigin = (getScrollX()/(int)SCREEN_DENSITY/5);

		int currentWeight = scrollXDistanceFromOrigin + xToOriginOffset;
		mWeightScrollChangedListener.onWeightScrolled(String.valueOf(currentWeight));
	}
	
	public void setWeightScrollChangedListener(OnWeightScrollChangedListener weightScrollChangedListener)
	{
		mWeightScrollChangedListener = weightScrollChangedListener;
	}
	
	/**
	 * The class does not override onTouchEvent, so gestures are handled only when other code
	 * passes touch events to this detector.
	 */
	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Moves only while scrollX is within 0..mFurthestX, the bounds a fling ends at, and stops
		// at them. It animates 4 times the finger distance through mScroller, which onDraw applies.
		if(getScrollX()>=0 && getScrollX() <= mFurthestX)
		{
			int distance = (int)Math.max(-getScrollX(), Math.min(mFurthestX - getScrollX(), SCROLL_MULTIPLIER*distanceX));
			mScroller.startScroll(getScrollX(), 0, distance, 0);
		}
		invalidate();
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) 
	{
		// Returning true lets the detector go on to deliver scroll and fling events for the same
		// touch.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(Math.abs(velocityX) < 400*SCREEN_DENSITY) { // minimum velocity for a fling
			return false;
		}
		removeCallbacks(mFlingRunnable);
		// The velocity is negated so the tape moves the way the finger flicked, and halved to
		// shorten the fling.
		mFlingRunnable.startUsingVelocity((int)(-velocityX)/2);
		invalidate();
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		//no-op

	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
		//no-op
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return false;
	}
	
	public interface OnWeightScrollChangedListener
	{
		public abstract void onWeightScrolled(String weight);
	}
	
	private class FlingRunnable implements Runnable
	{
		public FlingRunnable()
		{
			
		}
		
		
		public void startUsingVelocity(int velocity)
		{
		    	mScroller.forceFinished(true);
            	// The fling is clamped to scrollX 0..mFurthestX with no vertical movement. Its
            	// progress is applied by onDraw, because run does nothing when posted.
            	mScroller.fling(getScrollX(), getScrollY(), velocity, 0, 0, (int) mFurthestX, 0, 0);
            	post(this);
                return;
		}


		@Override
		public void run() {
		
		}
	}
}
