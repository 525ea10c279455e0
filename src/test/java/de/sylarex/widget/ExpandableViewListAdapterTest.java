/*
 * Exercises the expandable adapter: groups holding child items, building and recycling group and
 * child views, and passing edit mode and state bits to items. It also covers view types counted by
 * layout, keyed groups and change notifications. Items are TextItem and its Group subclass, whose
 * second constructor argument is the layout number that drives view types and reuse.
 */
package de.sylarex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandableViewListAdapterTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void groupsAndChildrenAreBoundWithAdapterState() {
		final List<String> initialized = new ArrayList<String>();
		// The callback records every group and child bind, including binds onto reused views, so
		// the test can count them.
		ExpandableViewListAdapter adapter = new ExpandableViewListAdapter(activity, new ExpandableViewListAdapter.initView() {
			public void initGroup(ExpandableViewListAdapter a, int groupPosition, View view) { initialized.add("g" + groupPosition); }
			public void initChild(ExpandableViewListAdapter a, int groupPosition, int childPosition, View view) {
				initialized.add("c" + groupPosition + childPosition);
			}
		});
		TextItem child = new TextItem("child", 1);
		TextItem.Group first = new TextItem.Group("first", new TextItem("x", 1));
		// addGroup returns the key the group is stored under, starting at 0 here. addChild reports
		// success as a boolean.
		assertEquals(0, adapter.addGroup(first));
		assertEquals(1, adapter.addGroup(new TextItem.Group("second")));
		assertTrue(adapter.addChild(1, child));
		adapter.setEditMode(true);
		adapter.setStateBits(true, (byte) 0x20);

		// A null convertView forces a new group view, whose text comes from the group.
		View groupView = adapter.getGroupView(1, true, null, null);
		assertEquals("second", ((TextView) groupView).getText().toString());
		assertEquals(50, groupView.getId());
		// The group view is not reused for a child, so a new view is built. The child's own view
		// is returned unchanged. initChild runs on both binds, which gives the two "c10" entries.
		View childView = adapter.getChildView(1, 0, true, groupView, null);
		assertNotSame(groupView, childView);
		assertEquals("child", ((TextView) childView).getText().toString());
		assertSame(childView, adapter.getChildView(1, 0, true, childView, null));
		// Binding a child copies the adapter's edit mode and state bits into the item and records
		// its group position.
		assertTrue(child.isEditMode());
		assertTrue(child.getStateBitsSet((byte) 0x20));
		assertTrue(adapter.setStateBits((byte) 0x20));
		assertEquals(1, child.getGroupPosition());
		// Drawing group 1 with isExpanded true marks the group item expanded.
		assertTrue(adapter.getGroup(1).isExpanded());
		assertEquals(Arrays.asList("g1", "c10", "c10"), initialized);

		// With allowSetEditModeForItems off, toggling the adapter's mode no longer reaches items
		// on rebind, so the child keeps edit mode true.
		adapter.allowSetEditModeForItems = false;
		adapter.toggleEditMode();
		adapter.getChildView(1, 0, true, childView, null);
		assertTrue(child.isEditMode());
		assertEquals(1L << 12, adapter.getGroupId(1));
		assertEquals(0, adapter.getChildId(1, 0));
	}

	@Test
	public void viewTypesAreCountedPerLayoutForGroupsAndChildren() {
		ExpandableViewListAdapter adapter = new ExpandableViewListAdapter(activity);
		adapter.addGroup(new TextItem.Group("a", new TextItem("1", 7), new TextItem("2", 8)));
		adapter.addGroup(new TextItem.Group("b", new TextItem("3", 8)));
		// Groups share type 0. Child types are handed out by first-seen layout across all groups,
		// so layout 7 gets 0 and layout 8 gets 1 in either group.
		assertEquals(0, adapter.getGroupType(0));
		assertEquals(0, adapter.getGroupType(1));
		assertEquals(0, adapter.getChildType(0, 0));
		assertEquals(1, adapter.getChildType(0, 1));
		assertEquals(1, adapter.getChildType(1, 0));
		// The layout 9 item goes in at child position 0, so (1, 0) now reports the next type, 2.
		adapter.addChild(1, 0, new TextItem("4", 9));
		assertEquals(2, adapter.getChildType(1, 0));
		// layouts past the type count share the last type
		for (int layout = 10; layout < 20; layout++) adapter.addChild(1, 0, new TextItem("5", layout));
		// Every insert goes to position 0, so index 10 now holds the layout 9 item and index 0 the
		// layout 19 one.
		assertEquals(adapter.getChildTypeCount() - 1, adapter.getChildType(1, 10));
	}

	@Test
	public void groupsAreKeyedAndChangesNotify() {
		ExpandableViewListAdapter adapter = new ExpandableViewListAdapter(activity);
		final int[] changes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override public void onChanged() { changes[0]++; }
		});
		TextItem.Group group = new TextItem.Group("g");
		// putGroup stores under an explicit key 10. addGroup continues from it with 11, while the
		// positions stay 0 and 1.
		assertTrue(adapter.putGroup(10, group));
		assertEquals(11, adapter.addGroup(new TextItem.Group("h")));
		assertEquals(0, adapter.indexOfGroupKey(10));
		assertEquals(0, adapter.indexOfGroup(group));
		assertSame(group, adapter.getGroupWithKey(10));
		adapter.addAllChilds(0, Arrays.asList(new TextItem("a", 1), new TextItem("b", 1)));
		assertEquals(2, adapter.getChildrenCount(0));
		// removeChild returns the removed item, so "b" is now the only child, at 0.
		assertEquals("a", ((TextItem) adapter.removeChild(0, 0)).text);
		adapter.getChild(0, 0).setEnabled(false);
		// Disabling the child item makes it unselectable.
		assertFalse(adapter.isChildSelectable(0, 0));
		// Four changes have been notified by now. With notifying off, clearChilds and removeGroup
		// still take effect but add no notifications.
		assertEquals(4, changes[0]);
		adapter.setNotifyOnChange(false);
		adapter.clearChilds(0);
		assertEquals(4, changes[0]);
		assertEquals(0, adapter.getChildrenCount(0));
		assertTrue(adapter.removeGroup(0));
		assertEquals(4, changes[0]);
		assertEquals(1, adapter.getGroupCount());
		// a notification turns notifying back on
		adapter.notifyDataSetChanged();
		adapter.clear();
		assertEquals(6, changes[0]);
		assertEquals(0, adapter.getGroupCount());
	}

	@Test
	public void autoExpandOpensEachGroupThatIsDrawn() {
		ExpandableListView list = new ExpandableListView(activity);
		ExpandableViewListAdapter adapter = new ExpandableViewListAdapter(activity);
		adapter.addGroup(new TextItem.Group("g", new TextItem("c", 1)));
		list.setAdapter(adapter);
		adapter.setAutoExpandGroups(true);
		// With auto-expand on, drawing group 0 as collapsed makes the adapter expand it on the
		// list passed as parent and mark the group item expanded.
		adapter.getGroupView(0, false, null, list);
		assertTrue(list.isGroupExpanded(0));
		assertTrue(adapter.getGroup(0).isExpanded());
	}
}
