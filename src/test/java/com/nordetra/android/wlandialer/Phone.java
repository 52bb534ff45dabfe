package com.nordetra.android.wlandialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.nordetra.android.wlandialer.activity.FlashAdActivity;
import com.nordetra.android.wlandialer.activity.MainActivity;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.service.ESurflingWiFiService;
import com.nordetra.android.wlandialer.servicebridge.WlanServiceConnector;
import com.nordetra.android.wlandialer.util.NordetraDbHelper;
import com.nordetra.android.wlandialer.util.WifiTool;
import com.nordetra.android.wlandialer.util.WlandialerDbHelper;
import com.nordetra.android.wlandialer.view.TimerView;
import com.nordetra.android.wlandialer.wifi.ConnectionMonitor;
import com.nordetra.android.wlandialer.wifi.LoginController;
import com.nordetra.android.wlandialer.wifi.LoginState2;
import com.nordetra.android.wlandialer.wifi.RoamingManager;
import com.nordetra.android.wlandialer.wifi.WifiInfoHelper;
import com.nordetra.stats.DataCollector;
import com.zalvilio.wifi.roaming.API;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens as a phone does under Robolectric: starts the activities the app starts
 * (by class or by intent filter), keeps them as a back stack, destroys the ones that finish, and
 * lets the main looper and real time run so that timers and network answers arrive.
 */
public class Phone {
	public final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	/**
	 * The app as installed: the manifest's permissions are granted, as they are for its target SDK, and the system
	 * creates the app's own services when the app binds them.
	 */
	public Phone() {
		System.setProperty("robolectric.bindRealServices", "true");
		try {
			String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowOf(app).grantPermissions(permissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// the local broadcasts of an earlier test's screens, which Robolectric's kept statics would still deliver to
		try {
			set(LocalBroadcastManager.class, "mInstance", null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the app as in a new process: the process-wide singletons that an earlier test left (Robolectric keeps
	 * static fields from one test to the next) are dropped, then the Application is created and holds what it sets
	 * up in onCreate. Robolectric creates the Application when it is first asked for (robolectric.properties), so a
	 * test calls this before anything else asks for it.
	 */
	public static void freshProcess() throws Exception {
		for (Class<?> type : new Class<?>[] { WlanServiceConnector.class, WifiTool.class, LoginController.class,
				RoamingManager.class, ConnectionMonitor.class, PrefsCache.class, NordetraDbHelper.class,
				WlandialerDbHelper.class, DataCollector.class }) {
			set(type, "instance", null);
		}
		set(RoamingManager.class, "roamingApi", null);
		set(API.class, "_API_Ixtetor", null);
		set(WifiInfoHelper.class, "wifiManager", null);
		set(LoginState2.class, "mWifiTool", null);
		set(ESurflingWiFiService.class, "connectedHotspot", null);
		LoginState2.clearPanelStateListener();
		LoginState2.setState(LoginState2.LoginState.DISCONNECTED);
		RuntimeEnvironment.getApplication();
		// LocalDataDao takes its database helper when its class loads, in the Application's onCreate
		set(LocalDataDao.class, "dbHelper", NordetraDbHelper.getInstance());
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * The phone's Wi-Fi is on and its scans see these hotspots ("SSID" is open, "SSID[WPA2-PSK]" is secured so), the
	 * first the strongest; the phone is on none of them yet.
	 */
	public Phone wifiInRange(String... hotspots) {
		List<ScanResult> results = new ArrayList<>();
		for (int i = 0; i < hotspots.length; i++) {
			String[] name = hotspots[i].split("[\\[\\]]");
			results.add(ShadowScanResult.newInstance(name[0], "02:00:00:00:00:" + (10 + i),
					name.length > 1 ? "[" + name[1] + "][ESS]" : "[ESS]", -45 - 8 * i, 2412));
		}
		shadowOf(wifi()).setScanResults(results);
		return switchWifi(true);
	}

	/** The user switches the phone's Wi-Fi on or off; off, it leaves its hotspot. */
	public Phone switchWifi(boolean on) {
		if (!on) {
			joinWifi(null);
		}
		wifi().setWifiEnabled(on);
		app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
		return on ? joinWifi(null) : this;
	}

	/** The phone joins the hotspot ssid in range (null: leaves Wi-Fi), and the system tells the apps, as it does. */
	public Phone joinWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
		for (ScanResult result : wifi().getScanResults()) {
			if (result.SSID.equals(ssid)) {
				shadowOf(info).setBSSID(result.BSSID);
			}
		}
		shadowOf(wifi()).setConnectionInfo(info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(ssid == null ? NetworkInfo.DetailedState.DISCONNECTED
				: NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, ssid != null);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
		return this;
	}

	/** The phone tries to join the hotspot ssid and the hotspot refuses its key, as the supplicant reports it. */
	public Phone refuseKey(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi()).setConnectionInfo(info);
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		shadowOf(Looper.getMainLooper()).idle();
		return joinWifi(null);
	}

	private WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	/** Starts the manifest's MAIN/LAUNCHER activity, as a tap on the app's icon does. */
	public Phone launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(intent);
		return this;
	}

	/**
	 * Starts the app as on a later run (its guide seen before), lets the splash show the server's ad, skips it and
	 * returns the main screen.
	 */
	public MainActivity toMainScreen() {
		app.getSharedPreferences("NORDETRA", 0).edit().putInt("versioncode", 93).commit();
		launch();
		FlashAdActivity splash = runUntil(FlashAdActivity.class, 1000);
		long end = System.currentTimeMillis() + 10000;
		while (splash.findViewById(R.id.main_txt_flashad_skip_container).getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end) {
			run(100);
		}
		splash.findViewById(R.id.main_txt_flashad_skip).performClick();
		return runUntil(MainActivity.class, 3000);
	}

	/** The activity on top. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper and real time for about ms milliseconds, following started and finished activities. */
	public Phone run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		return this;
	}

	/** Runs the phone until the condition holds, at most 20 s. */
	public void waitFor(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + describeTop());
			}
			run(100);
		}
	}

