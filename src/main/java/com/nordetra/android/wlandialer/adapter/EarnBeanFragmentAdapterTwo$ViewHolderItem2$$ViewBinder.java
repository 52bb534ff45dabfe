/*
 * Looks up the one required image view of a ViewHolderItem2 row by its id, casts it and stores it
 * in the holder's field, and unbind sets that field back to null so the holder no longer keeps the
 * view.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class EarnBeanFragmentAdapterTwo$ViewHolderItem2$$ViewBinder<T extends EarnBeanFragmentAdapterTwo.ViewHolderItem2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.earn_bean_fragment_item2_img, "field 'earnBeanFragmentItem2Img'");
    target.earnBeanFragmentItem2Img = finder.castView(view, R.id.earn_bean_fragment_item2_img, "field 'earnBeanFragmentItem2Img'");
  }

  @Override public void unbind(T target) {
    target.earnBeanFragmentItem2Img = null;
  }
}
