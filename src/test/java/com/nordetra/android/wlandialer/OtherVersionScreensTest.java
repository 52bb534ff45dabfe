package com.nordetra.android.wlandialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetra.android.wlandialer.activity.AccountActivity;
import com.nordetra.android.wlandialer.activity.FlashAdActivity;
import com.nordetra.android.wlandialer.ad.ADCenterActivity;
import com.nordetra.android.wlandialer.ad.FreeExprActivity;
import com.nordetra.android.wlandialer.ad.PresentActivity;
import com.nordetra.android.wlandialer.bean.PushMessage2;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.util.WlandialerDbHelper;

import com.tencent.mm.sdk.openapi.b;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.StandInNetwork;

/**
 * Screens of other versions that nothing in the program opens, each started by its intent as its old callers did:
 * the repackager's gate, the Weibo share, the free-trial and gift accounts, and the WeChat share's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OtherVersionScreensTest {
	private Phone phone;

	/** A new install. */
	@Before
	public void newInstall() throws Exception {
		StandInNetwork.start();
		Phone.freshProcess();
		phone = new Phone();
	}

	private Activity open(String screen) {
		phone.start(new Intent().setComponent(new ComponentName(phone.app.getPackageName(), screen)));
		return phone.top();
	}

	private String text(int id) {
		return ((TextView) phone.top().findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) phone.top().findViewById(id)).setText(text);
	}

	/** The code that the screen's picture shows, as the user reads it off the picture. */
	private String pictureCode(String field) throws Exception {
		Field code = phone.top().getClass().getDeclaredField(field);
		code.setAccessible(true);
		return (String) code.get(phone.top());
	}

	/**
	 * The repackager's gate: its notice links to the repackager's page; once agreed, every start goes on to the splash.
	 * The text is measured as a phone measures it, so the agree button's place is the phone's.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gateLeadsToTheSplashOnceAgreed() {
		open("com.zallalin.xiaobai.MainActivity");
		phone.shown("Repackaged by xiaobai. Tap for Weibo.").performClick();
		assertEquals("http://weibo.example/user", shadowOf(phone.app).getNextStartedActivity().getDataString());

		// the agree button lies on the screen beside the notice, wide enough to tap
		View agree = phone.run(100).shown("同意");
		int[] at = new int[2];
		agree.getLocationOnScreen(at);
		assertTrue(agree.getWidth() > 0 && at[0] + agree.getWidth() <= agree.getRootView().getWidth());
		agree.performClick();
		phone.runUntil(FlashAdActivity.class, 1000);
		phone.closeAll();
		open("com.zallalin.xiaobai.MainActivity");
		phone.runUntil(FlashAdActivity.class, 1000);
	}

	/** The Weibo share offers the share text; an empty one is refused, and with no Weibo sign-in a send fails and closes. */
	@Test
	public void weiboShareFailsWithoutSignIn() {
		Activity write = open("com.nordetra.android.wlandialer.WriteMessage");
		assertEquals(write.getString(R.string.smsbody), text(R.id.inputmessage));

		type(R.id.inputmessage, "");
		write.findViewById(R.id.sendmessage).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());

		type(R.id.inputmessage, "Online at the station");
		write.findViewById(R.id.sendmessage).performClick();
		assertEquals("发送失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(write.isFinishing());
	}

	/**
	 * The free trial: a China Telecom number is sent to its own login; another number with the picture's code gets a
	 * time card from the server, which "use this account" saves as the account the connect tab offers.
	 */
	@Test
	public void freeTrialHandsOutACardThatIsSaved() throws Exception {
		Activity trial = open("com.nordetra.android.wlandialer.ad.FreeExprActivity");
		type(R.id.usernm_et, "18912345678");
		trial.findViewById(R.id.fbtOK).performClick();
		assertEquals(trial.getString(R.string.present_edithint_chinanetmobile), text(R.id.freeTip));

		type(R.id.usernm_et, "13812345678");
		type(R.id.yzinfo_et, pictureCode("captcha"));
		trial.findViewById(R.id.fbtOK).performClick();
		phone.waitFor(() -> trial.findViewById(R.id.layoutSecondStep).isShown());
		String card = text(R.id.txtShowAccount);
		assertEquals(12, card.length());
		assertEquals(6, text(R.id.txtShowPwd).length());

		trial.findViewById(R.id.btnThrid_ButtonLogin).performClick();
		phone.runUntil(AccountActivity.class, 3000);
		assertNotNull(phone.shown(card));
		assertEquals(card, LocalDataDao.loadDefaultAccount().getName());
	}

	/** The gift: a mobile number with the picture's code gets a card and its password; asking again, it is told it had one. */
	@Test
	public void giftCardOncePerNumber() throws Exception {
		for (int ask = 0; ask < 2; ask++) {
			Activity gift = open("com.nordetra.android.wlandialer.ad.PresentActivity");
			type(R.id.edtInputPhone, "15912345678");
			type(R.id.edtRandomCode, pictureCode("randomCode"));
			gift.findViewById(R.id.btnSecond_ButtonOK).performClick();
			phone.waitFor(() -> gift.findViewById(R.id.layoutthirdStep).isShown());
			if (ask == 0) {
				assertEquals(12, text(R.id.txtShowAccount).length());
				assertEquals(6, text(R.id.txtShowPwd).length());
				assertFalse(gift.findViewById(R.id.txtShowNetError).isShown());
			} else {
				assertEquals("This phone number has had its free card already", text(R.id.txtShowNetError));
			}
			phone.closeAll();
		}
	}

	/**
	 * The ad centre shows its three rows. The offers row asks a user who is not logged in to log in first, shows the
	 * push message the phone keeps to one who is, and says so when there is no network; the free-trial row opens the
	 * free trial and the gift row the gift screen.
	 */
	@Test
	public void adCenterRowsLeadOn() {
		Activity centre = open("com.nordetra.android.wlandialer.ad.ADCenterActivity");
		ListView rows = centre.findViewById(R.id.ads);
		assertEquals(3, rows.getChildCount());

		rows.getChildAt(0).performClick();
		assertNotNull(phone.shown(centre.getString(R.string.shop_no_login)));
		phone.shown("Cancel").performClick();
		PrefsCache.getInstance().setSessionId("token");
		PushMessage2 message = new PushMessage2();
		message.description = "Double beans today";
		WlandialerDbHelper.getInstance(phone.app).savePushMessage(message);
		rows.getChildAt(0).performClick();
		assertNotNull(phone.shown("Double beans today"));
		phone.shown("Cancel").performClick();
		shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		rows.getChildAt(0).performClick();
		assertNotNull(phone.shown(centre.getString(R.string.net_failure_str)));
		phone.shown("OK").performClick();

		rows.getChildAt(1).performClick();
		phone.runUntil(FreeExprActivity.class, 1000).findViewById(R.id.btnback).performClick();
		phone.runUntil(ADCenterActivity.class, 1000);
		rows.getChildAt(2).performClick();
		phone.runUntil(PresentActivity.class, 1000);
	}

	/**
	 * WeChat's answer to a share: a cancelled share closes the screen at once; a share sent asks the app's server for
	 * its points under the op that the first commit hides (blank), which the server refuses, so the toast says that no
	 * points were added, and the screen closes.
	 */
	@Test
	public void wechatShareAnswerAsksForPoints() {
		Activity cancelled = open("com.nordetra.android.wlandialer.WXEntryActivity", -2);
		assertTrue(cancelled.isFinishing());

		WXEntryActivity.shareId = "7";
		Activity shared = open("com.nordetra.android.wlandialer.WXEntryActivity", 0);
		phone.waitFor(shared::isFinishing);
		assertEquals("Shared  The share points were not added", ShadowToast.getTextOfLatestToast());
	}

	private Activity open(String screen, int wechatCode) {
		phone.start(new Intent().setComponent(new ComponentName(phone.app.getPackageName(), screen))
				.putExtra(b.EXTRA_CODE, wechatCode));
		return phone.top();
	}
}
