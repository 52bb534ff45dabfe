package com.nordetra.android.wlandialer.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of recommendation entries with a label. startPos and endPos are the inclusive positions in
 * FindRecommandEntity's list of the entries that a type 7 group spans.
 */
public class FindRecommandGeneralGroup extends FindRecommandBase {
	private FindRecommandGeneral label = new FindRecommandGeneral();
	private List<FindRecommandGeneral> data = new ArrayList<FindRecommandGeneral>();
	private int startPos;
	private int endPos;

	public FindRecommandGeneral getLabel() {
		return label;
	}

	public List<FindRecommandGeneral> getData() {
		return data;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}
}
