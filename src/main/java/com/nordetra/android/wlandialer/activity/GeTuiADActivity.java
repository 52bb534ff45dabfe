/*
 * Displays a web page whose address arrives inside a custom-scheme intent. onCreate inflates the
 * layout, finds the WebView through initView and calls loadUrlFromIntent, which strips the scheme
 * prefix, URL-decodes the rest and loads it only when its scheme is http or https. onNewIntent
 * runs the load again, calling initView first only if viewInitialized is still false. The back key
 * steps through WebView history before finishing the activity.
 */
package com.nordetra.android.wlandialer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

import java.net.URLDecoder;

public class GeTuiADActivity extends BaseSwipeBackActivity{
	
	private WebView webView;
	private boolean viewInitialized;

	/*
	 * initialize view
	 */
	private void initView(){
		System.out.println("init view ########");
		webView = (WebView)findViewById(R.id.webView);
		viewInitialized = true;
	}
	
	/**
	 * load url from intent
	 */
	private void loadUrlFromIntent(){
		try{
			Uri uri = getIntent().getData();
			if(uri != null){
				String url = uri.toString();
				if(!TextUtils.isEmpty(url) && url.startsWith("lbscomakazamandroidwlandialer")){
					String target = URLDecoder.decode(url.replace("lbscomakazamandroidwlandialer://browser?url=", ""));
					String scheme = Uri.parse(target).getScheme();
					// A target with no scheme gives null here, which matches neither comparison
					// and is rejected.
					if(!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)){
						Log.e("GeTuiADActivity", "url = " + url + " is invalid ##########");
						return;
					}
					WebSettings settings = webView.getSettings();
					settings.setAllowFileAccess(false);
					settings.setJavaScriptEnabled(true);
		            settings.setSupportZoom(true);
		            settings.setBuiltInZoomControls(true);
		            settings.setUseWideViewPort(true);
		            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					settings.setLoadWithOverviewMode(true);
					webView.requestFocus();
					webView.loadUrl(target);
					webView.setWebViewClient(new GeTuiWebViewClient());
				}else{
					Log.e("GeTuiADActivity", "url = " + url + " is invalid ##########");
				}
			}
		}catch(Exception ex){
			LogTool.e(ex);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			// setContentView must run before initView, since findViewById searches the inflated
			// layout; any exception is logged by LogTool instead of propagating.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.webview);
			System.out.println("onCreate ########");
			initView();
			loadUrlFromIntent();
		}catch(Exception ex){
			LogTool.e(ex);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (webView.canGoBack()) {// 当前webview可返回
					webView.goBack();
				} else {// webview不可返回时
					this.finish();
				}
				// Returning true consumes the back key so the default handling does not also run.
				return true;
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try{
			System.out.println("onNewIntent ########");
			if(!viewInitialized){
				this.initView();
			}
			loadUrlFromIntent();
		}catch(Exception ex){
			LogTool.e(ex);
		}
	}
	
	
	/*
	 * 加载url到webView中
	 */
	class GeTuiWebViewClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		/**
		 * Loads each navigated URL in this same WebView, then returns the base client's result.
		 */
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
			view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
	}
}
