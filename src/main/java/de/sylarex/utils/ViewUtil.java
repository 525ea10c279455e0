package de.sylarex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The ViewUtils class contains often reused functions for views.
 */
public class ViewUtil
{
	private static final String logTag=ViewUtil.class.getName();
	private static final ViewGroup.LayoutParams defaultLayoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	private static final ViewGroup.LayoutParams defaultListItemLayoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * alpha ranges from 0 to 255. A view without a background throws NullPointerException here.
	 */
	public static void setViewAlpha(final View view, final int alpha)
	{
		// mutate() keeps the alpha off other views that share the same background.
		Drawable buttonBack=view.getBackground().mutate();
		buttonBack.setAlpha(alpha);

		// If the view is a text view the alpha level of the text color has to be changed separately
		if (view instanceof TextView)
		{
			TextView b=(TextView)view;
			// Only the default colour of the state list is kept, so the new colour is the same in
			// every state (pressed, disabled and so on).
			int textColor=b.getTextColors().getDefaultColor();
			b.setTextColor(Color.argb(alpha,Color.red(textColor),Color.green(textColor),Color.blue(textColor)));
		}
	}

	/**
	 * Enable/disable an EditText to be editable.
	 * @param et EditText to set to enabled/disabled
	 * @param value Enabled or disabled?
	 */
	public static final void setEditable(EditText et, boolean value)
	{
		et.setEnabled(value);
		// setFocusable(false) also clears focusable-in-touch-mode, so that flag only has to be set
		// again when enabling.
		et.setFocusable(value);
		if (value)
			et.setFocusableInTouchMode(value);
	}

	/**
	 * Sets a fill color for a Drawable (e.g. ListSelector) with support for this call.
	 * @param dr The Drawable.
	 * @param fillColor The fill color to apply.
	 */
	public static final void setDrawableFillColorFilter(Drawable dr, int fillColor)
	{
		try
		{
			// SRC_ATOP keeps the drawable's own alpha, so only its visible pixels take the fill
			// colour.
			dr.setColorFilter(fillColor,PorterDuff.Mode.SRC_ATOP);
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"AndLib setDrawableFillColorFilter() Error:"+e.getMessage(),e);
		}
	}

	/**
	 * Sets a fill color for a Drawable (e.g. ListSelector) with support for this call.
	 * @param ctx The application Context.
	 * @param dr The Drawable.
	 * @param resourceColor The resource fill color to get and apply the filter to the given drawable.
	 */
	public static final void setDrawableFillColorFilter(Context ctx, Drawable dr, int resourceColor)
	{
		// If the lookup fails, -1 (opaque white) is applied as the fill colour.
		int fillColor=ResourceUtil.getIntColorValue(ctx,resourceColor);
		setDrawableFillColorFilter(dr,fillColor);
	}

	/**
	 * Gets the bitmap drawable of an imageView.
	 * @param iv The ImageView.
	 * @return Returns the Bitmap of the given ImageView drawable or null if there is no drawable set.
	 */
	public static final Bitmap getBitmapDrawableFromImageView(ImageView iv)
	{
		Bitmap ret=null;
		try
		{
			// A drawable that is not a BitmapDrawable (ClassCastException) and a null drawable
			// both end up here and give null.
			ret=((BitmapDrawable)iv.getDrawable()).getBitmap();
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"AndLib getBitmapDrawableFromImageView() Error:"+e.getMessage(),e);
		}

		return ret;
	}

	/**
	 * Takes a "screen screenshot" from any View.
	 * @param v The View for which a screenshot will be taking
	 * @return Returns a bitmap or null if an error happens.
	 */
	public static final Bitmap createBitmapFromView(View v)
	{
		Bitmap b=null;
		try
		{
			// Before layout the width or height is 0, createBitmap throws, and null is returned.
			// ARGB_4444 stores 4 bits per channel, so colour gradients lose precision.
			b=Bitmap.createBitmap(v.getWidth(),v.getHeight(),Bitmap.Config.ARGB_4444);
			final Canvas canvas=new Canvas(b);
			v.draw(canvas);
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"AndLib createBitmapFromView() Error:"+e.getMessage(),e);
		}

		return b;
	}

	/**
	 * Get the size of an element view before the rendering was finished and the view's global rect was computed.
	 * @param v The View to measure. It will measure this view with the current layout parameters of the view.
	 * @return the rendered View size of the view.
	 */
	public static final int[] getViewSize(final View v)
	{
		int w=0;
		int h=0;
		if (v!=null)
		{
			try
			{
				// Try to measure the width/height of the view
				v.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
			}
			catch (Exception ex)
			{
				// If measuring fails, set default layout parameters and measure again
				v.setLayoutParams(defaultLayoutParams);
				v.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
			}

			w=v.getMeasuredWidth();
			h=v.getMeasuredHeight();
		}

		// A null view gives {0, 0}.
		return new int[]{w,h};
	}

	/**
	 * Get the View size of a list item view. When the view has no layout params we will set AbsListView layout params for the given view with the default settings MATCH_PARENT,WRAP_CONTENT.
	 * @param v The View from a ListView item.
	 * @return The resulting View size.
	 */
	public static final int[] getListViewItemSize(final View v)
	{
		int w=0;
		int h=0;
		if (v!=null)
		{
			// Make sure the view has layout parameters before measuring
			if (v.getLayoutParams()==null)
				v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

			// Try to measure the width/height of the view
			v.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
			w=v.getMeasuredWidth();
			h=v.getMeasuredHeight();
		}

		return new int[]{w,h};
	}

	/**
	 * Hides the keyboard on demand. E.g. if it is showing besides the overflow menu.
	 * @param ctx The application context
	 * @param focusView A view which should have the focus to identify the input method window (keyboard is visible).
	 */
	public static final void hideKeyboard(Context ctx, View focusView)
	{
		try
		{
			((InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusView.getWindowToken(),0);
		}
		catch (Exception e)
		{
			LogUtil.e(logTag,"hideKeyboard() Error:"+e.getMessage(),e);
		}
	}

	/**
	 * Prevents touch events caught by the ViewGroup sent to the parent views.
	 * @param v The View for which touch events should get preventet from catch by a parent view.
	 */
	public static final void preventViewTouchEventsCatchFromParent(View v)
	{
		v.setOnTouchListener(new View.OnTouchListener()
		{
			public final boolean onTouch(View view, MotionEvent ev)
			{
				// getAction() is not masked, so multi-touch pointer events fall into the default
				// branch.
				switch (ev.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// Don't allow parent views to steal touch events away
						view.getParent().requestDisallowInterceptTouchEvent(true);
						break;

					case MotionEvent.ACTION_UP:
						// Allow parent view now to receive touch events again, e.g. a scroll view
						view.getParent().requestDisallowInterceptTouchEvent(false);
						break;

					default:
						// Nothing to do here
						break;
				}

				// Let the view still handle the event itself
				view.onTouchEvent(ev);
				// Returning true consumes the event, so no later touch or click handling of the
				// listener chain sees it.
				return true;
			}
		});
	}
}
