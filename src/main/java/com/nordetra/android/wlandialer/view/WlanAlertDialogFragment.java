/*
 * Builds the app's alert and date dialogs from a numeric type stored in the fragment arguments.
 * newInstance either stores a type id, or takes a caller bundle, forces type 0 and later reads
 * title and msg from it. The builder-style setters keep button texts, listeners and a custom view
 * in fields that onCreateDialog reads, so they must be called before the dialog is created. Most
 * types show a fixed message with a follow-up action, such as opening a web page, clearing saved
 * sign-in data or starting an app update. Type 9 returns a date picker. For the other types, any
 * stored button texts are applied on top after the switch.
 */
package com.nordetra.android.wlandialer.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.customer.UpdateApp;
import com.nordetra.android.wlandialer.oauth.QqAuthManager;
import com.nordetra.android.wlandialer.util.AccountHelper;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.tencent.connect.b.d;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WlanAlertDialogFragment extends DialogFragment {
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private DialogInterface.OnClickListener neutralListener;
	private DatePickerDialog.OnDateSetListener dateSetListener;
	private String positiveText;
	private String negativeText;
	private String neutralText;
	private View customView;

	/**
	 * onCreateDialog picks the dialog to build from the "type" key.
	 */
	public static WlanAlertDialogFragment newInstance(int dialogId) {
		WlanAlertDialogFragment dialog = new WlanAlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("type", dialogId);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Any type in the caller's bundle is overwritten with 0, so this always builds the generic
	 * dialog. A null bundle becomes an empty one, which gives the app-name title and no message.
	 */
	public static WlanAlertDialogFragment newInstance(Bundle args) {

		WlanAlertDialogFragment dialog = new WlanAlertDialogFragment();
		if (args == null) {
			args = new Bundle();
		}
		args.putInt("type", 0);
		dialog.setArguments(args);
		return dialog;
	}

	public final WlanAlertDialogFragment setPositiveButton(String positiveText,
			DialogInterface.OnClickListener positiveListener) {
		this.positiveListener = positiveListener;
		this.positiveText = positiveText;
		return this;
	}

	/**
	 * The negative listener is always cleared, so a button added this way has only a label and no
	 * click listener.
	 */
	public final WlanAlertDialogFragment setNegativeButton(String negativeText) {
		this.negativeListener = null;
		this.negativeText = negativeText;
		return this;
	}

	public final WlanAlertDialogFragment setCustomView(View view) {
		customView = view;
		return this;
	}

	/**
	 * The commit allows state loss, so showing the dialog after the activity has saved its state
	 * does not throw. The added fragment may then be missing when that state is restored.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		NordetraDialog alertDialog = null;
		switch (getArguments().getInt("type")) {
		case 0:
			String title = getArguments().getString("title");

			MyAlertDialog.Builder ma = new MyAlertDialog.Builder(getActivity())
					.init().setTitle(
							TextUtils.isEmpty(title) ? getString(R.string.app_name)
									: title);
			// A custom view takes priority, and the "msg" argument is ignored whenever one is set.
			if (customView != null) {
				ma.setView(customView);
			} else {
				String msg = getArguments().getString("msg");
				if (!TextUtils.isEmpty(msg)) {
					ma.setMessage(msg);
				}
			}
			alertDialog = ma.setNeutralButton(android.R.string.ok, null).create();
			break;
		case 1:
			alertDialog = new MyAlertDialog.Builder(getActivity()).init()
					.setTitle(R.string.app_name).setMessage(R.string.cardtime)
					.setNeutralButton(android.R.string.ok, null).create();
			break;
		case 2:
			alertDialog = new MyAlertDialog.Builder(getActivity()).init()
					.setTitle(R.string.app_name).setMessage(R.string.no_mail189)
					.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Uri uri = Uri
									.parse("http://mail.189.cn/webmail/d/189m15.apk");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// 启动浏览器
							startActivity(intent);
						}
					}).setNegativeButton(android.R.string.cancel, null).create();
			break;
		// The message is formatted with the account's display name. The positive button uses
		// whatever setPositiveButton stored, which may be null.
		case 3:
			alertDialog = new MyAlertDialog.Builder(getActivity()).init()
					.setTitle(R.string.app_name)
					.setMessage(String.format(
							getActivity().getString(
									R.string.wifi_restarting),
							AccountHelper.getInstance(getActivity()).getDisplayName()))
					.setPositiveButton(positiveText, positiveListener)
					.setNegativeButton(android.R.string.cancel, null).create();
			break;
		case 4:
			alertDialog = new MyAlertDialog.Builder(getActivity()).init()
					.setTitle(R.string.app_name).setMessage(R.string.weixin_noinstall)
					.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							startActivity(Intent.createChooser(
									NetworkUtil.createMailIntent(),
									getString(R.string.mails)));

						}
					}).setNegativeButton(android.R.string.cancel, null).create();
			break;

		case 5:
			alertDialog = new MyAlertDialog.Builder(getActivity()).init()
					.setTitle(R.string.app_name).setMessage(R.string.authaccountcleartitle)
					.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// An analytics event is recorded, and then every entry in the named
							// authorization preferences file is removed.
							MobclickAgent.onEvent(getActivity(), "delete_oauth");
							SharedPreferences authPref = getActivity()
									.getSharedPreferences(
											"com_weibo_sdk_android",
											Context.MODE_APPEND);
							SharedPreferences.Editor editor = authPref.edit();
							editor.clear();
							editor.commit();

							// The activity is captured in host before the thread starts, so the
							// background logout uses the activity from the click.
							final FragmentActivity host = getActivity();
							new Thread(){
								@Override
								public void run() {
									if (QqAuthManager.tencentAuth != null) {
										d auth = QqAuthManager.tencentAuth;
										FragmentActivity activity = host;
										com.tencent.open.a.b.c(com.tencent.open.a.b.d_3, "logout() --start");
										CookieSyncManager.createInstance(activity);
										auth.a((String) null, (String) null);
										auth.a(activity, null);
										com.tencent.open.a.b.c(com.tencent.open.a.b.d_3, "logout() --end");
									}
									// The static auth reference is set to null whether or not a
									// logout ran.
									QqAuthManager.tencentAuth = null;
								}
							}.start();
							Toast.makeText(getActivity(),
									R.string.clear_all_auth,
									Toast.LENGTH_LONG).show();
						}
					}).setNegativeButton(android.R.string.cancel, null).create();

			break;
		case 6:
			alertDialog = new MyAlertDialog.Builder(getActivity()).init()
					.setTitle(R.string.app_name).setMessage(R.string.no_evideo)
					.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Uri uri = Uri
									.parse("http://www.tv189.com/telpro/index.html");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// 启动浏览器
							startActivity(intent);
						}
					}).setNegativeButton(android.R.string.cancel, null).create();
			break;
		case 7:
			break;
		case 9:
			// The "date" argument is parsed as yyyy-MM-dd. A missing or unparseable value leaves
			// date null, and the dialog then opens on the current day.
			title = getArguments().getString("title");
			String datetemp = getArguments().getString("date");
			Date date = null;
			try {
				date = (new SimpleDateFormat("yyyy-MM-dd")).parse(datetemp);
			} catch (Exception e) {

			}

			if (date == null) {
				date = new Date();
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Calendar.MONTH is zero-based and is passed on unchanged.
			DateDialog dateDialog = new DateDialog(getActivity(),
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH), dateSetListener);

			if (!TextUtils.isEmpty(title)) {
				dateDialog.setTitleText(title);
			}

			// The button texts are cleared and the method returns here, so the shared button step
			// below is never applied to the date dialog.
			positiveText = null;
			negativeText = null;
			neutralText = null;
			return dateDialog;
		case 8:
			alertDialog = new MyAlertDialog.Builder(getActivity()).init()
					.setTitle(R.string.app_name).setMessage(R.string.no_yixin)
					.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Uri uri = Uri.parse("http://163.fm/HYIAusl");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// 启动浏览器
							startActivity(intent);
						}
					}).setNegativeButton(android.R.string.cancel, null).create();
			break;
		case 10:
			alertDialog = new MyAlertDialog.Builder(getActivity()).init()
					.setTitle(R.string.app_name).setMessage(R.string.linkmsg)
					.setPositiveButton(positiveText, positiveListener)
					.setNegativeButton(android.R.string.cancel, null).create();
			break;
		case 11:
			// The stored update message falls back to a resource string when it is null or empty,
			// and it is rendered as HTML.
			String txt = PrefsUtil.getUpdateMessage(getActivity());
			if (txt == null || TextUtils.isEmpty(txt)) {
				txt = getActivity().getResources()
						.getString(R.string.is_update_down);
			}
			alertDialog = new MyAlertDialog.Builder(getActivity()).init()
					.setTitle(R.string.update).setMessage(Html.fromHtml(txt))
					.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// The network type decides the path: 1 asks for confirmation before
							// downloading, 2 or 4 starts the update directly, and any other value
							// shows a toast.
							int conn = NetworkUtil
									.getNetworkType(getActivity(), 0);
							if (conn == 1) {
								final FragmentActivity host = getActivity();
								MyAlertDialog.Builder builder2 = new MyAlertDialog.Builder(
										getActivity())
										.init()
										.setTitle(R.string.app_name)
										.setMessage(R.string.mobile_network_down)
										.setNeutralButton(android.R.string.ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// The update is started with host, the activity
														// captured when the outer button was clicked.
														new UpdateApp(
																host, (byte) 0)
																.start("");
													}
												})
										.setNegativeButton(R.string.later_down, null);
								builder2.create().show();
							} else if (conn == 2
									|| conn == 4) {
								new UpdateApp(getActivity(), (byte) 0).start("");
							} else {
								Toast.makeText(getActivity(), "无网络", Toast.LENGTH_SHORT)
										.show();
							}
						}

					}).setNegativeButton(android.R.string.cancel, null).create();
			break;
		}
		// Texts set through the builder setters are applied after the chosen case and replace the
		// matching buttons it defined. For example, type 10 gets its positive button applied a
		// second time with the same text and listener.
		if (positiveText != null) {
			alertDialog.setPositiveButton(positiveText, positiveListener);
		}
		if (negativeText != null) {
			alertDialog.setNegativeButton(negativeText, negativeListener);
		}
		if (neutralText != null) {
			alertDialog.setNeutralButton(neutralText, neutralListener);
		}
		return alertDialog;
	}
}
