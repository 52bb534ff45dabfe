/*
 * Binds the progress image and the changenews and morenews text views of a
 * RecommandType6ViewHolder, found by resource id under source, and unbind nulls all three fields.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class FindRecommandAdapter$RecommandType6ViewHolder$$ViewBinder<T extends FindRecommandAdapter.RecommandType6ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Views are bound in declaration order; the first missing id throws and leaves every later
    // field unset.
    view = finder.findRequiredView(source, R.id.recommand_img_type6progress, "field 'recommandImgType6progress'");
    target.recommandImgType6progress = finder.castView(view, R.id.recommand_img_type6progress, "field 'recommandImgType6progress'");
    view = finder.findRequiredView(source, R.id.recommand_txt_type6changenews, "field 'recommandTxtType6changenews'");
    target.recommandTxtType6changenews = finder.castView(view, R.id.recommand_txt_type6changenews, "field 'recommandTxtType6changenews'");
    view = finder.findRequiredView(source, R.id.recommand_txt_type6morenews, "field 'recommandTxtType6morenews'");
    target.recommandTxtType6morenews = finder.castView(view, R.id.recommand_txt_type6morenews, "field 'recommandTxtType6morenews'");
  }

  /**
   * Mirrors bind field for field so the holder keeps no view once unbound.
   */
  @Override public void unbind(T target) {
    target.recommandImgType6progress = null;
    target.recommandTxtType6changenews = null;
    target.recommandTxtType6morenews = null;
  }
}
