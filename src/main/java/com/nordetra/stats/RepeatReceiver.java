/*
 * Handles the report alarm. On each broadcast with the report action it builds the current report
 * with reset, hands it to the uploader, then arms a one-shot alarm for the next round using
 * StatisticsAgent's interval. The alarm is set once, not as a repeating alarm, so the cycle
 * continues only because every receipt schedules the next one.
 */
package com.nordetra.stats;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nordetra.upload.DataUploader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RepeatReceiver extends BroadcastReceiver {

    private void scheduleNext(int seconds,Context context){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, RepeatReceiver.class);
        alarmIntent.setAction("nordetra.report.broadcast");
        // Same component, action and request code as StatisticsAgent.scheduleReport. The
        // PendingIntent therefore matches, and setting it again replaces the pending alarm instead
        // of adding another.
        PendingIntent repeatIntent = PendingIntent.getBroadcast(context, 1,
                alarmIntent, 0);

        // Seconds are converted to milliseconds on the elapsed-since-boot clock. For example, 60
        // fires 60000 ms from now and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + seconds * 1000, repeatIntent);

    }


    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("nordetra.report.broadcast")) {

            SdkLog.log("RepeatBroadcast ==>> onReceive");

            JSONObject json = null;
            try {
                json = new JSONObject(DataCollector.getInstance(context).buildReport(true));
                if (json != null) {
                    DataUploader.getInstance().uploadAsync(json);
                }
            } catch (JSONException e) {
                try {
                    DataUploader.saveLog(json);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            } finally {
                // The next alarm is armed in finally, so the cycle continues even when building or
                // parsing the report fails.
                int tiemeInerval = StatisticsAgent.getReportInterval();
                scheduleNext(tiemeInerval,context);
            }
        }
    }
}
