/*
 * Tests ImageUtil on Robolectric bitmaps. Saving writes a file into the public Pictures directory
 * and records one MediaStore insert with the title, description and path; a save that fails
 * returns null and adds nothing. Scaling keeps the aspect ratio when only one side is given, and
 * the last flag recycles the source.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

	@Test
	public void savesToPicturesAndAddsToTheGallery() {
		Context context = RuntimeEnvironment.getApplication();
		// The Pictures directory is created first; a save into a missing directory returns null,
		// as the no/such/dir cases below show.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ImageUtil.saveBitmapAndAddToGallery(context, bitmap, "shot.png", "a shot", Bitmap.CompressFormat.PNG, 90);
		ShadowContentResolver.InsertStatement insert = shadowOf(context.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		ContentValues values = insert.getContentValues();
		assertEquals("shot.png", values.getAsString(MediaStore.Images.Media.TITLE));
		assertEquals("a shot", values.getAsString(MediaStore.Images.Media.DESCRIPTION));
		// The DATA column holds the saved path, whose parent must be the Pictures directory, so
		// the name is resolved there.
		File saved = new File(values.getAsString(MediaStore.Images.Media.DATA));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
		assertTrue(saved.length() > 0);
		assertNull(ImageUtil.saveBitmap(bitmap, "no/such/dir.png", Bitmap.CompressFormat.PNG, 90));
		// nothing saved, nothing added
		assertNull(ImageUtil.saveBitmapAndAddToGallery(context, bitmap, "no/such/dir.png", "", Bitmap.CompressFormat.PNG, 90));
		// Still one insert: the failed save added no gallery entry.
		assertEquals(1, shadowOf(context.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void scalesAndRecyclesOnRequest() {
		Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		Bitmap toWidth = ImageUtil.scaleBitmapToWidth(source, 20, true, false);
		// 40x20 scaled to width 20 keeps the 2:1 ratio, so the height is 20 * 20 / 40 = 10.
		assertEquals(10, toWidth.getHeight());
		Bitmap toHeight = ImageUtil.scaleBitmapToHeight(source, 5, true, false);
		// Scaling to height 5 gives width 5 * 40 / 20 = 10.
		assertEquals(10, toHeight.getWidth());
		Bitmap scaled = ImageUtil.scaleBitmap(source, 7, 3, false, true);
		assertEquals(7, scaled.getWidth());
		assertEquals(3, scaled.getHeight());
		// The last flag was true only in the 7x3 call, so only that call recycled the source; the
		// earlier calls passed false, which left it usable.
		assertTrue(source.isRecycled());
		assertNull(ImageUtil.scaleBitmap(null, 1, 1, false, false));
		// the same size gives back the source, which is then not recycled
		Bitmap fixed = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		assertFalse(ImageUtil.scaleBitmap(fixed, 40, 20, false, true).isRecycled());
		assertFalse(ImageUtil.scaleBitmapToWidth(fixed, 40, false, true).isRecycled());
		assertFalse(ImageUtil.scaleBitmapToHeight(fixed, 20, false, true).isRecycled());
	}
}
