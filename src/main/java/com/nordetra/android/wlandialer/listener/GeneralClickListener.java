/*
 * Click handler that reports a news-icon click to two analytics services and then opens the item's
 * URI. A URI whose scheme is the fixed prefix plus the hosting activity's simple name goes to that
 * activity's updateActivity. Any other URI is sent as an ACTION_VIEW intent with the title as an
 * extra.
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
import com.nordetra.android.wlandialer.entity.GeneralClickEntity;
import com.nordetra.sdk.NordetraStatistics;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class GeneralClickListener implements View.OnClickListener {
    private GeneralClickEntity data;

    public GeneralClickListener(GeneralClickEntity data) {
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        try{
            // If data is null, this line throws and the outer catch logs it, so nothing is
            // reported or opened.
            Log.d("akazamtag",data.getLocation()+":"+data.getStid());
            NordetraStatistics.onClickEvent("1",data.getLocation(),data.getStid());
            HashMap<String,String> map = new HashMap<>();
            map.put("title",data.getTitle());
            map.put("location",data.getLocation());
            map.put("stid",data.getStid());
            MobclickAgent.onEvent(v.getContext(),"click_NEWS_ICON",map);
        if (data != null) {
            try {
                // The view's context must be an Activity. Otherwise the cast throws and the inner
                // catch drops the navigation, while the stats already sent still stand.
                Activity aty = (Activity) v.getContext();
                String act = aty.getClass().getSimpleName();
                String schemeName = "akazamkswx" + act;
                Log.d("akazamtag","ffff"+data.getUri());
                Uri uri = Uri.parse(data.getUri());
                // Example: inside MainActivity the in-app scheme is "akazamkswxMainActivity". The
                // comparison is case-sensitive. A matching URI in an activity that extends neither
                // base class does nothing.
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
}
