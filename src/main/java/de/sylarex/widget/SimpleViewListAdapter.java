/*
 * Adapts a list of ViewListItem objects to an Android list view, and each item creates and fills
 * its own row view. Structural changes go through notifyDataSetChanged, which first calls
 * rebuildIndex and then tells the view. rebuildIndex derives view types from layout IDs in list
 * order and section indexes from SECTION_ITEM rows. getView stamps each row view with its layout
 * ID so a recycled view is reused only for the same layout, and pushes the adapter-wide edit mode
 * and state byte into the item before filling. Selection lives on the items' own flags, with a
 * cached index in single-selection mode.
 */
package de.sylarex.widget;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import de.sylarex.utils.BitUtil;
import de.sylarex.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collection;

public class SimpleViewListAdapter extends BaseAdapter implements Filterable, SectionIndexer {
	
	private static final String logTag = SimpleViewListAdapter.class.getName();
	
	/**
	 * Reported to the list view as the type count; getItemViewType clamps any higher type to the
	 * last slot.
	 */
	private static final int MAX_VIEW_TYPE_CNT = 10;
	
	public interface initView {
		void init(SimpleViewListAdapter adapter, int position, View view);
	}
	

	/**
	 * Guards mutations of items and of the index structures; notifications and the rebuild loop's
	 * reads of items run outside it.
	 */
	private final Object lock = new Object();
	/**
	 * Suppresses notification from add, remove, addAll and clear; notifyDataSetChanged sets it
	 * back to true, so a false setting lasts only until the next notification.
	 */
	private boolean notifyOnChange = true;

	private ArrayList<ViewListItem> items;
	private Context context;
	private initView viewInitListener;
	private Filter filter;
	/**
	 * Maps a layout ID to its 1-based view type; a lookup of an unknown layout returns 0, which is
	 * why numbering starts at 1.
	 */
	private SparseIntArray viewTypeByLayout;
	private Object[] sections;
	/**
	 * For each position, the index of the nearest section item at or before it, or 0 before the
	 * first section.
	 */
	private ArrayList<Integer> sectionByPosition;
	/**
	 * Position of each section item, in section order.
	 */
	private ArrayList<Integer> sectionPositions;
	public boolean allowSetEditModeForItems = true;
	private boolean selectionMode = true;
	/**
	 * Cached position of the selected item in single-selection mode; -1 means unknown and makes
	 * getSelectedIndex scan the items.
	 */
	private int selectedIndex = -1;
	private boolean editMode = false;
	public boolean allowSetStateByteForItems = true;
	/**
	 * Adapter-wide state copied into each item during getView; setStateBits does not notify, so
	 * rows pick up a change only when redrawn.
	 */
	private byte stateByte = 0;
	
	/*
	 * Determines whether the adapter only stores one selected list item (true)
	 * or multiple selected items (false).
	 */
	public void setSelectionMode(boolean selectionMode) {
		// Switching mode drops the cached index but leaves the items' selected flags as they are.
		if (this.selectionMode!=selectionMode)
			selectedIndex = -1;
		this.selectionMode = selectionMode;
	}
	
	public void setNotifyOnChange(boolean enabled) {
		notifyOnChange = enabled;
	}

	public boolean stateBitsSet(byte bits) {
		return BitUtil.bitsSet(stateByte, bits);
	}
	
	public void setStateBits(boolean set, byte bits) {
		stateByte = BitUtil.setBits(set, stateByte, bits);
	}
	
	public boolean isEditMode() {
		return editMode;
	}
	
	public void toggleEditMode() {
		editMode=!editMode;
		// Calls the base notification directly, skipping rebuildIndex, since edit mode changes
		// neither layouts nor sections; notifyOnChange is also left unchanged.
		super.notifyDataSetChanged();
	}
	
	public void setEditMode(boolean isEditMode) {
		editMode=isEditMode;
		super.notifyDataSetChanged();
	}
	
	public SimpleViewListAdapter(Context context) {
		this(context, new ArrayList<ViewListItem>(), null);
	}
	
	public SimpleViewListAdapter(Context context, initView listener) {
		this(context, new ArrayList<ViewListItem>(), listener);
	}
	
	public SimpleViewListAdapter(Context context, ArrayList<ViewListItem> items) {
		this(context, items, null);
	}

