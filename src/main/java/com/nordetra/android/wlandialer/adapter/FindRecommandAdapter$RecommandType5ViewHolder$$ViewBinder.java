/*
 * Ties the picture and its description text of a RecommandType5ViewHolder to views under source by
 * resource id, and unbind sets both fields to null.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class FindRecommandAdapter$RecommandType5ViewHolder$$ViewBinder<T extends FindRecommandAdapter.RecommandType5ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required: an absent id, or a view that cannot be cast to the field's type,
    // makes the binder throw, naming that field.
    view = finder.findRequiredView(source, R.id.recommand_img_type5pic, "field 'recommandImgType5pic'");
    target.recommandImgType5pic = finder.castView(view, R.id.recommand_img_type5pic, "field 'recommandImgType5pic'");
    view = finder.findRequiredView(source, R.id.recommand_txt_type5picdes, "field 'recommandTxtType5picdes'");
    target.recommandTxtType5picdes = finder.castView(view, R.id.recommand_txt_type5picdes, "field 'recommandTxtType5picdes'");
  }

  @Override public void unbind(T target) {
    target.recommandImgType5pic = null;
    target.recommandTxtType5picdes = null;
  }
}
