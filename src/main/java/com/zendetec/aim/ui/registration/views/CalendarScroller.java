/*
 * Base for the horizontal pickers: a custom View that passes touches to a GestureDetector and
 * holds an OverScroller that subclasses drive from onDraw. ACTION_DOWN stops any motion and
 * ACTION_UP starts a snap to the nearest item. While a fling moves the view, each scrollTo reposts
 * a delayed message, so the message arrives only once the fling stops, and it then snaps too.
 * Subclasses supply onScroll, onFling and smoothScrollToClosestItem, and set mIsFlinging when they
 * fling.
 */
package com.zendetec.aim.ui.registration.views;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

public abstract class CalendarScroller extends View implements GestureDetector.OnGestureListener {
	/**
	 * Declared first because MINIMUM_VELOCITY_UNTIL_FLING and subclass fields are scaled with it
	 * while fields are initialized.
	 */
	protected final float SCREEN_DENSITY = getResources().getDisplayMetrics().density; //DensityPixel * SCREEN_DENSITY = actual pixels to draw to this phone device

public CalendarScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, this);
		mScroller = new OverScroller(context);
		HANDLER_SCROLL_COMPLETED_MESSAGE = 1;
		
		// The handler's only message ends a fling. It clears flinging first, so the scrollTo calls
		// made by the snap post nothing more.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				resetObjectsPertainingToFlinging();
				smoothScrollToClosestItem();
			}
		};
	}
	
	public CalendarScroller(Context context) {
		this(context, null);
	}
	
	//smoothScrollTo animation time
	protected final int SMOOTH_SCROLL_ANIMATION_TIME = 500;
	
	protected final GestureDetector mGestureDetector;
	protected final OverScroller mScroller;
	
	//flinging
	protected final int MINIMUM_VELOCITY_UNTIL_FLING = (int) (400 * SCREEN_DENSITY);
	private final int HANDLER_SCROLL_COMPLETED_MESSAGE;
	private Handler mHandler;
	protected boolean mIsFlinging;
	
	protected Paint mPaintForText;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			resetObjectsPertainingToFlinging();
			break;
		case MotionEvent.ACTION_UP:
			 // mIsFlinging is cleared on ACTION_DOWN and set only in onFling, which the detector
			 // calls after this switch. Each release therefore starts a snap here, and a fling
			 // then cancels it with forceFinished.
			 if (!mIsFlinging) {
				 smoothScrollToClosestItem();
			 }
			break;
		}
		
		//send events to GestureDetector
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Clears flinging, drops any pending scroll-completed message and stops the OverScroller, so a
	 * new touch or the handler starts from rest.
	 */
	private void resetObjectsPertainingToFlinging() {
		mIsFlinging = false;
		mHandler.removeMessages(HANDLER_SCROLL_COMPLETED_MESSAGE);
		mScroller.forceFinished(true);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture so the detector goes on to report scrolls and flings.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		
		//while flinging, postpone the scroll-completed message so the closest item is centered only once the fling stops
		if (mIsFlinging) {
			mHandler.removeMessages(HANDLER_SCROLL_COMPLETED_MESSAGE);
			// 500 / 50 gives a 10 ms delay, restarted on every fling frame.
			mHandler.sendEmptyMessageDelayed(HANDLER_SCROLL_COMPLETED_MESSAGE, SMOOTH_SCROLL_ANIMATION_TIME / 50);
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
	
	protected int getFlingVelocity() {
		int velocity = 0;
		// Current X beyond final X means the position has passed the target, so the speed is
		// negated. Subclasses pass this sign on when they restart a fling after wrapping.
		if (mScroller.getCurrX() - mScroller.getFinalX() > 0) {
			velocity = (int) -mScroller.getCurrVelocity(); //-velocity causes OverScroller to OverScroll until finalX -- you flung backwards, because you've actually surpassed the finalX
		} else {
			velocity = (int) mScroller.getCurrVelocity(); //flinging forwards
		}
		return velocity;
	}
	
	protected void smoothScrollToClosestItem() {
		//override me
	}
	
	//get and sets
	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}

}
