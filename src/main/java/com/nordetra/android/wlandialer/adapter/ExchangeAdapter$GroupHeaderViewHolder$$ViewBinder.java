/*
 * Connects the header holder's title field to the view with id exchange_txt_grouptitle inside the
 * source through ButterKnife, and clears the field in unbind.
 */
package com.nordetra.android.wlandialer.adapter;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class ExchangeAdapter$GroupHeaderViewHolder$$ViewBinder<T extends ExchangeAdapter.GroupHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Fails with the quoted field description if the layout lacks that id.
        target.exchangeTxtGrouptitle = finder.castView(finder.findRequiredView(source, R.id.exchange_txt_grouptitle, "field 'exchangeTxtGrouptitle'"), R.id.exchange_txt_grouptitle, "field 'exchangeTxtGrouptitle'");
    }

    @Override public void unbind(T target) {
        target.exchangeTxtGrouptitle = null;
    }
}
