/*
 * Connects NewVersionGuidFragment's guidimg image view as a required view when bound, and nulls
 * that field on unbind.
 */
package com.nordetra.android.wlandialer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class NewVersionGuidFragment$$ViewBinder<T extends NewVersionGuidFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.guidimg, "field 'guidimg'");
    target.guidimg = finder.castView(view, R.id.guidimg, "field 'guidimg'");
  }

  @Override public void unbind(T target) {
    target.guidimg = null;
  }
}
