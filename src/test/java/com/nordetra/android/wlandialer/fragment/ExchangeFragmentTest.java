package com.nordetra.android.wlandialer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordetra.android.wlandialer.ExchangeHistoryActivity;
import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.PropertyDetailActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.EarnBeanMoreActivity;
import com.nordetra.android.wlandialer.activity.LoginFace;
import com.nordetra.android.wlandialer.activity.MainActivity;
import com.nordetra.android.wlandialer.activity.MyLoginActivity;
import com.nordetra.android.wlandialer.activity.RecommandGameActivity;
import com.nordetra.android.wlandialer.activity.RegisterActivity;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.view.AnimDownloadProgressButton;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInNetwork;
import standin.UserServer;

/** The exchange tab of the main screen, as a user reaches it from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExchangeFragmentTest {
	private Phone phone;

	/** A new install's first process. */
	@Before
	public void start() throws Exception {
		StandInNetwork.start();
		Phone.freshProcess();
		phone = new Phone();
	}

	/** Starts the app (its guide seen on an earlier run), closes the main screen's notice and opens the exchange tab. */
	private MainActivity openExchangeTab() {
		MainActivity main = phone.toMainScreen();
		phone.run(300);
		for (Dialog notice : Phone.dialogs()) {
			notice.findViewById(R.id.newversion_close).performClick();
		}
		main.findViewById(R.id.main_rb_tab3).performClick();
		phone.waitFor(() -> phone.shown("Time cards") != null);
		return main;
	}

	/** The row of a list that holds this view. */
	private static View row(View view) {
		while (!(view.getParent() instanceof RecyclerView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static String title(Dialog dialog) {
		View title = dialog == null ? null : dialog.findViewById(R.id.dialog_tv_title);
		return title == null ? null : ((TextView) title).getText().toString();
	}

	private static Dialog dialog() {
		return Phone.dialogs().isEmpty() ? null : Phone.dialogs().get(Phone.dialogs().size() - 1);
	}

	/** Taps a goods item and then the exchange button of the dialog that asks; waits for the server's answer. */
	private void exchange(String goods) {
		row(phone.shown(goods)).performClick();
		Dialog ask = dialog();
		assertEquals("Use 100 beans+0 tickets", title(ask));
		ShadowToast.reset();
		ask.findViewById(R.id.dialog_tv_nagtivebutton).performClick();
		phone.waitFor(() -> ShadowToast.getLatestToast() != null || "Exchanged".equals(title(dialog())));
	}

	/** Registers a new user on the login screen on top, reading the code the server sends by SMS; returns the token. */
	private String register(String number) {
		phone.runUntil(LoginFace.class, 3000).findViewById(R.id.register).performClick();
		RegisterActivity form = phone.runUntil(RegisterActivity.class, 3000);
		((EditText) form.findViewById(R.id.et_telnum)).setText(number);
		form.findViewById(R.id.btn_getcode).performClick();
		phone.run(1000);
		String sms = UserServer.lastSms(number);
		((EditText) form.findViewById(R.id.et_code)).setText(sms.substring(sms.length() - 4));
		((EditText) form.findViewById(R.id.et_password)).setText("secret12");
		((EditText) form.findViewById(R.id.et_password_again)).setText("secret12");
		form.findViewById(R.id.btn_login).performClick();
		phone.runUntil(MainActivity.class, 5000);
		assertEquals(number, UserServer.user(PrefsCache.getInstance().getSessionId()).phone);
		return PrefsCache.getInstance().getSessionId();
	}

	@Test
	public void listsTheGoodsTheServerOffers() throws Exception {
		openExchangeTab();

		for (String shown : new String[] { "Time cards", "1-hour Wi-Fi card", "100 beans+0 tickets", "5-hour Wi-Fi card",
				"Data cards", "100 MB data card", "Goods", "Travel mug", "800 beans+0 tickets" }) {
			assertNotNull(shown, phone.shown(shown));
		}
	}

	@Test
	public void anExchangeAsksToLogInThenSpendsBeansOrIsRefusedForTooFew() throws Exception {
		openExchangeTab();
		row(phone.shown("1-hour Wi-Fi card")).performClick();
		assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
		phone.run(200);
		String token = register("13900000001");
		assertEquals(100, UserServer.user(token).wallet().beans);

		exchange("1-hour Wi-Fi card");
		assertEquals("Exchanged", title(dialog()));
		assertEquals(0, UserServer.user(token).wallet().beans);

		Dialog done = dialog();
		done.findViewById(R.id.dialog_tv_positivebutton).performClick();
		phone.waitFor(() -> !done.isShowing());
		exchange("1-hour Wi-Fi card");
		assertEquals("Not enough beans: 1-hour Wi-Fi card needs 100, you have 0", ShadowToast.getTextOfLatestToast());
		assertEquals(0, UserServer.user(token).wallet().beans);
	}

	@Test
	public void afterAnExchangeGoNowLeadsToTheUserCentreWhoseBeansRowListsTheBeansMovementsAndTheExchangeHistoryListsItsCard()
			throws Exception {
		openExchangeTab();
		row(phone.shown("1-hour Wi-Fi card")).performClick();
		phone.run(200);
		register("13900000003");
		exchange("1-hour Wi-Fi card");
		dialog().findViewById(R.id.dialog_tv_nagtivebutton).performClick();
		phone.runUntil(MyLoginActivity.class, 3000);

		phone.shown("Beans").performClick();
		PropertyDetailActivity history = phone.runUntil(PropertyDetailActivity.class, 3000);
		phone.waitFor(() -> phone.shown("Registration bonus") != null);
		List<String> beans = Phone.texts(history.findViewById(R.id.tab_scorehistory_layout));
		assertEquals(Arrays.asList("Beans: ", "0", "1-hour Wi-Fi card", "-100", "Registration bonus", "+100"),
				beans.stream().filter(text -> !text.matches("\\d{4}-.*")).collect(Collectors.toList()));
		assertEquals(0, PrefsCache.getInstance().getType());

		phone.shown("Tickets").performClick();
		assertNull(phone.shown("Registration bonus"));
		assertNotNull(phone.shown("No tickets yet"));

		phone.start(new Intent(phone.app, ExchangeHistoryActivity.class));
		phone.waitFor(() -> phone.shown("1-hour Wi-Fi card") != null);
		assertNotNull(phone.shown("100 beans"));
		TextView card = phone.top().findViewById(R.id.content);
		assertTrue(card.getText().toString(), card.getText().toString().matches("Card \\d{12} password \\d{6}"));
	}

	/**
	 * An app of the earn list downloads to the install step; its install report names its op under a blank key (hidden
	 * in the first commit), so the server refuses it and the user keeps the beans of registration.
	 */
	@Test
	public void anAppOfTheEarnListDownloadsWithProgressToTheInstallStep() throws Exception {
		MainActivity main = openExchangeTab();
		row(phone.shown("1-hour Wi-Fi card")).performClick();
		phone.run(200);
		String token = register("13900000002");
		main.findViewById(R.id.change_main_bean).performClick();
		phone.waitFor(() -> phone.shown("Street Racer") != null);
		assertNotNull(phone.shown("Earn 50 beans"));

		row(phone.shown("Street Racer")).performClick();
		RecommandGameActivity game = phone.runUntil(RecommandGameActivity.class, 3000);
		AnimDownloadProgressButton button = game.findViewById(R.id.recommand_game_load);
		assertEquals("Download", button.getText().toString());
		button.performClick();

		Phone.idleUntil(() -> shadowOf(phone.app).peekNextStartedActivity() != null);
		Intent install = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("12.apk", apk.getName());
		assertTrue(apk.length() > 40 * 1024);
		assertEquals(apk.length(), button.getProgress());
		assertEquals("Open", button.getText().toString());
		assertEquals(100, UserServer.user(token).wallet().beans);
	}

	@Test
	public void moreAppsListsTheWholeSection() throws Exception {
		MainActivity main = openExchangeTab();
		main.findViewById(R.id.change_main_bean).performClick();
		phone.waitFor(() -> phone.shown("Block Puzzle") != null);
		assertNull(phone.shown("Word Hunt"));

		row(phone.shown("Games")).findViewById(R.id.earn_bean_fragment_item_foot).performClick();
		phone.runUntil(EarnBeanMoreActivity.class, 3000);

		phone.waitFor(() -> phone.shown("Word Hunt") != null);
		for (String app : new String[] { "Block Puzzle", "Street Racer", "Pocket Chess", "20 KB" }) {
			assertNotNull(app, phone.shown(app));
		}
		assertNull(phone.shown("Torch"));
	}
}
