/*
 * Shows bundled help HTML in a WebView and provides a static helper that builds the app's about
 * dialog. The activity pairs analytics page start and end in onResume and onPause. showAboutDialog
 * needs only a Context, so any screen can call it.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nordetra.android.common.update.Update;
import com.nordetra.android.wlandialer.download.UIManager;
import com.nordetra.android.wlandialer.view.MyAlertDialog;
import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends Activity {
	private WebView webView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help);
		webView = (WebView) findViewById(R.id.webviewhelp);
		webView.setVerticalFadingEdgeEnabled(true);
		// JavaScript is enabled for the help page loaded from the app's assets, and an object with
		// no methods of its own is registered under the name openBrowser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Object() {

		}, "openBrowser");
		webView.loadUrl("file:///android_asset/help/help.html");
		findViewById(R.id.btnback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The message is the aboutmsg string formatted with the version name. It is followed by two
	 * blank lines, the version name joined to the updateversion string, a newline and the aboutnew
	 * string.
	 */
	public static void showAboutDialog(Context context) {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
		builder.init();
		builder.setTitle(context.getString(R.string.app_name));

		View view = LayoutInflater.from(context).inflate(R.layout.abouttips,
				null);
		TextView textView = (TextView) view.findViewById(R.id.abouttip);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("\n");
		sb.append(Update.getVersionName(context));
		sb.append(context.getString(R.string.updateversion));
		sb.append("\n");
		sb.append(context.getString(R.string.aboutnew));

		String string = context.getResources().getString(R.string.aboutmsg,
				Update.getVersionName(context));

		string = string + sb.toString();

		textView.setText(string);
		// The colour comes from UIManager's base context, not from the context passed in.
		textView.setTextColor(UIManager.getInstance().getBaseContext()
				.getResources().getColor(R.color.gray_text));
		builder.setView(view);
		// The OK listener does nothing itself.
		builder.setPositiveButton(context.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("HelpScreen");
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HelpScreen");
		MobclickAgent.onPause(this);
	}

}
