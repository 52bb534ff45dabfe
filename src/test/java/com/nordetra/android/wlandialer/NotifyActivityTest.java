package com.nordetra.android.wlandialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.nordetra.android.wlandialer.activity.GeTuiADActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message list, opened by its intent as its older caller opened it. */
@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {
	private Phone phone;

	@Before
	public void start() throws Exception {
		Phone.freshProcess();
		phone = new Phone();
	}

	/** Broadcasts a pass-through message as the Getui SDK hands one on (see PushReceiverTest). */
	private void push(String title, String text, String page) {
		Intent message = new Intent("com.igexin.sdk.action." + phone.app.getPackageName()).setPackage(phone.app.getPackageName());
		message.putExtra("action", 10001);
		message.putExtra("payload", ("{uri:'lbscomakazamandroidwlandialer://browser?url=" + page + "',title:'" + title
				+ "',text:'" + text + "',ticker:'" + title + "',info:'Offer'}").getBytes(StandardCharsets.UTF_8));
		phone.app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pushed messages are listed newest first; a tap opens the message's page and a delete removes it. */
	@Test
	public void listsPushedMessagesThatOpenTheirPage() {
		push("Free hour", "One free hour for new users", "http%3A%2F%2F203.0.113.10%2Ffind%2Fpage%2Fbanner-1");
		push("Station hotspots", "New hotspots at the station", "http%3A%2F%2F203.0.113.10%2Ffind%2Fpage%2Fbanner-2");

		phone.start(new Intent(phone.app, NotifyActivity.class));
		phone.run(100);
		assertEquals(Arrays.asList("Back", "Messages", "Station hotspots", "New hotspots at the station", "Delete",
				"Free hour", "One free hour for new users", "Delete"), Phone.texts(phone.top().getWindow().getDecorView()));

		ListView list = phone.top().findViewById(R.id.lvMap);
		shadowOf(list).performItemClick(1);
		Intent opened = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(GeTuiADActivity.class.getName(), phone.app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
		assertEquals("http://203.0.113.10/find/page/banner-1", opened.getData().getQueryParameter("url"));

		View firstRow = list.getChildAt(0);
		Phone.shown(firstRow, "Delete").performClick();
		phone.run(100);
		assertEquals(Arrays.asList("Back", "Messages", "Free hour", "One free hour for new users", "Delete"),
				Phone.texts(phone.top().getWindow().getDecorView()));
	}
}
