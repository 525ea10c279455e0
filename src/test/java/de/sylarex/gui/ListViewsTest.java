/*
 * Robolectric tests for the list views: each builds a list over SimpleViewListAdapter or
 * ExpandableViewListAdapter, lays it out at a fixed size and then checks jumps from the alphabet
 * index, autosized heights, rebinding of visible rows and group expansion. No frame loop runs, so
 * the tests measure, lay out, draw and idle the main looper themselves after each change.
 */
package de.sylarex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.sylarex.widget.ExpandableViewListAdapter;
import de.sylarex.widget.SimpleViewListAdapter;
import de.sylarex.widget.TextItem;
import de.sylarex.widget.ViewListItem;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/** A row 30 px high. */
	static class Row extends TextItem {
		/**
		 * Row passes its text and 1 to TextItem; its view is always 30 px high at whatever width
		 * it is given, so heights can be worked out.
		 */
		Row(String text) { super(text, 1); }

		@Override
		public View createView(Context ctx) {
			return new TextView(ctx) {
				@Override
				protected void onMeasure(int w, int h) { setMeasuredDimension(MeasureSpec.getSize(w), 30); }
			};
		}
	}

	/**
	 * Copies the items into a list that SimpleViewListAdapter shows in order.
	 */
	private SimpleViewListAdapter rows(ViewListItem... items) {
		ArrayList<ViewListItem> list = new ArrayList<ViewListItem>();
		for (ViewListItem item : items) list.add(item);
		return new SimpleViewListAdapter(activity, list);
	}

	/**
	 * Measures with exact specs and lays out at the origin; called again after each jump so the
	 * children follow the new scroll position.
	 */
	private static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	@Test
	public void touchOnTheIndexJumpsToTheSection() {
		// Three sections of one header and ten rows each put the headers A, B and C at positions
		// 0, 11 and 22.
		ArrayList<ViewListItem> items = new ArrayList<ViewListItem>();
		for (String letter : new String[] { "A", "B", "C" }) {
			items.add(new TextItem.Section(letter));
			for (int i = 0; i < 10; i++) items.add(new Row(letter + i));
		}
		AlphabeticalListView list = new AlphabeticalListView(activity);
		list.setAdapter(rows(items.toArray(new ViewListItem[0])));
		list.setPadding(0, 30, 0, 60);
		activity.setContentView(list);
		layout(list, 200, 300);
		// The list is drawn once before the first touch, as it is again after the adapter is
		// swapped below.
		list.draw(new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)));

		// the index is the right 20 px; below the top padding its letters are 70 px high each:
		// A at 30-100, B at 100-170, C at 170-240
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 190, 220, 0));
		layout(list, 200, 300);
		assertEquals(22, list.getFirstVisiblePosition());
		// Moving to y 160 lands in B's band and jumps again, to position 11.
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 190, 160, 0));
		layout(list, 200, 300);
		assertEquals(11, list.getFirstVisiblePosition());
		// An up below the last letter is still taken by the list.
		assertTrue(list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 190, 290, 0)));
		list.draw(new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();

		// the overlay hides after 30 s and shows again with the next pick: three letters and the overlay
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// y 50 lies in A's band, so this pick shows the overlay again after the 30 s that hid it.
		list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 190, 50, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 190, 50, 0));
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
		list.onDraw(canvas);
		assertEquals(4, shadowOf(canvas).getTextHistoryCount());

		// a tap on a row reaches the list, up event included, and clicks the row
		final int[] clicked = { -1 };
		list.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
		layout(list, 200, 300);
		// x 50 is left of the index, so the tap goes to the rows and must hit position 1.
		list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_DOWN, 50, 80, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 50, 80, 0));
		// The click reaches the listener through the main looper, so the looper is run before the
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, clicked[0]);

		// a plain adapter has no index, so a touch at the right edge goes to the list
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "x" }));
		layout(list, 200, 300);
		list.draw(canvas);
		assertTrue(list.onTouchEvent(MotionEvent.obtain(0, 70, MotionEvent.ACTION_DOWN, 195, 50, 0)));
	}

	@Test
	public void autosizingFitsEveryRow() {
		ListViewAdvanced list = new ListViewAdvanced(activity);
		list.setAdapter(rows(new Row("a"), new Row("b"), new Row("c")));
		list.setDividerHeight(2);
		list.setPadding(0, 5, 0, 5);
		list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		list.setAllowAutosizing(true);
		// measured as a ScrollView measures its child: UNSPECIFIED with the remaining height
		int width = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
		int height = View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.UNSPECIFIED);
		list.measure(width, height);
		// Three rows of 30, two dividers of 2, top and bottom padding of 5 and both fading edges:
		// 90 + 4 + 10 + 2 * edge.
		int expected = 3 * 30 + 2 * 2 + 10 + 2 * list.getVerticalFadingEdgeLength();
		// The result is written both to the layout params and to the measured height.
		assertEquals(expected, list.getLayoutParams().height);
		assertEquals(expected, list.getMeasuredHeight());
		assertEquals(200, list.getMeasuredWidth());

		ExpandableViewListAdapter adapter = new ExpandableViewListAdapter(activity);
		adapter.addGroup(new TextItem.Group("a", new Row("1")));
		adapter.addGroup(new TextItem.Group("b", new Row("2")));
		ExpandableListViewAdvanced expandable = new ExpandableListViewAdvanced(activity);
		expandable.setAdapter(adapter);
		// Only group a is expanded, so its one child adds a third row to the two headers.
		expandable.expandGroup(0);
		expandable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		expandable.setAllowAutosizing(true);
		expandable.measure(width, View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.UNSPECIFIED));
		// Group views have no fixed height here, so the test only checks that the autosized height
		// goes past the 40 of the spec and matches the measured height.
		assertTrue(expandable.getLayoutParams().height > 40);
		assertEquals(expandable.getLayoutParams().height, expandable.getMeasuredHeight());
		assertEquals(200, expandable.getMeasuredWidth());

		// The helper called on its own leaves out the fading edges: 90 + 4 + 10 = 104.
		ListViewHelper.setMeasuredListViewHeight(list);
		assertEquals(3 * 30 + 2 * 2 + 10, list.getLayoutParams().height);
	}

	@Test
	public void refreshRebindsTheVisibleRows() {
		ListViewAdvanced list = new ListViewAdvanced(activity);
		SimpleViewListAdapter adapter = rows(new Row("old"), new Row("b"));
		list.setAdapter(adapter);
		activity.setContentView(list);
		layout(list, 200, 300);
		// The adapter is not told of the change, so only the helper's rebinding brings the new
		// text to the first child.
		adapter.getList().set(0, new Row("new"));
		ListViewHelper.refreshVisibleListItems(list);
		assertEquals("new", ((TextView) list.getChildAt(0)).getText().toString());
	}

	@Test
	public void expandableListExpandsAllAndCanIgnoreGroupClicks() {
		ExpandableViewListAdapter adapter = new ExpandableViewListAdapter(activity);
		adapter.addGroup(new TextItem.Group("a", new TextItem("1", 1), new TextItem("2", 1), new TextItem("3", 1)));
		adapter.addGroup(new TextItem.Group("b", new TextItem("4", 1), new TextItem("5", 1)));
		adapter.addGroup(new TextItem.Group("c", new TextItem("6", 1)));
		ExpandableListViewAdvanced list = new ExpandableListViewAdvanced(activity);
		list.setAdapter(adapter);
		activity.setContentView(list);
		layout(list, 200, 600);

		// Flat positions are checked for a child in the last group, and for group 3, which does
		// not exist among three groups and gives -1.
		assertEquals(6, list.getChildPosition(2, 1));
		assertEquals(-1, list.getChildPosition(3, 0));
		list.setIgnoreGroupClicks(true);
		// With group clicks ignored, a click on group a's header leaves it collapsed; once they
		// count again, the same click expands it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(list.isGroupExpanded(0));
		list.setIgnoreGroupClicks(false);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(list.isGroupExpanded(0));
		// Expands the remaining groups b and c as well.
		list.expandAllGroups();
		assertTrue(list.isGroupExpanded(1) && list.isGroupExpanded(2));
	}
}
