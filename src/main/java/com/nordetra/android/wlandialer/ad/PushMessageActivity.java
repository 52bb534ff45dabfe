/*
 * Displays the web page named by a push message in a WebView, with a progress bar and a JavaScript
 * bridge, and records the message id with the time it was first opened in shared preferences. When
 * leaving, by the back key or the back button, it first starts either MainActivity or the launcher
 * StartActivity, depending on the static account state in MainActivity.
 */
package com.nordetra.android.wlandialer.ad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.model.PushMessage;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageActivity extends Activity implements View.OnClickListener {


    /**
     * Goes to MainActivity when no account state exists or it is ready; otherwise it relaunches
     * StartActivity through a launcher-style MAIN intent.
     */
    private void returnToMain(){
        Intent intent;
        if(MainActivity.accountState == null || MainActivity.accountState.isReady()){
            intent = new Intent(this, MainActivity.class);
        }else{
            intent  = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            ComponentName cn = new ComponentName("com.nordetra.android.wlandialer", "com.nordetra.android.wlandialer.StartActivity");
            intent.setComponent(cn);
        }

        // NEW_TASK with RESET_TASK_IF_NEEDED brings the target up as the root of its task rather
        // than stacking it on this activity.
        int flag =  Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        intent.setFlags(flag);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        returnToMain();
        // Runs after the new activity is started, so this screen finishes once the target is
        // already launching.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.btnback:
                returnToMain();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Serializable s = getIntent().getSerializableExtra("message");
        // Without a PushMessage extra there is nothing to show, so the activity closes before any
        // layout is inflated.
        if (s == null || !(s instanceof PushMessage)) {
            finish();
            return;
        }
        setContentView(R.layout.push_message);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setMax(100);
        findViewById(R.id.btnback).setOnClickListener(this);
        PushMessage m = (PushMessage) s;
        WebView webview = (WebView) findViewById(R.id.webviewhelp);
        webview.setVerticalFadingEdgeEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);

        // Page scripts reach the JsBridge instance under the global name openBrowser.
        webview.addJavascriptInterface(new JsBridge(this),"openBrowser");
        webview.setWebChromeClient(new ChromeClient(this, progressBar));
        webview.loadUrl(m.url);

        int mid = Integer.parseInt(m.id);
        SharedPreferences preferences = getSharedPreferences("WLAN_LOGIN_INFOS", MODE_PRIVATE);
        String pushMessage = preferences.getString("push_message", null);
        // Stored form is {"pushs":[{"id":7,"clickDate":"yyyy-MM-dd HH:mm:ss"}]}; any JSON error is
        // swallowed and leaves the saved value unchanged.
        try {
            JSONObject object = TextUtils.isEmpty(pushMessage) ? new JSONObject() : new JSONObject(pushMessage);
            JSONArray array = object.optJSONArray("pushs");
            boolean hasThisItem = false;
            // A new array is attached to the object before use so that later appends are included
            // in the saved string.
            if (null == array) {
                array = new JSONArray();
                object.put("pushs", array);
            }
            for (int i = 0; i < array.length(); i++) {
                // optInt yields 0 for an entry without an id.
                int id = array.getJSONObject(i).optInt("id");
                if (mid == id) {
                    hasThisItem = true;
                    break;
                }
            }

            // Only the first open is recorded; for example, with saved ids 3 and 7, message 7
            // writes nothing and message 9 appends a new entry.
            if (!hasThisItem) {
                JSONObject item = new JSONObject();
                item.put("id", mid);
                Date d = new Date();
                String now = DateFormat.format("yyyy-MM-dd HH:mm:ss", d).toString();
                item.put("clickDate", now);
                array.put(item);
                preferences.edit().putString("push_message", object.toString()).commit();
            }

        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
