/*
 * Shows a list of MyLoginEntity items in a RecyclerView using three row layouts, picked by each
 * item's type. Types 0 and 1 show a count and a hint, with a different count colour for each type.
 * Type 9 shows the adapter-wide text set through setText, and any other type shows an icon and a
 * caption. The constructor inflates the count layout once to measure it, and onCreateViewHolder
 * copies those heights onto icon rows. Row clicks go through the adapter, which reads the item
 * type stored as the row's tag and passes it to the registered listener.
 */
package com.nordetra.android.wlandialer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.entity.MyLoginEntity;
import com.nordetra.android.wlandialer.util.DisplayUtil;

import java.util.List;

public class MyLoginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<MyLoginEntity> items;
    private MyLoginItemClickListener itemClickListener;
    private Context context;
    /**
     * Height of the measured count-row container, applied to icon-row containers; stays 0 if
     * measuring in the constructor fails.
     */
    private int layoutHeight = 0;
    /**
     * Height of the measured count text, applied to icon images; also stays 0 if measuring fails.
     */
    private int imageHeight = 0;
    /**
     * Shown on type-9 rows; setText only replaces it, so a row picks up a new value when it is
     * next bound.
     */
    private String text = "";

    public MyLoginAdapter(List<MyLoginEntity> items, Context context) {
        try {
            this.items = items;
            // Inflated with no parent and never attached; it exists only to be measured.
            View view = LayoutInflater.from(context).inflate(R.layout.my_login_item_type1, null);
            // Colour 0 is passed because this holder is only measured and never displayed.
            Item1ViewHolder item1ViewHolder = new Item1ViewHolder(view, 0);
            this.layoutHeight = DisplayUtil.measureViewHeight(item1ViewHolder.container);
            this.imageHeight = DisplayUtil.measureViewHeight(item1ViewHolder.count);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public void setItemClickListener(MyLoginItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setText(String str) {
        this.text = str;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // onClick casts this tag back to Integer, so it must hold the item type for every row,
            // including reused ones.
            holder.itemView.setTag(items.get(position).getItemType());
            holder.itemView.setOnClickListener(this);
            if (holder instanceof Item1ViewHolder) {
                Item1ViewHolder realViewHolder = (Item1ViewHolder) holder;
                MyLoginEntity item = items.get(position);
                // The count colour is not set here; it was fixed when the holder was created for
                // its type.
                realViewHolder.count.setText(String.valueOf(item.getCount()));
                realViewHolder.label.setText(item.getHint());
            } else if (holder instanceof Item2ViewHolder) {
                Item2ViewHolder realViewHolder = (Item2ViewHolder) holder;
                realViewHolder.icon.setImageResource(items.get(position).getImgId());
                realViewHolder.label.setText(items.get(position).getImgStr());
            } else if (holder instanceof Item3ViewHolder) {
                Item3ViewHolder realViewHolder = (Item3ViewHolder) holder;
                realViewHolder.label.setText(text);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The view type is the item's own type, the same value that onCreateViewHolder switches
        // on.
        return position > items.size() ? super.getItemViewType(position) : items.get(position).getItemType();
    }

    @Override
    public void onClick(View view) {
        if (null != itemClickListener) {
            // The listener receives the item type rather than the position, so two rows of the
            // same type report the same value.
            itemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Taken from the parent on each call and used only to look up colour resources.
        context = viewGroup.getContext();
        RecyclerView.ViewHolder vh = null;
        try {
            switch (type) {
                // Types 0 and 1 share the count layout and differ only in the colour given to the
                // count text.
                case 0:
                    View itemFood = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.my_login_item_type1, viewGroup, false);
                    vh = new Item1ViewHolder(itemFood, context.getResources().getColor(R.color.my_food_num));
                    break;
                case 1:
                    View itemBean = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.my_login_item_type1, viewGroup, false);
                    vh = new Item1ViewHolder(itemBean, context.getResources().getColor(R.color.my_bean_num));
                    break;
                case 9:
                    View itemLogin = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.my_login_item_type3, viewGroup, false);
                    vh = new Item3ViewHolder(itemLogin);
                    break;
                // Any other type, for example 5, gets an icon row whose container height and icon
                // height are forced to the measured count-row values, so both kinds of row line
                // up.
                default:
                    View itemOther = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.my_login_item_type2, viewGroup, false);
                    vh = new Item2ViewHolder(itemOther);
                    ViewGroup.LayoutParams cl = ((Item2ViewHolder) vh).container.getLayoutParams();
                    cl.height = layoutHeight;
                    ((Item2ViewHolder) vh).container.setLayoutParams(cl);
                    ViewGroup.LayoutParams il = ((Item2ViewHolder) vh).icon.getLayoutParams();
                    il.height = imageHeight;
                    ((Item2ViewHolder) vh).icon.setLayoutParams(il);
                    break;

            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        // Null if inflation or a lookup threw, since the exception is only logged.
        return vh;
    }

    public interface MyLoginItemClickListener {
        void onItemClick(View view, int type);
    }

    /**
     * Also built by the adapter's constructor, purely to measure the container and count views.
     */
    public class Item1ViewHolder extends RecyclerView.ViewHolder {
        public TextView count;
        public TextView label;
        public RelativeLayout container;

        public Item1ViewHolder(View viewItem, int color) {
            super(viewItem);
            try {
                count = (TextView) viewItem.findViewById(R.id.my_login_item1_t1);
                label = (TextView) viewItem.findViewById(R.id.my_login_item1_t2);
                container = (RelativeLayout) viewItem.findViewById(R.id.my_login_item1_ry);
                // Runs once per holder, so a reused holder keeps the colour of the type it was
                // created for.
                count.setTextColor(color);
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }

    public class Item2ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;
        public RelativeLayout container;

        public Item2ViewHolder(View viewItem) {
            super(viewItem);
            icon = (ImageView) viewItem.findViewById(R.id.my_login_item2_img);
            label = (TextView) viewItem.findViewById(R.id.my_login_item2_tv);
            container = (RelativeLayout) viewItem.findViewById(R.id.my_login_item2_ry);
        }
    }

    /**
     * Its label has no per-item data and displays the adapter's shared text.
     */
    public class Item3ViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public Item3ViewHolder(View viewItem) {
            super(viewItem);
            label = (TextView) viewItem.findViewById(R.id.my_login_item3_bt);
        }
    }
}
