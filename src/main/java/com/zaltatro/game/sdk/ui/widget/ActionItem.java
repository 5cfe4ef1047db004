package com.zaltatro.game.sdk.ui.widget;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/**
 * MenuItem wrapper for the button id, text, and icon of the menu item.
 */
public class ActionItem {
	/**
	 * Every getter passes straight through to this MenuItem. Nothing is copied, so later changes
	 * to the item show through.
	 */
	private MenuItem mItem;

	/**
	 * Creates a new ActionItem.
	 * 
	 * @param item
	 *            the MenuItem interface.
	 */
	public ActionItem(MenuItem item) {
		mItem = item;
	}

	public int getItemId() {
		return mItem.getItemId();
	}

	/**
	 * Gets the title.
	 * 
	 * @return CharSequence the action title.
	 */
	public CharSequence getTitle() {
		return mItem.getTitle();
	}

	/**
	 * Gets the icon.
	 * 
	 * @return Drawable the action icon.
	 */
	public Drawable getIcon() {
		return mItem.getIcon();
	}

	/**
	 * Gets the intent.
	 * 
	 * @return Intent of action item.
	 */
	public Intent getIntent() {
		return mItem.getIntent();
	}

	/**
	 * Gets the menu item interface.
	 * 
	 * @return MenuItem menu item interface.
	 */
	public MenuItem getMenuItem() {
		return mItem;
	}

}
