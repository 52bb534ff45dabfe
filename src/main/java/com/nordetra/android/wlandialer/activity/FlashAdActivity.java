/*
 * Runs the splash-ad screen. onCreate turns Wi-Fi on if needed, builds a main-thread handler and
 * requests a flash ad, and the outcomes reach that handler as messages. Message 1 leaves the
 * screen at once; it is sent for a bad reply, a failed request, a failed image load or a tap on
 * skip. Message 0 comes from a one-second timer that starts only after the ad image is shown, and
 * it counts the display down. Leaving goes through openNextScreen, and onDestroy cancels the timer
 * and empties the handler queue.
 */
package com.nordetra.android.wlandialer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Request;
import okhttp3.Response;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.AdClickEvent;
import com.nordetra.android.wlandialer.data.AdDetailResponse;
import com.nordetra.android.wlandialer.click.FlashAdClickListener;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.android.wlandialer.util.WifiTool;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.util.WxPreferences;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;
import com.nordetra.stats.StatisticsAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class FlashAdActivity extends Activity {

    @Bind(R.id.main_img_flashad_image)
    ImageView mainImgFlashadImage;
    @Bind(R.id.main_txt_flashad_skip)
    TextView mainTxtFlashadSkip;
    @Bind(R.id.main_txt_flashad_skip_container)
    RelativeLayout mainTxtFlashadSkipContainer;
    /**
     * Created in onCreate on the main thread, so messages posted from the timer thread are handled
     * on the UI thread. A what of 0 is a countdown tick, and any other value means leave now.
     */
    Handler handler;
    /**
     * 请求启动时间和开屏广告展示时间
     **/
    long requestStartTime = 0;
    /**
     * Written to preferences as the last start time when the server answers with code 0.
     */
    private long lastShowTime;
    /**
     * 是否点击了广告
     **/
    private boolean adClicked = false;
    /**
     * 倒数，当减为0的时候跳转到下一个界面
     **/
    private AtomicInteger countdown = new AtomicInteger(2);
    /**
     * 跳过计时
     **/
    public Timer skipTimer;

    /**
     * Picks the next screen by comparing the installed versionCode with the value stored under
     * versioncode in the NORDETRA preferences. A missing entry reads as -1, so a first run with
     * versionCode 5 sees 5 != -1 and opens NewVersionGuideActivity, while a match opens
     * MainActivity. It only starts the activity, and callers call finish themselves.
     */
    private void openNextScreen() {
        try {
            String pkName = getPackageName();
            int versionCode = 0;
            try {
                versionCode = getPackageManager().getPackageInfo(pkName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException ex1) {
                LogTool.e(ex1);
            }
            int saveVersionCode = getSharedPreferences("NORDETRA", MODE_PRIVATE).getInt("versioncode", -1);
            if (versionCode != saveVersionCode) {
                startActivity(new Intent(FlashAdActivity.this, NewVersionGuideActivity.class));
            } else {
                startActivity(new Intent(FlashAdActivity.this, MainActivity.class));
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 展示广告
     **/
    private void showAd(final AdDetailResponse response) {
        // With no response or no ad info, the screen is left at once through message 1. Otherwise
        // pending track records are reported, the image is loaded into the ad view with
        // displayOptions, and the listener decides what follows.
        try {
            if (response == null || response.getInfo() == null) {
                handler.sendEmptyMessage(1);
            } else {
                WlanUtils.reportPendingRecords(response.getTracks());
                ImageLoader.getInstance().displayImage(response.getInfo().getImage(), mainImgFlashadImage, displayOptions,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                Log.d("akazamtag", "start");
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The image is now on screen, so the countdown starts: the first
                                // tick comes after 1000 ms and then one every 1000 ms, each
                                // posting message 0.
                                try {
                                    skipTimer = new Timer();
                                    skipTimer.schedule(new CountdownTask(), 1000, 1000);
                                    Log.d("akazamtag", "complete");
                                    WlanUtils.reportPendingRecords(response.getTracks());
                                    // Records a flashadshow event with the ad's station id, then
                                    // reveals the skip control.
                                    StatisticsAgent.addEvent("1", "flashadshow", response.getInfo().getStationId());
                                    mainTxtFlashadSkipContainer.setVisibility(View.VISIBLE);
                                    // A tap on the image goes to FlashAdClickListener together
                                    // with the running skipTimer and this activity.
                                    mainImgFlashadImage.setOnClickListener(new FlashAdClickListener(
                                            new AdClickEvent(response.getInfo().getActType(), response.getInfo().getUri(), response.getInfo()
                                                    .getTitle(), "flashadclick", response.getInfo().getStationId(), response
                                                    .getTracks()), skipTimer, FlashAdActivity.this));
                                } catch (Exception e) {
                                    LogTool.e(e);
                                }
                            }

                            // A failed download leaves the screen right away and never starts the
                            // countdown.
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                handler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                // A cancelled load takes the same steps as a completed one: the
                                // countdown starts and the ad is recorded as shown.
                                try {
                                    skipTimer = new Timer();
                                    skipTimer.schedule(new CountdownTask(), 1000, 1000);
                                    Log.d("akazamtag", "cancelled");
                                    WlanUtils.reportPendingRecords(response.getTracks());
                                    StatisticsAgent.addEvent("1", "flashadshow", response.getInfo().getStationId());
                                    mainTxtFlashadSkipContainer.setVisibility(View.VISIBLE);

                                    mainImgFlashadImage.setOnClickListener(new FlashAdClickListener(
                                            new AdClickEvent(response.getInfo().getActType(), response.getInfo().getUri(), response.getInfo()
                                                    .getTitle(), "flashadclick", response.getInfo().getStationId(), response
                                                    .getTracks()), skipTimer, FlashAdActivity.this));

                                } catch (Exception e) {
                                    LogTool.e(e);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * startbg is shown while loading, for an empty URI and on failure. The view is reset before
     * each load, and images are cached in memory and on disk.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.startbg)
            .showImageForEmptyUri(R.drawable.startbg)
            .showImageOnFail(R.drawable.startbg)
            .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * 请求广告数据
     **/
    private void requestAd() {
        // Builds the device info with a timestamp, adds an ex object whose op is open.Adv, and
        // sets deviceid to the current time in milliseconds as a string. The result is handled in
        // the Callback below.
        try {
            JSONObject ex = new JSONObject();
            JSONObject data = null;
            try {
                ex.put("op", "open.Adv");
                data = new JSONObject(DeviceInfo.getInstance(this).getInfoWithTimestamp());

                data.put("ex", ex);
                data.put("deviceid", new Date().getTime() + "");
            } catch (JSONException e) {
                // If building the JSON fails, the error is only logged and the request is still
                // attempted.
                LogTool.e(e);
            }
            NordetraHttpUtil builder = new NordetraHttpUtil.Builder().connectTimeout(2000L).readTimeout(2000L).build();
            // 单独设置连接和读取超时
            builder.postWithPolicy("http://203.0.113.10/wlanapi/twexpservice", CachePolicy.ONLY_NETWORK,
                    data.toString(), null, new Callback() {
                        @Override
                        public void onStart() {
                            // Marks when the request started, and onSuccess measures the wait from
                            // here.
                            requestStartTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onSuccess(String response, int code, Request request) {
                            SdkLogger.info("akazamtag", "flashad_result:" + response);
                            try {
                                AdDetailResponse response2 = new AdDetailResponse(response);
                                // Code 0 means an ad came back. The start time is saved, and a
                                // fast reply is held back 1500 ms: a reply after 400 ms shows the
                                // ad at about 1900 ms, while a reply after 1800 ms is shown at
                                // once.
                                if (response2.getCode() == 0) {
                                    WxPreferences.saveLastStartTime(FlashAdActivity.this, lastShowTime);
                                    if (System.currentTimeMillis() - requestStartTime <= 1500) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showAd(response2);
                                            }
                                        }, 1500);
                                    } else {
                                        showAd(response2);
                                    }
                                } else {
                                    // Any other code waits 800 ms and then leaves the screen.
                                    handler.sendEmptyMessageDelayed(1, 800);
                                }
                            } catch (Exception e) {
                                // A reply that fails to parse or to be handled leaves the same way
                                // after 800 ms.
                                LogTool.e(e);
                                handler.sendEmptyMessageDelayed(1, 800);
                            }
                        }

                        @Override
                        public void onFinish() {
                            SdkLogger.info("akazamtag", "flashad_result:finish");
                        }

                        @Override
                        public void onFailure(Request request, Exception ex) {
                            SdkLogger.info("akazamtag", "flashad_result:fail");
                            LogTool.e(ex);
                            // A failed request also leaves after 800 ms through message 1.
                            handler.sendEmptyMessageDelayed(1, 800);
                        }

                        @Override
                        public void onResponse(Response response) {

                        };
                    });


        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and views are bound before the handler and listeners touch them.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main_activity_flashad);
            ButterKnife.bind(this);
            // Wi-Fi is switched on if it is off, and the ad request below starts without waiting
            // for it.
            if (!WifiTool.getInstance(this).isWifiEnabled()) {
                WifiTool.getInstance(this).setWifiEnabled(true);
            }
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            // Tick handling: countdown starts at 2, so the ticks at 1 s and 2 s
                            // lower it to 1 and then 0. The tick at 3 s finds 0, stops the timer
                            // and moves on.
                            case 0:
                                if (countdown.get() == 0) {
                                    skipTimer.cancel();
                                    openNextScreen();
                                    finish();
                                } else {
                                    countdown.decrementAndGet();
                                    // The skip label is set to the same string resource on each
                                    // tick.
                                    mainTxtFlashadSkip.setText(getResources().getString(R.string.main_string_skip_second));
                                }
                                break;
                            // Any other message leaves the screen. The timer is stopped if it was
                            // ever started, and the next screen is opened only while adClicked is
                            // false.
                            default:
                                if (skipTimer != null) {
                                    skipTimer.cancel();
                                }
                                if (adClicked == false) {
                                    // 只要没有点击广告过，就转到下个页面
                                    openNextScreen();
                                    finish();
                                } else {
                                    finish();
                                }
                                break;
                        }
                    } catch (Exception e) {
                        LogTool.e(e);
                    }
                    return true;
                }
            });

            // Tapping skip ends the screen through the same message 1 path.
            mainTxtFlashadSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(1);
                }
            });

            // From here on, control comes back only through the request callbacks and the handler
            // messages they send.
            requestAd();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Cancelling the timer and removing every queued message and runnable keeps later ticks,
     * delayed exits and the delayed showAd from running on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs on the Timer's own thread and only posts message 0, so the countdown logic and the view
     * updates happen on the handler's thread.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }

    }

}
