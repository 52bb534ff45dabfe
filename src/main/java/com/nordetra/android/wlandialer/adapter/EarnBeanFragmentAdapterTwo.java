/*
 * Feeds a RecyclerView from a HomeResponse in one of three modes, chosen from the adapter's fields
 * rather than from the position: a plain icon list of the app-mall entries, the apps of one group
 * with download buttons, or a list of extra offers. getItemCount picks the mode, sets footerCount
 * and returns the row count. getItemViewType repeats the same tests, so every row gets the same
 * type. onCreateViewHolder inflates the matching layout and keeps the parent's context.
 * onBindViewHolder fills each row and stores its position as the view's tag; onClick passes that
 * tag to the ItemClickListener, while a group row's button drives downloads, installs and launches
 * through WlanUtils.
 */
package com.nordetra.android.wlandialer.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.nordetra.android.wlandialer.data.HomeResponse;
import com.nordetra.android.wlandialer.util.DisplayUtil;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.view.AnimDownloadProgressButton;
import com.nordetra.stats.StatisticsAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each overridden method wraps its body in a try and logs any exception through LogTool, so a
 * failure ends that call with whatever value had been reached, such as 0 rows or type 100.
 */
public class EarnBeanFragmentAdapterTwo extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Receives row clicks from onClick; while it is null, clicking a row does nothing.
     */
    private ItemClickListener itemClickListener;

    private boolean initialized = false;

    private Context context;

    /**
     * App-mall entries listed in mode 1; when the list is non-empty the constructor sets
     * extraCount to 1, which moves the group window one step later.
     */
    private HomeResponse.HomeInfo.HomeAppMalls dataSource;

    /**
     * Supplies info, its extras and flag; if it is null, getItemCount fails inside its try and
     * reports 0 rows.
     */
    private HomeResponse response;

    // dataSource 有数据时为 1
    private int extraCount = 0;

    /**
     * Holds the same group objects as the list passed to the constructor, so later adds or
     * removals in the caller's list do not reach this adapter, but status changes made to a
     * group's apps are shared.
     */
    private List<HomeResponse.HomeInfo.HomeAppGroup> groups = new ArrayList<HomeResponse.HomeInfo.HomeAppGroup>();

    // 起始位置
    private int startIndex = 1;

    /**
     * Together with extraCount and footerCount it is subtracted from startIndex to pick the group;
     * getItemCount shows a worked case.
     */
    private int offset = 0;

    private List items = new ArrayList();

    private int viewPosition;

    // extras 存在且 flag 为 true 时为 1
    private int footerCount = 0;

    private int reserved = 0;
    private int reservedOffset = 0;

    // 是否使用app列表
    private boolean useAppList;

    /**
     * Leaves response and dataSource null, so an adapter built this way reports 0 rows and type
     * 100.
     */
    public EarnBeanFragmentAdapterTwo() {
    }


    /**
     * Steps run in order inside one try. If homeAppGroups is null the loop throws, and offset,
     * startIndex, extraCount and response keep their defaults. If appMalls is null, offset and
     * startIndex are already set, but extraCount stays 0 and response stays null.
     */
    public EarnBeanFragmentAdapterTwo(boolean useAppList, HomeResponse.HomeInfo.HomeAppMalls appMalls, List<HomeResponse.HomeInfo.HomeAppGroup> homeAppGroups, int start, int offset, HomeResponse response, boolean initialized) {
        try {
            this.useAppList = useAppList;
            this.initialized = initialized;
            this.dataSource = appMalls;
            for (int i = 0; i < homeAppGroups.size(); i++) {
                groups.add(homeAppGroups.get(i));
            }
            this.offset = offset;
            this.startIndex = start;
            // 设置额外要添加的数量
            if (dataSource.getDatas().size() > 0) {
                // The app-mall block takes one slot ahead of the groups whenever it has entries;
                // for an empty list extraCount stays 0.
                extraCount = 1;
            }
            this.response = response;
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 给适配器设置一个监听事件
     *
     * @param itemClickListener 点击回调
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public int getItemCount() {
        // Returned when info or datas is null, or when an exception is caught.
        int count = 0;
        try {
            if (response.getInfo() != null) {
                // footerCount becomes 1 only when extras is non-empty and flag is true; nothing in
                // this class sets it back to 0, and getItemViewType reads the value left here.
                if (response.getInfo().getExtras() != null && response.getInfo().getExtras().size() > 0 && response.getInfo().getFlag()) {
                    footerCount = 1;
                }

                if (dataSource.getDatas() != null) {
                    // Mode 1: with useAppList set and app-mall entries present, there is one row
                    // per entry, whatever the groups hold.
                    if (useAppList && dataSource.getDatas().size() > 0) {
                        return dataSource.getDatas().size();
                    }

                    // Mode 2: startIndex must lie in the window from offset + extraCount +
                    // footerCount up to that sum plus groups.size(). For example, offset 2,
                    // extraCount 1, footerCount 1 and 3 groups give the window 4 to 6, and
                    // startIndex 5 counts the apps of groups.get(1).
                    if (startIndex >= offset + extraCount + footerCount && startIndex < extraCount + footerCount + offset + groups.size()) {
                        return groups.get(startIndex - extraCount - offset - footerCount).getDatas().size();
                    } else if (footerCount == 0) {
                        // Outside the window and with no footer, there is nothing to show.
                        return 0;
                    }
                    // Mode 3: one row per extra offer.
                    return response.getInfo().getExtras().size();
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays 100 when datas is null or when none of the three modes applies.
        int type = 100;
        try {
            // Records the last position asked about; the type does not depend on it.
            this.viewPosition = position;
            if (dataSource.getDatas() != null) {
                // Same tests in the same order as getItemCount, so the type matches the mode the
                // count came from, using footerCount as getItemCount last left it.
                if (useAppList && dataSource.getDatas().size() > 0) {
                    type = 1;
                } else if (startIndex >= offset + extraCount + footerCount && startIndex < extraCount + footerCount + offset + groups.size()) {
                    type = 2;
                } else if (footerCount != 0) {
                    return 3;
                }
            }

        } catch (Exception e) {
            LogTool.e(e);
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        try {
            // Stores the position as the tag and routes every row click to this adapter's onClick,
            // which hands the tag to the listener.
            viewHolder.itemView.setTag(i);
            viewHolder.itemView.setOnClickListener(this);
            switch (viewHolder.getItemViewType()) {
                case 1:
                    final ViewHolderItem2 holderItem2 = (ViewHolderItem2) viewHolder;
                    // setPadding takes pixels, so the left indent is 10 raw pixels, not dp.
                    holderItem2.layout.setPadding(10, 0, 0, 0);
                    // 设置显示相关
                    DisplayImageOptions optionsItem2 = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.wifidefault)
                            .showImageForEmptyUri(R.drawable.wifidefault)
                            .showImageOnFail(R.drawable.wifidefault)
                            .cacheInMemory(true)
                            .displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(context, 5.0F)))
                            .cacheOnDisk(true)
                            .build();
                    // Shows entry i's icon with corners rounded by 5 dp. The default image appears
                    // while loading, for an empty URL or on failure, and both the memory and disk
                    // caches are used.
                    ImageLoader.getInstance().displayImage(dataSource.getDatas().get(i).getIconUrl(), holderItem2.earnBeanFragmentItem2Img, optionsItem2);
                    break;
                case 2:
                    final ViewHolderItem3 holder = (ViewHolderItem3) viewHolder;

                    holder.earnBeanFragmentItem3Ly.setPadding(10, 0, 0, 0);
                    // Unlike mode 1, resetViewBeforeLoading clears the reused ImageView first, so
                    // the previous row's icon does not show while this one loads; the corners here
                    // are 17 dp.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.wifidefault)
                            .showImageForEmptyUri(R.drawable.wifidefault)
                            .showImageOnFail(R.drawable.wifidefault)
                            .resetViewBeforeLoading(true)
                            .cacheInMemory(true)
                            .displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(context, 17.0F)))
                            .cacheOnDisk(true)
                            .build();

                    // Same index formula as getItemCount, so the bound group is the one whose app
                    // count set the row total.
                    final HomeResponse.HomeInfo.HomeAppGroup group = groups.get(startIndex - offset - extraCount - footerCount);

                    ImageLoader.getInstance().displayImage(group.getDatas().get(i).getIconUrl(), holder.earnBeanFragmentItem3Img, options);
                    holder.earnBeanFragmentItem3Tv1.setText(group.getDatas().get(i).getAppName());
                    // Builds the reward line from the give string, the app's bean amount and the
                    // bean string.
                    holder.earnBeanFragmentItem3Tv2.setText(context.getResources().getString(R.string.give) + group.getDatas().get(i).getBean() +
                            context.getResources().getString(R.string.bean));

                    int max = group.getDatas().get(i).getMode();
                    // The app's mode value becomes the button's maximum; status 5 below shows
                    // runtimeStatus measured against it.
                    holder.earnBeanFragmentItem3Load.setMaxProgress(max);

                    final String downloadUrl = group.getDatas().get(i).getDownloadUrl();
                    final String destFileDir = Environment.getExternalStorageDirectory().toString();
                    // getName keeps only the part after the last separator, so the file always
                    // sits directly in the target folder; an appId of 123 gives 123.apk.
                    final String destFileName = new File(group.getDatas().get(i).getAppId() + ".apk").getName();
                    final String packageName = group.getDatas().get(i).getPkgName();

                    final int status = group.getDatas().get(i).getStatus();
                    holder.earnBeanFragmentItem3Load.setTextSize(DisplayUtil.dip2px(context, 13.0F));

                    // Holders are reused, so the button is first put back to state 0 before the
                    // status decides its look.
                    holder.earnBeanFragmentItem3Load.setState(0);
                    // Status 0 or 10 offers a download, 1 or 11 offers opening, 5 shows progress
                    // and 25 offers to resume; any other status only gets the reset state.
                    switch (status) {
                        case 0:
                        case 10:
                            holder.earnBeanFragmentItem3Load.setCurrentText(context.getResources().getString(R.string.load));
                            break;
                        case 1:
                        case 11:
                            holder.earnBeanFragmentItem3Load.setState(0);
                            holder.earnBeanFragmentItem3Load.setCurrentText(context.getResources().getString(R.string.open));
                            break;
                        case 5:
                            holder.earnBeanFragmentItem3Load.setState(1);
                            int maxStatus = group.getDatas().get(i).getMode();
                            int currentStatus = group.getDatas().get(i).getRuntimeStatus();
                            int progress = (int) ((1.0f * currentStatus / maxStatus) * 100f);

                            // The progress text is empty and the value passed is runtimeStatus
                            // itself, measured against the maximum set from mode.
                            holder.earnBeanFragmentItem3Load.setProgressText("", currentStatus);
                            break;
                        case 25:
                            holder.earnBeanFragmentItem3Load.setState(0);
                            holder.earnBeanFragmentItem3Load.setCurrentText(context.getResources().getString(R.string.continue_load));
                            break;
                        default:
                            break;

                    }

                    // An installed package wins over the stored status: the button offers opening,
                    // and the model is set to 1 so that a later click launches the app.
                    if (WlanUtils.isPackageInstalled(context, packageName)) {
                        holder.earnBeanFragmentItem3Load.setState(0);
                        holder.earnBeanFragmentItem3Load.setCurrentText(context.getResources().getString(R.string.open));
                        group.getDatas().get(i).setStatus(1);
                    }

                    // The handler reads the model's status at click time rather than the value
                    // captured at bind time, so it sees changes made by the download helper or by
                    // the install check.
                    holder.earnBeanFragmentItem3Load.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Repeats the install check because the app may have been installed
                            // after the row was bound.
                            if (WlanUtils.isPackageInstalled(context, packageName)) {
                                holder.earnBeanFragmentItem3Load.setState(0);
                                holder.earnBeanFragmentItem3Load.setCurrentText(context.getResources().getString(R.string.open));
                                group.getDatas().get(i).setStatus(1);
                            }
                            switch (group.getDatas().get(i).getStatus()) {
                                case 0:
                                case 5:
                                case 10:
                                case 25:
                                    // Statuses 0, 5, 10 and 25 all start or resume a download. The
                                    // button enters state 1 with no text, and the helper gets the
                                    // folder, file name, position, this adapter and the group so
                                    // it can update the row.
                                    holder.earnBeanFragmentItem3Load.setState(1);
                                    holder.earnBeanFragmentItem3Load.setText("");
                                    WlanUtils.downloadToButtonAdapter(holder.earnBeanFragmentItem3Load, downloadUrl, destFileDir, destFileName, i,
                                            context, EarnBeanFragmentAdapterTwo.this, group);
                                    // Each download start is recorded twice, once as a
                                    // StatisticsAgent event carrying the app's stid and once as a
                                    // Umeng analytics event.
                                    StatisticsAgent.addEvent("1", "earnbeanAppsDownload", group.getDatas().get(i).getStid());
                                    com.umeng.analytics.MobclickAgent.onEvent(context, "download_earn_bean_app");
                                    break;
                                case 11:
                                    // 已安装则直接启动，否则先打开 apk 安装
                                    if (WlanUtils.isPackageInstalled(context, packageName)) {
                                        WlanUtils.launchApp(packageName, context);
                                    } else {
                                        // The APK is expected under the fixed download subfolder
                                        // of external storage, with the same file name computed at
                                        // bind time.
                                        String filePath = destFileDir + "/" + "AKAZAMDOWNLOAD" + "/" + destFileName;
                                        WlanUtils.openApkFile(filePath, context);
                                    }
                                    break;
                                case 1:
                                    // Status 1 means installed, so the app is launched without
                                    // another check.
                                    WlanUtils.launchApp(packageName, context);
                                    break;
                            }
                        }
                    });
                    break;
                case 3:

                    // Each extra is a map read by the keys icon, name, number and setup_tips.
                    List<HashMap> extras = response.getInfo().getExtras();
                    if (extras.size() > 0) {
                        // Position i indexes the extras directly, matching the extras size that
                        // getItemCount returns in this mode.
                        HashMap extra = extras.get(i);
                        final ViewHolderItem4 holderItem4 = (ViewHolderItem4) viewHolder;
                        holderItem4.earnBeanFragmentItem4Ly.setPadding(10, 0, 0, 0);
                        DisplayImageOptions optionsimage = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.wifidefault)
                                .showImageForEmptyUri(R.drawable.wifidefault)
                                .showImageOnFail(R.drawable.wifidefault)
                                .resetViewBeforeLoading(true)
                                .cacheInMemory(true)
                                .displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(context, 17.0F)))
                                .cacheOnDisk(true)
                                .build();
                        ImageLoader.getInstance().displayImage((String) extra.get("icon"), holderItem4.earnBeanFragmentItem4Img, optionsimage);
                        holderItem4.earnBeanFragmentItem4Tv1.setText((CharSequence) extra.get("name"));
                        holderItem4.earnBeanFragmentItem4Tv2.setText(context.getResources().getString(R.string.give) + extra.get("number") +
                                context.getResources().getString(R.string.time_bean));
                        // setup_tips is rendered from HTML, with null passed for both the image
                        // getter and the tag handler.
                        holderItem4.earnBeanFragmentItem4Tv3.setText(Html.fromHtml((String) extra.get("setup_tips"), null, null));

                    }
                    break;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

    }


    @Override
    public void onClick(View v) {
        try {
            if (itemClickListener != null) {//当点击item时，监听事件不为空，则作出相应的操作
                // The tag is the Integer set in onBindViewHolder and is unboxed to the position;
                // any failure here is logged.
                itemClickListener.onItemClick(v, (int) v.getTag());
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        try {
            // Keeps the parent's context for onBindViewHolder, which needs it for strings, dp
            // conversion and install checks. RecyclerView creates a holder before it binds one, so
            // the context is set by then.
            context = parent.getContext();
            // Types 1, 2 and 3 map to the item2, item3 and item4 layouts; any other type leaves
            // holder null.
            switch (viewType) {
                case 1:
                    // Inflating with a null root means the layout's root layout parameters are not
                    // resolved against the parent.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.earn_bean_fragment_item2, null);
                    holder = new ViewHolderItem2(view);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.earn_bean_fragment_item3, null);
                    holder = new ViewHolderItem3(view);
                    break;
                case 3:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.earn_bean_fragment_item4, null);
                    holder = new ViewHolderItem4(view);
                    view.setTag(viewType);
                    break;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return holder;
    }

    static class ViewHolderItem2 extends RecyclerView.ViewHolder {

        @Bind(R.id.earn_bean_fragment_item2_img)
        ImageView earnBeanFragmentItem2Img;
        private LinearLayout layout;

        ViewHolderItem2(View view) {
            super(view);
            try {
                // The layout has no @Bind field, so it is looked up by hand; it is the view that
                // mode 1 pads in onBindViewHolder.
                layout = (LinearLayout) view.findViewById(R.id.earn_bean_fragment_item2_ly);
                // Fills the @Bind field through the matching ViewBinder, which fails if the image
                // id is missing; that failure is logged here and not passed on.
                ButterKnife.bind(this, view);
            } catch (Exception e) {
                LogTool.e(e);
            }
        }

    }


    static class ViewHolderItem3 extends RecyclerView.ViewHolder {

        @Bind(R.id.earn_bean_fragment_item3_img)
        ImageView earnBeanFragmentItem3Img;
        @Bind(R.id.earn_bean_fragment_item3_tv1)
        TextView earnBeanFragmentItem3Tv1;
        @Bind(R.id.earn_bean_fragment_item3_tv2)
        TextView earnBeanFragmentItem3Tv2;
        @Bind(R.id.earn_bean_fragment_item3_load)
        AnimDownloadProgressButton earnBeanFragmentItem3Load;
        @Bind(R.id.earn_bean_fragment_item3_ly)
        LinearLayout earnBeanFragmentItem3Ly;

        ViewHolderItem3(View view) {
            super(view);
            // Fills all five @Bind fields through ViewHolderItem3's ViewBinder. There is no try
            // here, so a missing view propagates to onCreateViewHolder, which logs it.
            ButterKnife.bind(this, view);

        }
    }

    static class ViewHolderItem4 extends RecyclerView.ViewHolder {

        @Bind(R.id.earn_bean_fragment_item4_img)
        ImageView earnBeanFragmentItem4Img;
        @Bind(R.id.earn_bean_fragment_item4_tv1)
        TextView earnBeanFragmentItem4Tv1;
        @Bind(R.id.earn_bean_fragment_item4_tv2)
        TextView earnBeanFragmentItem4Tv2;
        @Bind(R.id.earn_bean_fragment_item4_tv3)
        TextView earnBeanFragmentItem4Tv3;
        @Bind(R.id.earn_bean_fragment_item4_ly)
        LinearLayout earnBeanFragmentItem4Ly;

        ViewHolderItem4(View view) {
            super(view);
            // Fills the five @Bind fields through ViewHolderItem4's ViewBinder, with the same
            // failure path as ViewHolderItem3.
            ButterKnife.bind(this, view);

        }
    }

    //定义一个接口ItemClickListener
    public interface ItemClickListener {
        /**
         * position is the value stored as the row's tag when the row was bound.
         */
        void onItemClick(View view, int position);
    }
}
