/*
 * Handles a tap on an ad banner. It runs the optional callback, records the click with two
 * statistics services, then opens the ad's URL. A URL whose scheme equals the fixed prefix plus
 * the hosting activity's simple class name goes to that activity's handleUri. Any other URL goes
 * out as an ACTION_VIEW intent with the ad title as an extra. Exceptions at each stage are logged
 * and not rethrown.
 */
package com.nordetra.android.wlandialer.click;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.nordetra.android.wlandialer.activity.BaseFragmentActivity;
import com.nordetra.android.wlandialer.activity.BaseSwipeBackActivity;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.AdClickEvent;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.stats.StatisticsAgent;
import com.analytics.agent.Analytics;

import java.util.HashMap;

public class BannerClickListener implements View.OnClickListener {

    /**
     * Lets the creator act on the tapped view before the tracking and navigation steps run.
     */
    public interface Callback{
        void onClicked(View view);
    }

    private AdClickEvent ad;
	private Callback callback;

	public BannerClickListener(AdClickEvent adClickInfo) {
		this.ad = adClickInfo;
	}

	public BannerClickListener(AdClickEvent adClickInfo,Callback cb) {
        this.ad = adClickInfo;
		this.callback = cb;
    }

    @Override
	public void onClick(View v) {

		try{

			Log.d("akazamtag",ad.getLocation() + ":" + ad.getStid());
			// Set only by the two-argument constructor; with the one-argument constructor this
			// step is skipped.
			if(callback != null){
                callback.onClicked(v);
            }

            WlanUtils.digestToHex(ad.getAdId());
			StatisticsAgent.addEvent("1", ad.getLocation(), ad.getStid());

			HashMap<String,String> m = new HashMap<String, String>();
			m.put("title", ad.getTitle());
			m.put("location", ad.getLocation());
			m.put("stid", ad.getStid());
			
			Analytics.onEvent(v.getContext(), "click_banner_ad",m);

			if(ad != null){
				try{
					// The view's context must be an Activity; any other context makes the cast
					// throw, and the inner catch logs it without navigating.
					Activity activity = (Activity) v.getContext();
					// For an activity class named MainActivity, the expected scheme is
					// "akazamkswxMainActivity".
					String schemes = "akazamkswx" + activity.getClass().getSimpleName();
					Log.d("akazamtag","ffff" +ad.getUrl());
					Uri uri = Uri.parse(ad.getUrl());
					if(schemes.equals(uri.getScheme())){
						if(activity instanceof BaseFragmentActivity){
							((BaseFragmentActivity) activity).handleUri(uri);
						}else if(activity instanceof BaseSwipeBackActivity){
							((BaseSwipeBackActivity) activity).handleUri(uri);
						}
					}else{
						Log.d("akazamtag","else");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(uri);

						intent.putExtra("title", ad.getTitle());
						activity.startActivity(intent);
					}
				}catch(Exception exc){
					LogTool.e(exc);
				}
			}
		}catch(Exception exc){
			LogTool.e(exc);
		}
		
	}

}
