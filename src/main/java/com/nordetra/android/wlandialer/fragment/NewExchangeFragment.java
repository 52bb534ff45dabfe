/*
 * Shows a list of goods that can be exchanged, grouped under their categories in an
 * ExpandableListView whose groups all stay open. refreshData picks the data source: LoadTask
 * fetches the list when a network is active, the JSON cached by DbHelper is parsed when offline,
 * and a retry view is shown when there is neither. The nested ExchangeAdapter binds each goods row
 * and wires its button. For one special category it builds a query URL and opens CreditActivity
 * through the adapter's Handler. For the others it runs PurchaseTask, which checks the balance and
 * then exchanges. A missing phone or id leads to a dialog that opens RegisterActivity.
 */
package com.nordetra.android.wlandialer.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.sdk.core.config.AppConfig;
import com.nordetra.android.wlandialer.CreditActivity;
import com.nordetra.android.wlandialer.ExchangeHistoryActivity;
import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.RegisterActivity;
import com.nordetra.android.wlandialer.wifi.WifiEventAdapter;
import com.nordetra.android.wlandialer.network.NordetraImageLoader;
import com.nordetra.android.wlandialer.model.BeanResult;
import com.nordetra.android.wlandialer.model.ErrorResult;
import com.nordetra.android.wlandialer.model.ExchangeListResult;
import com.nordetra.android.wlandialer.model.ExchangeListResult.ExchangeCategory;
import com.nordetra.android.wlandialer.model.ExchangeListResult.ExchangeGoods;
import com.nordetra.android.wlandialer.model.ExchangeListResult.ExchangeGroup;
import com.nordetra.android.wlandialer.listener.NetworkStateListener;
import com.nordetra.android.wlandialer.util.DbHelper;
import com.nordetra.android.wlandialer.util.DeviceUtil;
import com.nordetra.android.wlandialer.util.RateLimiter;
import com.nordetra.android.wlandialer.util.SessionInfo;
import com.nordetra.android.wlandialer.view.MyLoadingLayout;
import com.nordetra.android.wlandialer.view.WlanAlertDialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, for the history row and the earn row wired in
 * onCreateView. Every load, whether from the UI, onResume or a wifi scan, shares the single
 * loadTask field so that only one fetch runs at a time.
 */
