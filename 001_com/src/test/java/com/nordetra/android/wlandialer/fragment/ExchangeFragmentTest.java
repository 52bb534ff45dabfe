package com.nordetra.android.wlandialer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.EarnBeanMoreActivity;
import com.nordetra.android.wlandialer.activity.LoginFace;
import com.nordetra.android.wlandialer.activity.RecommandGameActivity;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.view.AnimDownloadProgressButton;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HotspotServer;
import standin.StandInNetwork;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExchangeFragmentTest {
	@Before
	public void setUp() throws Exception {
		StandInNetwork.start();
	}

	/** Signs out, so that the next tests start as the app does. */
	@After
	public void tearDown() {
		signIn("");
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Signs a user in as the login screen leaves it: the app keeps the session token it sends with its requests. */
	private static String signIn(String token) {
		PrefsCache.getInstance().setSessionId(token);
		return token;
	}

	/** Opens the exchange tab and waits until its list of goods has loaded. */
	private static Activity openExchangeTab() throws InterruptedException {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ExchangeFragment()).commitNow();
		waitFor(() -> find(activity.getWindow().getDecorView(), "Time cards") != null);
		return activity;
	}

	/** The shown view whose text is this, or null. */
	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row of a list that holds this view. */
	private static View row(View view) {
		while (!(view.getParent() instanceof RecyclerView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static Dialog shownDialog() {
		Dialog shown = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				shown = dialog;
			}
		}
		return shown;
	}

	private static String title(Dialog dialog) {
		View title = dialog == null ? null : dialog.findViewById(R.id.dialog_tv_title);
		return title == null ? null : ((TextView) title).getText().toString();
	}

	/** Taps a goods item and then the exchange button of the dialog that asks. */
	private static void exchange(Activity tab, String goods) throws InterruptedException {
		row(find(tab.getWindow().getDecorView(), goods)).performClick();
		Dialog ask = shownDialog();
		assertEquals("Use 100 beans+0 tickets", title(ask));
		ShadowToast.reset();
		ask.findViewById(R.id.dialog_tv_nagtivebutton).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null || "Exchanged".equals(title(shownDialog())));
	}

	@Test
	public void listsTheGoodsTheServerOffers() throws Exception {
		View screen = openExchangeTab().getWindow().getDecorView();

		for (String shown : new String[] { "Time cards", "1-hour Wi-Fi card", "100 beans+0 tickets", "5-hour Wi-Fi card",
				"Data cards", "100 MB data card", "Goods", "Travel mug", "800 beans+0 tickets" }) {
			assertNotNull(shown, find(screen, shown));
		}
	}

	@Test
	public void anExchangeSpendsBeansOrIsRefusedForTooFew() throws Exception {
		String token = signIn("exchange-user");
		Activity tab = openExchangeTab();
		assertEquals(100, HotspotServer.wallet(token).beans);

		exchange(tab, "1-hour Wi-Fi card");
		assertEquals("Exchanged", title(shownDialog()));
		assertEquals(0, HotspotServer.wallet(token).beans);

		Dialog done = shownDialog();
		done.findViewById(R.id.dialog_tv_positivebutton).performClick();
		waitFor(() -> !done.isShowing());
		exchange(tab, "1-hour Wi-Fi card");
		assertEquals("Not enough beans: 1-hour Wi-Fi card needs 100, you have 0", ShadowToast.getTextOfLatestToast());
		assertEquals(0, HotspotServer.wallet(token).beans);
	}

	@Test
	public void withoutASessionAnExchangeAsksToLogIn() throws Exception {
		signIn("");
		Activity tab = openExchangeTab();

		row(find(tab.getWindow().getDecorView(), "1-hour Wi-Fi card")).performClick();

		assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginFace.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAppOfTheEarnListDownloadsWithProgressToTheInstallStepAndItsInstallCreditsBeans() throws Exception {
		String token = signIn("earn-user");
		Activity tab = openExchangeTab();
		tab.findViewById(R.id.change_main_bean).performClick();
		waitFor(() -> find(tab.getWindow().getDecorView(), "Street Racer") != null);
		assertNotNull(find(tab.getWindow().getDecorView(), "Earn 50 beans"));

		row(find(tab.getWindow().getDecorView(), "Street Racer")).performClick();
		Intent page = shadowOf(tab).getNextStartedActivity();
		assertEquals(RecommandGameActivity.class.getName(), page.getComponent().getClassName());
		Activity game = Robolectric.buildActivity(RecommandGameActivity.class, page).setup().get();
		AnimDownloadProgressButton button = game.findViewById(R.id.recommand_game_load);
		assertEquals("Download", button.getText().toString());
		button.performClick();

		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("12.apk", apk.getName());
		assertTrue(apk.length() > 40 * 1024);
		assertEquals(apk.length(), button.getProgress());
		assertEquals("Open", button.getText().toString());
		waitFor(() -> HotspotServer.wallet(token).beans == 150);
	}

	@Test
	public void moreAppsListsTheWholeSection() throws Exception {
		signIn("more-user");
		Activity tab = openExchangeTab();
		tab.findViewById(R.id.change_main_bean).performClick();
		waitFor(() -> find(tab.getWindow().getDecorView(), "Block Puzzle") != null);
		assertNull(find(tab.getWindow().getDecorView(), "Word Hunt"));

		row(find(tab.getWindow().getDecorView(), "Games")).findViewById(R.id.earn_bean_fragment_item_foot).performClick();
		Intent more = shadowOf(tab).getNextStartedActivity();
		assertEquals(EarnBeanMoreActivity.class.getName(), more.getComponent().getClassName());
		Activity all = Robolectric.buildActivity(EarnBeanMoreActivity.class, more).setup().get();

		waitFor(() -> find(all.getWindow().getDecorView(), "Word Hunt") != null);
		for (String app : new String[] { "Block Puzzle", "Street Racer", "Pocket Chess", "20 KB" }) {
			assertNotNull(app, find(all.getWindow().getDecorView(), app));
		}
		assertNull(find(all.getWindow().getDecorView(), "Torch"));
	}
}
