package com.nordetra.android.wlandialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.RadioButton;

import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.fragment.ConnectFragment;
import com.nordetra.android.wlandialer.fragment.ExchangeFragment;
import com.nordetra.android.wlandialer.fragment.FindFragment;
import com.nordetra.stats.StatisticsAgent;
import com.nordetra.stats.StatisticsReportTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInNetwork;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Phone phone;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		StandInNetwork.start();
		phone = new Phone();
		// a user with no session yet (the cache is process-wide)
		PrefsCache.getInstance().setSessionId("");
		phone.start(new Intent(phone.app, MainActivity.class));
		main = (MainActivity) phone.top();
		phone.run(200);
	}

	/** The tabs switch the connect, find and exchange pages; a ?tab= link does the same. */
	@Test
	public void tabsAndTabLinksSwitchThePage() {
		assertTrue(visible(ConnectFragment.class));
		((RadioButton) main.findViewById(R.id.main_rb_tab2)).performClick();
		phone.run(100);
		assertTrue(visible(FindFragment.class));
		assertFalse(visible(ConnectFragment.class));

		main.handleUri(Uri.parse("akazamkswxMainActivity://main?tab=3"));
		phone.run(100);
		assertTrue(visible(ExchangeFragment.class));
		assertTrue(((RadioButton) main.findViewById(R.id.main_rb_tab3)).isChecked());

		main.handleUri(Uri.parse("akazamkswxMainActivity://main?tab=1"));
		phone.run(100);
		assertTrue(visible(ConnectFragment.class));
	}

	/** The first-run dialog shows once and its button opens the how-to page. */
	@Test
	public void firstRunDialogOpensTheHowToPage() {
		assertTrue(main.getSharedPreferences("NORDETRA", 0).getBoolean("newversion", false));
		Dialog dialog = Phone.dialogs().get(0);
		dialog.findViewById(R.id.newversion_goto_opt).performClick();
		Intent page = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://wifi.example/help/h5/syjc.html", page.getStringExtra("url"));
		phone.run(500);
		assertFalse(dialog.isShowing());
	}

	/** At start the main screen asks the app's server how often to send the statistics, and the app sends them so. */
	@Test
	public void theServersLogPolicySetsTheStatisticsInterval() {
		phone.waitFor(() -> StatisticsAgent.getReportInterval() == 30 * 60);
		StatisticsReportTest.reportAlarmGoesOff(phone.app);
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(phone.app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		assertEquals(SystemClock.elapsedRealtime() + 30 * 60 * 1000, next.getTriggerAtMs());
	}

	private boolean visible(Class<?> page) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				return f.isAdded() && !f.isHidden();
			}
		}
		return false;
	}
}
