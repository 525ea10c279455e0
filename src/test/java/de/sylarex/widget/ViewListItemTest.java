package de.sylarex.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;

public class ViewListItemTest {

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
}
