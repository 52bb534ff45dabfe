/*
 * Fetches recommendation items by POSTing a JSON body to a fixed endpoint and lays them out in a
 * 20-column grid. The body is the device info with a timestamp, carrying an "ex" member that names
 * the operation. On code 0 the grid gets a span lookup keyed by each item's count and a
 * FindRecommandAdapter over the items. Lifecycle hooks drive state that lives statically on
 * FindRecommandAdapter. onPause and onResume switch autoScrollEnabled, and onDestroy cancels and
 * clears the shared timer list. onDestroyView clears the adapter's holderCache before unbinding
 * the views.
 */
package com.nordetra.android.wlandialer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.nordetra.android.wlandialer.adapter.FindRecommandAdapter;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.CountHolder;
import com.nordetra.android.wlandialer.data.FeedResponse;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class FindRecommendFragment extends TrackingFragment {


    @Bind(R.id.findrecommand_retry)
    TextView findrecommandRetry;
    @Bind(R.id.find_rv_recommandlist)
    RecyclerView findRvRecommandlist;
    @Bind(R.id.findrecommand_progress)
    RelativeLayout findrecommandProgress;

    private FindRecommandAdapter adapter;

    /**
     * The span lookup reads this field each time it lays out a row. It must therefore stay the
     * response whose items were handed to the adapter, and a later successful load replaces both
     * together.
     */
    private FeedResponse recommendData = null;

    String url = "http://www.baidu.com";

    private void loadRecommend() {
        // Holds only the operation name. It is nested under "ex" inside the device-info object
        // that forms the request body.
        JSONObject jsonParams = new JSONObject();
        JSONObject jsonBasicParam = null;
        try {
            jsonParams.put("op", "tw.Client.Rec.Data");
            // Parses the device info string, timestamp included, into the object that becomes the
            // top level of the body.
            jsonBasicParam = new JSONObject(DeviceInfo.getInstance(getActivity()).getInfoWithTimestamp());
            jsonBasicParam.put("ex", jsonParams);
        } catch (Exception e) {
            LogTool.e(e);
        }

        // The body is the serialized device-info object together with its "ex" member. Progress
        // and result handling follow the same callback sequence as the news fragment.
        NordetraHttpUtil.getInstance().postWithPolicy("http://203.0.113.10/wlanapi/twexpservice", CachePolicy.ONLY_NETWORK, jsonBasicParam.toString(), null, new Callback() {

            @Override
            public void onStart() {
                findrecommandProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogTool.e(e);
                findRvRecommandlist.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Response response) {
            }

            @Override
            public void onSuccess(String result, int code, Request request) {
                try {
                    recommendData = new FeedResponse(result);
                    // A code of 0 marks success. Any other value hides the list.
                    if (recommendData.getCode() == 0) {
                        // A width of 20 is divisible by both 4 and 5. That puts five count-0 items
                        // in a row (5 × 4 = 20), four count-8 items (4 × 5 = 20), and one item of
                        // any other count.
                        GridLayoutManager glm = new GridLayoutManager(getActivity(), 20);
                        // 20-column grid: type 0 items take 4 columns, type 8 items 5, all others the full row
                        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                int spanSize;
                                // Position indexes recommendData's item list, the same list the
                                // adapter shows, so every position the grid asks for exists in it.
                                switch (recommendData.getItems().get(position).getCount()) {
                                    case 0:
                                        spanSize = 4;
                                        break;
                                    case 8:
                                        spanSize = 5;
                                        break;
                                    default:
                                        spanSize = 20;
                                        break;
                                }
                                return spanSize;
                            }
                        });
                        findRvRecommandlist.setLayoutManager(glm);
                        // The adapter gets the same list that the span lookup reads, keeping item
                        // positions aligned.
                        adapter = new FindRecommandAdapter(recommendData.getItems(), getActivity());
                        findRvRecommandlist.setAdapter(adapter);


                    } else {
                        findRvRecommandlist.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    findRvRecommandlist.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                findrecommandProgress.setVisibility(View.GONE);
            }
        });

    }

    public void setUrl(String url) {
        this.url = url;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rowView = inflater.inflate(R.layout.find_fragment_recommend, null);
        try {
            ButterKnife.bind(this, rowView);
            // Provides a layout before any data arrives. A successful load replaces it with a grid
            // that has the span lookup.
            GridLayoutManager glm = new GridLayoutManager(getActivity(), 20);
            findRvRecommandlist.setLayoutManager(glm);
            findrecommandRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findRvRecommandlist.setVisibility(View.VISIBLE);
                    findrecommandProgress.setVisibility(View.VISIBLE);
                    loadRecommend();
                }
            });
            // The first request starts as soon as the view is built.
            loadRecommend();
        } catch (Exception e) {
            LogTool.e(e);
        }
        return rowView;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // The timer list is static on FindRecommandAdapter, so this cancels every timer in it,
            // not just the ones started for this fragment.
            if (FindRecommandAdapter.timers.size() > 0) {
                for (Timer timer : FindRecommandAdapter.timers) {
                    timer.cancel();
                }
                // Empties the list so that later adapters start with no cancelled timers in it.
                FindRecommandAdapter.timers.clear();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            // adapter is assigned only after a response with code 0, so it stays null when no load
            // has succeeded.
            if (adapter != null) {
                adapter.holderCache.clear();
            }
            ButterKnife.unbind(this);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // autoScrollEnabled is a static flag, so pausing this fragment turns it off for every
        // adapter. onResume turns it back on.
        FindRecommandAdapter.autoScrollEnabled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        FindRecommandAdapter.autoScrollEnabled = true;
    }
}
