/*
 * Copies the four views that the card purchase screen needs from its layout into the activity's
 * fields when bind is called, and clears them on unbind. Each view is looked up as required, so a
 * missing id makes bind fail with the quoted field name.
 */
package com.nordetra.android.wlandialer.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class BuyTimeCardActivity$$ViewBinder<T extends com.nordetra.android.wlandialer.activity.BuyTimeCardActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		target.buyCardMainRv = finder.castView(
				(View) finder.findRequiredView(
						source, R.id.buy_card_main_rv, "field 'buyCardMainRv'"),
				R.id.buy_card_main_rv, "field 'buyCardMainRv'");
		target.titleLayout = finder.castView((View) finder
				.findRequiredView(source, R.id.title_layout, "field 'titleLayout'"),
				R.id.title_layout, "field 'titleLayout'");
		target.findRetry = finder.castView(
				(View) finder.findRequiredView(source,
						R.id.find_retry, "field 'findRetry'"),
				R.id.find_retry, "field 'findRetry'");
		target.findProgress = finder.castView(
				(View) finder.findRequiredView(source,
						R.id.find_progress, "field 'findProgress'"),
				R.id.find_progress, "field 'findProgress'");
	}

	/**
	 * Sets every field bound above back to null. After this the activity must not touch these
	 * views until it binds again.
	 */
	@Override
	public void unbind(T target) {
		target.buyCardMainRv = null;
		target.titleLayout = null;
		target.findRetry = null;
		target.findProgress = null;
	}
}
