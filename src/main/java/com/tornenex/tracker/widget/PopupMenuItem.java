package com.tornenex.tracker.widget;

/**
 * One entry of a PopupMenuView: the id given to PopupMenuView.add and the title shown.
 */
public class PopupMenuItem {
	private int itemId;
	private String title;

	/**
	 * Package-private, so items are made only through PopupMenuView.add.
	 */
	PopupMenuItem(int itemId, String title) {
		this.itemId = itemId;
		this.title = title;
	}

	public int getItemId() {
		return itemId;
	}

	String getTitle() {
		return title;
	}
}
