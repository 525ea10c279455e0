/*
 * Sizes the view from its drawable's aspect ratio. With CENTER_CROP the offered width is kept and
 * the height follows from it; with CENTER_INSIDE the offered height is kept and the width follows.
 * Any other scale type, or no drawable, is measured as a plain ImageView.
 */
package de.sylarex.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewAdvanced extends ImageView {

	private static final String logTag = ImageViewAdvanced.class.getName();
	
	public ImageViewAdvanced(Context context) {
		super(context);
	}

	public ImageViewAdvanced(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable d = this.getDrawable();

		if (d != null)
		{
			int w = 0;
			int h = 0;

			if(getScaleType() == ScaleType.CENTER_CROP)
			{
				w = MeasureSpec.getSize(widthMeasureSpec);
				// Example: an offered width of 300 and a 200 x 100 drawable give ceil(300 * 100 /
				// 200) = 150.
				h = (int) Math.ceil((float) w * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
			}
			else if(getScaleType() == ScaleType.CENTER_INSIDE)
			{
				h = MeasureSpec.getSize(heightMeasureSpec);
				w = (int) Math.ceil((float) h * (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight());
			}
			else
			{
				// Other scale types measure as a plain ImageView does.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}

			setMeasuredDimension(w, h);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
