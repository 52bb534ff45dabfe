/*
 * Adds flash-ad handling on top of the banner click. After the base class has tracked and opened
 * the ad, it logs a flash-specific event, cancels the given timer and replaces the given activity
 * with MainActivity. With the one-argument constructor both of these stay null, so only the base
 * behaviour and the extra event run.
 */
package com.nordetra.android.wlandialer.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nordetra.android.wlandialer.activity.MainActivity;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.AdClickEvent;
import com.analytics.agent.Analytics;

import java.util.Timer;

public class FlashAdClickListener extends BannerClickListener {

    private Timer timer;
    private Activity activity;

	public FlashAdClickListener(AdClickEvent info) {
		super(info);
	}
	
	public FlashAdClickListener(AdClickEvent info,Timer timer,Activity activity) {
		super(info);
		this.timer = timer;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try{
			super.onClick(v);
			
			Analytics.onEvent(v.getContext(), "click_flash_ad");

            // Cancelling drops the timer's pending tasks, so they cannot fire after this screen is
            // left.
            if (timer != null) {
                timer.cancel();
            }
            if (activity != null) {
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }

		}catch(Exception exc){
			LogTool.e(exc);
		}
	}

}
