/*
 * Wraps a list of FindRecommandGeneral items in a FindRecommandBase subtype whose hash code comes
 * from that list.
 */
package com.nordetra.android.wlandialer.entity;

import java.util.ArrayList;

public class FindRecomandArray extends FindRecommandBase{
	
	private ArrayList<FindRecommandGeneral> list;

	public ArrayList<FindRecommandGeneral> getList() {
		return list;
	}

	public void setList(ArrayList<FindRecommandGeneral> list) {
		this.list = list;
	}
	
	@Override
	public int hashCode() {
		return list.hashCode();
	}
	
	
}
