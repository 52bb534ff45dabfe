package com.nordetra.android.wlandialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.R;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInNetwork;

@RunWith(RobolectricTestRunner.class)
public class BuyTimeCardActivityTest {
	private static final String SHOP = "POST http://203.0.113.10/wificp/";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandInNetwork.start();
	}

	/** Opens the shop as the connect and exchange tabs do, and waits until its card list has loaded or failed. */
	private BuyTimeCardActivity open() throws InterruptedException {
		final BuyTimeCardActivity activity = Robolectric.buildActivity(BuyTimeCardActivity.class,
				new Intent(app, BuyTimeCardActivity.class)).setup().get();
		Phone.idleUntil(() -> activity.findViewById(R.id.find_progress).getVisibility() == View.GONE);
		return activity;
	}

	/** The cards shown, as "price validity sales". */
	private static List<String> cards(BuyTimeCardActivity activity) throws InterruptedException {
		final RecyclerView list = activity.findViewById(R.id.buy_card_main_rv);
		Phone.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
		List<String> cards = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			cards.add(((TextView) item.findViewById(R.id.buy_card_recycler_item2_num)).getText() + " "
					+ ((TextView) item.findViewById(R.id.buy_card_recycler_item2_time)).getText() + " "
					+ ((TextView) item.findViewById(R.id.buy_card_recycler_item2_sales)).getText());
		}
		return cards;
	}

	/** The shop's requests since the given point of the network's log. */
	private static List<String> shopRequests(int from) {
		List<String> log = StandInNetwork.log();
		List<String> shop = new ArrayList<>();
		for (String line : log.subList(from, log.size())) {
			if (line.startsWith(SHOP)) {
				shop.add(line.substring(SHOP.length()));
			}
		}
		return shop;
	}

	@Test
	public void listsTheShopsCardsWithPricesAuthenticatingANewDevice() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-" + System.nanoTime());
		int from = StandInNetwork.log().size();
		BuyTimeCardActivity activity = open();
		assertEquals(Arrays.asList("￥3.0 Valid for: 30 days 0 sold", "￥10.0 Valid for: 90 days 0 sold",
				"￥29.9 Valid for: 180 days 0 sold", "￥60.0 Valid for: 365 days 0 sold"), cards(activity));
		// the shop does not know this device: it authenticates, then asks again
		assertEquals(Arrays.asList("GetCardsForClientService -> 200", "AuthenService -> 200",
				"GetCardsForClientService -> 200"), shopRequests(from));
	}

	@Test
	public void purchaseStopsAtThePhoneNumberCheckBeforeAnyOrder() throws Exception {
		BuyTimeCardActivity activity = open();
		int from = StandInNetwork.log().size();
		((RecyclerView) activity.findViewById(R.id.buy_card_main_rv)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = Phone.dialogs().get(0).getWindow().getDecorView();
		assertEquals("300 minutes", ((TextView) dialog.findViewById(R.id.buycard_totaltime)).getText().toString());
		assertEquals("Valid for: 90 days", ((TextView) dialog.findViewById(R.id.buycard_timelimit)).getText().toString());
		assertEquals("10.0", ((TextView) dialog.findViewById(R.id.buycard_price_2)).getText().toString());

		dialog.findViewById(R.id.dialog_tv_positivebutton).performClick();
		assertEquals(app.getString(R.string.phone_not_null), ShadowToast.getTextOfLatestToast());
		// the phone pattern is blank: no number passes it
		((EditText) dialog.findViewById(R.id.buycard_phonenumber)).setText("18912345678");
		dialog.findViewById(R.id.dialog_tv_positivebutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.phone_illegal), ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.dialogs().get(0).isShowing());
		assertFalse(shopRequests(from).toString(), shopRequests(from).toString().contains("Order"));
	}

	@Test
	public void listFailsWithoutTheNetworkAndRetryLoadsIt() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		final BuyTimeCardActivity activity;
		try {
			activity = open();
		} finally {
			StandInNetwork.start();
		}
		assertEquals(View.GONE, activity.findViewById(R.id.buy_card_main_rv).getVisibility());
		assertTrue(activity.findViewById(R.id.find_retry).isShown());

		activity.findViewById(R.id.find_retry).performClick();
		Phone.idleUntil(() -> activity.findViewById(R.id.find_progress).getVisibility() == View.GONE);
		assertEquals(4, cards(activity).size());
	}
}