public class NewExchangeFragment extends WlanFragment implements View.OnClickListener {
    private ExpandableListView exchangeList;
    private List<ExchangeGroup> groups;
    /**
     * Nothing in this class reads or writes this map.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> positionMap = new HashMap<Integer, Integer>();
    /**
     * Captured in onCreateView. LoadTask is built with it, and the offline cache lookup reads it.
     */
    private Context context;
    /**
     * An AsyncTask instance can be executed only once, so a FINISHED task is replaced before the
     * next run. A RUNNING task is left alone.
     */
    private LoadTask loadTask;
    private LinearLayout recordLayout;
    private LinearLayout earnLayout;
    private View rootView;
    private MyLoadingLayout loadingLayout;
    /**
     * Written by LoadTask.doInBackground on the background thread, holding the last fetched
     * response or null.
     */
    private ExchangeListResult result;
    private ExchangeAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context must be set before refreshData below, because LoadTask and the cache lookup both
        // use it.
        context = getActivity();
        rootView = View.inflate(getActivity(), R.layout.new_exchange, null);
        exchangeList = (ExpandableListView) rootView.findViewById(R.id.exlist);
        exchangeList.setGroupIndicator(null);
        exchangeList.setDrawingCacheBackgroundColor(getActivity().getResources().getColor(R.color.ll_divider));
        // Returning true consumes the group tap, so users cannot collapse groups. Together with
        // expandGroup in showGroups, every category stays expanded.
        ExpandableListView.OnGroupClickListener listener = new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        };
        exchangeList.setOnGroupClickListener(listener);
        recordLayout = (LinearLayout) rootView.findViewById(R.id.fl_record);
        earnLayout = (LinearLayout) rootView.findViewById(R.id.fl_earn_timebean);
        recordLayout.setOnClickListener(this);
        earnLayout.setOnClickListener(this);
        loadingLayout = (MyLoadingLayout) rootView.findViewById(R.id.exchange_loading_progressbar);
        // Tapping the loading layout, which shows a retry state after a failed or impossible load,
        // starts refreshData again.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        // The list loads when the view is created, and again on every onResume. If onResume comes
        // while the first task is still RUNNING, the second call does nothing.
        refreshData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * A new adapter is built on each call, so any reused views from the old adapter are dropped. A
     * null list leaves the current adapter in place. Every group is expanded by hand because group
     * clicks are blocked.
     */
    private void showGroups(List<ExchangeGroup> groups) {
        if (groups != null) {
            adapter = new ExchangeAdapter(getActivity(), groups, this);
            exchangeList.setAdapter(adapter);
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                exchangeList.expandGroup(i);
            }
            exchangeList.setClickable(false);
        }
    }

    /**
     * Three mutually exclusive cases: online means start or reuse LoadTask; offline with cached
     * exchange data means render the cache; offline with no cache means stop the spinner and show
     * retry.
     */
    final void refreshData() {
        if (isNetworkAvailable(getActivity())) {
            
            // This test and the next are two separate if statements, not an if/else. For example,
            // loadTask null gives a new PENDING task, and PENDING is not RUNNING, so it executes.
            // A RUNNING task is neither replaced nor run again. A FINISHED task is replaced and
            // the new one runs.
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new LoadTask(context);
            } if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                loadTask.execute();
            }
        } else if (!isNetworkAvailable(getActivity()) && isPhoneBound(context)) {
            // 无网络且已绑定，加载缓存数据，并刷新界面
            groups = new ArrayList<ExchangeListResult.ExchangeGroup>();
            // The cache is the JSON text of an earlier exchange-list response and is parsed with
            // the same ExchangeListResult constructor. If the text is malformed, the JSONException
            // is only printed and the list stays as it was.
            String cacheData = DbHelper.getExchangeCache(context);
            try {
                JSONObject cacheDatajson = new JSONObject(cacheData);
                groups = new ExchangeListResult(cacheDatajson).getGroups();
                showGroups(groups);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!isNetworkAvailable(getActivity()) && !isPhoneBound(context)) {
            loadingLayout.showLoading(false);
            loadingLayout.showRetry(true);
        }
    }
    /**
     * Fetches the exchange list on a background thread. The pre and post steps run on the UI
     * thread and drive loadingLayout: spinner on, then off, with retry shown only when the fetch
     * returned null.
     */
    private final class LoadTask extends AsyncTask<Object, Object, Object> {
        private Context context;

        public LoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Uses the device CUID from DeviceUtil. The response also goes into the fragment's
            // result field as well as being returned to onPostExecute.
            result = NordetraImageLoader.fetchExchangeList(context, DeviceUtil.getCuid(getActivity()));
            return result;
        }

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showLoading(true);
            loadingLayout.showRetry(false);
        }

        @Override
        protected void onPostExecute(Object result) {
            ExchangeListResult exresult = (ExchangeListResult) result;
            loadingLayout.showRetry(false);
            loadingLayout.showLoading(false);
            // Null means the request produced no response, so retry is offered. A non-null
            // response with a nonzero code is a server-side refusal, and its message is shown in a
            // long toast while the list is left unchanged.
            if (exresult != null) {
                if (exresult.getCode() == 0) {
                    // The empty list is replaced at once by the parsed groups. If getGroups
                    // returns null, showGroups skips it.
                    groups = new ArrayList<ExchangeListResult.ExchangeGroup>();
                    groups = exresult.getGroups();
                    showGroups(groups);
                } else {
                    Toast.makeText(getActivity(), exresult.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                loadingLayout.showRetry(true);
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // Uses the same create-or-reuse rule as refreshData, but skips the network and cache
        // checks.
        case R.id.refresh:// 刷新
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    loadTask = new LoadTask(context);
            } if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                    loadTask.execute();
            }
            break;
        case R.id.fl_record:
            // 兑换记录页面点击
            com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "timebean_detail_click");
            // Records the analytics event "timebean_detail_click" first, then opens the exchange
            // history screen.
            startActivity(new Intent(getActivity(), ExchangeHistoryActivity.class));
            break;
        case R.id.fl_earn_timebean:
            FragmentActivity act = getActivity();
            // Tab switching works only when hosted by MainActivity. With any other host the tap
            // does nothing. Tab index 1 is passed as is.
            if (act instanceof MainActivity) {
                ((MainActivity) act).selectTab(1);
            }
            break;

        default:
            break;
        }

    }

    /**
     * 判断数据库中是否存在数据
     */
    private static boolean isPhoneBound(Context context) {
        // Despite the method's name, this reads the cached exchange list, not a phone number. It
        // returns true only when that cache is a non-empty string. refreshData uses it to decide
        // whether offline rendering is possible.
        String phone = DbHelper.getExchangeCache(context);
        if (phone != null && !TextUtils.isEmpty(phone)) {// 已存在
            return true;
        } else {// 不存在
            return false;
        }
    }

    private static String encodeQueryComponent(String s) {
        try {
            // UTF-8 is a charset every Java runtime must support, so the checked exception cannot
            // happen in practice and is rethrown unchecked.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {// 判断网络是否可用
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. The null check turns that
        // into false instead of a NullPointerException.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) { // 注意，这个判断一定要的哦，要不然会出错
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * View holder kept in each child row's tag, so a recycled row skips the findViewById lookups
     * in getChildView.
     */
    static final class ExchangeItemHolder {
        TextView contentText;
        TextView stateText;
        TextView iconText;
        TextView title;
        TextView tipsText;
        Button actionButton;
        ImageView icon;
        ImageView iconFront;

    }

    /**
     * A wifi scan result starts a list reload, using the same rule that allows one running task.
     * The other callbacks only forward to WifiEventAdapter.
     */
    private NetworkStateListener scanListener = new WifiEventAdapter() {
        @Override
        public final void onScanResult(ScanResult r) {
            super.onScanResult(r);
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new LoadTask(context);
            } if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                // An empty Void array is passed, and doInBackground ignores its parameters anyway.
                loadTask.execute(new Void[0]);
            }

        };

        @Override
        public final void onWifiStateChanged(boolean result) {
            super.onWifiStateChanged(result);
        };

        @Override
        public final void onConnected() {
            super.onConnected();
        };

        @Override
        public final void onDisconnected() {
            super.onDisconnected();
        };

        @Override
        public final void onConnectFailed() {
            super.onConnectFailed();
        };

        @Override
        public final void onStatusChanged(int resultCode) {
            super.onStatusChanged(resultCode);
        };
    };

    @SuppressLint({ "NewApi", "HandlerLeak" })
    public final class ExchangeAdapter extends BaseExpandableListAdapter {
        private Fragment fragment;
        // The Handler is created with the adapter, on the UI thread in this fragment's flow, so
        // its messages run there. The click listeners post to it instead of calling the dialog or
        // activity code directly.
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
            
                    case 10000:
                        // The bind prompt puts resource ids in arg1 (the title) and arg2 (the
                        // message), which showBindDialog turns into strings.
                        showBindDialog(msg.arg1, msg.arg2);
                        break;
                    // obj carries the cuid, phone and apid map built by the button click. Each
                    // non-null entry is URL-encoded as key=value& after the base URL and "?".
                    case 10001:// 拼接兑吧地址
                        if (msg.obj != null) {
                            requestParams = (HashMap<String, Object>) msg.obj;

                            String url = "http://203.0.113.10:9191/wlanapi/service/duibaurl";
                            Map<String, Object> params = requestParams;
                            StringBuffer temp = new StringBuffer(url);
                            temp.append("?");

                            Set<Map.Entry<String, Object>> set = params.entrySet();
                            // HashMap iteration order is not fixed, so parameter order in the URL
                            // can vary. For example, {cuid:"a b", phone:"123"} can give
                            // ?cuid=a+b&phone=123 or ?phone=123&cuid=a+b. URLEncoder turns a space
                            // into "+".
                            for (Map.Entry<String, Object> entry : set) {
                                String key = entry.getKey();
                                Object value = entry.getValue();
                                if (value != null) {
                                    String param = encodeQueryComponent(key) + "=" + encodeQueryComponent(String.valueOf(value)) + "&";
                                    temp.append(param);
                                }
                            }
                            // Drops the last character: the trailing "&", or the "?" itself if
                            // every value was null, which leaves the bare base URL.
                            temp.deleteCharAt(temp.length() - 1);

                            String url1 = temp.toString();
                            Intent intent = new Intent();
                            intent.setClass(context, CreditActivity.class);
                            intent.putExtra("navColor", "#FF7CBC44");
                            intent.putExtra("titleColor", "#ffffff");
                            // CreditActivity gets the built URL plus the nav bar and title colors
                            // as extras.
                            intent.putExtra("url", url1);
                            context.startActivity(intent);
                        }
                        break;

                    default:
                        break;
                }

            };
        };
        // Set again by each special-category click, and replaced by the map from the 10001 message
        // before the URL is built.
        HashMap<String, Object> requestParams;

        Context context;
        // Replaced by the list passed to the constructor. All counts and lookups use that list, so
        // it must not be null.
        List<ExchangeGroup> groups = new ArrayList<ExchangeGroup>();
        List<ExchangeCategory> items = new ArrayList<ExchangeCategory>();

        // fragment is kept only for its FragmentManager, which the dialogs need. context is used
        // for inflation, resources, toasts and starting activities.
        public ExchangeAdapter(Context context, List<ExchangeGroup> groups, Fragment fragment) {
            super();
            this.context = context;
            this.groups = groups;
            this.fragment = fragment;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return groups.get(groupPosition).getGoods().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Looked up by position on every bind. The holder is created on first inflation and
            // read back from the view tag when the row is reused.
            final ExchangeGoods data = (ExchangeGoods) groups.get(groupPosition).getGoods().get(childPosition);
            ExchangeItemHolder holder = null;
            Log.d("NewExchangeFragment", "groupPosition = " + groupPosition + "/n" + "childPosition = " + childPosition);
            if (convertView == null) {
                holder = new ExchangeItemHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.new_exchange_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_exchange_goodicon);
                holder.iconFront = (ImageView) convertView.findViewById(R.id.iv_exchange_goodiconfront);
                holder.iconText = (TextView) convertView.findViewById(R.id.tv_excahnge_goodicontext);
                holder.title = (TextView) convertView.findViewById(R.id.tv_exchange_goodtitle);
                holder.stateText = (TextView) convertView.findViewById(R.id.tv_exchange_state);
                holder.tipsText = (TextView) convertView.findViewById(R.id.tv_exchange_tips);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_exchange_content);
                holder.actionButton = (Button) convertView.findViewById(R.id.btn_exchange_state);
                convertView.setTag(holder);
            } else {
                holder = (ExchangeItemHolder) convertView.getTag();
            }
            // The icon is tagged with the child position, the value getChildId returns, just
            // before the image load into it starts.
            holder.icon.setTag(getChildId(groupPosition, childPosition));
            NordetraImageLoader.loadImage(data.getIconUrl(), holder.icon);
            // Any nonzero sold-out flag shows the R.drawable.zz overlay over the icon. Zero hides
            // it again, which matters for reused rows.
            if (data.getSoldOutFlag() != 0) {
                holder.iconFront.setVisibility(View.VISIBLE);
                holder.iconFront.setImageResource(R.drawable.zz);
            } else {
                holder.iconFront.setVisibility(View.GONE);
            }

            // Empty or null titles and tips are set to null so that a reused row does not show the
            // previous goods' text.
            if (data.getTitle() != null && !data.getTitle().equalsIgnoreCase("")) {
                holder.title.setText(data.getTitle());
            } else {
                holder.title.setText(null);
            }
            holder.stateText.setText(String.format(context.getResources().getString(R.string.str_exchange_state), data.getState()));
            if (data.getTips() != null && !data.getTips().equalsIgnoreCase("")) {
                holder.tipsText.setText(data.getTips());
            } else {
                holder.tipsText.setText(null);
            }
            // Price text: both prices nonzero gives "first+unit/second+unit", for example 100 and
            // 2 with their units gives "100<unit1>/2<unit2>". A zero second price shows only the
            // first, even if it is also 0. The last branch is reached only when the second price
            // is nonzero and the first is zero.
            if (data.getFirstPrice() != 0 && data.getSecondPrice() != 0) {
                holder.contentText.setText(String.valueOf(data.getFirstPrice()) + data.getFirstUnit() + "/" + data.getSecondPrice() + data.getSecondUnit());
            } else if (data.getSecondPrice() == 0) {
                holder.contentText.setText(String.valueOf(data.getFirstPrice()) + data.getFirstUnit());
            } else if (data.getFirstPrice() == 0) {
                holder.contentText.setText(String.valueOf(data.getSecondPrice()) + data.getSecondUnit());
            }
            // The button label follows the same sold-out flag: zero means the exchange label and
            // is clickable, nonzero means the sold-out label with R.drawable.sq and is not
            // clickable.
            holder.actionButton.setText(data.getSoldOutFlag() == 0 ? context.getResources().getString(R.string.str_exchange) : context
                    .getResources().getString(R.string.str_soldout));
            if (data.getSoldOutFlag() == 0) {
                holder.actionButton.setClickable(true);
                holder.actionButton.setBackgroundResource(R.drawable.btn_exchange_selector);
                holder.stateText.setTextColor(context.getResources().getColor(R.color.exchange_tv_state));
                // The group's category decides which exchange path the button takes, by comparing
                // its name case-insensitively with R.string.str_duiba.
                ExchangeCategory category = groups.get(groupPosition).getCategory();

                // 商家为兑吧时，跳转至兑吧指定接口
                if (category.getName() != null && category.getName().equalsIgnoreCase(context.getResources().getString(R.string.str_duiba))) {
                    // For this category the tips are set without the empty check above. When
                    // either price is zero, the price and state text are cleared completely.
                    holder.tipsText.setText(data.getTips());
                    if (data.getFirstPrice() == 0 || data.getSecondPrice() == 0) {
                        holder.contentText.setText(null);
                        holder.stateText.setText(null);
                    }
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Checks run in order: no network gives a failure toast, and a
                            // too-quick repeat tap (decided by RateLimiter) gives a warning toast.
                            // Only after both checks does the request go ahead.
                            if (!isNetworkAvailable(context)) {
                                Toast.makeText(context, context.getResources().getString(R.string.str_exchange_server_fail), Toast.LENGTH_SHORT)
                                        .show();
                            } else if (RateLimiter.isFastClick()) {
                                Toast.makeText(context, context.getResources().getString(R.string.str_exchange_oftenclick), Toast.LENGTH_SHORT)
                                        .show();
                            } else {// 取得时贝兑换

                                String cuid = DeviceUtil.getCuid(context);// 取得CUID
                                String phone = "";
                                // phone stays "" when no account is signed in, and that sends the
                                // user to the bind prompt below.
                                if (SessionInfo.getCurrentAccount() != null) {
                                    phone = SessionInfo.getCurrentAccount().phone;
                                }
                                String appId = AppConfig.appId;

                                requestParams = new HashMap<String, Object>();
                                requestParams.put("cuid", cuid);
                                requestParams.put("phone", phone);
                                requestParams.put("apid", appId);
                                // All three of cuid, phone and appId must be non-empty before the
                                // URL is built. Otherwise a bind prompt with
                                // R.string.bind_bean_duiba is posted.
                                if (!TextUtils.isEmpty(phone) && phone != null && cuid != null && !TextUtils.isEmpty(cuid) && appId != null
                                        && !TextUtils.isEmpty(appId)) {
                                    // 兑吧桥接地址

                                    handler.sendMessage(handler.obtainMessage(10001, requestParams));

                                } else {
                                    // 提示绑定
                                    handler.sendMessage(handler.obtainMessage(10000, R.string.alertdialog_title, R.string.bind_bean_duiba));
                                }
                            }
                        }
                    });
                } else {
                    // Normal categories: the same network and fast-tap checks, then a PurchaseTask
                    // for this row's goods id and amount.
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!isNetworkAvailable(context)) {
                                Toast.makeText(context, context.getResources().getString(R.string.str_exchange_server_fail), Toast.LENGTH_SHORT)
                                        .show();
                            } else if (RateLimiter.isFastClick()) {// 频繁
                                if (context != null) {
                                    Toast.makeText(context, context.getResources().getString(R.string.str_exchange_oftenclick),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {// 取得时贝兑换
                                String phone = "";
                                if (SessionInfo.getCurrentAccount() != null) {
                                    phone = SessionInfo.getCurrentAccount().phone;
                                }
                                // Needs a signed-in account with a non-empty phone. Without one,
                                // the bind prompt uses R.string.bind_bean_exchange.
                                if (phone != null && !TextUtils.isEmpty(phone)) {
                                    // 展示dialog来提示兑换的状态
                                    new PurchaseTask(context, phone, data.getGoodsId(), data.getAmount()).execute();
                                } else {
                                    // 提示绑定
                                    handler.sendMessage(handler.obtainMessage(10000, R.string.alertdialog_title, R.string.bind_bean_exchange));
                                }
                            }
                        }
                    });
                }
            } else {
                // Sold-out rows get a non-clickable button, the sold-out background and the
                // sold-out state color.
                holder.actionButton.setClickable(false);
                holder.actionButton.setBackgroundResource(R.drawable.sq);
                holder.stateText.setTextColor(context.getResources().getColor(R.color.exchange_tv_state_soldout));
            }

            return convertView;
        }

        // 兑换任务
        public final class PurchaseTask extends AsyncTask<Object, Object, Object> {
            private ProgressDialog progressDialog;
            private int amount;
            private int goodsId;
            private String phone;
            private Context context;

            public PurchaseTask(Context context, String phone, int goodsId, int amount) {
                this.context = context;
                this.phone = phone;
                this.goodsId = goodsId;
                this.amount = amount;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(context.getResources().getString(R.string.alertdialog_title));
                progressDialog.setMessage(context.getResources().getString(R.string.loading));
                progressDialog.setIcon(R.drawable.icon);
                // The dialog can be dismissed with back but not by touching outside it. Dismissing
                // it does not cancel the task.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            protected Object doInBackground(Object... params) {
                // Returns a one-element list holding either the failed balance query result or the
                // exchange result. If the balance query returned null, it returns null.
                List<Object> data = new ArrayList<Object>();
                Object result = null;
                result = NordetraImageLoader.queryBeans(context, phone);
                if (result != null) {
                    // queryBeans' result is cast to BeanResult here, and only code 0 goes on to
                    // exchangeGoods with the same phone.
                    if (((BeanResult) result).getCode() == 0) {
                        result = NordetraImageLoader.exchangeGoods(context, phone, goodsId, amount);
                        data.add(result);
                    } else {
                        data.add(result);
                    }
                } else {
                    data = null;
                }

                return data;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The progress dialog is closed first in every case. A null list, meaning no
                // balance response, closes it silently with no message.
                List<Object> data = (List<Object>) result;
                progressDialog.dismiss();
                if (data != null) {
                    // 显示非异常错误
                    if (data.get(0) instanceof ErrorResult) {
                        int resultCode = ((ErrorResult) data.get(0)).getCode();
                        showResult(context, resultCode);
                        progressDialog.dismiss();
                    }
                    // 显示积分信息
                    if (data.get(0) instanceof BeanResult) {
                        // Codes 1000, 1001, 1002 and every other code all show the server's
                        // message in a short toast.
                        switch (((BeanResult) data.get(0)).getCode()) {
                        case 1000:
                            Toast.makeText(context, ((BeanResult) data.get(0)).getMessage(), Toast.LENGTH_SHORT).show();
                            break;
                        case 1001:
                            Toast.makeText(context, ((BeanResult) data.get(0)).getMessage(), Toast.LENGTH_SHORT).show();
                            break;
                        case 1002:
                            Toast.makeText(context, ((BeanResult) data.get(0)).getMessage(), Toast.LENGTH_SHORT).show();
                            break;
            
                        default:
                            Toast.makeText(context, ((BeanResult) data.get(0)).getMessage(), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }
            }
        }

        // title and msg are string resource ids. Confirming opens RegisterActivity, and cancelling
        // only closes the dialog. Setting it non-cancelable means the user must choose one of the
        // two buttons.
        public void showBindDialog(int title, int msg) {
            if (context != null) {
                Bundle args = new Bundle();
                args.putString("title", context.getResources().getString(title));
                args.putString("msg", context.getResources().getString(msg));
                WlanAlertDialogFragment dialog = WlanAlertDialogFragment.newInstance(args);
                dialog.setPositiveButton(context.getResources().getString(R.string.goto_bind_phone), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转绑定页面
                        if (context != null) {
                            context.startActivity(new Intent(context, RegisterActivity.class));
                        }
                    }
                }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.setCancelable(false);
                // Uses the owning fragment's FragmentManager, so the fragment must still be
                // attached when a bind message is handled.
                dialog.show(fragment.getFragmentManager(), "duiba");

            }
        }

        // Maps an exchange result code to a message. Success (0) and sold out (20) use a dialog,
        // the other listed codes use a short toast, and unknown codes are ignored.
        public void showResult(Context context, int result) {
            switch (result) {
            case -1:
                Toast.makeText(context, context.getResources().getString(R.string.system_error), Toast.LENGTH_SHORT).show();
                break;
            case 0:// 成功
                  showMessageDialog(R.string.success);
                break;
            case 10:// 数据不完整
                Toast.makeText(context, context.getResources().getString(R.string.data_not_complete), Toast.LENGTH_SHORT).show();
                break;
            case 11:// 非法字符
                Toast.makeText(context, context.getResources().getString(R.string.ill_character), Toast.LENGTH_SHORT).show();
                break;
            case 13:// 商品不存在
                Toast.makeText(context, context.getResources().getString(R.string.good_unexist), Toast.LENGTH_SHORT).show();
                break;
            case 14:// 商品不可用
                Toast.makeText(context, context.getResources().getString(R.string.good_unabled), Toast.LENGTH_SHORT).show();
                break;
            case 15:// 米粒不足
                Toast.makeText(context, context.getResources().getString(R.string.not_rice), Toast.LENGTH_SHORT).show();
                break;
            case 16:// 时贝不足
                Toast.makeText(context, context.getResources().getString(R.string.not_bean), Toast.LENGTH_SHORT).show();
                break;
            case 17:// 用户信息不存在
                Toast.makeText(context, context.getResources().getString(R.string.no_info), Toast.LENGTH_SHORT).show();
                break;
            case 20:// 商品已经被抢光
                showMessageDialog(R.string.good_soldout);
                break;
            case 21:// 手机号与需要兑换的手机号码不一致
                Toast.makeText(context, context.getResources().getString(R.string.dif_user), Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }

        /**
         * 根据返回信息显示提示对话框
         * 
         * @param message
         */
        private void showMessageDialog(int message) {
            // Shown only when context is set and the title string resolves to non-empty text. The
            // single button just dismisses the dialog.
            if (context != null && !TextUtils.isEmpty(context.getResources().getString(R.string.alertdialog_title))) {
          
                Bundle args = new Bundle();
                args.putString("title", context.getResources().getString(R.string.alertdialog_title));
                args.putString("msg", context.getResources().getString(message));
                WlanAlertDialogFragment dialog = WlanAlertDialogFragment.newInstance(args);
                dialog.setNegativeButton(context.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                dialog.show(fragment.getFragmentManager(), "MyExchangeAsyncTask");
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Goods count for one category. Like the other lookups, it assumes groupPosition is
            // within the list and the goods list is not null.
            return groups.get(groupPosition).getGoods().size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return groups.get(groupPosition).getCategory();
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are the positions themselves, and hasStableIds returns false, so the list does
            // not treat ids as lasting across data changes.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.new_exchange_groupitem, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.tv_exchange_group);
            // The name is set only when the category name is non-empty. Otherwise a reused group
            // view keeps whatever text it already has.
            if (groups.get(groupPosition).getCategory().getName() != null && !groups.get(groupPosition).getCategory().getName().equalsIgnoreCase("")) {
                name.setText(groups.get(groupPosition).getCategory().getName());
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false makes rows non-selectable. Actions happen only through each row's
            // button listener.
            return false;
        }
    }
}
