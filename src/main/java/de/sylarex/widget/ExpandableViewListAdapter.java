package de.sylarex.widget;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;

import de.sylarex.utils.BitUtil;
import de.sylarex.utils.LogUtil;

import java.util.Collection;

/**
 * Spezialadapter für ViewListItem <br>
 * ViewListItem poolt automatisch um convertView
 */
public class ExpandableViewListAdapter extends BaseExpandableListAdapter implements Filterable {
	private static final String className = ExpandableViewListAdapter.class.getName();

	/**
	 * Lockobjekt fuer synchronized
	 */
	private final Object lock = new Object();
	/***
	 * Default=true, wenn gesetzt wird bei Änderungen selbstständig Daten neu
	 * an View übertragen...
	 * 
	 */
	private boolean notifyOnChange = true;
	/**
	 * Context fuer erstellung der listViews
	 */
	private Context context;

	/**
	 * Stable ID's bei Register aendern
	 */
	private boolean stableIds = false;

	/**
	 * Wenn gesetzt, dann wird bei getview der editMode über
	 * setEditMode(boolean editMode) direkt gesetzt, andernfalls muss dieser
	 * vorher bei den jeweiligen ViewItems durch knecht gesetzt werden...
	 */
	public boolean allowSetEditModeForItems = true;
	private boolean autoExpandGroups = false;
	private boolean editMode = false;
	/**
	 * Wenn gesetzt, dann wird bei getview Statebyte direkt gesetzt,
	 * andernfalls muss dieser vorher bei den jeweiligen ViewItems durch knecht
	 * gesetzt werden...
	 * 
	 */
	public boolean allowSetStateByteForItems = true;
	private byte stateBits = 0x0;

	private SparseIntArray childViewTypes;
	private SparseIntArray groupViewTypes;

	/**
	 * ViewListItems
	 */
	private SparseArray<ViewListItemGroup> groups;

	private Filter filter;

	
	/***
	 * Listener für Methoden die für alle ViewListItemGroups & ViewListItems
	 * ausgeführt werden sollen...
	 */
	public static interface initView {
		public void initGroup(ExpandableViewListAdapter adapter, int groupPosition, View convertView);

		public void initChild(ExpandableViewListAdapter adapter, int groupPosition, int childPosition, View convertView);
	}

	/**
	 * Methoden die für alle Member ausgeführt werden sollen (wird nach der
	 * Fuellung und nicht in Threads ausgefuehrt) null wenn unbenutzt
	 */
	private initView viewInitializer;

	public void setNotifyOnChange(boolean notifyOnChange) {
		this.notifyOnChange = notifyOnChange;
	}

	/**
	 * Only reads stateBits and leaves it unchanged.
	 */
	public boolean setStateBits(byte state) {
		return BitUtil.bitsSet(stateBits, state);
	}

	public void setStateBits(boolean state, byte state2) {
		stateBits = BitUtil.setBits(state, stateBits, state2);
	}

	public boolean isAutoExpandGroups() {
		return autoExpandGroups;
	}

	public void setAutoExpandGroups(boolean autoExpandGroups) {
		this.autoExpandGroups = autoExpandGroups;
		super.notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return editMode;

	}

	public void toggleEditMode() {
		this.editMode = !editMode;
		super.notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		super.notifyDataSetChanged();
	}

	public ExpandableViewListAdapter(Context context) {
		this(context, new SparseArray<ViewListItemGroup>(), null);
	}

	public ExpandableViewListAdapter(Context context, initView m) {
		this(context, new SparseArray<ViewListItemGroup>(), m);
	}

	public ExpandableViewListAdapter(Context context, SparseArray<ViewListItemGroup> group) {
		this(context, group, null);
	}

