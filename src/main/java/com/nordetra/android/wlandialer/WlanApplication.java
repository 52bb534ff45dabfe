/*
 * Sets up process-wide services once when the application process starts, and keeps a static
 * reference to itself so other code can reach the Application through getInstance or
 * getApplication. onCreate stores that reference first. It then sets up, in order, the province
 * mapping, cache database, activity lifecycle tracking, statistics, Wi-Fi info, image loading,
 * push, local data and the download manager.
 */
package com.nordetra.android.wlandialer;

import android.app.Application;
import android.os.Build;

import app.cache.CacheDbHelper;
import app.cache.DatabaseManager;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.download.DownloadTaskManager;
import com.nordetra.android.wlandialer.util.ImageLoaderInit;
import com.nordetra.android.wlandialer.util.ActivityTracker;
import com.nordetra.android.wlandialer.util.ProvinceMapper;
import com.nordetra.android.wlandialer.wifi.WifiInfoHelper;
import com.nordetra.stats.StatisticsAgent;
import com.analytics.sdk.Analytics;
import com.igexin.sdk.PushManager;

public class WlanApplication extends Application {
	private static WlanApplication instance;
	public static WlanApplication getInstance(){
		return instance;
	}
	public static WlanApplication getApplication(){
		return instance;
	}
	/**
	 * Neither flag is read or written in this class; other code uses them through the shared
	 * instance.
	 */
	public boolean ready = false;
	public boolean tokenChecked = false;
	public void onCreate() {
		super.onCreate();
		// Any exception skips the remaining setup steps and is only logged, so the process still
		// starts.
		try{
			// Set before anything else so code run by the later steps can already call
			// getInstance.
			instance = this;
			Analytics.setDebugMode(false);
			ProvinceMapper.load(this);
			com.liulishuo.filedownloader.k.a(this);
			DatabaseManager.initialize(new CacheDbHelper(this));
			// 注册Actin声明周期回调
			registerActivityLifecycleCallbacks(new ActivityTracker());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				registerActivityLifecycleCallbacks(new com.nordetra.upload.ActivityTracker());
			}
			// 埋点统计
			StatisticsAgent reporter = new StatisticsAgent();
			reporter.init(this.getApplicationContext(),0);
			//wifi info
			WifiInfoHelper.init(getApplicationContext());
			// 图片缓存
			ImageLoaderInit.initImageLoader(this);
			PushManager.getInstance().initialize(getApplicationContext());
			LocalDataDao.init(getApplicationContext());
			DownloadTaskManager.getInstance().start();
		}catch(Exception exp){
			LogTool.e(exp);
		}
	}
}
