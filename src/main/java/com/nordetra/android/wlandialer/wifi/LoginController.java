/*
 * Handles free-login bookkeeping for the signed-in card: a singleton built on one Context sends
 * encrypted start and stop notices to the service, keeps the current and previous card sessions in
 * the WLAN_LOGIN_INFOS preferences, and drives a periodic heartbeat on the main looper. sendNotice
 * with type 1000 records a new start time and saves the current card. A later call with 1100
 * stamps a stop time and saves the session as the old card, which the next start notice reports
 * back. The startTime field links those two calls within one process, and both the notice and
 * heartbeat replies update the interval and count in PrefsCache.
 */
package com.nordetra.android.wlandialer.wifi;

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
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.WlanApplication;
import com.nordetra.android.wlandialer.activity.MainActivity;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.AccountResponse;
import com.nordetra.android.wlandialer.data.CardSession;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.data.ScdConfig;
import com.nordetra.android.wlandialer.servicebridge.WlanServiceConnector;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.Encryptor;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.Callback;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {
    private Context context;
    /**
     * Created lazily by startHeartbeat and then reused; null until the first start.
     */
    private HeartbeatHandler heartbeat = null;

    /**
     * Volatile so the double-checked lock in getInstance does not hand out a partly built object.
     */
    private static volatile LoginController instance = null;
    /**
     * In-memory copy of the last stopped session; getOldCard prefers it over the stored copy.
     */
    private CardSession oldCard = null;

    /**
     * Cached login way; -1 means not yet set in this process, so getLoginWay reads preferences
     * instead.
     */
    private int loginWay = -1;
    /**
     * Start time in epoch milliseconds as text, set by a start notice or loaded from the stored
     * current card, and reused by the stop notice.
     */
    private String startTime;

    /**
     * Used only by sendNotice; the 15-second connect and read timeouts bound how long that
     * blocking call can wait.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(15000L, TimeUnit.MILLISECONDS).retryOnConnectionFailure(true)
            .readTimeout(15000L, TimeUnit.MILLISECONDS).build();

    /**
     * Throws rather than keeping null because most methods read preferences through this context.
     */
    private LoginController(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must be not null!!!");
        }
        this.context = context;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument, and a null context on the first call throws.
     */
    public static LoginController getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginController.class) {
                if (instance == null) {
                    instance = new LoginController(context);
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the current card from CURRENT_CARD_INFO, returning null when nothing is stored or
     * the JSON fails to parse.
     */
    public CardSession getCurrentCard() {

        try {
            String jsonString = context
                    .getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE)
                    .getString("CURRENT_CARD_INFO", "");
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    return new CardSession(new JSONObject(jsonString));
                } catch (JSONException e) {
                    LogTool.e(e);
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return null;
    }

    // scdaction notice
    public static final MediaType markdownType =
            MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * 发送免费登陆打点信息
     *
     * @param freeType 打点类型
     * @return 发送状态 1 为成功，2为失败
     */
    public int sendNotice(int freeType, String cardno) {
        // execute() blocks on the network, so this must run off the main thread; on the main
        // thread Android throws, the catch logs it and 2 is returned. Parse, encryption and I/O
        // failures likewise end in 2.
        try {
            DeviceInfo device = DeviceInfo.getInstance(context);
            // The device info with timestamp forms the outer request, and the notice fields go
            // under its ex key.
            JSONObject json = new JSONObject(device.getInfoWithTimestamp());
            JSONObject scdActionJObject = new JSONObject();

            scdActionJObject.put("op", "tw.SCD.Notice");
            scdActionJObject.put("token", PrefsCache.getInstance()
                    .loadSessionId(WlanApplication.getInstance().getApplicationContext()));
            // A stop notice without a card number falls back to the stored current card and
            // restores its start time, so a stop can still be sent after the process restarts.
            if ((cardno == null || TextUtils.isEmpty(cardno)) && freeType == 1100) {
                CardSession cardSession = getCurrentCard();
                if (cardSession != null) {
                    cardno = cardSession.getOldCardNo();
                    startTime = cardSession.getOldStartTime();
                    SdkLogger.info("Nordetra:loginController", "use save card and start time for logout notify" + cardno);
                }
            }
            // nothing is sent without a card number
            if (cardno == null || TextUtils.isEmpty(cardno)) {
                return 1;
            }
            scdActionJObject.put("cardno", cardno);

            SdkLogger.info("Nordetra:loginController", "notice start type => " + freeType);
            SdkLogger.info("Nordetra:loginController", "notice start cardNum =>" + cardno);

            // Start notice: stamps a fresh start time and flag 1, and attaches the previous
            // session's card, start and stop times when one exists.
            if (freeType == 1000) {
                startTime = String.valueOf(System.currentTimeMillis());
                scdActionJObject.put("starttime", startTime);

                scdActionJObject.put("flag", "1");
                CardSession cardSession = getOldCard();
                if (cardSession != null) {
                    scdActionJObject.put("oldcardno", cardSession.getOldCardNo());
                    scdActionJObject.put("oldstarttime", cardSession.getOldStartTime());
                    scdActionJObject.put("stoptime", cardSession.getStopTime());
                }
                // Saved before the request, so a later stop notice finds this card even if sending
                // fails.
                CardSession currentCard = new CardSession();
                currentCard.setOldCardNo(cardno);
                currentCard.setOldStartTime(startTime);
                saveCurrentCard(currentCard);
            } else if (freeType == 1100) {
                // 停止免费登陆
                scdActionJObject.put("flag", "3");
                // The old card gets this card number, the remembered start time and the current
                // time as stop time, and is written to OLD_CARD_INFO before sending so the next
                // start notice can report it.
                if (oldCard == null) {
                    oldCard = new CardSession();
                }
                oldCard.setOldCardNo(cardno);
                oldCard.setOldStartTime(startTime);
                oldCard.setStopTime(String.valueOf(System.currentTimeMillis()));

                // 保存结束打点
                saveOldCard();
            }

            // Any other type is sent with only op, token and cardno under ex.
            json.put("ex", scdActionJObject);

            // The body is encrypted and the key string travels URL-encoded in the pk header; the
            // reply is decrypted with the same Encryptor singleton.
            Encryptor encryptor = Encryptor.getInstance();
            String body = encryptor.encrypt(context, json.toString());
            String pk = encryptor.getKeyString();

            Request request = new Request.Builder()
                    .addHeader("pk", URLEncoder.encode(pk, "UTF-8"))
                    .url("http://203.0.113.10/wlanapi/tweservice")
                    .post(RequestBody.create(markdownType, body)).build();
            Response response = httpClient.newCall(request).execute();
            try {
            if (response.isSuccessful()) {
                // The decrypted reply is URL-decoded before parsing; on success frTimelen is
                // divided by 60 into minutes, for example 3600 becomes 60, and scdCount is stored
                // as the type.
                body = URLDecoder.decode(encryptor.decrypt(response.body().string()), "UTF-8");
                ScdConfig config = new ScdConfig(body);
                if (config.isSuccess()) {
                    SdkLogger.info("Nordetra:loginController", "free login notice success, type =" + freeType);
                    PrefsCache prefsCache = PrefsCache.getInstance();
                    prefsCache.setInterval(config.getFrTimelen() / 60);
                    int freetype = config.getScdCount();
                    prefsCache.setType(freetype);
                    return 1;
                } else {
                    SdkLogger.info("Nordetra:loginController", "free login notice failed, type =" + freeType);
                }
            }
            } finally {
                // Closes the response body on every path out of the try, the success return
                // included.
                response.body().close();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        // Reached on a non-2xx reply, an unsuccessful config or any exception.
        return 2;
    }

    /**
     * 开始心跳机制
     */
    public void startHeartbeat(int freetime) {
        // freetime is in minutes, and the first beat fires after one full interval, not at once. A
        // value of 0 or less still posts a message, but handleMessage then skips it and no beat
        // follows.
        if (heartbeat == null) {
            heartbeat = new HeartbeatHandler(context, Looper.getMainLooper(), freetime);
        } else {
            heartbeat.setInterval(freetime);
        }
        heartbeat.scheduleHeartbeat();
    }

    /**
     * 保存当前登录信息
     */
    public void saveCurrentCard(CardSession info) {
        // A null info is ignored; commit() writes synchronously, so the card is stored by the time
        // this returns.
        if (context == null || info == null)
            return;

        try {
            SharedPreferences preferences =
                    context.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
            String jsonString = info.toJson().toString();
            preferences.edit().putString("CURRENT_CARD_INFO", jsonString).commit();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 保存历史登录信息
     */
    public void saveOldCard() {
        // Persists only the in-memory oldCard; when it is null nothing is written and the stored
        // copy stays as it was.
        if (context == null) {
            return;
        }
        try {
            if (oldCard != null) {
                SharedPreferences preferences =
                        context.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
                String jsonString = oldCard.toJson().toString();
                preferences.edit().putString("OLD_CARD_INFO", jsonString).commit();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Caches the way in memory and also stores it so getLoginWay still works after a restart.
     */
    public void saveLoginWay(int way) {
        loginWay = way;
        try {
            SharedPreferences preferences =
                    context.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
            preferences.edit().putInt("WLAN_LOGIN_WAY", loginWay).commit();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Returns the cached value when set, otherwise the stored one without caching it, and -1 when
     * neither exists or the read fails.
     */
    public int getLoginWay() {
        int way = -1;
        if (loginWay != -1) {
            return loginWay;
        } else {
            try {
                SharedPreferences preferences =
                        context.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
                way = preferences.getInt("WLAN_LOGIN_WAY", -1);
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
        return way;
    }

    /**
     * The stored copy is parsed on each call and not assigned to oldCard, so an oldCard set later
     * by a stop notice takes over.
     */
    public CardSession getOldCard() {
        if (oldCard != null)
            return oldCard;
        String jsonString = context
                .getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE)
                .getString("OLD_CARD_INFO", "");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new CardSession(new JSONObject(jsonString));
            } catch (JSONException e) {
                LogTool.e(e);
            }
        }
        return null;
    }

    /**
     * Setting the interval to -1 first means a beat still dispatched neither sends nor
     * reschedules, and cancel then drops queued messages. The handler is kept so startHeartbeat
     * can reuse it.
     */
    public void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.setInterval(-1);
            heartbeat.cancel();
        }
    }

    /**
     * @ClassName: HeartbeatHandler
     * @Description: 执行正式心跳操作
     */
    private class HeartbeatHandler extends Handler {
        /**
         * Minutes between beats; a value of 0 or less stops the cycle at the next message.
         */
        private int interval = -1;
        private Context context;
        private NordetraHttpUtil client = NordetraHttpUtil.getInstance();

        /**
         * MSG_FIRST and MSG_CONTINUE are handled alike: the first beat is posted as MSG_CONTINUE
         * and later ones as MSG_FIRST, and cancel removes both.
         */
        private final static int MSG_FIRST = 0;
        private final static int MSG_CONTINUE = 1;
        private final static int MSG_FINISH = 2;

        /**
         * @param interval 单位为分钟
         */
        public HeartbeatHandler(Context context, Looper looper, int interval) {
            super(looper);
            this.interval = interval;
            this.context = context;
        }

        /**
         * Posts a notification that opens MainActivity with the earnbean extra set to true.
         */
        private void showNotification(Context context, String contentInfo, String tickerTitle, String title,
                                      String content) {
            try {
                // 点击的意图ACTION是跳转到Intent
                Intent resultIntent = new Intent(context, MainActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("earnbean", true);
                int resultCode = 0;
                // Request code 0 with FLAG_CANCEL_CURRENT means each new notification replaces the
                // PendingIntent of earlier ones, so all of them open the activity with the latest
                // intent.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, resultCode,
                        resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder nb = new NotificationCompat.Builder(context).setLargeIcon(bm)
                        .setSmallIcon(R.drawable.icon)
                        .setContentInfo(contentInfo)
                        .setTicker(tickerTitle)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setContentIntent(resultPendingIntent)
                        .setSound(RingtoneManager.getActualDefaultRingtoneUri(context,
                                RingtoneManager.TYPE_NOTIFICATION))
                        .setAutoCancel(true);
                Notification notification = nb.build();
                // Default sound, vibration and lights are added on top of the ringtone set on the
                // builder.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                // The current time truncated to int serves as the id, so successive notifications
                // normally get distinct ids and stack instead of replacing each other.
                manager.notify((int) System.currentTimeMillis(), notification);
            } catch (Exception e) {
                LogTool.e(e);
            }
        }

        /**
         * 发送正式心跳
         */
        private void sendHeartbeat() {
            // Sends the heartbeat op with the session token under ex; only onSuccess acts on the
            // reply.
            try {
                DeviceInfo device = DeviceInfo.getInstance(context);
                JSONObject json = new JSONObject(device.getInfoWithTimestamp());
                JSONObject config = new JSONObject();
                config.put("op", "tw.Heart.SCDinfo");
                config.put("token", PrefsCache.getInstance()
                        .loadSessionId(WlanApplication.getInstance().getApplicationContext()));

                json.put("ex", config);
                client.postEncrypted("http://203.0.113.10/wlanapi/tweservice", context, json.toString(), null,
                        new com.nordetra.http.Callback() {
                            @Override
                            public void onStart2() {
                            }

                            @Override
                            public void onSuccess(String data, int respCode, Request request) {
                                try {
                                    AccountResponse infos = new AccountResponse(data);
                                    if (infos.isSuccess()) {
                                        int scdcount = infos.getScdCount();
                                        // Free time arrives in seconds and is divided by 60 with
                                        // truncation, so 59 seconds counts as 0 minutes and
                                        // triggers the free-time notification and, with fewer than
                                        // 2 beans, the forced quit below.
                                        int frTimeLen = infos.getFrTimeLen() / 60;
                                        // At most 30 beans warns about beans, and 0 or fewer free
                                        // minutes warns about free time; both can fire on one
                                        // beat.
                                        if (scdcount <= 30) {
                                            showNotification(HeartbeatHandler.this.context,
                                                    "打开app赚取更多时长豆", "打开app赚取更多时长豆", "时长豆快用完了!", "时长豆不足30个！");
                                        }
                                        if (frTimeLen <= 0) {
                                            showNotification(HeartbeatHandler.this.context,
                                                    "打开app赚取更多免费时长", "打开app赚取更多时长豆", "免费时长用完了!", "您的免费时长已用完");
                                        }
                                        Log.d("Nordetra:loginController", "current bean  = " + scdcount);
                                        Log.d("Nordetra:loginController", "free min  = " + frTimeLen);
                                        // An allowed time of 1000 or less reports 11007, marks the
                                        // login as force-quit, stops the heartbeat and starts a
                                        // new session through the connector. Fewer than 2 beans
                                        // with no free minutes does the same with 11008.
                                        if (infos.getAllowTimeLen() <= 1000) {
                                            // 报告
                                            WifiInfoHelper.reportConnection(
                                                    "Login", 11007,
                                                    infos.getCardNo(), 1);
                                            LoginState2.setState(LoginState2.LoginState.FORCE_QUIT);
                                            stopHeartbeat();
                                            WlanServiceConnector.getInstance(HeartbeatHandler.this.context).startSession();
                                        } else if (scdcount < 2 && frTimeLen == 0) {
                                            // 报告
                                            WifiInfoHelper.reportConnection(
                                                    "Login", 11008,
                                                    infos.getCardNo(), 1);
                                            LoginState2.setState(LoginState2.LoginState.FORCE_QUIT);
                                            stopHeartbeat();
                                            WlanServiceConnector.getInstance(HeartbeatHandler.this.context).startSession();
                                        }

                                        // Reached whenever the reply succeeds, even after a forced
                                        // quit, so the cached bean count and free minutes stay
                                        // current.
                                        PrefsCache config = PrefsCache.getInstance();

                                        config.setType(scdcount);
                                        config.setInterval(frTimeLen);

                                    }
                                } catch (Exception e) {
                                    LogTool.e(e);
                                }

                            }

                            @Override
                            public void onResponse(Response response) {
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                            }

                            @Override
                            public void onFinish() {
                            }
                        });

            } catch (Exception e) {
                LogTool.e(e);
            }

        }

        /**
         * 启动心跳线程
         */
        public void scheduleHeartbeat() {
            // interval is in minutes and is turned into milliseconds here; for example 5 gives
            // 300000.
            sendEmptyMessageDelayed(MSG_CONTINUE, interval * 60 * 1000);
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public void cancel() {
            this.removeMessages(MSG_FIRST);
            this.removeMessages(MSG_CONTINUE);
            interval = -1;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_FIRST:
                case MSG_CONTINUE:
                    // 间隔时间之后执行正式心跳
                    if (interval > 0) {
                        sendHeartbeat();
                        // Each beat schedules the next, so the cycle runs until interval drops to
                        // 0 or less or the messages are removed.
                        sendEmptyMessageDelayed(MSG_FIRST, interval * 60 * 1000);
                    }
                    break;
                case MSG_FINISH:
                    // Clearing the interval ends the cycle, and any beat still queued then does
                    // nothing.
                    interval = -1;
                    break;
                default:
                    break;
            }
        }
    }
}
