/*
 * Connects the pager and its dots indicator of a RecommandType7ViewHolder to views under source,
 * storing them in mViewPager and mDots, and unbind resets both to null.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class FindRecommandAdapter$RecommandType7ViewHolder$$ViewBinder<T extends FindRecommandAdapter.RecommandType7ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The found view must cast to mViewPager's declared type, or binding throws before mDots is
    // set.
    view = finder.findRequiredView(source, R.id.recommand_viewpage, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.recommand_viewpage, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.recommand_viewpage_dots, "field 'mDots'");
    target.mDots = finder.castView(view, R.id.recommand_viewpage_dots, "field 'mDots'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mDots = null;
  }
}