	/**
	 * The given SparseArray is kept and used directly, not copied. The notify at the end builds
	 * the first view type tables.
	 */
	public ExpandableViewListAdapter(Context context, SparseArray<ViewListItemGroup> group, initView m) {
		this.context = context;
		this.groups = group;
		this.viewInitializer = m;
		childViewTypes = new SparseIntArray();
		groupViewTypes = new SparseIntArray();
		notifyDataSetChanged();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewListItemGroup gr = getGroup(groupPosition);
		if (gr != null&&context!=null) {
			// A view's id holds the layout ID it was inflated from. A recycled view is reused only
			// when it matches, and any other view is replaced by a new inflation.
			if(convertView!=null){
				int Id=gr.getLayoutID();
				 if(convertView.getId()!=Id){
					convertView = gr.createView(context);
					convertView.setId(Id);
				}
			}else{
				convertView = gr.createView(context);
				convertView.setId(gr.getLayoutID());
			}
			// Expands the group in the parent and marks it expanded here, so the item below
			// already sees the expanded state in this pass. The parent must be an
			// ExpandableListView.
			if (autoExpandGroups&&!isExpanded) {
				((ExpandableListView) parent).expandGroup(groupPosition);
				isExpanded=true;
			}
		
			if (allowSetEditModeForItems)
				gr.setEditMode(editMode);

			if (allowSetStateByteForItems)
				gr.stateByte = stateBits;

			gr.setGroupPosition(groupPosition);// bei sortieren, filtern
												// ändert sich zum container
												// id...

			gr.setExpanded(isExpanded);// wichtig bei Notifydatachanged immer neu
										// setzen...

			if (convertView != null) {// wenn view auch null dann evtl zu
										// wenig speicher zu viele views am
										// bildschrim!
				gr.fillView(convertView);// Aufruf invalidate nicht hier...

				if (viewInitializer != null) {// wenn über Launcher aufgebaut
												// auch diese übernehmen...
					viewInitializer.initGroup(this, groupPosition, convertView);
				}
			}
			return convertView;// hier filenfill mit convert view...
		} else {
			return null;
		}
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewListItem child = getChild(groupPosition, childPosition);
		if (child != null&&context!=null) {
			// Same recycling rule as for groups: the view id must equal the child's layout ID, or
			// a new view is created.
			if(convertView!=null){
				int Id=child.getLayoutID();
				 if(convertView.getId()!=Id){
					convertView = child.createView(context);
					convertView.setId(Id);
				}
			}else{
				convertView = child.createView(context);
				convertView.setId(child.getLayoutID());
			}
			
			if (allowSetEditModeForItems)
				child.setEditMode(editMode);

			if (allowSetStateByteForItems)
				child.stateByte = stateBits;

			child.setGroupPosition(groupPosition);// bei sortieren, filtern
													// ändert sich zum
													// container id
			child.setPosition(childPosition);// notwendig

			if (convertView != null) {// wenn view auch null dann evtl zu
										// wenig speicher zu viele views am
										// bildschrim!
				child.fillView(convertView);
				if (viewInitializer != null) {// wenn über Launcher aufgebaut
												// auch diese übernehmen...
					viewInitializer.initChild(this, groupPosition, childPosition, convertView);
				}
			}
			return convertView;// hier filenfill mit convert view...
		} else {
			return null;
		}
	}

	public static final int MAX_GROUP_VIEW_TYPE_CNT = 5;
	public static final int MAX_CHILD_VIEW_TYPE_CNT = 10;

	@Override
	public int getChildTypeCount() {
		return MAX_CHILD_VIEW_TYPE_CNT;
	}

	@Override
	public int getGroupTypeCount() {
		return MAX_GROUP_VIEW_TYPE_CNT;
	}

