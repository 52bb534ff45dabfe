/*
 * Settings screen with toggles for the Wi-Fi hint, auto login, 3G and Wi-Fi-down, plus an
 * auto-disconnect picker, account clearing, shortcut creation, help, feedback, about and an update
 * check. onCreate wires every row to onClick and restores each toggle from PrefsUtil. Each toggle
 * click flips its view and commits the new value. While the screen is resumed, installReceiver
 * handles the local installNewVersion broadcast by offering the APK through a MessageDialog and
 * InstallApkListener. OptionAdapter draws the auto-disconnect options in a popup and, on a pick,
 * stores the index and refreshes the label and the main screen.
 */
package com.nordetra.android.wlandialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.activity.FeedBackActivity;
import com.nordetra.android.wlandialer.activity.MainActivity;
import com.nordetra.android.wlandialer.activity.NewVersionGuideActivity;
import com.nordetra.android.wlandialer.activity.WebViewActivity;
import com.nordetra.android.wlandialer.dialog.MessageDialog;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SettingActivity extends WlanFragmentActivity implements View.OnClickListener {
	private TextView autoLogoutDes;
	private View wlanHintView, autoLoginView, open3gView, openWifiDownView;
	/**
	 * Created anew each time the auto-disconnect row is tapped; OptionAdapter dismisses the
	 * current one after a pick.
	 */
	private PopupWindow popupWindow;
	/**
	 * Built once in onCreate and reused by every popup, so its selectedIndex carries over between
	 * openings.
	 */
	private OptionAdapter autoDisconnectAdapter;
	
	/**
	 * Created with the activity, so the same instance is passed to registerReceiver in onResume
	 * and unregisterReceiver in onPause.
	 */
	public BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(TextUtils.equals(action, "com.nordetra.android.wlandialer.action.installNewVersion")) {
				// The main screen's update check sends the downloaded APK's path.
				final String path = intent.getStringExtra("path");
				// A missing extra, or a path whose file is no longer on disk, is ignored without
				// any message.
				if(path == null || !new File(path).exists()) {
					return;
				}
				// A null or empty stored update message falls back to the built-in text. The
				// message may hold HTML, which fromHtml reduces to plain text for the dialog.
				String msg = PrefsUtil.getUpdateMessage(SettingActivity.this);
				if ((msg == null) || (TextUtils.isEmpty(msg))) {
					msg = "客户端有新版本可以更新，点击确定进行安装！";
				}
				showDialog(getString(R.string.install), Html.fromHtml(msg).toString(), new InstallApkListener(SettingActivity.this, path));
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_page);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.delete_oauth).setOnClickListener(this);
		findViewById(R.id.setting_shortcut).setOnClickListener(this);
		findViewById(R.id.setting_lead).setOnClickListener(this);
		
		findViewById(R.id.setting_wlan_hint).setOnClickListener(this);
		findViewById(R.id.setting_auto_login).setOnClickListener(this);
		findViewById(R.id.setting_open3g).setOnClickListener(this);
		findViewById(R.id.setting_wifidown).setOnClickListener(this);
		findViewById(R.id.setting_about).setOnClickListener(this);
		findViewById(R.id.setting_update).setOnClickListener(this);
		findViewById(R.id.setting_help).setOnClickListener(this);
		findViewById(R.id.setting_feed).setOnClickListener(this);
		
		findViewById(R.id.autologout).setOnClickListener(this);
		autoLogoutDes = (TextView) findViewById(R.id.autologout_des);
		
        autoDisconnectAdapter = new OptionAdapter(this, getResources().getStringArray(R.array.auto_disconnect_label));
		
		wlanHintView = findViewById(R.id.wlan_hint);
		autoLoginView = findViewById(R.id.auto_login);
		open3gView = findViewById(R.id.open3g);
		openWifiDownView = findViewById(R.id.openwifidown);
		
		// Each toggle row's selected state mirrors its stored preference; onClick flips it and
		// writes it back.
		wlanHintView.setSelected(PrefsUtil.isWifiNotificationEnabled(this));
		autoLoginView.setSelected(PrefsUtil.isAutoLoginEnabled(this));
		open3gView.setSelected(PrefsUtil.isOpen3gEnabled(this));
		openWifiDownView.setSelected(PrefsUtil.isWifiDownEnabled(this));
	    
	    // The label depends on the stored auto-disconnect index, so it is filled here and again
	    // after each pick.
	    updateAutoLogoutText();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SettingScreen");
		MobclickAgent.onResume(this);
		
		// 注册安装新版本广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nordetra.android.wlandialer.action.installNewVersion");
		// Registered here and unregistered in onPause, so the broadcast is only handled while this
		// screen is in the foreground. It is a local broadcast, which other apps can't send.
		LocalBroadcastManager.getInstance(this).registerReceiver(installReceiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (installReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(installReceiver);
		}
		MobclickAgent.onPageEnd("SettingScreen");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void updateAutoLogoutText() {
		// The stored index must be a valid position in auto_disconnect_label. Index 0 shows its
		// label as it is; any other index, say 2, puts label 2 into the autologout_des template.
		int option = PrefsUtil.getAutoDisconnectIndex(this);
		if(option == 0) {
			autoLogoutDes.setText(getResources().getStringArray(R.array.auto_disconnect_label)[0]);
		} else {
			autoLogoutDes.setText(getString(R.string.autologout_des, getResources().getStringArray(R.array.auto_disconnect_label)[option]));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.delete_oauth:
			MobclickAgent.onEvent(this, "clear_account_click");
			// The preferences are cleared only after the user confirms. Every entry in that
			// preferences file is removed, and commit writes the change at once.
			showDialog(getString(R.string.app_name), getString(R.string.authaccountcleartitle), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getSharedPreferences("com_weibo_sdk_android", MODE_PRIVATE).edit().clear().commit();
					Toast.makeText(SettingActivity.this, R.string.clear_all_auth, Toast.LENGTH_LONG).show();
				}
			});
			break;
		case R.id.setting_wlan_hint:
			MobclickAgent.onEvent(this, "wifi_notice_click");
			// The new value is the inverse of the view's current state, so view and stored value
			// stay matched as long as they started equal.
			boolean selected = !wlanHintView.isSelected();
			wlanHintView.setSelected(selected);
			// Written straight to the default preferences. onCreate restores the switch through
			// PrefsUtil, so this store and key must stay in step with that getter.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("NOTIFICATION_WIFI_ENABLE", selected)
				.commit();
			break;
		case R.id.setting_auto_login:
			MobclickAgent.onEvent(this, "chinaNet_autologin_click");
			selected = !autoLoginView.isSelected();
			autoLoginView.setSelected(selected);
			// Each toggle writes to its own store: auto login to WLAN_LOGIN_INFOS, Wi-Fi-down to
			// USER_SETTINGS, and the Wi-Fi hint and 3G to the default preferences.
			getSharedPreferences("WLAN_LOGIN_INFOS", MODE_PRIVATE).edit().putBoolean("REMEMBERPWISAUTOLOGIN", selected).commit();
			break;
		case R.id.autologout:
			MobclickAgent.onEvent(this, "autologout_click");
			View view = View.inflate(this, R.layout.distance_pop, null);
	        ListView itemsList = (ListView) view.findViewById(R.id.distancees);
	        itemsList.setAdapter(autoDisconnectAdapter);
	        itemsList.setOnItemClickListener(autoDisconnectAdapter);
	        // The popup fills the screen and is focusable so it takes key and touch input;
	        // wlanHintView only attaches it to this window, centred with no offset.
	        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        popupWindow.setFocusable(true);
	        popupWindow.setTouchable(true);
	        popupWindow.setContentView(view);
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	        popupWindow.showAtLocation(wlanHintView, Gravity.CENTER, 0, 0);
			break;
		case R.id.setting_open3g:
			MobclickAgent.onEvent(this, "open_3g_click");
			selected = !open3gView.isSelected();
			open3gView.setSelected(selected);
			PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("OPEN_CDMANET_ENABLE", selected)
				.commit();
			break;
		case R.id.setting_wifidown:
			MobclickAgent.onEvent(this, "wifi_down_click");
			selected = !openWifiDownView.isSelected();
			openWifiDownView.setSelected(selected);
			getSharedPreferences("USER_SETTINGS", MODE_PRIVATE).edit()
				.putBoolean("OPEN_WIFI_DOWN", selected)
				.commit();
			break;
		case R.id.setting_lead: 
			MobclickAgent.onEvent(this, "lead_click");
			startActivity(new Intent(this, NewVersionGuideActivity.class));
			break;
		case R.id.setting_shortcut:
			MobclickAgent.onEvent(this, "shortcut_click");
			// The shortcut is created, and marked as created, only after the user confirms.
			showDialog(getString(R.string.app_name), getString(R.string.ask_create_shortcut), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MobclickAgent.onEvent(SettingActivity.this, "shortcut_success");
						NetworkUtil.createShortcut(SettingActivity.this);
						NetworkUtil.markShortcutCreated(SettingActivity.this);
					}
				});
			break;
		case R.id.setting_feed:
			Intent feedback = new Intent();
			feedback.setClass(this, FeedBackActivity.class);
			startActivity(feedback);
			break;
		case R.id.setting_help:
			MobclickAgent.onEvent(this, "help_click");
			// The help page that the user centre's "How to use" opens.
			startActivity(new Intent(this, WebViewActivity.class).putExtra("title", getString(R.string.use_use))
					.putExtra("url", "http://wifi.example/help/h5/syjc.html"));
			break;
		case R.id.setting_update:
			MobclickAgent.onEvent(this, "update_version_click");
			// A network type of 0 shows the no-network tip instead of starting the update check.
			if(NetworkUtil.getNetworkType(this, 0) == 0) {
				showDialog(getString(R.string.tip), getString(R.string.noNetnotify), null);
			} else {
				// The main screen's update check: it downloads a newer release, offers it there and
				// sends installNewVersion, which installReceiver offers here; with none, it says so.
				MainActivity.instance.checkUpdate(true);
			}
			break;
		case R.id.setting_about:
			MobclickAgent.onEvent(this, "about_click");
			// The build's version name is formatted into the about text.
			showDialog(getString(R.string.app_name), getString(R.string.aboutmsg, BuildConfig.VERSION_NAME), null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The program's message dialog (dialog.MessageDialog) with the title and text; with a listener,
	 * its OK button hands on to it and a cancel button goes with it.
	 */
	private void showDialog(String title, String message, final DialogInterface.OnClickListener onOk) {
		// With no listener the dialog has a single button, which just closes it.
		final MessageDialog dialog = MessageDialog.getInstance(this).setTitle(title).setDescription(message)
				.setSingleButton(onOk == null);
		dialog.setPositiveText(getString(android.R.string.ok)).setNegativeText(getString(android.R.string.cancel))
				.setDialogListener(new MessageDialog.DialogClickListener() {
					@Override
					public void onButtonClick(View view, int type) {
						// Only button type 1 reaches the listener, with this dialog and
						// BUTTON_POSITIVE; the other button does nothing here.
						if (type == 1 && onOk != null) {
							onOk.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
		dialog.show();
	}

	final class OptionAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
		/**
		 * The constructor replaces the 1 with the stored index, which decides the row that shows
		 * the check mark.
		 */
		private int selectedIndex = 1;
		public OptionAdapter(Context context, String[] items) {
			super(context, -1, items);
			selectedIndex = PrefsUtil.getAutoDisconnectIndex(getContext());
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = View.inflate(getContext(), R.layout.singlelist_popwindow_item, null);
			}
			TextView item = (TextView) convertView.findViewById(R.id.text1);
			ImageView select = (ImageView) convertView.findViewById(R.id.select);
			item.setText(getItem(position));
			// INVISIBLE rather than GONE keeps every row's layout the same whether or not it is
			// checked, and a recycled row is reset either way.
			if(position == selectedIndex) {
				select.setVisibility(View.VISIBLE);
			} else {
				select.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The popup closes before the choice is handled.
			if(popupWindow != null) {
				popupWindow.dismiss();
			}
			// The choice is stored as the list position, so picking row 2 stores 2 under
			// auto_disconnect.
			getSharedPreferences("WLAN_LOGIN_INFOS", MODE_PRIVATE).edit().putInt("auto_disconnect", position).commit();
			// The commit comes first because updateAutoLogoutText reads the index back through
			// PrefsUtil instead of taking position.
			updateAutoLogoutText();
			// The main screen is told to apply the new setting. selectedIndex then moves so the
			// next popup marks this row.
			MainActivity.instance.updateAutoDisconnect();
			selectedIndex = position;
		}
	}

}
