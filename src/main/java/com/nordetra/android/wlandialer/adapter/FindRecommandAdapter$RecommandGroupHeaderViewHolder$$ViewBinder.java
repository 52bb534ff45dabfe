/*
 * Binds the one title view of a RecommandGroupHeaderViewHolder from source by resource id, casting
 * it to the field's type, and unbind sets that field back to null.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class FindRecommandAdapter$RecommandGroupHeaderViewHolder$$ViewBinder<T extends FindRecommandAdapter.RecommandGroupHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws, naming the field, if source has no view with this id.
    view = finder.findRequiredView(source, R.id.recommand_txt_groupheadertitle, "field 'recommandTxtGroupheadertitle'");
    target.recommandTxtGroupheadertitle = finder.castView(view, R.id.recommand_txt_groupheadertitle, "field 'recommandTxtGroupheadertitle'");
  }

  @Override public void unbind(T target) {
    target.recommandTxtGroupheadertitle = null;
  }
}
