package com.nordetra.android.wlandialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;
import standin.StandInNetwork;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Phone phone;

	@Before
	public void start() throws Exception {
		StandInNetwork.start();
		// a new install: no session that an earlier test left in the process-wide caches
		Phone.freshProcess();
		phone = new Phone();
	}

	/** Splash with the server's ad, then on a first run the guide, whose last page opens the main screen. */
	@Test
	public void firstRunShowsTheAdThenTheGuideThenTheMainScreen() {
		int shown = AdServer.ad(101).shown + AdServer.ad(102).shown;
		phone.launch();
		FlashAdActivity splash = phone.runUntil(FlashAdActivity.class, 1000);
		long end = System.currentTimeMillis() + 10000;
		while (splash.findViewById(R.id.main_txt_flashad_skip_container).getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end) {
			phone.run(100);
		}
		assertEquals(View.VISIBLE, splash.findViewById(R.id.main_txt_flashad_skip_container).getVisibility());
		assertEquals(shown + 1, AdServer.ad(101).shown + AdServer.ad(102).shown);

		NewVersionGuideActivity guide = phone.runUntil(NewVersionGuideActivity.class, 10000);
		ViewPager pager = guide.findViewById(R.id.guid_viewpager);
		pager.setCurrentItem(1, false);
		phone.run(200);
		((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().performClick();
		phone.runUntil(MainActivity.class, 5000);
		assertEquals(93, phone.app.getSharedPreferences("NORDETRA", 0).getInt("versioncode", -1));
		assertTrue("first-run dialog", Phone.dialogs().size() > 0);
	}

	/** Once the guide was seen, the splash leads straight to the main screen; skip leaves at once. */
	@Test
	public void secondRunSkipsToTheMainScreen() {
		phone.app.getSharedPreferences("NORDETRA", 0).edit().putInt("versioncode", 93).commit();
		phone.launch();
		FlashAdActivity splash = phone.runUntil(FlashAdActivity.class, 1000);
		splash.findViewById(R.id.main_txt_flashad_skip).performClick();
		phone.run(100);
		assertTrue(phone.top() instanceof MainActivity);
	}

	/**
	 * A tap on the splash ad leaves for the main screen. (The ad's own page is not opened: the click
	 * handler first hashes the ad id with the digest algorithm whose name the code hides, and stops there.)
	 */
	@Test
	public void tappingTheAdLeavesForTheMainScreen() {
		phone.app.getSharedPreferences("NORDETRA", 0).edit().putInt("versioncode", 93).commit();
		phone.launch();
		FlashAdActivity splash = phone.runUntil(FlashAdActivity.class, 1000);
		long end = System.currentTimeMillis() + 10000;
		while (!splash.findViewById(R.id.main_img_flashad_image).hasOnClickListeners() && System.currentTimeMillis() < end) {
			phone.run(100);
		}
		splash.findViewById(R.id.main_img_flashad_image).performClick();
		phone.run(300);
		assertTrue(phone.top() instanceof MainActivity);
		assertTrue(splash.isFinishing());
	}

	/** Back during the splash's countdown leaves the app: no screen opens after it. */
	@Test
	public void backDuringTheCountdownOpensNothing() {
		phone.app.getSharedPreferences("NORDETRA", 0).edit().putInt("versioncode", 93).commit();
		phone.launch();
		FlashAdActivity splash = phone.runUntil(FlashAdActivity.class, 1000);
		phone.waitFor(() -> splash.findViewById(R.id.main_txt_flashad_skip_container).getVisibility() == View.VISIBLE);
		splash.onBackPressed();
		phone.run(4000);
		assertNull(phone.top());
	}
}
