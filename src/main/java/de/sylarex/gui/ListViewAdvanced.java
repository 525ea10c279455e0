/*
 * Logs when a header or footer is added while an adapter is set. When autosizing is allowed, it
 * also runs ListViewHelper.measureListViewSize after the normal measure.
 */
package de.sylarex.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.sylarex.utils.LogUtil;

public class ListViewAdvanced extends ListView {
	/**
	 * True when the last setAdapter left a non-null adapter.
	 */
	private boolean adapterAttached = false;

	private static final String logTag = ListViewAdvanced.class.getName();

	public ListViewAdvanced(Context context) {
		super(context);
	}

	public ListViewAdvanced(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewAdvanced(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void addFooterView(View v) 
	{
		super.addFooterView(v);

		if (adapterAttached) 
		{
			LogUtil.i(logTag, "addFooterView() set FooterView before adapter!");
		}
	}

	@Override
	public void addHeaderView(View v) 
	{
		super.addHeaderView(v);

		if (adapterAttached) 
		{
			LogUtil.i(logTag, "addHeaderView() set HeaderView before adapter!");
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) 
	{
		super.setAdapter(adapter);

		// The flag is read back from the adapter, so setAdapter(null) clears it.
		adapterAttached = super.getAdapter() != null;	    
	}

	/**
	 * Defaults to false, so onMeasure behaves as a plain ListView until setAllowAutosizing(true).
	 */
	private boolean allowAutosizing = false;

	/**
	 * @return the allowAutosizing
	 */
	public boolean isAllowAutosizing() 
	{
		return allowAutosizing;
	}

	/**
	 * @param allowAutosizing the allowAutosizing to set
	 */
	public void setAllowAutosizing(boolean allowAutosizing) 
	{
		this.allowAutosizing = allowAutosizing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// isInEditMode skips the helper while a layout editor renders the view.
		if(allowAutosizing && !this.isInEditMode())
		{
			ListViewHelper.measureListViewSize(this, widthMeasureSpec, heightMeasureSpec);

			//set view dimension
			if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				// Reached for mode UNSPECIFIED whatever its size, as a ScrollView measures its child.
				// The width stays as measured; a MATCH_PARENT width in the params would be -1.
				setMeasuredDimension(getMeasuredWidth(), getLayoutParams().height);
			}
		}
	}

}
