/*
 * Feeds a vertical RecyclerView of exchange categories from a CategoryResponse, with an optional
 * single banner row on top. headerCount is set to 0 or 1 in the constructor and shifts every
 * adapter position onto the category list. getItemViewType picks a banner or category holder, and
 * onBindViewHolder either loads the banner image or gives the category row a nested horizontal
 * ChangeFragmentAdapterTwo. When goods are clicked, the code checks the stored session id and then
 * opens the login screen or a web page, or shows a confirmation dialog. That dialog's confirm
 * button posts an exchange request, and a result dialog or toast follows.
 */
package com.nordetra.android.wlandialer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Request;
import okhttp3.Response;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.LoginFace;
import com.nordetra.android.wlandialer.activity.MyLoginActivity;
import com.nordetra.android.wlandialer.activity.WebViewActivity;
import com.nordetra.android.wlandialer.dialog.MessageDialog;
import com.nordetra.android.wlandialer.dialog.ProgressDialogHelper;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.TrackItem;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.data.CategoryResponse;
import com.nordetra.android.wlandialer.data.AdClickEvent;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.DisplayUtil;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.click.BannerClickListener;
import com.nordetra.http.Callback;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.stats.StatisticsAgent;
import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The adapter itself is the click listener for every row, so one instance serves the whole list
 * and tells rows apart by their tags.
 */
