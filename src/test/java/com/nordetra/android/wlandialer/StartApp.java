package com.nordetra.android.wlandialer;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInNetwork;

/**
 * The README's start command (not a test: its name matches no test pattern). It starts the stand-in
 * network and sets up the phone's Wi-Fi (-Dwifi=...), then starts the app as a phone does: the
 * manifest's Application, then its launcher activity, and lets it run to the screen it settles on.
 * With -Drun=second the app is first run once and closed, then started again. It prints the screen
 * on top with its texts and writes a PNG of it (-Dpng=path, target/start-screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in network on port " + StandInNetwork.start());
		Phone phone = new Phone();
		// The phone's Wi-Fi: -Dwifi= the hotspots in range, comma-separated ("SSID[WPA2-PSK]" for a
		// secured one), the phone on the first; empty: Wi-Fi on, nothing in range.
		String wifi = System.getProperty("wifi", "ChinaNet,CMCC,Cafe,Home[WPA2-PSK]");
		String[] hotspots = wifi.isEmpty() ? new String[0] : wifi.split(",");
		phone.wifiInRange(hotspots);
		if (hotspots.length > 0) {
			phone.joinWifi(hotspots[0].split("\\[")[0]);
		}
		if ("second".equals(System.getProperty("run"))) {
			phone.launch();
			passGuide(phone);
			phone.closeAll();
			System.out.println("-- second run --");
		}
		phone.launch().run(1000);
		System.out.println("started: " + phone.top().getClass().getSimpleName());
		passGuide(phone);
		phone.run(3000);
		System.out.println("== screen on top ==");
		System.out.print(phone.describeTop());
		String png = System.getProperty("png", "target/start-screen.png");
		phone.screenshot(png);
		System.out.println("picture: " + png);
	}

	/** Runs past the splash; on the first run's guide, taps through its pages as a user does. */
	private static void passGuide(Phone phone) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && phone.top() != null
				&& phone.top().getClass().getSimpleName().equals("FlashAdActivity")) {
			phone.run(200);
		}
		if (phone.top() != null && phone.top().getClass().getSimpleName().equals("NewVersionGuideActivity")) {
			System.out.println("first run: " + phone.describeTop().trim());
			ViewPager pager = phone.top().findViewById(R.id.guid_viewpager);
			pager.setCurrentItem(1, false);
			phone.run(300);
			// the last page opens the main screen on a tap
			((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().performClick();
			phone.run(500);
		}
	}
}
