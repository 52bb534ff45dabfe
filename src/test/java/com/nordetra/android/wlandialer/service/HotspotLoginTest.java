package com.nordetra.android.wlandialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nordetra.android.wlandialer.wifi.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HotspotPortal;

/** Account login and logout at the ChinaNet portal, through the connector as the app binds the service. */
@RunWith(RobolectricTestRunner.class)
public class HotspotLoginTest {

	@Rule
	public final OnHotspot phone = new OnHotspot();

	@Test
	public void accountsLogInAndAWrongPasswordIsRefused() throws Exception {
		phone.join("ChinaNet");
		phone.connector.connectWithAccount(new Account("18912345678", "111111", "wlan.sck.chntel.com", 1), phone.results::add);
		assertEquals(30100, phone.nextResult());
		assertFalse(HotspotPortal.isOnline("18912345678"));

		phone.connector.connectWithAccount(new Account("18912345678", "753159", "wlan.sck.chntel.com", 1), phone.results::add);
		assertEquals(0, phone.nextResult());
		assertTrue(HotspotPortal.isOnline("18912345678"));
		assertEquals("18912345678@wlan.sck.chntel.com", phone.connector.getAccountInfo());

		phone.connector.connectWithAccount(new Account("201612345678", "284613", "wlan.sck.chntel.com", 2), phone.results::add);
		assertEquals(0, phone.nextResult());
		assertTrue(HotspotPortal.isOnline("201612345678"));
		assertFalse(HotspotPortal.isOnline("18912345678"));
	}

	@Test
	public void logoutUsesTheStoredLogoffUrl() throws Exception {
		phone.join("ChinaNet");
		phone.connector.connectWithAccount(new Account("18912345678", "753159", "wlan.sck.chntel.com", 1), phone.results::add);
		assertEquals(0, phone.nextResult());

		phone.connector.startSession();
		phone.runUntil(() -> !HotspotPortal.isOnline("18912345678"));
		phone.runUntil(() -> phone.app.getSharedPreferences("NORDETRA_CTWIFI", Context.MODE_PRIVATE)
				.getString("LOGOFF_URL", null) == null);
	}

	@Test
	public void aPhoneAlreadyOnlineIsToldSo() throws Exception {
		phone.join("ChinaNet");
		phone.connector.connectWithAccount(new Account("201612345678", "284613", "wlan.sck.chntel.com", 2), phone.results::add);
		assertEquals(0, phone.nextResult());

		phone.connector.connect(phone.results::add);
		assertEquals(10020, phone.nextResult());
		assertTrue(HotspotPortal.isOnline("201612345678"));
	}
}
