/*
 * Row of page indicator dots. Each change to the page count or to the current index rebuilds every
 * dot, with the selected drawable at the current index and the normal drawable everywhere else.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.util.NetworkUtil;

public class PagePointView extends LinearLayout {
	private int selectedResId = R.drawable.ad_dian_s;
	private int normalResId = R.drawable.ad_dian_n;

	private int currentIndex = 0;
	private int pageCount = 0;

	public PagePointView(Context context) {
		super(context);
	}

	public PagePointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		updatePoints();
	}

	public final void setCurrentPage(int currentIndex) {
		this.currentIndex = currentIndex;
		updatePoints();
	}

	private void updatePoints() {
		// Removing all existing dots first prevents duplicates, since the whole row is rebuilt on
		// each call.
		this.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 3 dp on each side puts a 6 dp gap between neighbouring dots.
		lp.rightMargin = lp.leftMargin = NetworkUtil.dipToPx(3.0F);
		if (pageCount > 0) {
			for (int i = 0; i < pageCount; i++) {
				ImageView point = new ImageView(getContext());
				// A currentIndex outside 0 to pageCount - 1 leaves every dot in the normal state.
				// A count of 0 leaves the row empty.
				if (i == currentIndex) {
					point.setImageResource(selectedResId);
				} else {
					point.setImageResource(normalResId);
				}
				this.addView(point, lp);
			}
		}
	}
}
