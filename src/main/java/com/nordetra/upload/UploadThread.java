/*
 * Counts down once per second in an endless loop and, when the counter hits zero, builds a report
 * with DataCollector and posts it synchronously through DataUploader.postLog. Other threads steer
 * it through the public volatile fields: clearing running pauses the countdown, and writing a new
 * countdown restarts it. Failures other than a JSON parse error store the report with saveLog.
 */
package com.nordetra.upload;

import com.nordetra.stats.DataCollector;
import com.nordetra.stats.SdkLog;
import com.nordetra.stats.StatisticsAgent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadThread extends Thread {
	public volatile int countdown = 10;
	public volatile boolean running = true;

	@Override
	public void run() {
		// keeps polling so that the countdown can be restarted from outside
		while (true) {
			try {
				if (running && countdown >= 0) {
					if (0 == countdown) {
						uploadPendingData();
					}
					sleep(1000);
					SdkLog.log("=========>>" + countdown);
					// After the upload at zero the counter reaches -1, and nothing more runs until
					// countdown is written again.
					countdown--;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void uploadPendingData() {
		DataCollector collector = DataCollector.getInstance(StatisticsAgent.appContext);
		String json = collector.buildReport(true);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			if (jsonObject != null) {
				DataUploader.getInstance().postLog(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			if (jsonObject != null)
				try {
					DataUploader.saveLog(jsonObject);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			e.printStackTrace();
		}
	}
}
