/*
 * A section header row: the adapter records its position as a section start, it is never enabled,
 * and toString returns getSectionString.
 */
package de.sylarex.widget;

public abstract class ViewListItemSection extends ViewListItem {
	
	@SuppressWarnings("unused")
	private static final String logTag = ViewListItemSection.class.getName();
	
	@Override
	public Type getItemType() {
		return Type.SECTION_ITEM;
	}
	
	@Override
	public boolean isEnabled() {
		return false;
	}
	
	public abstract String getSectionString();
	
	@Override
	public String toString() {
		return getSectionString();
	}
}
