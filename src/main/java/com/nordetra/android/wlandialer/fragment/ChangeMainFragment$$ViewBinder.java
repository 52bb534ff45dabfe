/*
 * Binds the fragment's retry text view and progress layout by id, casting each to its field type,
 * and sets both fields back to null on unbind so the fragment no longer holds those views.
 */
package com.nordetra.android.wlandialer.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class ChangeMainFragment$$ViewBinder<T extends ChangeMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent from the inflated
    // layout, so the layout must contain both ids.
    view = finder.findRequiredView(source, R.id.change_retry, "field 'changeRetry'");
    target.changeRetry = finder.castView(view, R.id.change_retry, "field 'changeRetry'");
    view = finder.findRequiredView(source, R.id.change_progress, "field 'changeProgress'");
    target.changeProgress = finder.castView(view, R.id.change_progress, "field 'changeProgress'");
  }

  @Override public void unbind(T target) {
    target.changeRetry = null;
    target.changeProgress = null;
  }
}
