/*
 * Shows the earn-beans list. onCreateView binds the views and starts the ad and reward SDKs. It
 * then posts a request built from device info plus up to ten entries of the list returned by
 * DateUtil.getInstalledApps, and fills the RecyclerView with an adapter over the parsed
 * HomeResponse. A progress overlay shows while the request runs. A non-zero code, a parse error or
 * a failure hides the list, and the retry view shows it again and repeats the request. onResume
 * edits item statuses in earnInfo in place and refreshes the adapter, and onDestroy stops the
 * reward manager.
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

import okhttp3.Response;
import okhttp3.Request;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.AppConfig;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.adapter.EarnBeanFragmentAdapter;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.ConnectionState;
import com.nordetra.android.wlandialer.data.HomeResponse;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.util.DateUtil;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;
import com.analytics.agent.Analytics;
import com.liulishuo.filedownloader.FileDownloader;

import adsdk.core.AdManager;
import adsdk.core.reward.RewardManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EarnBeanFragment extends TrackingFragment {
	/**
	 * Set by the generated ViewBinder in onCreateView and set to null in onDestroyView. The
	 * asynchronous request callback can run after that, which is why onFinish null-checks
	 * earnbeanProgress.
	 */
	@Bind(R.id.earnbean_retry) TextView earnbeanRetry;
	@Bind(R.id.earnbean_progress) RelativeLayout earnbeanProgress;
	/**
	 * Not bound by ButterKnife. It is looked up by id in onCreateView before the first
	 * loadEarnInfo, so the callbacks can reach it.
	 */
	private RecyclerView recyclerView;

	/**
	 * Last parsed response. The adapter is built over this object, so onResume can change statuses
	 * inside it and then redraw with notifyDataSetChanged.
	 */
	private HomeResponse earnInfo;
	private ArrayList<ConnectionState> appList;
	EarnBeanFragmentAdapter adapter;

	// 请求赚豆信息
	private void loadEarnInfo() {
		appList = new ArrayList<>();
		appList = DateUtil.getInstalledApps(getActivity(), false);
		JSONObject ex = new JSONObject();
		JSONObject params = null;
		try {
			// 协议类型
			ex.put("op", "tw.make.point");
			// 手机号码
			ex.put("phone", "");
			// 手机类型
			ex.put("mf", AppConfig.manufacturer);
			ex.put("dm", AppConfig.deviceModel);
			ex.put("flag", "");
			ex.put("pageNum", "");
			ex.put("perpage", "");
			ex.put("token", PrefsCache.getInstance().loadSessionId(getContext()));
			JSONArray appitems = new JSONArray();
			// Caps the list at ten items. A list of 3 gives items at indexes 0 to 2, and a list of
			// 25 sends only the first ten.
			for (int i = 0; i < 10 && i < appList.size(); i++) {
				JSONObject appitem_tmp = new JSONObject();
				// Each getter's value goes under the short key it is paired with here, one JSON
				// object per entry.
				appitem_tmp.put("an", appList.get(i).getIpAddress());
				appitem_tmp.put("pn", appList.get(i).getSsid());
				appitem_tmp.put("vc", appList.get(i).getStatus());
				appitem_tmp.put("vn", appList.get(i).getGateway());
				appitem_tmp.put("ld", appList.get(i).getStartTime());
				appitem_tmp.put("fd", appList.get(i).getLastUpdate());
				appitems.put(i, appitem_tmp);
			}
			ex.put("appItems", appitems);
			// The body starts as JSON parsed from the device-info string with timestamp, and the
			// request fields built above go in nested under "ex".
			params = new JSONObject(DeviceInfo.getInstance(getActivity()).getInfoWithTimestamp());
			params.put("ex", ex);
		} catch (Exception e) {
			// Errors while building the body are only logged, and the request below is still sent.
			LogTool.e(e);
		}

		// Posted with the ONLY_NETWORK cache policy. The callback shows the progress in onStart2,
		// then runs onSuccess or onFailure, and hides the progress in onFinish.
		NordetraHttpUtil.getInstance().postWithPolicy("http://203.0.113.10/wlanapi/twexpservice", CachePolicy.ONLY_NETWORK,
				params.toString(), null, new Callback() {
					@Override
					public void onStart2() {
						earnbeanProgress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onResponse(Response resp) {
					}

					@Override
					public void onSuccess(String result, int statusCode, Request request) {
						SdkLogger.info("dialertag", "earnbean_result:" + statusCode);
						try {
							earnInfo = new HomeResponse(result);
							// Only a code of 0 counts as success. Any other code hides the list
							// and records the failure event.
							if (null != earnInfo && earnInfo.getCode() == 0) {
								Analytics.onEvent(getActivity(), "get_earn_info_success");
								// Each successful load sets a new layout manager and a new
								// adapter, replacing the ones from any earlier load.
								LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
								recyclerView.setLayoutManager(layoutManager);
								adapter = new EarnBeanFragmentAdapter(earnInfo);
								recyclerView.setAdapter(adapter);
							} else {
								recyclerView.setVisibility(View.GONE);
								Analytics.onEvent(getActivity(), "get_earn_info_failure");
							}
						} catch (Exception e) {
							LogTool.e(e);
							recyclerView.setVisibility(View.GONE);
							Analytics.onEvent(getActivity(), "get_earn_info_failure");
						}
					}

					@Override
					public void onFailure(Request request, Exception e) {
						// A transport failure hides the list but records no analytics event,
						// unlike the failure branches in onSuccess.
						recyclerView.setVisibility(View.GONE);
					}

					@Override
					public void onFinish() {
						if (earnbeanProgress != null) {
							earnbeanProgress.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Initialises AdManager with the app id, the secret and a false flag, then starts
	 * RewardManager. Exceptions are logged so that view creation carries on.
	 */
	private void initAdSdk() {
		try {
			AdManager allianceAdController = AdManager.getInstance(getContext());
			allianceAdController.init("YOUR_AD_APP_ID", "YOUR_AD_APP_SECRET", false);
			RewardManager.getInstance(getContext()).start();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ButterKnife.bind must run before any bound field is touched, since the fields stay null
		// until then.
		View root = inflater.inflate(R.layout.earn_bean_fragment, null);
		try {
			ButterKnife.bind(this, root);
			initAdSdk();

			// Retry undoes the GONE that the failure paths set on the list and shows the progress
			// before reloading.
			earnbeanRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recyclerView.setVisibility(View.VISIBLE);
					earnbeanProgress.setVisibility(View.VISIBLE);
					loadEarnInfo();
				}
			});
			recyclerView = (RecyclerView)root.findViewById(R.id.ear_bean_fragment_rcy);
			loadEarnInfo();
		} catch (Exception e) {
			// Any setup exception is logged, and the inflated root is still returned.
			LogTool.e(e);
		}
		return root;
	}

	@Override
	public void onDestroy() {
		try {
			// Stops RewardManager, pairing with the start in initAdSdk. Errors are logged so that
			// super.onDestroy always runs.
			FileDownloader.getImpl().b();
			RewardManager.getInstance(getContext()).stop();
		} catch (Exception e) {
			LogTool.e(e);
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs after super.onDestroyView and nulls the bound views through the generated unbind.
		ButterKnife.unbind(this);
	}

	@Override
	public void onResume() {
		try {
			// Runs only after a successful load, because adapter is set only on code 0.
			if (adapter != null && earnInfo != null && earnInfo.getInfo() != null && earnInfo.getInfo().getApps() != null) {
				for (int i = 0; i < earnInfo.getInfo().getApps().size(); i++) {
					for (int j = 0; j < earnInfo.getInfo().getApps().get(i).getDatas().size(); j++) {

						// Every data item of every app with status 5 becomes 25. For example,
						// statuses [5, 3, 5] become [25, 3, 25], and a single notifyDataSetChanged
						// then redraws the list.
						if (5 == earnInfo.getInfo().getApps().get(i).getDatas().get(j).getStatus()) {
							earnInfo.getInfo().getApps().get(i).getDatas().get(j).setStatus(25);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		super.onResume();
	}
}
