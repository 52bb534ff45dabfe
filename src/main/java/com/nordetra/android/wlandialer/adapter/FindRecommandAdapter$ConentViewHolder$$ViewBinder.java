/*
 * Copies six child views of a list item into the matching fields of a ConentViewHolder and clears
 * them again. bind looks each view up by resource id under source and casts it to its field's
 * type; unbind nulls the same six fields, so the holder drops its view references.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class FindRecommandAdapter$ConentViewHolder$$ViewBinder<T extends FindRecommandAdapter.ConentViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Fields are filled in order; because findRequiredView throws when an id is absent from source,
   * a missing view stops binding partway, leaving earlier fields set and later ones untouched. The
   * quoted field name only appears in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.exchange_img_productpic, "field 'exchangeImgProductpic'");
    target.exchangeImgProductpic = finder.castView(view, R.id.exchange_img_productpic, "field 'exchangeImgProductpic'");
    view = finder.findRequiredView(source, R.id.exchange_txt_productname, "field 'exchangeTxtProductname'");
    target.exchangeTxtProductname = finder.castView(view, R.id.exchange_txt_productname, "field 'exchangeTxtProductname'");
    view = finder.findRequiredView(source, R.id.exchange_txt_producttype, "field 'exchangeTxtProducttype'");
    target.exchangeTxtProducttype = finder.castView(view, R.id.exchange_txt_producttype, "field 'exchangeTxtProducttype'");
    view = finder.findRequiredView(source, R.id.exchange_txt_productvalue, "field 'exchangeTxtProductvalue'");
    target.exchangeTxtProductvalue = finder.castView(view, R.id.exchange_txt_productvalue, "field 'exchangeTxtProductvalue'");
    view = finder.findRequiredView(source, R.id.exchange_ll_description, "field 'exchangeLlDescription'");
    target.exchangeLlDescription = finder.castView(view, R.id.exchange_ll_description, "field 'exchangeLlDescription'");
    view = finder.findRequiredView(source, R.id.exchange_btn_buy, "field 'exchangeBtnBuy'");
    target.exchangeBtnBuy = finder.castView(view, R.id.exchange_btn_buy, "field 'exchangeBtnBuy'");
  }

  /**
   * Nulls exactly the fields bind assigns, so a field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.exchangeImgProductpic = null;
    target.exchangeTxtProductname = null;
    target.exchangeTxtProducttype = null;
    target.exchangeTxtProductvalue = null;
    target.exchangeLlDescription = null;
    target.exchangeBtnBuy = null;
  }
}
