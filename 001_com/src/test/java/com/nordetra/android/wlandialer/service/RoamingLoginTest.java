package com.nordetra.android.wlandialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordetra.android.wlandialer.wifi.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HotspotPortal;

/** On a roaming hotspot (ixtetor.xml) the account logs in and out through RoamingManager and the roaming SDK. */
@RunWith(RobolectricTestRunner.class)
public class RoamingLoginTest {

	@Rule
	public final OnHotspot phone = new OnHotspot();

	@Test
	public void aRoamingHotspotLogsInThroughTheRoamingSdk() throws Exception {
		phone.join("Ixtetor");
		phone.connector.connectWithAccount(new Account("18912345678", "000000", "wlan.sck.chntel.com", 1), phone.results::add);
		assertEquals(20360, phone.nextResult());

		phone.connector.connectWithAccount(new Account("18912345678", "753159", "wlan.sck.chntel.com", 1), phone.results::add);
		assertEquals(0, phone.nextResult());
		assertTrue(HotspotPortal.isOnline("18912345678"));
		assertEquals("18912345678@wlan.sck.chntel.com", phone.connector.getAccountInfo());

		phone.connector.startSession();
		phone.runUntil(() -> !HotspotPortal.isOnline("18912345678"));
		assertFalse(HotspotPortal.isOnline("18912345678"));
	}
}
