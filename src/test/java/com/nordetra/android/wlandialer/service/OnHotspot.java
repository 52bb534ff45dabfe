package com.nordetra.android.wlandialer.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.servicebridge.WlanServiceConnector;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.HotspotPortal;
import standin.StandInNetwork;

/**
 * A phone on a hotspot, for the login core's tests (a rule): the stand-in network, the app's Wi-Fi
 * on an SSID, READ_PHONE_STATE granted as a phone grants it, and ESurflingWiFiService bound as the
 * app binds it. The app's process-wide singletons start fresh and are dropped afterwards, as a new
 * process would have them (Robolectric keeps static fields from one test to the next); the phone
 * starts offline and leaves the hotspot at the end.
 */
public class OnHotspot extends ExternalResource {
	public Application app;
	public ESurflingWiFiService service;
	public WlanServiceConnector connector;
	/** What the connector's callbacks reported, in order. */
	public final List<Integer> results = new ArrayList<>();

	/** The phone is on the hotspot ssid with the app's service bound. */
	public OnHotspot join(String ssid) throws Exception {
		StandInNetwork.start();
		HotspotPortal.endSession();
		Phone.freshProcess();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		joinWifi(ssid);
		service = Robolectric.setupService(ESurflingWiFiService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ESurflingWiFiService.class),
				service.onBind(null));
		connector = WlanServiceConnector.getInstance(app);
		run(100);
		return this;
	}

	@Override
	protected void after() {
		if (service != null) {
			service.onDestroy();
		}
		HotspotPortal.endSession();
		PrefsCache.getInstance().setSessionId("");
		try {
			Phone.freshProcess();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The phone's Wi-Fi connects to ssid (null: no Wi-Fi connection). */
	public void joinWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		NetworkInfo.DetailedState state = ssid == null ? NetworkInfo.DetailedState.DISCONNECTED
				: NetworkInfo.DetailedState.CONNECTED;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0,
						true, ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper and real time for about ms milliseconds. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the condition holds (at most 20 s). */
	public void runUntil(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			run(50);
		}
	}

	/** Runs until the connector has reported one more result, and gives it. */
	public int nextResult() {
		int count = results.size();
		runUntil(() -> results.size() > count);
		return results.get(count);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
