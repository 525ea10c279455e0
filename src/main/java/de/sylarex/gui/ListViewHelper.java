/*
 * Sizes a ListView to the full height of all its rows by having the adapter build each row,
 * measuring it and summing the heights, then writing the total into the list's layout params and
 * requesting a new layout. measureListViewSize measures each row itself against a width spec the
 * caller passes. setMeasuredListViewHeight leaves row measuring to ViewUtil.getListViewItemSize
 * and returns early when there is no adapter. refreshVisibleListItems rebinds the rows on screen
 * by handing their existing views back to the adapter.
 */
package de.sylarex.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.sylarex.utils.LogUtil;
import de.sylarex.utils.ViewUtil;

public class ListViewHelper {

	private static final String TAG = ListViewHelper.class.getName();

	/**
	 * parentWidth is passed to getChildMeasureSpec, so it must be a MeasureSpec, not a raw pixel
	 * width. The adapter and the list's layout params must already be set, since both are used
	 * without a null check.
	 */
	public static final void measureListViewSize(ListView list, int parentWidth, int parentHeight) {
		ViewGroup.LayoutParams params = list.getLayoutParams();
		ListAdapter adapter = list.getAdapter();
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			// Get list_item view
			View listItem = adapter.getView(i, null, list);
			// set list_item LayoutParams if null
			ViewGroup.LayoutParams item_params = listItem.getLayoutParams();
			// A row built without a parent has no layout params; the default gives full width and
			// wrapped height, so getChildMeasureSpec has a width rule to apply.
			if (item_params == null) {
				item_params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				listItem.setLayoutParams(item_params);
			}
			// The list's horizontal padding is taken off the parent spec, so a MATCH_PARENT row is
			// measured at the parent width minus that padding.
			int listItemWidth = ViewGroup.getChildMeasureSpec(parentWidth, list.getPaddingLeft() + list.getPaddingRight(), item_params.width);
			int listItemHeight = 0;
			// Only a fixed positive height is measured EXACTLY; MATCH_PARENT and WRAP_CONTENT are
			// negative constants, so they fall to UNSPECIFIED and the row takes its natural
			// height.
			if (item_params.height > 0) {
				listItemHeight = View.MeasureSpec.makeMeasureSpec(item_params.height, View.MeasureSpec.EXACTLY);
			} else {
				listItemHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			}
			listItem.measure(listItemWidth, listItemHeight);
			totalHeight += listItem.getMeasuredHeight();

		}
		// set list height
		params.height = totalHeight + (list.getDividerHeight() * (count > 0 ? count - 1 : 0));
		// add list padding and fading edges
		params.height += list.getPaddingTop() + list.getPaddingBottom() + 2 * list.getVerticalFadingEdgeLength();
		// There are count-1 dividers, and the fading edge is added twice. Example: 3 rows of 50
		// px, divider 2, padding 8 top and 8 bottom, fading edge 0 gives 150 + 4 + 16 = 170.
		list.setLayoutParams(params);
		list.requestLayout();
	}

	public static final void setMeasuredListViewHeight(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter == null) {
			return;
		}
		ViewGroup.LayoutParams params = list.getLayoutParams();
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View listItem = adapter.getView(i, null, list);
			// Index 1 of the array from ViewUtil is used as the row height. Unlike
			// measureListViewSize, no fading edge is added below.
			int measuredHeight = ViewUtil.getListViewItemSize(listItem)[1];
			totalHeight += measuredHeight;

		}
		// set list height
		params.height = totalHeight + (list.getDividerHeight() * (count > 0 ? count - 1 : 0));
		// set list padding
		params.height += list.getPaddingTop() + list.getPaddingBottom();

		// Both logs run before the new params are set, so the measured size shown is still the old
		// one.
		LogUtil.d(TAG, "setMeasuredListViewHeight calc w,h:" + params.width + "," + params.height);
		LogUtil.d(TAG, "setMeasuredListViewHeight measured w,h:" + list.getMeasuredWidth() + "," + list.getMeasuredHeight());
		list.setLayoutParams(params);
		list.requestLayout();
	}

	public static void refreshVisibleListItems(ListView listview) {
		View view = null;
		int first = listview.getFirstVisiblePosition();
		int last = listview.getLastVisiblePosition();

		// Visible positions are adapter positions, while child indexes start at 0 for the first
		// visible row, so i - first maps one to the other.
		for (int i = first; i <= last; i++) {
			view = listview.getChildAt(i - first);
			// The current child is passed as the convert view and the returned view is ignored, so
			// a row only changes if the adapter rebinds the view it was given.
			listview.getAdapter().getView(i, view, listview);
		}
	}

}
