/*
 * Fills the picture and title fields of a RecommandType1ViewHolder from views found under source,
 * and unbind resets both to null.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class FindRecommandAdapter$RecommandType1ViewHolder$$ViewBinder<T extends FindRecommandAdapter.RecommandType1ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The picture is looked up first; if it is missing, findRequiredView throws before the title
   * field is touched.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recommand_img_type1pic, "field 'recommandImgType1pic'");
    target.recommandImgType1pic = finder.castView(view, R.id.recommand_img_type1pic, "field 'recommandImgType1pic'");
    view = finder.findRequiredView(source, R.id.recommand_txt_type1title, "field 'recommandTxtType1title'");
    target.recommandTxtType1title = finder.castView(view, R.id.recommand_txt_type1title, "field 'recommandTxtType1title'");
  }

  /**
   * Clears both references so the holder no longer keeps the item views.
   */
  @Override public void unbind(T target) {
    target.recommandImgType1pic = null;
    target.recommandTxtType1title = null;
  }
}
