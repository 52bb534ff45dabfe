/*
 * Wires the five views of a ViewHolderItem3 row into its fields. bind finds each view by id in
 * source, casts it to the field's type and assigns it. unbind sets the same five fields back to
 * null. The adapter's group rows may read these fields only after bind has run, and they stay null
 * after unbind until bind runs again.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.view.AnimDownloadProgressButton;

public class EarnBeanFragmentAdapterTwo$ViewHolderItem3$$ViewBinder<T extends EarnBeanFragmentAdapterTwo.ViewHolderItem3> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error that names the quoted field instead of returning null when
    // the id is absent from source, so each assignment below gets a real view.
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item3_img, "field 'earnBeanFragmentItem3Img'");
    target.earnBeanFragmentItem3Img = (ImageView) finder.castView(view, R.id.earn_bean_fragment_item3_img, "field 'earnBeanFragmentItem3Img'");
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item3_tv1, "field 'earnBeanFragmentItem3Tv1'");
    target.earnBeanFragmentItem3Tv1 = (TextView) finder.castView(view, R.id.earn_bean_fragment_item3_tv1, "field 'earnBeanFragmentItem3Tv1'");
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item3_tv2, "field 'earnBeanFragmentItem3Tv2'");
    target.earnBeanFragmentItem3Tv2 = (TextView) finder.castView(view, R.id.earn_bean_fragment_item3_tv2, "field 'earnBeanFragmentItem3Tv2'");
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item3_load, "field 'earnBeanFragmentItem3Load'");
    // The load button is cast to the app's own progress button class, so the layout must declare
    // that class under this id or castView fails.
    target.earnBeanFragmentItem3Load = (AnimDownloadProgressButton) finder.castView(view, R.id.earn_bean_fragment_item3_load, "field 'earnBeanFragmentItem3Load'");
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item3_ly, "field 'earnBeanFragmentItem3Ly'");
    target.earnBeanFragmentItem3Ly = (LinearLayout) finder.castView(view, R.id.earn_bean_fragment_item3_ly, "field 'earnBeanFragmentItem3Ly'");
  }

  /**
   * Clearing every field drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.earnBeanFragmentItem3Img = null;
    target.earnBeanFragmentItem3Tv1 = null;
    target.earnBeanFragmentItem3Tv2 = null;
    target.earnBeanFragmentItem3Load = null;
    target.earnBeanFragmentItem3Ly = null;
  }
}
