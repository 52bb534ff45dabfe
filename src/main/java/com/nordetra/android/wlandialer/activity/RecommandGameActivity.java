/*
 * Detail screen for a recommended app. After binding views, onCreate calls loadIntentData, which
 * reads the download url, package name, app id and status from the launching intent, embeds a web
 * page for the detail url and sets up the title bar and the button. The shared status field drives
 * both the button label in refreshButtonState and the action in onClick. onClick refreshes status
 * first, so an app installed in the meantime is opened instead of downloaded. The APK is stored
 * under external storage in a file named after the app id.
 */
package com.nordetra.android.wlandialer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.util.DisplayUtil;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.fragment.WebViewFragment;
import com.nordetra.android.wlandialer.view.AnimDownloadProgressButton;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.stats.StatisticsAgent;
import com.liulishuo.filedownloader.k;

import java.util.Random;

public class RecommandGameActivity extends BaseSwipeBackActivity implements View.OnClickListener {
	@Bind(R.id.recommand_game_title)
	CustTitle recommandGameTitle;
	@Bind(R.id.recommand_game_load)
	AnimDownloadProgressButton recommandGameLoad;

	private String downloadUrl;
	private String packageName;
	private String storageDir;
	private String apkFileName;
	private int progress;
	private int maxProgress;
	private String title;
	private int appId;
	private int status;
	private String statId;

	/**
	 * Returns a number from 0 to 999 as text. Because the seed is the clock, two calls in the same
	 * millisecond give the same value.
	 */
	private String randomSuffix() {
		Random r = new Random(System.currentTimeMillis());
		return String.valueOf(r.nextInt(1000));
	}

	private void loadIntentData() {
		try {
			Intent intent = getIntent();
			downloadUrl = intent.getStringExtra("downloadUrl");
			packageName = intent.getStringExtra("pckName");
			// Without an appId extra, the id is a random number from 0 to 999. For example, 417
			// makes apkFileName "417.apk".
			appId = intent.getIntExtra("appId", Integer.parseInt(randomSuffix()));
			// A missing status defaults to 10, which shows the load label and starts a download on
			// click, as status 0 does.
			status = intent.getIntExtra("status", 10);
			storageDir = Environment.getExternalStorageDirectory().toString();
			apkFileName = appId + ".apk";
			progress = intent.getIntExtra("progress", 0);
			maxProgress = intent.getIntExtra("maxProgress", 100);
			title = intent.getStringExtra("title");
			statId = intent.getStringExtra("stid");
			// =========加载 webfragment============
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			WebViewFragment frg = new WebViewFragment();
			frg.setUrl(intent.getStringExtra("detailUrl"));
			// The web fragment goes into the recommand_game_frg container, so the content view
			// must already be set.
			transaction.add(R.id.recommand_game_frg, frg);
			transaction.commit();
			// ===========end 加载详细信息==============
			// 加载button 动画
			recommandGameLoad.setTextSize(DisplayUtil.spToPx(this, 18));
			refreshButtonState();

			recommandGameLoad.setOnClickListener(this);
			recommandGameTitle.setCenterText(title);
			recommandGameTitle.setLeftImage(R.drawable.left);
			recommandGameTitle.leftImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RecommandGameActivity.this.finish();
				}
			});
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	/**
	 * If the package is installed, status is forced to 1 whatever the intent said, and the button
	 * says open. Status values other than 0, 1, 5, 10 and 11 leave the label unchanged.
	 */
	private void refreshButtonState() {
		try {
			if (WlanUtils.isPackageInstalled(this, packageName)) {
				recommandGameLoad.setState(0);
				recommandGameLoad.setCurrentText(getResources().getString(R.string.open));
				status = 1;
			}
			switch (status) {
			case 1:
			case 11:
				recommandGameLoad.setState(0);
				recommandGameLoad.setCurrentText(getResources().getString(R.string.open));
				break;
			case 10:
			case 0:
				recommandGameLoad.setCurrentText(getResources().getString(R.string.load));
				break;
			case 5:
				recommandGameLoad.setCurrentText(getResources().getString(R.string.download));
				break;
			}
		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.recommand_game_load:
				refreshButtonState();
				// Status 5 downloads again without resetting the button state. Status 0 and any
				// unlisted value, such as the default 10, first switch the button to state 1 and
				// clear its text.
				switch (status) {
				case 0:
					recommandGameLoad.setState(1);
					recommandGameLoad.setText("");
					WlanUtils.downloadWithButton(recommandGameLoad, downloadUrl, storageDir, apkFileName, this, packageName);
					StatisticsAgent.addEvent("1", "appDetail", statId);
					break;
				case 11:
					if (WlanUtils.isPackageInstalled(this, packageName)) {
						WlanUtils.launchApp(packageName, this);
					} else {
						// If the package is not installed, the APK is opened from the download
						// folder, for example <storageDir>/AKAZAMDOWNLOAD/417.apk.
						WlanUtils.openApkFile(storageDir + "/AKAZAMDOWNLOAD/" + apkFileName, this);
					}
					break;
				case 1:
					WlanUtils.launchApp(packageName, this);
					break;
				case 5:
					WlanUtils.downloadWithButton(recommandGameLoad, downloadUrl, storageDir, apkFileName, this, packageName);
					StatisticsAgent.addEvent("1", "appDetail", statId);
					break;
				default:
					recommandGameLoad.setState(1);
					recommandGameLoad.setText("");
					WlanUtils.downloadWithButton(recommandGameLoad, downloadUrl, storageDir, apkFileName, this, packageName);
					StatisticsAgent.addEvent("1", "appDetail", statId);
				}
				break;
			}
		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The no-title feature must be requested before any content is set, so this call comes
			// before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.recommand_game);
			ButterKnife.bind(this);
			// Runs after binding because it uses the bound title bar and button.
			loadIntentData();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			k.a().b();
			super.onDestroy();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

}
