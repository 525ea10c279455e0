/*
 * Checks that the adapter edits the caller's own list in place through bulk adds, index removal
 * and setData. It also checks that observer notifications respect setNotifyOnChange.
 */
package de.sylarex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArrayAdapterAdvancedTest {

	@Test
	public void bulkLoadsAndRemovalsKeepTheBackingList() {
		ArrayList<String> list = new ArrayList<String>();
		ArrayAdapterAdvanced<String> adapter = new ArrayAdapterAdvanced<String>(RuntimeEnvironment.getApplication(), list);
		final int[] changes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override public void onChanged() { changes[0]++; }
		});
		adapter.addAll(Arrays.asList("a", "b"));
		adapter.addAll("c", "d");
		assertEquals(Arrays.asList("a", "b", "c", "d"), list);
		// getList returns the very list passed to the constructor, so outside code holding it sees
		// every change.
		assertSame(list, adapter.getList());
		adapter.remove(1);
		assertEquals(Arrays.asList("a", "c", "d"), list);
		int before = changes[0];

		adapter.setNotifyOnChange(false);
		// With notifying off, setData replaces the list contents but no observer hears it.
		// setData(null) later empties the adapter to a count of 0.
		adapter.setData(Arrays.asList("x"));
		assertEquals(Arrays.asList("x"), list);
		assertEquals(before, changes[0]);
		adapter.setNotifyOnChange(true);
		adapter.setData(null);
		assertEquals(0, adapter.getCount());
		// setHasStableIDs is what hasStableIds reports.
		adapter.setHasStableIDs(true);
		assertEquals(true, adapter.hasStableIds());
	}
}
