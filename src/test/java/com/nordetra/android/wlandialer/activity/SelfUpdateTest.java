package com.nordetra.android.wlandialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.SettingActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BeanExchange;
import standin.StandInNetwork;

/** The app's own update: the main screen asks the app's server, downloads what it offers and leads to the install. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
	private Phone phone;

	@Before
	public void start() throws Exception {
		StandInNetwork.start();
		phone = new Phone();
	}

	@After
	public void withdrawRelease() {
		BeanExchange.withdraw(94);
	}

	private static Dialog updateDialog() {
		for (Dialog dialog : Phone.dialogs()) {
			if (dialog.findViewById(R.id.update_disc) != null) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void aForcedUpdateOfferedByTheServerDownloadsToTheInstallStep() throws Exception {
		BeanExchange.release(94, "4.2.4", "Faster logins at stations", true);
		phone.toMainScreen();
		phone.waitFor(() -> updateDialog() != null);

		Dialog update = updateDialog();
		assertEquals("Faster logins at stations", ((TextView) update.findViewById(R.id.update_disc)).getText().toString());
		assertEquals(View.GONE, update.findViewById(R.id.update_close).getVisibility());
		update.findViewById(R.id.update_progress_btn).performClick();
		Intent install = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("akazamupdate", apk.getParentFile().getName());
		assertTrue(apk.getName(), apk.getName().endsWith("_94.apk"));
		assertTrue(apk.length() > 96 * 1024);
	}

	/**
	 * The settings screen's "Check for updates" asks the same: with no newer release it says so; the release it
	 * downloads is offered there and installed on OK.
	 */
	@Test
	public void anUpdateFoundFromSettingsIsOfferedForInstall() {
		phone.toMainScreen();
		phone.run(500);
		phone.start(new Intent(phone.app, SettingActivity.class));
		phone.shown("Check for updates").performClick();
		phone.waitFor(() -> "当前版本为最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		BeanExchange.release(94, "4.2.4", "Faster logins at stations", false);
		phone.shown("Check for updates").performClick();
		phone.waitFor(() -> phone.shown("Install the new version") != null);
		phone.shown("OK").performClick();
		Intent install = shadowOf(phone.app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).getName().endsWith("_94.apk"));
	}

	/** An install broadcast from another app, pointing at its own package file, leads to no install prompt. */
	@Test
	public void anotherAppsInstallBroadcastIsIgnored() throws Exception {
		phone.start(new Intent(phone.app, SettingActivity.class));
		File apk = File.createTempFile("other", ".apk");
		apk.deleteOnExit();
		phone.app.sendBroadcast(new Intent("com.nordetra.android.wlandialer.action.installNewVersion").putExtra("path", apk.getPath()));
		phone.run(500);
		assertNull(phone.shown("Install the new version"));
	}
}
