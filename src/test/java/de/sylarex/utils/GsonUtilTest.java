/*
 * Checks GsonUtil's instance and static methods for writing JSON, for reading it from a string or
 * a parsed JsonElement, and for reading a JSON array into an ArrayList. It also checks that the
 * expose-only writer drops fields that lack @Expose.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.junit.Test;

public class GsonUtilTest {

	static class Item {
		@Expose
		String name;
		int count;

		Item(String name, int count) {
			this.name = name;
			this.count = count;
		}
	}

	@Test
	public void roundTripsObjectsAndLists() {
		Item item = new Item("a", 2);
		String json = GsonUtil.toJson(item);
		// The plain writer ignores @Expose and writes both fields in declaration order.
		assertEquals("{\"name\":\"a\",\"count\":2}", json);
		assertEquals(json, GsonUtil.toJsonStatic(item));
		assertEquals(2, GsonUtil.fromJson(json, Item.class).count);
		assertEquals("a", GsonUtil.fromJsonStatic(json, Item.class).name);
		assertEquals(2, GsonUtil.fromJsonStatic(JsonParser.parseString(json), Item.class).count);
		assertEquals("a", GsonUtil.fromJson(JsonParser.parseString(json), Item.class).name);

		String array = "[{\"name\":\"a\",\"count\":1},{\"name\":\"b\",\"count\":2}]";
		// The anonymous TypeToken subclass keeps the generic ArrayList<Item> type, which erasure
		// would otherwise lose, so the elements come back as Item.
		ArrayList<Item> items = GsonUtil.listFromJsonArray(array, new TypeToken<ArrayList<Item>>() {}.getType());
		assertEquals("b", items.get(1).name);
		ArrayList<Item> same = GsonUtil.listFromJsonArrayStatic(array, new TypeToken<ArrayList<Item>>() {}.getType());
		assertEquals(2, same.get(1).count);
	}

	@Test
	public void exposeOnlyLeavesOutUnmarkedFields() {
		assertEquals("{\"name\":\"a\"}", GsonUtil.toJsonStaticOnlyWithExpose(new Item("a", 2)));
	}
}
