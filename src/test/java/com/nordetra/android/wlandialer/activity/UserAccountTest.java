package com.nordetra.android.wlandialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.PropertyDetailActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.entity.MyLoginEntity;
import com.nordetra.android.wlandialer.fragment.ConnectFragment;
import com.nordetra.android.wlandialer.util.ProvinceMapper;
import com.nordetra.android.wlandialer.util.WlandialerDbHelper;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.android.wlandialer.wifi.Account;
import com.nordetra.wlandialer.Capi;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import standin.HotspotPortal;
import standin.StandInNetwork;
import standin.UserServer;

/**
 * The user's account through its screens, from the app's start: the connect tab's "mine" button opens the user
 * centre, whose entries open the login screen (with registration and the password reset), the profile once the
 * user is signed in, feedback and the saved hotspot accounts, which the connect tab then logs in with. The app's server is the stand-in network's; an
 * SMS it sends is read from its outbox, as the user reads the phone's messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UserAccountTest {
	private Phone phone;

	/** A new install. */
	@Before
	public void newInstall() throws Exception {
		StandInNetwork.start();
		Phone.freshProcess();
		phone = new Phone();
	}

	/** Starts the app (its guide seen on an earlier run); the connect tab's "mine" button opens the user centre. */
	private MainActivity openUserCentre() {
		MainActivity main = phone.toMainScreen();
		((CustTitle) connectTab(main).findViewById(R.id.title_layout)).leftLayout.performClick();
		phone.runUntil(MyLoginActivity.class, 3000);
		return main;
	}

	private static View connectTab(MainActivity main) {
		for (Fragment page : main.getSupportFragmentManager().getFragments()) {
			if (page instanceof ConnectFragment) {
				return page.getView();
			}
		}
		throw new AssertionError("no connect tab");
	}

	@Test
	public void newUserRegistersFromTheUserCentre() {
		openUserCentre();
		tapItem(MyLoginEntity.TYPE_LOGIN);
		phone.runUntil(LoginFace.class, 3000);
		click(R.id.register);
		phone.runUntil(RegisterActivity.class, 3000);
		register("13800000001", "secret12");

		phone.runUntil(MyLoginActivity.class, 5000);
		UserServer.User user = UserServer.user(PrefsCache.getInstance().getSessionId());
		assertEquals("13800000001", user.phone);
		assertEquals(user.wallet().beans, PrefsCache.getInstance().getType());
		String centre = phone.describeTop();
		assertTrue(centre, centre.contains("13800000001"));
	}

	@Test
	public void registeredUserLogsInWithItsPasswordOnly() {
		signedOutAfterRegistering("13800000002");

		logIn("13800000002", "secret13");
		assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
		assertFalse(PrefsCache.getInstance().hasSessionId());
		assertTrue(phone.top() instanceof LoginFace);

		logIn("13800000002", "secret12");
		phone.runUntil(MyLoginActivity.class, 3000);
		assertEquals("13800000002", UserServer.user(PrefsCache.getInstance().getSessionId()).phone);
	}

	@Test
	public void signedInUserCompletesTheProfile() {
		openUserCentre();
		registerFromUserCentre("13800000003", "secret12");
		tapItem(MyLoginEntity.TYPE_LOGIN);
		phone.runUntil(UserInfoActivity.class, 3000);
		phone.run(1000);
		click(R.id.female);
		click(R.id.thirty);
		click(R.id.work);
		((CustTitle) phone.top().findViewById(R.id.user_info_title)).rightLayout.performClick();
		phone.runUntil(MyLoginActivity.class, 5000);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		tapItem(MyLoginEntity.TYPE_LOGIN);
		phone.runUntil(UserInfoActivity.class, 3000);
		phone.run(1000);
		assertTrue(((RadioButton) phone.top().findViewById(R.id.female)).isChecked());
		assertTrue(((RadioButton) phone.top().findViewById(R.id.thirty)).isChecked());
		assertTrue(((RadioButton) phone.top().findViewById(R.id.work)).isChecked());
	}

	@Test
	public void userSendsFeedback() {
		openUserCentre();
		tapItem(MyLoginEntity.TYPE_FEEDBACK);
		phone.runUntil(FeedBackActivity.class, 3000);
		CustTitle title = phone.top().findViewById(R.id.feedback_title);
		title.rightText.performClick();
		phone.run(500);
		assertEquals(phone.app.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast());

		type(R.id.feedback_text, "The login page loads slowly at the station");
		type(R.id.feedback_phone, "13800000004");
		title.rightText.performClick();
		phone.runUntil(MyLoginActivity.class, 5000);
		JSONObject sent = UserServer.feedback().get(UserServer.feedback().size() - 1);
		assertEquals("The login page loads slowly at the station", sent.optString("content"));
		assertEquals("13800000004", sent.optString("cphone"));
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() {
		signedOutAfterRegistering("13800000005");
		click(R.id.forget_pw);
		phone.runUntil(ForgetPasswordActivity.class, 3000);
		type(R.id.forget_password_telnum, "13800000005");
		click(R.id.forget_password_getcode);
		phone.run(1500);
		type(R.id.forget_password_code, smsCode("13800000005"));
		type(R.id.forget_password_password, "newpass34");
		type(R.id.forget_password_password_again, "newpass34");
		click(R.id.forget_password_login);
		phone.runUntil(LoginFace.class, 5000);

		logIn("13800000005", "secret12");
		assertFalse(PrefsCache.getInstance().hasSessionId());
		logIn("13800000005", "newpass34");
		assertTrue(PrefsCache.getInstance().hasSessionId());
	}

	@Test
	public void emptyOrMalformedPhoneNumbersAreRefusedBeforeAnythingIsSent() {
		openUserCentre();
		tapItem(MyLoginEntity.TYPE_LOGIN);
		phone.runUntil(LoginFace.class, 3000);
		click(R.id.login);
		assertEquals(phone.app.getString(R.string.user_register_PU), ShadowToast.getTextOfLatestToast());

		click(R.id.register);
		phone.runUntil(RegisterActivity.class, 3000);
		String wrongNumber = phone.app.getString(R.string.input_phone);
		for (String number : new String[] { "", "1380000", "23800000006" }) {
			ShadowToast.reset();
			type(R.id.et_telnum, number);
			click(R.id.btn_getcode);
			phone.run(300);
			assertEquals(wrongNumber, ShadowToast.getTextOfLatestToast());
			assertNull(UserServer.lastSms(number));
		}
		type(R.id.et_code, "1234");
		type(R.id.et_password, "secret12");
		type(R.id.et_password_again, "secret12");
		click(R.id.btn_login);
		phone.run(300);
		assertEquals(wrongNumber, ShadowToast.getTextOfLatestToast());
		assertFalse(PrefsCache.getInstance().hasSessionId());

		phone.top().finish();
		phone.runUntil(LoginFace.class, 3000);
		click(R.id.forget_pw);
		phone.runUntil(ForgetPasswordActivity.class, 3000);
		ShadowToast.reset();
		click(R.id.forget_password_getcode);
		assertEquals(wrongNumber, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongCodeAndRegisteredNumberAreRefused() {
		signedOutAfterRegistering("13800000007");
		click(R.id.register);
		phone.runUntil(RegisterActivity.class, 3000);
		type(R.id.et_telnum, "13800000008");
		click(R.id.btn_getcode);
		phone.run(1500);
		String code = smsCode("13800000008");
		type(R.id.et_code, code.equals("0000") ? "1111" : "0000");
		type(R.id.et_password, "secret12");
		type(R.id.et_password_again, "secret12");
		click(R.id.btn_login);
		phone.run(1500);
		assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
		assertFalse(PrefsCache.getInstance().hasSessionId());

		type(R.id.et_telnum, "13800000007");
		click(R.id.btn_login);
		phone.run(1500);
		assertTrue(phone.describeTop().contains(phone.app.getString(R.string.phone_have_register)));
		assertFalse(PrefsCache.getInstance().hasSessionId());
	}

	@Test
	public void userOfTheOldVersionSetsAPasswordFirst() throws Exception {
		String oldUser = new JSONObject().put("phone", "13800000009").put("score", 40).toString();
		phone.app.getSharedPreferences("WLAN_LOGIN_INFOS", 0).edit()
				.putString("user_info", new Capi().ae(phone.app, oldUser)).commit();
		openUserCentre();
		tapItem(MyLoginEntity.TYPE_LOGIN);
		phone.runUntil(RegisterActivity.class, 3000);
		assertEquals("13800000009", ((EditText) phone.top().findViewById(R.id.et_telnum)).getText().toString());
		assertTrue(phone.describeTop().contains(phone.app.getString(R.string.set_password)));

		click(R.id.btn_login_face);
		phone.runUntil(LoginFace.class, 3000);
		assertEquals("", phone.app.getSharedPreferences("WLAN_LOGIN_INFOS", 0).getString("user_info", ""));
	}

	@Test
	public void savedHotspotAccountIsEditedAndDeleted() {
		LocalDataDao.saveAccount(new Account("201612345678", "284613", "wlan.sck.chntel.com", -1));
		openUserCentre();
		tapItem(MyLoginEntity.TYPE_ACCOUNT);
		phone.runUntil(AccountActivity.class, 3000);
		phone.run(1500);
		String list = phone.describeTop();
		assertTrue(list, list.contains("201612345678\n  " + phone.app.getString(R.string.not_expired)));

		((CustTitle) phone.top().findViewById(R.id.title)).rightLayout.performClick();
		phone.run(100);
		accountRow(0).findViewById(R.id.modification).performClick();
		phone.runUntil(AccountSetActivity.class, 3000);
		assertEquals("284613", ((EditText) phone.top().findViewById(R.id.input_password)).getText().toString());
		type(R.id.input_password, "538214");
		click(R.id.attribute_detail);
		GridView provinces = Phone.dialogs().get(Phone.dialogs().size() - 1).findViewById(R.id.gv_province_list);
		provinces.performItemClick(null, 2, 2);
		ProvinceMapper.Province picked = ProvinceMapper.getInstance().getProvinces().get(2);
		assertTrue(phone.describeTop().contains(picked.name));
		((CustTitle) phone.top().findViewById(R.id.cust_title)).rightLayout.performClick();
		phone.runUntil(AccountActivity.class, 3000);
		assertEquals(1, LocalDataDao.getAccounts().size());
		assertEquals("538214", LocalDataDao.getAccounts().get(0).getPassword());
		assertEquals(picked.phsDomain.code, LocalDataDao.getAccounts().get(0).getDomain());

		((CustTitle) phone.top().findViewById(R.id.title)).rightLayout.performClick();
		phone.run(100);
		accountRow(0).findViewById(R.id.delete).performClick();
		phone.run(300);
		assertEquals(0, LocalDataDao.getAccounts().size());
		assertFalse(phone.describeTop().contains("201612345678"));
	}

	@Test
	public void theServerRefusesTheBeansHistoryOfASessionItDoesNotKnow() {
		PrefsCache.getInstance().setCardNo("13800000020");
		PrefsCache.getInstance().setSessionId("0123456789abcdef0123456789abcdef");
		openUserCentre();
		tapItem(MyLoginEntity.TYPE_MY_TICKETS);
		PropertyDetailActivity history = phone.runUntil(PropertyDetailActivity.class, 3000);
		phone.waitFor(() -> "Please sign in".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("Beans: ", "0", "Refresh"), Phone.texts(history.findViewById(R.id.tab_scorehistory_layout)));
	}

	@Test
	public void accountsOfTheOldVersionMoveToTheSavedAccounts() {
		Capi capi = new Capi();
		ContentValues old = new ContentValues();
		old.put("phoneNum", capi.ae(phone.app, "201612345678"));
		old.put("pwd", capi.ae(phone.app, "284613"));
		old.put("ssid", "ChinaNet");
		WlandialerDbHelper.getInstance(phone.app).getWritableDatabase().insert("wlandialer_account", null, old);
		openUserCentre();
		tapItem(MyLoginEntity.TYPE_ACCOUNT);
		phone.runUntil(AccountActivity.class, 3000);
		assertEquals(1, LocalDataDao.getAccounts().size());
		assertEquals("284613", LocalDataDao.getAccounts().get(0).getPassword());
		assertTrue(phone.describeTop().contains("201612345678"));
		assertEquals(0, WlandialerDbHelper.getInstance(phone.app).queryAccounts("ChinaNet").size());
	}

	@Test
	public void anExpiredCardIsMarkedSo() {
		UserServer.setCardExpiry("201612345678", System.currentTimeMillis() - 1000);
		try {
			LocalDataDao.saveAccount(new Account("201612345678", "284613", "wlan.sck.chntel.com", -1));
			openUserCentre();
			tapItem(MyLoginEntity.TYPE_ACCOUNT);
			phone.runUntil(AccountActivity.class, 3000);
			phone.run(1500);
			String list = phone.describeTop();
			assertTrue(list, list.contains("201612345678\n  " + phone.app.getString(R.string.expired)));
		} finally {
			UserServer.setCardExpiry("201612345678", Long.MAX_VALUE);
		}
	}

	@Test
	public void accountsThatTheDialerCannotUseAreNotSaved() {
		openUserCentre();
		tapItem(MyLoginEntity.TYPE_ACCOUNT);
		phone.runUntil(AccountActivity.class, 3000);
		accountRow(0).findViewById(R.id.add_new_account).performClick();
		phone.runUntil(AccountSetActivity.class, 3000);
		String[][] refused = { { "", "284613", phone.app.getString(R.string.input_account) },
				{ "1891234567", "284613", phone.app.getString(R.string.input_time_account) },
				{ "201612345678", "", phone.app.getString(R.string.input_password) },
				{ "201612345678", "666666", phone.app.getString(R.string.weak_pw_hint) } };
		for (String[] account : refused) {
			type(R.id.input_account, account[0]);
			type(R.id.input_password, account[1]);
			((CustTitle) phone.top().findViewById(R.id.cust_title)).rightLayout.performClick();
			phone.run(100);
			assertEquals(account[2], ShadowToast.getTextOfLatestToast());
			assertTrue(phone.top() instanceof AccountSetActivity);
		}
		assertEquals(0, LocalDataDao.getAccounts().size());
	}

	@Test
	public void cardPasswordIsResetForASignedInUserOnly() {
		openUserCentre();
		tapItem(MyLoginEntity.TYPE_ACCOUNT);
		phone.runUntil(AccountActivity.class, 3000);
		accountRow(0).findViewById(R.id.add_new_account).performClick();
		phone.runUntil(AccountSetActivity.class, 3000);
		type(R.id.input_account, "201612345678");
		click(R.id.action_reset_pwd);
		phone.runUntil(LoginFace.class, 3000);
		assertEquals(phone.app.getString(R.string.sign_no_login), ShadowToast.getTextOfLatestToast());

		click(R.id.register);
		phone.runUntil(RegisterActivity.class, 3000);
		register("13800000010", "secret12");
		phone.runUntil(AccountSetActivity.class, 5000);
		try {
			click(R.id.action_reset_pwd);
			phone.run(1500);
			String sms = UserServer.lastSms("13800000010");
			assertTrue(sms, sms.startsWith("The new password of card 201612345678 is "));
			assertEquals("The new password is sent by SMS to 13800000010", ShadowToast.getTextOfLatestToast());
		} finally {
			UserServer.setCardPassword("201612345678", "284613");
		}
	}

	@Test
	public void accountAddedInTheUserCentreLogsInFromTheConnectTab() throws Exception {
		HotspotPortal.endSession();
		phone.wifiInRange("ChinaNet");
		MainActivity main = openUserCentre();
		tapItem(MyLoginEntity.TYPE_ACCOUNT);
		phone.runUntil(AccountActivity.class, 3000);
		accountRow(0).findViewById(R.id.add_new_account).performClick();
		phone.runUntil(AccountSetActivity.class, 3000);
		type(R.id.input_account, "201612345678");
		type(R.id.input_password, "284613");
		((CustTitle) phone.top().findViewById(R.id.cust_title)).rightLayout.performClick();
		phone.runUntil(AccountActivity.class, 3000).finish();
		phone.runUntil(MyLoginActivity.class, 3000).finish();
		phone.runUntil(MainActivity.class, 3000);

		phone.joinWifi("ChinaNet");
		phone.waitFor(() -> phone.shown("Account login") != null);
		View tab = connectTab(main);
		tab.findViewById(R.id.phone_login_layout).performClick();
		phone.run(500);
		tab.findViewById(R.id.recent_account).performClick();
		ListView accounts = shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.account_list_view);
		assertEquals(1, accounts.getAdapter().getCount());
		accounts.getAdapter().getView(0, null, accounts).performClick();
		View panel = tab.findViewById(R.id.login_panel_phone);
		assertEquals("201612345678", ((EditText) panel.findViewById(R.id.input_account)).getText().toString());
		tab.findViewById(R.id.magic_button).performClick();
		phone.waitFor(() -> HotspotPortal.isOnline("201612345678"));
		HotspotPortal.endSession();
	}

	/** A user registered from the user centre, then signed out, on the login screen. */
	private void signedOutAfterRegistering(String number) {
		openUserCentre();
		registerFromUserCentre(number, "secret12");
		PrefsCache.getInstance().setSessionId("");
		tapItem(MyLoginEntity.TYPE_LOGIN);
		phone.runUntil(LoginFace.class, 3000);
	}

	/** Registers a new user from the user centre, which the user is back in, signed in, afterwards. */
	private void registerFromUserCentre(String number, String password) {
		tapItem(MyLoginEntity.TYPE_LOGIN);
		phone.runUntil(LoginFace.class, 3000);
		click(R.id.register);
		phone.runUntil(RegisterActivity.class, 3000);
		register(number, password);
		phone.runUntil(MyLoginActivity.class, 5000);
	}

	private void register(String number, String password) {
		type(R.id.et_telnum, number);
		click(R.id.btn_getcode);
		phone.run(1500);
		type(R.id.et_code, smsCode(number));
		type(R.id.et_password, password);
		type(R.id.et_password_again, password);
		click(R.id.btn_login);
		phone.run(1500);
	}

	private void logIn(String number, String password) {
		type(R.id.user_name, number);
		type(R.id.user_pw, password);
		click(R.id.login);
		phone.run(1500);
	}

	/** The code in the last SMS the app's server sent to the number. */
	private static String smsCode(String number) {
		String sms = UserServer.lastSms(number);
		return sms.substring(sms.length() - 4);
	}

	/** The saved-accounts list's row at a position (the last row is the add button). */
	private View accountRow(int position) {
		RecyclerView list = phone.top().findViewById(R.id.account_list);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Taps the user centre's entry of the given type. */
	private void tapItem(int type) {
		RecyclerView list = phone.top().findViewById(R.id.my_login_list);
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			if (list.getAdapter().getItemViewType(i) == type) {
				list.scrollToPosition(i);
				phone.run(100);
				list.findViewHolderForAdapterPosition(i).itemView.performClick();
				phone.run(100);
				return;
			}
		}
		throw new AssertionError("no entry of type " + type);
	}

	private void click(int id) {
		phone.top().findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) phone.top().findViewById(id)).setText(text);
	}
}
