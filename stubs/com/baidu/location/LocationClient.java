/*
 * Stand-in for the Baidu location SDK (a location service). The device's position is the setting
 * standin.location, "latitude,longitude[,address]" (a JVM system property). While started, the client
 * delivers it on the main thread: once on start and on each request, then every scan span (if 1000 ms or
 * more). Without the setting it delivers a failed fix (both coordinates Double.MIN_VALUE).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private final Runnable request = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(request);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			handler.post(request);
		}
	}

	private void deliver() {
		if (!started) {
			return;
		}
		String[] setting = System.getProperty("standin.location", "").split(",", 3);
		BDLocation location;
		try {
			location = new BDLocation(Double.parseDouble(setting[0].trim()), Double.parseDouble(setting[1].trim()),
					option.isNeedAddress && setting.length > 2 ? setting[2].trim() : null);
		} catch (RuntimeException e) {
			location = new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null);
		}
		for (BDLocationListener listener : new ArrayList<>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
