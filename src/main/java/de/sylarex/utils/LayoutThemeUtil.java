/*
 * Reads values from the context's theme: the layout inflater service, a dimension attribute in
 * pixels, a colour attribute, and the text size of a style referenced by an attribute.
 */
package de.sylarex.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;

public class LayoutThemeUtil {

	private static final String tag = LayoutThemeUtil.class.getName();

	public static final LayoutInflater getLayoutInflater(Context context){
		LayoutInflater lf = null;
		// Any failure is logged at debug level and null is returned.
		try {
			lf = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			
			LogUtil.d(tag, "AndLib Exception", e);
		}
		
		return lf;
		
	}
	public static int getItemPixelValue(Context context, int attributeResId)
	{
		// Resolve the theme attribute
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(attributeResId, typedValue, true);
		// Convert the density-specific-pixel value measured in (dp) to the actual pixel (px)
		int value = (int) TypedValue.complexToDimension(typedValue.data, context.getResources().getDisplayMetrics());
		return value;
	}
	
	public static int getThemeColor(Context context, int colorAndroidResId)
	{
		TypedArray settings = context.getTheme().obtainStyledAttributes(new int[] { 
				colorAndroidResId });
		// 0xFFFFFF is returned when the theme does not set the attribute.
		int backgroundColor = settings.getColor(0, 0xFFFFFF);
		return backgroundColor;
	}
	
	public static final int getTextStyleHeightValue(Context context, int textstyle_id)
	{	
    	TypedValue typedValue = new TypedValue();
    	context.getTheme().resolveAttribute(textstyle_id, typedValue, true);
		int[] textSizeAttr = new int[] { android.R.attr.textSize };
		// The attribute resolves to a style resource, and that style's textSize is read as whole
		// pixels. -1 comes back when the style has no textSize.
		TypedArray a = context.obtainStyledAttributes(typedValue.resourceId, textSizeAttr);
		int indexOfAttrTextSize = 0;
		int textsize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
		a.recycle();
		return textsize;
	}

}
