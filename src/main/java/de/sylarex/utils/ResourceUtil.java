package de.sylarex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.InputStream;

/**
 * The class ResourceUtil assists at loading values from resources.
 */
public class ResourceUtil
{
	/**
	 * Every loader in this class logs failures and returns null or -1 instead of throwing, except
	 * the unscaled bitmap loaders and the drawables built on them.
	 */
	private static final String logTag=ResourceUtil.class.getName();

	/**
	 * Retrieves the array of resource IDs from the given array
	 * @param context The application context.
	 * @param arrayId The resource ID of the array to read.
	 * @return The integer array of resource IDs or null in case of an error
	 */
	public static final int[] getResourceIdsFromArray(Context context, int arrayId)
	{
		try
		{
			TypedArray ta=context.getResources().obtainTypedArray(arrayId);
			int[] ids=new int[ta.length()];
			// An entry that is not a resource reference becomes 0, so callers must skip ids of 0.
			for (int i=0; i<ids.length; i++)
				ids[i]=ta.getResourceId(i,0);

			// The TypedArray must not be read after recycle(), so all ids are copied out first.
			ta.recycle();
			return ids;
		}
		catch (Exception e)
		{
			LogUtil.d(logTag,"AndLib getResourceIdsFromArray(...)",e);
		}

		return null;
	}

	/**
	 * Get the color int of a color resource.
	 * @param context The application context.
	 * @param resourceColorId The color resource identifier.
	 * @return The color integer or -1 in case of an error
	 */
	public static final int getIntColorValue(Context context, int resourceColorId)
	{
		try
		{
			// getColor(int) without a theme ignores theme attributes in colour state lists.
			return context.getResources().getColor(resourceColorId);
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"AndLib getIntColorValue() Error:"+e.getMessage(),e);
		}

		// -1 equals 0xFFFFFFFF, the int for opaque white, so a result of -1 may also be a real
		// white colour.
		return -1;
	}

	public static final Drawable loadDrawableFromAssets(Context ctx, String assetsFilepath)
	{
		return loadDrawableFromAssets(ctx,assetsFilepath,true);
	}

	/**
	 * createFromResourceStream takes the Resources for density handling; createFromStream uses no
	 * Resources.
	 */
	public static final Drawable loadDrawableFromAssets(Context ctx, String assetsFilepath, boolean createFromResourceMethod)
	{
		try (InputStream is=FileStreamUtil.openAssetStream(ctx,assetsFilepath))
		{
			if (createFromResourceMethod)
				return Drawable.createFromResourceStream(ctx.getResources(),new TypedValue(),is,null);

			return Drawable.createFromStream(is,null);
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"loadDrawableFromAssets() Error:"+e.getMessage(),e);
		}

		return null;
	}

	public static final Bitmap loadBitmapFromAssets(Context ctx, String assetsFilepath)
	{
		return loadBitmapFromAssets(ctx,assetsFilepath,null);
	}

	/**
	 * decodeStream returns null if the data cannot be decoded, so a null result does not always
	 * come with a log entry.
	 */
	public static final Bitmap loadBitmapFromAssets(Context ctx, String assetsFilepath, BitmapFactory.Options options)
	{
		try (InputStream is=FileStreamUtil.openAssetStream(ctx,assetsFilepath))
		{
			if (options!=null)
				return BitmapFactory.decodeStream(is,null,options);

			return BitmapFactory.decodeStream(is);
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"loadBitmapFromAssets() Error:"+e.getMessage(),e);
		}

		return null;
	}

	/**
	 * Uses the default decode options, so unlike loadBitmapResource the bitmap is scaled to the
	 * screen density.
	 */
	public static final Drawable loadDrawableInstance(Context ctx, int resourceId)
	{
		try
		{
			Resources res=ctx.getResources();
			Bitmap b=BitmapFactory.decodeResource(res,resourceId);
			return new BitmapDrawable(res,b);
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"loadDrawableInstance() Error:"+e.getMessage(),e);
		}

		return null;
	}

	/**
	 * The pixel size of the result matches the image file; decodeResource returns null if it
	 * cannot decode.
	 */
	public static final Bitmap loadBitmapResource(Context ctx, int resourceId)
	{
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inScaled=false; // When this option is disabled the bitmap will not be scaled based on the device's screen density.
		return BitmapFactory.decodeResource(ctx.getResources(),resourceId,options);
	}

	public static final Bitmap loadBitmapAsset(Context ctx, String assetsBitmapImage)
	{
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inScaled=false;
		InputStream is=FileStreamUtil.openAssetStream(ctx,assetsBitmapImage);
		Bitmap b=BitmapFactory.decodeStream(is,null,options);
		try
		{
			if (is!=null)
				is.close();
		}
		catch (Exception e)
		{
		}
		return b;
	}

	public static final Drawable loadBitmapDrawable(Context ctx, int resourceId)
	{
		Bitmap b=loadBitmapResource(ctx,resourceId);
		if (b==null)
			return null;
		BitmapDrawable bd=new BitmapDrawable(ctx.getResources(),b);
		bd.setTargetDensity(b.getDensity()); // Keep the bitmap's own density
		return bd;
	}

	/**
	 * The bitmap is decoded unscaled first, so finalWidth and finalHeight are in real pixels.
	 */
	public static final Drawable loadBitmapDrawableAndScale(Context ctx, int resourceId, int finalWidth, int finalHeight, boolean keepProportions)
	{
		Bitmap b=ImageUtil.scaleBitmap(loadBitmapResource(ctx,resourceId),finalWidth,finalHeight,keepProportions,true);
		BitmapDrawable bd=new BitmapDrawable(ctx.getResources(),b);
		bd.setTargetDensity(b.getDensity()); // Keep the bitmap's own density
		return bd;
	}

	public static final Drawable loadBitmapAssetsDrawableAndScale(Context ctx, String assetsFilepath, int finalWidth, int finalHeight, boolean keepProportions)
	{
		Bitmap b=ImageUtil.scaleBitmap(loadBitmapAsset(ctx,assetsFilepath),finalWidth,finalHeight,keepProportions,true);
		BitmapDrawable bd=new BitmapDrawable(ctx.getResources(),b);
		bd.setTargetDensity(b.getDensity()); // Keep the bitmap's own density
		return bd;
	}
}
