/*
 * Shows an app's detail page in a WebView and drives a download button for that app. onCreate
 * loads the detail URL with a signed query and, unless the package is installed, starts
 * AppInfoLoader, whose message 34 to the handler builds or restores the Download and binds its
 * progress listener to the button. Button clicks launch the app or pause or start the download
 * through DownloadTaskManager. While the screen is resumed it is a refresh listener, and
 * downloadRefresh reposts matching updates as message 34.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nordetra.android.wlandialer.appwall.AppUrlBuilder;
import com.nordetra.android.wlandialer.asynctask.AppInfoLoader;
import com.nordetra.android.wlandialer.asynctask.DownloadReporter;
import com.nordetra.android.wlandialer.bean.AppInfo;
import com.nordetra.android.wlandialer.bean.Download;
import com.nordetra.android.wlandialer.bean.Download.DownloadStatus;
import com.nordetra.android.wlandialer.download.DownloadNotification;
import com.nordetra.android.wlandialer.download.DownloadTaskManager;
import com.nordetra.android.wlandialer.download.DownloadTaskManager.OnDownloadRefreshListener;
import com.nordetra.android.wlandialer.download.DownloadUtil;
import com.nordetra.android.wlandialer.download.OnDownloadListener;
import com.nordetra.android.wlandialer.download.UIManager;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.UrlSigner;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.wlandialer.Capi;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class AppDetailActivity extends Activity implements OnClickListener,
		OnDownloadRefreshListener {
	private static final String TAG = AppDetailActivity.class.getSimpleName();
	private WebView webView;
	private AppInfo app;
	private View progressView;
	private TextView downloadButton;

	private String type;
	boolean paused = false;
	/**
	 * Set only by message 34; until it arrives, download clicks do nothing beyond the installed
	 * check.
	 */
	private Download download;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owner_wall_detail);
		app = (AppInfo) this.getIntent().getSerializableExtra("app");
		type = this.getIntent().getStringExtra("type");
		View backButtonView = findViewById(R.id.btnback);
		backButtonView.setOnClickListener(this);

		// Without an app extra the screen closes with only the back button wired.
		if (app == null) {
			finish();
			return;
		}

		webView = (WebView) findViewById(R.id.content);

		// userId, imsi and ip are sent empty, phone is filled only when logged in, the same Capi
		// device id goes into imei and cuid, and ts is the current time in milliseconds.
		StringBuffer sb = new StringBuffer();
		sb.append("userId=");
		sb.append("&appId=" + app.id);
		sb.append("&phone=");
		if (UserSession.isLoggedIn())
			sb.append(UserSession.getUser().phone);
		sb.append("&action=info");
		sb.append("&imei=" + new Capi().getid(this));
		sb.append("&imsi=");
		sb.append("&appname=" + app.name);
		sb.append("&ip=");
		sb.append("&ts=" + System.currentTimeMillis());
		// If the version name cannot be read, the version parameter is left out.
		try {
			PackageManager manager;
			PackageInfo info = null;
			manager = this.getPackageManager();
			info = manager.getPackageInfo(this.getPackageName(), 0);
			sb.append("&version=" + info.versionName);
		} catch (Exception e) {
		}
		sb.append("&cuid=" + new Capi().getid(this));
		int networkType = NetworkUtil.getNetworkType(AppDetailActivity.this, 0);
		// Network types 1 to 4 each add a nettype value; any other type adds none.
		switch (networkType) {
		case 1:
			sb.append("&nettype=DN");
			break;
		case 2:
			sb.append("&nettype=LGINCN");
			break;
		case 3:
			sb.append("&nettype=LGOUTCN");
			break;
		case 4:
			sb.append("&nettype=COMMONWIFI");
			break;

		default:
			break;
		}

		// The signed string becomes the whole query of the detail URL.
		String signString = UrlSigner.sign(sb.toString());
		webView.loadUrl(app.detailUrl + "?" + signString);
		webView.getSettings().setJavaScriptEnabled(true);
		// These callbacks run on the main thread after onCreate returns, by which point
		// progressView is assigned.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Message 7 swaps the page for the error tip.
				handler.sendEmptyMessage(7);

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(app.name);

		progressView = findViewById(R.id.progress);
		downloadButton = (TextView) findViewById(R.id.download);
		downloadButton.setOnClickListener(this);

		// 先去查看app是否已经安装，不行就查下载的状态
		if (DownloadUtil.getPackageInfo(
				UIManager.getInstance().getBaseContext(), app.packageName) != null) {
			downloadButton.setText(UIManager.getInstance().getBaseContext()
					.getString(R.string.download_open));
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("url", app.downloadUrl);
			bundle.putString("pkgName", app.packageName);
			bundle.putString("type", type);
			bundle.putSerializable("App", app);
			// AppInfoLoader answers through handler with message 34 carrying a bundle, and that
			// message is where download gets set.
			new AppInfoLoader(handler, bundle).execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.title:
			// Toggles paused and passes download, null until message 34 has arrived, to the
			// manager's pause.
			paused = !paused;
			DownloadTaskManager.getInstance().pause(download);
			break;
		case R.id.download:
			// An installed app is launched; otherwise a running download is paused and any other
			// state starts or resumes it.
			if (NetworkUtil.isAppInstalled(this, app)) {
				Intent intent = this.getPackageManager()
						.getLaunchIntentForPackage(app.packageName);
				this.startActivity(intent);
			} else if (download != null) {
				if (download.getStatus() == DownloadStatus.DOWNLOADING) {
					DownloadTaskManager.getInstance().pause(download);
				} else {
					// 平台拼接的请求参数
					String nettype = "";
					// Same query as the detail page but with action=download and without version
					// or cuid; nettype is also kept alone for the report and stays empty for other
					// network types.
					StringBuffer sb = new StringBuffer();
					sb.append("userId=");
					sb.append("&appId=" + app.id);
					sb.append("&phone=");
					if (UserSession.isLoggedIn())
						sb.append(UserSession.getUser().phone);
					sb.append("&action=download");
					sb.append("&imei=" + new Capi().getid(this));
					sb.append("&imsi=");
					sb.append("&appname=" + app.name);
					sb.append("&ip=");
					sb.append("&ts=" + System.currentTimeMillis());
					int networkType = NetworkUtil.getNetworkType(
							AppDetailActivity.this, 0);
					switch (networkType) {
					case 1:
						sb.append("&nettype=DN");
						nettype = "DN";
						break;
					case 2:
						sb.append("&nettype=LGINCN");
						nettype = "LGINCN";
						break;
					case 3:
						sb.append("&nettype=LGOUTCN");
						nettype = "LGOUTCN";
						break;
					case 4:
						sb.append("&nettype=COMMONWIFI");
						nettype = "COMMONWIFI";
						break;

					default:
						break;
					}

					String signString = UrlSigner.sign(sb.toString());
					// The signed download query replaces any query already on the download URL
					// before each start or resume.
					String baseUrl = download.getUrl();
					// For example base?old becomes base?signed; a URL without '?' keeps its whole
					// text as the base.
					int queryStart = baseUrl.indexOf('?');
					if (queryStart >= 0)
						baseUrl = baseUrl.substring(0, queryStart);
					download.setUrl(baseUrl + "?" + signString);
					// 友盟统计（下载的数量）
					HashMap<String, String> valueMap = new HashMap<String, String>();
					valueMap.put("appname", app.name);
					valueMap.put("appId", app.id + "");
					MobclickAgent.onEvent(getBaseContext(),"download_the_quantity", valueMap);
					// 平台接口上报
					new DownloadReporter(AppDetailActivity.this, app.id + "", "1",
							nettype).execute();
					// The report above sends the app id, a fixed "1" and nettype; the manager then
					// starts the task.
					DownloadTaskManager.getInstance().download(null, download,
							true, true, false);
				}
				// The notification listener is attached once per Download object, which is also
				// registered for refreshes and gets its notification created; later clicks find
				// the listener set and skip this.
				if (download.getOnNotificationChangeListener() == null) {// 判断是否需要加入Notification通知栏
					download.setOnNotificationChangeListener(DownloadNotification
							.getInstanse());
					// 注册DownloadNotification的刷新监听
					DownloadTaskManager.getInstance().registerRefreshListener(
							DownloadNotification.getInstanse());
					DownloadNotification.getInstanse().create(download);
				}

			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed, so downloadRefresh posts nothing to a paused screen.
		DownloadTaskManager.getInstance().registerRefreshListener(this);
		if (download != null && download.getPackageName() != null) {
			// An installed package takes precedence over a finished file on disk when choosing the
			// label and status.
			if (DownloadUtil.isInstallAPK(download.getPackageName())) {// 已经安装
				downloadButton.setText(R.string.app_install);
				download.setStatus(DownloadStatus.INSTALL);
			} else if (download.existsOnDisk()) {// 已下载到本地
				downloadButton.setText(R.string.download_install);
				download.setStatus(DownloadStatus.COMPLETED);
			}
		}
		// 友盟统计
		MobclickAgent.onPageStart("AppDetailScreen");
		MobclickAgent.onResume(AppDetailActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DownloadTaskManager.getInstance().unregisterRefreshListener(this);
		// 友盟统计
		MobclickAgent.onPageEnd("AppDetailScreen");
		MobclickAgent.onPause(AppDetailActivity.this);
	}

	/**
	 * Runs on the main thread and performs the button and web view updates that callbacks request.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				((TextView) findViewById(R.id.txttip)).setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				break;
			case 6:
				Download item = (Download) msg.obj;
				if (item != null) {
					// While downloading, the progress listener set in message 34 writes the label
					// instead.
					if (item.getStatus() != DownloadStatus.DOWNLOADING) // 如果当前正在下载，不需要设置状态
						downloadButton.setText(item.getStatusName());
				}
				break;
			case 34:
				Bundle bundle = (Bundle) msg.obj;
				if (bundle != null) {
					// This local app shadows the field; it comes from the bundle sent by
					// AppInfoLoader or downloadRefresh.
					AppInfo app = (AppInfo) bundle.getSerializable("App");

					String url = app.downloadUrl;
					String pkgName = app.packageName;
					String type = bundle.getString("type");
					download = (Download) bundle.getSerializable("Download");
					// With no Download in the bundle a fresh one is built from the app, with a URL
					// from AppUrlBuilder and the screen's own type as tab.
					if (download == null) {
						String url2 = AppUrlBuilder.build(app, AppDetailActivity.this);
						download = new Download();
						download.setPackageName(app.packageName);
						download.setUrl(url2);
						download.setTitle(app.name);
						download.setTab(AppDetailActivity.this.type);
					} else {
						downloadButton.setText(download.getStatusName());
					}
					// Each progress update writes the percentage onto the button.
					download.setOnDownloadListener(new OnDownloadListener() {

						@Override
						public void onUpdate(Download download) {
							downloadButton.setText("下载中 "
									+ download.getDownloadPercentStr());
						}
					});

					// If the manager already holds an unfinished task with the same id, that task
					// object replaces download and takes the listener, so its progress reaches
					// this button.
					List<Download> list = DownloadTaskManager.getInstance()
							.getUnCompleteDownload();
					if (!DownloadUtil.isEmpty(list)) {
						for (int i = 0; i < list.size(); i++) {
							Download d = list.get(i);
							if (d != null && d.getId() == download.getId()) {
								d.setOnDownloadListener(download
										.getOnDownloadListener());
								download = d;
								break;
							}
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public void downloadRefresh(Download download) {
		// Only refreshes whose URL, query included, matches the current download are handled; the
		// match is reposted as message 34 so the rebinding happens on the main thread.
		if (download != null && this.download != null
				&& this.download.url.equals(download.url)) {
			Logger.debug(TAG, " url:" + this.download.url + " url2:" + download.url);
			Message msg = handler.obtainMessage();
			msg.what = 34;
			Bundle bundle = new Bundle();
			bundle.putString("url", app.downloadUrl);
			bundle.putString("pkgName", app.packageName);
			bundle.putString("type", type);
			bundle.putSerializable("App", app);
			bundle.putSerializable("Download", download);
			msg.obj = bundle;
			handler.sendMessage(msg);
		}
	}
}
