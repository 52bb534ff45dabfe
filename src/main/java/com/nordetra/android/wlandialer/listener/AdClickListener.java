/*
 * Click handler for an ad view. It adds an ad-click event on top of the inherited tracking and
 * navigation, then optionally stops a timer and replaces the hosting activity with MainActivity.
 */
package com.nordetra.android.wlandialer.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nordetra.android.wlandialer.activity.MainActivity;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.entity.GeneralTrackClickEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

public class AdClickListener extends GeneralTrackClickListener {

  private Timer timer;
  private Activity activity;
  public AdClickListener(GeneralTrackClickEntity data, Timer timer, Activity activity) {
    super(data);
    this.timer = timer;
    this.activity = activity;
  }

  /**
   * Leaves timer and activity null, so a click only tracks and reports.
   */
  public AdClickListener(GeneralTrackClickEntity data) {
    super(data);
  }

  @Override public void onClick(View v) {
    try
    {
      // The parent catches its own failures, so the steps below still run. If the parent already
      // opened the ad URI, MainActivity is started after it.
      super.onClick(v);
      MobclickAgent.onEvent(v.getContext(),"click_flash_ad");
      if(timer != null){
        timer.cancel();
      }
      if(activity != null){
        activity.startActivity(new Intent(activity,MainActivity.class));
        activity.finish();
      }
    }
    catch (Exception e){
      LogTool.e(e);
    }
  }
}
