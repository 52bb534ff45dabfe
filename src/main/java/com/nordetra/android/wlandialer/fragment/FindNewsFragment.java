/*
 * Shows a vertical list of news fetched from the URL stored in query. onCreateView inflates and
 * binds the views, gives the list a linear layout, points the retry view at loadNews and then
 * calls loadNews once. loadNews sends a network-only GET and shows the progress view on start and
 * hides it on finish. A response with code 0 is parsed into an adapter. An error, a nonzero code
 * or a parse failure hides the list instead. Because loading begins in onCreateView, setQuery has
 * to run before the view is created.
 */
package com.nordetra.android.wlandialer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.nordetra.android.wlandialer.adapter.CustomNewsAdapter;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.NewsResponse;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;

public class FindNewsFragment extends TrackingFragment {


    @Bind(R.id.findrecommand_retry)
    TextView findrecommandRetry;
    @Bind(R.id.find_rv_recommandlist)
    RecyclerView findRvRecommandlist;
    @Bind(R.id.findrecommand_progress)
    RelativeLayout findrecommandProgress;

    private CustomNewsAdapter adapter;

    /**
     * Holds the most recent parsed response, replaced on each successful load, and it is also what
     * the adapter is built from.
     */
    private NewsResponse newsData = null;

    /**
     * Target URL for the GET, empty until setQuery is called.
     */
    String query = "";

    private void loadNews() {
        NordetraHttpUtil.getInstance().getWithPolicy(query, CachePolicy.ONLY_NETWORK, null, new Callback() {
            @Override
            public void onStart() {
                findrecommandProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Request request, Exception e) {
                // Hiding the list is the only failure state. The retry click makes it visible
                // again before reloading.
                findRvRecommandlist.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Response response) {
            }

            @Override
            public void onSuccess(String result, int code, Request request) {
                Log.d("dialertag", "result111:" + result);
                try {
                    newsData = new NewsResponse(result);
                    // A code of 0 marks success. Any other value, for example 1, takes the else
                    // branch and hides the list.
                    if (newsData.getCode() == 0) {
                        // A new layout manager replaces the one set in onCreateView, so each
                        // successful load starts with fresh scroll state.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        findRvRecommandlist.setLayoutManager(layoutManager);
                        adapter = new CustomNewsAdapter(newsData);
                        findRvRecommandlist.setAdapter(adapter);


                    } else {
                        findRvRecommandlist.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    LogTool.e(e);
                    findRvRecommandlist.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                // Hides the progress view that onStart and the retry click made visible.
                findrecommandProgress.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Must be called before onCreateView, because the first load reads query there.
     */
    public void setQuery(String url) {
        this.query = url;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the inflated view is not attached to container. The fragment machinery
        // adds it later.
        View rowView = inflater.inflate(R.layout.find_fragment_customnews, null);
        try {
            // Fills the bound fields. Everything after this line relies on them, and if anything
            // throws, the catch still returns the inflated view.
            ButterKnife.bind(this, rowView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

            findRvRecommandlist.setLayoutManager(layoutManager);
            findrecommandRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undoes the GONE set by the failure paths, and shows the progress view at
                    // once rather than waiting for onStart.
                    findRvRecommandlist.setVisibility(View.VISIBLE);
                    findrecommandProgress.setVisibility(View.VISIBLE);
                    loadNews();
                }
            });

            loadNews();
        } catch (Exception e) {
            LogTool.e(e);
        }
        return rowView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the three bound fields through the generated binder.
        ButterKnife.unbind(this);
    }


}
