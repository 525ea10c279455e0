/*
 * Test rows built on ViewListItem: a plain item, a section header and a group, each creating its
 * own plain TextView and writing its string into it. The tests use them to exercise the base
 * classes' flags, type and child list without real layouts. A plain item reports the layout id it
 * was given, while sections always report 99 and groups 50.
 */
package de.sylarex.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** Test helper: a row that shows its text in a TextView, with the layout id it is given. */
public class TextItem extends ViewListItem {
	public final String text;
	private final int layoutId;

	public TextItem(String text, int layoutId) {
		this.text = text;
		this.layoutId = layoutId;
	}

	@Override public Class<?> getViewHandle() { return TextView.class; }
	@Override public View createView(Context ctx) { return new TextView(ctx); }
	/**
	 * The cast assumes the view came from createView, so any view that is not a TextView throws
	 * ClassCastException.
	 */
	@Override public void fillView(View createdView) { ((TextView) createdView).setText(text); }
	@Override public int getLayoutID() { return layoutId; }

	/** A section header row. */
	public static class Section extends ViewListItemSection {
		private final String title;
		public Section(String title) { this.title = title; }
		@Override public String getSectionString() { return title; }
		@Override public Class<?> getViewHandle() { return TextView.class; }
		@Override public View createView(Context ctx) { return new TextView(ctx); }
		@Override public void fillView(View createdView) { ((TextView) createdView).setText(title); }
		@Override public int getLayoutID() { return 99; }
	}

	/** A group row with children. */
	public static class Group extends ViewListItemGroup {
		private final String title;
		public Group(String title, ViewListItem... children) {
			this.title = title;
			// Children are added in argument order through addChild, so the first vararg ends up
			// at index 0.
			for (ViewListItem child : children) addChild(child);
		}
		@Override public Class<?> getViewHandle() { return TextView.class; }
		@Override public View createView(Context ctx) { return new TextView(ctx); }
		@Override public void fillView(View createdView) { ((TextView) createdView).setText(title); }
		@Override public int getLayoutID() { return 50; }
	}
}
