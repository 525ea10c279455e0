/*
 * Turns touches into swipe and scroll callbacks chosen by bit flags. When scroll detection is on,
 * onTouch records the raw down point and reports the offset to it on release. The GestureDetector
 * it feeds calls onScroll, which reports the raw change since the previous scroll event on each
 * enabled axis. It also calls onFling, which sorts a swipe by its main axis using a distance
 * threshold set per instance and a fixed speed threshold. All callbacks are overridable hooks that
 * do nothing by default.
 */
package de.sylarex.input;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeAndScrollTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	
	// pixelcount
	private static final int SWIPE_MIN_DISTANCE = 100;
	// speed
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

    private static final String TAG = SwipeAndScrollTouchListener.class.getName();

    /**
     * Each constant is set in the order it is written and moves flagIndex on, giving DETECT_SWIPE
     * 1, DETECT_SCROLL 2, SCROLL_FREE 4, SCROLL_HORIZONTAL 8 and SCROLL_VERTICAL 16.
     */
    private static int flagIndex = 0;
    public static final int DETECT_SWIPE = 1<<flagIndex++;
    public static final int DETECT_SCROLL = 1<<flagIndex++;

    public static final int SCROLL_FREE = 1<<flagIndex++;
    public static final int SCROLL_HORIZONTAL = 1<<flagIndex++;
    public static final int SCROLL_VERTICAL = 1<<flagIndex++;

    private GestureDetector gestureDetector;
    /**
     * Replaced by the constructor's flags; onScroll tests the scroll axis bits against it.
     */
    private int detectFlags = DETECT_SWIPE | DETECT_SCROLL;
    private boolean detectSwipe = true;
    private int swipeThreshold = 100;
    private boolean detectScroll = false;
    /**
     * The down values are the screen position where the gesture began. The last values hold the
     * position at the previous scroll event, and both pairs are reset on each down.
     */
    private float downRawX = 0f;
    private float downRawY = 0f;
    private float lastRawX = 0f;
    private float lastRawY = 0f;


    /**
     * Swipes only by default, so neither scroll nor release callbacks fire.
     */
    public SwipeAndScrollTouchListener(Context c){
    	this(c, DETECT_SWIPE,SWIPE_MIN_DISTANCE);
    }

    public SwipeAndScrollTouchListener(Context c, int flags){
    	this(c, flags,SWIPE_MIN_DISTANCE);
    }

    public SwipeAndScrollTouchListener(Context c,int flags, int swipeThreshold){
        super();
        gestureDetector = new GestureDetector(c, this);
        detectFlags = flags;
        this.swipeThreshold = swipeThreshold;
        // DETECT_SCROLL alone enables only onRelease; scroll callbacks also need an axis bit, e.g.
        // DETECT_SCROLL | SCROLL_VERTICAL = 18.
        detectScroll = (flags&DETECT_SCROLL) > 0;
        detectSwipe = (flags&DETECT_SWIPE) > 0;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(detectScroll){
	        switch(event.getAction()&MotionEvent.ACTION_MASK){
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:
	            	// Raw screen positions are used, so moving the view during the drag does not
	            	// skew the result. Example: down at (200,500) and up at (260,480) give
	            	// onRelease(60,-20).
	            	onRelease((int)(event.getRawX()-downRawX), (int)(event.getRawY()-downRawY));
	            	break;
	            case MotionEvent.ACTION_DOWN:
	            	downRawX = event.getRawX();
	            	downRawY = event.getRawY();
	            	lastRawX = downRawX;
	            	lastRawY = downRawY;
	            	break;
	        }
        }
        // Events still go to the detector, which drives onScroll and onFling.
        return gestureDetector.onTouchEvent(event);
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
        // Accepting the down event lets a view that is not clickable receive the rest of the gesture.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
        if(detectScroll){
        	float rawX = e2.getRawX(); 
        	float rawY = e2.getRawY();
        	// Each change is measured from the previous scroll event, not from the down, so the
        	// hooks get steps. Example: a last rawX of 300 and a new rawX of 312 give
        	// onScrollHorizontal(12); the int cast drops fractions.
        	float diffX = rawX-lastRawX;
        	float diffY = rawY-lastRawY;
	        boolean consumed = false;
	        if(diffX != 0 && (detectFlags&SCROLL_HORIZONTAL) > 0){
	        	consumed = onScrollHorizontal((int)diffX);
	        }
	        // When both axes fire, the vertical hook's result replaces the horizontal one in
	        // consumed.
	        if(diffY != 0 && (detectFlags&SCROLL_VERTICAL) > 0){
	        	consumed = onScrollVertical((int)diffY);
	        }
	        // The last position is updated even when no hook ran, so the next step starts from
	        // here.
	        lastRawX = rawX;
	        lastRawY = rawY;
	        
	        if(consumed){
	        	return true;
	        }
        }
        return super.onScroll(e1, e2, distX, distY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Same axis choice as a fling elsewhere, but the distance must beat swipeThreshold, while
        // the speed must still beat SWIPE_THRESHOLD_VELOCITY (100).
        if(this.detectSwipe){
        	boolean consumed = false;
	        float diffY = e2.getY() - e1.getY();
	        float diffX = e2.getX() - e1.getX();
	        float absDiffX = Math.abs(diffX);
	        float absDiffY = Math.abs(diffY);
	        if (absDiffX > absDiffY) {
	            if (absDiffX > swipeThreshold && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                if (diffX > 0) {
	                    consumed = this.onSwipeRight();
	                } else {
	                    consumed = this.onSwipeLeft();
	                }
	            }
	        } else {
	            if (absDiffY > swipeThreshold && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
	                if (diffY > 0) {
	                    consumed = this.onSwipeBottom();
	                } else {
	                    consumed = this.onSwipeTop();
	                }
	            }
	        }
	        if(consumed){
	        	return true;
	        }
        }
        // Reached when swipes are off, the thresholds are not met or the hook returns false.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * called on ACTION_UP or ACTION_CANCEL with the distance from the down position
     */
    public void onRelease(int x, int y) {
    }

    /**
     * The scroll and swipe hooks return false by default; an override returns true to consume the
     * event.
     */
    public boolean onScrollHorizontal(int x) {
        return false;
    }

    public boolean onScrollVertical(int y) {
        return false;
    }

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
