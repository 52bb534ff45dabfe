/*
 * Wires the five views of a ViewHolderItem4 row into its fields. bind finds each id in source,
 * casts the view to the field's type and assigns it. unbind sets the same five fields back to
 * null. The adapter's extra-offer rows read these fields only after bind has run.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class EarnBeanFragmentAdapterTwo$ViewHolderItem4$$ViewBinder<T extends EarnBeanFragmentAdapterTwo.ViewHolderItem4> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // When the id is absent, findRequiredView raises an error naming the quoted field instead of
    // returning null, so no field is left null after bind completes.
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item4_img, "field 'earnBeanFragmentItem4Img'");
    target.earnBeanFragmentItem4Img = (ImageView) finder.castView(view, R.id.earn_bean_fragment_item4_img, "field 'earnBeanFragmentItem4Img'");
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item4_tv1, "field 'earnBeanFragmentItem4Tv1'");
    target.earnBeanFragmentItem4Tv1 = (TextView) finder.castView(view, R.id.earn_bean_fragment_item4_tv1, "field 'earnBeanFragmentItem4Tv1'");
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item4_tv2, "field 'earnBeanFragmentItem4Tv2'");
    target.earnBeanFragmentItem4Tv2 = (TextView) finder.castView(view, R.id.earn_bean_fragment_item4_tv2, "field 'earnBeanFragmentItem4Tv2'");
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item4_tv3, "field 'earnBeanFragmentItem4Tv3'");
    target.earnBeanFragmentItem4Tv3 = (TextView) finder.castView(view, R.id.earn_bean_fragment_item4_tv3, "field 'earnBeanFragmentItem4Tv3'");
    // The container is cast to LinearLayout, so the layout must use that class under this id or
    // castView fails.
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item4_ly, "field 'earnBeanFragmentItem4Ly'");
    target.earnBeanFragmentItem4Ly = (LinearLayout) finder.castView(view, R.id.earn_bean_fragment_item4_ly, "field 'earnBeanFragmentItem4Ly'");
  }

  /**
   * The fields stay null until bind runs again on a new view.
   */
  @Override public void unbind(T target) {
    target.earnBeanFragmentItem4Img = null;
    target.earnBeanFragmentItem4Tv1 = null;
    target.earnBeanFragmentItem4Tv2 = null;
    target.earnBeanFragmentItem4Tv3 = null;
    target.earnBeanFragmentItem4Ly = null;
  }
}
