/*
 * Keeps one collector per session, which owns a ReportBuffer and feeds it. Device details are
 * gathered once at construction. Page spans open on resume and close on pause. Events, exceptions
 * and connections pass straight through. buildReport renders the buffer as JSON. With reset it
 * calls resetSession, which drops the instance and builds a fresh one, so the buffers are emptied
 * and device details are gathered again. getInstance records the latest context so that
 * resetSession can rebuild.
 */
package com.nordetra.stats;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nordetra.session.EventRecord;
import com.nordetra.session.NetworkRecord;
import com.nordetra.session.PageRecord;
import com.nordetra.session.SessionInfo;

import java.util.HashMap;

/**
 * Collects device info, page timings, events and connections into a ReportBuffer.
 */
public class DataCollector {
    private static volatile DataCollector instance;

    private static Context appContext;

    private ReportBuffer reportBuffer;

    /**
     * reset is required because ReportBuffer's buffers are static and start out null, so a new
     * collector also empties whatever the previous one held. From API 23, device details are read
     * only when READ_PHONE_STATE is granted; without it deviceInfo stays an empty object.
     */
    private DataCollector(Context context) {
        pageRecords = new HashMap<String, PageRecord>();
        reportBuffer = new ReportBuffer();
        reportBuffer.reset();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                collectDeviceInfo(context);
            }
        } else {
            collectDeviceInfo(context);
        }
    }

    /**
     * The stored context is overwritten on every call, even when the instance already exists. Only
     * the context given at creation is used for device details.
     */
    public static DataCollector getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new DataCollector(context);
        }

        return instance;
    }

    /**
     * Clearing the instance and calling getInstance at once starts the next session with empty
     * buffers and freshly read device details, including a new uploadTs.
     */
    public static void resetSession() {
        SdkLog.log("=======================setSessionNull============================");
        instance = null;
        DataCollector.getInstance(appContext);
    }

    /**
     * Open page spans, keyed by activity class name. The map is declared here but assigned in the
     * constructor before anything uses it.
     */
    private HashMap<String, PageRecord> pageRecords;

    private void collectDeviceInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        PackageManager pm = context.getPackageManager();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();


        String MEID = wm.getConnectionInfo().getMacAddress();
        String IMEI = tm.getDeviceId();
        String SDK = tm.getSimSerialNumber();
        String IMSI = tm.getSubscriberId();
        String PHONE_MODEL = Build.MODEL; // 手机型号
        String PHONE_BRANK = Build.BRAND;// 手机品牌
        String APPPKG = context.getPackageName();
        String language = context.getResources().getConfiguration().locale.getLanguage();
        long uploadTs = System.currentTimeMillis();
        String appkey = "";
        String channel = "";
        String osversion = String.valueOf(Build.VERSION.SDK_INT);
        String phonenumber = tm.getLine1Number();

        String appversion = "";

        try {
            // When the manifest has no meta-data, both values stay empty. If the package lookup
            // fails, the exception is caught and appversion is left empty.
            if (context.getPackageManager().getApplicationInfo(APPPKG, PackageManager.GET_META_DATA).metaData != null) {
                appkey = context.getPackageManager().getApplicationInfo(
                        APPPKG, PackageManager.GET_META_DATA).
                        metaData.getString("APP_KEY");

                // APP_CHANNEL is read as any object and turned to text. A channel given as the
                // integer 1001 becomes "1001", and a missing key becomes "null".
                Object channelObj = context.getPackageManager().getApplicationInfo(
                        APPPKG, PackageManager.GET_META_DATA).
                        metaData.get("APP_CHANNEL");

                channel = String.valueOf(channelObj);
            } else {
                appkey = "";
                channel = "";
            }

            appversion = String.valueOf(pm.getPackageInfo(context.getPackageName(), 0).versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appversion = "";
        }

        // Keys are sent exactly as written here, and deviceInfo lists them in this call order.
        addDeviceInfo("imei", IMEI);
        addDeviceInfo("imsi", IMSI);
        addDeviceInfo("sim", SDK);

        addDeviceInfo("macId", MEID);
        addDeviceInfo("phoneMode", PHONE_MODEL);
        addDeviceInfo("phoneBrank", PHONE_BRANK);
        addDeviceInfo("phoneNumber", phonenumber);

        addDeviceInfo("sreenWidth", String.valueOf(metrics.widthPixels));
        addDeviceInfo("sreenHeight", String.valueOf(metrics.heightPixels));
        addDeviceInfo("sreenDensity", String.valueOf(metrics.density));
        addDeviceInfo("userid", "");
        addDeviceInfo("apppkg", APPPKG);
        addDeviceInfo("language", language);
        addDeviceInfo("uploadTs", String.valueOf(uploadTs));
        addDeviceInfo("appkey", appkey);
        addDeviceInfo("appchannel", channel);
        addDeviceInfo("osversion", osversion);
        addDeviceInfo("appversion", appversion);
        addDeviceInfo("sdkversion", "1.1.0");
        addDeviceInfo("os", "AD");
    }

    public String buildReport(boolean isReset) {
        return reportBuffer.buildJson(appContext, isReset);
    }

    /**
     * The span is keyed by activity class, not by page name, so a second start from the same
     * activity before endPage replaces the open span. Its end time is 0 until it is closed. A null
     * context is ignored.
     */
    public void startPage(Context ctx, String page) {
        if (ctx != null) {
            PageRecord record = new PageRecord(page, System.currentTimeMillis(), 0L);
            pageRecords.put(ctx.getClass().getName(), record);
        }
    }

    public void addEvent(EventRecord er) {
        reportBuffer.addEvent(er);
    }

    public void addException(SessionInfo exception) {
        reportBuffer.addException(exception);
    }

    public void addConnection(NetworkRecord networkRecord) {

        reportBuffer.addConnection(networkRecord);
    }

    public void addDeviceInfo(String key, String value) {
        reportBuffer.addDeviceInfo(key, value);
    }

    /**
     * Only a span opened earlier for the same activity class is closed and moved into the report.
     * A pause with no matching resume changes nothing.
     */
    public void endPage(Context ctx) {
        if (ctx != null && pageRecords.containsKey(ctx.getClass().getName())) {
            PageRecord record = pageRecords.get(ctx.getClass().getName());
            record.setEndTime(System.currentTimeMillis());
            reportBuffer.addPage(record);
            pageRecords.remove(ctx.getClass().getName());
        }
    }

}