	public SimpleViewListAdapter(Context context, ArrayList<ViewListItem> items,
			initView viewInitListener) {
		this.context = context;
		this.items = items;
		this.viewInitListener = viewInitListener;
		this.viewTypeByLayout = new SparseIntArray();
		this.sections = null;
		this.sectionByPosition = new ArrayList<Integer>();
		this.sectionPositions = new ArrayList<Integer>();
		
		// Builds the type and section indexes for the initial list before any getView call.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewListItem item;
		if ((item = getItem(position)) != null && context != null) {
			// A recycled view carries the layout ID of the item it was built for, so a view of
			// another layout is replaced instead of being filled with the wrong layout.
			if (convertView==null || convertView.getId() != item.getLayoutID()) {
				convertView = item.createView(this.context);
				convertView.setId(item.getLayoutID());
			}
			if (allowSetEditModeForItems)
				item.setEditMode(editMode);
			if (allowSetStateByteForItems)
				item.stateByte = stateByte;
			// The item learns its current row, so fillView and the init listener see the rendered
			// position.
			item.setPosition(position);
			if (convertView!=null) {
				item.fillView(convertView);
				if (viewInitListener!=null)
					viewInitListener.init(this, position, convertView);
			}
			return convertView;
		}
		// Reached when the item is null or no context is set.
		return null;
	}

	@Override
	public ViewListItem getItem(int position) {
		if (items==null)
			return null;
		return items.get(position);
	}

	@Override
	public int getCount() {
		if (items==null)
			return 0;
		return items.size();
	}
	
	public boolean add(ViewListItem object) {
		boolean success = false;
		
		synchronized(lock) {
			if (items!=null)
				success = items.add(object);
		}
		
		// Notification, and with it the index rebuild, happens outside the lock.
		if (success && notifyOnChange)
			notifyDataSetChanged();
		
		return success;
	}
	
	public boolean add(int index, ViewListItem object) {
		boolean success = false;
		
		synchronized(lock) {
			if (items!=null) {
				items.add(index, object);
				// ArrayList.add at an index returns nothing, so success only means the list
				// existed; an index out of range throws instead.
				success = true;
			}
		}
		
		if (success && notifyOnChange)
			notifyDataSetChanged();
		
		return success;
	}
	
	public ViewListItem remove(int index) {
		ViewListItem object = null;
		
		synchronized(lock) {
			if (items!=null)
				object = items.remove(index);
		}
		
		// Notifies only when the removed element is non-null.
		if (object!=null && notifyOnChange)
			notifyDataSetChanged();
		
		return object;
	}
	
	public boolean remove(ViewListItem object) {
		boolean success = false;
		
		synchronized(lock) {
			if (items!=null)
				success = items.remove(object);
		}
		
		if (success && notifyOnChange)
			notifyDataSetChanged();
		
		return success;
	}

	public int indexOf(ViewListItem object) {
		if (items==null)
			return -1;
		return items.indexOf(object);
	}
	
	public boolean addAll(Collection<? extends ViewListItem> collection) {
		boolean success = false;
		
		synchronized(lock) {
			if (items!=null)
				success = items.addAll(collection);
		}
		
		if (success && notifyOnChange)
			notifyDataSetChanged();
		
		return success;
	}

	public boolean addAll(int index, Collection<? extends ViewListItem> collection) {
		boolean success = false;
		
		synchronized(lock) {
			if (items!=null)
				success = items.addAll(index, collection);
		}
		
		if (success && notifyOnChange)
			notifyDataSetChanged();
		
		return success;
	}
	
	public boolean clear() {
		boolean success = false;
		
		synchronized(lock) {
			if (items!=null) {
				items.clear();
				// The indexes are cleared here as well, so they are empty even when notifyOnChange
				// is false and no rebuild follows.
				sections = null;
				sectionByPosition.clear();
				sectionPositions.clear();
				viewTypeByLayout.clear();
				success = true;
			}
		}
		
		if (success && notifyOnChange)
			notifyDataSetChanged();
		
		return success;
	}
	
	public ArrayList<ViewListItem> getList() {
		// Returns the live list; changes made through it reach the type and section indexes only
		// after notifyDataSetChanged.
		return items;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever items before it are inserted or
		// removed.
		return position;
	}
	
	// Fixed upper bound for the number of distinct item layouts.
	@Override
	public int getViewTypeCount() {
		return MAX_VIEW_TYPE_CNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Example: layouts A, B, A in list order are indexed 1, 2, 1 and give types 0, 1, 0. An
		// unindexed layout, as after a direct change to the list, forces one rebuild.
		int type = -1;
		ViewListItem item;
		if ((item = getItem(position))!=null) {
			int layout = item.getLayoutID();
			Integer typeIndex;
			if ((typeIndex = viewTypeByLayout.get(layout)) == 0) {
				rebuildIndex();
				typeIndex = viewTypeByLayout.get(layout);
			}
			// If the layout is still missing after the rebuild, the result is -1. Layouts past the
			// reported count share the last type; getView replaces a recycled row of another layout.
			type = Math.min(typeIndex-1, MAX_VIEW_TYPE_CNT-1);
		}
		return type;
	}

