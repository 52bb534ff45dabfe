/*
 * Builds a two-part login panel that shows a bean count and a free-time value, each of which can
 * carry a "+N" badge, and passes click handling for the login button and both halves to the
 * caller. Every constructor inflates the same layout through initView, which also seeds both
 * values from the cached type. setBeanInfo and setFreeTimeInfo later replace the texts and create
 * their badges on first use, keeping them in fields so later calls reuse them. Failures during
 * setup and updates are logged instead of thrown.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.PrefsCache;

public class FreeLoginPanelLayout extends LinearLayout {
	
	private FrameLayout loginButtonLayout;
	
	private TextView    beanTextView;
	
	private TextView    freeTimeTextView;
	
	private TextView    beanTextViewHint;
	
	private TextView    freeTimeTextViewHint;
	
	private RelativeLayout leftPartLayout;
	
	private RelativeLayout rightPartLayout;
	
	private BadgeView   beanBadge;
	
	private BadgeView   freeTimeBadge;
	
	/**
	 * Kept so the info setters can create badges and read colors after construction; while it is
	 * null, those setters update the texts but skip the badges.
	 */
	private Context     context;
	
	public FreeLoginPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
        
	}

	public FreeLoginPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FreeLoginPanelLayout(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		try {
			this.context = context;
			LayoutInflater inflater = LayoutInflater.from(context);
			// Passing this as the root attaches the inflated layout to the panel, and the returned
			// view is the panel itself, so the children are looked up from it.
			View parent = inflater.inflate(R.layout.free_login_layout, this);
			loginButtonLayout = (FrameLayout) parent.findViewById(R.id.login_button_layout);
			beanTextView = (TextView) parent.findViewById(R.id.bean_text_view);
			freeTimeTextView = (TextView) parent.findViewById(R.id.free_time_text_view);
			beanTextViewHint = (TextView) parent.findViewById(R.id.bean_text_view_hint);
			freeTimeTextViewHint = (TextView) parent.findViewById(R.id.free_time_text_view_hint);
			
			leftPartLayout = (RelativeLayout) parent.findViewById(R.id.left_part_layout);
			rightPartLayout = (RelativeLayout) parent.findViewById(R.id.right_part_layout);
			
			// Starting text only, until the setters run: the bean view shows the cached value and
			// the free-time view shows half of it with integer division, so 7 gives "7" and "3".
			int flowRange=PrefsCache.getInstance().getType();
			beanTextView.setText(""+flowRange);
	 		freeTimeTextView.setText(""+flowRange/2);
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public void setOnClickLoginButtonListener(View.OnClickListener listener) {
		loginButtonLayout.setOnClickListener(listener);		
	}
	
	public void setLeftPartOnClickListener(View.OnClickListener listener) {
		if (leftPartLayout != null) {
			leftPartLayout.setOnClickListener(listener);
		}
	}
	
	public void setRightPartOnClickListener(View.OnClickListener listener) {
		if (rightPartLayout != null) {
			rightPartLayout.setOnClickListener(listener);
		}
	}
	
	public void setBeanInfo(String beanDesc, String beanInfo, int newBeans) {
		try {
			if (beanTextView != null && beanTextViewHint != null) {
				beanTextView.setText(beanDesc);
				beanTextViewHint.setText(beanInfo);
				// A negative count means no badge: an existing badge has its text cleared, and no
				// badge is created. Zero still shows "+0".
				if (newBeans < 0) {
					if (beanBadge != null) {
						beanBadge.setBadgeText(null);
					}
				} else {
					if (context != null) {
						// Created once, then re-targeted and given new text on each call.
						if (beanBadge == null) {
							 beanBadge = new BadgeView(context);
							 beanBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
					         beanBadge.setBadgeBackground(9, context.getResources().getColor(R.color.free_min_badge_color));
						}
						beanBadge.setTargetView(beanTextView);
					beanBadge.setBadgeText("+" + newBeans);
					}
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public void setFreeTimeInfo(String freeTimeDesc, String freeTimeInfo, int newFreeTime) {
		try {
			if (freeTimeTextView != null && freeTimeTextViewHint != null) {
				freeTimeTextView.setText(freeTimeDesc);
				freeTimeTextViewHint.setText(freeTimeInfo);
				// Unlike the bean case, a negative value leaves whatever the free-time badge
				// already shows.
				if (newFreeTime < 0) {
					// 啥也不干
				} else {
					if (context != null) {
						if (freeTimeBadge == null) {
							freeTimeBadge = new BadgeView(context);
							freeTimeBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
							// The register color is applied only when the badge is created. When a
							// session id exists, it is switched to the free-min color and the text
							// view is padded on every call, and nothing here switches the color
							// back.
							freeTimeBadge.setBadgeBackground(9, context.getResources().getColor(R.color.register_badge_color));
						}
						if (PrefsCache.getInstance().hasSessionId()) {
							freeTimeBadge.setBadgeBackground(9, context.getResources().getColor(R.color.free_min_badge_color));
							int padding = getResources().getDimensionPixelSize(R.dimen.free_min_text_view_padding);
							freeTimeTextView.setPadding(padding, 0, padding, 0);
						}
						
						freeTimeBadge.setTargetView(freeTimeTextView);
						freeTimeBadge.setBadgeText("+" + newFreeTime);
					}
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
}
