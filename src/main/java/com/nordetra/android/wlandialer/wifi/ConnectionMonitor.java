package com.nordetra.android.wlandialer.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.util.WlanUtils;

/**
 * Checks the Wi-Fi connection at an interval; when it is lost, the login state becomes
 * DISCONNECTED.
 */
public class ConnectionMonitor {
    private static volatile ConnectionMonitor instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long intervalMillis;
    private boolean connected = false;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            try {
                boolean now = WlanUtils.isWifiConnected(context);
                if (connected && !now) {
                    LoginState2.setState(LoginState2.LoginState.DISCONNECTED);
                }
                connected = now;
            } catch (Exception e) {
                LogTool.e(e);
            }
            handler.postDelayed(this, intervalMillis);
        }
    };

    private ConnectionMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConnectionMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (ConnectionMonitor.class) {
                if (instance == null) {
                    instance = new ConnectionMonitor(context);
                }
            }
        }
        return instance;
    }

    /** Checks now and then every intervalSeconds, until stop. */
    public void start(int intervalSeconds) {
        intervalMillis = intervalSeconds * 1000L;
        handler.removeCallbacks(check);
        handler.post(check);
    }

    public void stop() {
        handler.removeCallbacks(check);
    }
}
