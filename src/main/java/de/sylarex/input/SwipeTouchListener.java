/*
 * Turns flings into four swipe callbacks. It feeds every touch to a GestureDetector built without
 * a Context, picks the fling's main axis and needs over 100 px of distance and over 100 px/s of
 * speed on it. Subclasses override the hooks and return true to consume the fling.
 */
package de.sylarex.input;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	private GestureDetector gestureDetector;
	private static final String TAG = SwipeTouchListener.class.getName();

	public SwipeTouchListener() {
		super();
		gestureDetector = new GestureDetector(this);
	}

	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Accepting the down event lets a view that is not clickable receive the rest of the gesture.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float diffY = e2.getY() - e1.getY();
		float diffX = e2.getX() - e1.getX();
		float absDiffX = Math.abs(diffX);
		float absDiffY = Math.abs(diffY);
		boolean consumed = false;
		// Example: diffX 30 and diffY 180 with velocityY 400 is vertical and downward, so
		// onSwipeBottom runs.
		if (absDiffX > absDiffY) {
			if (absDiffX > 100 && Math.abs(velocityX) > 100) {
				if (diffX > 0) {
					consumed = this.onSwipeRight();
				} else {
					consumed = this.onSwipeLeft();
				}
			}
		} else {
			if (absDiffY > 100 && Math.abs(velocityY) > 100) {
				if (diffY > 0) {
					consumed = this.onSwipeBottom();
				} else {
					consumed = this.onSwipeTop();
				}
			}
		}
		// A false hook or unmet thresholds fall through to the base class, whose onFling returns
		// false.
		if( consumed)
				return true;
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	/**
	 * Each hook returns false by default, so nothing is consumed unless it is overridden.
	 */
	public boolean onSwipeRight() {
		return false;
	}

	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeTop() {
		return false;
	}

	public boolean onSwipeBottom() {
		return false;
	}

}
