/*
 * Exercises the resource helpers under Robolectric. They read resource ids out of typed arrays,
 * resolve colours, and load bitmaps and drawables by id or from assets. Invalid ids and absent
 * asset files give null or -1 instead of throwing.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * ICON is an appcompat drawable whose decoded bitmap is 32 pixels wide and high here, and the
	 * size checks below depend on that.
	 */
	private static final int ICON = android.support.v7.appcompat.R.drawable.abc_btn_check_to_on_mtrl_000;

	@Test
	public void readsIdsFromATypedArray() {
		Resources res = context.getResources();
		// The framework array is looked up by name and package "android". Its entries are drawable
		// references, so the first returned id must resolve to the type name "drawable".
		int drawables = res.getIdentifier("preloaded_drawables", "array", "android");
		int[] ids = ResourceUtil.getResourceIdsFromArray(context, drawables);
		assertTrue(ids.length > 0);
		assertEquals("drawable", res.getResourceTypeName(ids[0]));
		// entries that are no references give 0
		int[] none = ResourceUtil.getResourceIdsFromArray(context, android.R.array.emailAddressTypes);
		// This array holds plain strings, so every slot is expected to be 0 while the result keeps
		// the array's length. An id of 0 yields null rather than an empty array.
		assertArrayEquals(new int[none.length], none);
		assertNull(ResourceUtil.getResourceIdsFromArray(context, 0));
	}

	@Test
	public void colorsAndBitmapsFromResources() {
		assertEquals(0xff7fa87f, ResourceUtil.getIntColorValue(context, android.support.v7.appcompat.R.color.abc_search_url_text_normal));
		// -1 is the value returned when the colour id cannot be resolved.
		assertEquals(-1, ResourceUtil.getIntColorValue(context, 0));

		Bitmap icon = ResourceUtil.loadBitmapResource(context, ICON);
		assertEquals(32, icon.getWidth());
		// Requesting 16 by 8 scales the 32 by 32 bitmap to exactly those sizes, so the aspect
		// ratio is not kept. The unscaled loaders still give a 32-pixel bitmap.
		BitmapDrawable scaled = (BitmapDrawable) ResourceUtil.loadBitmapDrawableAndScale(context, ICON, 16, 8, true);
		assertEquals(16, scaled.getBitmap().getWidth());
		assertEquals(8, scaled.getBitmap().getHeight());
		assertEquals(32, ((BitmapDrawable) ResourceUtil.loadBitmapDrawable(context, ICON)).getBitmap().getHeight());
		assertTrue(((BitmapDrawable) ResourceUtil.loadDrawableInstance(context, ICON)).getBitmap() != null);
	}

	@Test
	public void missingAssetsGiveNull() {
		assertNull(ResourceUtil.loadBitmapFromAssets(context, "missing.png"));
		assertNull(ResourceUtil.loadDrawableFromAssets(context, "missing.png"));
		// Both overloads of the asset drawable loader return null for an absent file, like the
		// bitmap loader.
		assertNull(ResourceUtil.loadDrawableFromAssets(context, "missing.png", false));
	}
}
