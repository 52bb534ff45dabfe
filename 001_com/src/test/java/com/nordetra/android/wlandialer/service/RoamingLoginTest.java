package com.nordetra.android.wlandialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.HotspotPortal;
import standin.StandInNetwork;

/**
 * On a roaming hotspot (ixtetor.xml: the other operators' hotspots), the connect tab's account login goes through
 * RoamingManager and the roaming SDK to the hotspot's portal, and the state panel logs out the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class RoamingLoginTest {

	@Test
	public void accountLoginOnARoamingHotspotGoesThroughTheRoamingSdk() throws Exception {
		StandInNetwork.start();
		HotspotPortal.endSession();
		Phone.freshProcess();
		Phone phone = new Phone();
		phone.app.getSharedPreferences("NORDETRA", 0).edit().putBoolean("newversion", true).commit();
		phone.wifiInRange("CMCC", "ChinaNet");
		MainActivity main = phone.toMainScreen();
		phone.waitFor(() -> phone.shown("Roaming") != null);
		phone.joinWifi("CMCC");
		phone.waitFor(() -> phone.shown("Account login") != null);
		tap(phone, phone.shown("Account login"));
		((EditText) main.findViewById(R.id.input_account)).setText("201612345678");
		((EditText) main.findViewById(R.id.input_password)).setText("735190");
		tap(phone, main.findViewById(R.id.magic_button));
		phone.waitFor(() -> "The login failed".equals(hint(phone)));
		assertFalse(HotspotPortal.isOnline("201612345678"));

		((EditText) main.findViewById(R.id.input_password)).setText("284613");
		tap(phone, main.findViewById(R.id.magic_button));
		phone.waitFor(() -> HotspotPortal.isOnline("201612345678"));
		// the service's login way: 502 is the roaming SDK's
		assertEquals(502, phone.app.getSharedPreferences("WLAN_LOGIN_INFOS", 0).getInt("WLAN_LOGIN_WAY", 0));

		// logged in, the app turns to the find tab; the user comes back and logs out
		phone.waitFor(() -> ((RadioButton) main.findViewById(R.id.main_rb_tab2)).isChecked());
		tap(phone, main.findViewById(R.id.main_rb_tab1));
		phone.waitFor(() -> main.findViewById(R.id.magic_button).isEnabled());
		tap(phone, main.findViewById(R.id.magic_button));
		phone.waitFor(() -> !HotspotPortal.isOnline("201612345678"));
	}

	/** The text of the hint that the main screen pops up, or null. */
	private static String hint(Phone phone) {
		PopupWindow latest = shadowOf(phone.app).getLatestPopupWindow();
		TextView text = latest == null || !latest.isShowing() ? null : latest.getContentView().findViewById(R.id.hint_text);
		return text == null ? null : text.getText().toString();
	}

	private static void tap(Phone phone, View view) {
		assertNotNull(view);
		view.performClick();
		phone.run(300);
	}
}
