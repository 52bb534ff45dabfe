/*
 * Binds the three feedback views of a FeedBackActivity. bind looks up each required view by its
 * resource id in the source and casts it into the matching field, and unbind clears those same
 * three fields.
 */
package com.nordetra.android.wlandialer.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class FeedBackActivity$$ViewBinder<T extends FeedBackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feedback_title, "field 'feedbackTitle'");
    target.feedbackTitle = finder.castView(view, R.id.feedback_title, "field 'feedbackTitle'");
    view = finder.findRequiredView(source, R.id.feedback_text, "field 'feedbackText'");
    target.feedbackText = finder.castView(view, R.id.feedback_text, "field 'feedbackText'");
    view = finder.findRequiredView(source, R.id.feedback_phone, "field 'feedbackPhone'");
    target.feedbackPhone = finder.castView(view, R.id.feedback_phone, "field 'feedbackPhone'");
  }

  /**
   * Clearing the fields drops the target's references to the views, so the three assignments must
   * mirror the ones in bind.
   */
  @Override public void unbind(T target) {
    target.feedbackTitle = null;
    target.feedbackText = null;
    target.feedbackPhone = null;
  }
}
