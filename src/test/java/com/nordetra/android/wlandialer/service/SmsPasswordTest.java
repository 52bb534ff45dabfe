package com.nordetra.android.wlandialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;

import com.nordetra.android.wlandialer.receiver.SmsPasswordReceiver;
import com.nordetra.android.wlandialer.wifi.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.HotspotPortal;

/** A password asked for by SMS arrives from 10001, is read by SmsPasswordReceiver, and logs in. */
@RunWith(RobolectricTestRunner.class)
public class SmsPasswordTest {

	@Rule
	public final OnHotspot phone = new OnHotspot();

	@Test
	public void thePasswordFromTheSmsLogsIn() throws Exception {
		phone.join("ChinaNet");
		List<String> passwords = new ArrayList<>();
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		phone.app.registerReceiver(new SmsPasswordReceiver(phone.app, passwords::add), filter);

		phone.connector.login(new Account("13300000000", "", "wlan.sck.chntel.com", 1), phone.results::add);
		assertEquals(1, phone.nextResult());
		phone.connector.login(new Account("18987654321", "", "wlan.sck.chntel.com", 1), phone.results::add);
		assertEquals(0, phone.nextResult());

		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { deliverPdu("10001", HotspotPortal.lastSms("18987654321")) });
		phone.app.sendBroadcast(sms);
		phone.runUntil(() -> !passwords.isEmpty());
		assertTrue(HotspotPortal.lastSms("18987654321").contains(passwords.get(0)));

		phone.connector.connectWithAccount(new Account("18987654321", passwords.get(0), "wlan.sck.chntel.com", 1),
				phone.results::add);
		assertEquals(0, phone.nextResult());
	}

	/** A GSM SMS-DELIVER PDU of text in UCS-2, as the phone's radio hands it over. */
	public static byte[] deliverPdu(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		pdu.write(sender.length());
		pdu.write(0x81);
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00);
		pdu.write(0x08);
		byte[] timestamp = { 0x42, 0x21, 0x71, 0x00, 0x00, 0x00, 0x00 };
		pdu.write(timestamp, 0, timestamp.length);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}
}
