/*
 * Feeds the earn-beans list, an outer RecyclerView whose rows are an optional banner image
 * followed by rows that each host a horizontal inner RecyclerView driven by
 * EarnBeanFragmentAdapterTwo. getItemCount reads the HomeResponse and sets the banner, app-mall
 * and extras row counts. getItemViewType and onBindViewHolder then use those counts to map a
 * position to a row kind, so the count must be taken before rows are typed or bound.
 * onCreateViewHolder stores the parent's context, which binding later uses for inflation, screen
 * sizes, statistics and starting activities. Taps inside inner lists, on a section's foot and on
 * the banner either open a screen or record an event.
 */
package com.nordetra.android.wlandialer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.EarnBeanMoreActivity;
import com.nordetra.android.wlandialer.activity.RecommandGameActivity;
import com.nordetra.android.wlandialer.click.BannerClickListener;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.AdClickEvent;
import com.nordetra.android.wlandialer.data.HomeResponse;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.data.TrackItem;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.DisplayUtil;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.stats.StatisticsAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EarnBeanFragmentAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private HomeResponse dataSource;
    /**
     * These are the view type ids: 0 marks the banner row and 1 every hosted-list row. typeDefault
     * makes every non-banner position use the list layout.
     */
    private final int typeRecycler = 1;
    private final int typeBanner = 0;
    // each of these counts is 1 when its row is present, else 0
    private int bannerCount=0;
    /**
     * This is taken from the parent in onCreateViewHolder and stays null until the first holder is
     * created, so binding depends on creation coming first.
     */
    private Context context;
    /**
     * Recomputed for each bound row: it is true only for the app-mall row, and it is then passed
     * to that row's inner adapter.
     */
    private boolean titleShown=false;
    private int appCount=0;
    private int sectionCount = 0;
    private int gameCount = 0;
    /**
     * Uses the same test as gameCount. It is set during binding and passed to every inner adapter
     * created afterwards.
     */
    private boolean hasRecommend=false;
    private int position;
    /**
     * Replaced by a new inner adapter on each non-banner bind, so it refers to the adapter of the
     * row bound last.
     */
    public EarnBeanFragmentAdapterTwo innerAdapter;
    private int typeDefault  = typeRecycler;

    /**
     * The response is kept as given, and no counts are computed until getItemCount runs.
     */
    public EarnBeanFragmentAdapter(HomeResponse dataSource){
        this.dataSource = dataSource;
    }
    /**
     * The total is the banner row, plus the app-mall row, plus one row per apps section, plus the
     * extras row. For example, a banner with an image, non-empty app malls, the flag set with two
     * extras, and three apps sections give 1 + 1 + 3 + 1 = 6 rows.
     */
    @Override
    public int getItemCount() {
        try{
            if(dataSource.getInfo()!=null){
                if(dataSource.getInfo().getBanner()!=null&&
                        (dataSource.getInfo().getBanner().getImg()!=null&&
                                !dataSource.getInfo().getBanner().getImg().isEmpty()
                        )){
                    bannerCount = 1;
                }
                if(dataSource.getInfo().getAppMalls()!=null&&dataSource.getInfo().getAppMalls().getDatas().size()>0){
                    appCount = 1;
                }
                if(dataSource.getInfo().getApps()!=null&&dataSource.getInfo().getApps().size()>0){
                    sectionCount = 1;
                }
                if(dataSource.getInfo().getFlag()&&dataSource.getInfo().getExtras()!=null&&dataSource.getInfo().getExtras().size()>0){
                    gameCount = 1;
                }
            }
        }catch(Exception e){
            // A failure partway through keeps any flags already set, and the total below is still
            // computed from them.
            LogTool.e(e);
        }
        return bannerCount+appCount+(dataSource.getInfo()!=null&&dataSource.getInfo().getApps()!=null?dataSource.getInfo().getApps().size():0)+gameCount;
    }

    /**
     * Only position 0 can be the banner, and only when the banner has a non-empty image. With
     * bannerCount 0 the target index is -1, which no position matches. This depends on bannerCount
     * having been set by getItemCount.
     */
    @Override
    public int getItemViewType(int position) {
        try{
            this.position = position;
            if(dataSource.getInfo()!=null&&dataSource.getInfo().getBanner()!=null&&
                    (dataSource.getInfo().getBanner().getImg()!=null&&
                            !dataSource.getInfo().getBanner().getImg().isEmpty()
                    )){
                if(position == bannerCount-1){
                    return typeBanner;
                }
            }
        }catch(Exception e){
            LogTool.e(e);
        }
        return typeDefault;
    }

    /**
     * Binds the banner at position 0. Other positions are matched against the counts: position
     * bannerCount with app malls is the app-mall row, positions below
     * bannerCount+appCount+gameCount are the extras row, and the rest are apps sections counted
     * from zero. With the 6 rows from getItemCount, position 1 is the app mall, position 2 the
     * extras, and positions 3 to 5 sections 0 to 2.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
         try {
            // This position tag is what onClick later hands to itemClickListener.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
            if (position==0&&holder.getItemViewType() == typeBanner){
                // These copies of the banner's tracks go both into the click event and to
                // reportPendingRecords below.
                List<TrackItem> trackList = new ArrayList();
                if(dataSource.getInfo().getBanner().getTracks()!=null){
                    for (int i = 0; i < dataSource.getInfo().getBanner().getTracks().size(); i++) {
                        TrackItem track = new TrackItem();
                        track.setType(dataSource.getInfo().getBanner().getTracks().get(i).getType());
                        track.setUrl(dataSource.getInfo().getBanner().getTracks().get(i).getUrl());
                        trackList.add(track);
                    }
                }
                ImageLoader.getInstance().displayImage(dataSource.getInfo().getBanner().getImg(), ((ViewHolderItem1) holder).earnBeanFragmentItem1Banner, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String uri, View iv) {
                    }

                    @Override
                    public void onLoadingFailed(java.lang.String uri, android.view.View iv, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(java.lang.String uri, android.view.View iv, android.graphics.Bitmap loadedImage) {
                        // The show event is recorded only once the image has finished loading, not
                        // when binding starts.
                        StatisticsAgent.addEvent("1", "earnbeanBannerShow", "");
                    }

                    @Override
                    public void onLoadingCancelled(java.lang.String uri, android.view.View iv) {
                    }
                });
                int actType = dataSource.getInfo().getBanner().getActType();
                String iconUrl = dataSource.getInfo().getBanner().getImg();
                String title = dataSource.getInfo().getBanner().getTitle();
                String statisticIds = dataSource.getInfo().getBanner().getStid();
                String actUri = dataSource.getInfo().getBanner().getUri();
                ((ViewHolderItem1) holder).earnBeanFragmentItem1Banner.setOnClickListener(new BannerClickListener(new AdClickEvent(actType, actUri, title, "earnbeanBanner", statisticIds, trackList)));
                // The height comes from DisplayUtil given the banner's 720x250 design size, and
                // the width is the full screen width. Both calls cast context to Activity, so the
                // list must sit in an Activity's view tree.
                ViewGroup.LayoutParams lp = ((ViewHolderItem1) holder).earnBeanFragmentItem1Banner.getLayoutParams();
                float imgWidth = 720.0f;
                float imgHeight = 250.0f;
                lp.height = (int) DisplayUtil.getScaledHeight(imgWidth,imgHeight, (Activity) context);
                lp.width = DisplayUtil.getScreenWidth((Activity) context);
                ((ViewHolderItem1) holder).earnBeanFragmentItem1Banner.setLayoutParams(lp);
                // Runs with the copied tracks on every bind of the banner row.
                WlanUtils.reportPendingRecords(trackList);
            } else {
                // Each inner list's height is found by inflating one sample of that row kind's
                // inner item layout and measuring it.
                int height = 0;
                if(position == bannerCount&&appCount!=0){
                    ((ViewHolderReclerView) holder).earnBeanFragmentTitleT1.setText(dataSource.getInfo().getAppMalls().getName());
                    View inflate = LayoutInflater.from(context).inflate(R.layout.earn_bean_fragment_item2, null);
                    height = DisplayUtil.getViewHeight(inflate);
                    WlanUtils.setViewHeight(((ViewHolderReclerView) holder).earnBeanFragmentItemRcy, height);
                    titleShown = true;
                } else if(position < bannerCount+appCount+gameCount){
                    View inflate = LayoutInflater.from(context).inflate(R.layout.earn_bean_fragment_item4, null);
                    height = DisplayUtil.getViewHeight(inflate);
                    WlanUtils.setViewHeight(((ViewHolderReclerView) holder).earnBeanFragmentItemRcy, height);
                    ((ViewHolderReclerView) holder).earnBeanFragmentTitleT1.setText(context.getResources().getString(R.string.dl_title));
                    titleShown = false;
                } else {
                    ((ViewHolderReclerView) holder).earnBeanFragmentTitleT1.setText(dataSource.getInfo().getApps().get(position-bannerCount-appCount-gameCount).getName());
                    // The section index is the position minus all three counts; for example,
                    // position 4 with counts 1, 1, 1 reads apps[1]. This row kind adds 20 to the
                    // measured height.
                    View inflate = LayoutInflater.from(context).inflate(R.layout.earn_bean_fragment_item3, null);
                    TextView tv = (TextView) inflate.findViewById(R.id.earn_bean_fragment_item3_load);
                    TextView tvFoot = (TextView) inflate.findViewById(R.id.earn_bean_fragment_item3_load);
                    tvFoot.setTextSize(30);
                    height = DisplayUtil.getViewHeight(inflate);
                    WlanUtils.setViewHeight(((ViewHolderReclerView) holder).earnBeanFragmentItemRcy, height + 20);
                    titleShown = false;
                }

                // Same test as gameCount. hasRecommend is only ever set to true, here.
                if (dataSource.getInfo().getFlag() && dataSource.getInfo().getExtras() != null && dataSource.getInfo().getExtras().size() > 0) {
                    hasRecommend = true;
                }
                // Each bind creates a new horizontal layout manager and a new inner adapter, and
                // the adapter receives this row's position, bannerCount and the whole response.
                LinearLayoutManager mgr = new LinearLayoutManager(context);
                mgr.setOrientation(LinearLayoutManager.HORIZONTAL);
                ((ViewHolderReclerView) holder).earnBeanFragmentItemRcy.setLayoutManager(mgr);
                innerAdapter = new EarnBeanFragmentAdapterTwo(titleShown, dataSource.getInfo().getAppMalls(), dataSource.getInfo().getApps(), position,bannerCount, dataSource,hasRecommend);
                ((ViewHolderReclerView) holder).earnBeanFragmentItemRcy.setAdapter(innerAdapter);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(DeviceInfo.getInstance(context).getInfoWithTimestamp());
                } catch (JSONException e) {
                    LogTool.e(e);
                }
                String signString = jsonObject.optString("deviceid") + "EXAMPLECO" + jsonObject.optString("os") + "EXAMPLECO" + jsonObject.optString("appid") + "EXAMPLECO" + jsonObject.optString("vc") + "EXAMPLECO" + jsonObject.optString("vn") + "EXAMPLECO";
                // The captured position is the outer row; position2 is the tapped item inside the
                // inner list.
                innerAdapter.setOnItemClickListener(new EarnBeanFragmentAdapterTwo.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position2) {
                        try {
                            // App-mall row: the tapped app's id is read from the mall data. A
                            // missing session only shows a login toast, and the click still goes
                            // on to the switch and the two events.
                            if (appCount>0&&position == bannerCount) {
                                int appid = dataSource.getInfo().getAppMalls().getDatas().get(position2).getAppId();
                                WlanUtils.buildSignString(context);
                                if (TextUtils.isEmpty(PrefsCache.getInstance().loadSessionId(context))) {
                                    Toast.makeText(context, context.getResources().getString(R.string.login_first), Toast.LENGTH_SHORT).show();
                                }
                                SdkLogger.info("examplecotag", "earnbean_appid:" + appid);

                                switch (appid) {
                                    case 1:
                                           Log.d("devlog","issuccess==="+sawe.sdds.rd.b.a_2.a(context).c());
                                           sawe.sdds.rd.b.a_2.a(context).d();


                                    default:
                                        break;
                                }

                                StatisticsAgent.addEvent("1", "earnbeanAppsMalls", dataSource.getInfo().getAppMalls().getDatas().get(position2).getAppId() + "");
                                com.umeng.analytics.MobclickAgent.onEvent(context, "click_earn_bean_app_malls");
                            } else if(position >= bannerCount+appCount+gameCount){ // 点击了游戏推荐
                                // Every extra is read from the tapped item of the section at
                                // position minus the three counts. Taps in the extras row match
                                // neither branch and do nothing here.
                                Intent intent = new Intent(context, RecommandGameActivity.class);
                                intent.putExtra("downloadUrl",dataSource.getInfo().getApps().get(position-bannerCount-appCount-gameCount).getDatas().get(position2).getDownloadUrl());
                                intent.putExtra("detailUrl",dataSource.getInfo().getApps().get(position-bannerCount-appCount-gameCount).getDatas().get(position2).getDetailUrl());
                                intent.putExtra("pckName",dataSource.getInfo().getApps().get(position-bannerCount-appCount-gameCount).getDatas().get(position2).getPkgName());
                                intent.putExtra("appId",dataSource.getInfo().getApps().get(position-bannerCount-appCount-gameCount).getDatas().get(position2).getAppId());
                                intent.putExtra("status", dataSource.getInfo().getApps().get(position-bannerCount-appCount-gameCount).getDatas().get(position2).getStatus());
                                intent.putExtra("progress", dataSource.getInfo().getApps().get(position-bannerCount-appCount-gameCount).getDatas().get(position2).getRuntimeStatus());
                                intent.putExtra("maxProgress", dataSource.getInfo().getApps().get(position-bannerCount-appCount-gameCount).getDatas().get(position2).getMode());
                                intent.putExtra("title",dataSource.getInfo().getApps().get(position-bannerCount-appCount-gameCount).getDatas().get(position2).getAppName());
                                context.startActivity(intent);
                                StatisticsAgent.addEvent("1", "earnbeanApps", dataSource.getInfo().getApps().get(position-bannerCount-appCount-gameCount).getDatas().get(position2).getStid());
                                com.umeng.analytics.MobclickAgent.onEvent(context, "click_earn_bean_apps");
                            }
                        } catch (Exception e) {
                            // Any failure while handling a tap is logged, and that tap has no
                            // further effect.
                            LogTool.e(e);
                        }
                    }
                });

                // foot
                if(position>= bannerCount+appCount+gameCount) {
                    ((ViewHolderReclerView) holder).earnBeanFragmentItemFoot.setVisibility(View.VISIBLE);
                    ((ViewHolderReclerView) holder).earnBeanFragmentItemFoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the more screen with this section's total, its flag, its
                            // zero-based index and the size of its item list.
                            Intent intent = new Intent(context, EarnBeanMoreActivity.class);
                            intent.putExtra("total", dataSource.getInfo().getApps().get(position-bannerCount-appCount-gameCount).getTotal());
                            intent.putExtra("flag", dataSource.getInfo().getApps().get(position-bannerCount-appCount-gameCount).getFlag());
                            intent.putExtra("index", position - bannerCount-appCount-gameCount);
                            intent.putExtra("size",dataSource.getInfo().getApps().get(position-bannerCount-appCount-gameCount).getDatas().size());
                            context.startActivity(intent);
                            StatisticsAgent.addEvent("1", "earnbeanMore", "");
                            com.umeng.analytics.MobclickAgent.onEvent(context, "click_earn_bean_more");
                        }
                    });
                }else{
                    ((ViewHolderReclerView) holder).earnBeanFragmentItemFoot.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any failure during binding, including a holder that fails its cast, is logged and
            // leaves the row partly bound.
            LogTool.e(e);
        }
    }

    /**
     * Forwards the outer row's position, read from the tag set in onBindViewHolder. When no
     * listener is set, the click is ignored.
     */
    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    /**
     * Holder for every non-banner row: a title, the inner horizontal list, and a foot that is
     * shown only for apps sections. The generated binder fills its fields.
     */
    static class ViewHolderReclerView extends RecyclerView.ViewHolder {
        @Bind(R.id.earn_bean_fragment_title_t1)
        TextView earnBeanFragmentTitleT1;
        @Bind(R.id.earn_bean_fragment_item_rcy)
        RecyclerView earnBeanFragmentItemRcy;
        @Bind(R.id.earn_bean_fragment_foot_tv)
        TextView earnBeanFragmentFootTv;
        @Bind(R.id.earn_bean_fragment_item_foot)
        LinearLayout earnBeanFragmentItemFoot;

        ViewHolderReclerView(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for the banner row, holding only the image view.
     */
    static class ViewHolderItem1 extends RecyclerView.ViewHolder {
        @Bind(R.id.earn_bean_fragment_item1_banner)
        ImageView earnBeanFragmentItem1Banner;

        ViewHolderItem1(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Stores the parent's context for later binding. Layouts are inflated with no parent, so the
     * root does not get layout params from the RecyclerView. If anything throws, null is returned
     * after logging.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderItem1 itemHolder1 = null;
        ViewHolderReclerView itemHolder2 = null;
        RecyclerView.ViewHolder item = null;
        context = parent.getContext();
        try{
            switch (viewType) {
                case typeBanner:
                    View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.earn_bean_fragment_item1, null);
                    itemHolder1 = new ViewHolderItem1(view1);
                    item = itemHolder1;
                    break;
                default:
                    View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.earn_bean_fragment_item_recyclerview, null);
                    itemHolder2 = new ViewHolderReclerView(view2);
                    item = itemHolder2;
                    break;
            }
        }catch(Exception e){
            LogTool.e(e);
        }
        return item;
    }

    /**
     * Receives outer-row clicks through onClick with the row view and its position.
     */
    private ItemClickListener itemClickListener;

    /**
     * Callback for outer-row clicks, given the clicked row view and its adapter position.
     */
    public interface ItemClickListener {
        public void onItemClick(View viewChild, int index);
    }


}
