package com.nordetra.android.wlandialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nordetra.android.wlandialer.wifi.Account;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import standin.HotspotServer;

/**
 * The login SDK reports each login (its result code, signed with the app's key) and each session, with its duration in
 * seconds, to the server. The SDK's clock is Robolectric's (its package is instrumented), so a session can last minutes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.nordetra.wifi")
public class SessionReportTest {

	@Rule
	public final OnHotspot phone = new OnHotspot();

	@Test
	public void loginAndLogoutAreReported() throws Exception {
		phone.join("ChinaNet");
		int before = HotspotServer.reports().size();
		phone.connector.connectWithAccount(new Account("201612345678", "284613", "wlan.sck.chntel.com", 2), phone.results::add);
		assertEquals(0, phone.nextResult());
		phone.runUntil(() -> HotspotServer.reports().size() >= before + 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(76));
		phone.connector.startSession();
		phone.runUntil(() -> HotspotServer.reports().size() >= before + 3);

		List<JSONObject> reports = HotspotServer.reports().subList(before, before + 3);
		JSONObject code = reports.stream().filter(r -> r.optString("method").equals("sdklogin.code")).findFirst().get();
		assertEquals(0, code.getJSONArray("ls").getJSONObject(0).getInt("code"));
		assertFalse(code.getString("key").isEmpty());
		JSONObject login = reports.stream().filter(r -> "login".equals(r.optString("op"))).findFirst().get();
		assertEquals("201612345678@wlan.sck.chntel.com", login.getString("account"));
		assertEquals("ChinaNet", login.getString("ssid"));
		JSONObject logout = reports.stream().filter(r -> "logout".equals(r.optString("op"))).findFirst().get();
		assertEquals("201612345678@wlan.sck.chntel.com", logout.getString("account"));
		int seconds = logout.getInt("duration");
		assertTrue(seconds + " s", seconds >= 76 && seconds < 90);
	}
}
