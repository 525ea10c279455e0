/*
 * Lays out the visible children in one row or column and spreads the leftover space evenly between
 * them. onMeasure gives each visible child an equal share of the offered size along the
 * orientation axis. It then sums the children's sizes along that axis and keeps the largest across
 * it. onLayout reads the totals and visible count stored by the last onMeasure, so it depends on a
 * measure pass having run first. Orientation is kept in this class's own field.
 */
package de.sylarex.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LinearLayoutAdvanced extends LinearLayout {
	/** Speichert die Orientierung des LinearLayouts zur Berechnung der Größen */
	private int orientation = LinearLayout.HORIZONTAL;
	private int contentWidth;
	private int contentHeight;
	private int visibleChildCount;
	
	public LinearLayoutAdvanced(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * The WRAP_CONTENT params are replaced at once by the XML layout_width and layout_height, with
	 * WRAP_CONTENT for a missing one. Orientation comes from the XML too, defaulting to
	 * HORIZONTAL.
	 */
	public LinearLayoutAdvanced(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setLayoutParams(new ViewGroup.LayoutParams(
	    		ViewGroup.LayoutParams.WRAP_CONTENT, 
	    		ViewGroup.LayoutParams.WRAP_CONTENT));

		TypedArray b = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_width,
				android.R.attr.layout_height });

		int width = b.getLayoutDimension(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		int height = b.getLayoutDimension(1, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
		b.recycle();
		
		b = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.orientation });
		orientation = b.getInt(0, LinearLayout.HORIZONTAL);
		b.recycle();		
	}

	/**
	 * Sets only the field that onMeasure and onLayout read; super.setOrientation is not called.
	 */
	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{		
		int childCount = getChildCount();

		// Anzahl sichtbarer Views bestimmen
		visibleChildCount = 0;
		for (int i = 0; i < childCount; i++)
		{
			if (getChildAt(i).getVisibility() != View.GONE)
				visibleChildCount++;
		}

		// With no visible children the base class measures, which also avoids dividing by a zero
		// count below.
		if (visibleChildCount == 0)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// Bei horizontaler Orientierung Breite unabhängig von den Kindelementen angeben....
		int childWidth = orientation == LinearLayout.HORIZONTAL ? MeasureSpec
				.getSize(widthMeasureSpec) / visibleChildCount : MeasureSpec.getSize(widthMeasureSpec);
		// ... sowie Höhe bei vertikaler Ansicht
		int childHeight = orientation == LinearLayout.VERTICAL ? MeasureSpec
				.getSize(heightMeasureSpec)
				/ visibleChildCount : MeasureSpec.getSize(heightMeasureSpec);
				
		// Each child is capped with AT_MOST. Example: horizontal, width 300 and 3 visible children
		// give each child at most 100 wide and the full height.
		childWidth = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(childWidth), MeasureSpec.AT_MOST);
		childHeight = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(childHeight), MeasureSpec.AT_MOST);		

		// Berechnung der gefragten Inhaltsbreite / -höhe
		contentWidth = 0;
		contentHeight = 0;
		View v;
		for (int i = 0; i < childCount; i++)
		{
			v = getChildAt(i);
			if (v.getVisibility() == View.GONE)
				continue;
			
			// GONE children were skipped above. resolveSize then fits the summed and maximum sizes
			// to the parent's specs.
			v.measure(childWidth, childHeight);

			// Bei horizontaler Orientierung die Breite der Kinder zusammenzählen...
			if (orientation == LinearLayout.HORIZONTAL)
				contentWidth += v.getMeasuredWidth();
			else
				// ... bei vertikaler Ansicht den größten Wert nehmen
				contentWidth = Math.max(contentWidth, v.getMeasuredWidth());
			// Bei vertikaler Orientierung die Höhe der Kinder zusammenzählen...
			if (orientation == LinearLayout.VERTICAL)
				contentHeight += v.getMeasuredHeight();
			else
				// ... bei horizontaler Ansicht den größten Wert nehmen
				contentHeight = Math.max(contentHeight, v.getMeasuredHeight());
		}
		// Messdaten setzen
		setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), resolveSize(contentHeight,
				heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{		
		final int childCount = getChildCount();
		// visibleChildCount comes from the last onMeasure, and a zero count hands layout to the
		// base class.
		if (childCount <= 0 || visibleChildCount == 0)
		{
			super.onLayout(changed, l, t, r, b);
			return;
		}
		
		// Anteil des zu verteilenden Abstands pro sichtbarem Kindelement
		int space = 0;
		// Integer division truncates, and space goes negative when the content is larger than the
		// view.
		if (orientation == LinearLayout.HORIZONTAL)
			space = ((r - l) - contentWidth) / visibleChildCount;
		else if (orientation == LinearLayout.VERTICAL)
			space = ((b - t) - contentHeight) / visibleChildCount;
				
		// Offset für die Kindelemente, damit die ersten nicht direkt am Rand landen...
		int offset = -space / 2;
		// für horizontale...
		int left = offset;
		//... und vertikale Anordnung
		int top = offset;
		// Example: width 300, content 240 and 3 children give space 20 and a start of -10.
		// Children then begin at 10, and the last ends at 10 + 240 + 2 * 20 = 290, leaving
		// half-gaps at both edges.
		for (int i = 0; i < childCount; i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			
			// On the cross axis each child is placed at 0 with its measured size.
			if (orientation == LinearLayout.HORIZONTAL)
			{
				left += space;
				int right = left + child.getMeasuredWidth();
				child.layout(left, 0, right, child.getMeasuredHeight());
				left = right; 	
			}
			else if (orientation == LinearLayout.VERTICAL)
			{
				top += space;
				int bottom = top + child.getMeasuredHeight();
				child.layout(0, top, child.getMeasuredWidth(), bottom);
				top = bottom;
			}
		}
	}
}
