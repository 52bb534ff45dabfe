/*
 * Shows the apps of a HomeAppGroup in a RecyclerView as game rows, each with an icon, a name, a
 * bean reward line, a size and a download/open button. onCreateViewHolder inflates only the game
 * row layout. onBindViewHolder reads the entry at the row's position and sets the button's label
 * and state from the entry's status code. It also attaches a click handler that downloads,
 * launches or opens the APK, depending on that status. Clicks on the whole row go through this
 * adapter's onClick to the EarnBeanItemClickListener, with the position read from the row's tag.
 * Entry statuses are shared state: both binding and clicking rewrite a status to 1 when the
 * package is found installed.
 */
package com.nordetra.android.wlandialer.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.HomeResponse.HomeInfo;
import com.nordetra.android.wlandialer.util.DisplayUtil;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.view.AnimDownloadProgressButton;
import com.nordetra.stats.StatisticsAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class EarnBeanMoreActivityAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Replaced by the parent's context in every onCreateViewHolder call, so binding uses the
     * RecyclerView's context rather than the one passed to the constructor.
     */
    private Context context;
    /**
     * Source of every row: its getDatas() list sets the row count and the data at each position,
     * and entry statuses are written back into it.
     */
    private HomeInfo.HomeAppGroup gameList;
    /**
     * Null until setItemClickListener is called; it must be set before any row is clicked, since
     * onClick calls it directly.
     */
    private EarnBeanItemClickListener itemClickListener;

    public EarnBeanMoreActivityAdapter(Context context, HomeInfo.HomeAppGroup gameList) {
        this.gameList = gameList;
        this.context = context;
    }

    public void setItemClickListener(EarnBeanItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

    }


    @Override
    public int getItemCount() {
        // The row count is the size of the group's data list, so gameList must be non-null when
        // RecyclerView asks.
        return gameList.getDatas().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // holder only for the same position; onCreateViewHolder ignores the type.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {

            // The position stored as the tag is what onClick later passes to the item listener.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
            // Loading, an empty URL and a failed load all show the same default drawable; icons
            // are drawn rounded with a 17dp radius and cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.wifidefault).showImageForEmptyUri(R.drawable.wifidefault).showImageOnFail(R.drawable.wifidefault)
                    .cacheInMemory(true).displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(context, 17))).cacheOnDisk(true).build();

            // The casts assume a GameViewHolder, the only holder onCreateViewHolder creates.
            ImageLoader.getInstance().displayImage(gameList.getDatas().get(position).getIconUrl(), ((GameViewHolder) holder).earnBeanMoreItem2Img, options);

            ((GameViewHolder) holder).earnBeanMoreItem2Title1.setText(gameList.getDatas().get(position).getAppName());
            ((GameViewHolder) holder).earnBeanMoreItem2Title2.setText(context.getResources().getString(R.string.give)+gameList.getDatas().get(position).getBean()+context.getResources().getString(R.string.bean));
            ((GameViewHolder) holder).earnBeanMoreItem2Size.setText(gameList.getDatas().get(position).getAppSize());
            ((GameViewHolder) holder).earnBeanMoreItem2Load.setTextSize(DisplayUtil.dip2px(context, 13));
            ((GameViewHolder) holder).earnBeanMoreItem2Load.setMaxProgress(gameList.getDatas().get(position).getMode());
            // Captured as finals so the button's click handler below uses this bind's entry;
            // fileName is the app id plus .apk, so an id of 42 gives 42.apk.
            final String downloadUrl = gameList.getDatas().get(position).getDownloadUrl();
            final String dir = Environment.getExternalStorageDirectory().toString();
            final String fileName = gameList.getDatas().get(position).getAppId() + ".apk";
            final String packageName = gameList.getDatas().get(position).getPkgName();
            int stats = gameList.getDatas().get(position).getStatus();

            ((GameViewHolder) holder).earnBeanMoreItem2Load.setState(0);
            // Codes 0 and 10 show the download label, 1 and 11 the open label, and 5 switches the
            // button to progress state; any other code keeps state 0 and leaves the button's
            // current text.
            switch (gameList.getDatas().get(position).getStatus()) {
                case 0:
                case 10:// canDownload
                    ((GameViewHolder) holder).earnBeanMoreItem2Load.setCurrentText(context.getResources().getString(R.string.load));
                    break;
                case 1:
                case 11:// canRun
                    ((GameViewHolder) holder).earnBeanMoreItem2Load.setState(0);
                    ((GameViewHolder) holder).earnBeanMoreItem2Load.setCurrentText(context.getResources().getString(R.string.open));
                    break;
                case 5:// isDownloading 控件上要有进度条
                    ((GameViewHolder) holder).earnBeanMoreItem2Load.setState(1);
                    int max = gameList.getDatas().get(position).getMode();
                    int current = gameList.getDatas().get(position).getRuntimeStatus();
                    // Float division keeps the fraction: current 30 of max 120 gives 0.25 × 100 =
                    // 25, where integer division would give 0.
                    int progress = (int) ((float) current / (float) max * 100);
                    ((GameViewHolder) holder).earnBeanMoreItem2Load.setProgressText("", current);
                    break;
            }
            // The installed check runs after the switch, so it overrides whatever label the status
            // code chose.
            if (WlanUtils.isPackageInstalled(context, packageName)) {//改变已经安装了的应用的状态按钮
                ((GameViewHolder) holder).earnBeanMoreItem2Load.setState(0);
                ((GameViewHolder) holder).earnBeanMoreItem2Load.setCurrentText(context.getResources().getString(R.string.open));
                // Writing status 1 back into the shared entry makes later binds and clicks treat
                // the app as launchable.
                gameList.getDatas().get(position).setStatus(1);
            }
            ((GameViewHolder) holder).earnBeanMoreItem2Load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checked again at click time because the app may have been installed after
                    // the row was bound.
                    if (WlanUtils.isPackageInstalled(context, packageName)) {//改变已经安装了的应用的状态按钮
                        ((GameViewHolder) holder).earnBeanMoreItem2Load.setState(0);
                        ((GameViewHolder) holder).earnBeanMoreItem2Load.setCurrentText(context.getResources().getString(R.string.open));
                        gameList.getDatas().get(position).setStatus(1);
                    }
                    // Status 1 launches the package directly; 11 launches it if installed and
                    // otherwise opens the APK from the AKAZAMDOWNLOAD folder under the storage
                    // root; 5 and unknown codes do nothing, so a running download is not started
                    // again.
                    switch (gameList.getDatas().get(position).getStatus()) {
                        case 0:// canDownload
                        case 10:
                            ((GameViewHolder) holder).earnBeanMoreItem2Load.setState(1);
                            ((GameViewHolder) holder).earnBeanMoreItem2Load.setText("");
                            // The button is switched to progress state with empty text just before
                            // the download is started.
                            WlanUtils.downloadItem(downloadUrl, dir, fileName, position, context, EarnBeanMoreActivityAdapter.this, gameList);
                            // Records a download event tagged with the entry's stid.
                            StatisticsAgent.addEvent("1", "earnbeanMoreDownload", gameList.getDatas().get(position).getStid());
                            break;
                        case 11:// canRun
                            if (WlanUtils.isPackageInstalled(context, packageName)) {
                                WlanUtils.launchApp(packageName, context);
                            } else {
                                WlanUtils.openApkFile(dir + "/AKAZAMDOWNLOAD/" + fileName, context);
                            }
                            break;
                        case 1://launch
                            WlanUtils.launchApp(packageName, context);
                            break;
                        case 5:// isDownloading
                            break;
                        default:
                            break;
                    }
                }

            });
        } catch (Exception e) {
            // Any exception while binding, such as a position outside the list, is only logged,
            // which can leave the row partly filled.
            LogTool.e(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer tag set in onBindViewHolder; a view without such a tag fails here.
        itemClickListener.onItemClick(v, (Integer) v.getTag());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored so that binding, image options and string lookups use the RecyclerView's context.
        context = parent.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        try {
            // Inflated with a null parent, so the row root's layout parameters are not resolved
            // against the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.earn_bean_more_item2, null);
            viewHolder = new GameViewHolder(view);

        } catch (Exception e) {
            LogTool.e(e);
        }
        // Null is returned if inflating or binding throws.
        return viewHolder;
    }
    /**
     * Banner row holder with a single image field, filled through its ViewBinder.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.earn_bean_more_item1_img)
        ImageView earnBeanMoreItem1Img;
        protected BannerViewHolder() {
            super(null);
        }
    }

    /**
     * Game row holder; its five fields use the same ids that its ViewBinder looks up.
     */
    class GameViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.earn_bean_more_item2_img)
        ImageView earnBeanMoreItem2Img;
        @Bind(R.id.earn_bean_more_item2_title1)
        TextView earnBeanMoreItem2Title1;
        @Bind(R.id.earn_bean_more_item2_title2)
        TextView earnBeanMoreItem2Title2;
        @Bind(R.id.earn_bean_more_item2_size)
        TextView earnBeanMoreItem2Size;
        @Bind(R.id.earn_bean_more_item2_load)
        AnimDownloadProgressButton earnBeanMoreItem2Load;

        GameViewHolder(View view) {
            super(view);
            // Binding in the constructor means the fields are set before onBindViewHolder uses
            // them.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the row view and its position when a whole row, rather than its download button, is
     * clicked.
     */
    public interface EarnBeanItemClickListener {
        void onItemClick(View view, int position);
    }

}
