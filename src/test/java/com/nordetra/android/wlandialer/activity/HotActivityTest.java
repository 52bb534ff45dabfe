package com.nordetra.android.wlandialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInNetwork;

@RunWith(RobolectricTestRunner.class)
public class HotActivityTest {
	@Before
	public void setUp() throws Exception {
		StandInNetwork.start();
		System.setProperty("standin.location", "31.2304,121.4737");
	}

	@After
	public void tearDown() {
		System.clearProperty("standin.location");
	}

	/** Opens the map as the connect tab does, waits for the map's hotspots and turns to the list. */
	private static HotActivity openList() throws InterruptedException {
		HotActivity activity = Robolectric.buildActivity(HotActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HotActivity.class)).setup().get();
		final ListView list = activity.findViewById(R.id.lvMap);
		Phone.idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		activity.findViewById(R.id.btnMapModel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Phone.idleUntil(() -> list.getVisibility() == View.VISIBLE);
		return activity;
	}

	/** The rows of the list as "name distance". */
	private static List<String> rows(HotActivity activity) {
		ListView list = activity.findViewById(R.id.lvMap);
		List<String> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tvHotName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tvdistance)).getText());
		}
		return rows;
	}

	private static void chooseDistance(HotActivity activity, int option) {
		activity.findViewById(R.id.distance).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf((ListView) popup.findViewById(R.id.distancees)).performItemClick(option);
	}

	@Test
	public void listsServerHotspotsNearTheLocationNearestFirst() throws Exception {
		HotActivity activity = openList();

		assertEquals(Arrays.asList("City Library 155 m", "Central Station 400 m", "Riverside Mall 698 m",
				"Harbour Hotel 895 m"), rows(activity));
	}

	@Test
	public void distanceFilterChangesTheList() throws Exception {
		final HotActivity activity = openList();

		chooseDistance(activity, 0);
		Phone.idleUntil(() -> rows(activity).size() == 2);
		assertEquals(Arrays.asList("City Library 155 m", "Central Station 400 m"), rows(activity));

		chooseDistance(activity, 2);
		Phone.idleUntil(() -> rows(activity).size() == 6);
		assertEquals("Science Museum", rows(activity).get(4).replaceAll(" \\d+ m$", ""));
		assertEquals("South Hospital", rows(activity).get(5).replaceAll(" \\d+ m$", ""));
	}

	@Test
	public void answerWithoutHotspotsLeavesLaterQueriesWorking() throws Exception {
		System.setProperty("standin.location", "31.2200,121.4800");
		final HotActivity activity = openList();
		assertEquals(1, rows(activity).size());

		final ListView list = activity.findViewById(R.id.lvMap);
		chooseDistance(activity, 0);
		// The empty answer is shown as an empty list.
		Phone.idleUntil(() -> list.getVisibility() == View.VISIBLE && rows(activity).isEmpty());
		chooseDistance(activity, 1);
		Phone.idleUntil(() -> rows(activity).size() == 1);
		assertEquals("Riverside Mall", rows(activity).get(0).replaceAll(" \\d+ m$", ""));
	}

	@Test
	public void hotspotOpensItsDetailScreen() throws Exception {
		HotActivity activity = openList();
		ListView list = activity.findViewById(R.id.lvMap);

		shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(AccessPointActivity.class.getName(), detail.getComponent().getClassName());
		final AccessPointActivity screen = Robolectric.buildActivity(AccessPointActivity.class, detail).setup().get();

		Phone.idleUntil(() -> "Central Station".equals(((TextView) screen.findViewById(R.id.name)).getText().toString()));
		assertEquals("1 Station Square", ((TextView) screen.findViewById(R.id.address)).getText().toString());
		assertEquals("05:00 - 23:00", ((TextView) screen.findViewById(R.id.open_mon)).getText().toString());
		assertEquals("05:00 - 23:00", ((TextView) screen.findViewById(R.id.open_sun)).getText().toString());
	}
}
