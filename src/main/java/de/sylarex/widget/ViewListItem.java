/*
 * One row for SimpleViewListAdapter: subclasses create and fill the row view and name the layout
 * ID that the adapter uses both as the row view's id and as the key for its view type. Flags for
 * enabled, edit mode, selected and group expanded are packed into settingBits. stateByte holds
 * adapter-wide state that the adapter writes before each fill. All positions start at -1 until
 * set.
 */
package de.sylarex.widget;

import android.content.Context;
import android.view.View;

import de.sylarex.utils.BitUtil;

public abstract class ViewListItem{
	/**
	 * Written directly by SimpleViewListAdapter in getView, from the same package, overwriting
	 * item-local changes whenever that adapter allows it.
	 */
	protected byte stateByte = 0;
	
	public abstract Class<?> getViewHandle();
	public abstract View createView(Context ctx);
	public abstract void fillView(View createdView);
	public abstract int getLayoutID();
	/**
	 * Only SECTION_ITEM changes how the adapter indexes a row; all other types are treated alike
	 * there.
	 */
	public Type getItemType() {
		return Type.LIST_ITEM;
	};
	
	/**
	 * Each flag is a distinct single bit, so several flags can be held in settingBits at once.
	 */
	protected static final byte SETTING_ENABLED = 0x01;
	protected static final byte SETTING_EDITMODE = 0x02;
	protected static final byte SETTING_SELECTED= 0x04;
	protected static final byte SETTING_GROUP_EXPANDED = 0x08;
	
	/**
	 * New items start enabled, not editing, not selected and not expanded.
	 */
	private byte settingBits = SETTING_ENABLED;
	private int sourcePosition = -1;
	private int groupPosition=-1;
	private int position = -1;
	
	public ViewListItem() {
	}
	
	public ViewListItem(int position) {
		this.position = position;
	}
	
	public ViewListItem(int groupPos, int position) {
		groupPosition = groupPos;
		this.position = position;
	}
	
	public ViewListItem( int sourcePos, int groupPos, int position, boolean isEnabled, boolean isEditing) {
		this.sourcePosition = sourcePos;
		this.groupPosition = groupPos;
		this.position = position;
		setSettingBits(isEnabled, SETTING_ENABLED);
		setSettingBits(isEditing, SETTING_EDITMODE);
	}
	
	public int getSourcePosition() {
		return sourcePosition;
	}

	public void setSourcePosition(int sourcePosition) {
		this.sourcePosition = sourcePosition;
	}
	
	public int getGroupPosition() {
		return groupPosition;
	}
	
	protected void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * Called by the adapter on every getView, so it tracks the row the item was last rendered at.
	 */
	protected void setPosition(int position) {
		this.position = position;
	}
	
	public boolean isEnabled() {
		return getSettingBitsSet(SETTING_ENABLED);
	}

	public void setEnabled(boolean isEnabled) {
		setSettingBits(isEnabled, SETTING_ENABLED);
	}
	
	public boolean isEditMode() {
		return getSettingBitsSet(SETTING_EDITMODE);
	}

	public void setEditMode(boolean isEditMode) {
		setSettingBits(isEditMode, SETTING_EDITMODE);
	}
	
	public boolean isSelected() {
		return getSettingBitsSet(SETTING_SELECTED);
	}

	public void setSelected(boolean isSelected) {
		setSettingBits(isSelected, SETTING_SELECTED);
	}
	
	protected boolean getSettingBitsSet(byte settingBits) {
		return BitUtil.bitsSet(this.settingBits, settingBits);
	}

	protected void setSettingBits(boolean set, byte settingBits) {
		this.settingBits = BitUtil.setBits(set, this.settingBits, settingBits);
	}
	
	public boolean getStateBitsSet(byte stateBits) {
		return BitUtil.bitsSet(this.stateByte, stateBits);
	}

	public void setStateBits(boolean set, byte stateBit) {
		this.stateByte = BitUtil.setBits(set, this.stateByte, stateBit);
	}
	
	public enum Type {
		LIST_ITEM,
		SECTION_ITEM,
		GROUP_ITEM,
		LIST_ITEM_CUSTOM;
	};
}
