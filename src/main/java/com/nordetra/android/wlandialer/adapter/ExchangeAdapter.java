/*
 * Lists 50 rows in a RecyclerView, with one group header followed by three product rows,
 * repeating. getItemViewType maps each position to position % 4. onCreateViewHolder turns type 0
 * into a header holder and any other type into a product holder, and each holder binds its views
 * with ButterKnife.
 */
package com.nordetra.android.wlandialer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

public class ExchangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        try {
            // Position 8 gives type 0 and a header; positions 9, 10 and 11 give types 1, 2 and 3,
            // which all fall to the default branch as product rows.
            switch (viewType) {
                case 0:
                    View view0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.exchange_item_groupheader, null);
                    viewHolder = new GroupHeaderViewHolder(view0);
                    break;
                default:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exchange_item_groupcontent, null);
                    viewHolder = new ConentViewHolder(view);
                    break;
            }

        } catch (Exception e) {
            // An inflation or binding failure is only logged, and the method then returns null.
            LogTool.e(e);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }
    @Override
    public int getItemCount() {
        // A fixed count that is not tied to any data.
        return 50;
    }

    @Override
    public int getItemViewType(int position) {
        // With 50 rows this puts headers at positions 0, 4, and so on up to 48, thirteen in all.
        return position % 4;
    }

    static class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.exchange_txt_grouptitle)
        TextView exchangeTxtGrouptitle;

        GroupHeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Product row holder with a picture, a name, a type, a value, a description container and a
     * buy button.
     */
    static class ConentViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.exchange_img_productpic)
        ImageView exchangeImgProductpic;
        @Bind(R.id.exchange_txt_productname)
        TextView exchangeTxtProductname;
        @Bind(R.id.exchange_txt_producttype)
        TextView exchangeTxtProducttype;
        @Bind(R.id.exchange_txt_productvalue)
        TextView exchangeTxtProductvalue;
        @Bind(R.id.exchange_ll_description)
        LinearLayout exchangeLlDescription;
        @Bind(R.id.exchange_btn_buy)
        TextView exchangeBtnBuy;

        ConentViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
