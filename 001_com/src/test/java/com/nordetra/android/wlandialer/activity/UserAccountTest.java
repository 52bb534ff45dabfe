package com.nordetra.android.wlandialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.entity.MyLoginEntity;
import com.nordetra.android.wlandialer.util.NordetraDbHelper;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.wlandialer.Capi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.StandInNetwork;
import standin.UserServer;

/**
 * The user's account through its screens: the user centre opens the login screen, which opens registration and
 * the password reset, and once the user is signed in, the profile. The app's server is the stand-in network's; an
 * SMS it sends is read from its outbox, as the user reads the phone's messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UserAccountTest {
	private Phone phone;

	/**
	 * A new install's first process: the app's database and session cache start anew (Robolectric keeps static
	 * fields from one test to the next).
	 */
	@Before
	public void start() throws Exception {
		StandInNetwork.start();
		set(PrefsCache.class, "instance", null);
		set(NordetraDbHelper.class, "instance", null);
		set(LocalDataDao.class, "dbHelper", NordetraDbHelper.getInstance());
		phone = new Phone();
		phone.open(new Intent(phone.app, MyLoginActivity.class)).run(300);
	}

	@Test
	public void newUserRegistersFromTheUserCentre() {
		tapItem(MyLoginEntity.TYPE_LOGIN);
		phone.runUntil(LoginFace.class, 3000);
		click(R.id.register);
		phone.runUntil(RegisterActivity.class, 3000);
		register("13800000001", "secret12");

		phone.runUntil(MyLoginActivity.class, 5000);
		assertTrue(PrefsCache.getInstance().hasSessionId());
		assertEquals(UserServer.user(PrefsCache.getInstance().getSessionId()).phone, "13800000001");
		String centre = phone.describeTop();
		assertTrue(centre, centre.contains("100\n  Beans"));
	}

	@Test
	public void registeredUserLogsInWithItsPasswordOnly() {
		registerFromUserCentre("13800000002", "secret12");
		PrefsCache.getInstance().setSessionId("");
		tapItem(MyLoginEntity.TYPE_LOGIN);
		phone.runUntil(LoginFace.class, 3000);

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
		tapItem(MyLoginEntity.TYPE_FEEDBACK);
		phone.runUntil(FeedBackActivity.class, 3000);
		CustTitle title = phone.top().findViewById(R.id.feedback_title);
		title.rightText.performClick();
		phone.run(500);
		assertEquals(phone.app.getString(R.string.input_feedback), ShadowToast.getTextOfLatestToast());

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
		registerFromUserCentre("13800000005", "secret12");
		PrefsCache.getInstance().setSessionId("");
		tapItem(MyLoginEntity.TYPE_LOGIN);
		phone.runUntil(LoginFace.class, 3000);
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
		registerFromUserCentre("13800000007", "secret12");
		PrefsCache.getInstance().setSessionId("");
		tapItem(MyLoginEntity.TYPE_LOGIN);
		phone.runUntil(LoginFace.class, 3000);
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
		tapItem(MyLoginEntity.TYPE_LOGIN);
		phone.runUntil(RegisterActivity.class, 3000);
		assertEquals("13800000009", ((EditText) phone.top().findViewById(R.id.et_telnum)).getText().toString());
		assertTrue(phone.describeTop().contains(phone.app.getString(R.string.set_password)));

		click(R.id.btn_login_face);
		phone.runUntil(LoginFace.class, 3000);
		assertEquals("", phone.app.getSharedPreferences("WLAN_LOGIN_INFOS", 0).getString("user_info", ""));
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

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private void click(int id) {
		phone.top().findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) phone.top().findViewById(id)).setText(text);
	}
}