	/**
	 * Stored view types are 1-based, because SparseIntArray.get returns 0 for a missing key and 0
	 * must mean "not assigned yet". Subtracting 1 gives the 0-based type the list expects. For
	 * example, the first group layout found is stored as 1 and reported as type 0. A missing group
	 * gives -1, and so does a layout ID that is still unknown after the rebuild. Layouts past the
	 * type count share the last type; getGroupView replaces a recycled view of another layout.
	 */
	@Override
	public int getGroupType(int groupPosition) {
		Integer vt = -1;
		ViewListItem gr = getGroup(groupPosition);
		if (gr != null) {
			int View_id = gr.getLayoutID();
			vt = groupViewTypes.get(View_id);
			if (vt == 0) {
				updateViewTypes();
				vt = groupViewTypes.get(View_id);
				vt += -1;
			} else {
				vt += -1;
			}
		}
		return Math.min(vt, MAX_GROUP_VIEW_TYPE_CNT - 1);
	}

	/**
	 * Same 1-based to 0-based mapping as getGroupType, using the child table, which is numbered
	 * separately.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		Integer vt = -1;
		ViewListItem gr = getChild(groupPosition, childPosition);
		if (gr != null) {
			int View_id = gr.getLayoutID();
			vt = childViewTypes.get(View_id);
			if (vt == 0) {
				updateViewTypes();
				vt = childViewTypes.get(View_id);
				vt += -1;
			} else {
				vt += -1;
			}
		}
		return Math.min(vt, MAX_CHILD_VIEW_TYPE_CNT - 1);
	}

	/**
	 * Vergibt für jede Layout-ID der Gruppen und Childs einen View-Typ ab 1
	 */
	private void updateViewTypes() {
		int vtc=1;
		int vtg=1;

		synchronized (lock) {
			groupViewTypes.clear();
			childViewTypes.clear();
		}

		for (int i = 0, cnt = getGroupCount(); i < cnt; i++) {
		
			ViewListItemGroup gr = groups.valueAt(i);
					

				int grid = gr.getLayoutID();
				Integer tp = groupViewTypes.get(grid);

				if (tp == 0)
					synchronized (lock){
						groupViewTypes.put(grid, vtg++);
					}

				for (ViewListItem ch : gr.getChilds()) {
				int chid = ch.getLayoutID();
					tp = childViewTypes.get(chid);

					if (tp == 0)
						synchronized (lock){
							childViewTypes.put(chid, vtc++);
						}
				
			}

		}
		// Going over the fixed counts is only logged. getGroupType and getChildType give the
		// layouts past the counts the last type.
		if (MAX_CHILD_VIEW_TYPE_CNT < vtc - 1) {
			LogUtil.e(className, "MAX_CHILD_VIEW_TYPE_CNT too small!!! "
					+ MAX_CHILD_VIEW_TYPE_CNT + " current: " + (vtc - 1));
		}
		if (MAX_GROUP_VIEW_TYPE_CNT < vtg - 1) {
			LogUtil.e(className, "MAX_GROUP_VIEW_TYPE_CNT too small!!! "
					+ MAX_GROUP_VIEW_TYPE_CNT + " current: " + (vtg - 1));
		}
	}

	/**
	 * Entfernt alle Elemente
	 */
	public boolean clear() {
		boolean changed = false;
		synchronized (lock) {
			if (groups != null) {
			for (int i = 0, cnt = getGroupCount(); i < cnt; i++) {
				groups.valueAt(i).clear();

				}
				groups.clear();
				groupViewTypes.clear();
				childViewTypes.clear();	
				changed = true;
			}
		}

		if (changed && notifyOnChange)
			notifyDataSetChanged();
		return changed;

	}

	/**
	 * Liefert die Referenz auf den datastore (ggf für benutzerdefinierte
	 * Methoden )
	 * 
	 * @return
	 */
	public SparseArray<ViewListItemGroup> getGroups() {
		return groups;
	}

	/**
	 * FugtGroup die mit groupkey addressiert wird hinzu und wählt automatisch
	 * einen freien Schlüssel
	 * 
	 * @param item
	 * @return Groupkey bei Fehler -1
	 */
	public int addGroup(ViewListItemGroup item) {
		int key = -1;
		synchronized (lock) {
			if (groups != null) {
				if (groups.size() > 0)// richtigen schlüssel suchen
					key = groups.keyAt(groups.size() - 1);

				groups.append(++key, item);

			}
		}
		if (key != -1 && notifyOnChange)
			notifyDataSetChanged();
		return key;
	}

