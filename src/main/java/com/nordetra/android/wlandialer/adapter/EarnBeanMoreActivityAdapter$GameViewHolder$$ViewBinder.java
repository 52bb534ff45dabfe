/*
 * Fills the five view fields of a game row holder from the source layout through ButterKnife: the
 * icon, two title lines, the size text and the download button. unbind sets them all back to null,
 * so the holder stops referring to the row's views.
 */
package com.nordetra.android.wlandialer.adapter;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class EarnBeanMoreActivityAdapter$GameViewHolder$$ViewBinder<T extends EarnBeanMoreActivityAdapter.GameViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails with the quoted field description when the id is absent from the
        // layout, and castView converts the found view to the field's declared type.
        target.earnBeanMoreItem2Img = finder.castView(finder.findRequiredView(source, R.id.earn_bean_more_item2_img, "field 'earnBeanMoreItem2Img'"), R.id.earn_bean_more_item2_img, "field 'earnBeanMoreItem2Img'");
        target.earnBeanMoreItem2Title1 = finder.castView(finder.findRequiredView(source, R.id.earn_bean_more_item2_title1, "field 'earnBeanMoreItem2Title1'"), R.id.earn_bean_more_item2_title1, "field 'earnBeanMoreItem2Title1'");
        target.earnBeanMoreItem2Title2 = finder.castView(finder.findRequiredView(source, R.id.earn_bean_more_item2_title2, "field 'earnBeanMoreItem2Title2'"), R.id.earn_bean_more_item2_title2, "field 'earnBeanMoreItem2Title2'");
        target.earnBeanMoreItem2Size = finder.castView(finder.findRequiredView(source, R.id.earn_bean_more_item2_size, "field 'earnBeanMoreItem2Size'"), R.id.earn_bean_more_item2_size, "field 'earnBeanMoreItem2Size'");
        target.earnBeanMoreItem2Load = finder.castView(finder.findRequiredView(source, R.id.earn_bean_more_item2_load, "field 'earnBeanMoreItem2Load'"), R.id.earn_bean_more_item2_load, "field 'earnBeanMoreItem2Load'");
    }

    @Override public void unbind(T target) {
        // Mirrors bind field by field, so a field added to bind needs a matching null here.
        target.earnBeanMoreItem2Img = null;
        target.earnBeanMoreItem2Title1 = null;
        target.earnBeanMoreItem2Title2 = null;
        target.earnBeanMoreItem2Size = null;
        target.earnBeanMoreItem2Load = null;
    }
}
