/*
 * Turns touches into four swipe callbacks and, when auto-move is on, drags a given view sideways
 * by changing its left margin. onTouch passes every event to a GestureDetector built around this
 * object. The detector calls back into onScroll, which moves the view, and onFling, which picks a
 * swipe direction and calls the matching hook. The constructor turns moving off when the view's
 * layout params carry no margins, because onScroll casts them to MarginLayoutParams. Subclasses
 * override the onSwipe hooks and return true to consume the fling.
 */
package de.sylarex.input;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.sylarex.utils.LogUtil;

public class AutoMoveSwipeAndScrollTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    /**
     * The view whose left margin onScroll shifts; it may be null when auto-move is not wanted.
     */
    private View moveView;
    private GestureDetector gestureDetector;
    private static final String TAG = AutoMoveSwipeAndScrollTouchListener.class.getName();
    /**
     * Starts as the autoMove argument and is cleared by the constructor when moveView's params
     * have no margins.
     */
    private boolean moveEnabled = false;
    private boolean detectSwipe = true;


    /**
     * Defaults to no view to move, moving off and swipe detection on.
     */
    public AutoMoveSwipeAndScrollTouchListener(Context c){
        this(c, null, false, true);
    }

    public AutoMoveSwipeAndScrollTouchListener(Context c,View v, boolean autoMove){
        this(c, v, autoMove, true);
    }


    public AutoMoveSwipeAndScrollTouchListener(Context c,View v, boolean autoMove, boolean detectSwipe ){
        super();

        LogUtil.d(TAG, "AndLib ---- SwipeAndScrollTouchListener moveView: "+autoMove+" detectSwipe: "+detectSwipe);

        gestureDetector = new GestureDetector(c, this);
        moveView = v;
        this.moveEnabled = autoMove;
        this.detectSwipe = detectSwipe;
        if(autoMove == true && moveView != null){
            // The exception is made and caught only to print a stack trace; construction goes on
            // with moving turned off.
            if (moveView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams == false){
                moveEnabled = false;
                try {
                    throw new Exception("View isn't a instance of MarginLayout");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            LogUtil.d(TAG, "AndLib ---- SwipeAndScrollTouchListener moveView: "+moveEnabled+" isinstance :"+(moveView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams));
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	LogUtil.d(TAG, "AndLib ---- onTouch");
        if(moveEnabled){
            switch(event.getAction()&MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ViewGroup.LayoutParams moveViewParams = v.getLayoutParams();
                    break;
                case MotionEvent.ACTION_DOWN:
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    int margin_left = p.leftMargin;
                    int margin_top = p.topMargin;
                    break;
            }
        }
        // Every event reaches the detector, and its answer is returned. Because onDown returns
        // true, the down is consumed and the view keeps getting the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Accepting the down event lets a view that is not clickable receive the rest of the gesture.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
    	LogUtil.d(TAG, "AndLib ---- onScroll");
        // Only the horizontal offset from the down event e1 is added to leftMargin. Returning true
        // claims the scroll; otherwise the base class answers.
        if(moveEnabled){
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            LogUtil.d(TAG, "AndLib ---- onScroll dist:"+distX+ " diff:"+diffX);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) moveView.getLayoutParams();
            params.leftMargin += diffX;
            moveView.setLayoutParams(params);
            return true;
        }
        return super.onScroll(e1, e2, distX, distY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	LogUtil.d(TAG, "AndLib ---- onFling");
        // The larger of the two offsets picks the axis, and that axis needs over 100 px of
        // distance and over 100 px/s of speed. Example: diffX -150, diffY 40 and velocityX -300
        // give onSwipeLeft, whose result is returned as is.
        if(this.detectSwipe == true){
	        float diffY = e2.getY() - e1.getY();
	        float diffX = e2.getX() - e1.getX();
	        float absDiffX = Math.abs(diffX);
	        float absDiffY = Math.abs(diffY);
	        if (absDiffX > absDiffY) {
	            if (absDiffX > 100 && Math.abs(velocityX) > 100) {
	                if (diffX > 0) {
	                    return this.onSwipeRight();
	                } else {
	                    return this.onSwipeLeft();
	                }
	            }
	        } else {
	            if (absDiffY > 100 && Math.abs(velocityY) > 100) {
	                if (diffY > 0) {
	                    return this.onSwipeBottom();
	                } else {
	                    return this.onSwipeTop();
	                }
	            }
	        }
        }
        // Reached when swipes are off or the thresholds are not met.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * These three hooks only log and return false here.
     */
    public boolean onRelease(int x, int y) {
        LogUtil.i(TAG, "onRelease() :"+x+"/"+y);
        return false;
    }

    public boolean onHorizontalScroll(int x) {
        LogUtil.i(TAG, "onHorizontalScroll() :"+x);
        return false;
    }

    public boolean onVerticalScroll(int y) {
        LogUtil.i(TAG, "onVerticalScroll() :"+y);
        return false;
    }

    /**
     * Each swipe hook logs and returns false; an override returns true to report the fling as
     * consumed.
     */
    public boolean onSwipeRight() {
        LogUtil.i(TAG, "onSwipeRight()");
        return false;
    }

    public boolean onSwipeLeft() {
        LogUtil.i(TAG, "onSwipeLeft()");
        return false;
    }

    public boolean onSwipeTop() {
        LogUtil.i(TAG, "onSwipeTop()");
        return false;
    }

    public boolean onSwipeBottom() {
        LogUtil.i(TAG, "onSwipeBottom()");
        return false;
    }
}
