package com.nordetra.android.wlandialer.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.GeTuiADActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Broadcasts a message as the Getui SDK hands one on: "action" 10001 (a pass-through message) and its "payload". */
	private List<Notification> push(String payload) {
		Intent message = new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName());
		message.putExtra("action", 10001);
		message.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushBecomesNotificationWhoseTapOpensItsPage() throws Exception {
		List<Notification> shown = push("{uri:'lbscomakazamandroidwlandialer://browser?url=http%3A%2F%2F203.0.113.10%2Ffind%2Fpage%2Fbanner-1',"
				+ "title:'Free hour',text:'One free hour for new users',ticker:'Free hour',info:'Offer'}");

		assertEquals(1, shown.size());
		assertEquals("Free hour", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		shown.get(0).contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(GeTuiADActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
		GeTuiADActivity screen = Robolectric.buildActivity(GeTuiADActivity.class, opened).setup().get();
		WebView page = screen.findViewById(R.id.webView);
		assertEquals("http://203.0.113.10/find/page/banner-1", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void pushWithoutInfoIsStillShown() {
		assertEquals(1, push("{uri:'lbscomakazamandroidwlandialer://browser?url=x',title:'t',text:'x',ticker:'t'}").size());
	}
}