	/**
	 * Recomputes every derived index from the current list in one pass: layout types in first-seen
	 * order, section start positions, and the section of every position. The cached selection and
	 * the sections array are reset first, so neither survives a rebuild.
	 */
	private void rebuildIndex() {
		synchronized(lock) {
			viewTypeByLayout.clear();
			// Positions may have moved, so the selected row is looked up again.
			selectedIndex = -1;
			sections = null;
			sectionByPosition.clear();
			sectionPositions.clear();
		}
		
		ArrayList<ViewListItem> localSectionItems = new ArrayList<ViewListItem>(); 
		
		// Starts at 1 so that 0 can mean absent; after the loop, typeCnt-1 is the number of
		// distinct layouts.
		int typeCnt = 1;
		int sectionCnt = 0;
		int section = 0;
		int position = 0;
		for( int count=getCount();position < count;position++ ) {
			ViewListItem item;
			int layout = (item = items.get(position)).getLayoutID();
			if (item.getItemType() == ViewListItem.Type.SECTION_ITEM) {
				// Example: rows S, a, b, S, c give sectionPositions 0, 3 and sectionByPosition 0,
				// 0, 0, 1, 1.
				section = sectionCnt++;
				synchronized (lock) {
					localSectionItems.add(item);
					sectionPositions.add(position);
				}
			}
			sectionByPosition.add(section);
			if (viewTypeByLayout.get(layout) == 0) {
				synchronized (lock) {
					viewTypeByLayout.put(layout, typeCnt++);
				}
			}
		}
		
		// The section items themselves form the sections array, so their toString supplies the
		// section labels.
		sections = new Object[localSectionItems.size()];
		localSectionItems.toArray(sections);
		
		// Only logged. Types at or above the reported count share the last type.
		if (MAX_VIEW_TYPE_CNT < (typeCnt-1))
			LogUtil.e(logTag, "MAX_VIEW_TYPE_CNT too small!!! "+
					MAX_VIEW_TYPE_CNT+" current: "+(typeCnt-1));
	}
	
	@Override
	public void notifyDataSetChanged() {
		rebuildIndex();
		super.notifyDataSetChanged();
		// Re-enables notification after every notification, which ends any
		// setNotifyOnChange(false) batch.
		notifyOnChange = true;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Section items report false here, so header rows are not enabled.
		return getItem(position).isEnabled();
	}
	
	/**
	 * Counts the enabled items strictly before virtualPosition, capped at the list size. Example:
	 * rows S, a, b with S disabled and virtualPosition 2 give 1.
	 */
	public int getEnabedItemPosition(int virtualPosition) {
		int enabedPosition = 0;
		for ( int i=0,size=Math.min(virtualPosition,getCount()); i < size;i++ ) {
			if (items.get(i).isEnabled())
				enabedPosition++;
		}
		return enabedPosition;
	}
	
	public boolean setSelected(int position) {
		boolean selectionStorred = false;
		ViewListItem tmpItem;
		
		if (getItem(position)==null)
			return selectionStorred;
		
		// In single mode the previous item, found by getSelectedIndex if not cached, is deselected
		// before the new one is marked; in multiple mode earlier selections stay set.
		if (selectionMode && getSelectedIndex()!=-1 && position!=selectedIndex) {
			if ((tmpItem=getItem(selectedIndex))!=null) {
				tmpItem.setSelected(false);
			}
		}
		
		getItem(position).setSelected(true);
		// The cache is kept only in single mode, so getSelectedIndex returns -1 in multiple mode.
		if (selectionMode)
			selectedIndex = position;
		// False is returned only for a null item; the list view is not notified, so the new flag
		// shows once rows redraw.
		selectionStorred = true;
		
		return selectionStorred;
	}
	
	public int getSelectedIndex() {
		// Lazily finds the first item whose selected flag is set, for example after a rebuild
		// reset the cache; stays -1 if no item is selected.
		if (selectionMode && selectedIndex==-1) {
			int i=0;
			for (ViewListItem entry : items) {
				if (entry.isSelected()) {
					selectedIndex = i;
					break;
				}
				i++;
			}
		}
		return selectedIndex;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}
	
	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public int getPositionForSection(int section) {
		// A section past the end maps to the last position, or to -1 for an empty list.
		if(section<sectionPositions.size())
			return sectionPositions.get(section);
		else
			return getCount()-1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position<sectionByPosition.size())
			return sectionByPosition.get(position);
		// Positions past the indexed range fall back to section 0.
		return 0;
	}
	
	@Override
	public Object[] getSections() {
		return sections;
	}
}
