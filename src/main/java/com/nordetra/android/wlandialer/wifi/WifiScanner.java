package com.nordetra.android.wlandialer.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.util.WifiTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans for hotspots at an interval and reports scan results, Wi-Fi state changes and connection
 * changes to its listener, on the main thread. The hotspots keep their identity from scan to scan.
 */
public class WifiScanner {

    /**
     * Each event has two names; implement either.
     */
    public interface WifiScanListener {
        default void onScanComplete() {
            onAccessPointChanged();
        }

        default void onAccessPointChanged() {
        }

        default void onWifiStateChanged(int state) {
            onStateChanged(state);
        }

        default void onStateChanged(int state) {
        }

        default void onConnectionChanged(boolean connected) {
            onConnectedChanged(connected);
        }

        default void onConnectedChanged(boolean connected) {
        }
    }

    private static final long DEFAULT_INTERVAL = 10 * 1000;

    private final Context context;
    private final WifiManager wifiManager;
    private final WifiScanListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Hotspot> hotspots = new HashMap<String, Hotspot>();
    private final Map<String, Integer> errors = new HashMap<String, Integer>();
    private long interval = DEFAULT_INTERVAL;
    private boolean registered = false;
    private boolean paused = false;

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            if (!paused) {
                wifiManager.startScan();
            }
            handler.postDelayed(this, interval);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                    listener.onScanComplete();
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    listener.onWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN));
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    listener.onConnectionChanged(info != null && info.isConnected());
                } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)
                        && intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR)) {
                    WifiInfo info = wifiManager.getConnectionInfo();
                    if (info != null) {
                        // the supplicant's one error, ERROR_AUTHENTICATING, is the disable reason 3 (auth failure)
                        errors.put(WifiTool.stripQuotes(info.getSSID()), 3);
                    }
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    };

    /**
     * @param watchWifiState report Wi-Fi being switched on and off
     * @param watchConnection report the phone joining and leaving a hotspot
     */
    public WifiScanner(Context context, WifiScanListener listener, boolean watchWifiState,
                       boolean watchConnection) {
        this.context = context;
        this.listener = listener;
        this.wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        if (watchWifiState) {
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        }
        if (watchConnection) {
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        }
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    /** Scans now and then every intervalMillis, until stop. */
    public void startScan(long intervalMillis) {
        interval = intervalMillis;
        paused = false;
        handler.removeCallbacks(scanTask);
        handler.post(scanTask);
    }

    public void startScanning() {
        startScan(DEFAULT_INTERVAL);
    }

    public void stopScanning() {
        handler.removeCallbacks(scanTask);
    }

    public void pauseScanning() {
        paused = true;
    }

    public void resumeScanning() {
        paused = false;
    }

    /** Stops scanning and reporting. */
    public void stop() {
        stopScanning();
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public WifiConfiguration getConfiguration(int networkId) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.networkId == networkId) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * The hotspots of the last scan, one per SSID at its strongest signal, the phone's own first,
     * then by signal level.
     */
    public synchronized List<Hotspot> getHotspots() {
        WifiTool wifiTool = WifiTool.getInstance(context);
        WifiInfo connection = wifiManager.getConnectionInfo();
        String current = connection == null ? "" : WifiTool.stripQuotes(connection.getSSID());
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        Map<String, Hotspot> seen = new HashMap<String, Hotspot>();
        List<ScanResult> results = wifiManager.getScanResults();
        for (ScanResult result : results == null ? new ArrayList<ScanResult>() : results) {
            if (result.SSID == null || result.SSID.length() == 0) {
                continue;
            }
            Hotspot other = seen.get(result.SSID);
            if (other != null && other.scanResult.level >= result.level) {
                continue;
            }
            Hotspot hotspot = hotspots.get(result.SSID);
            if (hotspot == null) {
                hotspot = new Hotspot(result.SSID);
            }
            hotspot.scanResult = result;
            hotspot.level = WifiManager.calculateSignalLevel(result.level, 4);
            hotspot.securityType = securityType(result.capabilities);
            hotspot.configuration = null;
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    if (hotspot.matches(config)) {
                        hotspot.configuration = config;
                    }
                }
            }
            hotspot.telecom = wifiTool.isChinaTelecom(result.SSID);
            hotspot.roaming = wifiTool.isAccountSaved(result.SSID);
            hotspot.eduSupported = wifiTool.isChinaNetEdu(result.SSID);
            hotspot.pointType = wifiTool.isOperatorHotspot(result.SSID) ? 0 : hotspot.securityType == 0 ? 1 : 2;
            Integer error = errors.get(result.SSID);
            hotspot.errorCode = error == null ? 0 : error;
            boolean here = result.SSID.equals(current);
            hotspot.wifiInfo = here ? connection : null;
            hotspot.detailedState = here && network != null ? network.getDetailedState()
                    : hotspot.errorCode > 0 ? NetworkInfo.DetailedState.DISCONNECTED : null;
            seen.put(result.SSID, hotspot);
        }
        hotspots.clear();
        hotspots.putAll(seen);
        errors.keySet().retainAll(seen.keySet());
        List<Hotspot> list = new ArrayList<Hotspot>(seen.values());
        final String phoneSsid = current;
        Collections.sort(list, (a, b) -> a.ssid.equals(phoneSsid) ? -1 : b.ssid.equals(phoneSsid) ? 1
                : b.level - a.level);
        return list;
    }

    /** A scan result's security type, as Hotspot.securityType holds it. */
    public static int securityType(String capabilities) {
        if (capabilities == null) {
            return 0;
        }
        if (capabilities.contains("WEP")) {
            return 1;
        }
        if (capabilities.contains("PSK")) {
            return 2;
        }
        return capabilities.contains("EAP") ? 3 : 0;
    }
}
