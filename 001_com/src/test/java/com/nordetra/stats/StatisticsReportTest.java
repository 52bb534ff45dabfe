package com.nordetra.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInNetwork;
import standin.StatsService;

@RunWith(RobolectricTestRunner.class)
public class StatisticsReportTest {

	@Test
	public void startedAppSendsItsEventsToTheServerEncrypted() throws Exception {
		StandInNetwork.start();
		Application app = RuntimeEnvironment.getApplication();
		StatisticsAgent.onEvent("1", "connectWifi", "");

		// The report alarm that the app set at start goes off.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		JSONObject event = null;
		for (long end = System.currentTimeMillis() + 10000; event == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (JSONObject report : StatsService.reports()) {
				JSONArray events = report.getJSONArray("eventInfo");
				for (int i = 0; i < events.length(); i++) {
					if ("connectWifi".equals(events.getJSONObject(i).getString("ct"))) {
						event = events.getJSONObject(i);
					}
				}
			}
		}
		assertNotNull("no report with the event reached the server: " + StandInNetwork.log(), event);
		assertEquals("1", event.getString("stid"));
	}
}
