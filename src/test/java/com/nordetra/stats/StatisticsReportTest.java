package com.nordetra.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;

import com.nordetra.android.wlandialer.bean.UpLoadInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import standin.StandInNetwork;
import standin.StatsService;

@RunWith(RobolectricTestRunner.class)
public class StatisticsReportTest {
	private Application app;

	@Before
	public void startNetwork() throws Exception {
		StandInNetwork.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void startedAppSendsItsEventsToTheServerEncrypted() throws Exception {
		StatisticsAgent.onEvent("1", "connectWifi", "");

		int sent = reportAlarmGoesOff(app);

		JSONObject event = awaitReport(sent, "eventInfo", "ct", "connectWifi");
		assertEquals("1", event.getString("stid"));
	}

	@Test
	public void crashIsKeptAndSentAtTheNextStart() throws Exception {
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		int sent = StatsService.reports().size();
		new StatisticsAgent().init(app, 0);

		JSONObject exception = awaitReport(sent, "exception", "name", "exception");
		assertTrue(exception.getString("reason"), exception.getString("reason").startsWith("java.lang.IllegalStateException: boom"));
	}

	@Test
	public void connectionIsCountedOnTheServer() throws Exception {
		// READ_PHONE_STATE is granted at install on the phones the app targets (SDK 22).
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		UpLoadInfo.getInstance(app).loginUplaod();

		for (long end = System.currentTimeMillis() + 10000; StatsService.logins().isEmpty() && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
		}
		JSONObject login = StatsService.logins().get(0);
		assertTrue(login.getString("account"), login.getString("account").matches("160\\d{8}"));
		assertEquals("4.2.3", login.getJSONArray("statistics").getJSONObject(0).getString("clientver"));
	}

	/** The statistics report alarm that the app set goes off; gives the number of reports the server had before. */
	public static int reportAlarmGoesOff(Application app) {
		int sent = StatsService.reports().size();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		return sent;
	}

	/**
	 * The newest entry of a report's list whose key has the value, as the server decrypted it, among the reports after
	 * the first sent ones (those of earlier tests).
	 */
	public static JSONObject awaitReport(int sent, String list, String key, String value) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			List<JSONObject> reports = StatsService.reports();
			for (int r = reports.size() - 1; r >= sent; r--) {
				JSONArray entries = reports.get(r).getJSONArray(list);
				for (int i = entries.length() - 1; i >= 0; i--) {
					if (value.equals(entries.getJSONObject(i).getString(key))) {
						return entries.getJSONObject(i);
					}
				}
			}
		}
		throw new AssertionError("no report with " + key + "=" + value + " reached the server: " + StandInNetwork.log());
	}
}
