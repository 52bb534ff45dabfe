/*
 * Binds the four views FindFragment uses by id: the NFViewPager, the title bar, the retry text and
 * the progress layout. Each view is found and cast in one expression. Unbind nulls all four after
 * the view is destroyed.
 */
package com.nordetra.android.wlandialer.fragment;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class FindFragment$$ViewBinder<T extends FindFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// If an id is missing, findRequiredView fails with the quoted field text. castView then
		// converts the found view to the field's declared type.
		target.findNfvpNews = finder.castView(finder.findRequiredView(source, R.id.find_nfvp_news, "field 'findNfvpNews'"),
				R.id.find_nfvp_news, "field 'findNfvpNews'");
		target.titleLayout = finder.castView(finder.findRequiredView(source, R.id.title_layout, "field 'titleLayout'"),
				R.id.title_layout, "field 'titleLayout'");
		target.findRetry = finder.castView(finder.findRequiredView(source, R.id.find_retry, "field 'findRetry'"), R.id.find_retry,
				"field 'findRetry'");
		target.findProgress = finder.castView(finder.findRequiredView(source, R.id.find_progress, "field 'findProgress'"),
				R.id.find_progress, "field 'findProgress'");
	}

	@Override
	public void unbind(T target) {
		target.findNfvpNews = null;
		target.titleLayout = null;
		target.findRetry = null;
		target.findProgress = null;
	}
}
