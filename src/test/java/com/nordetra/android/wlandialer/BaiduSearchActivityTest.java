package com.nordetra.android.wlandialer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.service.ESurflingWiFiService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInNetwork;

/** The search screen as the hot-word notification opens it. */
@RunWith(RobolectricTestRunner.class)
public class BaiduSearchActivityTest {

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void showsTheServersHotWordsAndOpensTheSearchOfTheHottest() throws Exception {
		StandInNetwork.start();
		Phone.freshProcess();
		ESurflingWiFiService.hotWords.clear();
		read("http://203.0.113.10/find/page/news-2002");
		Phone phone = new Phone();
		phone.wifiInRange("ChinaNet", "Home[WPA2-PSK]").joinWifi("Home");

		Intent notified = new Intent(phone.app, BaiduSearchActivity.class);
		notified.setData(Uri.parse("http://203.0.113.10/find/page/news-1001"));
		phone.start(notified);
		NotificationManager notices = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		phone.waitFor(() -> shadowOf(notices).getNotification(100) != null);
		phone.run(300);

		// the most read news is the first hot word: the screen opens its search, and the notification offers the next
		String search = shadowOf((WebView) phone.top().findViewById(R.id.webviewhelp)).getLastLoadedUrl();
		assertEquals("http://203.0.113.10/find/search?wd=%E6%89%8B%E6%9C%BA%E7%9C%81%E7%94%B5%E7%9A%84%E4%B8%83%E4%B8%AA%E8%AE%BE%E7%BD%AE", search);
		View notice = shadowOf(notices).getNotification(100).contentView.apply(phone.app, new FrameLayout(phone.app));
		assertEquals("地铁站点全面覆盖免费Wi-Fi", ((TextView) notice.findViewById(R.id.infoName)).getText().toString());
		assertEquals("On the private network Home", ((TextView) notice.findViewById(R.id.pageInfo)).getText().toString());
	}

	/** A tap on the notification of a download word downloads the word's address. */
	@Test
	public void tappingADownloadWordDownloadsIt() throws Exception {
		String site = "http://127.0.0.1:" + StandInNetwork.start() + "/";
		byte[] game = "a game's package".getBytes(StandardCharsets.UTF_8);
		StandInNetwork.route(site, call -> StandInNetwork.Reply.bytes("application/vnd.android.package-archive", game));
		Phone.freshProcess();
		Phone phone = new Phone();
		phone.wifiInRange("ChinaNet", "Home[WPA2-PSK]").joinWifi("Home");

		Intent notified = new Intent(phone.app, BaiduSearchActivity.class);
		notified.setData(Uri.parse(site + "games/racer.apk"));
		notified.putExtra("clickDown", 2);
		phone.start(notified);
		File racer = new File(Environment.getExternalStorageDirectory(), "AKAZAMDOWNLOAD/racer.apk");
		phone.waitFor(racer::exists);
		assertArrayEquals(game, Files.readAllBytes(racer.toPath()));
	}
}
