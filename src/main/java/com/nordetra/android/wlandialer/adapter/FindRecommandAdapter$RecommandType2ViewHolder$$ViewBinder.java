/*
 * Attaches the three tab views of a RecommandType2ViewHolder, located by resource id inside source
 * and cast to each field's type, and clears all three in unbind.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class FindRecommandAdapter$RecommandType2ViewHolder$$ViewBinder<T extends FindRecommandAdapter.RecommandType2ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Tabs are bound in order one, two, three; a missing or wrongly typed view throws at that step,
   * and the fields bound before it stay set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recommand_txt_type2tab1_pic, "field 'recommandTxtType2tab1Pic'");
    target.recommandTxtType2tab1Pic = finder.castView(view, R.id.recommand_txt_type2tab1_pic, "field 'recommandTxtType2tab1Pic'");
    view = finder.findRequiredView(source, R.id.recommand_txt_type2tab2_pic, "field 'recommandTxtType2tab2Pic'");
    target.recommandTxtType2tab2Pic = finder.castView(view, R.id.recommand_txt_type2tab2_pic, "field 'recommandTxtType2tab2Pic'");
    view = finder.findRequiredView(source, R.id.recommand_txt_type2tab3_pic, "field 'recommandTxtType2tab3Pic'");
    target.recommandTxtType2tab3Pic = finder.castView(view, R.id.recommand_txt_type2tab3_pic, "field 'recommandTxtType2tab3Pic'");
  }

  /**
   * Releases the three tab references in the same order bind set them.
   */
  @Override public void unbind(T target) {
    target.recommandTxtType2tab1Pic = null;
    target.recommandTxtType2tab2Pic = null;
    target.recommandTxtType2tab3Pic = null;
  }
}
