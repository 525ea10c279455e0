/*
 * Measures and lays out the library's advanced views by hand with explicit MeasureSpecs, then
 * checks positions and sizes against values worked out from fixed child and bitmap sizes.
 * LinearLayoutAdvanced is checked in both orientations, ImageViewAdvanced under three scale types,
 * and FragmentTabHostAdvanced by switching tabs and looking up each tab's fragment by its tag.
 */
package de.sylarex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.sylarex.widget.BaseFragment;
import de.sylarex.widget.BaseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutViewsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A child of a fixed 80 x 20 size. */
	private View fixed() {
		return new View(context) {
			@Override
			protected void onMeasure(int w, int h) { setMeasuredDimension(80, 20); }
		};
	}

	@Test
	public void linearLayoutSpreadsTheVisibleChildren() {
		LinearLayoutAdvanced row = new LinearLayoutAdvanced(context);
		View a = fixed(), gone = fixed(), b = fixed(), c = fixed();
		gone.setVisibility(View.GONE);
		for (View v : new View[] { a, gone, b, c }) row.addView(v);
		// Three visible children take 240 of 300 px, and the gone child takes none.
		row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST));
		// AT_MOST 50 lets the row wrap to its tallest child, 20 px.
		assertEquals(20, row.getMeasuredHeight());
		row.layout(0, 0, 300, 20);
		// The 60 px left over is shared as 20 px per child, half on each side: a at 10, b at 90 +
		// 20 = 110, c at 190 + 20 = 210, leaving 10 px after c.
		assertEquals(10, a.getLeft());
		assertEquals(110, b.getLeft());
		assertEquals(210, c.getLeft());

		row.setOrientation(LinearLayout.VERTICAL);
		// Vertically, 120 - 3 * 20 = 60 spare px again gives 20 px per child, so tops of 10, 50
		// and 90; the width wraps to the widest child, 80.
		row.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
		assertEquals(80, row.getMeasuredWidth());
		row.layout(0, 0, 80, 120);
		assertEquals(10, a.getTop());
		assertEquals(50, b.getTop());
		assertEquals(90, c.getTop());
	}

	@Test
	public void imageViewKeepsTheDrawablesAspect() {
		ImageViewAdvanced image = new ImageViewAdvanced(context);
		image.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		// Without a drawable an exact spec is kept as given.
		assertEquals(40, image.getMeasuredHeight());
		image.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
		// the default scale type measures as an ImageView does
		image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
		assertEquals(100, image.getMeasuredWidth());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// CENTER_CROP keeps 2:1 from the exact width: 300 / 2 = 150 high, even though the height
		// spec allows at most 10.
		image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.AT_MOST));
		assertEquals(300, image.getMeasuredWidth());
		assertEquals(150, image.getMeasuredHeight());
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// CENTER_INSIDE works from the exact height instead: 45 * 2 = 90 wide, past the AT_MOST 10
		// width.
		image.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(45, View.MeasureSpec.EXACTLY));
		assertEquals(90, image.getMeasuredWidth());
	}

	/**
	 * Public and static so the tab host can instantiate it from its class.
	 */
	public static class TabFragment extends BaseFragment {
	}

	@Test
	public void tabHostOpensTheFragmentOfTheCurrentTab() {
		BaseFragmentActivity activity = Robolectric.setupActivity(BaseFragmentActivity.class);
		FragmentTabHostAdvanced tabs = new FragmentTabHostAdvanced(activity);
		// The host is given the activity and its support manager before any tab is added.
		tabs.setup(activity, activity.getSupportFragmentManager());
		tabs.addTab(tabs.newTabSpec("one").setIndicator("One"), TabFragment.class, null);
		// Tabs accept either null or an empty Bundle as fragment arguments.
		tabs.addTab(tabs.newTabSpec("two").setIndicator("Two"), TabFragment.class, new Bundle());
		activity.setContentView(tabs);
		// The first tab's fragment is found under its tag once the host is in the content view and
		// pending commits have run.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("one"));
		tabs.setCurrentTab(1);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("two"));
		// A touch-mode change must leave the current tab where it is.
		tabs.onTouchModeChanged(false);
		assertEquals(1, tabs.getCurrentTab());
	}
}
