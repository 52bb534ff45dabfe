/*
 * Extends CountHolder with an item list; hashCode follows only the list, so setItems must be
 * called first.
 */
package com.nordetra.android.wlandialer.data;

import java.util.ArrayList;

public class ItemList extends CountHolder{
	private ArrayList<FeedItem> items;

	public ArrayList<FeedItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<FeedItem> items) {
		this.items = items;
	}
	@Override
	public int hashCode() {
		return items.hashCode();
	}
}
