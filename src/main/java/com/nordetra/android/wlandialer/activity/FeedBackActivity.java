/*
 * Collects a phone number and free-text feedback from the user, checks both, and posts them to a
 * remote service as JSON. The title bar's right text is the send trigger: its click handler checks
 * the input, copies it into the phone and content fields, then calls submitFeedback. That method
 * merges the input with device info into one request body and sends it. The callback shows the
 * server's message and closes the screen once the server reports success.
 */
package com.nordetra.android.wlandialer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.Request;
import okhttp3.Response;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.NordetraUtil;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseSwipeBackActivity {

    @Bind(R.id.feedback_title)
    CustTitle feedbackTitle;
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(1);
            super.onCreate(savedInstanceState);
            setContentView(com.nordetra.android.wlandialer.R.layout.feedback);
            ButterKnife.bind(this);
            setupTitleBar();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * The left image closes the screen and the right text sends the feedback; the two input fields
     * are read only at click time, not here.
     */
    private void setupTitleBar() {
        try {
            feedbackTitle.leftImage.setVisibility(View.VISIBLE);
            feedbackTitle.leftImage.setImageResource(R.drawable.left);
            feedbackTitle.leftImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            feedbackTitle.centerText.setVisibility(View.VISIBLE);
            feedbackTitle.centerText.setText(getResources().getString(R.string.feedback_feedback));

            feedbackTitle.rightText.setVisibility(View.VISIBLE);
            feedbackTitle.rightText.setText(getResources().getString(R.string.feedback_send));
            feedbackTitle.rightText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    // The phone is checked first and returns early, so an invalid phone hides any
                    // empty-content message.
                    if (!NordetraUtil.isPhone(feedbackPhone.getText().toString())) {

                        Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.input_phone),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Content counts as missing only when it is exactly empty; text made only of
                    // spaces passes this check.
                    if (feedbackText.getText().toString() == null
                            || feedbackText.getText().toString().equals("")) {
                        Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.input_feedback),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The checked values are stored in fields because submitFeedback reads
                        // them from there rather than taking arguments.
                        phone = feedbackPhone.getText().toString();
                        content = feedbackText.getText().toString();
                        submitFeedback();
                    }
                }
            });
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Bind(R.id.feedback_text)
    EditText feedbackText;
    /**
     * Phone and content start empty and are only set by the send handler just before
     * submitFeedback runs; type is sent unchanged as "ft".
     */
    private String phone = "";
    private String content = "";
    private int type = 3;

    @Bind(R.id.feedback_phone)
    EditText feedbackPhone;

    /**
     * The user input goes into a nested "ex" object under the device-info JSON, so the body looks
     * like {...device fields..., "ex": {"op": ..., "token": ..., "ft": 3, ...}}.
     */
    private void submitFeedback() {
        JSONObject ex = new JSONObject();
        JSONObject data = null;
        try {
            ex.put("op", "tw.user.comment");
            ex.put("token", PrefsCache.getInstance().loadSessionId(this));
            ex.put("ft", type);
            ex.put("cphone", phone);
            ex.put("content", content);
            ex.put("model", com.nordetra.android.wlandialer.DeviceInfo.model);
            // getInfoWithTimestamp returns a JSON string that is parsed here, then "ex" is added
            // to it.
            data = new JSONObject(DeviceInfo.getInstance(this).getInfoWithTimestamp());
            data.put("ex", ex);
        } catch (JSONException e) {
            LogTool.e(e);
        }
        // ONLY_NETWORK sends the request to the server every time, so each tap of send posts
        // again.
        NordetraHttpUtil.getInstance().postWithPolicy("http://203.0.113.10/wlanapi/twexpservice",
                CachePolicy.ONLY_NETWORK, data.toString(),
                null, new Callback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String response, int code, Request request) {
                        SdkLogger.info("akazamtag", "feedbackactivity_result:" + code);
                        try {
                            JSONObject json = new JSONObject(response);
                            // optInt returns 0 when "code" is absent, so {"msg":"ok"} and
                            // {"code":0,"msg":"ok"} both show "ok" and close the screen, while
                            // {"code":1,"msg":"bad"} shows "bad" and stays open.
                            int returnCode = json.optInt("code");
                            String msg = json.optString("msg");
                            Toast.makeText(FeedBackActivity.this, msg, Toast.LENGTH_SHORT).show();
                            if (returnCode == 0) {
                                finish();
                            }
                        } catch (JSONException ex1) {
                            LogTool.e(ex1);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(Request request, Exception ex) {
                        // On network failure only a toast is shown; the input stays so the user
                        // can tap send again.
                        Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.net_failure),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Response response) {

                    }
                });
    }

}
