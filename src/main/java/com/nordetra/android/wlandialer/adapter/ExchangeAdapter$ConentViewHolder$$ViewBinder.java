/*
 * Connects the six views of a product row to the matching fields of a ConentViewHolder: the
 * picture, name, type, value, description container and buy button. unbind sets each field back to
 * null.
 */
package com.nordetra.android.wlandialer.adapter;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class ExchangeAdapter$ConentViewHolder$$ViewBinder<T extends ExchangeAdapter.ConentViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each findRequiredView call fails with the quoted field name when its id is missing from
        // the source, so a layout lacking any of the six ids cannot be bound. castView converts
        // each view to its field's type, for example a LinearLayout for exchangeLlDescription and
        // a TextView for exchangeBtnBuy.
        target.exchangeImgProductpic = finder.castView(finder.findRequiredView(source, R.id.exchange_img_productpic, "field 'exchangeImgProductpic'"), R.id.exchange_img_productpic, "field 'exchangeImgProductpic'");
        target.exchangeTxtProductname = finder.castView(finder.findRequiredView(source, R.id.exchange_txt_productname, "field 'exchangeTxtProductname'"), R.id.exchange_txt_productname, "field 'exchangeTxtProductname'");
        target.exchangeTxtProducttype = finder.castView(finder.findRequiredView(source, R.id.exchange_txt_producttype, "field 'exchangeTxtProducttype'"), R.id.exchange_txt_producttype, "field 'exchangeTxtProducttype'");
        target.exchangeTxtProductvalue = finder.castView(finder.findRequiredView(source, R.id.exchange_txt_productvalue, "field 'exchangeTxtProductvalue'"), R.id.exchange_txt_productvalue, "field 'exchangeTxtProductvalue'");
        target.exchangeLlDescription = finder.castView(finder.findRequiredView(source, R.id.exchange_ll_description, "field 'exchangeLlDescription'"), R.id.exchange_ll_description, "field 'exchangeLlDescription'");
        target.exchangeBtnBuy = finder.castView(finder.findRequiredView(source, R.id.exchange_btn_buy, "field 'exchangeBtnBuy'"), R.id.exchange_btn_buy, "field 'exchangeBtnBuy'");
    }

    @Override public void unbind(T target) {
        // Clears the same six fields that bind sets, in the same order.
        target.exchangeImgProductpic = null;
        target.exchangeTxtProductname = null;
        target.exchangeTxtProducttype = null;
        target.exchangeTxtProductvalue = null;
        target.exchangeLlDescription = null;
        target.exchangeBtnBuy = null;
    }
}
