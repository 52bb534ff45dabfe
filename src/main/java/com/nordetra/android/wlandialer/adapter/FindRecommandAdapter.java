/*
 * Builds the mixed feed list on a "recommend" screen as a RecyclerView adapter, where each entry's
 * getCount value picks both its row layout and how it is bound. onCreateViewHolder maps that value
 * to one of the nested holder classes, and onBindViewHolder casts the entry to FeedItem,
 * FeedSection or ItemList and fills the row. Most taps are handed to NewsIconClickListener. Two
 * rows make network calls: one swaps a section's news entries in the shared items list in place,
 * and one loads the user profile to build a link. Carousel rows get a Timer each, and its ticks
 * are passed through scrollHandler so page changes run on the handler's thread.
 */
package com.nordetra.android.wlandialer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Request;
import okhttp3.Response;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.LoginFace;
import com.nordetra.android.wlandialer.click.NewsIconClickListener;
import com.nordetra.android.wlandialer.common.NordetraUtil;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.common.ViewUtil;
import com.nordetra.android.wlandialer.data.CountHolder;
import com.nordetra.android.wlandialer.data.FeedItem;
import com.nordetra.android.wlandialer.data.FeedSection;
import com.nordetra.android.wlandialer.data.ItemList;
import com.nordetra.android.wlandialer.data.NewsItem;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.data.UserProfileResponse;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.DisplayUtil;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.android.wlandialer.view.AutoTextView;
import com.nordetra.android.wlandialer.view.ProgressWheel;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;
import com.nordetra.stats.SdkLog;
import com.nordetra.stats.StatisticsAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder classes are numbered differently from view types: for example, type 5 inflates the
 * RecommandType4ViewHolder layout and type 7 the RecommandType6ViewHolder one.
 */
