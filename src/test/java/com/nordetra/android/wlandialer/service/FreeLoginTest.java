package com.nordetra.android.wlandialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.wifi.HotspotErrorCodes;
import com.nordetra.android.wlandialer.wifi.LoginState2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.HotspotPortal;
import standin.HotspotServer;
import standin.StandInNetwork;

/** Free login (its job: ConnectFragmentTest): the keep-alive, the server's heartbeat and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class FreeLoginTest {

	@Rule
	public final OnHotspot phone = new OnHotspot();

	@Test
	public void theHeartbeatLogsOutWhenTheFreeTimeIsUp() throws Exception {
		phone.join("ChinaNet");
		PrefsCache.getInstance().setSessionId("free-user-2");
		HotspotServer.Wallet wallet = HotspotServer.wallet("free-user-2");
		wallet.freeSeconds = 900;
		wallet.beans = 0;
		phone.connector.connect(phone.results::add);
		assertEquals(0, phone.nextResult());
		String card = phone.connector.getAccountInfo();
		int requests = StandInNetwork.log().size();
		phone.runUntil(() -> StandInNetwork.log().subList(requests, StandInNetwork.log().size())
				.contains("GET http://www.apple.com/library/test/success.html -> 200"));
		assertTrue(HotspotPortal.isOnline(card));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		phone.runUntil(() -> !HotspotPortal.isOnline(card));
		assertEquals(LoginState2.LoginState.FORCE_QUIT, LoginState2.getState());
		phone.runUntil(() -> wallet.startedAt == 0);
	}

	@Test
	public void freeLoginIsRefusedOffChinaNetAndWithoutTimeToPay() throws Exception {
		phone.join("CMCC");
		PrefsCache.getInstance().setSessionId("free-user-3");
		phone.connector.connect(phone.results::add);
		assertEquals(10015, phone.nextResult());

		phone.joinWifi("ChinaNet");
		HotspotServer.Wallet wallet = HotspotServer.wallet("free-user-3");
		wallet.freeSeconds = 0;
		wallet.beans = 1;
		phone.connector.connect(phone.results::add);
		assertEquals(53020, phone.nextResult());
		assertEquals("Not enough beans for a free login", HotspotErrorCodes.getErrorMessage(phone.app, 53020));
		assertFalse(HotspotPortal.isOnline(wallet.card == null ? "" : wallet.card));
	}
}
