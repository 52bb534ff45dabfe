/*
 * Runs a background service that collects ads and a watch list handed to it through start intents,
 * and starts a single ListenThread that is given this service. A start may carry a JSON ad, which
 * is added to mTestAds unless its package is already held. It may also carry a comma-separated
 * watch list with two intervals, which is parsed into mpops. Further work is handed to the shared
 * TaskExecutor through doactce and doawardannounce.
 */
package com.valneno.pointwall;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ad.model.AwardInfo;
import com.valneno.pointwall.parse.AdParser;
import com.sdk.ad.core.TaskExecutor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStartListenService extends Service {

	boolean misScreenOn = true;
	int mstate = 0;
	String lastpackage = "";
	int topchangenum = 0;
	boolean isListen = false;
	private ActivityManager mActivityManager;
	private ListenThread mListenThread;
	private Handler mHandler = new Handler();
	/**
	 * Raw list of AdInfo with one entry per ad package name, where names are compared without
	 * regard to case.
	 */
	ArrayList mTestAds;
	/**
	 * Raw list of PopEntry built from the first non-empty watch list; later lists only replace
	 * mpop and leave this list as it is.
	 */
	ArrayList mpops;
	private String mpop;
	private int mpoptime;
	private int mpoptimecount;
	public static final String KEY_PACKAGES = "as_packages";

	Long timdur;
	int appdur;
	AdInfo topad;

	private OnFinishTaskListener onftl = null;

	public void setOnFinishTask(OnFinishTaskListener run) {
		onftl = run;
	}

	@Override
	public void onCreate() {
		mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		mTestAds = new ArrayList();
		mpops = new ArrayList();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String at = null;
		try {
			// Reading the extra is wrapped so that a null intent, as on a sticky restart, leaves
			// at as null and skips the ad branch.
			at = intent.getStringExtra("student_id");
		} catch (Exception e) {

		}
		if (at != null) {
			AdInfo ata = new AdInfo();
			try {
				JSONObject jsonObject = new JSONObject(at);

				boolean falg = false;
				// Checks every held ad, and falg ends true if any package name matches
				// adpackagename, ignoring case.
				for (int i = 0; i < mTestAds.size(); i++) {
					ata = (AdInfo) mTestAds.get(i);
					if (((AdInfo) mTestAds.get(i)).getPackageName() != null
							&& ((AdInfo) mTestAds.get(i)).getPackageName().equalsIgnoreCase(
									jsonObject.getString("adpackagename") + "")) {
						falg = true;
					}
				}
				if (falg == false) {
					ata = AdParser.parse(at);

					mTestAds.add(ata);

					// Message 14 tells ShowActivity's UI handler that an ad was added, and it is
					// sent only for a package not already held.
					Message m = ShowActivity.mUiHandler.obtainMessage(); // 获取Message 对象
					m.what = 14;// 自定义消息的内容，方便对消息的识别
					ShowActivity.mUiHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The thread is created at most once while the reference is set, so later starts reuse
			// it.
			if (mListenThread == null) {
				mListenThread = new ListenThread(this);
				isListen = true;
				mListenThread.start();
			}
		}
		String at2 = "";
		try {
			at2 = intent.getStringExtra("str_to_listen");
		} catch (Exception e) {

		}
		if (at2 != null && !at2.equalsIgnoreCase("")) {
			String times = null;
			try {
				times = intent.getStringExtra("timinterval");
			} catch (Exception e) {

			}
			int timesi = Integer.valueOf(times);
			// Converts minutes to milliseconds, so a timinterval of "5" gives 5 * 1000 * 60 =
			// 300000 ms in timdur.
			timesi = timesi * 1000 * 60;
			timdur = (long) timesi;
			String appin = "";
			try {
				appin = intent.getStringExtra("appinterval");
			} catch (Exception e) {

			}
			appdur = Integer.valueOf(appin);

			mpop = at2;
			if (mpops.size() <= 0) {
				mpops = new ArrayList();
				String[] apps = mpop.split(",");
				for (int i = 0; i < apps.length; i++) {
					// Each entry has the form "package|value", and the bar is escaped because
					// split takes a regex; "com.a|3,com.b|7" yields two entries.
					String[] po = apps[i].split("\\|");
					PopEntry popi = new PopEntry();
					popi.setPackageName(po[0]);
					popi.setValue(po[1]);
					mpops.add(popi);
				}
			}
			if (mListenThread == null) {
				mListenThread = new ListenThread(this);
				isListen = true;
				mListenThread.start();
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		isListen = false;
		// Clearing the reference lets the next start after this build a new thread.
		mListenThread = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void doactce(final String type) {

		// Skips the task once the shared executor has been shut down instead of submitting it.
		if (TaskExecutor.getExecutor().isShutdown())
			return;
		TaskExecutor.getExecutor().execute(new ActivationTask(this, type));
	}

	public void doawardannounce(final AwardInfo info, final String title, final String desc, final int jf) {

		if (TaskExecutor.getExecutor().isShutdown())
			return;

		TaskExecutor.getExecutor().execute(new AwardAnnounceTask(this, jf, title, desc, info));
	}

	public void award() {
	}
}
