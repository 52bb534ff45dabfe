/*
 * Shows a paged list of apps from ApiClient.getAppList, with category tabs rebuilt from the
 * "appCategories" array of each response. Each category keeps its own PageState in pages, keyed by
 * category id, with -1 standing for the page loaded before any category is known; currentPage is
 * the one whose items are copied into apps, the adapter's list. LoadAppsTask fetches ten apps at a
 * time on create, tab change, pull-to-refresh and scrolling to the end, caching first-page
 * responses in a file named after the category id. InstalledCheckTask flags apps whose package is
 * installed so their rows show as done.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.bean.AppInfo;
import com.nordetra.android.wlandialer.network.ApiClient;
import com.nordetra.android.wlandialer.network.AppJsonParser;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.android.wlandialer.util.image.ImageLoader;
import com.nordetra.android.wlandialer.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OwnerWallActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		CustomListView.OnLoadMoreListener {
	private LinearLayout tabLayout;
	private CustomListView listView;
	/**
	 * The adapter's backing list; it holds a copy of currentPage.items and is refilled whenever
	 * the current page or its data changes.
	 */
	private List<AppInfo> apps = new ArrayList<AppInfo>();
	private AppListAdapter adapter;
	private View footerView;
	private TextView footerText;
	private View footerProgress;
	/**
	 * Snapshot of installed packages, replaced by InstalledCheckTask and scanned by the adapter
	 * for apps not yet checked.
	 */
	private ArrayList<PackageInfo> installedPackages = new ArrayList<PackageInfo>();

	private PageState currentPage;
	/**
	 * One PageState per category id. It starts with a single entry under -1; buildTabs moves that
	 * entry under the first category and adds an empty state for every other tab, so onClick can
	 * look pages up by a tab's id.
	 */
	public SparseArray<PageState> pages = new SparseArray<PageState>();

	/**
	 * -1 means no category has been chosen yet, in which case LoadAppsTask sends an empty
	 * category.
	 */
	private int selectedCategoryId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owner_wall);

		findViewById(R.id.btnback).setOnClickListener(this);
		tabLayout = (LinearLayout) findViewById(R.id.tabs);

		listView = (CustomListView) findViewById(R.id.lvWifiList);
		listView.setOnLoadMoreListener(this);

		footerView = View.inflate(this, R.layout.load_listfoot, null);
		footerText = (TextView) footerView.findViewById(R.id.message);
		footerProgress = footerView.findViewById(R.id.progress);

		listView.addFooterView(footerView);
		listView.setOnItemClickListener(this);

		PageState page = new PageState();
		pages.put(selectedCategoryId, page);
		currentPage = page;

		adapter = new AppListAdapter(this, apps);
		listView.setListAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Saved on every scroll so returning to this tab can restore the position.
				currentPage.scrollPosition = firstVisibleItem;
				// No paging while the list is at its top.
				if (firstVisibleItem == 0) {
					return;
				}
				// Offset -1 means the category has no more pages; loading means a request for this
				// page is already running.
				if (currentPage.offset == -1 || currentPage.loading) {
					return;
				}
				// Requests the next page when the last row on screen is the last item in the list.
				if (listView.getLastVisiblePosition() + 1 == totalItemCount) {
					new LoadAppsTask(currentPage).execute();
				}
			}
		});

		// Starts from the category id PrefsUtil returns, which names the cache file loadPage
		// reads.
		String ownerId = PrefsUtil.getCachedCategoryId(this);
		loadPage(ownerId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks installed packages on every resume, so apps installed while away show as
		// installed.
		new InstalledCheckTask().execute();
		MobclickAgent.onPageStart("OwnerWallScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OwnerWallScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case 1:
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(R.string.loading));
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Only an empty page is filled from cache: the file named after the category id is parsed as a
	 * stored response, and offset is then reset to 0 so the network response that follows replaces
	 * those items instead of appending. A missing or unreadable file is ignored, and a network
	 * load starts in every case.
	 */
	private void loadPage(String ownerId) {
		if (currentPage.items.size() == 0) {
			try {
				if (TextUtils.isEmpty(ownerId)) {
					ownerId = PrefsUtil.getCachedCategoryId(this);
				}
				if (!TextUtils.isEmpty(ownerId)) {
					File file = new File(getCacheDir(), ownerId);
					if (file.exists()) {
						JSONObject jsonObject = new JSONObject(NetworkUtil.readFile((file)));
						applyPageData(jsonObject, currentPage);
						currentPage.offset = 0;
					}
				}
			} catch (Exception e) {
			}
		}
		new LoadAppsTask(currentPage).execute();
	}

	/**
	 * Rebuilds the tabs on every response, then merges the parsed apps into pageState. A full page
	 * of 10 sets offset to the new item count, e.g. 10 and then 20 after the second page; a
	 * shorter page sets offset to -1 and shows the end-of-data footer. Exceptions are caught and
	 * dropped.
	 */
	private void applyPageData(JSONObject jsonObject, PageState pageState) {
		try {
			JSONArray jsonArray = jsonObject.optJSONArray("appCategories");
			SparseArray<String> categories = new SparseArray<String>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject o = jsonArray.getJSONObject(i);
					final int cId = o.getInt("cId");
					final String cName = o.getString("cName");
					categories.put(cId, cName);
				}
			}
			buildTabs(categories);
			List<AppInfo> list = AppJsonParser.parseAppList(jsonObject);
			if (list != null) {
				// Offset 0 means a first page or a refresh, so old items are cleared rather than
				// kept.
				if (pageState.offset == 0) {
					pageState.items.clear();
				}
				pageState.items.addAll(list);

				if (list.size() != 10) {
					pageState.offset = -1;
					footerText.setText(R.string.data_finish);
					footerProgress.setVisibility(View.GONE);
				} else {
					pageState.offset = pageState.items.size();
					// Hides the footer by pulling it up by its own height while more pages remain.
					footerView.setPadding(0, footerView.getHeight() * -1, 0, 0);
				}

				// Only the visible page is copied into apps; a response for a tab the user has
				// left only updates that tab's state.
				if (pageState == currentPage) {
					apps.clear();
					apps.addAll(pageState.items);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Recreates one equally weighted tab per category, tagged with the category id and given view
	 * id -1 so onClick can tell tabs from other views.
	 */
	private void buildTabs(SparseArray<String> categories) {
		tabLayout.removeAllViews();
		for (int i = 0; i < categories.size(); i++) {
			RelativeLayout layout = new RelativeLayout(this);
			layout.setId(-1);
			layout.setOnClickListener(this);
			layout.setTag(categories.keyAt(i));
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.weight = 1;
			tabLayout.addView(layout, params);

			TextView text = new TextView(this);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			text.setText(categories.valueAt(i));
			text.setTextColor(getResources().getColorStateList(R.color.app_tab_color));
			text.setGravity(Gravity.CENTER);
			layout.addView(text, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			View cursorView = new View(this);
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(0xfff4956a));
			stateListDrawable.addState(new int[] {}, new ColorDrawable(0xffffffff));
			cursorView.setBackgroundDrawable(stateListDrawable);
			// A 4dp bar at the bottom of the tab shows the selected color through the state list
			// drawable.
			RelativeLayout.LayoutParams cursorParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, NetworkUtil.dpToPx(4));
			cursorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addView(cursorView, cursorParams);

			// The first tab is selected while no category is chosen, otherwise the one matching
			// selectedCategoryId. The first time, the page kept under -1 moves to that tab's id,
			// which is saved as "cache_first" and taken as selectedCategoryId; later calls find no
			// -1 entry and skip this. E.g. categories 3 and 7 with none chosen: tab 3 is selected
			// and inherits the page, and tab 7 gets a new PageState.
			if (selectedCategoryId == -1 && i == 0 || selectedCategoryId != -1 && selectedCategoryId == categories.keyAt(i)) {
				cursorView.setSelected(true);
				text.setSelected(true);
				layout.setSelected(true);
				PageState page = pages.get(-1);
				if (page != null) {
					String ownerId = categories.keyAt(i) + "";
					SharedPreferences sp = getSharedPreferences("WLAN_LOGIN_INFOS", MODE_PRIVATE);
					sp.edit().putString("cache_first", ownerId).commit();

					selectedCategoryId = categories.keyAt(i);
					pages.delete(-1);
					pages.put(categories.keyAt(i), page);
				}
			} else {
				// Other tabs get an empty state the first time they appear; state already loaded
				// is kept.
				if (pages.get(categories.keyAt(i)) == null) {
					pages.put(categories.keyAt(i), new PageState());
				}
				cursorView.setSelected(false);
				text.setSelected(false);
				layout.setSelected(false);
			}
		}

		if (categories.size() > 0) {
			tabLayout.setVisibility(View.VISIBLE);
		} else {
			tabLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tab clicks carry view id -1 from buildTabs; selectedCategoryId is updated even when the
		// tapped tab is already selected.
		case -1:
			selectedCategoryId = (Integer) v.getTag();
			ViewGroup parent = (ViewGroup) v.getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				ViewGroup child = (ViewGroup) parent.getChildAt(i);
				if (child == v) {
					// Switching happens only when the tab was not selected already.
					if (!child.isSelected()) {
						child.setSelected(true);
						for (int c = 0; c < child.getChildCount(); c++) {
							child.getChildAt(c).setSelected(true);
						}

						currentPage = pages.get(selectedCategoryId);
						// LoadAppsTask resets loading only for the page that is current when it
						// finishes, so it is cleared here or the scroll listener would never page
						// this tab again.
						currentPage.loading = false;
						apps.clear();
						// A tab with no items goes through loadPage, which tries the cache file
						// first; otherwise its stored items are shown straight away.
						if (currentPage.items.size() == 0) {
							String ownerId = selectedCategoryId + "";
							loadPage(ownerId);
						} else {
							apps.addAll(currentPage.items);
						}
						adapter.notifyDataSetChanged();
						// Restores the row saved by the scroll listener for this tab.
						if (currentPage.scrollPosition != 0) {
							listView.setSelection(currentPage.scrollPosition);
						}
					}
				} else {
					child.setSelected(false);
					for (int c = 0; c < child.getChildCount(); c++) {
						child.getChildAt(c).setSelected(false);
					}
				}
			}
			break;
		case R.id.btnback:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Reloads the current category from the start; offset 0 makes applyPageData replace the
		// items.
		currentPage.offset = 0;
		new LoadAppsTask(currentPage).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headerCount = listView.getHeaderViewsCount();
		// Header and footer positions fall outside this range; e.g. with one header and 10 apps,
		// positions 1 to 10 map to apps 0 to 9.
		if (position >= headerCount && position < (apps.size() + headerCount)) {
			Intent intent = new Intent(this, AppDetailActivity.class);
			intent.putExtra("app", apps.get(position - headerCount));
			startActivity(intent);
		}
	}

	final class AppListAdapter extends ArrayAdapter<AppInfo> {

		public AppListAdapter(Context context, List<AppInfo> objects) {
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.app_item, null);
			}

			ImageView appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
			TextView appName = (TextView) convertView.findViewById(R.id.app_name);
			TextView appDes = (TextView) convertView.findViewById(R.id.app_des);
			TextView appRule = (TextView) convertView.findViewById(R.id.app_rule);
			TextView score = (TextView) convertView.findViewById(R.id.score);
			TextView finishView = (TextView) convertView.findViewById(R.id.finish);
			View scoreLabel = convertView.findViewById(R.id.score_label);
			View t = convertView.findViewById(R.id.t2);

			AppInfo app = getItem(position);
			ImageLoader.getInstance().displayImage(appIcon, app.iconUrl, R.drawable.card);
			appName.setText(app.name);
			appDes.setText(app.description);
			appRule.setText(app.rule);
			// A score of 0 hides both the score and its label.
			if (app.score == 0) {
				score.setVisibility(View.GONE);
				scoreLabel.setVisibility(View.GONE);
			} else {
				score.setText(app.score + "");
				score.setVisibility(View.VISIBLE);
				scoreLabel.setVisibility(View.VISIBLE);
			}

			// Status 1 shows the finished label; otherwise an installed app shows the installed
			// label.
			if (app.status == 1) {
				finishView.setVisibility(View.VISIBLE);
				finishView.setText(R.string.app_finish);
				t.setVisibility(View.GONE);
				appRule.setVisibility(View.GONE);
			} else {
				if (app.installed) {
					finishView.setVisibility(View.VISIBLE);
					finishView.setText(R.string.app_install_finish);
					t.setVisibility(View.GONE);
					appRule.setVisibility(View.GONE);
				} else {
					// For an app InstalledCheckTask has not reached yet, the cached package list
					// is scanned here so a match shows as installed right away.
					if (!app.checked) {
						checkInstalled: {
							for (PackageInfo packageInfo : installedPackages) {
								if (TextUtils.equals(packageInfo.packageName, app.packageName)) {
									app.installed = true;
									finishView.setVisibility(View.VISIBLE);
									finishView.setText(R.string.app_install_finish);
									t.setVisibility(View.GONE);
									appRule.setVisibility(View.GONE);
									break checkInstalled;
								}
							}
							app.checked = false;
						}
					}

					// The rule views appear only for apps that are not installed and whose status
					// is not -1.
					if (!app.installed && app.status != -1) {
						finishView.setVisibility(View.GONE);
						t.setVisibility(View.VISIBLE);
						appRule.setVisibility(View.VISIBLE);
					}
				}
			}

			return convertView;
		}

	}

	/**
	 * Loads one page of apps into the PageState it was given; the category id is captured in
	 * onPreExecute, so the request and the cache file belong to the category selected when the
	 * load began, even if the user switches tabs meanwhile.
	 */
	final class LoadAppsTask extends AsyncTask<String, Void, JSONObject> {

		PageState page;
		int categoryId;

		LoadAppsTask(PageState page) {
			this.page = page;
		}

		@Override
		protected void onPreExecute() {
			// Marks the page busy so the scroll listener does not start a second load for it.
			page.loading = true;
			categoryId = selectedCategoryId;
			if (page.offset == 0) {
				footerText.setText(R.string.addData);
			} else {
				footerText.setText(R.string.data_next_page);
			}
			footerProgress.setVisibility(View.VISIBLE);
			// Shows the footer again, undoing the negative padding used to hide it.
			footerView.setPadding(0, 0, 0, 0);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Sends the page offset and a page size of 10, an empty category when none is chosen,
			// and the user id only when a user is logged in.
			return ApiClient.getInstance().getAppList(OwnerWallActivity.this, categoryId == -1 ? "" : categoryId + "", page.offset + "", "10", "", UserSession.isLoggedIn() ? UserSession.getUser().userId : "");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (!isFinishing()) {
				// Footer and loading flag are reset only if this page is still showing; a page
				// that finishes in the background stays marked loading until its tab is chosen
				// again.
				if (page == currentPage) {
					footerProgress.setVisibility(View.GONE);
					page.loading = false;
					listView.onRefreshComplete();
					footerText.setText("");
				}

				try {
					// A non-zero result code leaves the page unchanged; a null result throws
					// inside the try and is logged.
					int resultCode = result.optInt("result");
					if (resultCode != 0) {
						return;
					}
					applyPageData(result, page);
					// Only responses that leave the page with 10 items or fewer, a first page, are
					// written to the cache file loadPage reads, named after the captured category
					// id.
					if (page.items.size() <= 10) {
						NetworkUtil.writeFile(new File(getCacheDir(), categoryId + ""), result.toString());
					}
				} catch (Exception e) {
					Logger.error("OwnerWallActivity", "GetAppList failed", e);
				}

				// With nothing to show on the current tab, the footer reports a failed load.
				if (apps.size() == 0 && page == currentPage) {
					footerText.setText(R.string.data_load_failed);
				}

				// Rechecks installed state for the apps just shown.
				new InstalledCheckTask().execute();
			}
		}

	}

	/**
	 * Copies apps and reloads the installed package list on the UI thread, matches package names
	 * in the background, setting installed and checked on each AppInfo, and then redraws the list.
	 */
	final class InstalledCheckTask extends AsyncTask<Void, Void, Void> {

		List<AppInfo> appsToCheck;

		@Override
		protected void onPreExecute() {
			appsToCheck = new ArrayList<AppInfo>(apps);
			try {
				if (installedPackages != null) {
					// If the package manager throws, the previous package list is kept.
					installedPackages = new ArrayList<PackageInfo>(getPackageManager().getInstalledPackages(0));
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (AppInfo app : appsToCheck) {
				// installed is reset first so apps that were removed lose the flag; checked is
				// only set inside the loop, so with no packages listed it stays as it was.
				app.installed = false;
				checkInstalled: for (PackageInfo packageInfo : installedPackages) {
					app.checked = true;
					if (TextUtils.equals(packageInfo.packageName, app.packageName)) {
						app.installed = true;
						break checkInstalled;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}

	final class PageState {
		// start of the next page to request, -1 once all pages are loaded
		int offset;
		List<AppInfo> items = new ArrayList<AppInfo>();
		boolean loading;
		int scrollPosition;
	}
}
