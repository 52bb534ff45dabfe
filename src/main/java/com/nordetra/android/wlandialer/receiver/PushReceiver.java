/*
 * Turns a push broadcast with action code 10001 and a JSON payload into a system notification and
 * a stored message. The payload fields fill a VIEW intent, which is wrapped in a PendingIntent
 * that the notification fires on tap. The same fields fill a PushMessage2 saved through
 * WlandialerDbHelper. Other action codes are ignored, and any failure along the way is logged
 * without being rethrown.
 */
package com.nordetra.android.wlandialer.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.bean.PushMessage2;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.util.WlandialerDbHelper;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context mContext, Intent intent) {
		try{
			Bundle bundle = intent.getExtras();
			Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
			
			switch (bundle.getInt("action")) {
			case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                
                // Without a payload, nothing is shown or saved.
                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    Log.d("GetuiSdkDemo", "Got Payload:" + data);
                    
                    JSONObject json = new JSONObject(data);//{uri:'',title:'',text:'',ticker:'',info:'',startapp:true}
                    // getString throws if "uri" is absent, and the catch below then drops the
                    // whole message. The other keys fall back to an empty string or false.
                    Uri uri = Uri.parse(json.getString("uri"));
                    Intent broadcastIntent = new Intent("android.intent.action.VIEW");
                    broadcastIntent.setData(uri);
                    broadcastIntent.putExtra("title", json.optString("title", ""));
                    broadcastIntent.putExtra("startapp", json.optBoolean("startapp",false));
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    // The current time truncated to int is the request code, so pushes in
                    // different milliseconds get separate PendingIntents. FLAG_CANCEL_CURRENT
                    // makes sure a matching older one is replaced, so its stale extras are not
                    // reused.
                    PendingIntent pi = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon);
					NotificationManager mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notice = new NotificationCompat.Builder(mContext)
		                    .setLargeIcon(icon)   //大Icon设置  
		                    .setSmallIcon(R.drawable.icon)   //小Icon设置  
		                    .setContentInfo(json.optString("info", "")) //通知内容  一般指自定义信息
                    		.setTicker(json.optString("ticker", "")) 
		                    .setContentTitle(json.optString("title", "")) 
		                    .setContentText(json.optString("text", ""))
		                    .setContentIntent(pi) //点击意图
		                    .setSound(RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION))
		                    .setAutoCancel(true)//当点击后自动消失
		                    .build();
                    // These defaults add system sound, vibration and lights on top of the ringtone
                    // set explicitly on the builder.
                    notice.defaults |= Notification.DEFAULT_SOUND;
                    notice.defaults |= Notification.DEFAULT_VIBRATE;
                    notice.defaults |= Notification.DEFAULT_LIGHTS;
                    // A time-based id makes each push its own notification instead of replacing
                    // the previous one.
                    mNotificationManager.notify((int)System.currentTimeMillis(), notice);
                    // Kept for the message list (NotifyActivity).
                    PushMessage2 message = new PushMessage2();
                    message.title = json.optString("title", "");
                    message.description = json.optString("text", "");
                    message.url = json.getString("uri");
                    // The save runs after notify, so a failed save still leaves the notification
                    // on screen.
                    WlandialerDbHelper.getInstance(mContext).savePushMessage(message);
		                  }
               break;
			default:
				break;
			}
			
		}catch(Exception e){
			LogTool.e(e);
		}
	}

}
