/*
 * Stores the single separator view of a SaperatorViewHolder, found by resource id under source,
 * and clears it in unbind.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class FindRecommandAdapter$SaperatorViewHolder$$ViewBinder<T extends FindRecommandAdapter.SaperatorViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recommand_img_seperator, "field 'recommandImgSeperator'");
    // Assigned without castView, so the field takes the view as a plain View.
    target.recommandImgSeperator = view;
  }

  @Override public void unbind(T target) {
    target.recommandImgSeperator = null;
  }
}
