/*
 * Drives the library's touch listeners with synthetic gestures built by drag and records each
 * callback they report, then compares the record with the expected sequence. Swipes are told apart
 * by their length along one axis at 10 ms per step, scroll steps are checked as deltas between
 * points, and the auto-moving listener is checked by the left margin it leaves on its view.
 */
package de.sylarex.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchListenersTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * One view serves every gesture; calls collects callback names in the order they fire.
	 */
	private final View view = new View(context);
	private final List<String> calls = new ArrayList<String>();

	/** Feeds a gesture along x (or y when vertical), 10 ms per step, ending with ACTION_UP at the last point. */
	private static void drag(View.OnTouchListener listener, View view, boolean vertical, int... points) {
		for (int i = 0; i < points.length; i++) {
			// With four points the gesture is a down, two moves and an up.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The other axis stays at 100, so each drag moves along one axis only.
			float x = vertical ? 100 : points[i], y = vertical ? points[i] : 100;
			boolean handled = listener.onTouch(view, MotionEvent.obtain(0, i * 10, action, x, y, 0));
			// the down must be taken, or a view that is not clickable gets no more of the gesture
			if (i == 0) assertTrue(handled);
		}
	}

	@Test
	public void swipeListenerReportsLongFlingsOnly() {
		SwipeTouchListener listener = new SwipeTouchListener() {
			@Override public boolean onSwipeRight() { calls.add("right"); return true; }
			@Override public boolean onSwipeTop() { calls.add("top"); return true; }
		};
		// 290 px in 30 ms is reported as a swipe right, while the 50 px drag after it reports
		// nothing.
		drag(listener, view, false, 10, 100, 200, 300);
		drag(listener, view, false, 10, 30, 60, 60);
		// Moving up by 300 px is reported as a swipe to the top.
		drag(listener, view, true, 400, 300, 200, 100);
		assertEquals(Arrays.asList("right", "top"), calls);
	}

	@Test
	public void swipeAndScrollListenerReportsStepsAndRelease() {
		int flags = SwipeAndScrollTouchListener.DETECT_SWIPE | SwipeAndScrollTouchListener.DETECT_SCROLL | SwipeAndScrollTouchListener.SCROLL_HORIZONTAL;
		// The flags are combined as bits; with only SCROLL_HORIZONTAL set, no vertical entry is
		// expected although onScrollVertical is overridden.
		SwipeAndScrollTouchListener listener = new SwipeAndScrollTouchListener(context, flags, 150) {
			@Override public boolean onScrollHorizontal(int x) { calls.add("scroll " + x); return true; }
			@Override public boolean onScrollVertical(int y) { calls.add("vertical " + y); return true; }
			@Override public void onRelease(int x, int y) { calls.add("release " + x + "," + y); }
			@Override public boolean onSwipeLeft() { calls.add("left"); return true; }
		};
		drag(listener, view, false, 100, 120, 135, 135);
		// Each move reports its delta from the point before, 20 and then 15; the up at the same
		// point adds none, and the release reports the total of 35.
		assertEquals(Arrays.asList("scroll 20", "scroll 15", "release 35,0"), calls);
		calls.clear();
		drag(listener, view, false, 400, 340, 300, 280);
		// A 120 px drag to the left only scrolls and is released at -120; it is not reported as a
		// swipe, while the 300 px drag below is.
		assertEquals("release -120,0", calls.get(calls.size() - 1));
		assertEquals(false, calls.contains("left"));
		calls.clear();
		drag(listener, view, false, 400, 300, 200, 100);
		assertEquals("left", calls.get(calls.size() - 1));
	}

	@Test
	public void autoMoveListenerShiftsTheLeftMargin() {
		FrameLayout parent = new FrameLayout(context);
		// FrameLayout params carry margins, so the listener has a left margin to shift.
		parent.addView(view, new FrameLayout.LayoutParams(50, 50));
		AutoMoveSwipeAndScrollTouchListener listener = new AutoMoveSwipeAndScrollTouchListener(context, view, true);
		drag(listener, view, false, 100, 120, 135, 135);
		assertEquals(20 + 35, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);

		View plain = new View(context);
		// Plain ViewGroup params have no margins; for this view the test only expects the downward
		// swipe to be reported.
		plain.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
		AutoMoveSwipeAndScrollTouchListener unmoved = new AutoMoveSwipeAndScrollTouchListener(context, plain, true, true) {
			@Override public boolean onSwipeBottom() { calls.add("bottom"); return true; }
		};
		drag(unmoved, plain, true, 10, 100, 200, 300);
		assertEquals(Arrays.asList("bottom"), calls);
	}
}
