/*
 * Copies the four child views of one card row (an image and three text views) into the matching
 * fields of a HolderItem2, and clears them again on unbind. ButterKnife.bind calls bind when the
 * holder is built, so the adapter can use these fields in onBindViewHolder without looking views
 * up.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class BuyTimeCardAdapter$HolderItem2$$ViewBinder<T extends BuyTimeCardAdapter.HolderItem2> implements ButterKnife.ViewBinder<T> {
    /** Finds and binds the views from the view hierarchy to the specified target. */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each lookup is required. If an id is missing from the row layout, the finder fails with
        // the quoted field description. The cast that follows fails the same way if the view type
        // does not match.
        View obj = finder.findRequiredView(source, R.id.buy_card_recycler_item2_img, "field 'buyCardRecyclerItem2Img'");
        target.buyCardRecyclerItem2Img = finder.<ImageView>castView(obj, R.id.buy_card_recycler_item2_img, "field 'buyCardRecyclerItem2Img'");
        obj = finder.findRequiredView(source, R.id.buy_card_recycler_item2_sales, "field 'buyCardRecyclerItem2Sales'");
        target.buyCardRecyclerItem2Sales = finder.<TextView>castView(obj, R.id.buy_card_recycler_item2_sales, "field 'buyCardRecyclerItem2Sales'");
        obj = finder.findRequiredView(source, R.id.buy_card_recycler_item2_time, "field 'buyCardRecyclerItem2Time'");
        target.buyCardRecyclerItem2Time = finder.<TextView>castView(obj, R.id.buy_card_recycler_item2_time, "field 'buyCardRecyclerItem2Time'");
        obj = finder.findRequiredView(source, R.id.buy_card_recycler_item2_num, "field 'buyCardRecyclerItem2Num'");
        target.buyCardRecyclerItem2Num = finder.<TextView>castView(obj, R.id.buy_card_recycler_item2_num, "field 'buyCardRecyclerItem2Num'");
    }

    /** Unbinds all views from the target. */
    @Override
    public void unbind(T target) {
        // Clearing the fields drops the holder's references to the row's views.
        target.buyCardRecyclerItem2Img = null;
        target.buyCardRecyclerItem2Sales = null;
        target.buyCardRecyclerItem2Time = null;
        target.buyCardRecyclerItem2Num = null;
    }
}
