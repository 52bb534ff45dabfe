package com.nordetra.android.wlandialer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.view.CustTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/** An ad's link (akazamkswxWebViewActivity://index?url=...) opens the in-app browser on its page. */
	@Test
	public void adLinkOpensItsPageUnderItsTitle() {
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("akazamkswxWebViewActivity://index?url=http://203.0.113.10/wlanapi/ads/page/101"));
		link.putExtra("title", "Surf free all summer");
		Phone phone = new Phone();
		phone.start(link);

		WebViewActivity screen = (WebViewActivity) phone.top();
		WebView web = screen.findViewById(R.id.webview_content);
		assertEquals("http://203.0.113.10/wlanapi/ads/page/101", shadowOf(web).getLastLoadedUrl());
		assertEquals("Surf free all summer", ((CustTitle) screen.findViewById(R.id.webview_title)).centerText.getText().toString());

		// a link of its own scheme tapped inside it is handled in place
		screen.handleUri(Uri.parse("akazamkswxWebViewActivity://index?url=http://203.0.113.10/wlanapi/ads/page/102"));
		assertEquals("http://203.0.113.10/wlanapi/ads/page/102", shadowOf(web).getLastLoadedUrl());
	}
}
