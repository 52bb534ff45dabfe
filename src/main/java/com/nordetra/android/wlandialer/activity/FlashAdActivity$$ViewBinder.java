/*
 * Wires a FlashAdActivity to its layout. bind fetches the ad image, the skip text and the skip
 * text's container by resource id from the source, casting each into the field of the same name,
 * and unbind sets the fields back to null.
 */
package com.nordetra.android.wlandialer.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class FlashAdActivity$$ViewBinder<T extends FlashAdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_img_flashad_image, "field 'mainImgFlashadImage'");
    target.mainImgFlashadImage = finder.castView(view, R.id.main_img_flashad_image, "field 'mainImgFlashadImage'");
    view = finder.findRequiredView(source, R.id.main_txt_flashad_skip, "field 'mainTxtFlashadSkip'");
    target.mainTxtFlashadSkip = finder.castView(view, R.id.main_txt_flashad_skip, "field 'mainTxtFlashadSkip'");
    // FlashAdActivity makes this container visible once the ad image has loaded, while the skip
    // text takes the skip taps.
    view = finder.findRequiredView(source, R.id.main_txt_flashad_skip_container, "field 'mainTxtFlashadSkipContainer'");
    target.mainTxtFlashadSkipContainer = finder.castView(view, R.id.main_txt_flashad_skip_container, "field 'mainTxtFlashadSkipContainer'");
  }

  @Override public void unbind(T target) {
    target.mainImgFlashadImage = null;
    target.mainTxtFlashadSkip = null;
    target.mainTxtFlashadSkipContainer = null;
  }
}
