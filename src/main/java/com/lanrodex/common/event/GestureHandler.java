/*
 * Turns GestureDetector callbacks into no-op hooks that subclasses override, each receiving the
 * view given at construction, which is null with the no-argument constructor. onDown records the
 * start point and every onScroll measures from it to the current point, so swipe hooks fire again
 * on each scroll event of one long drag. A single tap calls onClick and a long press onLongClick;
 * every callback returns false.
 */
package com.lanrodex.common.event;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gesture listener for detecting swipes.
 * 
 */
public abstract class GestureHandler implements GestureDetector.OnGestureListener {
	
	static final String TAG = "LANRODEX.GUSTURE_HANDLER";
	
	static final int MIN_DISTANCE = 50;
	
	final View view;
	private float downX = -1, downY = -1, upX = -1, upY = -1;
	
	public GestureHandler() {
		this(null);
	}
	
	public GestureHandler(View view) {
		this.view = view;
	}
	
	public void onRightToLeftSwipe(View view) {}
	public void onLeftToRightSwipe(View view) {}
	public void onTopToBottomSwipe(View view) {}
	public void onBottomToTopSwipe(View view) {}
	public void onHorizontalSwipe(View view) {}
	public void onVerticalSwipe(View view) {}
	public void onClick(View view) {}
	public void onLongClick(View view) {}
	
	@Override
	public boolean onDown(MotionEvent e) {
		downX = e.getX();
		downY = e.getY();
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		onLongClick(view);
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		upX = e2.getX();
		upY = e2.getY();
		
		// Positive when the finger moved right or down.
		float deltaX = upX - downX;
		float deltaY = upY - downY;

		// horizontal motion
		if (Math.abs(deltaX) > MIN_DISTANCE) {
			onHorizontalSwipe(this.view);
			if (deltaX > 0)
				onLeftToRightSwipe(this.view);
			else 
				onRightToLeftSwipe(this.view);
		}
		
		// vertical motion
		if (Math.abs(deltaY) > MIN_DISTANCE) {
			onVerticalSwipe(this.view);
			if (deltaY > 0)
				onTopToBottomSwipe(this.view);
			else 
				onBottomToTopSwipe(this.view);
		}

		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		onClick(view);
		return false;
	}
}
