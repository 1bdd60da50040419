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
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.zendetec.aim.R;
import com.zendetec.aim.util.FontUtil;

/**
 * Vertical measuring tape for height. It is drawn in inches, labelled in feet, or in centimetres.
 * The selected value is the tick at the vertical centre, and scroll offset 0 shows the top of the
 * tape, which holds the largest value.
 */
public class HeightScrollSelector extends View implements GestureDetector.OnGestureListener{

	private Paint mTickMarkPaint, mHeightTextPaint;
	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	/**
	 * Every size is in dp multiplied by density. The int casts truncate, so 8 dp tick spacing
	 * becomes 12 px at density 1.5 and 16 px at density 2.
	 */
	private final float SCREEN_DENSITY = getResources().getDisplayMetrics().density;
	private final int SMALL_TICK_MARK_LENGTH = (int)(14* SCREEN_DENSITY);
	private final int MEDIUM_TICK_MARK_LENGTH = (int)(18* SCREEN_DENSITY);
	private final int LARGE_TICK_MARK_LENGTH = (int)(24*SCREEN_DENSITY);
	private final int SPACING_BETWEEN_LINES = (int)(8*SCREEN_DENSITY);
	private int mMediumTickModPosition, mLargeTickModPosition, mMeasuringTapeHeight, mFurthestY;
	private final int FLING_FRICTION_COEFFICIENT = 8;
	private final float INCHES_TO_CENTIMETER_RATIO = 2.54f;
	private final float SCROLL_MULTIPLIER = 0.9f;
	private boolean isShowingInches = true;
	private OnHeightScrollChangedListener mHeightScrollChangedListener;
	
	public HeightScrollSelector(Context context)
	{
		this(context, null);
	}
	
