/*
 * Shows the goods of one category group in a RecyclerView and picks the row layout from that
 * group's type. getItemViewType, onBindViewHolder and onClick all read
 * sections.get(sectionIndex).getInfo().getType(). A type of 3 leads to view type 0 and a
 * change_fragment_item2 row, 1 or 2 lead to view type 1 and a change_fragment_item3 row, and any
 * other value leads to an empty placeholder. onCreateViewHolder stores the Context that binding
 * needs, so a holder must be created before any bind. Taps reach the adapter itself, which reads
 * the position from the view tag.
 */
package com.nordetra.android.wlandialer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.CategoryResponse;
import com.nordetra.android.wlandialer.util.DisplayUtil;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表适配器
 * 按分组类型使用不同布局
 */
public class ChangeFragmentAdapterTwo extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Set only in onCreateViewHolder and null before that; adjustItemHeight and the rounded-corner
     * radius both read it.
     */
    private Context context;
    private OnItemClickListener itemClickListener;
    private int position;
    /**
     * The constructor stores the caller's list itself, not a copy, and its size is the row count.
     */
    private List<CategoryResponse.CategoryData.CategoryGroup.CategoryGoods> items = new ArrayList<>();
    /**
     * Only the entry at sectionIndex is read. Its type decides the view type, the bind branch and
     * the type sent to the click listener.
     */
    private List<CategoryResponse.CategoryData.CategoryGroup> sections = new ArrayList<>();
    //分组类型为3时的布局类型
    private final int typeOneCents = 0;

    //分组类型为1、2时的布局类型
    private final int typeTwoItem = 1;
    /**
     * Must be a valid index into sections. getItemViewType and onClick read it without catching,
     * while onBindViewHolder only logs the failure.
     */
    private final int sectionIndex;

    public ChangeFragmentAdapterTwo(List<CategoryResponse.CategoryData.CategoryGroup.CategoryGoods> list, int sectionIndex, List<CategoryResponse.CategoryData.CategoryGroup> categoryGroups) {
        this.items = list;
        this.sectionIndex = sectionIndex;
        this.sections = categoryGroups;
    }

    /**
     * 根据屏幕动态适配控件高度
     */
    private void adjustItemHeight(View view, int item) {
        // Passes 720, the requested size and the context to WlanUtils.computeScaledSize, and
        // stores the result as the height in the view's existing layout params. Any exception,
        // including null params, is logged and the view keeps its old height.
        try {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = WlanUtils.computeScaledSize(720, item, context);
            view.setLayoutParams(params);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        this.position = position;
        // The result depends only on the group, so every row in this adapter shares one view type.
        int sectionType = sections.get(sectionIndex).getInfo().getType();
        switch (sectionType) {
            case 1:
            case 2:
                return typeTwoItem;

            case 3:
                return typeOneCents;

            // For example, type 5 returns view type 2. onCreateViewHolder does not match that and
            // builds an empty View holder, and the switch in onBindViewHolder skips it too.
            default:
                //没有对应的布局
                return 2;

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // The position is boxed into the tag for onClick to read back. It is set again on each
            // bind, so a recycled holder reports its new row.
            holder.itemView.setTag(Integer.valueOf(position));
            holder.itemView.setOnClickListener(this);
            // Views are written only when the list is non-empty and the entry has a non-null image
            // URL; otherwise this bind leaves them untouched.
            if (items.size() > 0 && items.get(position).getImg() != null && items.get(position) != null) {
                String image = items.get(position).getImg();
                String infoText = items.get(position).getGoodsName();
                StringBuilder mibi = new StringBuilder();
                // Joins point amount, point unit, "+", ticket amount and ticket unit with no
                // spaces; for example, 100, "pts", 2 and "tk" give "100pts+2tk".
                mibi.append(items.get(position).getNeedPoint()).append(items.get(position).getPointUnit())
                        .append("+").append(items.get(position).getNeedTicket()).append(items.get(position).getTicketUnit());
                String suggestprice = mibi.toString();
                String goodTag = items.get(position).getStatusDesc();

                // Uses the wifidefault drawable while loading, for an empty URL and on failure. It
                // clears the view before each load so a recycled row drops its old picture, caches
                // in memory and on disk, and rounds corners by 5 dp converted to pixels.
                final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.wifidefault).
                        showImageForEmptyUri(R.drawable.wifidefault)
                        .showImageOnFail(R.drawable.wifidefault).resetViewBeforeLoading(true)
                        .cacheInMemory(true).displayer(new RoundedBitmapDisplayer(DisplayUtil.dpToPx(context, 5.0F)))
                        .cacheOnDisk(true).build();

                // Switches on the same group type as getItemViewType, so each cast below matches
                // the holder that onCreateViewHolder built for that type.
                int typeP = sections.get(sectionIndex).getInfo().getType();

                switch (typeP) {

                    case 3:
                        // For type 3 the image, name, price and status are filled first. The four
                        // views then get heights 212, 36, 25 and 50 through adjustItemHeight, and
                        // only this layout has its heights set in code.
                        ImageLoader.getInstance().displayImage(image, ((OneCentsShoppingViewHolder) holder).changeFragmentItem2Img, options);
                        ((OneCentsShoppingViewHolder) holder).changeFragmentItem2Tv1.setText(infoText);
                        ((OneCentsShoppingViewHolder) holder).changeFragmentItem2Tv2.setText(suggestprice);
                        ((OneCentsShoppingViewHolder) holder).changeFragmentItem2Bom.setText(goodTag);
                        //适配控件高度
                        adjustItemHeight(((OneCentsShoppingViewHolder) holder).changeFragmentItem2Img, 212);
                        adjustItemHeight(((OneCentsShoppingViewHolder) holder).changeFragmentItem2Tv1, 36);
                        adjustItemHeight(((OneCentsShoppingViewHolder) holder).changeFragmentItem2Tv2, 25);
                        adjustItemHeight(((OneCentsShoppingViewHolder) holder).changeFragmentItem2Bom, 50);
                        break;
                    // Types 1 and 2 share one layout. Its inner LinearLayout gets a left padding
                    // of 10, which setPadding takes as raw pixels, not dp.
                    case 1:
                    case 2:
                        ((ViewHolderType2) holder).changeFragmentItem3Ly.setPadding(10, 0, 0, 0);
                        ImageLoader.getInstance().displayImage(image, ((ViewHolderType2) holder).changeFragmentItem3ImgTop, options);
                        ((ViewHolderType2) holder).changeFragmentItem3Tv1.setText(infoText);
                        ((ViewHolderType2) holder).changeFragmentItem3Tv2.setText(suggestprice);
                        ((ViewHolderType2) holder).changeFragmentItem3TextBom.setText(goodTag);
                        break;
                    default:
                        break;

                }
            }
        } catch (Exception e) {
            // Any failure in the row, such as a bad index or a mismatched cast, is logged, and the
            // rest of that row's binding is skipped.
            LogTool.e(e);
        }

    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The tag holds the Integer set in onBindViewHolder, so this cast unboxes it.
            itemClickListener.onItemClick(v, (int) v.getTag(), sections.get(sectionIndex).getInfo().getType());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            context = parent.getContext();
            switch (viewType) {
                case 0:
                    // Inflated without a parent, so the row root's own layout_width and
                    // layout_height are not applied and RecyclerView assigns default layout
                    // params.
                    View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_fragment_item2, null);
                    return new OneCentsShoppingViewHolder(view1);
                case 1:
                    View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_fragment_item3, null);
                    return new ViewHolderType2(view2);
                // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
                // bare View shows nothing.
                default:
                    //没有对应的布局，使用空视图
                    return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                    };
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        // Any other type gets an empty holder above. Only an inflate error returns null.
        return null;
    }

    /**
     * type is the group type from sections, not the adapter's view type.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, int type);
    }

    static class OneCentsShoppingViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.change_fragment_item2_img)
        ImageView changeFragmentItem2Img;
        @Bind(R.id.change_fragment_item2_tv1)
        TextView changeFragmentItem2Tv1;
        @Bind(R.id.change_fragment_item2_tv2)
        TextView changeFragmentItem2Tv2;
        @Bind(R.id.change_fragment_item2_rl)
        RelativeLayout changeFragmentItem2Rl;
        @Bind(R.id.change_fragment_item2_bom)
        TextView changeFragmentItem2Bom;

        OneCentsShoppingViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Row holder for change_fragment_item3, shared by group types 1 and 2.
     */
    static class ViewHolderType2 extends RecyclerView.ViewHolder {

        @Bind(R.id.change_fragment_item3_img_top)
        ImageView changeFragmentItem3ImgTop;
        @Bind(R.id.change_fragment_item3_tv1)
        TextView changeFragmentItem3Tv1;
        @Bind(R.id.change_fragment_item3_tv2)
        TextView changeFragmentItem3Tv2;
        @Bind(R.id.change_fragment_item3_text_bom)
        TextView changeFragmentItem3TextBom;
        @Bind(R.id.change_fragment_item3_ly)
        LinearLayout changeFragmentItem3Ly;
        @Bind(R.id.change_fragment_item3_parent)
        LinearLayout changeFragmentItem3Parent;

        ViewHolderType2(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
