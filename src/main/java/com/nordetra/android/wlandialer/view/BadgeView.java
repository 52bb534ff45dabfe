package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small rounded label pinned to a corner of a target view; it hides while it has no text.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		int padding = dip(4);
		setPadding(padding, 0, padding, 0);
		setBadgeBackground(9, Color.RED);
		setVisibility(View.GONE);
	}

	public void setBadgeGravity(int gravity) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	/** A rounded background of the given corner radius (dip) and colour. */
	public void setBadgeBackground(int dipRadius, int color) {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(dip(dipRadius));
		background.setColor(color);
		setBackgroundDrawable(background);
	}

	public void setBadgeText(String text) {
		setText(text);
		setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Puts the badge over target: a target inside a FrameLayout gets the badge beside it, any
	 * other target is first wrapped in a new FrameLayout that takes its place.
	 */
	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null || !(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof FrameLayout) {
			parent.addView(this);
			return;
		}
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout holder = new FrameLayout(getContext());
		holder.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		holder.addView(this);
		parent.addView(holder, index, params);
	}

	private int dip(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
