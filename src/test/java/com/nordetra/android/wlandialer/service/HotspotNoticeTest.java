package com.nordetra.android.wlandialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.nordetra.android.wlandialer.wifi.LoginState2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.Arrays;

/** The hourly scan finds ChinaNet, the service says so in a notification, and a tap on it connects. */
@RunWith(RobolectricTestRunner.class)
public class HotspotNoticeTest {

	@Rule
	public final OnHotspot phone = new OnHotspot();

	@Test
	public void aTapOnTheHotspotNoticeConnectsToIt() throws Exception {
		phone.join(null);
		WifiManager wifi = (WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("CMCC", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -70, 2412),
				ShadowScanResult.newInstance("ChinaNet", "00:11:22:33:44:02", "[ESS]", -55, 2437)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));

		NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(notifications).getNotification(-9);
		assertNotNull(notice);
		assertEquals("ChinaNet is in range: tap to connect", shadowOf(notice).getContentText().toString());

		shadowOf(phone.app).clearStartedServices();
		notice.contentIntent.send();
		phone.run(100);
		Intent start = shadowOf(phone.app).getNextStartedService();
		assertEquals(true, start.getBooleanExtra("connectHotspot", false));
		phone.service.onStartCommand(start, 0, 2);

		WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"ChinaNet\"", added.SSID);
		assertEquals(LoginState2.LoginState.CONNECTING, LoginState2.getState());
	}
}
