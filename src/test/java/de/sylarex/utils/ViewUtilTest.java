/*
 * Tests the view helpers on views built inside a Robolectric activity. The helpers apply alpha and
 * colour filters, toggle editability, pull bitmaps out of image views and render views into
 * bitmaps. They also measure views and list rows, hide the soft keyboard, and stop a parent from
 * intercepting a child's touches. JUnit creates a new instance per test method, so each test gets
 * its own activity.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void alphaEditableAndColourFilters() {
		TextView text = new TextView(activity);
		text.setBackground(new ColorDrawable(Color.RED));
		text.setTextColor(Color.BLUE);
		// Alpha 128 goes both to the background drawable and into the alpha byte of the text
		// colour, so blue becomes argb(128, 0, 0, 255).
		ViewUtil.setViewAlpha(text, 128);
		assertEquals(128, text.getBackground().getAlpha());
		assertEquals(Color.argb(128, 0, 0, 255), text.getCurrentTextColor());
		// a background from the same resource keeps its own alpha
		View first = new View(activity), second = new View(activity);
		first.setBackgroundResource(android.R.color.black);
		second.setBackgroundResource(android.R.color.black);
		ViewUtil.setViewAlpha(first, 100);
		// 255 is full opacity, the untouched value, so any leak of the 100 set on first would show
		// up here.
		assertEquals(255, second.getBackground().getAlpha());

		EditText edit = new EditText(activity);
		// Disabling clears both enabled and focusable. Enabling restores focusability in touch
		// mode as well, so the field can take taps again.
		ViewUtil.setEditable(edit, false);
		assertFalse(edit.isEnabled());
		assertFalse(edit.isFocusable());
		ViewUtil.setEditable(edit, true);
		assertTrue(edit.isEnabled());
		assertTrue(edit.isFocusableInTouchMode());

		ColorDrawable drawable = new ColorDrawable(Color.WHITE);
		ViewUtil.setDrawableFillColorFilter(drawable, Color.GREEN);
		// PorterDuffColorFilter compares colour and mode for equality, so this asserts a SRC_ATOP
		// fill with exactly the given colour.
		assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), drawable.getColorFilter());
		// The Context overload takes a colour resource id and resolves it before applying the same
		// SRC_ATOP filter.
		ViewUtil.setDrawableFillColorFilter(activity, drawable, android.support.v7.appcompat.R.color.abc_search_url_text_normal);
		assertEquals(new PorterDuffColorFilter(0xff7fa87f, PorterDuff.Mode.SRC_ATOP), drawable.getColorFilter());
	}

	@Test
	public void bitmapsAndSizesOfViews() {
		ImageView image = new ImageView(activity);
		// With no drawable the result is null. With a BitmapDrawable the very same Bitmap instance
		// comes back, as assertSame shows.
		assertNull(ViewUtil.getBitmapDrawableFromImageView(image));
		Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		image.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
		assertSame(bitmap, ViewUtil.getBitmapDrawableFromImageView(image));

		TextView text = new TextView(activity);
		text.setText("Hello");
		// The view has not been laid out, so it has zero size and no bitmap is drawn. getViewSize
		// still reports a positive size, so it does not rely on laid-out bounds.
		assertNull(ViewUtil.createBitmapFromView(text));
		int[] size = ViewUtil.getViewSize(text);
		assertTrue(size[0] > 0 && size[1] > 0);
		// layout(0, 0, 20, 10) fixes a 20 by 10 frame, and the snapshot takes exactly those
		// dimensions.
		text.layout(0, 0, 20, 10);
		Bitmap shot = ViewUtil.createBitmapFromView(text);
		assertEquals(20, shot.getWidth());
		assertEquals(10, shot.getHeight());
		// A null view gives {0, 0} rather than throwing.
		assertArrayEquals(new int[] { 0, 0 }, ViewUtil.getViewSize(null));

		TextView row = new TextView(activity);
		row.setText("Row");
		assertTrue(ViewUtil.getListViewItemSize(row)[1] > 0);
		// The row had no layout params before, and measuring it leaves AbsListView params on it,
		// as rows inside a list need.
		assertTrue(row.getLayoutParams() instanceof AbsListView.LayoutParams);
	}

	@Test
	public void keyboardAndTouchCapture() {
		EditText edit = new EditText(activity);
		activity.setContentView(edit);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The shadow input method manager tracks show and hide calls, so visibility can be checked
		// without a real keyboard.
		imm.showSoftInput(edit, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		ViewUtil.hideKeyboard(activity, edit);
		assertFalse(shadowOf(imm).isSoftInputVisible());

		final List<Boolean> disallowed = new ArrayList<Boolean>();
		// The anonymous parent only records each disallow request the child sends up, so the order
		// of requests can be asserted.
		FrameLayout parent = new FrameLayout(activity) {
			@Override
			public void requestDisallowInterceptTouchEvent(boolean disallow) {
				disallowed.add(disallow);
			}
		};
		View child = new View(activity);
		parent.addView(child);
		ViewUtil.preventViewTouchEventsCatchFromParent(child);
		// The down event must be consumed. Three events then yield only two requests, true then
		// false, so interception is blocked when the touch starts and released again before it
		// ends.
		assertTrue(child.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		child.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, 2, 0));
		child.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 2, 0));
		assertEquals(Arrays.asList(true, false), disallowed);
	}
}
