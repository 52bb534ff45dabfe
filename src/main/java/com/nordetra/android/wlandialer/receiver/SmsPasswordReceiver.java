/*
 * Listens for incoming SMS and joins the bodies of the PDUs sent from address "10001". It then
 * extracts a numeric password from the joined text. A found password goes to the PasswordListener
 * given at construction, and a toast is shown with the Context stored there.
 */
package com.nordetra.android.wlandialer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsPasswordReceiver extends BroadcastReceiver {

	private final static String TAG = SmsPasswordReceiver.class.getSimpleName();
	private Context context;
	private PasswordListener passwordListener;
	
	public static interface PasswordListener{
		public void onPasswordReceived(String password);
	}
	
	public SmsPasswordReceiver(Context ctx,PasswordListener pl){
		super();
		this.context = ctx;
		this.passwordListener = pl;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = intent.getExtras();// 【解析收到的短信】
			if(bundle != null){
				Object[] pdus = (Object[]) bundle.get("pdus");
				if(pdus != null){
					StringBuilder body = new StringBuilder();
					// A long SMS arrives as several PDUs, so the bodies are appended in order
					// before matching. A PDU that throws is logged and skipped.
					for (int i = 0; i < pdus.length; i++) {
						byte[] pdu = (byte[]) pdus[i];
						// 每一条短信
						SmsMessage sms = SmsMessage.createFromPdu(pdu);
						try{
							if("10001".equals(sms.getOriginatingAddress()) && sms.getMessageBody() != null){
								body.append(sms.getMessageBody());
							}
						}catch(Exception e){
							LogTool.e(e);
						} 
					} 
					// The lazy gap takes the first run of four or more digits after "密码为". For
					// "密码为ab12 345678" it skips "12" and yields "345678".
					Pattern pattern = Pattern.compile("密码为.*?(\\d{4,}+)");
					Matcher matcher = pattern.matcher(body);
					if(matcher.find()){
						String password = matcher.group(1);
						passwordListener.onPasswordReceived(password);
						Toast.makeText(this.context, this.context.getText(R.string.prompt_getpassword), Toast.LENGTH_LONG).show();
					}
				} 
			}
		} catch (Exception e1) {
			LogTool.e(e1);
		} 
	}
}