	/**
	 * Runs the main looper (its clock stopped) and real time until the condition holds, at most 10 s, for tests that
	 * start a screen on their own.
	 */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Runs until the top activity is of the given class, at most ms milliseconds. */
	public <T extends Activity> T runUntil(Class<T> screen, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!screen.isInstance(top()) && System.currentTimeMillis() < end) {
			run(100);
		}
		if (!screen.isInstance(top())) {
			throw new AssertionError("Expected " + screen.getSimpleName() + " on top, found " + describeTop());
		}
		return screen.cast(top());
	}

	/** Leaves every screen, as when the user closes the app. */
	public Phone closeAll() {
		for (Dialog d : dialogs()) {
			d.dismiss();
		}
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
			stopTimers(c.get().getWindow().getDecorView());
			c.get().finish();
			c.pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/** A TimerView ticks from a Timer thread of its own, which would go on into the next test. */
	private static void stopTimers(View v) {
		if (v instanceof TimerView) {
			((TimerView) v).stop();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				stopTimers(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private void follow() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				c.pause().stop().destroy();
				if (i == stack.size() && i > 0) {
					stack.get(i - 1).restart().resume();
				}
			}
		}
		for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
			start(next);
		}
	}

	/** Starts the screen that takes this intent, as startActivity does. */
	public void start(Intent intent) {
		String name;
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				System.out.println("(no screen of the app takes " + intent + ")");
				return;
			}
			name = info.activityInfo.name;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(name);
			if (!stack.isEmpty() && !top().isFinishing()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(Robolectric.buildActivity(screen, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The dialogs showing now. */
	public static List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				shown.add(d);
			}
		}
		return shown;
	}

	/** The top screen's name, the texts it shows, then those of each dialog on it. */
	public String describeTop() {
		Activity top = top();
		if (top == null) {
			return "(no screen)";
		}
		StringBuilder out = new StringBuilder(top.getClass().getSimpleName()).append('\n');
		for (String text : texts(top.getWindow().getDecorView())) {
			out.append("  ").append(text).append('\n');
		}
		for (Dialog d : dialogs()) {
			out.append("[dialog]\n");
			for (String text : texts(d.getWindow().getDecorView())) {
				out.append("  ").append(text).append('\n');
			}
		}
		return out.toString();
	}

	/** The texts shown in this view and the views in it, in order. */
	public static List<String> texts(View v) {
		List<String> texts = new ArrayList<>();
		if (!v.isShown()) {
			return texts;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts.addAll(texts(g.getChildAt(i)));
			}
		}
		return texts;
	}

	/** The view showing this text on the top screen or a dialog on it, or null (see shown(View, String)). */
	public View shown(String text) {
		View found = shown(top().getWindow().getDecorView(), text);
		for (Dialog d : dialogs()) {
			found = found != null ? found : shown(d.getWindow().getDecorView(), text);
		}
		return found;
	}

	/**
	 * The view in this one that shows this text, or rather the view that takes a tap on it: itself or its nearest
	 * parent with a click listener; null if none is shown.
	 */
	public static View shown(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.hasOnClickListeners()) {
					return v;
				}
			}
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Draws the top screen and its dialogs into a PNG file. */
	public void screenshot(String path) throws IOException {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog d : dialogs()) {
			View dv = d.getWindow().getDecorView();
			canvas.save();
			canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
