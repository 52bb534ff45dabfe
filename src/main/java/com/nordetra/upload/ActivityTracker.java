/*
 * Counts activities that are started but not yet stopped, so it can tell when the app comes to the
 * foreground or goes to the background. Stop and start pairs caused by a configuration change are
 * ignored. On going to the background, it builds a report with DataCollector and passes it to
 * DataUploader for an asynchronous upload.
 */
package com.nordetra.upload;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nordetra.stats.DataCollector;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(14)
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
	private int activityCount;
	/**
	 * Holds whether the most recently stopped activity was stopping for a configuration change;
	 * the next start clears it.
	 */
	private boolean changingConfig;

	private void onAppForeground(Activity activity) {
	}

	private void reportBackground(Activity activity) {
		try {
			DataCollector collector = DataCollector.getInstance(activity);
			String json = collector.buildReport(true);
			// A report that fails to parse throws JSONException, which is caught below, so nothing
			// is uploaded.
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null)
				DataUploader.getInstance().uploadAsync(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		this.activityCount++;
		// On rotation, stopping the only activity leaves the count at 0 with changingConfig true,
		// so no report is sent. Restarting it brings the count to 1 but skips the foreground hook.
		if ((1 == this.activityCount) && (!this.changingConfig)) {
			onAppForeground(activity);
		}
		this.changingConfig = false;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		this.activityCount--;
		// This is read before the zero check so that a configuration change is not reported as
		// going to the background.
		this.changingConfig = activity.isChangingConfigurations();
		if ((0 == this.activityCount) && (!this.changingConfig)) {
			reportBackground(activity);
		}
	}
}