	public HeightScrollSelector(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, this);
		mScroller = new Scroller(context);
		initPaintForLines();
		initPaintForText();
		setInchesValueForDrawing();
	}
	
	/**
	 * Initialize paint to drawing lines.
	 */
	private void initPaintForLines()
	{
		Paint tickMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickMarkPaint.setStyle(Paint.Style.FILL);
		tickMarkPaint.setColor(Color.BLACK);
		float TICK_MARK_WIDTH = 2* SCREEN_DENSITY;
		tickMarkPaint.setStrokeWidth(TICK_MARK_WIDTH);
		mTickMarkPaint = tickMarkPaint;
	}
	
	/**
	 * Initialize paint for font drawing.
	 */
	private void initPaintForText()
	{
		Paint heightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Typeface latoFont = FontUtil.getLatoFont(getContext());
		heightTextPaint.setTypeface(latoFont);
		heightTextPaint.setColor(Color.BLACK);
		heightTextPaint.setTextSize(16*SCREEN_DENSITY);
		heightTextPaint.setTypeface(FontUtil.getLatoFont(getContext()));
		mHeightTextPaint = heightTextPaint;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // The parent must be a RelativeLayout; any other parent throws ClassCastException here.
	    int measureHeight =  ((RelativeLayout) getParent()).getHeight();
	    if(measureHeight == 0) // the parent is not laid out yet, so take the height it offers
	    {
	    	measureHeight = MeasureSpec.getSize(heightMeasureSpec);
	    }
	    // Rounds the parent height down to whole tick spacings, then drops one more spacing if
	    // that count is even. An odd count leaves equal ticks above and below the centre. With 16
	    // px spacing and a 1000 px parent, 992 is 62 spacings, which is even, so the view becomes
	    // 976 (61 spacings).
	    measureHeight = (measureHeight/SPACING_BETWEEN_LINES)*SPACING_BETWEEN_LINES;
	    if((measureHeight/SPACING_BETWEEN_LINES)%2 == 0) //ensure that there are even number of notches around the selected position.
	    {
	    	measureHeight = measureHeight - SPACING_BETWEEN_LINES;
	    }
	    setMeasuredDimension(widthMeasureSpec, measureHeight);
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first size selects 72 inches (6 ft). A later one keeps the selected tick at the
		// centre, in whichever unit is showing, by moving the scroll as much as the centre moves.
		if(oldh == 0)
		{
			setCurrentHeightForInches(72);
		}
		else
		{
			setScrollY(getScrollY() + ((oldh/SPACING_BETWEEN_LINES)/2 - (h/SPACING_BETWEEN_LINES)/2)*SPACING_BETWEEN_LINES);
		}
	}
	
	/**
	 * Logic for initializing scroll distance from top to have {@code inch} measurement selected.
	 * This method should be called after the number values have been set for the vertical screen height.
	 * 
	 * @param inch the current selected height represented in inches
	 */
	private void setCurrentHeightForInches(int inch)
	{
		int availableNumOfSpacesToSelectedNotch = (int)Math.floor((getHeight()/SPACING_BETWEEN_LINES)/2); //calculate only the number of notches above the selected one
		// The -1 pairs with the readback in setHeightTextValueForFeetAndInches so both agree. With
		// 976 px and 16 px spacing there are 30 ticks above centre, and 120 - 72 - 30 - 1 = 17.
		// That gives scrollY 272, which reads back as 6 ft 0 in.
		int notchPosition = 120 - inch - availableNumOfSpacesToSelectedNotch - 1; //120 because the largest number on the tape is 10 foot.
		int initialScrollPosition = notchPosition * SPACING_BETWEEN_LINES;
		setScrollY(initialScrollPosition); 
	}
	
	/**
	 * Logic for initializing scroll distance from top to have {@code centimeters} measurement selected.
	 * This method should be called after the number values have been set for the vertical screen height.
	 * 
	 * @param centimeters the current selected height represented in centimeters
	 */
	private void setCurrentHeightForCentimeters(int centimeters)
	{
		int availableNumOfSpacesToSelectedNotch = ((getHeight()/SPACING_BETWEEN_LINES)/2) + 1; //calculate only the number of notches above the selected one
		// Adds the same extra tick as setHeightTextValueForCentimeters. With 31 ticks above
		// centre, 183 cm gives 300 - 183 - 31 = 86 spacings of scroll, which reads back as 300 -
		// (31 + 86) = 183.
		int notchPosition = 300 - centimeters - availableNumOfSpacesToSelectedNotch; //300 because the largest number on the tape is 300, and add back a space for where the lip is
		int initialScrollPosition = notchPosition * SPACING_BETWEEN_LINES;
		setScrollY(initialScrollPosition); 
	}
	
	/**
	 * Toggles measuring tape from feet to centimeters and vice versa.
	 * 
	 * @param heightInPreviousUnit the height in the previous unit before switching views, needed to switch to correct scroll distance from top
	 */
	public void toggleHeightUnit(int heightInPreviousUnit)
	{
		// The argument is in the unit shown before the switch. Both conversions truncate, so 70 in
		// becomes 177 cm and 180 cm becomes 70 in.
		if(isShowingInches)
		{
			setCentimeterValueForDrawing();
			int heightInCentimeters = (int) (heightInPreviousUnit*INCHES_TO_CENTIMETER_RATIO);
			setCurrentHeightForCentimeters(heightInCentimeters);
			isShowingInches = false;
		} 
		else
		{
			setInchesValueForDrawing();
			int heightInInches = (int)(heightInPreviousUnit/INCHES_TO_CENTIMETER_RATIO); // round down since we're going from most accurate to least
			setCurrentHeightForInches(heightInInches);
			isShowingInches = true;
		}
	}
	
	private double getCurrentHeight()
	{
		return 0;
	}
	
	/**
	 * Creates constraints for when measuring tape is in inches.
	 */
	private void setInchesValueForDrawing()
	{
		mMeasuringTapeHeight = (int)(820*SCREEN_DENSITY);
		// About 102 ticks, labelled every 12 from 10 ft downward. Scrolling stops 34 spacings
		// before the end of the tape.
		mFurthestY = mMeasuringTapeHeight - (SPACING_BETWEEN_LINES*34);
		mLargeTickModPosition = 12;
		mMediumTickModPosition = 6;
		invalidate();
	}
	
	/**
	 * Creates constraints for when measuring tape is in centimeters.
	 */
	private void setCentimeterValueForDrawing()
	{
		mMeasuringTapeHeight = (int)(2200*SCREEN_DENSITY);
		// About 275 ticks, labelled every 10 from 300 downward. Scrolling stops 82 spacings before
		// the end.
		mFurthestY = mMeasuringTapeHeight - (SPACING_BETWEEN_LINES*82);
		mLargeTickModPosition = 10;
		mMediumTickModPosition = 5;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		int textToBeDrawn;
		if(isShowingInches)
		{
			textToBeDrawn = 10;
		} 
		else
		{
			textToBeDrawn = 300;
		}
		for(int i = 0; i < mMeasuringTapeHeight; i = i+SPACING_BETWEEN_LINES)
		{
			int currentPosition = i/SPACING_BETWEEN_LINES;
			int tickMarkSizeToDraw;
			// The large check must come first, since every multiple of 12 (or 10) is also a
			// multiple of 6 (or 5); swapped, labelled ticks would be drawn medium.
			if(currentPosition%mLargeTickModPosition == 0)
			{
				tickMarkSizeToDraw = LARGE_TICK_MARK_LENGTH;
				String heightText = String.valueOf(textToBeDrawn);
				drawMeasurementValueText(canvas, heightText, i);
				if(isShowingInches)
				{
					// Labels count down because scroll 0 shows the top of the tape.
					textToBeDrawn--;
				}
				else
				{
					textToBeDrawn = textToBeDrawn -10;
				}
			} 
			else if(currentPosition%mMediumTickModPosition == 0)
			{
				tickMarkSizeToDraw = MEDIUM_TICK_MARK_LENGTH;
			} 
			else
			{
				tickMarkSizeToDraw = SMALL_TICK_MARK_LENGTH;
			}
			drawLines(canvas, i, tickMarkSizeToDraw);
		}
		// scrollTo schedules another draw when the position changes, so a running fling advances
		// one step per frame until it ends.
		if(mScroller.computeScrollOffset())
		{
			scrollTo(0, mScroller.getCurrY());
		}
		// The listener is called on every draw, so it must be set before the view is first drawn;
		// if it is null, this throws.
		if(isShowingInches)
		{
			setHeightTextValueForFeetAndInches();
		}
		else
		{
			setHeightTextValueForCentimeters();
		}
	}
	
	/**
	 * Draws line on both edges of the measuring tape.
	 */
	private void drawLines(Canvas canvas, int position, int length)
	{
		//Draw lines with distance away being the parameter length
		canvas.drawLine(0, position, length, position, mTickMarkPaint); //for the left side of the tape
		canvas.drawLine(getWidth()- length, position, getWidth(), position, mTickMarkPaint); //for the right side of the tape, getWidth() will shift value to right so line is drawn on the right edge
	}
	
	/**
	 * Draws the measurement value against the line.
	 * 
	 * @param canvas the canvas to draw on
	 * @param quantity text representing feet if in inches, centimeters if in centimeters
	 * @param currentPosition Y value measured from top of screen
	 */
	private void drawMeasurementValueText(Canvas canvas, String quantity, int currentPosition)
	{
		String textToDraw;
		if(isShowingInches)
		{
			textToDraw = quantity+ " " + getResources().getString(R.string.feet_unit);
		} 
		else
		{
			textToDraw = quantity;
		}
		int textWidthOffset = isShowingInches ? 4 : 3;
		int xPosition = (int)(LARGE_TICK_MARK_LENGTH+(textWidthOffset*SCREEN_DENSITY));
		// The baseline sits half a spacing below the tick, and x starts just past the large tick.
		canvas.drawText(textToDraw,xPosition, (SPACING_BETWEEN_LINES/2)+currentPosition, mHeightTextPaint);
	}
	
	/**
	 * Calculates the current height from the position of the measuring tape scroll distance from top.
	 */
	private void setHeightTextValueForFeetAndInches()
	{
		//add offset of half scroller length
		int offsetForIndicatorPosition = (getHeight()/SPACING_BETWEEN_LINES)/2; // uses getHeight to get the view height and divide by spacing between lines to get the visible lines
		int currentPositionWithoutOffset = getScrollY()/SPACING_BETWEEN_LINES;
		int currentPositionWithOffset = offsetForIndicatorPosition + currentPositionWithoutOffset;

                // Positions count from the top, so 9 - foot and 11 - inch turn them into a height.
                // Position 47 gives foot 3 and inch 11, which reads as 6 ft 0 in.
                int currentFoot = (currentPositionWithOffset / 12); // divide by 12 inches to get currentFoot, rounding down to nearest foot
                int currentInch = (currentPositionWithOffset - currentFoot * 12); // multiply by 12 to get back into inches and subtract from current position to get current inch value
		String footText = String.valueOf(9-currentFoot); //9 - foot because the largest number on the tape is 10 foot.
		String inchText = String.valueOf(11 - currentInch);
		
		mHeightScrollChangedListener.onHeightScrolled(footText, inchText);
	}
	
	private void setHeightTextValueForCentimeters()
	{
		//add offset of half scroller length plus 1 because centimeter is using elevated top lip
		int offsetForIndicatorPosition = ((getHeight()/SPACING_BETWEEN_LINES)/2) + 1; // uses getHeight to get the view height and divide by spacing between lines to get the visible lines
		int currentPositionWithoutOffset = getScrollY()/SPACING_BETWEEN_LINES;
		int currentPositionWithOffset = offsetForIndicatorPosition + currentPositionWithoutOffset;
		
		// current number is 300 on measuring tape minus current position.
		int currentNumber = 300 - currentPositionWithOffset;
		mHeightScrollChangedListener.onHeightScrolled(String.valueOf(currentNumber));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) 
	{
		return true; //return true so that the following scroll gestures are received
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
		return;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
	
	// for listener to get the currently scrolled value
	public interface OnHeightScrollChangedListener
	{
		public abstract void onHeightScrolled(String footText, String inchText);
		public abstract void onHeightScrolled(String cmText);
	}
	
	/**
	 * This sets the {@code OnHeightScrollChangedListener} that will be called after every scroll.
	 * 
	 * @param heightScrollChangedListener the {@code OnHeightScrollChangedListener} to add to the fragment
	 */
	public void setHeightScrollChangedListener(OnHeightScrollChangedListener heightScrollChangedListener)
	{
		mHeightScrollChangedListener = heightScrollChangedListener;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
	{
		// Outside 0..mFurthestY an event only snaps back to the nearest bound. A scroll stops at
		// the bounds, so the last event of a drag cannot leave the tape outside them.
		if(getScrollY() >= 0 && getScrollY() <= mFurthestY)
		{
			// The tape moves at 90% of the finger distance.
			setScrollY(Math.max(0, Math.min(mFurthestY, getScrollY() + Math.round(SCROLL_MULTIPLIER*distanceY))));
		} 
		else if(getScrollY() < 0)
		{
			setScrollY(0); //prevents out of bounds scroll (top of tape measure)
		}
		else
		{
			setScrollY(mFurthestY);
		}
		invalidate(); 
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{
		return;	
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only the vertical velocity is used. Slower movement is left to onScroll.
		if(Math.abs(velocityY) < 400*SCREEN_DENSITY) { // minimum velocity for a fling
			return false;
		} 
		// Cancels any running fling. The new one is bounded to 0..mFurthestY.
		mScroller.forceFinished(true);
		// negate the velocity so the tape moves in the fling direction
		// dividing slows the fling down so it doesn't run off the tape at once
		mScroller.fling(this.getScrollX(), this.getScrollY(), 0, (int) -velocityY/FLING_FRICTION_COEFFICIENT, 0, 0, 0, mFurthestY);
		invalidate();
		return true;
	}
}