	/**
	 * Setzt oder überschreibt Group die mit groupkey addressiert wird
	 * 
	 * @param groupKey
	 * @param group
	 * @return
	 */
	public boolean putGroup(int groupKey, ViewListItemGroup group) {
		boolean add = false;
		synchronized (lock) {
			if (groups != null) {
				groups.put(groupKey, group);
				add = true;
			}

		}
		if (add && notifyOnChange)
			notifyDataSetChanged();
		return add;
	}

	/**
	 * Fügt neue Payload zur Gruppe mit groupPosition hinzu
	 * 
	 * @param groupddressedXPosition
	 * @param item
	 *            Änderung an item wirkt sich direkt auf dieses aus
	 */
	public boolean addChild(int groupddressedXPosition, ViewListItem item) {
		boolean add = false;

		synchronized (lock) {
			if (groups != null) {
				ViewListItemGroup group = groups.valueAt(groupddressedXPosition);
				add = group.addChild(item);
			}
		}
		if (add && notifyOnChange)
			notifyDataSetChanged();
		return add;
	}

	/**
	 * Fügt payload bei index position in functiongroup mit gruppenposition
	 * addressXPosition hinzu
	 * 
	 * @param addressXindex
	 * @param postion
	 * @param item
	 * @return
	 */
	public boolean addChild(int addressXindex, int postion, ViewListItem item) {
		boolean add = false;

		synchronized (lock) {
			if (groups != null) {
				ViewListItemGroup group = groups.valueAt(addressXindex);
				add = group.addChild(postion, item);
			}
		}
		if (add && notifyOnChange)
			notifyDataSetChanged();
		return add;
	}

	/**
	 * Entfernt payload bei Postion
	 * 
	 * @param groupAddressXposition
	 * @param childPostion
	 * @return
	 */
	public ViewListItem removeChild(int groupAddressXposition, int childPostion) {
		ViewListItem removed = null;

		synchronized (lock) {
			if (groups != null) {
				ViewListItemGroup group = groups.valueAt(groupAddressXposition);
				removed = group.removeChild(childPostion);
			}
		}
		if (removed != null && notifyOnChange)
			notifyDataSetChanged();
		return removed;
	}

	/**
	 * Entfernt payload item
	 * 
	 * @param groupAddressXposition
	 * @param item
	 * @return
	 */
	public boolean removeChild(int groupAddressXposition, ViewListItem item) {
		boolean removed = false;

		synchronized (lock) {
			if (groups != null) {
				ViewListItemGroup group = groups.valueAt(groupAddressXposition);
				removed = group.removeChild(item);
			}
		}
		if (removed && notifyOnChange)
			notifyDataSetChanged();
		return removed;
	}

	/***
	 * Fügt alle elemente bei groupdaddressXposition zur liste hinzu
	 * 
	 * @param groupAddressXposition
	 * @param items
	 * @return
	 */
	public boolean addAllChilds(int groupAddressXposition, Collection<? extends ViewListItem> items) {
		boolean add = false;

		synchronized (lock) {
			if (groups != null) {
				ViewListItemGroup group = groups.valueAt(groupAddressXposition);
				add = group.addAll(items);
			}
		}
		if (add && notifyOnChange)
			notifyDataSetChanged();
		return add;
	}

	/***
	 * Fügt alle Elemente zu groupaddressXposition hinzu, childPosition wird
	 * nicht ausgewertet
	 * 
	 * @param groupAddressXposition
	 * @param childPosition
	 * @param items
	 * @return
	 */
	public boolean addAllChilds(int groupAddressXposition, int childPosition,
			Collection<? extends ViewListItem> items) {
		boolean add = false;

		synchronized (lock) {
			if (groups != null) {
				ViewListItemGroup group = groups.valueAt(groupAddressXposition);
				add = group.addAll(items);
			}
		}
		if (add && notifyOnChange)
			notifyDataSetChanged();
		return add;
	}

