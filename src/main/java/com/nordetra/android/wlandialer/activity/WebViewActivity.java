package com.nordetra.android.wlandialer.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.view.CustTitle;

/**
 * In-app browser. It opens the "url" extra under the "title" extra, or the url parameter of an
 * akazamkswxWebViewActivity://index?url=... link (ads and banners lead here).
 */
public class WebViewActivity extends BaseSwipeBackActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_webview);
			CustTitle title = (CustTitle) findViewById(R.id.webview_title);
			title.setLeftText(R.string.main_back);
			title.setOnClickLeftListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			String titleText = getIntent().getStringExtra("title");
			if (!TextUtils.isEmpty(titleText)) {
				title.setCenterText(titleText);
			}
			webView = (WebView) findViewById(R.id.webview_content);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			String url = getIntent().getStringExtra("url");
			if (url != null) {
				webView.loadUrl(url);
			} else if (getIntent().getData() != null) {
				handleUri(getIntent().getData());
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	@Override
	public void handleUri(Uri uri) {
		String url = uri.getQueryParameter("url");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}
}
