/*
 * Binds the retry text and the progress layout of EarnBeanFragment by id, and nulls both on unbind
 * so the fragment keeps no view references after its view is gone.
 */
package com.nordetra.android.wlandialer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class EarnBeanFragment$$ViewBinder<T extends EarnBeanFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field text if the id is missing, and castView
    // converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.earnbean_retry, "field 'earnbeanRetry'");
    target.earnbeanRetry = finder.castView(view, R.id.earnbean_retry, "field 'earnbeanRetry'");
    view = finder.findRequiredView(source, R.id.earnbean_progress, "field 'earnbeanProgress'");
    target.earnbeanProgress = finder.castView(view, R.id.earnbean_progress, "field 'earnbeanProgress'");
  }

  @Override
  public void unbind(T target) {
    target.earnbeanRetry = null;
    target.earnbeanProgress = null;
  }
}
