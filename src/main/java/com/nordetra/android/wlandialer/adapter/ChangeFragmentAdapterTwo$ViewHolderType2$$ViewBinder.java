/*
 * Links the six view fields of ChangeFragmentAdapterTwo.ViewHolderType2 to children of its
 * inflated change_fragment_item3 row, and clears them again. ButterKnife.bind in the holder's
 * constructor runs bind, and the adapter then writes an image, three texts and a left padding into
 * these fields for groups of type 1 and 2.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class ChangeFragmentAdapterTwo$ViewHolderType2$$ViewBinder<T extends ChangeFragmentAdapterTwo.ViewHolderType2> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each id under source and casts the result to the field's type. If any of the six ids
   * is missing or names a view of another class, an exception naming the quoted field is thrown
   * and the holder is not built.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.change_fragment_item3_img_top, "field 'changeFragmentItem3ImgTop'");
    target.changeFragmentItem3ImgTop = finder.castView(view, R.id.change_fragment_item3_img_top, "field 'changeFragmentItem3ImgTop'");
    view = finder.findRequiredView(source, R.id.change_fragment_item3_tv1, "field 'changeFragmentItem3Tv1'");
    target.changeFragmentItem3Tv1 = finder.castView(view, R.id.change_fragment_item3_tv1, "field 'changeFragmentItem3Tv1'");
    view = finder.findRequiredView(source, R.id.change_fragment_item3_tv2, "field 'changeFragmentItem3Tv2'");
    target.changeFragmentItem3Tv2 = finder.castView(view, R.id.change_fragment_item3_tv2, "field 'changeFragmentItem3Tv2'");
    view = finder.findRequiredView(source, R.id.change_fragment_item3_text_bom, "field 'changeFragmentItem3TextBom'");
    target.changeFragmentItem3TextBom = finder.castView(view, R.id.change_fragment_item3_text_bom, "field 'changeFragmentItem3TextBom'");
    view = finder.findRequiredView(source, R.id.change_fragment_item3_ly, "field 'changeFragmentItem3Ly'");
    target.changeFragmentItem3Ly = finder.castView(view, R.id.change_fragment_item3_ly, "field 'changeFragmentItem3Ly'");
    view = finder.findRequiredView(source, R.id.change_fragment_item3_parent, "field 'changeFragmentItem3Parent'");
    target.changeFragmentItem3Parent = finder.castView(view, R.id.change_fragment_item3_parent, "field 'changeFragmentItem3Parent'");
  }

  /**
   * Nulls all six fields, undoing bind in full.
   */
  @Override public void unbind(T target) {
    target.changeFragmentItem3ImgTop = null;
    target.changeFragmentItem3Tv1 = null;
    target.changeFragmentItem3Tv2 = null;
    target.changeFragmentItem3TextBom = null;
    target.changeFragmentItem3Ly = null;
    target.changeFragmentItem3Parent = null;
  }
}
