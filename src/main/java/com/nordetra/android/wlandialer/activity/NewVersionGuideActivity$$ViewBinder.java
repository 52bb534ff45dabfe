/*
 * Generated binder that finds the guide view pager by id when the guide activity binds, and sets
 * the field back to null on unbind.
 */
package com.nordetra.android.wlandialer.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class NewVersionGuideActivity$$ViewBinder<T extends NewVersionGuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup is required, so binding stops with an error if the layout has no view with this
    // id.
    view = finder.findRequiredView(source, R.id.guid_viewpager, "field 'guidViewpager'");
    target.guidViewpager = finder.castView(view, R.id.guid_viewpager, "field 'guidViewpager'");
  }

  @Override public void unbind(T target) {
    target.guidViewpager = null;
  }
}
