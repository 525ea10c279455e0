/*
 * Extends the platform ArrayAdapter with a getter for its list, a stable-ids flag, removal by
 * position, and bulk add or replace calls. The notifyOnChange field mirrors the superclass flag,
 * so setNotifyOnChange must stay the only way to change it. The bulk methods add through the
 * superclass. Before HONEYCOMB, where ArrayAdapter has no addAll, they loop instead. They then
 * send one change notification if it is enabled.
 */
package de.sylarex.widget;

import android.content.Context;
import android.os.Build;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArrayAdapterAdvanced<T> extends ArrayAdapter<T> {
	private static final String logTag = ArrayAdapterAdvanced.class.getName();
	
	private boolean notifyOnChange = true;
	private boolean stableIds = false;
	/**
	 * Same list reference that was given to the superclass constructor; getList returns it.
	 */
	protected ArrayList<T> objects;
	
	public ArrayAdapterAdvanced(Context context, int layoutResourceId, int textViewResourceId, ArrayList<T> objects) {
		super(context, layoutResourceId, textViewResourceId, objects);
		this.objects = objects;
	}
	
	public ArrayAdapterAdvanced(Context context, int textViewResourceId, ArrayList<T> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}
	
	public ArrayAdapterAdvanced(Context context, ArrayList<T> objects) {
		super(context, -1, objects);
		this.objects = objects;
	}	
	
	/**
	 * Updates both the superclass flag and this copy, which remove and the bulk methods read.
	 */
	public void setNotifyOnChange(boolean notifyOnChange) {
		super.setNotifyOnChange(notifyOnChange);		
		this.notifyOnChange = notifyOnChange;
	}
	
	public void setHasStableIDs(boolean hasStableIds) {
		stableIds = hasStableIds;
	}

	/**
	 * Overrides the adapter's answer with the flag from setHasStableIDs, which is false until set.
	 */
	public boolean hasStableIds() {
		return stableIds;
	}	
	
	public ArrayList<T> getList() {
		return objects;
	}
	
	public void remove(int position) {
		super.remove(super.getItem(position));
		if (notifyOnChange) {
			super.notifyDataSetChanged();
		}
	}
	
	public void addAll(Collection<? extends T> data) {
		if (data != null) {
			// Automatic notification is off during the loop so the adds do not notify one by one.
			// The previous setting is restored before the single notify below.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				boolean notify = notifyOnChange;
				setNotifyOnChange(false);
				for (T e : data)
				super.add(e);
				setNotifyOnChange(notify);
			} else {
				super.addAll(data);	
			}
			if (notifyOnChange) {
				super.notifyDataSetChanged();	
			}
		}
	}
	
	public void addAll(T... data) {
		if (data != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				boolean notify = notifyOnChange;
				setNotifyOnChange(false);
				for (T e : data)
				super.add(e);
				setNotifyOnChange(notify);
			} else {
				super.addAll(data);	
			}
			if (notifyOnChange) {
				super.notifyDataSetChanged();	
			}	
		}
	}
	
	public void setData(List<T> data) {
		// Clears even when data is null, so setData(null) leaves the adapter empty.
		super.clear();
		if (data != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				boolean notify = notifyOnChange;
				setNotifyOnChange(false);
				for (T e : data)
				super.add(e);
				setNotifyOnChange(notify);
			} else {
				super.addAll(data);	
			}
			if (notifyOnChange) {
				super.notifyDataSetChanged();	
			}	
		}
	}
}
