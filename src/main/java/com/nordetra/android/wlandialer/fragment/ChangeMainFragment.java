/*
 * Shows a list of exchange goods fetched from a remote service. onCreateView inflates the layout,
 * binds the two annotated views, finds the RecyclerView itself, hooks the retry text to reload,
 * and starts the first load. loadGoods posts a JSON body built from device info plus an "ex"
 * object naming the operation; its callback shows the progress layout while the request runs. On a
 * response code of 0 it fills the list through a new adapter, and on any failure it hides the
 * list. onDestroyView unbinds the annotated fields, which the callbacks may still touch
 * afterwards.
 */
package com.nordetra.android.wlandialer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Request;
import okhttp3.Response;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.adapter.ChangeFragmentAdapter;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.CategoryResponse;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ChangeMainFragment extends TrackingFragment {
    /**
     * Found with findViewById rather than bound, so ButterKnife.unbind does not clear it.
     */
    private RecyclerView exchangeList;
    /**
     * Replaced by each successful response; the adapter is built from the latest value.
     */
    private CategoryResponse exchangeInfo = null;
    @Bind(R.id.change_progress)
    RelativeLayout changeProgress;
    @Bind(R.id.change_retry)
    TextView changeRetry;

    /**
     * Sends one request per call; every call attaches a fresh callback, so retries do not reuse
     * earlier state.
     */
    private void loadGoods() {
        try {
            JSONObject jsonGet = new JSONObject();
            jsonGet.put("op", "tw.Goods.List");

            // The body starts from the device info entries with a timestamp, and the operation
            // object is nested under "ex".
            JSONObject payload = new JSONObject(DeviceInfo.getInstance(getActivity()).getInfoWithTimestamp());
            payload.put("ex", jsonGet);

          // ONLY_NETWORK means each load goes to the server rather than a cached answer.
          NordetraHttpUtil.getInstance().postWithPolicy("http://203.0.113.10/wlanapi/twexpservice", CachePolicy.ONLY_NETWORK,
                  payload.toString(), null, new Callback() {
              @Override
              public void onResponse(Response response) {
              }

              @Override
              public void onStart() {
                changeProgress.setVisibility(View.VISIBLE);
              }

              @Override
              public void onFailure(Request request, Exception e) {
                // A failed request hides the list; the retry click makes it visible again before
                // reloading.
                exchangeList.setVisibility(View.GONE);
              }

              @Override
              public void onSuccess(String response, int resultCode, Request request) {
                SdkLogger.info("dialertag", "change_result:" + resultCode);
                try {
                    exchangeInfo = new CategoryResponse(response);
                    // Only code 0 counts as success; a new layout manager and adapter are
                    // installed on every successful load.
                    if(exchangeInfo.getCode() == 0) {
                            MobclickAgent.onEvent(getActivity(), "get_exchange_info_success");
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                            exchangeList.setLayoutManager(linearLayoutManager);

                            final ChangeFragmentAdapter adapter = new ChangeFragmentAdapter(getActivity(), exchangeInfo);
                            exchangeList.setAdapter(adapter);
                            adapter.setOnItemClickListener(new ChangeFragmentAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                }
                            });
                        } else {
                        // A nonzero code is treated like a failure: list hidden and a failure
                        // event reported.
                        exchangeList.setVisibility(View.GONE);
                        MobclickAgent.onEvent(getActivity(), "get_exchange_info_failure");
                    }
                } catch (Exception ex) {
                    LogTool.e(ex);
                    exchangeList.setVisibility(View.GONE);
                    MobclickAgent.onEvent(getActivity(), "get_exchange_info_failure");
                }
              }

              @Override
              public void onFinish() {
                // The null check matters because unbind clears this field, and onFinish can run
                // after the view is destroyed.
                if (changeProgress != null) {
                    changeProgress.setVisibility(View.GONE);
                }
              }
          });
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.change_fragment, null);

        try {
            // Binding must run before changeRetry is used below, otherwise the listener call would
            // throw.
            ButterKnife.bind(this, rootView);
            exchangeList = (RecyclerView) rootView.findViewById(R.id.change_fragment_rcy);
            changeRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restores the visibility that the failure paths set to GONE, then shows
                    // progress before the new request starts.
                    exchangeList.setVisibility(View.VISIBLE);
                    changeProgress.setVisibility(View.VISIBLE);
                    loadGoods();
                }
            });

            // The first load starts on every view creation, so a recreated view fetches again.
            loadGoods();
        } catch (Exception e) {
            LogTool.e(e);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears only the bound fields; exchangeList keeps its reference until the fragment
        // creates a new view.
        ButterKnife.unbind(this);
    }
}
