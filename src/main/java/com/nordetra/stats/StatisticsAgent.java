/*
 * Entry point for the host app. init sets up the shared collector, installs the crash handler,
 * arms the first report alarm and uploads any reports saved locally. After that, the static
 * methods forward page, event, exception and connection data to the collector. Those static
 * methods need init to have run first, because collector and appContext stay null until then. init
 * and scheduleReport are instance methods, so the caller needs an instance to start.
 */
package com.nordetra.stats;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.nordetra.session.EventRecord;
import com.nordetra.session.NetworkRecord;
import com.nordetra.session.SessionInfo;
import com.nordetra.upload.DataUploader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsAgent {
    private static DataCollector collector;

    private static ActivityTracker tracker;

    public static Context appContext;

    /**
     * Interval in seconds, 60 by default. RepeatReceiver reads it each time it arms the next
     * alarm.
     */
    public static int reportInterval = 60;

    /**
     * The interval is stored first so that RepeatReceiver reuses it for later alarms. This alarm
     * matches the receiver's own PendingIntent, so it replaces any alarm already pending.
     */
    private void scheduleReport(int second) {

        setReportInterval(second);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(appContext, RepeatReceiver.class);
        alarmIntent.setAction("nordetra.report.broadcast");

        alarmIntent.putExtra("repeat", second);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 1,
                alarmIntent, 0);

        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + second * 1000, pendingIntent);
    }

    public static int getReportInterval() {
        return reportInterval;
    }

    public static void setReportInterval(int reportInterval) {
        StatisticsAgent.reportInterval = reportInterval;
    }


    /**
     * Closes the span opened for this activity class. Below API 14 it also removes the activity
     * from ActivityTracker.
     */
    public static void onPause(Context ctx) {
       collector.endPage(ctx);
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            tracker.unregisterContext(ctx.getClass().getName());
    }

    /**
     * fragmentName becomes the page name, but the span is still keyed by the activity class. Two
     * fragments of one activity therefore replace each other's open span.
     */
    public static void onResume(Context ctx, String fragmentName) {
        collector.startPage(ctx, fragmentName);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            tracker.registerContext(ctx.getClass().getName(), ctx);
    }

    public static void addException(SessionInfo exception) {
        collector.addException(exception);
    }

    public static void addEvent(String eventId, String category, String eventName) {
        collector.addEvent(new EventRecord(eventId, category, eventName, System.currentTimeMillis()));
    }

    /**
     * The category text passes through ReportBuffer's number check, so "3" is sent as 3 and "shop"
     * as a string.
     */
    public static void onEvent(String eventId, String category, String eventName) {
        addEvent(eventId, category, eventName);
    }

    public static void addConnection(String ssid, String bssid, String ip, int rssi,
            String longitude, String latitude, String actionname, int code, String account,
            int actionway) {
        collector.addConnection(new NetworkRecord(ssid, bssid, ip, rssi, longitude, latitude, actionname,
                code, account, actionway));
    }

    /**
     * Saved reports are stored as one text, split by a marker string. A null or empty read returns
     * early. The stored copy is deleted before anything is uploaded. Each chunk is then parsed and
     * queued in order, and the first chunk that is not valid JSON throws back to init.
     */
    private void loadStoredReports() throws IOException, JSONException {

        String localJson = DataUploader.readLog();

        // localJson files is null ? do nothing and return
        if (localJson == null || TextUtils.isEmpty(localJson) || localJson.length() <= 0) {
            SdkLog.log("stored file is null");
            return;
        }
        // delete the content of the native savings
        DataUploader.deleteLog();

        String[] boarder = localJson.split("###boarderline###");

        for (int m = 0; m < boarder.length; m++) {
            DataUploader.getInstance().uploadAsync(new JSONObject(boarder[m]));
        }
    }

    public void init(Context context, int spanInterval) {
        SdkLog.log("--------------------NordetraStatistics init----------------------");
        appContext = context;
        collector = DataCollector.getInstance(context);
        CrashHandler.getInstance().init(context);
        // A non-positive interval falls back to 60 seconds. For example, 0 gives 60 and 300 stays
        // 300.
        if (spanInterval <= 0) {
            scheduleReport(60);
        } else {
            scheduleReport(spanInterval);
        }

        // The tracker is created only below API 14, the same check onPause and onResume use before
        // calling it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            tracker = ActivityTracker.getInstance();

        try {
            loadStoredReports();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
