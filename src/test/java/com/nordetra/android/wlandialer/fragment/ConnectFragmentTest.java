package com.nordetra.android.wlandialer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.SettingActivity;
import com.nordetra.android.wlandialer.activity.BuyTimeCardActivity;
import com.nordetra.android.wlandialer.activity.LoginFace;
import com.nordetra.android.wlandialer.activity.MainActivity;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.dialog.FloatAdDialog;
import com.nordetra.android.wlandialer.dialog.HintDialog;
import com.nordetra.android.wlandialer.util.Encryptor;
import com.nordetra.android.wlandialer.service.SmsPasswordTest;
import com.nordetra.android.wlandialer.wifi.Account;
import com.nordetra.android.wlandialer.wifi.LoginState2;
import com.nordetra.http.RsaUtil;
import com.nordetra.stats.StatisticsReportTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.AdServer;
import standin.HotspotPortal;
import standin.HotspotServer;
import standin.StandInNetwork;

/**
 * The connect tab's jobs, each from the main screen through its real views, with the phone's Wi-Fi as Robolectric
 * has it and the stand-in network answering. The screen is tall, so that the whole list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ConnectFragmentTest {
	private Phone phone;
	private MainActivity main;
	private PopupWindow hintPopup;

	@Before
	public void setUp() throws Exception {
		StandInNetwork.start();
		HotspotPortal.endSession();
		Phone.freshProcess();
		phone = new Phone();
		signIn("", 0);
		// the first-run dialog was seen on an earlier run
		phone.app.getSharedPreferences("NORDETRA", 0).edit().putBoolean("newversion", true).commit();
	}

	@After
	public void tearDown() throws Exception {
		phone.closeAll();
		HotspotPortal.endSession();
		signIn("", 0);
	}

	/** The state panel follows the phone's Wi-Fi: not on a hotspot, on one, switched off. */
	@Test
	public void wifiPanelShowsTheState() {
		phone.wifiInRange("Cafe", "ChinaNet");
		main = phone.toMainScreen();
		phone.waitFor(() -> panel().equals("Not connected / to a Wi-Fi network"));
		phone.joinWifi("Cafe");
		phone.waitFor(() -> panel().equals("Connected to / Cafe"));
		phone.switchWifi(false);
		phone.waitFor(() -> panel().equals("WLAN / is off"));
	}

	/** The scanned hotspots are listed by kind: operators' (portal login), open ones, secured ones. */
	@Test
	public void hotspotListListsTheScannedHotspots() {
		phone.wifiInRange("Home[WPA2-PSK]", "Cafe", "ChinaNet");
		main = phone.toMainScreen();
		phone.waitFor(() -> phone.shown("Home") != null);
		assertEquals(Arrays.asList("Operator hotspots", "ChinaNet", "Needs login, strong signal", "Public hotspots",
				"Cafe", "Open hotspot", "Other hotspots", "Home", "Needs password"), listTexts());
	}

	/**
	 * Tapping a secured hotspot asks its password, then the phone is told to join it with that key; a key the hotspot
	 * refuses is asked again, with the reason.
	 */
	@Test
	public void connectingToAProtectedHotspotAsksItsPassword() {
		phone.wifiInRange("ChinaNet", "Home[WPA2-PSK]");
		main = phone.toMainScreen();
		phone.waitFor(() -> phone.shown("Home") != null);
		tap(phone.shown("Home"));
		Dialog dialog = Phone.dialogs().get(Phone.dialogs().size() - 1);
		assertEquals("Home", ((TextView) dialog.findViewById(R.id.ssid_name)).getText().toString());
		EditText password = dialog.findViewById(R.id.et_password);
		password.setText("1234567");
		phone.run(100);
		assertFalse("WPA needs 8 characters", dialog.findViewById(R.id.ok_action_layout).isEnabled());
		password.setText("letmein99");
		phone.run(100);
		tap(dialog.findViewById(R.id.ok_action_layout));
		assertFalse(dialog.isShowing());

		WifiManager wifi = (WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration home = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"Home\"", home.SSID);
		assertEquals("\"letmein99\"", home.preSharedKey);
		assertEquals(home.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals("Connecting…", hintOf("Home"));

		phone.refuseKey("Home");
		phone.waitFor(() -> Phone.dialogs().size() > 0);
		assertEquals("Wrong password", ((TextView) Phone.dialogs().get(0).findViewById(R.id.connection_error)).getText().toString());
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
	}

	/**
	 * The account login panel shows the core's answer: a wrong password is refused; a saved account, picked from the
	 * panel's list, logs in, and the login's connection record goes to the app's statistics.
	 */
	@Test
	public void accountLoginShowsTheResultFromTheCore() throws Exception {
		LocalDataDao.saveAccount(new Account("201612345678", "284613", "wlan.sck.chntel.com", 0));
		onChinaNet();
		tap(phone.shown("Account login"));
		((EditText) main.findViewById(R.id.input_account)).setText("201612345678");
		((EditText) main.findViewById(R.id.input_password)).setText("735190");
		tap(main.findViewById(R.id.magic_button));
		phone.waitFor(() -> "The login failed".equals(hint()));
		assertFalse(HotspotPortal.isOnline("201612345678"));

		tap(main.findViewById(R.id.recent_account));
		ListView accounts = shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.account_list_view);
		tap(Phone.shown(accounts, "201612345678"));
		assertEquals("284613", ((EditText) main.findViewById(R.id.input_password)).getText().toString());
		tap(main.findViewById(R.id.magic_button));
		phone.waitFor(() -> "Logged in".equals(hint()));
		assertTrue(HotspotPortal.isOnline("201612345678"));
		assertEquals(LoginState2.LoginState.LOGIN_SUCCESS, LoginState2.getState());

		int sent = StatisticsReportTest.reportAlarmGoesOff(phone.app);
		JSONObject record = StatisticsReportTest.awaitReport(sent, "connectionInfo", "code", "0");
		assertEquals("ChinaNet", record.getString("ssid"));
		assertEquals("Login", record.getString("actionname"));
		assertTrue(record.getString("account"), record.getString("account").startsWith("201612345678@"));
	}

	/** A signed-in user's free login: the app server hands out a card, which logs in at the portal. */
	@Test
	public void freeLoginLogsIn() throws Exception {
		signIn("connect-tab-user", 100);
		onChinaNet();
		phone.waitFor(() -> panel().equals("Tap here / to log in"));
		assertEquals("100", ((TextView) main.findViewById(R.id.bean_text_view)).getText().toString());
		tap(main.findViewById(R.id.magic_button));
		phone.waitFor(() -> "Logged in".equals(hint()));
		HotspotServer.Wallet wallet = HotspotServer.wallet("connect-tab-user");
		assertTrue(HotspotPortal.isOnline(wallet.card));
		phone.waitFor(() -> wallet.startedAt > 0);
		// the server's answers come back under the app's own key
		assertEquals(2048, ((RSAPublicKey) RsaUtil.parsePublicKey(Base64.decode(Encryptor.getInstance().getKeyString(), Base64.DEFAULT)))
				.getModulus().bitLength());
	}

	/** Once logged in, the state panel's circle logs out at the portal. */
	@Test
	public void logoutLogsOut() {
		onChinaNet();
		tap(phone.shown("Account login"));
		((EditText) main.findViewById(R.id.input_account)).setText("201612345678");
		((EditText) main.findViewById(R.id.input_password)).setText("284613");
		tap(main.findViewById(R.id.magic_button));
		phone.waitFor(() -> HotspotPortal.isOnline("201612345678"));
		// logged in, the app turns to the find tab; the user comes back
		phone.waitFor(() -> ((RadioButton) main.findViewById(R.id.main_rb_tab2)).isChecked());
		tap(main.findViewById(R.id.main_rb_tab1));
		phone.waitFor(() -> main.findViewById(R.id.magic_button).isEnabled());
		tap(main.findViewById(R.id.magic_button));
		phone.waitFor(() -> !HotspotPortal.isOnline("201612345678"));
		phone.waitFor(() -> panel().equals("Tap here / to log in"));
	}

	/**
	 * The settings' auto-disconnect: with 30 minutes chosen, a login is logged off at the portal once they have passed;
	 * with Never, a login stays until 30 minutes are chosen.
	 */
	@Test
	public void autoDisconnectLogsOffAfterTheChosenMinutes() {
		onChinaNet();
		chooseAutoDisconnect("30 minutes");
		tap(phone.shown("Account login"));
		((EditText) main.findViewById(R.id.input_account)).setText("201612345678");
		((EditText) main.findViewById(R.id.input_password)).setText("284613");
		tap(main.findViewById(R.id.magic_button));
		phone.waitFor(() -> HotspotPortal.isOnline("201612345678"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
		phone.run(300);
		assertTrue(HotspotPortal.isOnline("201612345678"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		phone.waitFor(() -> !HotspotPortal.isOnline("201612345678"));
		// logged in, the app turned to the find tab; back on the connect tab, the panel offers the login again
		tap(main.findViewById(R.id.main_rb_tab1));
		phone.waitFor(() -> panel().equals("Tap here / to log in"));

		chooseAutoDisconnect("Never");
		tap(main.findViewById(R.id.magic_button));
		phone.waitFor(() -> HotspotPortal.isOnline("201612345678"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		phone.run(300);
		assertTrue(HotspotPortal.isOnline("201612345678"));
		// a choice made while logged in applies to the session
		chooseAutoDisconnect("30 minutes");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		phone.waitFor(() -> !HotspotPortal.isOnline("201612345678"));
	}

	/** The settings screen, opened over the main screen, takes this auto-disconnect choice; back to the main screen. */
	private void chooseAutoDisconnect(String choice) {
		phone.start(new Intent(phone.app, SettingActivity.class));
		tap(phone.shown("Disconnect automatically"));
		ListView choices = shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.distancees);
		shadowOf(choices).performItemClick(Arrays.asList(main.getResources().getStringArray(R.array.auto_disconnect_label)).indexOf(choice));
		tap(phone.shown("Back"));
	}

	/**
	 * On a roaming hotspot (ixtetor.xml: the other operators' hotspots) the account login goes through RoamingManager
	 * and the roaming SDK to the hotspot's portal, and the state panel logs out the same way.
	 */
	@Test
	public void accountLoginOnARoamingHotspotGoesThroughTheRoamingSdk() {
		onHotspot("CMCC", "ChinaNet");
		tap(phone.shown("Account login"));
		((EditText) main.findViewById(R.id.input_account)).setText("201612345678");
		((EditText) main.findViewById(R.id.input_password)).setText("284613");
		tap(main.findViewById(R.id.magic_button));
		phone.waitFor(() -> HotspotPortal.isOnline("201612345678"));
		// the service's login way: 502 is the roaming SDK's
		assertEquals(502, phone.app.getSharedPreferences("WLAN_LOGIN_INFOS", 0).getInt("WLAN_LOGIN_WAY", 0));

		phone.waitFor(() -> ((RadioButton) main.findViewById(R.id.main_rb_tab2)).isChecked());
		tap(main.findViewById(R.id.main_rb_tab1));
		phone.waitFor(() -> main.findViewById(R.id.magic_button).isEnabled());
		tap(main.findViewById(R.id.magic_button));
		phone.waitFor(() -> !HotspotPortal.isOnline("201612345678"));
	}

	/**
	 * A ChinaNet phone number gets its password by SMS (a hint, closed with OK, says so), which fills it in; the button
	 * then waits a minute.
	 */
	@Test
	public void smsPasswordButtonRequestsOne() {
		onChinaNet();
		tap(phone.shown("Account login"));
		((EditText) main.findViewById(R.id.input_account)).setText("18911112222");
		tap(main.findViewById(R.id.get_password));
		phone.waitFor(() -> phone.shown("Password requested: it will arrive by SMS") != null);
		assertFalse(main.findViewById(R.id.get_password).isEnabled());
		tap(dialog(HintDialog.class).findViewById(R.id.ok_action_layout));
		assertNull(dialog(HintDialog.class));

		String sms = HotspotPortal.lastSms("18911112222");
		phone.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { SmsPasswordTest.deliverPdu("10001", sms) }));
		phone.waitFor(() -> sms.contains("密码为" + ((EditText) main.findViewById(R.id.input_password)).getText() + "，"));
	}

	/** A password wait that the user cancelled stays behind on no screen: the next request shows its own wait. */
	@Test
	public void smsPasswordWaitShowsOnTheScreenThatAsks() {
		onChinaNet();
		tap(phone.shown("Account login"));
		((EditText) main.findViewById(R.id.input_account)).setText("18911112222");
		main.findViewById(R.id.get_password).performClick();
		dialog(ProgressDialog.class).cancel();
		phone.waitFor(() -> dialog(HintDialog.class) != null);
		tap(dialog(HintDialog.class).findViewById(R.id.ok_action_layout));
		phone.closeAll();

		onChinaNet();
		tap(phone.shown("Account login"));
		((EditText) main.findViewById(R.id.input_account)).setText("18933334444");
		main.findViewById(R.id.get_password).performClick();
		assertSame(main, ((ContextWrapper) dialog(ProgressDialog.class).getContext()).getBaseContext());
		phone.waitFor(() -> dialog(HintDialog.class) != null);
	}

	/**
	 * On a hotspot that is not an operator's, the server's float ad shows (the tab then turns to the find page), and so
	 * does the warning for a hotspot on the server's blacklist; free login asks a user who is not signed in to sign in.
	 */
	@Test
	public void floatAdAndHintsShowWhenTheCodeShowsThem() {
		AdServer.blacklist.add("02:00:00:00:00:10");
		try {
			phone.wifiInRange("Cafe", "ChinaNet").joinWifi("Cafe");
			main = phone.toMainScreen();
			phone.waitFor(() -> dialog(FloatAdDialog.class) != null && phone.shown("该热点当前信号较差") != null);
			tap(dialog(FloatAdDialog.class).findViewById(R.id.close_button));
			tap(phone.shown("稍后再试"));
		} finally {
			AdServer.blacklist.clear();
		}
		tap(main.findViewById(R.id.main_rb_tab1));
		phone.joinWifi("ChinaNet");
		phone.waitFor(() -> panel().equals("30 minutes free / Sign in to earn free time"));
		tap(main.findViewById(R.id.magic_button));
		assertNotNull(phone.shown("Log in to your account to surf for free."));
		tap(phone.shown("OK"));
		phone.runUntil(LoginFace.class, 2000);
	}

	/** Free login with too few beans offers to earn some (none left) or to buy time (under ten). */
	@Test
	public void freeLoginWithTooFewBeansOffersToEarnOrBuyTime() {
		signIn("connect-tab-user", 0);
		onChinaNet();
		tap(main.findViewById(R.id.magic_button));
		tap(phone.shown("OK"));
		phone.waitFor(() -> ((RadioButton) main.findViewById(R.id.main_rb_tab3)).isChecked());

		signIn("connect-tab-user", 9);
		tap(main.findViewById(R.id.main_rb_tab1));
		tap(main.findViewById(R.id.magic_button));
		assertNotNull(phone.shown("Your free time is nearly used up. Buy a time card?"));
		tap(phone.shown("OK"));
		phone.runUntil(BuyTimeCardActivity.class, 2000);
		assertTrue(HotspotServer.wallet("connect-tab-user").card == null);
	}

	/** The main screen with the phone just joined to ChinaNet, its login choice shown. */
	private void onChinaNet() {
		onHotspot("ChinaNet", "CMCC");
	}

	/** The main screen with the phone just joined to the first of these hotspots in range, its login choice shown. */
	private void onHotspot(String... inRange) {
		phone.wifiInRange(inRange);
		main = phone.toMainScreen();
		phone.waitFor(() -> phone.shown(inRange[0]) != null);
		phone.joinWifi(inRange[0]);
		phone.waitFor(() -> phone.shown("Account login") != null);
	}

	/** A user signed in as the login screen leaves it: the session token and the beans. */
	private static void signIn(String token, int beans) {
		PrefsCache.getInstance().setSessionId(token);
		PrefsCache.getInstance().setType(beans);
	}

	/** The state panel's two lines. */
	private String panel() {
		return ((TextView) main.findViewById(R.id.first_line)).getText() + " / "
				+ ((TextView) main.findViewById(R.id.second_line)).getText();
	}

	/** The text of the hint that the main screen pops up (one popup, shown again for each hint), or null. */
	private String hint() {
		PopupWindow latest = shadowOf(phone.app).getLatestPopupWindow();
		if (latest != null && latest.getContentView().findViewById(R.id.hint_text) != null) {
			hintPopup = latest;
		}
		return hintPopup == null || !hintPopup.isShowing() ? null
				: ((TextView) hintPopup.getContentView().findViewById(R.id.hint_text)).getText().toString();
	}

	/** The texts shown in the hotspot list, from its first section title on. */
	private List<String> listTexts() {
		List<String> texts = Phone.texts(main.findViewById(R.id.id_recycler_view));
		return texts.subList(texts.indexOf("Operator hotspots"), texts.size());
	}

	/** The hint under a hotspot's name in the list. */
	private String hintOf(String ssid) {
		return ((TextView) phone.shown(ssid).findViewById(R.id.wifi_item_hint)).getText().toString();
	}

	private Dialog dialog(Class<? extends Dialog> type) {
		for (Dialog d : Phone.dialogs()) {
			if (type.isInstance(d)) {
				return d;
			}
		}
		return null;
	}

	/** A user's tap: only on a view that is shown and enabled. */
	private void tap(View view) {
		assertNotNull(view);
		assertTrue(view + " shown " + view.isShown() + " enabled " + view.isEnabled(), view.isShown() && view.isEnabled());
		view.performClick();
		phone.run(300);
	}
}