public class FindRecommandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating page and dot views, showing toasts, starting activities and sizing; row 5
     * casts it to Activity, so it must be one when such rows exist.
     */
    private Context context;
    /**
     * Shared, mutable list of rows; the news-switch callback removes and inserts entries in it
     * directly, so the caller's list changes too.
     */
    private List<CountHolder> items;
    /**
     * Set by scrollHandler to the wall-clock millis of each automatic page switch.
     */
    private long lastSwitchTime = 0;
    /**
     * Direction flag for two-page carousels; one flag is shared by every carousel this adapter
     * drives, because they all use the same handler.
     */
    private boolean reverseScroll = false;
    /**
     * Checked on every timer tick; while false, ticks post nothing but the timers keep running.
     * The constructor turns it on, and it is static, so it affects every instance.
     */
    public static boolean autoScrollEnabled;
    /**
     * Static so the static RecommandType7ViewHolder can size its pager; the adapter must be
     * constructed before any carousel holder is created.
     */
    public static DisplayMetrics displayMetrics;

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

        protected ConentViewHolder() {
            super(null);
        }
    }

    /**
     * Any exception here is only logged, so a failure partway through leaves later fields unset
     * rather than stopping construction.
     */
    public FindRecommandAdapter(List<CountHolder> items, Context context) {
        super();
        try {
            holderCache = new HashMap<>();
            displayMetrics = context.getResources().getDisplayMetrics();
            autoScrollEnabled = true;
            this.items = items;
            this.context = context;
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * onBindViewHolder has no case for type 1, so this row stays exactly as inflated.
     */
    static class SaperatorViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.recommand_img_seperator)
        View recommandImgSeperator;

        SaperatorViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Three image tabs; binding sizes all three, but only the second and third get click handlers.
     */
    static class RecommandType2ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.recommand_txt_type2tab1_pic)
        ImageView recommandTxtType2tab1Pic;

        @Bind(R.id.recommand_txt_type2tab2_pic)
        ImageView recommandTxtType2tab2Pic;

        @Bind(R.id.recommand_txt_type2tab3_pic)
        ImageView recommandTxtType2tab3Pic;

        RecommandType2ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Used for types 0 and 8, and also as the fallback for any unknown type; only the picture, not
     * the whole row, reacts to taps.
     */
    static class RecommandType1ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.recommand_img_type1pic)
        ImageView recommandImgType1pic;
        @Bind(R.id.recommand_txt_type1title)
        TextView recommandTxtType1title;

        RecommandType1ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Bound for type 6: a title with a round-cornered thumbnail that uses a placeholder drawable.
     */
    static class RecommandType5ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.recommand_txt_type5picdes)
        TextView recommandTxtType5picdes;
        @Bind(R.id.recommand_img_type5pic)
        ImageView recommandImgType5pic;

        RecommandType5ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Bound for type 7: a "change" text tied to section item 0, a "more" text tied to item 1, and
     * a spinner shown while the replacement request runs.
     */
    static class RecommandType6ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.recommand_txt_type6changenews)
        TextView recommandTxtType6changenews;

        @Bind(R.id.recommand_txt_type6morenews)
        TextView recommandTxtType6morenews;

        @Bind(R.id.recommand_img_type6progress)
        ProgressWheel recommandImgType6progress;

        RecommandType6ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Carousel holder for type 9; bindViewPager fills it and gives it its own auto-scroll timer.
     */
    static class RecommandType7ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.recommand_viewpage)
        ViewPager mViewPager;

        @Bind(R.id.recommand_viewpage_dots)
        LinearLayout mDots;
        /**
         * pageViews and dotViews are parallel lists with one entry per page; bindViewPager clears
         * and rebuilds both together.
         */
        private ArrayList<ImageView> pageViews;
        private ArrayList<ImageView> dotViews;
        /**
         * The only auto-scroll timer for this holder; it is cancelled before a rebind makes a new
         * one.
         */
        private Timer timer;

        RecommandType7ViewHolder(View view) {
            super(view);
            try {
                pageViews = new ArrayList<>();
                dotViews = new ArrayList<>();
                ButterKnife.bind(this, view);
                // Assumes the pager's parent is a RelativeLayout, or the cast fails and only a log
                // entry is made.
                RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                ps.width = displayMetrics.widthPixels;
                // Height keeps a 25:7 ratio to the screen width; a 1080-pixel-wide screen gives
                // 1080*7/25 = 302 pixels.
                ps.height = ps.width * 7 / 25;
                mViewPager.setLayoutParams(ps);
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }

    /**
     * Bound for type 5: a large picture whose height is set to half the screen width, plus a
     * caption.
     */
    static class RecommandType4ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.recommand_img_type4pic)
        ImageView recommandImgType4pic;
        @Bind(R.id.recommand_img_type4picdes)
        TextView recommandImgType4picdes;

        RecommandType4ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Bound for type 4: a title line whose whole row opens the entry's link.
     */
    static class RecommandGroupHeaderViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.recommand_txt_groupheadertitle)
        TextView recommandTxtGroupheadertitle;

        RecommandGroupHeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Bound for type 3: one picture plus a rotating title view that holds every title of the
     * section.
     */
    static class RecommandType3ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.recommand_img_type3pic)
        ImageView recommandImgType3pic;
        @Bind(R.id.recommand_txt_type3title)
        AutoTextView recommandTxtType3title;
        @Bind(R.id.recommand_view_saperator)
        View recommandViewSaperator;

        RecommandType3ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Loads the signed-in user's profile, then opens the long-term package page with the profile's
     * phone number. If there is no phone number, or the request or parsing fails, it only shows a
     * short toast.
     */
    private void openFluxFromUserInfo(final View button) {
        try {

            // The request is sent when a stored session id loads as non-null or the in-memory id
            // is non-empty; when both checks fail, the method returns without doing anything.
            if (PrefsCache.getInstance().loadSessionId(context) != null || !"".equals(PrefsCache.getInstance().getSessionId())) {
                JSONObject ex = new JSONObject();
                // The device info string becomes the outer request object, and the operation name
                // and session token go under its "ex" key.
                JSONObject json1 = new JSONObject(DeviceInfo.getInstance(context).getInfoWithTimestamp());
                ex.put("op", "tw.user.info");
                ex.put("token", PrefsCache.getInstance().loadSessionId(context));
                json1.put("ex", ex);

                // The callback is passed in directly; only onSuccess and onRequestFailed do
                // anything here.
                NordetraHttpUtil.getInstance().postEncrypted("http://203.0.113.10/wlanapi/tweservice", context, json1.toString(), null, new Callback() {
                    @Override
                    public void onStart2() {

                    }

                    @Override
                    public void onNetworkResponse(Response response) {

                    }

                    @Override
                    public void onSuccess(String userResponse, int i, Request request) {
                        SdkLogger.info("wlantag", "userinfo_getinfo_result:" + i);
                        try {
                            // The raw response is parsed by UserProfileResponse; a parse error
                            // lands in the catch below and shows the same failure toast.
                            UserProfileResponse tmp = new UserProfileResponse(userResponse);

                            // A code of 0 counts as success; any other code shows the failure
                            // toast.
                            if (tmp.getCode() == 0) {

                                if (tmp.getProfile().getPhone() != null && !"".equals(tmp.getProfile().getPhone())) {
                                    // The %26 is an encoded ampersand, so channel and phone both
                                    // stay inside the nested url value instead of being split into
                                    // the outer URI's query.
                                    String uri = "akazamkswxWebViewActivity://index?url=http://wifi.189.cn/tyybb/initFlux.do?channel=A002%26phone=" + tmp
                                            .getProfile().getPhone();
                                    // This reuses the shared news click handling with action type
                                    // 1, as if the tapped button had been a news icon.
                                    new NewsIconClickListener(new NewsItem(1, uri, "长租套餐", "findrecommand", "")).onClick(button);

                                } else {
                                    Toast.makeText(context, "请绑定您的手机号后再使用", Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                Toast.makeText(context, "获取用户信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            LogTool.e(e);
                            Toast.makeText(context, "获取用户信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestFailed(Request request, Exception e) {
                        Toast.makeText(context, "获取用户信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {

                    }

                });

            }

        } catch (Exception e) {
            LogTool.e(e);
            Toast.makeText(context, "获取用户信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The view type is simply the row's count value, so onCreateViewHolder and onBindViewHolder
     * must agree on these same numbers.
     */
    @Override
    public int getItemViewType(int position) {

        return items.get(position).getCount();
    }

    /**
     * Each case casts both the holder and the row to the types its view type implies; a mismatch
     * throws ClassCastException, which the outer catch only logs, leaving the row unbound.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {

            switch (items.get(position).getCount()) {
                case 0:
                // Type 8 has no case in onCreateViewHolder, so it falls to the default type-1
                // layout; that is why both values are bound the same way here.
                case 8: {
                    RecommandType1ViewHolder viewHolder = (RecommandType1ViewHolder) holder;
                    FeedItem feedItem = (FeedItem) items.get(position);
                    viewHolder.recommandTxtType1title.setText(feedItem.getTitle());
                    ImageLoader.getInstance().displayImage(feedItem.getImage(), viewHolder.recommandImgType1pic);
                    viewHolder.recommandImgType1pic.setOnClickListener(new NewsIconClickListener(new NewsItem(feedItem
                            .getActType(), feedItem.getUri(), feedItem.getTitle(), "findrecommand",
                            feedItem.getStationId())));
                }
                break;
                case 9:
                    RecommandType7ViewHolder type7Holder = (RecommandType7ViewHolder) holder;
                    ItemList itemList = (ItemList) items.get(position);

                    // holderCache maps the list's hash to the holder last bound to it. Rebinding
                    // the same holder to the same list, for example after notifyDataSetChanged,
                    // skips rebuilding the pages and restarting the timer.
                    if(holderCache.get(itemList.hashCode()) != type7Holder) {
                        holderCache.put(itemList.hashCode(), type7Holder);
                        bindViewPager(type7Holder, itemList);
                    }
                    break;
                case 2:
                    RecommandType2ViewHolder type2ViewHolder = (RecommandType2ViewHolder) holder;

                    // Tab 1 gets a 676x160 size and the other two get 320x160 each, all through
                    // the same 720-based helper.
                    ViewUtil.autoLayoutParamsBy720(context, type2ViewHolder.recommandTxtType2tab1Pic, 676, 160);
                    ViewUtil.autoLayoutParamsBy720(context, type2ViewHolder.recommandTxtType2tab2Pic, 320, 160);
                    ViewUtil.autoLayoutParamsBy720(context, type2ViewHolder.recommandTxtType2tab3Pic, 320, 160);

                    // The second tab always opens the same short-term package page, whatever the
                    // login state.
                    type2ViewHolder.recommandTxtType2tab2Pic.setOnClickListener(new NewsIconClickListener(new NewsItem
                            (1,
                                    "akazamkswxWebViewActivity://index?url=http://wifi.189.cn/guoman/loadProductHot.do?channel=A002",
                                    "短租套餐", "findrecommand", "")));
                    // Decided at tap time: not logged in leads to the login screen; a card number
                    // that is a phone number builds the link directly; otherwise the phone is
                    // fetched through openFluxFromUserInfo.
                    type2ViewHolder.recommandTxtType2tab3Pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This checks only the in-memory session id, unlike
                            // openFluxFromUserInfo, which also tries to load a stored one.
                            if (TextUtils.isEmpty(PrefsCache.getInstance().getSessionId())) {
                                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(context, LoginFace.class);
                                context.startActivity(intent);
                            } else if (NordetraUtil.isPhone(PrefsCache.getInstance().getCardNo())) {
                                String uri= "akazamkswxWebViewActivity://index?url=http://wifi.189.cn/tyybb/initFlux.do?channel=A002%26phone="+
                                        PrefsCache.getInstance().getCardNo();
                                new NewsIconClickListener(new NewsItem(1, uri, "长租套餐", "findrecommand", "")).onClick(v);
                            } else {
                                openFluxFromUserInfo(v);
                            }
                        }
                    });
                    break;
                case 3:
                    RecommandType3ViewHolder recommand3holder = (RecommandType3ViewHolder) holder;
                    final FeedSection itemsType3 = (FeedSection) items.get(position);

                    // The section must hold at least one item, because item 0 is read below for
                    // the first title and the picture.
                    final int len = itemsType3.getItems().size();
                    // The rotating view's title list is cleared before refilling, so a recycled
                    // holder does not keep the titles of an earlier section.
                    recommand3holder.recommandTxtType3title.getmData().clear();
                    for (int i = 0; i < len; i++) {
                        FeedItem feedItem = itemsType3.getItems().get(i);
                        recommand3holder.recommandTxtType3title.getmData().add(feedItem.getTitle());
                    }
                    // Until the view rotates, title 0 is shown; the picture below always stays
                    // that of item 0.
                    recommand3holder.recommandTxtType3title.setText(itemsType3.getItems().get(0).getTitle());
                    // The view reports which title was showing when tapped, and that index chooses
                    // the item to open; for example, a tap while title 2 shows opens item 2's
                    // link.
                    recommand3holder.recommandTxtType3title.setAutoTextInterface(new AutoTextView.AutoTextInterface
                            () {
                        @Override
                        public void onTextClick(View view, int currentIndex) {
                            final NewsItem newsItem = new NewsItem(itemsType3.getItems().get
                                    (currentIndex).getActType(), itemsType3.getItems().get
                                    (currentIndex).getUri(), itemsType3.getItems().get
                                    (currentIndex).getTitle(), "findrecommand", itemsType3.getItems()
                                    .get(currentIndex).getStationId());
                            new NewsIconClickListener(newsItem).onClick(view);
                        }
                    });

                    ImageLoader.getInstance().displayImage(itemsType3.getItems().get(0).getImage(), recommand3holder.recommandImgType3pic);
                    break;
                case 4:
                    RecommandGroupHeaderViewHolder groupHeaderholder = (RecommandGroupHeaderViewHolder) holder;
                    FeedItem itemsType4 = (FeedItem) items.get(position);

                    groupHeaderholder.recommandTxtGroupheadertitle.setText(itemsType4.getTitle());
                    groupHeaderholder.itemView.setOnClickListener(new NewsIconClickListener(new NewsItem(itemsType4
                            .getActType(), itemsType4.getUri(), itemsType4.getTitle(), "findrecommand",
                            itemsType4.getStationId())));
                    break;
                case 5:
                    RecommandType4ViewHolder groupViewType4holder = (RecommandType4ViewHolder) holder;
                    final FeedItem itemsType5 = (FeedItem) items.get(position);

                    groupViewType4holder.recommandImgType4picdes.setText(itemsType5.getTitle());
                    ImageLoader.getInstance().displayImage(itemsType5.getImage(), groupViewType4holder.recommandImgType4pic);

                    ViewGroup.LayoutParams vlp = groupViewType4holder.recommandImgType4pic.getLayoutParams();
                    // For example, a 1080-pixel screen width makes the picture 540 pixels tall;
                    // the cast requires the context to be an Activity.
                    vlp.height = (int) (DisplayUtil.getScreenWidth((Activity) context) / 2.0);
                    groupViewType4holder.recommandImgType4pic.setLayoutParams(vlp);

                    groupViewType4holder.itemView.setOnClickListener(new NewsIconClickListener(new NewsItem
                            (itemsType5.getActType(), itemsType5.getUri(), itemsType5
                                    .getTitle(), "findrecommand",
                                    itemsType5.getStationId())));

                    break;
                case 6:
                    RecommandType5ViewHolder groupViewType5holder = (RecommandType5ViewHolder) holder;
                    final FeedItem itemsType6 = (FeedItem) items.get(position);
                    groupViewType5holder.recommandTxtType5picdes.setText(itemsType6.getTitle());
                    DisplayImageOptions config;

                    // A new options object is built on every bind: placeholder while loading, for
                    // empty URIs and on failure, corners rounded by 5 dp, and caching in memory
                    // and on disk.
                    config = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.wifidefault).showImageForEmptyUri(R.drawable.wifidefault).showImageOnFail(R.drawable
                            .wifidefault).resetViewBeforeLoading(true).cacheInMemory(true).displayer
                            (new RoundedBitmapDisplayer(DisplayUtil.dipToPx(context, 5.0f))).cacheOnDisk(true).build();
                    ImageLoader.getInstance().displayImage(itemsType6.getImage(), groupViewType5holder.recommandImgType5pic, config);
                    groupViewType5holder.itemView.setOnClickListener(new NewsIconClickListener(new NewsItem(itemsType6.getActType(), itemsType6.getUri(), itemsType6.getTitle(), "findrecommand",itemsType6.getStationId())));
                    break;
                // The section must hold at least two items: item 0 feeds the "change" button and
                // item 1 feeds the "more" link.
                case 7:
                    final RecommandType6ViewHolder groupViewType6holder = (RecommandType6ViewHolder) holder;
                    final FeedSection itemsType8 = (FeedSection) items.get(position);

                    groupViewType6holder.recommandTxtType6changenews.setText(itemsType8.getItems().get(0).getTitle());
                    groupViewType6holder.recommandTxtType6morenews.setText(itemsType8.getItems().get(1).getTitle());
                    // The "more" tap is tagged "findrecommandmore" rather than "findrecommand", so
                    // it is counted apart from ordinary taps.
                    groupViewType6holder.recommandTxtType6morenews.setOnClickListener(new NewsIconClickListener(new NewsItem(itemsType8.getItems()
                            .get(1).getActType(), itemsType8.getItems()
                                    .get(1).getUri(), itemsType8.getItems()
                                    .get(1).getTitle(), "findrecommandmore",
                            itemsType8.getItems()
                                    .get(1).getStationId())));

                    // Replaces the news rows belonging to this section with a fresh batch from the
                    // server, keeping them at the same place in the list.
                    groupViewType6holder.recommandTxtType6changenews.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The statistics event is logged before the request, so it counts
                                // taps even when the request later fails.
                                StatisticsAgent.addEvent("1", "findrecommandchangenews", itemsType8.getItems()
                                        .get(0).getStationId());
                                JSONObject json1 = null, ex = new JSONObject();

                                try {
                                    ex.put("op", "tw.News.Switch.Data");
                                    // Every query parameter of item 0's link is copied into "ex";
                                    // for example, a link ending in ?a=1&b=2 adds a=1 and b=2 next
                                    // to "op".
                                    Uri uri = Uri.parse(itemsType8.getItems()
                                            .get(0).getUri());
                                    Set<String> paramter = uri.getQueryParameterNames();

                                    Iterator<String> iterator = paramter.iterator();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        String value = uri.getQueryParameter(key);
                                        ex.put(key, value);
                                    }

                                    // The device info and timestamp make up the outer request
                                    // body, with "ex" nested inside it, in the same way as the
                                    // user-info call.
                                    json1 = new JSONObject(DeviceInfo.getInstance(context).getInfoWithTimestamp());
                                    json1.put("ex", ex);
                                } catch (JSONException e) {
                                    LogTool.e(e);
                                }

                                Log.d("wlantag", "news request Json:" + json1.toString());
                                // ONLY_NETWORK is passed so this refresh is fetched from the
                                // server rather than served from a cache.
                                NordetraHttpUtil.getInstance().postWithPolicy("http://203.0.113.10/wlanapi/twexpservice", CachePolicy.ONLY_NETWORK, json1.toString(), null, new Callback
                                        () {
                                    @Override
                                    public void onStart2() {
                                        // The spinner shows when the request starts and is hidden
                                        // again in onFinish, and also in onRequestFailed.
                                        groupViewType6holder.recommandImgType6progress.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onNetworkResponse(Response response) {

                                    }

                                    @Override
                                    public void onSuccess(String responsTmp, int i, Request request) {

                                        // Server entries are turned into ordinary FeedItems, so
                                        // they display through the existing type 5 and 6 row
                                        // layouts.
                                        List<FeedItem> data = new ArrayList<FeedItem>();
                                        try {

                                            JSONObject responseJson = new JSONObject(responsTmp);
                                            JSONObject infoObject = responseJson.optJSONObject("info");
                                            JSONArray array = infoObject.optJSONArray("data");
                                            int len = array.length();
                                            for (int j = 0; j < len; j++) {
                                                JSONObject oneData = array.optJSONObject(j);
                                                FeedItem item = new FeedItem();
                                                item.setActType(oneData.optInt("acttype"));
                                                item.setDesc(oneData.optString("desc"));
                                                item.setTitle(oneData.optString("title"));
                                                // The plain web address from the server is wrapped
                                                // in the same web-view scheme the other links use.
                                                item.setUri("akazamkswxWebViewActivity://index?url=" + oneData.optString("uri"));
                                                item.setImage(oneData.optString("img"));
                                                item.setStationId(oneData.optString("stid"));
                                                // imgvt equal to 1 picks the large-picture row (type
                                                // 5); any other value, including a missing one,
                                                // picks the thumbnail row (type 6).
                                                if (1 == oneData.optInt("imgvt")) {
                                                    item.setCount(5);
                                                } else {
                                                    item.setCount(6);
                                                }
                                                data.add(item);
                                            }
                                            // startIndex and endIndex mark an inclusive range of
                                            // this section's rows in items, so the row count is
                                            // the difference plus one.
                                            int sperator = itemsType8.getEndIndex() - itemsType8.getStartIndex();
                                            // Each remove happens at startIndex because the list
                                            // shifts left after every removal; for example, start
                                            // 10 and end 13 removes four rows, all taken at index
                                            // 10.
                                            for (int df = 0; df < sperator + 1; df++) {
                                                items.remove(itemsType8.getStartIndex());
                                            }
                                            // The new rows go in where the old ones were, and the
                                            // end index is moved to match; for example, five new
                                            // rows at start 10 give an end of 14, ready for the
                                            // next switch.
                                            items.addAll(itemsType8.getStartIndex(), data);
                                            itemsType8.setEndIndex(data.size() + itemsType8.getStartIndex() - 1);
                                            // When the response has "hyh", the "change" entry's
                                            // link is replaced, so the next tap sends that link's
                                            // query parameters instead.
                                            if (infoObject.has("hyh")) {
                                                JSONObject hyhObj = infoObject.optJSONObject("hyh");
                                                itemsType8.getItems().get(0).setUri(hyhObj.optString("uri"));
                                            }
                                            // A full refresh is needed because the number of rows
                                            // may have changed.
                                            notifyDataSetChanged();

                                        } catch (Exception e) {
                                            // A response without "info" or "data" throws here and
                                            // shows the data-error toast; the spinner is still
                                            // hidden in onFinish.
                                            Toast.makeText(
                                                    context,
                                                    context.getResources().getString(
                                                            R.string.data_exception),
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public void onRequestFailed(Request request, Exception e) {
                                        groupViewType6holder.recommandImgType6progress.setVisibility(View.GONE);
                                        Toast.makeText(
                                                context,
                                                context.getResources().getString(
                                                        R.string.net_failure), Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                    @Override
                                    public void onFinish() {
                                        groupViewType6holder.recommandImgType6progress.setVisibility(View.GONE);
                                    }

                                });
                            } catch (Exception e) {
                                LogTool.e(e);
                            }
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    /**
     * Maps each view type to a layout and holder; unknown types, including 8, get the type-1
     * layout. If inflation or holder construction throws, null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        try {
            switch (viewType) {
                case 0: {
                    // Inflating with a null parent means the layout root's own layout parameters
                    // are not applied; the carousel holder then sets its pager size in code.
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommand_item_type1, null);
                    holder = new RecommandType1ViewHolder(view);
                }
                break;
                case 1: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommand_item_saperator, null);
                    holder = new SaperatorViewHolder(view);
                }
                break;
                case 2: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommand_item_type2_new, null);
                    holder = new RecommandType2ViewHolder(view);
                }
                break;
                case 3: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommand_item_type3, null);
                    holder = new RecommandType3ViewHolder(view);
                }
                break;
                case 4: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommand_item_groupheader, null);
                    holder = new RecommandGroupHeaderViewHolder(view);
                }
                break;
                case 5: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommand_item_type4, null);
                    holder = new RecommandType4ViewHolder(view);
                }
                break;
                case 6: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommand_item_type5, null);
                    holder = new RecommandType5ViewHolder(view);
                }
                break;
                case 7: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommand_item_type6, null);
                    holder = new RecommandType6ViewHolder(view);
                }
                break;
                case 9: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommand_item_viewpage, null);
                    holder = new RecommandType7ViewHolder(view);
                }
                break;
                default: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommand_item_type1, null);
                    holder = new RecommandType1ViewHolder(view);
                }
                break;
            }
        } catch (Exception e) {
            LogTool.e(e);
            holder = null;
        }
        return holder;
    }

    /**
     * Shared scratch value for the carousel being bound; bindViewPager copies it into a final
     * local so each timer keeps its own page count.
     */
    int pageCount = 0;
    /**
     * Created in the constructor; each value is compared by identity in onBindViewHolder to decide
     * whether a carousel needs rebuilding.
     */
    public HashMap<Integer, RecyclerView.ViewHolder> holderCache;

    /**
     * Rebuilds one carousel from scratch: old pages, dots and timer are dropped, and then one page
     * and one dot are made per list item. A new page-change listener and a repeating timer are
     * attached at the end.
     */
    private void bindViewPager(final RecommandType7ViewHolder holder, ItemList itemList) {
        try {
            this.pageCount = itemList.getItems().size();
            holder.pageViews.clear();
            holder.dotViews.clear();
            holder.mDots.removeAllViews();
            // Cancelling the previous timer first stops two timers from driving the same pager
            // after a rebind.
            if (holder.timer != null) {
                holder.timer.cancel();
                timers.remove(holder.timer);
            }
            for (int i = 0; i < pageCount; i++) {
                FeedItem item = itemList.getItems().get(i);

                // Each page fills the pager and stretches its image; a tap opens the item tagged
                // "advertisment_viewpage".
                ImageView pageView = new ImageView(context);
                pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.MATCH_PARENT));
                pageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage(item.getImage(), pageView);
                pageView.setOnClickListener(new NewsIconClickListener(new NewsItem(item.getActType(), item.getUri(), item.getTitle(), "advertisment_viewpage",item.getStationId())));

                holder.pageViews.add(pageView);

                ImageView dotView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                        .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The spacing between dots is 3 dp in pixels; for example, a density of 3.0 gives
                // 9 pixels on each side.
                int px = (int) (3f * displayMetrics.density);
                layoutParams.setMargins(px, 0, px, 0);
                dotView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The first dot starts selected to match setCurrentItem(0) below.
                if (i == 0) {
                    dotView.setImageResource(R.drawable.select_dot_s);
                } else {
                    dotView.setImageResource(R.drawable.select_dot_u);

                }

                dotView.setLayoutParams(layoutParams);

                holder.dotViews.add(dotView);

                holder.mDots.addView(dotView);

            }
            ImagePagerAdapter viewPageNewsDataAdapter = new ImagePagerAdapter(holder.pageViews);
            holder.mViewPager.setAdapter(viewPageNewsDataAdapter);
            holder.mViewPager.setCurrentItem(0);

            // Listeners are added, not replaced, so each rebind of the same pager registers one
            // more listener.
            holder.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int i) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    int len = holder.dotViews.size();
                    for (int i = 0; i < len; i++) {
                        // The modulo maps any page position onto a dot; for example, with three
                        // dots, position 4 lights dot 1.
                        if (arg0 % len == i) {
                            holder.dotViews.get(i).setImageResource(R.drawable.select_dot_s);

                        } else {
                            holder.dotViews.get(i).setImageResource(R.drawable.select_dot_u);
                        }
                    }

                }


            });

            // This is captured per carousel, because pageCount is overwritten by the next
            // bindViewPager call.
            final int count = pageCount;
            holder.timer = new Timer();
            // Kept in the static list so the timer can still be reached outside this holder.
            timers.add(holder.timer);
            // The first tick comes after 3 seconds and then every 3 seconds; the timer thread only
            // posts a message, so the pager is changed on the handler's thread.
            holder.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(autoScrollEnabled) {
                        Message msg = scrollHandler.obtainMessage();
                        msg.obj = holder.mViewPager;
                        msg.arg1 = count;
                        scrollHandler.sendMessage(msg);
                    }
                }
            }, 3000, 3000);

        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Static, so it collects the timers of every adapter instance; bindViewPager removes a
     * holder's old timer before adding its new one.
     */
    public static ArrayList<Timer> timers = new ArrayList<>();

    /**
     * Built with no Looper argument, so it runs on the thread that creates the adapter, which must
     * have a Looper.
     */
    private Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
           try{
               long current_id = System.currentTimeMillis();
                SdkLog.log("current_id: " + System.currentTimeMillis());

               ViewPager mPage = (ViewPager) msg.obj;

               // The next page is worked out from the pager's current position, not from a stored
               // counter, so a manual swipe changes where auto-scroll continues.
               int currentPageID = mPage.getCurrentItem();
               Log.d("pagerlog", "currentPageID: " + currentPageID);

               // with exactly two pages, bounce back and forth between them
               if (msg.arg1 == 2) {
                   // For example, starting on page 0: first tick goes to 1 and sets the flag;
                   // second tick sees page 1 with the flag set and goes back to 0; then the cycle
                   // repeats.
                   if (currentPageID == 1 && reverseScroll) {
                       currentPageID = 0;
                       reverseScroll = false;
                   } else {
                       reverseScroll = true;
                       currentPageID += 1;
                   }
               } else {
                   // With any count other than two, the step is always one page forward; nothing
                   // here wraps back to the first page.
                   currentPageID += 1;
               }

               mPage.setCurrentItem(currentPageID);
               lastSwitchTime = current_id;
           } catch (Exception e) {
               LogTool.e(e);
           }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });
}
