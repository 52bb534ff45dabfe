/*
 * Looks up the four views the activity's layout must contain by resource id, casts each to its
 * field's type and stores it on the target activity; unbind clears the same four fields.
 */
package com.nordetra.android.wlandialer.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.view.CustTitle;

public class EarnBeanMoreActivity$$ViewBinder<T extends EarnBeanMoreActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails if the id is absent from source, and its description string
   * names the affected field in the error; castView then converts the found view to the declared
   * field type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.earn_bean_more_title, "field 'earnBeanMoreTitle'");
    target.earnBeanMoreTitle = finder.castView(view, R.id.earn_bean_more_title, "field 'earnBeanMoreTitle'");
    view = finder.findRequiredView(source, R.id.earn_bean_more_rcy, "field 'earnBeanMoreRcy'");
    target.earnBeanMoreRcy = finder.castView(view, R.id.earn_bean_more_rcy, "field 'earnBeanMoreRcy'");
    view = finder.findRequiredView(source, R.id.more_retry, "field 'moreRetry'");
    target.moreRetry = finder.castView(view, R.id.more_retry, "field 'moreRetry'");
    view = finder.findRequiredView(source, R.id.more_progress, "field 'moreProgress'");
    target.moreProgress = finder.castView(view, R.id.more_progress, "field 'moreProgress'");
  }

  @Override public void unbind(T target) {
    target.earnBeanMoreTitle = null;
    target.earnBeanMoreRcy = null;
    target.moreRetry = null;
    target.moreProgress = null;
  }
}
