/*
 * Tracks free-login sessions and reports them to a remote service. noticeServer sends an encrypted
 * login or logout notice. It stores the current card and start time under CURRENT_CARD_INFO. On
 * logout it stores the finished session (card, start, stop) under OLD_CARD_INFO, so the next login
 * notice can report the previous session. The reply updates the shared User's free minutes and
 * bean count. A heartbeat handler on the main looper sends a heart request every few minutes. Its
 * reply refreshes those counts, posts low-balance notifications, and stops the heartbeat and logs
 * out when the allowance is used up.
 */
package com.nordetra.android.wlandialer.wifi;

import nordetra.MediaType;
import nordetra.OkHttpClient;
import nordetra.Request;
import nordetra.RequestBody;
import nordetra.Response;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.WlanApplication;
import com.nordetra.android.wlandialer.activity.MainActivity;
import com.nordetra.android.wlandialer.client.ESurflingWiFiClient;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.entity.FetchCardInfo;
import com.nordetra.android.wlandialer.entity.NotifyFeedbackInfo;
import com.nordetra.android.wlandialer.entity.TimeCardInfo;
import com.nordetra.android.wlandialer.entity.User;
import com.nordetra.android.wlandialer.tool.Logger;
import com.nordetra.android.wlandialer.tool.ResqUtil;
import com.nordetra.android.wlandialer.tool.RsaManager;
import com.nordetra.httputil.NordetraHttpUtil;
import com.nordetra.httputil.MyCallBack;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeLoginController
{
  private static final String TAG = "Nordetra:loginController";
  private static final boolean DBG = false;
  private Context mContext;
  public static final String LOGININFO = "WLAN_LOGIN_INFOS";
  public static final String CURRENT_CARD_INFO = "CURRENT_CARD_INFO";
  public static final String SHAREDPREFERENCES_LOGIN_WAY = "WLAN_LOGIN_WAY";
  public static final String SHAREDPREFERENCES_OLD_CARD = "OLD_CARD_INFO";
  public static final int NOTICE_SUCCESS = 1;
  public static final int NOTICE_FAILED = 2;
  public static final int NOTICE_LOGIN_SUCCESS = 1000;
  public static final int NOTICE_LOGOUT = 1100;
  private static final String NOTICE_LOGIN_SUCCESS_FLAG = "1";
  private static final String NOTICE_LOGOUT_FLAG = "3";
  /**
   * Volatile so the double-checked locking in getInstance never publishes a partly built object.
   */
  private static volatile FreeLoginController instance = null;
  /**
   * Start time, in milliseconds as a string, of the current free session. A login notice sets it;
   * a logout notice with no card number restores it from CURRENT_CARD_INFO.
   */
  private String mStartTime;
  private HeartWorkHandler mWorkHandler = null;
  /**
   * The last finished session, kept in memory. Only a logout notice fills it, and
   * getLastLoginInformation prefers it over the stored copy.
   */
  private TimeCardInfo mTimeCardInfo = null;
  /**
   * -1 means nothing is cached, so getLastLoginWay falls back to preferences.
   */
  private int mLoginWay = -1;
  public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
  /**
   * Used only by noticeServer. Connect and read each time out after 15 s, and a failed connection
   * may be retried, so one call can take longer than 15 s in total.
   */
  private final OkHttpClient mHttpClient = new OkHttpClient.Builder()
		  .connectTimeout(15000, TimeUnit.MILLISECONDS)
		  .retryOnConnectionFailure(true)
		  .readTimeout(15000, TimeUnit.MILLISECONDS)
		  .build();

  /**
   * Only the first caller's context is kept; context arguments on later calls are ignored and
   * cannot trigger the null check.
   */
  public static FreeLoginController getInstance(Context context)
  {
    if (instance == null)
      synchronized (FreeLoginController.class)
      {
        if (instance == null)
          instance = new FreeLoginController(context);
      }
    return instance;
  }

  private FreeLoginController(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("context must be not null!!!");
    }
    mContext = context;
  }

  /**
   * Frequency is in minutes, and the first heart is sent only after one full period. An existing
   * handler is reused with the new frequency.
   */
  public void startHeartWithServer(int frequency)
  {
    if (this.mWorkHandler == null)
    {
      this.mWorkHandler = new HeartWorkHandler(this.mContext, Looper.getMainLooper(), frequency);
    }
    else {
      this.mWorkHandler.setFrequency(frequency);
    }
    this.mWorkHandler.start();
  }

  /**
   * A null card or null context writes nothing. commit() writes synchronously before returning.
   */
  public void saveCurrentCardInfo(TimeCardInfo cardInfo)
  {
    if (this.mContext != null)
      if (cardInfo != null)
        try
        {
          SharedPreferences shareInfo = this.mContext.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
          String currentCardInfo = cardInfo.toJson().toString();
          shareInfo.edit().putString("CURRENT_CARD_INFO", currentCardInfo).commit();
        }
        catch (Exception e)
        {
          LogTool.e(e);
        }
  }

  /**
   * Returns null when nothing is stored, the JSON does not parse, or any other exception occurs.
   */
  public TimeCardInfo getCurrentCardInfo()
  {
    try
    {
      SharedPreferences shareInfo = this.mContext.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
      String currentCardInfo = shareInfo.getString("CURRENT_CARD_INFO", "");
      if (!TextUtils.isEmpty(currentCardInfo))
      {
        try {
          return new TimeCardInfo(new JSONObject(currentCardInfo)); } catch (JSONException e) {
          LogTool.e(e);
        }
      }return null;
    }
    catch (Exception e)
    {
      LogTool.e(e);
    }return null;
  }

  /**
   * Copies the in-memory finished session to OLD_CARD_INFO; writes nothing when mTimeCardInfo is
   * null.
   */
  public void saveLastLoginInformation()
  {
    if (this.mContext != null)
      try {
        if (this.mTimeCardInfo != null) {
          SharedPreferences shareInfo = this.mContext.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
          String oldCardInfo = this.mTimeCardInfo.toJson().toString();
          shareInfo.edit().putString("OLD_CARD_INFO", oldCardInfo).commit();
        }
      }
      catch (Exception e)
      {
        LogTool.e(e);
      }
  }

  /**
   * Cached in the field and also persisted, so the value survives a process restart.
   */
  public void saveLastLoginWay(int loginWay) {
    this.mLoginWay = loginWay;
    try {
      SharedPreferences shareInfo = this.mContext.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
      shareInfo.edit().putInt("WLAN_LOGIN_WAY", this.mLoginWay).commit();
    }
    catch (Exception e) {
      LogTool.e(e);
    }
  }

  /**
   * Returns -1 when neither the cache nor preferences hold a value, or when reading fails.
   */
  public int getLastLoginWay() {
    int loginWay = -1;
    if (this.mLoginWay != -1)
    {
      loginWay = this.mLoginWay;
    } else {
      try {
        SharedPreferences shareInfo = this.mContext.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
        loginWay = shareInfo.getInt("WLAN_LOGIN_WAY", -1);
      }
      catch (Exception e)
      {
        LogTool.e(e);
      }
    }return loginWay;
  }

  /**
   * The parsed stored copy is returned but not cached in mTimeCardInfo, so each call parses it
   * again.
   */
  public TimeCardInfo getLastLoginInformation() {
    if (this.mTimeCardInfo != null) {
      return this.mTimeCardInfo;
    }
    SharedPreferences shareInfo = this.mContext.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
    String oldCardInfo = shareInfo.getString("OLD_CARD_INFO", "");
    try
    {
      if (!TextUtils.isEmpty(oldCardInfo))
        return new TimeCardInfo(new JSONObject(oldCardInfo));
    }
    catch (JSONException e)
    {
      LogTool.e(e);
    }
    return null;
  }

  /**
   * Type 1000 is a login notice and 1100 a logout notice. Returns 1 on success and 2 on a non-2xx
   * reply, a server-reported failure or any exception. If no card number is available even after
   * the fallback, nothing is sent and 1 is returned. The call blocks the calling thread on the
   * network.
   */
  public int noticeServer(int type, String cardNum)
  {
	  int result = 2;//NOTICE_FAILED
	  try
	  {
		  JSONObject remote = new JSONObject();
		  JSONObject in = new JSONObject(ResqUtil.getInstance(this.mContext).getCommonHttpParam());
		  remote.put("op", "tw.SCD.Notice");
		  remote.put("token", User.getInstance().getTocken(WlanApplication.getApplication().getApplicationContext()));
		  // A logout notice without a card number falls back to the card and start time saved at
		  // login.
		  if (((cardNum == null) || (TextUtils.isEmpty(cardNum))) && (type == 1100)){
			  TimeCardInfo cardInfo = getCurrentCardInfo();
			  if (cardInfo != null) {
				  cardNum = cardInfo.getOldcardno();
				  this.mStartTime = cardInfo.getOldstarttime();
				  Logger.d("Nordetra:loginController", "use save card and start time for logout notify" + cardNum);
			  }
		  }
		  if ((cardNum != null) && (!TextUtils.isEmpty(cardNum))) {
			  remote.put("cardno", cardNum);
			  
			  Logger.d("Nordetra:loginController", "notice start type => " + type);
			  Logger.d("Nordetra:loginController", "notice start cardNum =>" + cardNum);
			  // Example: a login with card A at t1 saves {A, t1} as the current card. The logout
			  // at t2 saves {A, t1, t2} as the old card. The next login with card B then sends A,
			  // t1 and t2 as the previous session.
			  if (type == 1000) {
				  this.mStartTime = String.valueOf(System.currentTimeMillis());
				  remote.put("starttime", this.mStartTime);
				  remote.put("flag", "1");
				  TimeCardInfo oldCardInfo = getLastLoginInformation();
				  if (oldCardInfo != null) {
					  remote.put("oldcardno", oldCardInfo.getOldcardno());
					  remote.put("oldstarttime", oldCardInfo.getOldstarttime());
					  remote.put("stoptime", oldCardInfo.getStoptime());
				  }
				  TimeCardInfo currentCard = new TimeCardInfo();
				  currentCard.setOldcardno(cardNum);
				  currentCard.setOldstarttime(this.mStartTime);
				  saveCurrentCardInfo(currentCard);
			  } else if (type == 1100) {
				  remote.put("flag", "3");
				  
				  // Created lazily and then overwritten with this session's card, start time and
				  // the current time as stop time.
				  if (this.mTimeCardInfo == null)
					  this.mTimeCardInfo = new TimeCardInfo();
				  
				  this.mTimeCardInfo.setOldcardno(cardNum);
				  this.mTimeCardInfo.setOldstarttime(this.mStartTime);
				  this.mTimeCardInfo.setStoptime(String.valueOf(System.currentTimeMillis()));
				  
				  saveLastLoginInformation();
			  }

			  // The notice goes under the "ex" key, beside the common parameters returned by
			  // ResqUtil.
			  in.put("ex", remote);
			  RsaManager ma = RsaManager.getInstance();
			  // The body is the string encrypted by RsaManager. The public key travels URL-encoded
			  // in the "pk" header, and the reply is decrypted by the same manager.
			  String r = ma.encryptStr(this.mContext, in.toString());
			  String publicKey = ma.getPublicKey();
			  
			  Request request = new Request.Builder()
					  .addHeader("pk", URLEncoder.encode(publicKey, "UTF-8"))
					  .url("http://203.0.113.10/wlanapi/tweservice")
					  .post(RequestBody.create(MEDIA_TYPE_MARKDOWN, r))
					  .build();
			  
			  Response response = mHttpClient.newCall(request).execute();
			  if (response.isSuccessful()) {
				  r = response.body().string();
				  r = ma.decryptStr(r);
				  String body = URLDecoder.decode(r, "UTF-8");
				  NotifyFeedbackInfo entity = new NotifyFeedbackInfo(body);
				  if (entity.isSuccess()) {
					  Logger.d("Nordetra:loginController", "free login notice success, type =" + type);
					  User user = User.getInstance();
					  // Free seconds become whole minutes by integer division, for example 150 s
					  // gives 2.
					  user.setFreeMin(entity.getFreeSecond() / 60);
					  user.setBean(entity.getScdCount());
					  result = 1;//NOTICE_SUCCESS
				  } else {
					  Logger.d("Nordetra:loginController", "free login notice failed, type =" + type);
				  }
			  }
		  }
		  else {
			  // Having no card to report counts as success.
			  result = 1;//NOTICE_SUCCESS
		  }
	  } catch (Exception e) {
		  LogTool.e(e);
	  }
	  return result;
  }

  /**
   * Setting the frequency to -1 as well as removing queued messages means any message still
   * delivered sends no heart.
   */
  public void stopHeart() {
	if (mWorkHandler != null) {
		mWorkHandler.setFrequency(-1);
		mWorkHandler.stop();
	}
  }

  /**
   * Runs on the main looper, so handleMessage and the heart reply handling run on the main thread.
   * MSG_START fires after the first delay, then MSG_EXE repeats every mFrequency minutes while
   * mFrequency is positive.
   */
  private class HeartWorkHandler extends Handler
  {
    public static final int MSG_EXE = 0;
    public static final int MSG_START = 1;
    public static final int MSG_STOP = 2;
    /**
     * Minutes between hearts; zero or less disables them.
     */
    private int mFrequency = -1;
	private NordetraHttpUtil mNordetraHttpUtil;
    private Context mContext;

    public HeartWorkHandler(Context context, Looper looper, int frequency) {
      super(looper);
      this.mFrequency = frequency;
      this.mContext = context;
      this.mNordetraHttpUtil = NordetraHttpUtil.getInstance();
    }

    public void setFrequency(int frequency) {
      this.mFrequency = frequency;
    }

    /**
     * Delay in milliseconds, for example 5 minutes gives 300000. With frequency -1 the negative
     * delay is treated as zero, and handleMessage ignores the message.
     */
    public void start()
    {
      sendEmptyMessageDelayed(MSG_START, this.mFrequency * 60 * 1000);
    }

    /**
     * Removes only queued messages; a heart request already in flight still delivers its reply.
     */
    public void stop() {
      removeMessages(MSG_EXE);
      removeMessages(MSG_START);
      this.mFrequency = -1;
    }

    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      // MSG_START and MSG_EXE act the same way. Each run schedules the next one only while the
      // frequency stays positive, so setting it to -1 ends the chain at the next delivery.
      switch (msg.what)
      {
      case MSG_START:
        if (this.mFrequency > 0) {
          runHeart();
          sendEmptyMessageDelayed(MSG_EXE, this.mFrequency * 60 * 1000);
        }
        break;
      case MSG_EXE:
        if (this.mFrequency > 0) {
          runHeart();
          sendEmptyMessageDelayed(MSG_EXE, this.mFrequency * 60 * 1000);
        }
        break;
      case MSG_STOP:
        this.mFrequency = -1;
        break;
      default:
        break;
      }
    }

    private void postNotification(Context context, String contentInfo, String tickerText, String contentTitle, String contentText)
    {
      try {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with request code 0 for this
        // activity intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Bitmap lager = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

        // Ringtone type 2 is RingtoneManager.TYPE_NOTIFICATION.
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService("notification");

        Notification notification = new NotificationCompat.Builder(context).setLargeIcon(lager).setSmallIcon(R.drawable.icon).setContentInfo(contentInfo).setTicker(tickerText)

        .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent)

        .setSound(RingtoneManager.getActualDefaultRingtoneUri(context, 2))

        .setAutoCancel(true).build();

        // Bits 1, 2 and 4 are Notification.DEFAULT_SOUND, DEFAULT_VIBRATE and DEFAULT_LIGHTS.
        notification.defaults |= 1;
        notification.defaults |= 2;
        notification.defaults |= 4;

        // Using the truncated current time as the id makes each post a separate notification
        // rather than a replacement.
        mNotificationManager.notify((int)System.currentTimeMillis(), notification);
      } catch (Exception e) {
        LogTool.e(e);
      }
    }

    private void postEarnBeanNotification(Context context, String contentInfo, String tickerText, String contentTitle, String contentText)
    {
      try {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The extra marks taps that come from a low-balance notification; otherwise this matches
        // postNotification.
        notificationIntent.putExtra("earnbean", true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Bitmap lager = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService("notification");

        Notification notification = new NotificationCompat.Builder(context).setLargeIcon(lager).setSmallIcon(R.drawable.icon).setContentInfo(contentInfo).setTicker(tickerText)

        .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent)

        .setSound(RingtoneManager.getActualDefaultRingtoneUri(context, 2))

        .setAutoCancel(true).build();

        notification.defaults |= 1;
        notification.defaults |= 2;
        notification.defaults |= 4;

        mNotificationManager.notify((int)System.currentTimeMillis(), notification);
      } catch (Exception e) {
    	  LogTool.e(e);
      }
    }

    /**
     * Sends the heart asynchronously through NordetraHttpUtil. Only onNetResult acts on the reply;
     * failures are ignored and the next scheduled heart simply tries again.
     */
    private void runHeart()
    {
      try {
        JSONObject in = new JSONObject(ResqUtil.getInstance(this.mContext).getCommonHttpParam());
        JSONObject heart = new JSONObject();
        heart.put("op", "tw.Heart.SCDinfo");
        heart.put("token", User.getInstance().getTocken(WlanApplication.getApplication().getApplicationContext()));
        in.put("ex", heart);

        this.mNordetraHttpUtil.postEncrypt("http://203.0.113.10/wlanapi/tweservice", this.mContext, in.toString(), null, new MyCallBack()
        {
          public void onNetStart()
          {
          }

          public void onNetFinish()
          {
          }

          public void onNetFailure(Request request, Exception e)
          {
          }

          public void onNetResponse(Response response) throws IOException {
          }

          public void onNetResult(String body, int statusCode, Request request) {
            try {
              FetchCardInfo fci = new FetchCardInfo(body);
              if (fci.isSuccess()) {
                int bean = fci.getScdCount();
                // Seconds become whole minutes, so a balance under 60 s already counts as zero.
                int freeTime = fci.getFreeSecond() / 60;
                
                // Both thresholds are checked on their own, so one heart can post two
                // notifications.
                if (bean <= 30)
                  HeartWorkHandler.this.postEarnBeanNotification(HeartWorkHandler.this.mContext, "打开app赚取更多时长豆", "打开app赚取更多时长豆", "时长豆快用完了!", "时长豆不足30个！");
                
                if (freeTime <= 0)
                  HeartWorkHandler.this.postEarnBeanNotification(HeartWorkHandler.this.mContext, "打开app赚取更多免费时长", "打开app赚取更多时长豆", "免费时长用完了!", "您的免费时长已用完");
                
                Log.d("Nordetra:loginController", "current bean  = " + bean);
                Log.d("Nordetra:loginController", "free min  = " + freeTime);
                
                // An allowance of 1000 or less forces a quit, reported with code 11007. Otherwise,
                // fewer than 2 beans together with zero free minutes forces a quit with code
                // 11008.
                if (fci.getAllowTimeLen() <= 1000)
                {
                  HotspotDataReport.record("Login", 11007, fci.getCardNum(), HotspotDataReport.FREE_WAY);

                  WifiPanelState.update(WifiPanelState.PanelDetailState.FORCE_QUIT);

                  // The heartbeat is stopped before logout so no further hearts follow the forced
                  // quit.
                  FreeLoginController.this.stopHeart();

                  ESurflingWiFiClient.getInstance(mContext).logout();
                }
                else if ((bean < 2) && (freeTime == 0))
                {
                  HotspotDataReport.record(HotspotDataReport.LOGIN, 11008, fci.getCardNum(), HotspotDataReport.FREE_WAY);

                  WifiPanelState.update(WifiPanelState.PanelDetailState.FORCE_QUIT);

                  FreeLoginController.this.stopHeart();

                  ESurflingWiFiClient.getInstance(mContext).logout();
                }
                
                // The counts are stored even after a forced quit.
                User user = User.getInstance();
                user.setBean(bean);
                user.setFreeMin(freeTime);
              }
            } catch (Exception e) {
              LogTool.e(e);
            }
          }
        });
      }
      catch (Exception e)
      {
        LogTool.e(e);
      }
    }
  }
}
