package com.nordetra.android.wlandialer.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

/**
 * Assigns the banner view to the holder by id; a missing view fails with the field name in the
 * message.
 */
public class BuyTimeCardAdapter$HolderItem1$$ViewBinder<T extends BuyTimeCardAdapter.HolderItem1> implements ButterKnife.ViewBinder<T> {
    /** Finds and binds the views from the view hierarchy to the specified target. */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View obj = finder.findRequiredView(source, R.id.buy_card_recycler_item1_banner, "field 'buyCardRecyclerItem1Banner'");
        target.buyCardRecyclerItem1Banner = finder.castView(obj, R.id.buy_card_recycler_item1_banner, "field 'buyCardRecyclerItem1Banner'");
    }

    /** Unbinds all views from the target. */
    @Override
    public void unbind(T target) {
        // Dropping the reference lets the holder release the view.
        target.buyCardRecyclerItem1Banner = null;
    }
}
