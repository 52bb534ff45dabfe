/*
 * Links the list-row holder's four views to their fields. bind finds each required view by
 * resource id and casts it to the field's type, in this order: title, inner list, foot text, foot
 * container. The quoted field names are used only in the error raised when a view is missing from
 * the row layout. unbind sets all four fields to null, so the holder no longer refers to views
 * from the inflated row.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class EarnBeanFragmentAdapter$ViewHolderReclerView$$ViewBinder<T extends EarnBeanFragmentAdapter.ViewHolderReclerView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_title_t1, "field 'earnBeanFragmentTitleT1'");
    target.earnBeanFragmentTitleT1 = finder.castView(view, R.id.earn_bean_fragment_title_t1, "field 'earnBeanFragmentTitleT1'");
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item_rcy, "field 'earnBeanFragmentItemRcy'");
    target.earnBeanFragmentItemRcy = finder.castView(view, R.id.earn_bean_fragment_item_rcy, "field 'earnBeanFragmentItemRcy'");
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_foot_tv, "field 'earnBeanFragmentFootTv'");
    target.earnBeanFragmentFootTv = finder.castView(view, R.id.earn_bean_fragment_foot_tv, "field 'earnBeanFragmentFootTv'");
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item_foot, "field 'earnBeanFragmentItemFoot'");
    target.earnBeanFragmentItemFoot = finder.castView(view, R.id.earn_bean_fragment_item_foot, "field 'earnBeanFragmentItemFoot'");
  }

  @Override
  public void unbind(T target) {
    // Clears every field that bind set, so none of the four fields keeps a view after unbinding.
    target.earnBeanFragmentTitleT1 = null;
    target.earnBeanFragmentItemRcy = null;
    target.earnBeanFragmentFootTv = null;
    target.earnBeanFragmentItemFoot = null;
  }
}
