/*
 * Wraps a roaming login API behind a singleton: the API object is created and initialized with the
 * context, and login, logoff and hotspot priority lookups go straight to it. release tears the API
 * down and clears it, and the next getInstance call builds and initializes a fresh one.
 * getInstance must therefore run again after release before any other method is used.
 */
package com.nordetra.android.wlandialer.wifi;

import android.content.Context;
import android.text.TextUtils;

import com.nordetra.android.wlandialer.common.LogTool;
import com.zalvilio.wifi.roaming.API;
import com.zalvilio.wifi.roaming.HotspotInfo;
import com.zalvilio.wifi.roaming.RoamingStatus;

import java.util.Collections;

public class RoamingManager {
    private Context context;
    private static volatile RoamingManager instance;
    /**
     * Static and shared by the singleton; null only between release and the next getInstance.
     */
    private static API roamingApi;

    private RoamingManager(Context context) {
        roamingApi = new API(context);
        roamingApi.initialize();
        this.context = context;
    }

    public static RoamingManager getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("the context must be not null !!!");
        }

        if (instance == null) {
            synchronized (RoamingManager.class) {
                if (instance == null) {
                    instance = new RoamingManager(context);
                }
            }
        }
        if (roamingApi == null) {
            roamingApi = new API(context);
            roamingApi.initialize();
        }
        return instance;
    }

    public RoamingStatus login(String username, String password, String ext) {
        return roamingApi.login(username, password, ext);
    }

    public void release() {
        roamingApi.release();
        roamingApi = null;
    }

    public boolean isPriorityHotspot(String ssid) {
        try {
            if (ssid == null || TextUtils.isEmpty(ssid))
                return false;
            HotspotInfo hotspotInfo = new HotspotInfo();
            hotspotInfo.setSSID(ssid);
            HotspotInfo info =
                    roamingApi.selectHotspot(Collections.singletonList(hotspotInfo)).get(0);
            return info != null && info.getPriority() > 0;
        } catch (Exception e) {
            LogTool.e(e);
        }

        return false;
    }

    public RoamingStatus logoff() {
        return roamingApi.logoff();
    }
}
