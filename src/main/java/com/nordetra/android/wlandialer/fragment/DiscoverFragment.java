/*
 * Shows a paged list of discover entries that DiscoverLoadTask fetches and reports back through a
 * Handler. Requests start from onCreateView, from a tap on the loading overlay, from a footer
 * pull, and from onUserVisible when nothing has loaded yet, and each asks for the current page
 * with a page size of 10. Message 16 carries the JSON result and its page number. It caches the
 * raw JSON, puts two fixed entries in front on page 1, merges the items into one list and rebuilds
 * the adapter. Messages 19 and 20 hide the loading overlay or show its failed state, and message
 * 18 shows its loading state; the page, maxPage, loaded, loading and lastPage fields are shared
 * between the request paths and the handler.
 */
package com.nordetra.android.wlandialer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.WlanFragmentActivity;
import com.nordetra.android.wlandialer.adapter.DiscoverAdapter;
import com.nordetra.android.wlandialer.asynctask.DiscoverLoadTask;
import com.nordetra.android.wlandialer.bean.DiscoverItem;
import com.nordetra.android.wlandialer.bean.DiscoverPage;
import com.nordetra.android.wlandialer.network.AppJsonParser;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.view.MyBannerLayout;
import com.nordetra.android.wlandialer.view.MyLoadingLayout;
import com.nordetra.android.wlandialer.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiscoverFragment extends WlanFragment implements
                View.OnClickListener,
                PullToRefreshView.OnFooterRefreshListener,
                PullToRefreshView.OnHeaderRefreshListener {
        private static final String TAG = DiscoverFragment.class.getSimpleName();
        private View rootView;
        private PullToRefreshView refreshView;
        private ListView listView;
        private LinearLayout footerLayout;
        private MyLoadingLayout loadingLayout;
        private DiscoverAdapter adapter;
        private List<DiscoverItem> items;
        /**
         * Number of pages the server reports, found by rounding the total up at 10 items per page;
         * it stays 0 until a result has been parsed.
         */
        private int maxPage = 0;

        /**
         * Page to request next; footer pulls increment it, while the retry and first-load paths
         * reuse its current value.
         */
        int page = 1;

        /**
         * Set once a non-empty result has been shown; onUserVisible checks it to skip the lazy
         * first load.
         */
        private boolean loaded = false;

        /**
         * True while a request is outstanding; each request path sets it before executing the
         * task, and message 16 clears it whatever the result.
         */
        boolean loading = false;
        
        /**
         * Page number of the last result applied to the list, or -1 before any; it decides between
         * replacing the list and appending to it.
         */
        private int lastPage = -1;

        Handler handler = new Handler() {
                @Override
                public final void handleMessage(Message msg) {
                        switch (msg.what) {
                        case 16:	
                                // arg1 holds the page number the result belongs to; this value,
                                // not the page field, decides below whether the list is replaced
                                // or appended to.
                                int curPage =  Integer.valueOf(msg.arg1);
                                // A null obj means either that the request failed or, as sent from
                                // onFooterRefresh, that there are no more pages; both cases take
                                // the else branch near the end.
                                final JSONObject json = (JSONObject) msg.obj;
                                // Cleared before parsing, so a failed or throwing result still
                                // lets onUserVisible or a retry start a new request.
                                DiscoverFragment.this.loading = false;
                                if (json != null) {//json == null ,connect is fail;
                                        try {
                                                String description;
                                                if (json != null) {
                                                        // A result code of 0 means success; any other code
                                                        // shows the server's description text as a long
                                                        // toast and reports failure with message 20.
                                                        if (json.optInt("result") == 0) {
                                                                DiscoverPage itemPage = AppJsonParser.parseDiscoverPage(json);
                                                                if (null != itemPage) {
                                                                        // Each successful, parsed response is passed as text
                                                                        // to NetworkUtil.writeCache together with a
                                                                        // DISCOVERCACHE file in the app cache directory.
                                                                        File file = new File(getActivity().getCacheDir(),
                                                                                        "DISCOVERCACHE");
                                                                        NetworkUtil.writeCache(file, json.toString());
                                                                        List<DiscoverItem> ls = itemPage.getItems();
                                                                        // 10 items per page
                                                                        if (itemPage.getTotal() % 10 == 0) {
                                                                                maxPage = itemPage.getTotal() / 10;
                                                                        } else {
                                                                                maxPage = itemPage.getTotal() / 10 + 1;

                                                                        }
                                                                        List<DiscoverItem> addDiscoverItems = new ArrayList<DiscoverItem>();
                                                                        // the first page starts with the two fixed entries
                                                                        if (page == 1) {
                                                                                DiscoverItem item = new DiscoverItem();
                                                                                item.title = "\u70ed\u70b9\u5730\u56fe";
                                                                                item.type = "3";
                                                                                item.action = "map";
                                                                                item.description = "\u80fd\u641c\u7d22\u5230\u9644\u8fd1\u6240\u6709\u53ef\u7528wifi\u70ed\u70b9";
                                                                                addDiscoverItems.add(0, item);
                                                                                item = new DiscoverItem();
                                                                                item.title = "\u8d2d\u4e70\u65f6\u957f\u5361";
                                                                                item.type = "2";
                                                                                item.action = "buy";
                                                                                item.description = "\u53ef\u4ee5\u9009\u62e9\u591a\u79cd\u9762\u503c\u7684\u65f6\u957f\u5361";
                                                                                addDiscoverItems.add(1, item);
                                                                        }

                                                                        if (null != ls && ls.size() > 0) {
                                                                                for (DiscoverItem item : ls) {
                                                                                        addDiscoverItems.add(item);
                                                                                }
                                                                        }

                                                                        List<DiscoverItem> tIs = new ArrayList<DiscoverItem>();
                                                                        // On page 1 the two fixed entries make this list
                                                                        // non-empty even when the server returned no items,
                                                                        // so the empty branch is reached only on later
                                                                        // pages.
                                                                        if (addDiscoverItems.size() > 0) {
                                                                                // The first result applied and any page-1 result
                                                                                // replace the list. Later pages are appended to
                                                                                // it.
                                                                                if (lastPage == -1 || curPage == 1) {
                                                                                        items = addDiscoverItems;
                                                                                } else {
                                                                                        // Appending changes the same list object that the
                                                                                        // previous adapter was built on, because items was
                                                                                        // assigned to it directly. For example, pages 1, 2
                                                                                        // and 3 with 10 items each give 12, 22 and 32 rows.
                                                                                        for (DiscoverItem item : addDiscoverItems) {
                                                                                                items.add(item);
                                                                                        }
                                                                                }

                                                                                lastPage = curPage;
                                                                                tIs = items;
                                                                                // A new adapter is built over the whole merged list
                                                                                // and set on the list view after every non-empty
                                                                                // page, and message 19 then hides the overlay.
                                                                                adapter = new DiscoverAdapter(tIs, getActivity(),
                                                                                                handler);
                                                                                listView.setAdapter(adapter);
                                                                                handler.sendEmptyMessage(19);
                                                                                loaded = true;
                                                                        } else {
                                                                                handler.sendEmptyMessage(20);
                                                                        }
                                                                }
                                                                // Both pull indicators are reset after every
                                                                // response with a success code, including one that
                                                                // parsed to null.
                                                                stopRefreshing();
                                                        } else {
                                                                description = json.optString("description");
                                                                Toast.makeText(getActivity(), description, Toast.LENGTH_LONG).show();
                                                                handler.sendEmptyMessage(20);
                                                                stopRefreshing();
                                                        }
                                                }
                                        } catch (Exception e) {
                                                // Any exception thrown while parsing or displaying
                                                // is reported as failure 20, and the pull indicators
                                                // are reset.
                                                e.printStackTrace();
                                                handler.sendEmptyMessage(20);
                                                stopRefreshing();
                                        }
                                        // After a later page, scrolls so that the first new row is
                                        // at the top. Page 2 gives (2 - 1) * 10 + 2 = 12, which is
                                        // past the ten items of page 1 and the two fixed entries.
                                        if(page>1){
                                                listView.setSelection((page-1)*10+2);
                                        }
                                }else{
                                        // On failure or end of data, shows the failed state unless
                                        // rows are already shown, turns off both pull gestures and
                                        // reveals the footer view.
                                        handler.sendEmptyMessage(20);
                                        refreshView.disableHeader();
                                        refreshView.disableFooter();
                                        footerLayout.setVisibility(View.VISIBLE);
                                        stopRefreshing();
                                }
                                break;
                        // Puts the overlay into its loading state, clearing any failed state
                        // first.
                        case 18:
                                if (null != loadingLayout) {
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setLoadFailed(false);
                                        loadingLayout.setLoading(true);
                                }
                                break;
                        case 19:
                                if (null != loadingLayout) {
                                        loadingLayout.setVisibility(View.GONE);
                                }
                                break;
                        // Shows the failed overlay only when nothing can be shown instead; when an
                        // adapter exists and the list has rows, it forwards to 19 and hides the
                        // overlay.
                        case 20:
                                if (null != adapter && listView.getCount() > 0) {
                                        handler.sendEmptyMessage(19);
                                } else {
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setLoadFailed(true);
                                        loadingLayout.setLoading(false);
                                }
                                break;
                        }
                }
        };

        @Override
        public void onClick(View v) {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                // Inflated without a parent and returned as the fragment's view. onUserVisible
                // reads rootView, so it needs this method to have run first.
                rootView = View.inflate(getActivity(), R.layout.discovery_page_340, null);
                listView = (ListView) rootView.findViewById(R.id.discovery_list);
                refreshView = (PullToRefreshView) rootView.findViewById(R.id.refresh_body);
                refreshView.setHeaderListener(this);
                refreshView.setFooterListener(this);
                loadingLayout = (MyLoadingLayout) rootView.findViewById(R.id.loading_progressbar);
                loadingLayout.setVisibility(View.GONE);
                // Tapping the overlay retries the current page without changing the page field.
                loadingLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                                loading = true;
                                DiscoverLoadTask discoverLoadTask = new DiscoverLoadTask(getActivity(),
                                                handler,false);
                                discoverLoadTask.execute(page, 10);
                        }
                });
                // A full-width footer view is added as non-selectable; it stays gone until message
                // 16 arrives without JSON.
                footerLayout = new LinearLayout(getActivity());
                footerLayout.setOrientation(LinearLayout.VERTICAL);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.MATCH_PARENT);
                footerLayout.setGravity(Gravity.CENTER);
                footerLayout.setLayoutParams(layoutParams);
                footerLayout.setVisibility(View.GONE);
                listView.addFooterView(footerLayout, null, false);
                // The first request starts as soon as the view is built, with loading set so that
                // onUserVisible does not start a second request while this one runs.
                loading = true;
                DiscoverLoadTask discoverLoadTask = new DiscoverLoadTask(getActivity(), handler,false);
                discoverLoadTask.execute(page, 10);
                return rootView;
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
        }

        @Override
        public void onResume() {
                super.onResume();
                // Umeng page tracking; onPause ends the same page name.
                MobclickAgent.onPageStart("DiscoverFragmentScreen");
                ((WlanFragmentActivity) getActivity()).isShowGainNewIcon(0,false);
        }

        @Override
        public void onPause() {
                super.onPause();
                MobclickAgent.onPageEnd("DiscoverFragmentScreen");
        }

        @Override
        public final void onFooterRefresh() {
                // Moves to the next page before checking the limit. If the new page is past
                // maxPage, a message 16 without JSON ends paging instead of sending a request. For
                // example, with maxPage 3, page goes from 3 to 4 and no request is made. Before
                // any result, maxPage is 0, so every pull ends paging.
                page++;
                if (page > maxPage) {
                        handler.sendMessage(handler.obtainMessage(16, null));
                        return;
                }
                loading = true;
                // The third constructor argument is true only on this footer path; every other
                // request path passes false.
                DiscoverLoadTask discoverLoadTask = new DiscoverLoadTask(getActivity(), handler,true);
                discoverLoadTask.execute(page, 10);
        }

        @Override
        public final void onHeaderRefresh() {
                // A header pull only resets the pull indicators and does not reload the list.
                stopRefreshing();
        }

        /**
         * Returns both the footer and header pull indicators to their idle state; every outcome of
         * message 16 calls this.
         */
        private void stopRefreshing() {
                refreshView.resetFooter();
                refreshView.resetHeader();
        }

        @Override
        public final void onUserVisible() {
                // Lazy first load when the tab becomes visible, only if no page has been applied
                // and no request is in flight. This path sets loading before requesting.
                if (!loaded && !loading) {
                        try {
                                loading = true;
                                DiscoverLoadTask discoverLoadTask = new DiscoverLoadTask(getActivity(),handler,false);
                                discoverLoadTask.execute(page, 10);
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }

                // The banner's loadOnFront is called every time the tab becomes visible, whether
                // or not a list load starts.
                MyBannerLayout mbl =  ((MyBannerLayout) rootView
                                .findViewById(R.id.mbl_discover_banner));
                mbl.loadOnFront();
        }
}