public class ChangeFragmentAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private CategoryResponse data;
    private OnItemClickListener itemClickListener;

    private int designWidth = 720;//设计图上的宽度
    private int designHeight = 376;//设计图上的高度
    /**
     * 1 when the response has a banner with a non-empty picture URL, otherwise 0; it is the offset
     * between adapter positions and category indexes.
     */
    private int headerCount = 0;
    private int currentPosition;

    /**
     * These three fields take the cardNumber, password and msg values of the most recent
     * successful exchange response, replaced on each success.
     */
    private String cardNumber;
    private String password;
    private String message;


    public ChangeFragmentAdapter(Context context, CategoryResponse data) {
        try {
            this.context = context;
            this.data = data;
            // Each link is null-checked before the banner is read, and TextUtils.isEmpty also
            // covers a null picUrl, so a banner without a picture leaves headerCount at 0 and
            // position 0 maps to the first category.
            if (this.data != null && this.data.getResult() != null && this.data.getResult().getBanner() != null)
                if (!TextUtils.isEmpty(this.data.getResult().getBanner().getPicUrl()))
                    headerCount = 1;
        } catch (Exception e) {
            // An exception here is only logged, and headerCount keeps whatever value it had.
            LogTool.e(e);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the number of categories plus the banner row: 4 categories with a banner
        // gives 5. Without a result or a category list the count is 0.
        if (data.getResult() != null && data.getResult().getCategories() != null) {
            return data.getResult().getCategories().size() + headerCount;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the banner row and 1 a category row. 100 comes back when there is no result
        // or banner, or when the check throws; onCreateViewHolder turns every non-zero type into a
        // category holder.
        try {
            currentPosition = position;
            if (data.getResult() != null && data.getResult().getBanner() != null) {
                // Position 0 is the banner only when its picUrl is non-empty, which matches the
                // test the constructor used for headerCount.
                if (data.getResult().getBanner() != null && (!data.getResult().getBanner().getPicUrl().isEmpty()) && position == 0) {
                    return 0;
                }
                return 1;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return 100;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // onClick later reads this position tag back and passes it to the item listener.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
            final List<TrackItem> bannerTracks = new ArrayList<>();

            // A new horizontal layout manager is built on each bind because a LayoutManager can be
            // attached to only one RecyclerView. Only category rows use it.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            // The banner branch needs all three conditions; every other row is treated as the
            // category at index position - headerCount.
            if (position == 0 && holder.getItemViewType() == 0 && headerCount != 0) { //viewtype==0,banner
                if (data.getResult().getBanner().getTracks() != null) {
                    // The (Activity) casts require the parent's context to be an Activity. The
                    // image takes the full screen width, and DisplayUtil derives its height from
                    // the 720 and 250 reference values.
                    ViewGroup.LayoutParams lp = ((BannerViewHolder) holder).bannerImage.getLayoutParams();
                    lp.height = (int) DisplayUtil.computeScaledHeight(720f, 250f, (Activity) context);
                    lp.width = DisplayUtil.getScreenWidth((Activity) context);
                    ((BannerViewHolder) holder).bannerImage.setLayoutParams(lp);
                    // Each track is copied into a new TrackItem that holds only type and url. The
                    // same list goes to the click event and to reportPendingRecords.
                    for (int i = 0; i < data.getResult().getBanner().getTracks().size(); i++) {
                        TrackItem item = new TrackItem();
                        item.setType(data.getResult().getBanner().getTracks().get(i).getType());
                        item.setUrl(data.getResult().getBanner().getTracks().get(i).getUrl());
                        bannerTracks.add(item);
                    }
                }
                // The banner fields are read outside the tracks check. A banner without tracks
                // still gets its image and click handler, and the click event then carries an
                // empty track list.
                final int actType = data.getResult().getBanner().getActType();
                String picUrl = data.getResult().getBanner().getPicUrl();
                final String title = data.getResult().getBanner().getTitle();
                final String stid = data.getResult().getBanner().getStid();
                final String url = data.getResult().getBanner().getUrl();

                ImageLoader imageLoader = ImageLoader.getInstance();
                // The image loader is initialised with a default configuration on every banner
                // bind, before the image is requested.
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                imageLoader.displayImage(picUrl, ((BannerViewHolder) holder).bannerImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The impression event is recorded only after the picture has actually
                        // loaded; failures and cancellations record nothing.
                        StatisticsAgent.addEvent("1", "changeBannerShow", "");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                ((BannerViewHolder) holder).bannerImage.setOnClickListener(new BannerClickListener(new AdClickEvent(actType, url, title, "changeBannerClick", stid, bannerTracks)));
                WlanUtils.reportPendingRecords(bannerTracks);

            } else if (data.getResult().getCategories().get(position - headerCount).getInfo() != null && data.getResult().getCategories().size() > 0
                    && (data.getResult().getCategories().get(position - headerCount).getInfo().getType() > 0)) {
                // Only categories that have info with a type above 0 reach this branch. With a
                // banner shown, position 3 reads category index 2.
                final int liuxing_var = data.getResult().getCategories().get(position - headerCount).getInfo().getType();
                // measure the matching item layout to size the nested list
                if (liuxing_var != 1 && liuxing_var != 2) {
                    // Type 1 and 2 categories measure the item3 layout, and all other types
                    // measure item2. A detached copy is inflated and its parts are scaled to
                    // design heights 212, 36, 25 and 50. The copy is then measured, and the nested
                    // list's height is set to that value.
                    View changeFragmentItem2View = LayoutInflater.from(context).inflate(R.layout.change_fragment_item2, null);
                    WlanUtils.setViewHeightScaled(changeFragmentItem2View.findViewById(R.id.change_fragment_item2_img), 212, context);
                    WlanUtils.setViewHeightScaled(changeFragmentItem2View.findViewById(R.id.change_fragment_item2_tv1), 36, context);
                    WlanUtils.setViewHeightScaled(changeFragmentItem2View.findViewById(R.id.change_fragment_item2_tv2), 25, context);
                    WlanUtils.setViewHeightScaled(changeFragmentItem2View.findViewById(R.id.change_fragment_item2_bom), 50, context);

                    int viewHeight2 = DisplayUtil.measureViewHeight(changeFragmentItem2View);
                    WlanUtils.setViewHeight(((ChangeItemViewHolder) holder).changeItemRcy, viewHeight2);
                } else {
                    View changeFragmentItem3View = LayoutInflater.from(context).inflate(R.layout.change_fragment_item3, null);
                    WlanUtils.setViewHeightScaled(changeFragmentItem3View.findViewById(R.id.change_fragment_item3_img_top), 212, context);
                    WlanUtils.setViewHeightScaled(changeFragmentItem3View.findViewById(R.id.change_fragment_item3_tv1), 36, context);
                    WlanUtils.setViewHeightScaled(changeFragmentItem3View.findViewById(R.id.change_fragment_item3_tv2), 25, context);
                    WlanUtils.setViewHeightScaled(changeFragmentItem3View.findViewById(R.id.change_fragment_item3_text_bom), 50, context);

                    int viewHeight3 = DisplayUtil.measureViewHeight(changeFragmentItem3View);
                    WlanUtils.setViewHeight(((ChangeItemViewHolder) holder).changeItemRcy, viewHeight3);
                }


                if (data.getResult().getCategories().size() > 0) {
                    if (data.getResult().getCategories().get(position - headerCount).getInfo().getTitle() != null) {
                        String title1 = data.getResult().getCategories().get(position - headerCount).getInfo().getTitle();
                        ((ChangeItemViewHolder) holder).changeFragmentTitleText.setText(title1);
                        // The category title is scaled to the same 36 design units as the first
                        // text line of the cards.
                        WlanUtils.setViewHeightScaled(((ChangeItemViewHolder) holder).changeFragmentTitleText, 36, context);
                    }
                    // The child adapter receives this category's goods, the category index and the
                    // full category list. A new child adapter is built on every bind.
                    final ChangeFragmentAdapterTwo adapter1 =
                            new ChangeFragmentAdapterTwo(data.getResult().getCategories().get(position - headerCount).getGoods(), position - headerCount, data.getResult().getCategories());
                    ((ChangeItemViewHolder) holder).changeItemRcy.setAdapter(adapter1);
                    // durPosition freezes the category index for the click callback, which uses it
                    // to look up the clicked goods.
                    final int durPosition = position - headerCount;
                    adapter1.setItemClickListener(new ChangeFragmentAdapterTwo.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int postion, int liuxing) {
                            try {
                                // The goods code is read before the switch, so each branch's
                                // statistics events carry it whether or not the user is logged in.
                                final String code = data.getResult().getCategories().get(durPosition).getGoods().get(postion).getCode();
                                switch (liuxing) {
                                    case 1://liuxing=1时兑换时长购买商品
                                        // The user counts as logged out when loadSessionId returns
                                        // null or the cached session id is empty. In that case a
                                        // toast appears and LoginFace opens instead of the
                                        // exchange; types 2 and 3 use the same check.
                                        if (PrefsCache.getInstance().loadSessionId(context) == null || PrefsCache.getInstance().getSessionId().isEmpty() || PrefsCache.getInstance().getSessionId().equals("")) {
                                            //*****************用户没有登录
                                            Toast.makeText(context, context.getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                                            Intent intent2 = new Intent(context, LoginFace.class);
                                            context.startActivity(intent2);
                                        } else {
                                            //*****************用户已登录兑换
                                            showExchangeDialog(durPosition, postion, code, "Time");

                                        }
                                        StatisticsAgent.addEvent("1", "changeTime", code);
                                        MobclickAgent.onEvent(context, "click_exchange_sck");
                                        break;
                                    case 2://liuxing=2时兑换流量购买商品
                                        if (PrefsCache.getInstance().loadSessionId(context) == null || PrefsCache.getInstance().getSessionId().isEmpty() || PrefsCache.getInstance().getSessionId().equals("")) {
                                            //*****************用户没有登录
                                            Toast.makeText(context, context.getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                                            Intent intent2 = new Intent(context, LoginFace.class);
                                            context.startActivity(intent2);
                                        } else {
                                            //*****************用户已登录兑换
                                            showExchangeDialog(durPosition, postion, code, "Liuliang");
                                        }
                                        StatisticsAgent.addEvent("1","changeLiuliang",code);
                                        MobclickAgent.onEvent(context, "click_exchange_llk");
                                        break;
                                    case 3://liuxing=3时,兑换第三方商品,进行跳转页面
                                        if (PrefsCache.getInstance().loadSessionId(context) == null || PrefsCache.getInstance().getSessionId().isEmpty() || PrefsCache.getInstance().getSessionId().equals("")) {
                                            //*****************用户没有登录
                                            Toast.makeText(context, context.getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                                            Intent intent2 = new Intent(context, LoginFace.class);
                                            context.startActivity(intent2);
                                        } else {
                                            //*****************用户已登录兑换
                                            openDuibaPage();
                                        }
                                        StatisticsAgent.addEvent("1","changeGoods",code);
                                        MobclickAgent.onEvent(context, "click_exchange_sw");
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                LogTool.e(e);
                            }
                        }
                    });
                    ((ChangeItemViewHolder) holder).changeItemRcy.setLayoutManager(linearLayoutManager);
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Builds a URL from the stored session token and from the deviceid, os (sent as platform),
     * appid, vn and vc fields of the device info JSON. It then opens that URL in WebViewActivity
     * with an empty title. optString gives an empty value for any missing field, so absent keys do
     * not throw.
     */
    private void openDuibaPage() {
        try {
            DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
            JSONObject params_with_deviceinfo = new JSONObject(deviceInfo.getInfoWithTimestamp());
            String tokenString = PrefsCache.getInstance().loadSessionId(context);
            String duibaUrl = "http://203.0.113.10/wlanapi/service/duibaurl" + "?token=" + tokenString + "&deviceid=" + params_with_deviceinfo.optString("deviceid") + "&platform=" + params_with_deviceinfo.optString("os") + "&appid=" + params_with_deviceinfo.optString("appid") + "&vn=" + params_with_deviceinfo.optString("vn") + "&vc=" + params_with_deviceinfo.optString("vc");
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", "");
            intent.putExtra("url", duibaUrl);
            context.startActivity(intent);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Shows a confirmation dialog for goods pos in category durP. The title appends price, unit,
     * "+", extra price and extra unit: price 100, unit "pt", extra 2, unit "x" gives "100pt+2x".
     * type is "Time" or "Liuliang" and only names statistics events, such as "changeTimechange" on
     * confirm.
     */
    private void showExchangeDialog(final int durP, final int pos, final String code, final String type) {

        try {
            MobclickAgent.onEvent(context, "show_exchange_dialog");
            final String goodsdesc = data.getResult().getCategories().get(durP).getGoods().get(pos).getPrice() + data.getResult().getCategories().get(durP).getGoods().get(pos).getPriceUnit() + "+" + data.getResult().getCategories().get(durP).getGoods().get(pos).getExtraPrice() + data.getResult().getCategories().get(durP).getGoods().get(pos).getExtraPriceUnit();
            final int goodsId = data.getResult().getCategories().get(durP).getGoods().get(pos).getGoodsId();
            MessageDialog exchangeDialog = MessageDialog.getInstance(context).setTitle(context.getResources().getString(R.string.use) + goodsdesc)
                    .setDescription(context.getResources().getString(R.string.exchange) + data.getResult().getCategories().get(durP).getGoods().get(pos).getName())
                    .setPositiveText(context.getResources().getString(R.string.look_more))
                    .setNegativeText(context.getResources().getString(R.string.exchange))
                    .setDialogListener(new MessageDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(View view, int which) {

                            try {
                                // Button index 0 sends the exchange request and index 1 dismisses
                                // the dialog. Dismissal goes through
                                // MessageDialog.getInstance(context) rather than the local
                                // reference.
                                switch (which) {
                                    case 1:
                                        MobclickAgent.onEvent(context, "cancel_exchange_dialog");
                                        MessageDialog.getInstance(context).dismiss();
                                        break;
                                    // Confirming does not dismiss this dialog here. The request
                                    // callbacks add a progress dialog and then show a success
                                    // dialog or a toast.
                                    case 0:
                                        MobclickAgent.onEvent(context, "click_exchange_dialog");
                                        requestExchange(goodsId, code, type);
                                        StatisticsAgent.addEvent("1","change"+type+"change",code);
                                        break;
                                }
                            } catch (Exception e) {
                                LogTool.e(e);
                            }
                        }
                    });
            exchangeDialog.setCancelOnTouch(false);
            exchangeDialog.show();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Posts a network-only request. Its body is the device info JSON with timestamp plus an "ex"
     * object holding op, goodsid and the session token. code and type only name statistics events.
     */
    private void requestExchange(int goodsId, final String code, final String type) {
        JSONObject ex = new JSONObject();
        JSONObject paramsObj = null;
        try {
            ex.put("op", "tw.Exchange");
            ex.put("goodsid", goodsId);
            ex.put("token", PrefsCache.getInstance().loadSessionId(context));
            paramsObj = new JSONObject(DeviceInfo.getInstance(context).getInfoWithTimestamp());
            paramsObj.put("ex", ex);
        } catch (Exception e) {
            LogTool.e(e);
        }

        String url = "http://203.0.113.10/wlanapi/twexpservice";
        NordetraHttpUtil.getInstance().postWithPolicy(url, CachePolicy.ONLY_NETWORK, paramsObj.toString(), null, new Callback() {
            // The progress dialog is created when onStart2 runs and dismissed in onFinish, so it
            // is shown only while the request runs.
            ProgressDialogHelper progressDialog = null;

            @Override
            public void onStart2() {
                progressDialog = new ProgressDialogHelper(context);
                progressDialog.setTips(context.getResources().getString(R.string.exchanging));
                progressDialog.show(false);
            }

            @Override
            public void onNetworkResponse(Response response) {

            }

            @Override
            public void onRequestFailed(Request request, Exception e) {
                // A failed request only shows a toast; no dialog appears and no statistics event
                // is recorded.
                Toast.makeText(context, context.getResources().getString(R.string.net_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result, int statusCode, Request request) {
                SdkLogger.info("dialertag", "changeadapter_requestexchange_result:" + statusCode);
                try {
                    JSONObject obj = new JSONObject(result);
                    // Success means code 0. optInt returns 0 when the key is missing, so a
                    // response without code also takes this branch.
                    if (obj.optInt("code") == 0) {//兑换成功
                        StatisticsAgent.addEvent("1","change"+type+"sucess",code);
                        MobclickAgent.onEvent(context, "show_exchange_success_dialog");
                        // optString stores missing keys as empty strings.
                        cardNumber = obj.optString("cardNumber");
                        password = obj.optString("password");
                        message = obj.optString("msg");
                        MessageDialog successDialog = MessageDialog.getInstance(context).setTitle(context.getResources().getString(R.string.exchange_sucess))
                                .setDescription(context.getResources().getString(R.string.look_my_exchange))
                                .setPositiveText(context.getResources().getString(R.string.stay_this_page))
                                .setNegativeText(context.getResources().getString(R.string.now_go))
                                .setDialogListener(new MessageDialog.DialogClickListener() {
                                    @Override
                                    public void onButtonClick(View view, int which) {

                                        // Index 0 starts MyLoginActivity and leaves this dialog as
                                        // it is; index 1 dismisses it through
                                        // getInstance(context); any other index does nothing.
                                        switch (which) {
                                            case 0:
                                                //******************跳转到我的兑换张页面
                                                StatisticsAgent.addEvent("1","MyBeanDetail","");
                                                Intent intent = new Intent(context, MyLoginActivity.class);
                                                context.startActivity(intent);
                                                break;
                                            case 1:
                                                MessageDialog.getInstance(context).dismiss();
                                                break;
                                            default:
                                                break;
                                        }

                                    }
                                });
                        successDialog.setCancelOnTouch(false);
                        successDialog.show();
                    } else {
                        // Any non-zero code shows the server's msg text as a toast.
                        Toast.makeText(context, obj.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogTool.e(e);
                }


            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        try {
            // Each holder creation replaces context with the parent's context. The bind, dialog
            // and click code then use it for casts, inflation, toasts and activity starts.
            context = parent.getContext();
            // Type 0 gets the banner holder; 1, 100 and every other type get the category holder.
            switch (viewType) {
                case 0:
                    //        主界面顶部广告条
                    View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_fragment_item1, null);
                    viewHolder = new BannerViewHolder(bannerView);
                    break;

                default:
                    View singleItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_fragment_item_recyclerview, null);
                    viewHolder = new ChangeItemViewHolder(singleItemView);
            }
            return viewHolder;
        } catch (Exception e) {
            LogTool.e(e);
        }
        return viewHolder;
    }

    /**
     * The listener receives the raw adapter position, banner row included, as read from the tag
     * set during binding.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }


    /**
     * Finds its single ImageView by id directly instead of binding it through ButterKnife.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView bannerImage;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = (ImageView) itemView.findViewById(R.id.change_fragment_item1_img);
        }
    }


    /**
     * The generated ViewBinder assigns these fields directly, so they must stay non-private and
     * keep their annotated ids.
     */
    static class ChangeItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.view)
        View view;
        @Bind(R.id.change_fragment_title_text)
        TextView changeFragmentTitleText;
        @Bind(R.id.change_item_rcy)
        RecyclerView changeItemRcy;

        ChangeItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * position counts the banner row when one is present; subtract headerCount to get a category
     * index.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
