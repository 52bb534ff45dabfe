package com.nordetra.android.wlandialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInNetwork;

/** The settings screen, opened by its intent over the main screen, as its older callers opened it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private Phone phone;

	@Before
	public void start() throws Exception {
		StandInNetwork.start();
		Phone.freshProcess();
		phone = new Phone();
		phone.toMainScreen();
	}

	private SettingActivity openSettings() {
		phone.start(new Intent(phone.app, SettingActivity.class));
		phone.run(100);
		return (SettingActivity) phone.top();
	}

	/** A toggle and the auto-disconnect choice are stored, and the screen reads them back when it opens again. */
	@Test
	public void changedSettingsAreReadWhenTheScreenOpensAgain() {
		SettingActivity settings = openSettings();
		assertTrue(settings.findViewById(R.id.wlan_hint).isSelected());
		assertEquals("Never", ((TextView) settings.findViewById(R.id.autologout_des)).getText().toString());

		phone.shown("Notify me of ChinaNet hotspots").performClick();
		phone.shown("Disconnect automatically").performClick();
		ListView choices = shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.distancees);
		shadowOf(choices).performItemClick(2);
		assertEquals("After 1 hour", ((TextView) settings.findViewById(R.id.autologout_des)).getText().toString());
		phone.shown("Back").performClick();
		phone.run(100);

		settings = openSettings();
		assertFalse(settings.findViewById(R.id.wlan_hint).isSelected());
		assertEquals("After 1 hour", ((TextView) settings.findViewById(R.id.autologout_des)).getText().toString());
	}
}
