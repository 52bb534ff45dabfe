/*
 * Detects when the app returns to the foreground by counting started activities through the
 * lifecycle callbacks of all activities. The count rises in onActivityStarted and falls in
 * onActivityStopped. A rise from 0 to 1 calls appReturnStart, and a fall to 0 calls
 * appInBackground. The instance must be registered with the Application to receive these calls.
 */
package com.nordetra.android.wlandialer.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.nordetra.android.wlandialer.common.LogTool;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    private long mTimeStamp;

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            foregroundActivityCount++;
            // A stop caused by a configuration change, such as rotation, sets
            // isChangingConfiguration, so the restart that follows is not reported as a return.
            // The flag is cleared on every start.
            if (foregroundActivityCount == 1 && !isChangingConfiguration) {
                appReturnStart(activity);
            }
            isChangingConfiguration = false;
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            foregroundActivityCount--;
            if (foregroundActivityCount == 0) {
                appInBackground(activity);
            }
            // Read after the count update so that the next onActivityStarted can tell a recreation
            // from a real return.
            isChangingConfiguration = activity.isChangingConfigurations();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private int foregroundActivityCount;
    private boolean isChangingConfiguration;

    private void appReturnStart(Activity activity) {
        Log.e("nordetra.tag", "-------appReturnStart------" + activity.getLocalClassName());

    }

    private void appInBackground(Activity activity) {

    }


}
