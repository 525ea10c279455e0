/*
 * A list item that owns an ordered list of child items, plus an expanded flag kept in the
 * inherited setting bits. Child mutations are serialized on a private lock and return false or
 * null when the child list is null. They notify no adapter, and SimpleViewListAdapter shows the
 * group as a single row.
 */
package de.sylarex.widget;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ViewListItemGroup extends ViewListItem {
	
	@SuppressWarnings("unused")
	private static final String logTag = ViewListItemGroup.class.getName();
	
	private final Object lock = new Object();
	
	/**
	 * May be null when passed to the constructor; the child methods check for this before use.
	 */
	protected ArrayList<ViewListItem> objects;
	
	public ViewListItemGroup() {
		this(new ArrayList<ViewListItem>());
	}
	
	public ViewListItemGroup(ArrayList<ViewListItem> objects ) {
		this.objects = objects;
	}
	
	@Override
	public Type getItemType() {
		return Type.GROUP_ITEM;
	}
	
	public boolean isExpanded() {
		return getSettingBitsSet(SETTING_GROUP_EXPANDED);
	}

	protected void setExpanded(boolean isExpanded) {
		setSettingBits(isExpanded, SETTING_GROUP_EXPANDED);
	}


	public int getSize() {
		if (objects==null)
			return 0;
		return objects.size();
	}
	
	public ViewListItem getChild(int index) {
		if (objects==null)
			return null;
		return objects.get(index);
	}
	

	public boolean addChild(ViewListItem object) {
		synchronized (lock) {
			if (objects==null)
				return false;
			return objects.add(object);
		}
	}
	
	public boolean addChild(int index, ViewListItem object) {
		synchronized (lock) {
			if (objects==null)
				return false;
			// Returns true whenever the list exists; ArrayList throws for an out-of-range index.
			objects.add(index, object);
			return true;
		}
	}
	
	public ViewListItem removeChild(int index) {
		synchronized (lock) {
			if (objects==null)
				return null;
			return objects.remove(index);
		}
	}
	
	public boolean removeChild(ViewListItem object) {
		synchronized (lock) {
			if (objects==null)
				return false;
			return objects.remove(object);
		}
	}
	
	public int indexOfChild(ViewListItem object) {
		if (objects==null)
			return -1;
		return objects.indexOf(object);
	}
	
	public boolean addAll(Collection<? extends ViewListItem> collection) {
		synchronized (lock) {
			if (objects==null)
				return false;
			return objects.addAll(collection);
		}
	}

	public boolean addAll(int index, Collection<? extends ViewListItem> collection) {
		synchronized (lock) {
			if (objects==null)
				return false;
			return objects.addAll(index, collection);
		}
	}
	
	public boolean clear() {
		synchronized (lock) {
			if (objects==null)
				return false;
			objects.clear();
			return true;
		}
	}
	
	/**
	 * Returns the live list, so changes made through it bypass the lock.
	 */
	public ArrayList<ViewListItem> getChilds() {
		return objects;
	}
}
