/*
 * Runs the app's main tabbed screen. A radio group switches among three fragments, which are added
 * lazily and then hidden or shown. Creation shows a one-time guide dialog, requests missing
 * permissions, starts location, checks for updates when Wi-Fi is on, and asks the server for a
 * statistics report interval. An update found by the check is downloaded into a folder on external
 * storage, announced by a local broadcast and offered in a dialog. One Handler carries the delayed
 * work: message 1 hides the hint popup, 9 opens the earn section of the third tab, and 10 logs the
 * hotspot session off.
 */
package com.nordetra.android.wlandialer.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Request;
import okhttp3.Response;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.WlanApplication;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.common.SharedPreferencesKey;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.data.IntResponse;
import com.nordetra.android.wlandialer.dialog.MessageDialog;
import com.nordetra.android.wlandialer.servicebridge.WlanServiceConnector;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.DisplayUtil;
import com.nordetra.android.wlandialer.util.DataListener;
import com.nordetra.android.wlandialer.util.ListenerRegistry;
import com.nordetra.android.wlandialer.util.LocationHelper;
import com.nordetra.android.wlandialer.util.PermissionUtil;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.nordetra.android.wlandialer.util.WifiTool;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.fragment.ConnectFragment;
import com.nordetra.android.wlandialer.fragment.ExchangeFragment;
import com.nordetra.android.wlandialer.fragment.FindFragment;
import com.nordetra.android.wlandialer.view.AnimDownloadProgressButton;
import com.nordetra.android.wlandialer.wifi.LoginState2;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.Logger;
import com.nordetra.stats.SdkLog;
import com.nordetra.stats.StatisticsAgent;
import com.nordetra.wlandialer.Capi;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives tab changes through onCheckedChanged and is registered with ListenerRegistry as a
 * DataListener under its class name for its whole lifetime.
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, DataListener {
    // 按两次退出
    private long lastBackPressTime = 0;
    /**
     * Set by the first back press; a second press within two seconds of lastBackPressTime then
     * finishes the screen.
     */
    private boolean exitConfirmed = false;

    /**
     * Index into fragments of the tab now shown; onCheckedChanged hides this one before showing
     * the new one and then updates it.
     */
    private int currentTabIndex = 0;

    /**
     * The four bound views stay null until ButterKnife.bind runs in onCreate, so nothing may touch
     * them earlier.
     */
    @Bind(R.id.main_rb_tab1)
    RadioButton mainRbTab1;
    @Bind(R.id.main_rb_tab2)
    RadioButton mainRbTab2;
    @Bind(R.id.main_rb_tab3)
    RadioButton mainRbTab3;
    @Bind(R.id.main_rg_tabs)
    RadioGroup mainRgTabs;

    /**
     * The order must match the order of the radio buttons inside main_rg_tabs, because
     * onCheckedChanged uses the child index as the array index; the handler also casts slot 0 to
     * ConnectFragment and slot 2 to ExchangeFragment.
     */
    private Fragment[] fragments ={new ConnectFragment(),new FindFragment(),new ExchangeFragment()};

    /**
     * Held in a field so the close and install listeners built later can dismiss the same dialog
     * they belong to.
     */
    private MessageDialog updateDialog = null;
    private MessageDialog newVersionDialog = null;

    /**
     * hintText and popupWindow are built once in onCreate and reused by every showHint call.
     */
    private TextView hintText;

    private PopupWindow popupWindow;
    /**
     * Anchor view under which showHint drops the popup.
     */
    @Bind(R.id.mask_view)
    TextView mMaskView;

    /**
     * Refreshed by releaseLocationHelper after the permission checks and disconnected in
     * onDestroy.
     */
    private WlanServiceConnector locationHelper;

    /** The main screen while it exists, else null. */
    public static MainActivity instance;

    /** Whether the main screen is open and not closing. */
    public boolean isRunning() {
        // Goes false once finish() has run, including the finish calls made on a permission denial
        // or a confirmed back press.
        return !isFinishing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception skips the remaining setup steps and is only logged; the screen stays open
        // in whatever state it reached.
        try {
            super.onCreate(savedInstanceState);
            // Published before the layout is set so other code can reach the screen through
            // MainActivity.instance; onDestroy clears it.
            instance = this;
            setContentView(R.layout.activity_main);
            ButterKnife.bind(this);

            // Only the first tab is added here; the other two are added the first time their
            // button is checked.
            getSupportFragmentManager().beginTransaction().add(R.id.main_fl_contentholder, fragments[0]).commit();

            // The "newversion" flag stays false until showNewVersionDialog stores true, so the
            // guide appears at most once per install; posting defers it until onCreate has
            // returned and the window can host a dialog.
            if(!getSharedPreferences("NORDETRA", MODE_PRIVATE).getBoolean("newversion",false)){
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        showNewVersionDialog();
                    }
                });
            }

            initTabs();

            locationHelper = WlanServiceConnector.getInstance(this);

            checkPermissions();

            // From API 19 the status bar is made translucent so the layout can draw under it.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // The key is the class name; onDestroy removes the listener with the same key.
            ListenerRegistry.getInstance().addListener(this.getClass().getName(), this);

            // The update check runs only while Wi-Fi is on, and checkUpdate() runs it without the
            // "already latest" toast.
            if(WifiTool.getInstance(this).isWifiEnabled()){
                checkUpdate();
            }

            // Paired with stopLocation in onDestroy.
            LocationHelper.getInstance(this).startLocation();

            // The hint popup is built once with wrap-content size and focusable false, so it does
            // not take input away from the screen.
            View inflater = LayoutInflater.from(MainActivity.this).inflate(R.layout.login_res_pop_up_window, null);
            hintText = (TextView) inflater.findViewById(R.id.hint_text);
            popupWindow = new PopupWindow(inflater, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setAnimationStyle(R.style.pop_win_anim_style);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions();
            }

            SdkLog.log("token: " + WlanApplication.getInstance().ready);
            // When the application is not yet ready, a stored token, if any, is checked.
            if (!WlanApplication.getInstance().ready) {
                WlanUtils.checkTokenIfPresent(this);
            }

            // An "earnbean" extra of true jumps to the earn section of the third tab through
            // handler message 9.
            if(getIntent().getBooleanExtra("earnbean",false)){
                handler.sendEmptyMessage(9);
            }

            fetchLogPolicy();
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    /**
     * Sizes the top icon of each tab button and then starts listening for tab changes; any
     * exception is logged.
     */
    public void initTabs() {
        try {
            // Each tab's top icon is given a 25 dp square, converted to pixels by
            // DisplayUtil.dpToPx, so all three icons render the same size whatever their image
            // size.
            setTabIconBounds(mainRbTab1, 0, 0, DisplayUtil.dpToPx(this, 25f), DisplayUtil.dpToPx(this, 25f));//第三个参数是图标的宽度；第四个参数是图标的高度
            setTabIconBounds(mainRbTab2, 0, 0, DisplayUtil.dpToPx(this, 25f), DisplayUtil.dpToPx(this, 25f));
            setTabIconBounds(mainRbTab3, 0, 0, DisplayUtil.dpToPx(this, 25f), DisplayUtil.dpToPx(this, 25f));

            // The listener is attached after the first fragment was added in onCreate, so that
            // initial fragment never passes through onCheckedChanged.
            mainRgTabs.setOnCheckedChangeListener(this);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public void setTabIconBounds(RadioButton tabView, int left, int top, int right, int bottom) {
        try {
            Drawable[] drawables = tabView.getCompoundDrawables();
            // Index 1 of getCompoundDrawables is the top drawable; a button without a top icon
            // yields null here, and the exception is caught and logged.
            drawables[1].setBounds(left, top, right, bottom);
            // setCompoundDrawables keeps the bounds just set, whereas the intrinsic-bounds variant
            // would replace them.
            tabView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Builds the one-time guide dialog. Stored old user info fills in the score and points the
     * button at LoginFace; otherwise, with no session, the score row is hidden, a different
     * background is used, and the button opens a help page. The dialog is shown only when there is
     * no session, but the "newversion" flag is written in every case that gets that far.
     */
    public void showNewVersionDialog(){
        try {
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_newversion, null);

            FrameLayout newversion_content_container = (FrameLayout)view.findViewById(R.id.newversion_content_container);

            LinearLayout newversion_score_container = (LinearLayout)view.findViewById(R.id.newversion_score_container);
            TextView newversion_score_count = (TextView)view.findViewById(R.id.newversion_score_count);
            Button newversion_goto_opt = (Button)view.findViewById(R.id.newversion_goto_opt);

            ImageView imgClose = (ImageView) view.findViewById(R.id.newversion_close);

            SharedPreferences preferences = getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
            // An empty string means no old user info is stored and leads to the else branch.
            String value = preferences.getString("user_info", "");
            if(!TextUtils.isEmpty(value)){
                // The stored value goes through Capi.ad and the result is parsed as JSON below; a
                // parse failure is logged and leaves the score and button untouched.
                String oldUserInfo = new Capi().ad(this,value);
                try {
                    Log.d("apptag","olduserinfo loaded");
                    JSONObject jsonObject = new JSONObject(oldUserInfo);
                    if(jsonObject != null){
                        // A missing "score" shows 0.
                        newversion_score_count.setText(jsonObject.optInt("score",0) + "");

                        newversion_goto_opt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatisticsAgent.addEvent("1","newversionguidbtnclick","2");

                                Intent intent = new Intent(MainActivity.this, LoginFace.class);
                                startActivity(intent);
                                // newVersionDialog is assigned further down at 274, before any
                                // click can happen, so this dismiss reaches the dialog being
                                // shown.
                                newVersionDialog.dismiss();
                            }
                        });

                        String phoneNum = jsonObject.optString("phone","");
                        if(TextUtils.isEmpty(phoneNum)){

                        }
                    }
                } catch (JSONException e) {
                    LogTool.e(e);
                }
            }else {
                // With neither old user info nor a session, the help-guide variant is set up; with
                // a session, the default layout is kept.
                String session = PrefsCache.getInstance().loadSessionId(MainActivity.this);

                if(TextUtils.isEmpty(session)){
                    newversion_score_container.setVisibility(View.GONE);
                    newversion_content_container.setBackgroundResource(R.drawable.newversion_guide_xszn);

                    newversion_goto_opt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsAgent.addEvent("1","newversionguidbtnclick","1");

                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                            intent.putExtra("title", getResources().getString(R.string.use_use));
                            intent.putExtra("url", "http://wifi.example/help/h5/syjc.html");
                            startActivity(intent);
                            newVersionDialog.dismiss();
                        }
                    });
                }
            }

            // The dialog is dismissed by touching outside it, by the close image, or by either
            // goto button.
            newVersionDialog = MessageDialog.getInstance(MainActivity.this).setCancelOnTouch(true).setCustomView(view, params);

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newVersionDialog.dismiss();
                }
            });

            // With a session present nothing is shown, even when old user info filled the score.
            if(TextUtils.isEmpty(PrefsCache.getInstance().loadSessionId(MainActivity.this))){
                newVersionDialog.show();
            }

            SharedPreferences sharedPreferences = getSharedPreferences("NORDETRA", MODE_PRIVATE);
            // commit() writes synchronously, so the flag is on disk before onCreate can run again.
            sharedPreferences.edit().putBoolean("newversion",true).commit();

            Log.d("apptag","spedited");

        }catch (Exception e){
            LogTool.e(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            int checkedRadioButtonId = group.indexOfChild(findViewById(checkedId));
            Fragment targetFragment = fragments[checkedRadioButtonId];

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // This prevents adding the same fragment twice when its tab is selected again later.
            if (!fragmentManager.getFragments().contains(targetFragment))
                transaction.add(R.id.main_fl_contentholder, targetFragment);

            transaction.hide(fragments[currentTabIndex]);
            transaction.show(targetFragment);
            // Allowing state loss lets the switch commit even after the state has been saved, for
            // example when message 9 arrives late; such a switch may not survive a restore.
            transaction.commitAllowingStateLoss();

            currentTabIndex = checkedRadioButtonId;
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Runs on the looper of the thread that created the activity, the main thread, and its
     * messages are all cleared in onDestroy.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                switch (msg.what){
                    // The flag is set before the tab is checked, so ExchangeFragment already sees
                    // it when onCheckedChanged shows it.
                    case 9: //earn beans
                        ((ExchangeFragment)fragments[2]).showEarnTab = true;
                        mainRbTab3.setChecked(true);
                        break;
                    // Sent delayed by updateAutoDisconnect; the login state is read again here
                    // because the user may have logged off during the wait.
                    case 10: //auto disconnect
                        if (LoginState2.isLoggedIn()) {
                            ((ConnectFragment) fragments[0]).logout();
                        }
                        break;
                    // Message 1 from showHint ends up here and closes the hint popup if it is
                    // still open.
                    default:
                        if(popupWindow.isShowing()){
                            popupWindow.dismiss();
                        }
                        break;
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    };


    @Override
    public void onDataChanged(PrefsCache data) {

    }

    /**
     * Request code 1 comes from checkPermissions. A denial of phone state, fine or coarse
     * location, or write or read storage shows a toast, finishes the screen and stops the loop.
     * Otherwise every permission processed sets the flag that refreshes the connector, as do the
     * location and storage denials. Example: phone state granted, then fine location denied, gives
     * a refresh and a finish.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        try {
            boolean releaseLocationHelper = false;
            if (requestCode == 1) {
                int granted = 0;
                // An empty permissions array, as when the request is cancelled, skips the loop, so
                // the flag stays false and nothing happens.
                for (String permission : permissions) {
                    Logger.log("result-permission:: " + permission + " grant:  " + grantResults[granted]);
                    if (permission.equals(Manifest.permission.READ_PHONE_STATE)
                            && grantResults[granted] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, getResources().getString(R.string.not_authorization), Toast.LENGTH_SHORT).show();
                        finish();
                        break;

                    } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                            && grantResults[granted] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, getResources().getString(R.string.not_authorization), Toast.LENGTH_SHORT).show();
                        releaseLocationHelper = true;
                        finish();
                        break;

                    } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                            && grantResults[granted] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, getResources().getString(R.string.not_authorization), Toast.LENGTH_SHORT).show();
                        releaseLocationHelper = true;
                        finish();
                        break;
                    } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && grantResults[granted] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, getResources().getString(R.string.not_authorization), Toast.LENGTH_SHORT).show();
                        releaseLocationHelper = true;
                        finish();
                        break;
                    } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                            && grantResults[granted] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, getResources().getString(R.string.not_authorization), Toast.LENGTH_SHORT).show();
                        releaseLocationHelper = true;
                        finish();
                        break;
                    }
                    // granted is the position in grantResults and moves in step with permissions.
                    granted++;
                    releaseLocationHelper = true;
                }
                if (releaseLocationHelper) {
                    releaseLocationHelper();
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            instance = null;
            handler.removeCallbacksAndMessages(null);
            ListenerRegistry.getInstance().removeListener(this.getClass().getName());

            LocationHelper.getInstance(this).stopLocation();

            if (locationHelper != null) {
                locationHelper.disconnect();
            }
            if(popupWindow != null && popupWindow.isShowing()){
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                long currentTime = System.currentTimeMillis();
                // The window is 2,000 ms measured from lastBackPressTime, which only the toast
                // branches update.
                if ((currentTime - lastBackPressTime) > (2 * 1000)) {
                    exitConfirmed = true;
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(this, getResources().getString(R.string.out_app), Toast.LENGTH_LONG)
                            .show();
                } else {
                    if (exitConfirmed) {
                        finish();
                    } else {
                        exitConfirmed = true;
                        lastBackPressTime = System.currentTimeMillis();
                        Toast.makeText(this, getResources().getString(R.string.out_app),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects every entry of PermissionUtil.permissions not yet granted and requests them with
     * code 1. Among the granted ones it notes phone state and both location permissions. Both
     * location permissions granted call onLocationPermissionsGranted, and phone state granted
     * refreshes the connector before the request is made.
     */
    private void checkPermissions() {
        try {
            ArrayList<String> request = new ArrayList<String>();
            boolean hasPhoneState = false;
            boolean hasCoarseLocation = false;
            boolean hasFineLocation = false;
            for (int i = 0; i < PermissionUtil.permissions.length; i++) {
                if (!PermissionUtil.checkPermission(MainActivity.this, PermissionUtil.permissions[i])) {
                    request.add(PermissionUtil.permissions[i]);

                } else {
                    if (PermissionUtil.permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        hasPhoneState = true;

                    } else if (PermissionUtil.permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        hasCoarseLocation = true;

                    } else if (PermissionUtil.permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        hasFineLocation = true;
                    }
                }
            }
            if (hasCoarseLocation && hasFineLocation) {
                onLocationPermissionsGranted();
            }
            if (hasPhoneState) {
                releaseLocationHelper();
            }

            // The code 1 here must match the one onRequestPermissionsResult tests.
            PermissionUtil.requestPermissions(MainActivity.this, request,
                    1);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    private void onLocationPermissionsGranted() {
    }

    /**
     * Calls refresh on the WlanServiceConnector when one exists; it is reached from
     * checkPermissions and from the permission result.
     */
    private void releaseLocationHelper() {
        try {
            if (locationHelper != null) {
                locationHelper.refresh();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Shows text in the popup under the mask view and hides it 10 s later. Removing any earlier
     * message 1 restarts the timer: hints at 0 s and 6 s keep the popup up until 16 s, not 10 s.
     * Nothing happens if the popup, its text view or the anchor is null.
     */
    public void showHint(String hint) {
        try {
            if(popupWindow != null && hintText != null && mMaskView != null){
                hintText.setText(hint);// 将提示文字设置到popupWindow的textView上
                popupWindow.showAsDropDown(mMaskView);// 显示popupWindow

                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 10 * 1000);//10s hide
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Checking the button fires onCheckedChanged, which switches the fragment.
     */
    public void selectTabTwo() {
        mainRbTab2.setChecked(true);
    }

    public void selectTabThree(){
        mainRbTab3.setChecked(true);
    }

    /**
     * Applies the settings' auto-disconnect choice: while logged in to a hotspot, the session is logged off once its
     * minutes (auto_disconnect_value) have passed; Never (0) schedules nothing and cancels a pending logoff. Each
     * login schedules it again.
     */
    public void updateAutoDisconnect() {
        // Clearing first ensures that at most one logoff is pending and that Never cancels the old
        // one.
        handler.removeMessages(10);
        // The saved index selects an entry of auto_disconnect_value.
        int minutes = getResources().getIntArray(R.array.auto_disconnect_value)[PrefsUtil.getAutoDisconnectIndex(this)];
        if (minutes != 0 && LoginState2.isLoggedIn()) {
            // The long literal keeps the product from overflowing int; a value of 30 gives 30 ×
            // 60000 = 1,800,000 ms.
            handler.sendEmptyMessageDelayed(10, minutes * 60000L);
        }
    }

    public void checkUpdate() {
        checkUpdate(false);
    }

    /** sayIfLatest: the settings' "Check for updates", which tells the user when no newer release exists. */
    public void checkUpdate(final boolean sayIfLatest) {
        // The body is the device info with a timestamp plus an "ex" object whose fields are mostly
        // empty strings.
        JSONObject paramobj = null;
        try {
            JSONObject inner_post = new JSONObject();

            inner_post.put("citycode", "");
            inner_post.put("location", "");
            inner_post.put("province", "");

            inner_post.put("dm", "");
            inner_post.put("imsi", "42429414781247234");
            inner_post.put("mf", "");
            inner_post.put("osversion", "");
            inner_post.put("dialaccount", "");

            paramobj = new JSONObject(DeviceInfo.getInstance(this).getInfoWithTimestamp());

            paramobj.put("ex", inner_post);
        } catch (JSONException e) {
            LogTool.e(e);
        }

        // The POST uses the ONLY_NETWORK policy, and only onSuccess acts; the start, finish,
        // response and failure callbacks are empty, so a failed request shows nothing.
        NordetraHttpUtil.getInstance().postWithPolicy("http://203.0.113.10/wlanapi/twupdater", CachePolicy.ONLY_NETWORK, paramobj.toString(), null, new com.nordetra.http.Callback() {
                    @Override
                    public void onSuccess(String result, int flg, Request request) {
                        SdkLogger.info("apptag", "update_result:" + flg);
                        try {
                            final com.nordetra.android.wlandialer.data.UpdateResponse updateEntity = new com.nordetra.android.wlandialer.data.UpdateResponse(result);

                            // Example: a name prefix of "app" and a suffix of "2" give "<external
                            // storage>/akazamupdate/app_2.apk".
                            final String dir = Environment.getExternalStorageDirectory().toString() + "/akazamupdate";
                            final String filepath = dir + "/" + updateEntity.getInfo().getNamePrefix()
                                    + "_" + updateEntity.getInfo().getNameSuffix() + ".apk";

                            Log.d("apptag", "updateEntity.getCode:" + updateEntity.getCode());
                            Log.d("apptag", "url:" + updateEntity.getInfo().getUrl());
                            Log.d("apptag", "filepath:" + filepath);
                            // A download starts only for code 1 and only when the resolved file
                            // path lies inside the update folder, so name parts such as "../" that
                            // escape the folder are refused without any message.
                            if (updateEntity.getCode() == 1 && isInsideDir(dir, filepath)) {
                                FileDownloader.a().a(updateEntity.getInfo().getUrl())
                                        .a(filepath)
                                        .a(new FileDownloadListener() {
                                            @Override
                                            protected void a(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                                                Log.d("apptag", "connected");
                                            }

                                            @Override
                                            protected void b(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                                Log.d("apptag", soFarBytes + "------" + totalBytes);
                                            }

                                            @Override
                                            protected void c(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                                Log.d("apptag", "paused");
                                            }

                                            // This override logs the path, deletes every other
                                            // file in the update folder, stores the release notes,
                                            // broadcasts the install action with the path, and
                                            // shows a non-cancelable dialog whose button opens the
                                            // APK.
                                            @Override
                                            protected void b(BaseDownloadTask task) {
                                                try {
                                                    Log.d("apptag", "----completed:" + filepath);

                                                    File f = new File(dir);
                                                    File[] files = f.listFiles();
                                                    for (File file : files) {
                                                        String path = file.getPath();
                                                        // Only the newly named APK is kept; for example, an
                                                        // older app_1.apk beside app_2.apk is deleted.
                                                        if (!path.equals(filepath)) {
                                                            file.delete();
                                                        }
                                                    }

                                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_main_update, null);

                                                    // The description is kept in the user-settings
                                                    // preferences under the update-description key for
                                                    // other screens to read.
                                                    getSharedPreferences(SharedPreferencesKey.SHAREDPREFERENCES_USER_SETTINGS, MODE_PRIVATE).edit()
                                                            .putString(SharedPreferencesKey.SHAREDPREFERENCES_UPDATE_VERSION_DES, updateEntity.getInfo().getDescription()).commit();
                                                    // The local broadcast is limited to this package and
                                                    // carries the APK location in the "path" extra.
                                                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("com.nordetra.android.wlandialer.action.installNewVersion")
                                                            .setPackage(getPackageName()).putExtra("path", filepath));
                                                    updateDialog = MessageDialog.getInstance(MainActivity.this).setCancelOnTouch(false).setCustomView(view, params);
                                                    updateDialog.show();

                                                    View imgUpdateClose = view.findViewById(R.id.update_close);
                                                    TextView updateDisc = (TextView) view.findViewById(R.id.update_disc);
                                                    updateDisc.setText(updateEntity.getInfo().getDescription());

                                                    // A forceUpdate of "1" hides the close image,
                                                    // leaving no control in the dialog that closes it.
                                                    if ("1".equals(updateEntity.getInfo().getForceUpdate())) {
                                                        imgUpdateClose.setVisibility(View.GONE);
                                                    }

                                                    AnimDownloadProgressButton btnProgressUpdate = (AnimDownloadProgressButton) view.findViewById(R.id.update_progress_btn);
                                                    btnProgressUpdate.setCurrentText(getResources().getString(R.string.update_updatenow));
                                                    btnProgressUpdate.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            WlanUtils.openApkFile(filepath, MainActivity.this);
                                                        }
                                                    });

                                                    imgUpdateClose.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            updateDialog.dismiss();
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    LogTool.e(e);
                                                }
                                            }

                                            @Override
                                            protected void a(BaseDownloadTask task, Throwable e) {
                                                Log.d("apptag", "error:" + e.toString());
                                            }

                                            @Override
                                            protected void a(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {
                                                Log.d("apptag", "retry");
                                            }

                                            @Override
                                            protected void a(BaseDownloadTask task) {
                                                Log.d("apptag", "blockComplete");
                                            }

                                            @Override
                                            protected void c(BaseDownloadTask task) {
                                                Log.d("apptag", "warn");
                                            }

                                            @Override
                                            protected void a(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                                Log.d("apptag", "pending");
                                            }
                                        }).a();
                            } else if (sayIfLatest && updateEntity.getCode() != 1) {
                                Toast.makeText(MainActivity.this, "当前版本为最新版本！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            LogTool.e(e);
                            Log.d("apptag", getResources().getString(R.string.update_version_exception));
                        }
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onNetworkResponse(Response response) {

                    }

                    @Override
                    public void onRequestFailed(Request request, Exception e) {

                    }
                }
        );
    }

    /**
     * Both paths are made canonical, which resolves "." and ".." and any links, before the prefix
     * test. Appending the separator makes "/x/akazamupdate2/a.apk" fail for dir "/x/akazamupdate",
     * and the folder itself is not counted as inside it. An IOException while resolving returns
     * false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void finish() {
        try {
            // Every finish of this screen, whether from back or from a permission denial, first
            // cancels the notification with id -9.
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(-9);
            super.finish();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public void handleUri(Uri uri){
        try{
            String index = uri.getQueryParameter("tab");
            Log.d("apptag","index:" + index);

            switch (index){
                case "1":
                    mainRbTab1.setChecked(true);
                    break;

                case "2":
                    mainRbTab2.setChecked(true);
                    break;

                case "3":
                    mainRbTab3.setChecked(true);
                    break;
            }
        }catch (Exception e){
            LogTool.e(e);
        }
    }

    /**
     * Asks the server for the statistics report interval with op "get.log.policy"; nothing happens
     * on failure, so the current interval stays.
     */
    private void fetchLogPolicy(){
        try {
            JSONObject requestParams = new JSONObject(DeviceInfo.getInstance(this).getInfoWithTimestamp());
            JSONObject ex = new JSONObject();
            ex.put("op", "get.log.policy");
            ex.put("sdkversion", "2.0.1");
            requestParams.put("ex", ex);

            NordetraHttpUtil.getInstance().postWithPolicy("http://203.0.113.10/wlanapi/twexpservice", CachePolicy.ONLY_NETWORK, requestParams.toString(), null, new com.nordetra.http.Callback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onRequestFailed(Request request, Exception e) {

                }

                @Override
                public void onNetworkResponse(Response response) {

                }

                @Override
                public void onSuccess(String result, int flg, Request request) {
                    try {
                        IntResponse response = new IntResponse(result);
                        // Only code 0 with a positive value is applied, multiplied by 60: a value
                        // of 5 passes 300 to setReportInterval.
                        if (response != null && response.getCode() == 0 && response.getValue() > 0) {
                            StatisticsAgent.setReportInterval(response.getValue() * 60);
                        }
                    } catch (Exception e) {
                        LogTool.e(e);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            LogTool.e(e);
        }
    }
}
