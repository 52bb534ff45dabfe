/*
 * Shows a list of cards from a CardListResult as a two-column grid of image tiles, each with a
 * price, monthly sales and a validity label. onCreateViewHolder inflates each row and, on the way,
 * stores the Context and the tile size. onBindViewHolder relies on those stored values to set
 * padding by column and row, size the image and fill in the text. Images load asynchronously and
 * are cropped to the tile's aspect ratio before display. A click on a row passes the row's
 * position, saved in the view's tag, to the registered OnItemClickListener.
 */
package com.nordetra.android.wlandialer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.NordetraUtil;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.common.ViewUtil;
import com.nordetra.api.ctwifi.service.CardInfo;
import com.nordetra.api.ctwifi.service.CardListResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.HashMap;
import java.util.Map;

public class BuyTimeCardAdapter extends RecyclerView.Adapter implements View.OnClickListener {


    /**
     * Tile image size in pixels, set in createHolder and read during binding and image cropping.
     */
    private int itemWidth;
    private int itemHeight;
    private CardListResult dataSource;
    private Context context;

    private OnItemClickListener onItemClickListener;
    /**
     * Maps each image URL to the ImageView most recently bound to it, so the load callback can
     * find its target. If two cards share a URL, the later binding wins.
     */
    private Map<String, ImageView> imageViews = new HashMap<String, ImageView>();
    private int viewType;

    public BuyTimeCardAdapter(CardListResult dataSource) {
        this.dataSource = dataSource;
    }

    public HolderItem2 createHolder(ViewGroup parent, int viewType) {
        HolderItem2 holder = null;
        this.context = parent.getContext();
        // Two columns share the screen width minus 30dp of gaps. For example, a 1080px screen with
        // 30dp equal to 90px gives (1080-90)/2 = 495px wide. Then 495*280/333 = 416px high, a
        // fixed 333:280 ratio.
        itemWidth = (NordetraUtil.getScreenWidth(context) - NordetraUtil.dip2px(context, 30)) / 2;
        itemHeight = itemWidth * 280 / 333;
        // Inflated without a parent, so the row keeps no layout params from the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.buy_card_recyclerview_item2, null);
        holder = new HolderItem2(view);
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataSource.getCards().size();
    }


    @Override
    public int getItemViewType(int position) {
        // Every position reports its own view type. The value is also stored in a field.
        viewType = position;
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {

        try {
            // Every holder comes from createHolder, so the cast holds. Any exception is logged and
            // leaves the row partly bound.
            HolderItem2 holder = (HolderItem2) holder2;
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
            int total = getItemCount();
            // row is the number of grid rows, rounded up. With 5 cards, row = 3, and position 4
            // (4/2 = 2) is the last row. Even positions get 10dp on the left and 5dp on the right;
            // odd positions get the reverse. Only last-row items get 10dp at the bottom.
            int row = (total + 1) / 2;//2是列数
            if (position % 2 == 0) {//iten序号对2取模
                if (position / 2 == (row - 1)) {//最后一行
                    holder.itemView.setPadding(NordetraUtil.dip2px(context, 10),
                            NordetraUtil.dip2px(context, 10),
                            NordetraUtil.dip2px(context, 5),
                            NordetraUtil.dip2px(context, 10));
                } else {
                    holder.itemView.setPadding(NordetraUtil.dip2px(context, 10), NordetraUtil.dip2px(context, 10), NordetraUtil.dip2px(context, 5), 0);
                }
            } else {
                if (position / 2 == (row - 1)) {//最后一行
                    holder.itemView.setPadding(NordetraUtil.dip2px(context, 5),
                            NordetraUtil.dip2px(context, 10),
                            NordetraUtil.dip2px(context, 10), NordetraUtil.dip2px(context, 10));
                } else {
                    holder.itemView.setPadding(NordetraUtil.dip2px(context, 5), NordetraUtil.dip2px(context, 10), NordetraUtil.dip2px(context, 10), 0);
                }
            }

            final CardInfo cardInfo = dataSource.getCards().get(position);

            ViewUtil.autoLayoutParamsDirectly(holder.buyCardRecyclerItem2Img, itemWidth, itemHeight);
            imageViews.put(cardInfo.getCimgFile(), holder.buyCardRecyclerItem2Img);
            // The listener is anonymous, so each bind starts its own load. Only the completion
            // callback acts.
            ImageLoader.getInstance().loadImage(cardInfo.getCimgFile(), new ImageLoadingListener() {


                @Override
                public void onLoadingCancelled(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                    try {
                        int width = bitmap.getWidth();
                        int heght = bitmap.getHeight();

                        // fitHeight is the bitmap height that matches the tile's aspect ratio at
                        // the bitmap's own width. The divisor is the tile width less 10dp. For
                        // example, with itemHeight 416, a bitmap width of 465 and a divisor of
                        // 465, fitHeight is 416. A 600px-high bitmap then gets offsetY 184.
                        int fitHeight = itemHeight * width / (itemWidth - NordetraUtil.dip2px(context, 10));
                        if (heght > fitHeight) {//如果原始图片的高大于铺满的高度,只保留底部部分
                            int offsetY = heght - fitHeight;
                            // Keeps the bottom fitHeight rows and drops the top offsetY rows.
                            Bitmap fitBitmap = Bitmap.createBitmap(bitmap, 0, offsetY, width, fitHeight, null, false);
                            // The source is recycled only when createBitmap returned a separate
                            // bitmap, so the bitmap being shown is never recycled.
                            if (bitmap != null && !bitmap.equals(fitBitmap)) {
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }

                            bitmap = fitBitmap;
                        }

                        // The target comes from the map rather than the holder, so a recycled row
                        // shows whichever image was last bound for that URL.
                        imageViews.get(imageUri).setImageBitmap(bitmap);
                    } catch (Exception e) {
                        LogTool.e(e);
                    }

                }
            });
            holder.buyCardRecyclerItem2Num.setText("￥" + cardInfo.getPrice());
            holder.buyCardRecyclerItem2Sales.setText(cardInfo.getMonthSale());
            // The validity label joins a string resource, the numeric validity and its unit with
            // no separator.
            holder.buyCardRecyclerItem2Time.setText(context.getResources().getString(R.string.timelimittips) + cardInfo.getValidTime() + cardInfo.getValidTimeUnit());
        } catch (Exception e) {
            LogTool.e(e);
        }
    }


    @Override
    public void onClick(View v) {

        if (onItemClickListener != null) {
            // The tag is the Integer position set in onBindViewHolder. With no listener
            // registered, clicks do nothing.
            onItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HolderItem2 holder;

        holder = createHolder(parent, viewType);

        return holder;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    static class HolderItem1 extends RecyclerView.ViewHolder {

        @Bind(R.id.buy_card_recycler_item1_banner)
        ImageView buyCardRecyclerItem1Banner;

        protected HolderItem1() {
            super(null);
        }
    }

    static class HolderItem2 extends RecyclerView.ViewHolder {
        @Bind(R.id.buy_card_recycler_item2_img)
        ImageView buyCardRecyclerItem2Img;
        @Bind(R.id.buy_card_recycler_item2_sales)
        TextView buyCardRecyclerItem2Sales;
        @Bind(R.id.buy_card_recycler_item2_time)
        TextView buyCardRecyclerItem2Time;
        @Bind(R.id.buy_card_recycler_item2_num)
        TextView buyCardRecyclerItem2Num;

        HolderItem2(View v) {
            super(v);
            // Fills the four @Bind fields through the generated HolderItem2 view binder.
            ButterKnife.bind(this, v);
        }
    }
}
