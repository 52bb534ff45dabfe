/*
 * Shows the launch screen, optionally with a cached opening-ad image, then hands off to
 * MainActivity after two seconds. onCreate runs first-run setup and reports an impression for each
 * cached ad entry. It decodes and shows the ad if its expiry time has not passed, checks free
 * storage, and then calls navigateNext, either directly or once the first-run guide dialog is
 * dismissed. The adClicked flag is shared by the ad click handler and the delayed launch in
 * navigateNext, so a click that already opened a screen suppresses the default launch. When
 * started with the openStart extra, the screen only shows the ad and a back view and never moves
 * on by itself.
 */
package com.nordetra.android.wlandialer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.nordetra.android.wlandialer.bean.AdItem2;
import com.nordetra.android.wlandialer.bean.PushMessage;
import com.nordetra.android.wlandialer.dialog.AutoLeadDialog;
import com.nordetra.android.wlandialer.json.AppJsonParser;
import com.nordetra.android.wlandialer.util.AccountHelper;
import com.nordetra.android.wlandialer.util.DialogUtil;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends WlanFragmentActivity {
	private AccountHelper accountManager;
	/**
	 * Set from the openStart intent extra; when true, the back key behaves normally, the storage
	 * check is skipped, a back view is shown and no automatic hand-off is scheduled.
	 */
	private boolean fromOpenStart = false;
	/**
	 * Written by the ad click handler and read by the delayed launch in navigateNext.
	 */
	private boolean adClicked = false;
	private AutoLeadDialog leadDialog;

	@Override
	public boolean onKeyDown(int k, KeyEvent e) {
		// On the normal launch, back sends the user to the home screen and consumes the key, so
		// this screen is not finished before the hand-off.
		if (k == KeyEvent.KEYCODE_BACK && !fromOpenStart) {
			 Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
             mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	 mHomeIntent.addCategory(Intent.CATEGORY_HOME);
             startActivity(mHomeIntent);
			return true;
		}
		return super.onKeyDown(k, e);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		MobclickAgent.a();
		MobclickAgent.c(this);
		
		
		accountManager = AccountHelper.getInstance(this);

		fromOpenStart = getIntent().getBooleanExtra("openStart", false);
		
		if(PrefsUtil.isFirstRun(this)) {
			NetworkUtil.initOnFirstRun(this);
			
			NetworkUtil.prepareOnFirstRun(this);
		}
		
		try {
			// The cache tag file holds the JSON ad list; an impression event is reported for each
			// parsed entry, and a malformed file only prints the JSONException.
			File cache_tag = new File(getCacheDir(), "openad_cachetag");
			if (cache_tag.exists()) {
				JSONObject result = new JSONObject(NetworkUtil.readFile(cache_tag));
				List<AdItem2> adInfoList = AppJsonParser.parseAdList(result);
				
				for (int i=0; i<adInfoList.size(); i++) {
					NetworkUtil.reportAdEvent(getApplication(), adInfoList.get(i), "imp");
	        	}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			SharedPreferences mShare = getSharedPreferences("WLAN_LOGIN_INFOS",
					MODE_PRIVATE);

			// A missing expiry reads as -1, which is always earlier than the current time, so an
			// absent or past expiry takes the else branch and deletes any stored ad image.
			long expire = mShare.getLong("openad_expire", -1);
			if (expire >= System.currentTimeMillis()) {
				File openAdFile = getFileStreamPath("openad");
				String adPath = openAdFile.getAbsolutePath();
				BitmapFactory.Options myOptions = new BitmapFactory.Options();
				// The first decode fills in only the image bounds, without allocating pixels, so
				// the sample size can be worked out against the screen width and height before the
				// real decode with the same options.
				myOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(adPath, myOptions);
				NetworkUtil.computeSampleSize(myOptions, getWindowManager()
						.getDefaultDisplay().getWidth(), getWindowManager()
						.getDefaultDisplay().getHeight());

				myOptions.inJustDecodeBounds = false;
				Bitmap bmp = BitmapFactory.decodeFile(adPath, myOptions);

				// A null bitmap, from a missing or unreadable file, leaves the default background
				// and no click handler.
				if (bmp != null) {
					Drawable d = new BitmapDrawable(getResources(),
							bmp);
					findViewById(R.id.start).setBackgroundDrawable(d);
					findViewById(R.id.start).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									
									try {
										File cache_tag = new File(getCacheDir(), "openad_cachetag");
										if (cache_tag.exists()) {
											JSONObject result = new JSONObject(NetworkUtil.readFile(cache_tag));
											List<AdItem2> adInfoList = AppJsonParser.parseAdList(result);
											
											for (int i=0; i<adInfoList.size(); i++) {
												NetworkUtil.reportAdEvent(getApplication(), adInfoList.get(i), "clk");
								        	}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									SharedPreferences mShare = getSharedPreferences(
											"WLAN_LOGIN_INFOS",
											MODE_PRIVATE);
									String type = mShare.getString(
											"openad_redirecttype",
											"");
									
									// Set before branching so the pending delayed launch skips
									// MainActivity once a target screen has been opened here.
									adClicked=true;

									// Redirect types map to tabs out of order: "0" to tab 0, "1"
									// to tab 2, "2" to tab 1, "3" to tab 3; "4" opens
									// WelfareCommuneActivity, and anything else falls back to the
									// stored URL.
									if ("0".equals(type)) {
										MainActivity.startAtTab(
												StartActivity.this, 0);
									} else if ("1".equals(type)) {
										MainActivity.startAtTab(
												StartActivity.this, 2);
									} else if ("2".equals(type)) {
										MainActivity.startAtTab(
												StartActivity.this, 1);
									} else if ("3".equals(type)) {
										MainActivity.startAtTab(
												StartActivity.this, 3);
									} else if ("4".equals(type)){
										//跳转到福利区
										Intent intent = new Intent(StartActivity.this,WelfareCommuneActivity.class);
										startActivity(intent);
									}else {
										String url = mShare.getString(
												"openad_url",
												"");
										if (!TextUtils.isEmpty(url)) {
											Intent myIntent = new Intent(
													StartActivity.this,
													PushMessageActivity.class);
											PushMessage message2 = new PushMessage();
											message2.url = url;
											message2.title = "Sample Portal";
											myIntent.putExtra("message",
													message2);
											startActivity(myIntent);
											
											// Counts URL openings, storing the incremented value
											// together with the current time.
											int num = PrefsUtil.getAdOpenCount(StartActivity.this);
											num++;
											PrefsUtil.setAdOpenCount(StartActivity.this, num, System.currentTimeMillis());
										} else {
											// No URL means no screen was opened, so the flag is
											// cleared and the delayed launch in navigateNext is
											// not suppressed.
											adClicked=false;
										}
									}
									finish();
								}
							});
				}
			} else {
				File file = getFileStreamPath("openad");
				if (file.exists()) {
					file.delete();
				}
			}

			if (!fromOpenStart) {
				File path = new File(getFilesDir().getPath());
				// Free space of the files directory is read through reflection; below 1024 * 1024
				// bytes (1 MiB) a non-cancelable dialog is shown whose only button finishes the
				// activity.
				Method method = File.class.getDeclaredMethod("getFreeSpace");
				long freeSpace = (Long) method.invoke(path, (Object[]) null);

				if (freeSpace < 1024 * 1024) {
					new AlertDialog.Builder(this)
							.setMessage(R.string.space_full)
							.setCancelable(false)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int arg1) {
											finish();
										}
									}).show();

					// Returning here skips navigateNext, so no automatic hand-off is scheduled
					// while storage is low.
					return;
				}
			} else {
				View img_back = findViewById(R.id.img_back);
				img_back.setVisibility(View.VISIBLE);
				img_back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		} catch (Exception e) {
		}
		
		// On first run the hand-off waits until the guide dialog is dismissed; otherwise it is
		// scheduled right away.
		if(PrefsUtil.isFirstRun(this)) {
			leadDialog = new AutoLeadDialog(this);
			DialogUtil.showDialog(leadDialog, new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					navigateNext();
				}
			},this);
		} else {
			navigateNext();
		}
	}
	
	// switch to main activity after a short delay
	private void navigateNext() {
		// With an already initialised account helper, or in the openStart case, the account is
		// loaded only when none is present, and for openStart nothing is scheduled; otherwise
		// MainActivity opens after 2000 ms with type 0, unless the ad was clicked.
		if (accountManager.isInitialized() || fromOpenStart) {
			if (TextUtils.isEmpty(accountManager.getAccount())) {
				accountManager.loadAccount();
			}
			if (!fromOpenStart) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (!adClicked) {
							Intent i = new Intent(StartActivity.this,
									MainActivity.class);
							i.putExtra("type", 0);
							startActivity(i);

							finish();
						}
					}
				}, 2000);
			}
		} else {

			// First initialisation marks the helper as initialised before loading, and its delayed
			// launch passes type 1 and wifi "open" without checking adClicked.
			accountManager.setInitialized(true);
			accountManager.loadAccount();
			if (!fromOpenStart) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(StartActivity.this,
								MainActivity.class);
						i.putExtra("type", 1);
						i.putExtra("wifi", "open");
						startActivity(i);
						finish();
					}
				}, 2000);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.a("StartPage");
		MobclickAgent.b(this);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// Dismisses the guide dialog if it is still showing, so it does not outlive the activity's
		// window.
		if(leadDialog != null) {
			leadDialog.dismiss();
			leadDialog = null;
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.b("StartPage");
		MobclickAgent.a(this);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String notice = intent.getStringExtra("startItemName");
		// A startItemName extra redirects to BaiduSearchActivity with toBaidu set and finishes
		// this screen; intents without it change nothing.
		if (notice != null) {
			Intent i = new Intent(StartActivity.this, BaiduSearchActivity.class);
			i.putExtra("toBaidu", true); 
			StartActivity.this.startActivity(i);
			StartActivity.this.finish();
		}
	}
	
	

}
