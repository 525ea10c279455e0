/*
 * Unit tests for ViewListItem's state flags and raw state bits, and for how groups keep children
 * and sections stay disabled. Everything is checked through public methods only. Item is the
 * smallest concrete row, and TextItem supplies group and section rows.
 */
package de.sylarex.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;

public class ViewListItemTest {

	/**
	 * fillView does nothing and the other overrides return fixed values, so only state held by the
	 * base class is under test.
	 */
	static class Item extends ViewListItem {
		@Override public Class<?> getViewHandle() { return View.class; }
		@Override public View createView(Context ctx) { return new View(ctx); }
		@Override public void fillView(View createdView) { }
		@Override public int getLayoutID() { return 1; }
	}

	@Test
	public void flagsAreSetAndClearedIndependently() {
		Item item = new Item();
		assertTrue(item.isEnabled());
		assertFalse(item.isEditMode());
		assertFalse(item.isSelected());

		item.setSelected(true);
		item.setEditMode(true);
		assertTrue(item.isEnabled());
		assertTrue(item.isEditMode());
		assertTrue(item.isSelected());

		item.setEnabled(false);
		assertFalse(item.isEnabled());
		assertTrue(item.isEditMode());
		assertTrue(item.isSelected());

		item.setSelected(false);
		assertTrue(item.isEditMode());
		assertFalse(item.isSelected());
		assertFalse(item.isEnabled());
	}

	@Test
	public void stateBitsNeedAllBitsOfTheMask() {
		Item item = new Item();
		item.setStateBits(true, (byte) 0x01);
		assertTrue(item.getStateBitsSet((byte) 0x01));
		assertFalse(item.getStateBitsSet((byte) 0x03));
		item.setStateBits(true, (byte) 0x80);
		assertTrue(item.getStateBitsSet((byte) 0x81));
		item.setStateBits(false, (byte) 0x80);
		assertTrue(item.getStateBitsSet((byte) 0x01));
		assertFalse(item.getStateBitsSet((byte) 0x80));
	}

	@Test
	public void groupsHoldChildrenAndSectionsAreNeverEnabled() {
		TextItem a = new TextItem("a", 1), b = new TextItem("b", 1);
		TextItem.Group group = new TextItem.Group("g", a);
		// Inserting b at index 0 puts it ahead of a, and adding c makes the order b, a, c; then
		// removal is tried both by object and by index.
		assertTrue(group.addChild(0, b));
		assertTrue(group.addAll(java.util.Arrays.asList(new TextItem("c", 1))));
		assertTrue(group.getSize() == 3 && group.getChild(0) == b && group.indexOfChild(a) == 1);
		assertTrue(group.removeChild(a));
		assertTrue(group.removeChild(0) == b);
		assertTrue(group.clear() && group.getSize() == 0);
		assertTrue(group.getItemType() == ViewListItem.Type.GROUP_ITEM);
		assertFalse(group.isExpanded());

		TextItem.Section section = new TextItem.Section("S");
		// A section reports not enabled even right after setEnabled(true), and its toString gives
		// the section string.
		section.setEnabled(true);
		assertFalse(section.isEnabled());
		assertTrue("S".equals(section.toString()));
		assertTrue(section.getItemType() == ViewListItem.Type.SECTION_ITEM);
	}
}
