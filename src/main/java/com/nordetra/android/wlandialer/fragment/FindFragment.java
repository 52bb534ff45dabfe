/*
 * Shows the discovery tabs in an NFViewPager. loadFindTabs posts a tab-data request. On code 0 it
 * rebuilds three aligned lists, holding a title, a key and a fragment for each returned item. It
 * picks FindRecommendFragment for act type 3, FindNewsFragment for 11, and WebViewFragment for any
 * other type, then hands the lists to setupTabs. A non-zero code, a parse error or a failure hides
 * the pager, and the retry view shows it again and reloads. A click on the title bar opens
 * MyLoginActivity.
 */
package com.nordetra.android.wlandialer.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Response;
import okhttp3.Request;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.MyLoginActivity;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.BannerListResponse;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.DisplayUtil;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.android.wlandialer.view.NFViewPager;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;
import com.nordetra.stats.StatisticsAgent;
import com.analytics.agent.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindFragment extends TrackingFragment {
	@Bind(R.id.find_nfvp_news) NFViewPager findNfvpNews;
	@Bind(R.id.title_layout) CustTitle titleLayout;
	@Bind(R.id.find_retry) TextView findRetry;
	@Bind(R.id.find_progress) RelativeLayout findProgress;
	/**
	 * The three lists stay index-aligned: entry i of each comes from response item i.
	 */
	private List<String> titles = new ArrayList<String>();
	private List<String> tabKeys = new ArrayList<String>();
	private List<Fragment> tabFragments = new ArrayList<Fragment>();

	// 加载发现页tab信息
	private void loadFindTabs() {

		JSONObject ex = new JSONObject();
		JSONObject params = null;
		try {
			// 协议类型
			ex.put("op", "tw.Client.Tab.Data");
			params = new JSONObject(DeviceInfo.getInstance(getActivity()).getInfoWithTimestamp());
			params.put("ex", ex);
		} catch (Exception e) {
			// On a body-building error the user gets a toast and the error is logged, and the
			// request below is still sent.
			Toast.makeText(getActivity(), getContext().getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
			LogTool.e(e);
		}
		// Uses the same endpoint and ONLY_NETWORK policy as the earn-beans request. onStart2 shows
		// the progress and onFinish hides it.
		NordetraHttpUtil.getInstance().postWithPolicy("http://203.0.113.10/wlanapi/twexpservice", CachePolicy.ONLY_NETWORK,
				params.toString(), null, new Callback() {
					@Override
					public void onStart2() {
						findProgress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onResponse(Response resp) {

					}

					@Override
					public void onSuccess(String result, int statusCode, Request request) {
						SdkLogger.info("dialertag", "findtitle_result:" + result);
						try {
							BannerListResponse bresp = new BannerListResponse(result);
							if (bresp.getCode() == 0) {
								Analytics.onEvent(getActivity(), "get_find_info_success");
								// Clearing first means a retry replaces the previous tabs instead
								// of appending to them.
								titles.clear();
								tabKeys.clear();
								tabFragments.clear();
								int count = bresp.getItems().size();
								for (int i = 0; i < count; i++) {
									tabKeys.add(bresp.getItems().get(i).getStid());
									titles.add(bresp.getItems().get(i).getTitle());
									// For example, items with act types [3, 11, 7] give
									// FindRecommendFragment, FindNewsFragment and WebViewFragment,
									// in that order. The uri goes to setUrl for act type 3 and for
									// all other types except 11. For act type 11 it goes to
									// setQuery instead.
									switch (bresp.getItems().get(i).getActType()) {
										case 3:
											FindRecommendFragment findRecommendFragment = new FindRecommendFragment();// 应用推荐
											findRecommendFragment.setUrl(bresp.getItems().get(i).getUri());
											tabFragments.add(findRecommendFragment);
											break;
										case 11:
											FindNewsFragment newsf1 = new FindNewsFragment(); // 热门资讯
											newsf1.setQuery(bresp.getItems().get(i).getUri());
											tabFragments.add(newsf1);
											break;
										default:
											WebViewFragment webViewFragment = new WebViewFragment();
											webViewFragment.setUrl(bresp.getItems().get(i).getUri());
											tabFragments.add(webViewFragment);
											break;
									}
								}
								// With zero items, setupTabs is skipped and the pager is left
								// visible with whatever it showed before.
								if (count > 0) {
									// Two sizes scale with screen width and two with screen
									// height. A width of 1080 gives 1080 * 6 / 100 = 64 with
									// integer division. A height of 1920 gives 1920 * 1.5 / 200 =
									// 14.4, which is cut to 14.
									findNfvpNews.setupTabs(5000, titles, tabFragments, tabKeys, getChildFragmentManager(), 1,
											DisplayUtil.getScreenWidth(getActivity()) * 6 / 100, DisplayUtil.getScreenWidth(getActivity()) * 6 / 100,
											(int) (DisplayUtil.getScreenHeight(getActivity()) * 1.5 / 200), (int) (DisplayUtil.getScreenHeight(getActivity()) * 1.5 / 200),
											Color.rgb(255, 255, 255), Color.rgb(51, 158, 226), Color.rgb(102, 102, 102), Color
													.rgb(51, 158, 226), 16);
								}
							} else {
								// Any non-zero code hides the pager and records the failure event.
								// A parse exception does the same below.
								findNfvpNews.setVisibility(View.GONE);
								Analytics.onEvent(getActivity(), "get_find_info_failure");
							}
						} catch (Exception e) {
							findNfvpNews.setVisibility(View.GONE);
							Analytics.onEvent(getActivity(), "get_find_info_failure");
							LogTool.e(e);
						}
					}

					@Override
					public void onFailure(Request request, Exception e) {
						// A transport failure hides the pager but records no analytics event.
						findNfvpNews.setVisibility(View.GONE);
					}

					@Override
					public void onFinish() {
						// The null check covers the callback arriving after onDestroyView has
						// unbound the views.
						if (findProgress != null) {
							findProgress.setVisibility(View.GONE);
						}
					}
				});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.main_fragment_find, null);
		try {
			ButterKnife.bind(this, root);

			titleLayout.setCenterText(R.string.find_string_find);
			titleLayout.setLeftImage(R.drawable.wd);

			findNfvpNews.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			// The listener is set on the whole title layout, not only on its left image, so a
			// click anywhere on the bar opens MyLoginActivity.
			titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsAgent.addEvent("1", "mycenterclick", "");
					Intent intent = new Intent(getActivity(), MyLoginActivity.class);
					getActivity().startActivity(intent);
				}
			});

			findRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry undoes the GONE from the failure paths and shows the progress before
					// repeating the request.
					findNfvpNews.setVisibility(View.VISIBLE);
					findProgress.setVisibility(View.VISIBLE);
					loadFindTabs();
				}
			});
			// The first load starts once all the listeners are in place. Any setup exception is
			// logged, and the root is still returned.
			loadFindTabs();
		} catch (Exception e) {
			LogTool.e(e);
		}
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the bound views after super.onDestroyView, so later callbacks must not assume they
		// exist.
		ButterKnife.unbind(this);
	}
}
