/*
 * Lists the items of a NewsResponse in a RecyclerView, using each item's image count as its view
 * type. onCreateViewHolder maps 0 to a text-only row, 3 to a three-image row and any other count
 * to a one-image row. onBindViewHolder switches on the same count so its casts match. Each row
 * shows the title, the author with the formatted publish date, and its images, and a tap goes to a
 * NewsIconClickListener built from the item's link.
 */
package com.nordetra.android.wlandialer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.click.NewsIconClickListener;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.LinkItem;
import com.nordetra.android.wlandialer.data.NewsResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新闻列表适配器
 * 按图片数量使用不同布局
 */
public class CustomNewsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held as given. getItemCount and getItemViewType walk getData().getObjects() without
     * catching, so that list must be non-null.
     */
    private NewsResponse newsData;

    public CustomNewsAdapter(NewsResponse newsData) {
        this.newsData = newsData;


    }


    @Override
    public int getItemCount() {
        // Logs the size under tag dialertag on each call, then returns that same size.
        Log.d("dialertag", "count111:" + newsData.getData().getObjects().size());
        return newsData.getData().getObjects().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The image count is the view type. For example, 3 images give type 3 and ViewHolder2,
        // while 2 images give type 2 and fall into the one-image layout.
        int part = newsData.getData().getObjects().get(position).getImgs().size();
        return part;//imgs里面图片的个数
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            NewsResponse.NewsData.NewsItem newsItem = newsData.getData().getObjects().get(position);
            // The timestamp is treated as seconds, and the long literal keeps the product from
            // overflowing int; for example, 60 becomes 60000 ms.
            Date date = new Date(1000L * newsItem.getNewsTime());
            // Formats in the device's default time zone, so one timestamp can show a different day
            // on different devices.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String time = sdf.format(date);


            switch (newsItem.getImgs().size()) {
                case 3://3张图
                    ViewHolder2 viewHolder2 = (ViewHolder2) holder;
                    viewHolder2.newsTitle.setText(newsItem.getTitle());
                    viewHolder2.newsSource.setText(newsItem.getAuthor() + "   " + time);
                    ImageLoader.getInstance().displayImage(newsItem.getImgs().get(0), viewHolder2.img1);
                    ImageLoader.getInstance().displayImage(newsItem.getImgs().get(1), viewHolder2.img2);
                    ImageLoader.getInstance().displayImage(newsItem.getImgs().get(2), viewHolder2.img3);

                    break;
                case 0: //无图
                    ViewHolder1 viewHolder1 = (ViewHolder1) holder;
                    viewHolder1.newsTitle.setText(newsItem.getTitle());
                    viewHolder1.newsSource.setText(newsItem.getAuthor() + "   " + time);

                    break;

                // Covers one image and any count other than 0 and 3; only the first image is
                // shown.
                default:
                    ViewHolder3 viewHolder3 = (ViewHolder3) holder;
                    viewHolder3.newsTitle.setText(newsItem.getTitle());
                    viewHolder3.newsSource.setText(newsItem.getAuthor() + "   " + time);
                    ImageLoader.getInstance().displayImage(newsItem.getImgs().get(0), viewHolder3.newsImg);

                    break;

            }
            // Set on every bind, so a recycled row opens its current item. The link is appended as
            // is after a fixed prefix, and the title, a source label and the news id travel in the
            // same LinkItem.
            holder.itemView.setOnClickListener(new NewsIconClickListener(new LinkItem(0, "akazam" + "kswx" + "WebViewActivity://index?url=" + newsItem.getLink(), newsItem.getTitle(), "sohunews", newsItem.getNewsId())));
        } catch (Exception e) {
            // A failure in one row, such as a null image list, is logged, and the rest of that
            // row's binding is skipped.
            LogTool.e(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A failure while inflating is logged and rethrown with its cause.
        RecyclerView.ViewHolder holder = null;
        context = parent.getContext();
        try {
            switch (viewType) {
                case 0://0张图
                    // Inflated without a parent, so the row root's layout_width and layout_height
                    // are ignored and RecyclerView applies default layout params.
                    View view1 = LayoutInflater.from(context).inflate(R.layout.find_news_item1, null);
                    holder = new ViewHolder1(view1);

                    break;

                // One image uses find_news_item3, the same layout as the default branch.
                case 1:
                    View view2 = LayoutInflater.from(context).inflate(R.layout.find_news_item3, null);
                    holder = new ViewHolder3(view2);

                    break;

                case 3://3张图
                    View view3 = LayoutInflater.from(context).inflate(R.layout.find_news_item2, null);
                    holder = new ViewHolder2(view3);
                    break;

                default:
                    View view4 = LayoutInflater.from(context).inflate(R.layout.find_news_item3, null);
                    holder = new ViewHolder3(view4);
                    break;


            }
        } catch (Exception e) {
            LogTool.e(e);
            throw new RuntimeException(e);
        }


        return holder;
    }


    /**
     * One-image row for find_news_item3, used for every image count except 0 and 3.
     */
    static class ViewHolder3 extends RecyclerView.ViewHolder {
        @Bind(R.id.news_title)
        TextView newsTitle;
        @Bind(R.id.news_source)
        TextView newsSource;
        @Bind(R.id.news_img)
        ImageView newsImg;

        ViewHolder3(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Text-only row for find_news_item1, used when an item has no images.
     */
    static class ViewHolder1 extends RecyclerView.ViewHolder {
        @Bind(R.id.itemcontainer)
        LinearLayout itemcontainer;
        @Bind(R.id.news_title)
        TextView newsTitle;
        @Bind(R.id.news_source)
        TextView newsSource;


        ViewHolder1(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Three-image row for find_news_item2; img1 to img3 receive the first three image URLs in
     * order.
     */
    static class ViewHolder2 extends RecyclerView.ViewHolder {
        @Bind(R.id.itemcontainer)
        LinearLayout itemcontainer;
        @Bind(R.id.news_title)
        TextView newsTitle;
        @Bind(R.id.img1)
        ImageView img1;
        @Bind(R.id.img2)
        ImageView img2;
        @Bind(R.id.img3)
        ImageView img3;
        @Bind(R.id.news_source)
        TextView newsSource;


        ViewHolder2(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
