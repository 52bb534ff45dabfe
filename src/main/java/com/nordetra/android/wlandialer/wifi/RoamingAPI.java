/*
 * Exposes the roaming library's API as a process-wide singleton for choosing hotspots, logging in
 * or off on roaming hotspots, and checking whether an SSID belongs to a roaming operator. The API
 * object is static and shared. releaseAPI clears it, and the next getInstance creates and
 * initializes a new one. So getInstance must run again after releaseAPI before any other method is
 * used. The HotspotInfo used here is the library's type.
 */
package com.nordetra.android.wlandialer.wifi;

import android.content.Context;
import android.text.TextUtils;

import com.nordetra.android.wlandialer.common.LogTool;
import com.zalvilio.wifi.roaming.API;
import com.zalvilio.wifi.roaming.HotspotInfo;
import com.zalvilio.wifi.roaming.RoamingStatus;

import java.util.Collections;
import java.util.List;

public class RoamingAPI {
	private static volatile RoamingAPI instance;
	private static API mAPI;
	private Context mContext;

	/**
	 * Throws for a null context even when the instance already exists.
	 */
	public static RoamingAPI getInstance(Context context) {
		if (context == null) {
			throw new IllegalArgumentException(
					"the context must be not null !!!");
		}

		if (instance == null) {
			synchronized (RoamingAPI.class) {
				if (instance == null) {
					instance = new RoamingAPI(context);
				}
			}
		}

		// Rebuilds the API after releaseAPI cleared it, using the caller's context.
		if (mAPI == null) {
			mAPI = new API(context);
			mAPI.initialize();
		}
		return instance;
	}

	private RoamingAPI(Context context) {
		mAPI = new API(context);
		mAPI.initialize();
		this.mContext = context;
	}

	public List<HotspotInfo> selectHotspot(List<HotspotInfo> scanList) {
		return mAPI.selectHotspot(scanList);
	}

	public void releaseAPI() {
		mAPI.release();
		mAPI = null;
	}

	public RoamingStatus login(String ssid, String name, String password) {
		return mAPI.login(ssid, name, password);
	}

	public RoamingStatus logoff() {
		return mAPI.logoff();
	}

	/**
	 * Asks the library about a one-element list. The result is true only when the first entry
	 * comes back with a positive priority. A null or empty SSID, or any exception, gives false.
	 */
	public boolean isRoamingOperatorHotspot(String SSID) {
		boolean result = false;
		try {
			if ((SSID != null) && (!TextUtils.isEmpty(SSID))) {
				HotspotInfo info = new HotspotInfo();
				info.setSSID(SSID);
				
				List<HotspotInfo> inList = Collections.<HotspotInfo> singletonList(info);
				List<HotspotInfo> resList = mAPI.selectHotspot(inList);
				
				HotspotInfo resInfo = resList.get(0);
				if ((resInfo != null) && (resInfo.getPriority() > 0))
					result = true;
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return result;
	}
}
