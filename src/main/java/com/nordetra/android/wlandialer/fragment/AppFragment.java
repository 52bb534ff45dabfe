/*
 * Shows a paged list of apps and keeps each row's download state in step with the shared download
 * manager. A LoadAppsTask posts each page's JSON result to the handler, which parses it, merges
 * the page into apps, rebuilds the adapter and switches the loading view between busy, failed and
 * hidden. The download manager calls downloadRefresh, which posts a per-row bundle; the handler
 * then redraws that row's status and attaches a listener whose progress updates come back as
 * another message. Row clicks launch, install, pause or start a download depending on installed
 * state, a file on disk and the row's Download tag.
 */
package com.nordetra.android.wlandialer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.adapter.AppListAdapter;
import com.nordetra.android.wlandialer.adapter.AppListAdapter.ViewHolder;
import com.nordetra.android.wlandialer.asynctask.DownloadReporter;
import com.nordetra.android.wlandialer.asynctask.GainPointsTask;
import com.nordetra.android.wlandialer.asynctask.LoadAppsTask;
import com.nordetra.android.wlandialer.bean.AppInfo;
import com.nordetra.android.wlandialer.bean.AppPage;
import com.nordetra.android.wlandialer.bean.Download;
import com.nordetra.android.wlandialer.bean.Download.DownloadStatus;
import com.nordetra.android.wlandialer.download.DownloadNotification;
import com.nordetra.android.wlandialer.download.DownloadTaskManager;
import com.nordetra.android.wlandialer.download.DownloadTaskManager.OnDownloadRefreshListener;
import com.nordetra.android.wlandialer.download.DownloadUtil;
import com.nordetra.android.wlandialer.download.OnDownloadListener;
import com.nordetra.android.wlandialer.download.UIManager;
import com.nordetra.android.wlandialer.network.AppJsonParser;
import com.nordetra.android.wlandialer.network.AppUrlBuilder;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.nordetra.android.wlandialer.util.UrlSigner;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.android.wlandialer.view.NordetraDownloadStatusView;
import com.nordetra.android.wlandialer.view.NordetraProgressView;
import com.nordetra.android.wlandialer.view.MyBannerLayout;
import com.nordetra.android.wlandialer.view.MyLoadingLayout;
import com.nordetra.android.wlandialer.view.PullToRefreshView;
import com.nordetra.android.wlandialer.view.PullToRefreshView.OnFooterRefreshListener;
import com.nordetra.android.wlandialer.view.PullToRefreshView.OnHeaderRefreshListener;
import com.nordetra.wlandialer.Capi;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AppFragment extends WlanFragment implements
		OnDownloadRefreshListener, OnFooterRefreshListener,
		OnHeaderRefreshListener {
	private static final String TAG = AppFragment.class.getSimpleName();
	private View rootView;
	private ListView listView;
	private PullToRefreshView refreshView;
	private LinearLayout footerView;
	private MyLoadingLayout loadingView;
	private AppListAdapter adapter;
	private List<AppInfo> apps;
	/**
	 * Number of 10-item pages from the last successful response. It is 0 until one arrives, so a
	 * footer pull before then goes straight to the no-more-items path.
	 */
	private int pageCount = 0;
	/**
	 * 1-based page to request next. Footer pulls increment it, and the retry click and
	 * onPageVisible reuse it.
	 */
	int currentPage = 1;
	/**
	 * Turns true once a page with at least one app is shown. Together with loading, it stops
	 * onPageVisible from starting a second request.
	 */
	private boolean loaded = false;
	/**
	 * Set before each LoadAppsTask starts and cleared when its result message is handled.
	 */
	boolean loading = false;
	/**
	 * Page number of the last merged response, or -1 before any. A response for that same page
	 * replaces apps instead of appending, e.g. page 1 arriving twice.
	 */
	private int requestPage = -1;
	/**
	 * Stored gain timestamp read on the click path and compared with the current time to decide
	 * whether GainPointsTask runs.
	 */
	long gainTime;
	/**
	 * Bound to the looper of the thread that constructs the fragment. Every list and loading-view
	 * update goes through these messages.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载数据
			case 16: {
				// arg1 carries the requested page and obj the JSON result. obj is null, for
				// example, when onFooterRefresh has passed the last page.
				int page = Integer.valueOf(msg.arg1);
				JSONObject result = (JSONObject) msg.obj;
				loading = false;
				try {
					if (result != null) {
						if (result != null) {
							Logger.d("result", "app result: "
									+ result.toString());
							// Only result 0 is parsed. Any other value shows the server
							// description as a toast and falls to the failure state.
							int intResult = result.optInt("result");
							if (intResult == 0) {
								// 解析
								AppPage tempApps = AppJsonParser.parse(result);
								if (tempApps != null) {
									// Writes the raw response text to a file in the app cache dir
									// before the list is built.
									File file = new File(getActivity()
											.getCacheDir(),
											"MAKEBEAN");
									NetworkUtil.saveToFile(file,
											result.toString());

									// Pages hold 10 apps, rounded up: a total of 25 gives 25/10+1
									// = 3 pages, and a total of 30 gives 3.
									if (tempApps.getTotal() % 10 == 0) {
										pageCount = tempApps.getTotal() / 10;
									} else {
										pageCount = (tempApps.getTotal() / 10) + 1;
									}
									List<AppInfo> loadingApps = new ArrayList<AppInfo>();
									List<AppInfo> hotApps = tempApps.recommended;

									// 只有加载第一页时才加载头部的
									if (currentPage == 1) {
										if (hotApps != null && hotApps.size() > 0) {
											for (AppInfo app : hotApps) {
												loadingApps.add(app);
											}
										}
									}
									List<AppInfo> normalApps = tempApps.apps;
									if (normalApps != null && normalApps.size() > 0) {
										for (AppInfo app : normalApps) {
											loadingApps.add(app);
										}
									}
									// An empty page leaves apps and adapter untouched and posts
									// 20, which shows the failure view only if nothing is listed
									// yet.
									if (loadingApps.size() > 0) {
										// Replace on the first response or a repeat of the last
										// page, otherwise append: page 1 sets apps, then page 2
										// adds its items after them.
										if (apps == null || requestPage == page) {
											apps = loadingApps;
										} else {
											for (AppInfo app : loadingApps) {
												apps.add(app);
											}
										}
										requestPage = page;
										// Rebuilds the adapter over the full merged list rather
										// than notifying the old one. The setSelection further
										// down then positions the list for pages after the first.
										adapter = new AppListAdapter(apps,
												getActivity(), handler, "apps");
										listView.setAdapter(adapter);
										handler.sendEmptyMessage(19);
										loaded = true;
									} else {
										handler.sendEmptyMessage(20);
									}
								}

								// Also reached when the parser returns null, so the pull
								// indicators are reset after any result-0 response that doesn't
								// throw.
								stopRefreshing();
							} else {
								String description = result
										.optString("description");
								Toast.makeText(getActivity(), description,
										Toast.LENGTH_LONG).show();
								handler.sendEmptyMessage(20);
								stopRefreshing();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(20);
					stopRefreshing();
				}
				// A null result disables both pull directions and shows the no-more-items footer;
				// onFooterRefresh takes this path once past the last page.
				if (result == null) {
					handler.sendEmptyMessage(20);
					refreshView.disableHeader();
					refreshView.disableFooter();
					footerView.setVisibility(View.VISIBLE);
					stopRefreshing();

				}
				// 如果请求的不是第一页，则定位
				if (result != null && currentPage > 1) {
					// For page 3 this selects row (3-1)*10+2 = 22.
					listView.setSelection((currentPage - 1) * 10 + 2);
				}
				break;
			}
			// 18 shows the loading view busy, 19 hides it, and 20 shows the failed state if
			// nothing is listed yet, or else hides it by posting 19.
			case 18:
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
					loadingView.setLoadFailed(false);
					loadingView.setLoading(true);
				}
				break;
			case 19:
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				break;
			case 20:
				// 请求失败
				if (adapter == null || listView.getCount() <= 0) {
					loadingView.setVisibility(View.VISIBLE);
					loadingView.setLoadFailed(true);
					loadingView.setLoading(false);

				} else {
					handler.sendEmptyMessage(19);
				}

				break;
			case 29:
				// Progress posted by a row's OnDownloadListener, with arg1 the list position and
				// obj the Download. The model status is updated even when the row is off screen.
				Integer position1 = msg.arg1;
				final Download dl = (Download) msg.obj;
				AppInfo appp = apps.get(position1);
				if (appp != null) {
					appp.status = dl.getStatus();
				}
				int first = listView.getFirstVisiblePosition();
				// Only visible rows have child views, so the position is turned into a child
				// index. getChildAt returns null for rows below the visible range.
				if (position1 - first >= 0) {
					View view = listView.getChildAt(position1 - first);
					if (view != null) {
						final ViewHolder tag = (ViewHolder) view.getTag();
						tag.progressView = (NordetraProgressView) view
								.findViewById(R.id.apv_apps_item_download);
						tag.statusView = (NordetraDownloadStatusView) view
								.findViewById(R.id.adsv_apps_item_download);
						final AppInfo appItem = apps.get(position1);
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Only DOWNLOADING swaps the status view for the progress bar
									// here; other states are drawn by the 34 handler.
									if (dl.getStatus() == DownloadStatus.DOWNLOADING) {
										tag.statusView
												.setVisibility(View.GONE);
										tag.progressView
												.setVisibility(View.VISIBLE);
										appItem.downloadPercent = dl
												.getDownloadPercent();
										tag.progressView
												.setProgress(appItem.downloadPercent);
									}
								}
							});
						}
					}
				}

				break;

			case 34:
				// Posted by downloadRefresh with the row position, the AppInfo and the Download. A
				// missing Download is treated below as an app not yet started.
				Bundle bd = (Bundle) msg.obj;
				if (bd == null) {
					return;
				}
				int position = bd.getInt("position");
				AppInfo app = (AppInfo) bd.getSerializable("App");
				String link = app.url;
				String pkgName = app.packageName;
				String type = bd.getString("type");
				Download download = (Download) bd.getSerializable("Download");

				int first2 = listView.getFirstVisiblePosition();
				if (position - first2 >= 0) {
					View view = listView.getChildAt(position - first2);
					if (view != null) {
						final ViewHolder tag = (ViewHolder) view.getTag();
						tag.progressView = (NordetraProgressView) view
								.findViewById(R.id.apv_apps_item_download);
						tag.statusView = (NordetraDownloadStatusView) view
								.findViewById(R.id.adsv_apps_item_download);
						tag.itemLayout = (RelativeLayout) view
								.findViewById(R.id.rl_app_list_item_3);
						tag.itemLayout.setEnabled(true);
						// 如果一个apk没有download 数据，则为ready
						if (download == null) {
							tag.statusView.setVisibility(View.VISIBLE);
							tag.progressView.setVisibility(View.GONE);
							tag.statusView.setStatus(0, null);
							String url = AppUrlBuilder
									.build(app, UIManager.getInstance()
											.getBaseContext());
							download = new Download();
							download.setPackageName(app.packageName);
							download.setUrl(url);
							download.setTitle(app.name);
							download.setStatus(DownloadStatus.READY);
							download.setTab(type);
						}
						// 无论有无记录，都判断是否已安装，以更新状态
						if (download != null && app != null) {
							// Installed takes precedence over a file on disk: an app that is both
							// installed and still has its APK gets INSTALL.
							if (NetworkUtil
									.isInstalled(getActivity(), app)) {
								download.setStatus(DownloadStatus.INSTALL);
							} else if (DownloadUtil.isFileExist(getActivity(),
									app.url)) {
								download.setStatus(DownloadStatus.COMPLETED);
							}
							app.status = download.getStatus();
						}
						// 如果是下载中，则显示进度，而不显示 控件
						if (DownloadStatus.DOWNLOADING != download.getStatus()) {
							tag.statusView.setVisibility(View.VISIBLE);
							tag.progressView.setVisibility(View.GONE);

							// READY, PAUSED and ERROR map to their own status codes. Every other
							// non-downloading state, such as INSTALL or COMPLETED, shares the last
							// code and shows the status name.
							if (download.getStatus() == DownloadStatus.READY) {
								tag.statusView.setStatus(0, null);
							} else if (download.getStatus() == DownloadStatus.PAUSED) {
								tag.statusView.setStatus(2,
										download.getStatusName());
							} else if (download.getStatus() == DownloadStatus.ERROR) {
								tag.statusView.setStatus(1,
										download.getStatusName());
							} else {
								tag.statusView.setStatus(4,
										download.getStatusName());
							}
						} else {
							tag.statusView.setVisibility(View.GONE);
							tag.progressView.setVisibility(View.VISIBLE);
						}
						// The click listener reads its Download from the item layout's tag, which
						// is set at the end of this block.
						setItemClickListener(tag, app);

						// 更新此Download的状态监听
						Download d = download;
						// The position is captured so this Download's updates are routed to this
						// row through message 29.
						final Integer p = position;
						download.setOnDownloadListener(new OnDownloadListener() {
							@Override
							public void onUpdate(Download download) {
								handler.sendMessage(handler.obtainMessage(
										29,
										p.intValue(), 0, download));
							}
						});
						// If the manager holds an unfinished Download with the same id, that
						// instance takes this row's listener and becomes the row tag. Clicks then
						// pause or resume the queued task rather than the bundled object.
						List<Download> un = DownloadTaskManager.getInstance()
								.getUnCompleteDownload();
						// 如果在下载队列里，则赋值回调，
						if (!DownloadUtil.isEmpty(un)) {
							for (int i = 0; i < un.size(); i++) {
								Download dd = un.get(i);
								if (dd != null && dd.getId() == d.getId()) {
									dd.setOnDownloadListener(d
											.getOnDownloadListener());
									d = dd;
									break;
								}
							}
						}
						tag.itemLayout.setTag(d);
					}
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the list, its hidden no-more-items footer and the loading view, then starts the first
	 * page request and subscribes to download refreshes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = View.inflate(getActivity(), R.layout.app_page, null);
		listView = (ListView) rootView.findViewById(R.id.app_list);
		refreshView = (PullToRefreshView) rootView
				.findViewById(R.id.refresh_body);
		refreshView.setHeaderListener(this);
		refreshView.setFooterListener(this);
		loadingView = (MyLoadingLayout) rootView
				.findViewById(R.id.loading_progressbar);
		loadingView.setVisibility(View.GONE);
		// Tapping the loading view retries currentPage.
		loadingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading = true;
				new LoadAppsTask(getActivity(), handler, false).execute(
						currentPage, 10);
			}
		});
		footerView = new LinearLayout(getActivity());
		footerView.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		footerView.setGravity(Gravity.CENTER);
		footerView.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams1.setMargins(0, 5, 0, 5);
		TextView textview = new TextView(getActivity());
		textview.setText("没有更多加载项");
		textview.setGravity(Gravity.CENTER);
		textview.setTextSize(NetworkUtil.dipToPx(7.0F));
		textview.setTextColor(getActivity().getResources().getColor(
				R.color.gray_text));
		textview.setBackgroundColor(getActivity().getResources().getColor(
				R.color.transparent));
		footerView.addView(textview, layoutParams1);
		footerView.setVisibility(View.GONE);
		// Added as a non-selectable footer; it stays hidden until a null load result.
		listView.addFooterView(footerView, null, false);
		// Set before the task starts so onPageVisible does not start a duplicate request.
		loading = true;
		new LoadAppsTask(getActivity(), handler, false).execute(currentPage, 10);
		DownloadTaskManager.getInstance().registerRefreshListener(this);
		return rootView;
	}

	/**
	 * 点击条目：已安装则打开，已下载则安装，下载中则暂停，否则开始下载
	 */
	private void setItemClickListener(final ViewHolder tag, final AppInfo app) {
		tag.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the Download stored on the item layout at click time, so later refreshes
				// that swap the tag take effect without rebinding.
				Download download = (Download) v.getTag();
				if (NetworkUtil.isInstalled(getActivity(), app)) {
					Intent launchIntent = getActivity().getPackageManager()
							.getLaunchIntentForPackage(app.packageName);
					getActivity().startActivity(launchIntent);
				} else {
					// A non-null path means the APK is already on disk, so it is installed rather
					// than downloaded again.
					String filePath = DownloadUtil.getFilePath(getActivity(),
							app.url);
					if (filePath != null) {
						DownloadUtil.installApk(getActivity(), filePath);
					} else {
						if (download.getStatus() == DownloadStatus.DOWNLOADING) {
							DownloadTaskManager.getInstance().pause(download);
						} else {
							// Builds the query in a fixed order. userId, imsi and ip are sent
							// empty, and phone is filled only when a user is logged in.
							StringBuffer params = new StringBuffer("userId=");
							params.append("&appId=" + app.id);
							params.append("&phone=");
							if (UserSession.isLoggedIn()) {
								params.append(UserSession.getUser().phone);
							}
							params.append("&action=download");
							params.append("&imei="
									+ new Capi().getid(getActivity()));
							params.append("&imsi=");
							params.append("&appname=" + app.name);
							params.append("&ip=");
							params.append("&ts=" + System.currentTimeMillis());
							String netType;
							// nettype is appended only for types 1 to 4. Any other type adds no
							// nettype parameter and leaves netType empty.
							switch (NetworkUtil.getNetworkType(getActivity(), 0)) {
							case 1:
								params.append("&nettype=DN");
								netType = "DN";
								break;
							case 2:
								params.append("&nettype=LGINCN");
								netType = "LGINCN";
								break;
							case 3:
								params.append("&nettype=LGOUTCN");
								netType = "LGOUTCN";
								break;
							case 4:
								params.append("&nettype=COMMONWIFI");
								netType = "COMMONWIFI";
								break;
							default:
								netType = "";
								break;
							}
							// The signed query goes after '?' on the app URL, replacing whatever
							// URL the Download had.
							String query = UrlSigner.encode(params.toString());
							download.setUrl(AppUrlBuilder.build(app, UIManager
									.getInstance().getBaseContext()) + "?" + query);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("appname", app.name);
							map.put("appId", String.valueOf(app.id));
							// Each started download is counted in the analytics event and reported
							// through DownloadReporter before the manager starts it.
							MobclickAgent.onEvent(getActivity(),
									"download_the_quantity", map);
							new DownloadReporter(getActivity(),
									String.valueOf(app.id), "1", netType)
									.execute();
							DownloadTaskManager.getInstance().download(null,
									download, true, true, false);
							// Only LGOUTCN runs GainPointsTask, and only when the stored gain time
							// is 0 or already past. For example, with gainTime 1000 ms ahead of
							// now, remaining is 1000 and the task is skipped.
							if (netType.equals("LGOUTCN")) {
								gainTime = PrefsUtil.getLong(getActivity(),
										"gain");
								long remaining = gainTime
										- System.currentTimeMillis();
								if (gainTime == 0L || remaining <= 0L) {
									new GainPointsTask(getActivity(), handler)
											.execute();
								}
							}
						}
						// The notification listener is attached and the notification created once
						// per Download object. Later clicks, including pauses, find it set and
						// skip this.
						if (download.getOnNotificationChangeListener() == null) {
							download.setOnNotificationChangeListener(DownloadNotification
									.getInstanse());
							DownloadTaskManager.getInstance()
									.registerRefreshListener(
											DownloadNotification.getInstanse());
							DownloadNotification.getInstanse().create(download);
						}
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Pairs with the registrations in onCreateView and onResume.
		DownloadTaskManager.getInstance().unregisterRefreshListener(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AppFragmentScreen");
	}

	@Override
	public void onResume() {
		// Registers again on every resume and redraws rows from the current app data.
		DownloadTaskManager.getInstance().registerRefreshListener(this);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		super.onResume();
		MobclickAgent.onPageStart("AppFragmentScreen");
	}

	@Override
	public final void onFooterRefresh() {
		currentPage++;
		if (currentPage > pageCount) {
			handler.sendMessage(handler.obtainMessage(16,
					null));

		} else {
			loading = true;
			new LoadAppsTask(getActivity(), handler, true).execute(currentPage,
					10);
		}
	}

	@Override
	public final void onHeaderRefresh() {
		stopRefreshing();
	}

	private void stopRefreshing() {
		refreshView.resetFooter();
		refreshView.resetHeader();
	}

	@Override
	public final void onPageVisible() {
		// Loads only if no page has been shown and no request is running. The banner is refreshed
		// on every visibility.
		if (!loaded && !loading) {
			try {
				loading = true;
				new LoadAppsTask(getActivity(), handler, false).execute(
						currentPage, 10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		MyBannerLayout mbl_APP = (MyBannerLayout) rootView
				.findViewById(R.id.mbl_app_banner);
		mbl_APP.loadOnFront();
	}

	@Override
	public void downloadRefresh(Download download) {
		if (apps != null) {
			for (int i = 0; i < apps.size(); i++) {
				AppInfo app = apps.get(i);
				if (app.packageName.equals(download.getPackageName())) {
					app.status = download.getStatus();
					Bundle bd = new Bundle();
					bd.putInt("position", i);
					bd.putString("url", app.url);
					bd.putString("pkgName", app.packageName);
					bd.putSerializable("App", app);
					bd.putSerializable("Download", download);
					handler.sendMessage(handler.obtainMessage(
							34, bd));
				}
			}
		}
	}

}
