/*
 * Exercises the flat list adapter over ViewListItem rows: single and multiple selection, and
 * building and recycling row views per layout while copying adapter edit mode and state bits into
 * items. It also covers view types by layout, section rows for fast scrolling, and change
 * notifications. The adapter helper wraps the items in a fresh ArrayList, since an Arrays.asList
 * list cannot grow or shrink as add and remove need.
 */
package de.sylarex.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleViewListAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private SimpleViewListAdapter adapter(ViewListItem... items) {
		return new SimpleViewListAdapter(context, new ArrayList<ViewListItem>(Arrays.asList(items)));
	}

	@Test
	public void selectingASecondRowInSingleModeUnselectsTheFirst() {
		TextItem a = new TextItem("a", 1), b = new TextItem("b", 1), c = new TextItem("c", 1);
		SimpleViewListAdapter adapter = adapter(a, b, c);
		// -1 means nothing is selected. In single mode, selecting row 2 clears row 0, and
		// getSelectedIndex follows the new row.
		assertEquals(-1, adapter.getSelectedIndex());
		assertTrue(adapter.setSelected(0));
		assertTrue(a.isSelected());
		assertEquals(0, adapter.getSelectedIndex());
		assertTrue(adapter.setSelected(2));
		assertFalse(a.isSelected());
		assertTrue(c.isSelected());
		assertEquals(2, adapter.getSelectedIndex());
		// a change drops the remembered position, so a removed row is not looked up
		adapter.remove(c);
		// After c is removed only rows 0 and 1 exist, and selecting row 1 succeeds and becomes the
		// selected index.
		assertTrue(adapter.setSelected(1));
		assertEquals(1, adapter.getSelectedIndex());
	}

	@Test
	public void multiSelectionKeepsEverySelectedRow() {
		TextItem a = new TextItem("a", 1), b = new TextItem("b", 1);
		SimpleViewListAdapter adapter = adapter(a, b);
		// false switches to multiple selection, where earlier rows stay selected and
		// getSelectedIndex gives -1 even with rows selected.
		adapter.setSelectionMode(false);
		adapter.setSelected(0);
		adapter.setSelected(1);
		assertTrue(a.isSelected());
		assertTrue(b.isSelected());
		assertEquals(-1, adapter.getSelectedIndex());
	}

	@Test
	public void rowsAreBuiltOncePerLayoutAndBoundWithAdapterState() {
		final ArrayList<Integer> initialized = new ArrayList<Integer>();
		TextItem a = new TextItem("a", 1), b = new TextItem("b", 2);
		SimpleViewListAdapter adapter = new SimpleViewListAdapter(context, new ArrayList<ViewListItem>(Arrays.asList((ViewListItem) a, b)),
				new SimpleViewListAdapter.initView() {
					public void init(SimpleViewListAdapter adapter, int position, View view) { initialized.add(position); }
				});
		adapter.setEditMode(true);
		adapter.setStateBits(true, (byte) 0x10);

		// With no convertView the row is built fresh. Its text comes from the item, and binding
		// copies edit mode, the state bits and the position into the item.
		View first = adapter.getView(0, null, null);
		assertEquals("a", ((TextView) first).getText().toString());
		assertEquals(1, first.getId());
		assertTrue(a.isEditMode());
		assertTrue(a.getStateBitsSet((byte) 0x10));
		assertEquals(0, a.getPosition());
		// A view built for a's layout is handed back as is. b uses layout 2, so that view is not
		// reused and a new one appears. init runs on every bind, giving positions 0, 0, 1.
		assertSame(first, adapter.getView(0, first, null));
		View second = adapter.getView(1, first, null);
		assertNotSame(first, second);
		assertEquals("b", ((TextView) second).getText().toString());
		assertEquals(Arrays.asList(0, 0, 1), initialized);

		// Once allowSetStateByteForItems is off, clearing the bit on the adapter no longer reaches
		// the item, while the toggled edit mode still does. So a leaves edit mode but keeps the
		// bit.
		adapter.toggleEditMode();
		adapter.allowSetStateByteForItems = false;
		adapter.setStateBits(false, (byte) 0x10);
		adapter.getView(0, first, null);
		assertFalse(a.isEditMode());
		assertTrue(a.getStateBitsSet((byte) 0x10));
	}

	@Test
	public void viewTypesAndSectionsFollowTheRows() {
		TextItem.Section s1 = new TextItem.Section("S1"), s2 = new TextItem.Section("S2");
		SimpleViewListAdapter adapter = adapter(new TextItem("a", 7), s1, new TextItem("b", 8), s2, new TextItem("c", 7));
		// Types follow first-seen layout: layout 7 gets 0, the section rows 1, layout 8 gets 2,
		// and the second layout 7 row reuses 0.
		assertEquals(0, adapter.getItemViewType(0));
		assertEquals(1, adapter.getItemViewType(1));
		assertEquals(2, adapter.getItemViewType(2));
		assertEquals(0, adapter.getItemViewType(4));
		// Section rows are listed in order. Section 0 maps to row 1 and section 1 to row 3, and
		// section index 5, past the end, gives 4, the last row.
		assertArrayEquals(new Object[] { s1, s2 }, adapter.getSections());
		assertEquals(1, adapter.getPositionForSection(0));
		assertEquals(3, adapter.getPositionForSection(1));
		assertEquals(4, adapter.getPositionForSection(5));
		// A row maps to the section at or before it: row 2 lies under S1 and row 4 under S2. Row
		// 9, past the end, gives 0.
		assertEquals(0, adapter.getSectionForPosition(2));
		assertEquals(1, adapter.getSectionForPosition(4));
		assertEquals(0, adapter.getSectionForPosition(9));
		// Section rows are disabled. The enabled rows are 0, 2 and 4, so row 4 is the third
		// enabled row and the result is 2.
		assertFalse(adapter.isEnabled(1));
		assertEquals(2, adapter.getEnabedItemPosition(4));

		TextItem d = new TextItem("d", 9);
		adapter.add(d);
		// Layout 9 is new, so it gets the next free type, 3.
		assertEquals(3, adapter.getItemViewType(5));
		// layouts past the type count share the last type
		for (int layout = 10; layout < 20; layout++) adapter.add(new TextItem("e", layout));
		assertEquals(adapter.getViewTypeCount() - 1, adapter.getItemViewType(adapter.getCount() - 1));
		// Removing a section row drops it from getSections. After clear there are no rows, and
		// getPositionForSection gives -1.
		adapter.remove(s1);
		assertEquals(1, adapter.getSections().length);
		adapter.clear();
		assertEquals(0, adapter.getCount());
		assertEquals(-1, adapter.getPositionForSection(0));
	}

	@Test
	public void changesNotifyUnlessTurnedOffForOneChange() {
		SimpleViewListAdapter adapter = adapter();
		final int[] changes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override public void onChanged() { changes[0]++; }
		});
		adapter.add(new TextItem("a", 1));
		adapter.add(0, new TextItem("b", 1));
		// add and add-at-index each notify once.
		assertEquals(2, changes[0]);
		adapter.setNotifyOnChange(false);
		adapter.addAll(Arrays.asList(new TextItem("c", 1)));
		assertEquals(2, changes[0]);
		// With notifying off addAll sends nothing. This explicit call counts one and turns
		// notifying back on, so remove counts too, giving 4.
		adapter.notifyDataSetChanged();
		adapter.remove(0);
		assertEquals(4, changes[0]);
		// remove(0) dropped b, which had been inserted at index 0, so a is first again.
		assertEquals("a", ((TextItem) adapter.getItem(0)).text);
	}
}
