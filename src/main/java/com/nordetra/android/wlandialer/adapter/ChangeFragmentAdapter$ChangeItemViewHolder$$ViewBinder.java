/*
 * Fills the three fields of a ChangeItemViewHolder with views from its item layout when
 * ButterKnife binds it, and clears them on unbind. findRequiredView looks up each view by id in
 * source and reports the quoted field description if the view is absent; castView then casts the
 * view to the field's type.
 */
package com.nordetra.android.wlandialer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class ChangeFragmentAdapter$ChangeItemViewHolder$$ViewBinder<T extends ChangeFragmentAdapter.ChangeItemViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.view = (View) finder.findRequiredView(source, R.id.view, "field 'view'");
        target.changeFragmentTitleText = (TextView) finder.castView((View) finder
                .findRequiredView(source, R.id.change_fragment_title_text, "field 'changeFragmentTitleText'"), R.id.change_fragment_title_text, "field 'changeFragmentTitleText'");
        target.changeItemRcy = (RecyclerView) finder.castView((View) finder
                .findRequiredView(source, R.id.change_item_rcy, "field 'changeItemRcy'"), R.id.change_item_rcy, "field 'changeItemRcy'");
    }

    @Override
    public void unbind(T target) {
        // Unbinding sets all three fields back to null, so the holder keeps no references to the
        // old views.
        target.view = null;
        target.changeFragmentTitleText = null;
        target.changeItemRcy = null;
    }
}
