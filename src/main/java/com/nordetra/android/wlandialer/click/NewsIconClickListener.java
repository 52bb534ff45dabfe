/*
 * Handles a tap on a news icon the same way banner clicks are handled. It logs the item's location
 * and stid, then records a statistics event and a click_NEWS_ICON analytics event. It then opens
 * the item's URL: a scheme equal to the fixed prefix plus the activity's simple class name goes to
 * that activity's handleUri, and other URLs go to an ACTION_VIEW intent carrying the title.
 * Exceptions are logged and not rethrown.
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
import com.nordetra.android.wlandialer.data.NewsItem;
import com.nordetra.stats.StatisticsAgent;
import com.analytics.agent.Analytics;

import java.util.HashMap;

public class NewsIconClickListener implements View.OnClickListener{

	private NewsItem info;

	public NewsIconClickListener(NewsItem adClickInfo) {
		this.info = adClickInfo;
	}

	@Override
	public void onClick(View v) {

		try{

			Log.d("akazamtag",info.getLocation() + ":" + info.getStid());
			StatisticsAgent.addEvent("1", info.getLocation(), info.getStid());

			HashMap<String,String> m = new HashMap<String, String>();
			m.put("title", info.getTitle());
			m.put("location", info.getLocation());
			m.put("stid", info.getStid());

			Analytics.onEvent(v.getContext(), "click_NEWS_ICON",m);

			if(info != null){
				try{
					// Requires the view's context to be an Activity; any other context makes the
					// cast throw, which is logged and ends the click.
					Activity activity = (Activity) v.getContext();
					String schemes = "akazamkswx" + activity.getClass().getSimpleName();
					Log.d("akazamtag","ffff" +info.getUrl());
					Uri uri = Uri.parse(info.getUrl());
					if(schemes.equals(uri.getScheme())){
						// An activity that extends neither base class ignores a matching in-app
						// URI.
						if(activity instanceof BaseFragmentActivity){
							((BaseFragmentActivity) activity).handleUri(uri);
						}else if(activity instanceof BaseSwipeBackActivity){
							((BaseSwipeBackActivity) activity).handleUri(uri);
						}
					}else{
						Log.d("akazamtag","else");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(uri);

						intent.putExtra("title", info.getTitle());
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
