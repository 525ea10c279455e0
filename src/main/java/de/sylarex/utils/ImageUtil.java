/*
 * Writes a bitmap as a compressed file into the shared pictures directory, can register that file
 * with the media store, and makes resized copies of bitmaps. The gallery method saves the file
 * first and inserts a media row only when a path came back. Every method catches any exception,
 * logs it through LogUtil.e and returns null instead of throwing, so callers must check for null.
 */
package de.sylarex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ImageUtil {

	private static final String tag = ImageUtil.class.getName();

	/**
	 * Create and save bitmap on Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
	 * using the given format and quality
	 * @param bmp
	 * @return null: create not success
	 */
	public static final String saveBitmap(Bitmap bmp, String name, CompressFormat fromat, int quality) {
		String filePath = null;
		FileOutputStream out = null;
		try{
			// The target is the public pictures directory plus name, used as given with no
			// extension added. An existing file of that name is overwritten, because
			// FileOutputStream truncates by default.
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + name);
			out = new FileOutputStream(file);
			// compress writes the encoded image to the stream. Quality runs from 0 to 100 and is
			// ignored by lossless formats such as PNG. Only a true result makes the method return
			// the absolute path.
			boolean res = bmp.compress(fromat, quality, out); // bmp is your Bitmap instance
			if (res) filePath = file.getAbsolutePath();
			out.flush();
		}catch (Exception e) {
			LogUtil.e(tag, "AndLib saveBitmap() Error:" + e.getMessage(), e);
		}
		finally {
			// Closing runs whether or not compress or flush threw. A failing close is dropped, so
			// it cannot replace the path already chosen.
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
		return filePath;
	}

	/**
	 * 
	 * @param context
	 * @param bmp
	 * @param name
	 * @param description
	 * @param fromat
	 * @param quality
	 * @return null: create not success
	 */
	public static final Uri saveBitmapAndAddToGallery(Context context, Bitmap bmp, String name, String description, CompressFormat fromat, int quality) {
		Uri url = null;
		try {
			String savedFilePath = saveBitmap(bmp, name, fromat, quality);
			// Nothing was saved, so there is nothing to add to the gallery.
			if (savedFilePath == null)
				return null;
			// The row points the media store at the file already written, through DATA, with name
			// as title and the current time from Date.getTime() as date added.
			ContentValues values = new ContentValues();

			values.put(Media.TITLE, name);
			values.put(Media.DESCRIPTION, description);

			values.put(Media.DATE_ADDED, new Date().getTime());

			values.put(Media.DATA, savedFilePath);

			// insert returns the content Uri of the new row, which becomes the result. An
			// exception here leaves the result null, while the file saved above stays on disk.
			url = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			LogUtil.e(tag, "AndLib saveBitmapAndAddToGallery() Error:" + e.getMessage(), e);
		}
		return url;
	}

	/**
	 * 
	 * @param srcBitmap the bitmap to be scaled
	 * @param dstWidth the desired width of the scaled bitmap
	 * @param dstHeight the desired height of the scaled bitmap
	 * @param filter true to filter the source image if it is scaled up or false if it is scaled
	 * down or the visual quality of the result is not important
	 * @param recycleSrc true recycle srcBitmap, false not recycle srcBitmap
	 * @return new bitmap that contains a scaled version of the source bitmap
	 * null if error
	 */
	public static final  Bitmap scaleBitmap(Bitmap srcBitmap, int dstWidth, int dstHeight, boolean filter, boolean recycleSrc) {
		Bitmap newBitmap = null;
		try {
			// createScaledBitmap throws for a width or height of zero or less. The catch then
			// returns null and the source is left unrecycled.
			newBitmap = Bitmap.createScaledBitmap(srcBitmap, dstWidth, dstHeight, filter);
			// The same size gives back the source itself, which is then kept.
			if (recycleSrc && newBitmap != srcBitmap) srcBitmap.recycle();
		} catch (Exception e) {
			LogUtil.e(tag, "AndLib scaleBitmap() Error:" + e.getMessage(), e);
		}
		return newBitmap;
	}

	/**
	 * 
	 * @param srcBitmap the bitmap to be scaled
	 * @param dstWidth the desired width of the scaled bitmap
	 * @param filter true to filter the source image if it is scaled up or false if it is scaled
	 * down or the visual quality of the result is not important
	 * @param recycleSrc true recycle srcBitmap, false not recycle srcBitmap
	 * @return new bitmap that contains a scaled version of the source bitmap
	 * null if error
	 */
	public static final Bitmap scaleBitmapToWidth(Bitmap srcBitmap, int dstWidth, boolean filter, boolean recycleSrc) {
		Bitmap newBitmap = null;
		try {
			int width = srcBitmap.getWidth();
			int height = srcBitmap.getHeight();
			// One factor fits the width to dstWidth and is applied to both sides, so the aspect
			// ratio is kept and the casts truncate toward zero. Example: 400 by 300 to width 200
			// gives scale 0.5 and a 200 by 150 result.
			float scale = (float)dstWidth / (float)width;
			newBitmap = Bitmap.createScaledBitmap(srcBitmap, (int)(width * scale), (int)(height * scale), filter);
			// The same size gives back the source itself, which is then kept.
			if (recycleSrc && newBitmap != srcBitmap) srcBitmap.recycle();
		} catch (Exception e) {
			LogUtil.e(tag, "AndLib scaleBitmapToWidth() Error:" + e.getMessage(), e);
		}
		return newBitmap;
	}

	/**
	 * 
	 * @param srcBitmap the bitmap to be scaled
	 * @param dstHeight the desired height of the scaled bitmap
	 * @param filter true to filter the source image if it is scaled up or false if it is scaled
	 * down or the visual quality of the result is not important
	 * @param recycleSrc true recycle srcBitmap, false not recycle srcBitmap
	 * @return new bitmap that contains a scaled version of the source bitmap
	 * null if error
	 */
	public static final Bitmap scaleBitmapToHeight(Bitmap srcBitmap, int dstHeight, boolean filter, boolean recycleSrc) {
		Bitmap newBitmap = null;
		try {
			int width = srcBitmap.getWidth();
			int height = srcBitmap.getHeight();
			// Same as the width variant, with the factor taken from the height: 300 by 200 to
			// height 100 gives 150 by 100. A very narrow source such as 1 by 300 truncates the
			// width to 0, so createScaledBitmap throws and null is returned.
			float scale = (float)dstHeight / (float)height;
			newBitmap = Bitmap.createScaledBitmap(srcBitmap, (int)(width * scale), (int)(height * scale), filter);
			// The same size gives back the source itself, which is then kept.
			if (recycleSrc && newBitmap != srcBitmap) srcBitmap.recycle();
		} catch (Exception e) {
			LogUtil.e(tag, "AndLib scaleBitmapToHeight() Error:" + e.getMessage(), e);
		}
		return newBitmap;
	}
}
