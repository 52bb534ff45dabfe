/*
 * Shows the full list of earn-bean apps for one category. onCreate binds the views, installs a
 * retry handler, then reads the launch extras, which immediately starts the list request. The
 * request posts a JSON body holding device data, the session token, values from the extras and up
 * to ten records from DateUtil's app list. On success the response is parsed, and the app group at
 * the given index fills the RecyclerView, whose item clicks open a detail activity. The progress
 * layout is visible while the call runs, and failures hide the list.
 */
package com.nordetra.android.wlandialer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Request;
import okhttp3.Response;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.AppConfig;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.adapter.EarnBeanMoreActivityAdapter;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.ConnectionState;
import com.nordetra.android.wlandialer.data.HomeResponse;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.util.DateUtil;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;
import com.nordetra.stats.StatisticsAgent;
import com.liulishuo.filedownloader.k;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnBeanMoreActivity extends BaseSwipeBackActivity {
    @Bind(R.id.earn_bean_more_title)
    CustTitle earnBeanMoreTitle;
    @Bind(R.id.earn_bean_more_rcy)
    RecyclerView earnBeanMoreRcy;
    @Bind(R.id.more_retry)
    TextView moreRetry;
    @Bind(R.id.more_progress)
    RelativeLayout moreProgress;

    /**
     * Sent as perpage in the request; it comes from the 'total' extra and is 0 when that extra is
     * absent.
     */
    private int totalCount;
    private List<ConnectionState> appList;
    /**
     * Defaults to "1", but readIntentExtras always overwrites it with the 'flag' extra, which is
     * null if the launching intent did not set it.
     */
    private String flag = "1";
    /**
     * Position of the app group in the response whose entries the list shows and whose items the
     * click handler reads.
     */
    private int index;
    private int size = 0;
    /**
     * Kept as a field so the item click listener can still reach the parsed reply after onSuccess
     * has returned.
     */
    private HomeResponse response;

    /**
     * Shows a back arrow that closes the activity and sets the centered title from a string
     * resource; any exception is logged rather than thrown.
     */
    private void initTitleBar() {
        try {
            earnBeanMoreTitle.leftImage.setVisibility(View.VISIBLE);
            earnBeanMoreTitle.leftImage.setImageResource(R.drawable.left);
            earnBeanMoreTitle.leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            earnBeanMoreTitle.centerText.setVisibility(View.VISIBLE);
            earnBeanMoreTitle.setCenterText(getResources().getString(R.string.all_app));
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Must run after ButterKnife.bind, because the request callbacks touch the bound views. The
     * extras must be read before requestEarnBeanList, since the request body uses them.
     */
    private void readIntentExtras() {
        try {
            Intent it = getIntent();
            totalCount = it.getIntExtra("total", 0);
            flag = it.getStringExtra("flag");
            index = it.getIntExtra("index", 0);
            size = it.getIntExtra("size", 0);
            requestEarnBeanList();
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    /**
     * Builds the request body and posts it. The retry button also calls this, so each retry
     * rebuilds appList and the whole body from scratch.
     */
    private void requestEarnBeanList() {
        try {
            JSONObject current = null;
            appList = new ArrayList<ConnectionState>();

            // The list DateUtil.getInstalledApps returns replaces the empty one made above, so
            // every request, including a retry, sends a freshly read list.
            appList = DateUtil.getInstalledApps(EarnBeanMoreActivity.this, false);

            JSONObject object = new JSONObject();
            try {
                object.put("op", "tw.make.point");
                object.put("phone", "");
                object.put("mf", AppConfig.manufacturer);
                object.put("dm", AppConfig.deviceModel);
                object.put("flag", flag);
                object.put("pageNum", "");
                // The page size comes from the 'total' extra, so one request asks for the whole
                // count at once; pageNum is sent as an empty string.
                object.put("perpage", totalCount);
                object.put("token", PrefsCache.getInstance().loadSessionId(EarnBeanMoreActivity.this));

                JSONArray array = new JSONArray();
                // At most the first ten entries are sent. With 4 entries, indices 0 to 3 are
                // written; an empty list yields an empty array.
                for (int i = 0; i < 10 && i < appList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    // The short keys are filled from the ConnectionState getters as they stand.
                    jsonObject.put("an", appList.get(i).getIpAddress());
                    jsonObject.put("pn", appList.get(i).getSsid());
                    jsonObject.put("vc", appList.get(i).getStatus());
                    jsonObject.put("vn", appList.get(i).getGateway());
                    jsonObject.put("ld", appList.get(i).getStartTime());
                    jsonObject.put("fd", appList.get(i).getLastUpdate());
                    array.put(i, jsonObject);
                }
                object.put("appItems", array);

                // The device info string is parsed as a JSON object, and the request fields built
                // above are nested under its ex key.
                current = new JSONObject(DeviceInfo.getInstance(this).getInfoWithTimestamp());
                current.put("ex", object);
            } catch (JSONException e) {
                LogTool.e(e);
            }
            // onStart2 shows the progress layout and onFinish hides it, so the spinner covers the
            // whole call whatever its outcome.
            NordetraHttpUtil.getInstance().postWithPolicy("http://203.0.113.10/wlanapi/twexpservice", CachePolicy.ONLY_NETWORK, current.toString(), null, new Callback() {
                @Override
                public void onStart2() {
                    moreProgress.setVisibility(View.VISIBLE);
                }
                @Override
                public void onRequestFailed(Request request, Exception e) {
                    // A failed request only hides the list; it leaves the retry view's visibility
                    // unchanged.
                    earnBeanMoreRcy.setVisibility(View.GONE);
                }
                @Override
                public void onNetworkResponse(Response response) {

                }

                @Override
                public void onSuccess(String result, int code, Request request) {
                    SdkLogger.info("dialertag", "earnbean_moreactivity_result:" + code);

                    // Any reply that reaches onSuccess hides the retry text, even when the
                    // response code turns out to be nonzero.
                    moreRetry.setVisibility(View.GONE);
                    try {
                        response = new HomeResponse(result);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(EarnBeanMoreActivity.this);
                        earnBeanMoreRcy.setLayoutManager(layoutManager);
                        // Code 0 fills the list from the app group at index. Any other code, or a
                        // parse or index error caught below, hides the list. For example, index 2
                        // with only two groups throws, and the catch hides the list.
                        if (response.getCode() == 0) {
                            EarnBeanMoreActivityAdapter adapter = new EarnBeanMoreActivityAdapter(EarnBeanMoreActivity.this, response.getInfo().getApps().get(index));

                            earnBeanMoreRcy.setAdapter(adapter);
                            adapter.setItemClickListener(new EarnBeanMoreActivityAdapter.EarnBeanItemClickListener() {

                                @Override
                                public void onItemClick(View view, int pos) {
                                    Intent intent = new Intent(EarnBeanMoreActivity.this, RecommandGameActivity.class);
                                    intent.putExtra("downloadUrl", response.getInfo().getApps().get(index).getDatas().get(pos).getDownloadUrl());
                                    intent.putExtra("detailUrl", response.getInfo().getApps().get(index).getDatas().get(pos).getDetailUrl());
                                    intent.putExtra("pckName", response.getInfo().getApps().get(index).getDatas().get(pos).getPkgName());
                                    intent.putExtra("appId", response.getInfo().getApps().get(index).getDatas().get(pos).getAppId());
                                    intent.putExtra("status", response.getInfo().getApps().get(index).getDatas().get(pos).getStatus());
                                    intent.putExtra("progress", response.getInfo().getApps().get(index).getDatas().get(pos).getRuntimeStatus());
                                    // The key names differ from the getters: runtime status is
                                    // passed under progress and mode under maxProgress.
                                    intent.putExtra("maxProgress", response.getInfo().getApps().get(index).getDatas().get(pos).getMode());
                                    intent.putExtra("title",response.getInfo().getApps().get(index).getDatas().get(pos).getAppName());
                                    intent.putExtra("stid", response.getInfo().getApps().get(index).getDatas().get(pos).getStid());

                                    StatisticsAgent.addEvent("1",
                                                        "earnbeanDetail",
                                                        response.getInfo().getApps().get(index).getDatas().get(pos)
                                                              .getStid());
                                    startActivity(intent);
                                }
                            });
                        } else {
                            earnBeanMoreRcy.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        LogTool.e(e);
                        earnBeanMoreRcy.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish() {
                    moreProgress.setVisibility(View.GONE);
                }

            });
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The no-title feature must be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.earn_bean_more);
            // Fills the @Bind fields through the generated binder; every later step and callback
            // relies on them being non-null.
            ButterKnife.bind(this);

            // Retry makes the list and progress visible again and resends the request; onFinish
            // hides the progress once that call ends.
            moreRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    earnBeanMoreRcy.setVisibility(View.VISIBLE);
                    moreProgress.setVisibility(View.VISIBLE);
                    requestEarnBeanList();
                }
            });
            // readIntentExtras starts the request before the title bar is set up; both methods
            // catch and log their own exceptions, so one failing does not stop the other.
            readIntentExtras();
            initTitleBar();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    protected void onDestroy() {
        k.a().b();
        super.onDestroy();
    }

}
