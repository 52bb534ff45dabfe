/*
 * Broadcast receiver that rebuilds an incoming SMS from its PDUs and keeps only the parts from the
 * address "10001". It extracts a numeric password with a regular expression. On a match after the
 * last part, it passes the password to the listener and shows a toast using the context given at
 * construction.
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

public class SMSReceiver extends BroadcastReceiver {

    private static final String TAG = SMSReceiver.class.getSimpleName();
    private Context mContext;
    private OnSMSReceivedListener mListener;

    public SMSReceiver(Context context, OnSMSReceivedListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * The single-argument createFromPdu used below is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
        Bundle bundle;
        SmsMessage msg = null;
        if (null != (bundle = intent.getExtras())) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus == null)
                return;
            // A long message arrives as several PDUs, so their bodies are joined here before
            // matching.
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < pdus.length; i++) {
                byte[] data = (byte[]) pdus[i];
                msg = SmsMessage.createFromPdu(data);
                try
                {
                    String phnum = msg.getOriginatingAddress();
                    if ("10001".equals(phnum)) {
                        body.append(msg.getMessageBody());
                        String smsPassword = null;
                        // Group 1 takes the first run of four or more digits after the fixed
                        // prefix. Example: the prefix followed by ": 123456." yields "123456",
                        // while a run of three digits is passed over.
                        Pattern p = Pattern
                                .compile("\u5bc6\u7801\u4e3a.*?(\\d{4,}+)");// 获取密码的正则表达式
                        Matcher m = p.matcher(body);
                        // Matching waits for the last PDU so that a password split across parts is
                        // read whole. A failure in one part is logged, and the loop moves on to
                        // the next part.
                        if (i == pdus.length - 1 && m.find()) {
                            smsPassword = m.group(1);
                            mListener.onReceive(smsPassword);
                            Toast.makeText(mContext,
                                    mContext.getText(R.string.prompt_getpassword),
                                    Toast.LENGTH_LONG).show();

                            return;
                        }

                    }
                }
                catch (Exception ef){
                    LogTool.e(ef);
                }
            }
        }
        }
        catch (Exception e){
            LogTool.e(e);
        }
    }

    public interface OnSMSReceivedListener {
        void onReceive(String smsPassword);
    }


}
