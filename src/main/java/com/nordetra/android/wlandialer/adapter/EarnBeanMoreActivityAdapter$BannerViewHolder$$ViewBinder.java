/*
 * Connects a banner holder's image field to the view with id earn_bean_more_item1_img inside the
 * source through the ButterKnife finder, and clears that field again when unbind is called.
 */
package com.nordetra.android.wlandialer.adapter;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class EarnBeanMoreActivityAdapter$BannerViewHolder$$ViewBinder<T extends EarnBeanMoreActivityAdapter.BannerViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.earnBeanMoreItem1Img = finder.castView(finder.findRequiredView(source, R.id.earn_bean_more_item1_img, "field 'earnBeanMoreItem1Img'"), R.id.earn_bean_more_item1_img, "field 'earnBeanMoreItem1Img'");
    }

    @Override public void unbind(T target) {
        target.earnBeanMoreItem1Img = null;
    }
}
