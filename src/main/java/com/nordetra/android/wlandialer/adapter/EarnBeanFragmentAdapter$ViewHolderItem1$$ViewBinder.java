/*
 * Links the banner holder's image view to its field. bind finds the required view by resource id
 * and casts it, and unbind sets the field back to null.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class EarnBeanFragmentAdapter$ViewHolderItem1$$ViewBinder<T extends EarnBeanFragmentAdapter.ViewHolderItem1> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only in the error raised when the layout has no view with this
    // id.
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item1_banner, "field 'earnBeanFragmentItem1Banner'");
    target.earnBeanFragmentItem1Banner = finder.castView(view, R.id.earn_bean_fragment_item1_banner, "field 'earnBeanFragmentItem1Banner'");
  }

  @Override
  public void unbind(T target) {
    target.earnBeanFragmentItem1Banner = null;
  }
}