	/**
	 * Entfernt alle childs aus liste mit groupAddressPosition
	 * 
	 * @param groupAddressPosition
	 * @return
	 */
	public boolean clearChilds(int groupAddressPosition) {
		boolean clear = false;

		synchronized (lock) {
			if (groups != null) {
				ViewListItemGroup group = groups.valueAt(groupAddressPosition);
				clear = group.clear();
			}
		}
		if (clear && notifyOnChange)
			notifyDataSetChanged();
		return clear;
	}

	/**
	 * groupKey
	 * 
	 * @return Index oder -1 wenn nicht vorhanden
	 */
	public int indexOfGroupKey(int groupKey) {
		if (groups == null)
			return -1;

		return groups.indexOfKey(groupKey);

	}

	/**
	 * Liefert Poisiton von Gruppe mit Inhalt item, wird nur variable verglichen
	 * 
	 * @param item
	 * @return
	 */
	public int indexOfGroup(ViewListItemGroup item) {
		if (groups == null)
			return -1;

		return groups.indexOfValue(item);

	}

	/**
	 * Entfernt Gruppe an position über deren groupKey
	 * 
	 * @param position
	 * @return
	 */
	public boolean removeGroup(int position) {
		if (groups != null) {
			int key = groups.keyAt(position);
			return removeGroupWithKey(key);
		} else {
			return false;
		}
	}

	/**
	 * Entfernt Gruppe mit groupKey
	 * 
	 * @param groupKey
	 * @return
	 */
	public boolean removeGroupWithKey(int groupKey) {
		boolean remove = false;
		synchronized (lock) {
			if (groups != null) {
				ViewListItemGroup item = groups.get(groupKey);
				if (item != null)
					item.clear();
				groups.remove(groupKey);
				remove = true;
			}

		}
		if (remove && notifyOnChange)
			notifyDataSetChanged();
		return remove;
	}

	public ViewListItemGroup getGroupWithKey(int groupKey) {
		if (groups == null)
			return null;
		return groups.get(groupKey);
	}

	@Override
	public int getGroupCount() {
		if (groups == null)
			return 0;

		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groups == null)
			return 0;
		return groups.valueAt(groupPosition).getSize();
	}

	@Override
	public ViewListItemGroup getGroup(int groupPosition) {
		if (groups == null)
			return null;

		return groups.valueAt(groupPosition);
	}

	@Override
	public ViewListItem getChild(int groupPosition, int childPosition) {
		if (groups == null)
			return null;

		return groups.valueAt(groupPosition).getChild(childPosition);
	}

	public void setHasStableIDs(boolean bol) {
		stableIds = bol;
	}

	/**
	 * The int is shifted before it is widened to long, so group 3 gives 12288. Child ids are only
	 * the child position, so all ids follow positions, not items.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition << 12;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return stableIds;
	}

	@Override
	public boolean isChildSelectable(int groupPostion, int childPosition) {
		return isEnabled(groupPostion, childPosition);
	}

	/**
	 * The child is dereferenced without a null check.
	 */
	public boolean isEnabled(int groupPostion, int childPosition) {
		return getChild(groupPostion, childPosition).isEnabled();
	}

	/*
	 * Aktualisiert vor der Benachrichtigung die View-Typen und setzt
	 * notifyOnChange wieder auf true
	 * @see android.widget.BaseExpandableListAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		updateViewTypes();
		super.notifyDataSetChanged();
		this.notifyOnChange = true;
	}

	/***
	 * Liefert den mit setFilter gesetzten Filter
	 */
	public Filter getFilter() {
		return filter;
	}

	/***
	 * getfilter wird anschließend benoetigt...
	 * 
	 * @param filter
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}


}
