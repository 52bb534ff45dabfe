/*
 * Finds the main picture and its description view of a RecommandType4ViewHolder in source, casts
 * each to its field's type, and unbind nulls both.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class FindRecommandAdapter$RecommandType4ViewHolder$$ViewBinder<T extends FindRecommandAdapter.RecommandType4ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted field name when the id is not under source, so both
    // views must be present in the item layout.
    view = finder.findRequiredView(source, R.id.recommand_img_type4pic, "field 'recommandImgType4pic'");
    target.recommandImgType4pic = finder.castView(view, R.id.recommand_img_type4pic, "field 'recommandImgType4pic'");
    view = finder.findRequiredView(source, R.id.recommand_img_type4picdes, "field 'recommandImgType4picdes'");
    target.recommandImgType4picdes = finder.castView(view, R.id.recommand_img_type4picdes, "field 'recommandImgType4picdes'");
  }

  @Override public void unbind(T target) {
    target.recommandImgType4pic = null;
    target.recommandImgType4picdes = null;
  }
}
