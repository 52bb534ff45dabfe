/*
 * Click handler for tracked links. It runs an optional caller hook, records the click tracks
 * through AppTool, and reports a banner click to two analytics services. It then routes an
 * in-app-scheme URI to the hosting activity's updateActivity and sends any other URI as an
 * ACTION_VIEW intent with the title.
 */
package com.nordetra.android.wlandialer.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.nordetra.android.wlandialer.activity.NoSwapeBackBaseActivity;
import com.nordetra.android.wlandialer.activity.SwapeBackBaseActivity;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.entity.GeneralTrackClickEntity;
import com.nordetra.android.wlandialer.tool.AppTool;
import com.nordetra.sdk.NordetraStatistics;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 用于更新带统计链接点击的操作。如果有需要操作的可直接传入实现接口
 */

public class GeneralTrackClickListener implements View.OnClickListener {

  private GeneralTrackClickEntity data;
  /**
   * Null when the one-argument constructor is used, in which case the hook is skipped.
   */
  private OnTrackClickedListener listener;

  public GeneralTrackClickListener(GeneralTrackClickEntity data, OnTrackClickedListener listener) {
    this.data = data;
    this.listener = listener;
  }

  public GeneralTrackClickListener(GeneralTrackClickEntity data) {
    this.data = data;
  }

  @Override
  public void onClick(View v) {
    try{
      Log.d("akazamtag",data.getLocation()+":"+data.getStid());
      if(listener != null){
        // The hook runs first. If it throws, the outer catch logs it and skips tracking, reporting
        // and navigation.
        listener.onClick(v);
      }
      AppTool.setTracksClk(data.getTracks());
      NordetraStatistics.onClickEvent("1",data.getLocation(),data.getStid());
      HashMap<String,String> map = new HashMap<>();
      map.put("title",data.getTitle());
      map.put("location",data.getLocation());
      map.put("stid",data.getStid());
      MobclickAgent.onEvent(v.getContext(),"click_banner_ad",map);
      if (data != null) {
        try {
          Activity aty = (Activity) v.getContext();
          String act = aty.getClass().getSimpleName();
          // The scheme is the fixed prefix joined to the activity's simple name, e.g.
          // "akazamkswxMainActivity". A null URI string makes Uri.parse throw into the inner
          // catch.
          String schemeName = "akazamkswx" + act;
          Log.d("akazamtag","ffff"+data.getUri());
          Uri uri = Uri.parse(data.getUri());
          if (schemeName.equals(uri.getScheme())) {

            if (aty instanceof NoSwapeBackBaseActivity) {
              ((NoSwapeBackBaseActivity) aty).updateActivity(uri);

            } else if (aty instanceof SwapeBackBaseActivity) {
              ((SwapeBackBaseActivity) aty).updateActivity(uri);
            }

          } else {
            Log.d("akazamtag","else");
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(uri);
            intent2.putExtra("title", data.getTitle());
            aty.startActivity(intent2);
          }
        } catch (Exception ef) {
          LogTool.e(ef);
        }
      }
    }
    catch (Exception e){
      LogTool.e(e);
    }
  }

  /**
   * Hook that receives the clicked view before any tracking or navigation happens.
   */
  public interface OnTrackClickedListener {
    void onClick(View v);
  }
}
