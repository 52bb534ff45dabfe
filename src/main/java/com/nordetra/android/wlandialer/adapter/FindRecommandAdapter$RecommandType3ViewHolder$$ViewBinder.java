/*
 * Binds a picture, a separator and a title of a RecommandType3ViewHolder from source, and unbind
 * clears all three.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class FindRecommandAdapter$RecommandType3ViewHolder$$ViewBinder<T extends FindRecommandAdapter.RecommandType3ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recommand_img_type3pic, "field 'recommandImgType3pic'");
    target.recommandImgType3pic = finder.castView(view, R.id.recommand_img_type3pic, "field 'recommandImgType3pic'");
    // Looked up like the others but stored without a cast, so its field holds a plain View.
    view = finder.findRequiredView(source, R.id.recommand_view_saperator, "field 'recommandViewSaperator'");
    target.recommandViewSaperator = view;
    // The title comes last, so an absent title id throws only after the picture and separator are
    // already assigned.
    view = finder.findRequiredView(source, R.id.recommand_txt_type3title, "field 'recommandTxtType3title'");
    target.recommandTxtType3title = finder.castView(view, R.id.recommand_txt_type3title, "field 'recommandTxtType3title'");
  }

  @Override public void unbind(T target) {
    target.recommandImgType3pic = null;
    target.recommandViewSaperator = null;
    target.recommandTxtType3title = null;
  }
}
