package com.nordetra.android.wlandialer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Request;
import okhttp3.Response;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.NordetraUtil;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.data.UserProfileResponse;
import com.nordetra.android.wlandialer.util.ValueListener;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.dialog.MessageDialog;
import com.nordetra.android.wlandialer.dialog.ProgressDialogHelper;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.Callback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile completion screen. It loads the current profile and submits gender, age group and
 * profession. When the stored card number is not a phone number, it also requires a phone number
 * and a 4-character SMS code. It listens for countdown ticks as a ValueListener and for the SMS
 * request reply as a Callback.
 */
public class UserInfoActivity extends BaseSwipeBackActivity implements ValueListener, Callback {

    @Bind(R.id.user_info_title)
    CustTitle userInfoTitle;
    @Bind(R.id.textView)
    TextView textView;
    @Bind(R.id.imageView2)
    ImageView imageView2;
    @Bind(R.id.user_info_phone_tv)
    TextView userInfoPhoneTv;
    @Bind(R.id.user_info_group_sex)
    RadioGroup userInfoGroupSex;
    @Bind(R.id.user_info_group_year)
    RadioGroup userInfoGroupYear;
    @Bind(R.id.user_info_group_job)
    RadioGroup userInfoGroupJob;
    @Bind(R.id.user_info_phone_ed)
    EditText userInfoPhoneEd;
    @Bind(R.id.male)
    RadioButton male;
    @Bind(R.id.female)
    RadioButton female;
    @Bind(R.id.eighteen_below)
    RadioButton eighteenBelow;
    @Bind(R.id.eighteen_to_twenty)
    RadioButton eighteenToTwenty;
    @Bind(R.id.thirty)
    RadioButton thirty;
    @Bind(R.id.student)
    RadioButton student;
    @Bind(R.id.work)
    RadioButton work;
    @Bind(R.id.fress_job)
    RadioButton fressJob;
    @Bind(R.id.user_info_code)
    EditText userInfoCode;
    @Bind(R.id.user_info_getcode)
    Button userInfoGetcode;
    @Bind(R.id.user_info_phone_parent)
    RelativeLayout userInfoPhoneParent;
    @Bind(R.id.user_info_code_parent)
    RelativeLayout userInfoCodeParent;
    @Bind(R.id.user_info_btn_cancel)
    TextView cancelBtn;
    private ProgressDialogHelper loadingDialog;

    private String gender = "";
    private String ageGroup = "";
    private String professionInfo = "";
    private String phone = "";

    private String verifyCode = "";

    private String savedPhone = "";

    private boolean phoneVerified = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The window feature must be requested before content is set, so it comes before
            // setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.user_info);
            // Every @Bind field is null until bind runs, so it must come before initView.
            ButterKnife.bind(this);
            initView();
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    private void initView() {

        try {

            // Decides both whether the phone and code rows are shown and whether submitUserInfo
            // sends phone and captcha.
            phoneVerified = NordetraUtil.isPhone(PrefsCache.getInstance().getCardNo());

            if (!phoneVerified) {
                userInfoPhoneParent.setVisibility(View.VISIBLE);
                userInfoCodeParent.setVisibility(View.VISIBLE);

            } else {
                userInfoPhoneParent.setVisibility(View.GONE);
                userInfoCodeParent.setVisibility(View.GONE);

            }

            // Created before any save click can reach submitUserInfo, whose callbacks show and
            // dismiss it.
            loadingDialog = new ProgressDialogHelper(this);

            requestUserInfo();

            userInfoTitle.setCenterText(getResources().getString(R.string.compete_info));
            userInfoTitle.setLeftImage(R.drawable.left);
            userInfoTitle.setRightText(getResources().getString(R.string.save));

            // Leaves without saving anything.
            userInfoTitle.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            userInfoTitle.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Once the phone is verified, the phone and code checks are skipped and the
                    // form is submitted as is.
                    if (!phoneVerified) {
                        phone = userInfoPhoneEd.getText().toString();
                        if (NordetraUtil.isPhone(phone)) {
                            // Only a code of exactly 4 characters is accepted. A valid phone with
                            // any other code length shows the input_right_code hint and nothing is
                            // sent.
                            if (!"".equals(userInfoCode.getText().toString()) && userInfoCode.getText().length() == 4) {
                                submitUserInfo();
                            } else {
                                Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.input_right_code), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.input_phone), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        submitUserInfo();
                    }
                }
            });

            userInfoGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The radio codes "0"/"1" must match the values the server returns for the
                    // profile. An unanswered group stays "" and is submitted as "".
                    switch (checkedId) {
                        case R.id.male:
                            gender = "0";
                            break;
                        case R.id.female:
                            gender = "1";
                        default:
                            break;

                    }
                }
            });

            userInfoGroupYear.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Age codes "0", "1" and "2" follow the same order as the prefill switch in
                    // requestUserInfo.
                    switch (checkedId) {
                        case R.id.eighteen_below:
                            ageGroup = "0";
                            break;
                        case R.id.eighteen_to_twenty:
                            ageGroup = "1";
                            break;
                        case R.id.thirty:
                            ageGroup = "2";
                            break;
                        default:
                            break;

                    }
                }
            });

            userInfoGroupJob.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Profession codes "0", "1" and "2" follow the same order as the prefill
                    // switch in requestUserInfo.
                    switch (checkedId) {
                        case R.id.student:
                            professionInfo = "0";
                            break;
                        case R.id.work:
                            professionInfo = "1";
                            break;
                        case R.id.fress_job:
                            professionInfo = "2";
                            break;
                        default:
                            break;
                    }
                }
            });

            userInfoGetcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        requestSmsCode();
                    } catch (Exception e) {
                        LogTool.e(e);
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog.getInstance(UserInfoActivity.this)
                            .setTitle("账号注销").setDescription("是否确认注销账号？")
                            .setPositiveText("确认").setNegativeText("取消")
                            .setDialogListener(new MessageDialog.DialogClickListener() {
                                @Override
                                public void onButtonClick(View view, int type) {
                                }
                            }).setCancelOnTouch(true).show();
                }
            });


        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    private void requestUserInfo() {
        try {
            if (PrefsCache.getInstance().loadSessionId(this) != null && !"".equals(PrefsCache.getInstance().getSessionId())) {
                JSONObject jsonrequestObject = new JSONObject();
                // Envelope shared by every request: device info with a timestamp on the outside,
                // and the operation and token nested under "ex".
                JSONObject jsonObject = new JSONObject(DeviceInfo.getInstance(this).getInfoWithTimestamp());
                jsonrequestObject.put("op", "tw.user.info");
                jsonrequestObject.put("token", PrefsCache.getInstance().loadSessionId(this));
                jsonObject.put("ex", jsonrequestObject);
                // Failures are ignored here, so a failed load just leaves the form empty.
                NordetraHttpUtil.getInstance().postEncrypted("http://203.0.113.10/wlanapi/tweservice", this, jsonObject.toString(), null, new Callback() {
                    @Override
                    public void onStart2() {

                    }

                    @Override
                    public void onRequestFailed(Request request, Exception e) {

                    }

                    @Override
                    public void onNetworkResponse(Response response) {

                    }

                    @Override
                    public void onSuccess(String response, int statusCode, Request request) {
                        SdkLogger.info("akazamtag", "userinfo_getinfo_result:" + statusCode);
                        try {

                            UserProfileResponse jsonObject = new UserProfileResponse(response);

                            // Only code 0 fills the form. Any other code leaves every group
                            // unchecked and shows nothing.
                            if (jsonObject.getCode() == 0) {
                                // setChecked fires the group's OnCheckedChangeListener once it is
                                // registered. That is how a prefilled answer reaches gender,
                                // ageGroup and professionInfo without the user tapping.
                                if (isNotEmpty(jsonObject.getProfile().getAgeGroup())) {
                                    switch (jsonObject.getProfile().getAgeGroup()) {
                                        case "0":
                                            eighteenBelow.setChecked(true);
                                            break;
                                        case "1":
                                            eighteenToTwenty.setChecked(true);
                                            break;
                                        case "2":
                                            thirty.setChecked(true);
                                            break;
                                        default:
                                            break;
                                    }
                                }


                                if (isNotEmpty(jsonObject.getProfile().getGender() + "")) {
                                    switch (jsonObject.getProfile().getGender()) {
                                        case 0:
                                            male.setChecked(true);
                                            break;
                                        case 1:
                                            female.setChecked(true);
                                        default:
                                            break;
                                    }
                                }

                                if (isNotEmpty(jsonObject.getProfile().getPhone())) {
                                    jsonObject.getProfile().getPhone().split("");
                                    // savedPhone keeps the number as it appears in the field after
                                    // setText.
                                    phone = jsonObject.getProfile().getPhone();
                                    userInfoPhoneEd.setText(phone);
                                    savedPhone = userInfoPhoneEd.getText().toString();
                                }


                                if (isNotEmpty(jsonObject.getProfile().getProfessionInfo())) {

                                    switch (jsonObject.getProfile().getProfessionInfo()) {
                                        case "0":
                                            student.setChecked(true);
                                            break;
                                        case "1":
                                            work.setChecked(true);
                                            break;
                                        case "2":
                                            fressJob.setChecked(true);
                                            break;
                                        default:
                                            break;
                                    }
                                }


                            }

                        } catch (Exception e) {
                            LogTool.e(e);
                        }


                    }

                    @Override
                    public void onFinish() {

                    }
                });
            } else {
                // Without a session nothing is posted. The user is sent to LoginFace instead.
                Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(UserInfoActivity.this, LoginFace.class));
            }

        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Both null and "" count as empty.
     */
    private boolean isNotEmpty(String str) {
        return str != null && !"".equals(str);
    }


    private void submitUserInfo() {

        try {

            if (PrefsCache.getInstance().loadSessionId(this) != null && !"".equals(PrefsCache.getInstance().getSessionId())) {
                JSONObject jsonrequestObject = new JSONObject();
                JSONObject jsonObject = new JSONObject(DeviceInfo.getInstance(this).getInfoWithTimestamp());
                jsonrequestObject.put("op", "tw.Perfect.Info");
                jsonrequestObject.put("token", PrefsCache.getInstance().loadSessionId(this));
                // Phone and captcha are read from the fields at send time and included only when
                // the phone is not yet verified.
                if (!phoneVerified) {
                    jsonrequestObject.put("phone", userInfoPhoneEd.getText().toString());
                    jsonrequestObject.put("captcha", userInfoCode.getText().toString());
                }
                jsonrequestObject.put("gender", gender);
                jsonrequestObject.put("ageGroup", ageGroup);
                jsonrequestObject.put("professionInfo", professionInfo);

                jsonObject.put("ex", jsonrequestObject);
                SdkLogger.info("akazamtag", "updateInfo requesParam==" + jsonrequestObject.optString("op"));
                NordetraHttpUtil.getInstance().postEncrypted("http://203.0.113.10/wlanapi/tweservice", this, jsonObject.toString(), null, new Callback() {
                    @Override
                    public void onStart2() {
                        // The dialog shown here is dismissed in onFinish, whatever the outcome.
                        loadingDialog.setTips(getResources().getString(R.string.save_ing));
                        loadingDialog.show(false);
                    }

                    @Override
                    public void onRequestFailed(Request request, Exception e) {
                        Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.net_failure_str), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetworkResponse(Response response) {

                    }

                    @Override
                    public void onSuccess(String response, int statusCode, Request request) {
                        SdkLogger.info("akazamtag", "userinfo_updateinfo_result:" + statusCode);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // Only code 0 with an "info" object counts as saved. The new token,
                            // points and tickets are stored in PrefsCache before the screen
                            // closes.
                            if (jsonObject.optInt("code") == 0) {
                                if (jsonObject.optJSONObject("info") != null && !"".equals(jsonObject.optJSONObject("info"))) {
                                    PrefsCache.getInstance().setSessionId(jsonObject.optJSONObject("info").optString("token"));
                                    PrefsCache.getInstance().setType(jsonObject.optJSONObject("info").optInt("points"));
                                    PrefsCache.getInstance().setMode(jsonObject.optJSONObject("info").optInt("tickets"));

                                    Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.save_sucess), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    // Code 0 without "info" shows net_failure and keeps the screen
                                    // open.
                                    Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.net_failure), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // For a non-zero code the server's msg is shown as is.
                                Toast.makeText(UserInfoActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            LogTool.e(e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();

                    }
                });
            } else {
                Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(UserInfoActivity.this, LoginFace.class));
            }

        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Turns countdown ticks from the worker thread into button updates. The handler is built
     * during activity construction on the main thread, so views are touched only there. Example:
     * the first tick carries what=59 and shows "59" followed by the retry text. what=0 restores
     * the button.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                int msgInt = msg.what;
                if (msgInt > 0) {
                    userInfoGetcode.setText(msgInt + getResources().getString(R.string.retry));
                } else {
                    userInfoGetcode.setText(getResources().getString(R.string.get_message_code));
                    userInfoGetcode.setClickable(true);
                    userInfoGetcode.setBackgroundResource(R.drawable.reset_getcode_bg);
                    // A finished thread never runs again. Each successful SMS reply creates a new
                    // CodeCountdownThread, so this reset only affects the old object.
                    countdownThread.secondsLeft = 60;
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing for
            // this plain Handler.
            return false;
        }
    });

    private CodeCountdownThread countdownThread;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onChanged(int second) {
        // Runs on CodeCountdownThread, not the main thread, so the value must go through
        // countdownHandler rather than touch views directly.
        Message message = new Message();
        message.what = second;
        countdownHandler.sendMessage(message);
    }

    @Override
    public void onRequestFailed(Request request, Exception e) {
        userInfoGetcode.setClickable(true);
        Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.net_failure_str), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNetworkResponse(Response response) {

    }

    @Override
    public void onSuccess(final String resposne, int statusCode, Request request) {
        SdkLogger.info("akazamtag", "userinfo_getcode_result:" + statusCode);

        try {
            handleCodeResponse(resposne);
        } catch (JSONException e) {
            LogTool.e(e);
        } catch (IOException e) {
            LogTool.e(e);
        }
    }

    private void handleCodeResponse(final String response) throws JSONException, IOException {
        try {
            // A new thread is created for every reply but started only when the code is "0".
            countdownThread = new CodeCountdownThread(UserInfoActivity.this);

            JSONObject jsonObject = new JSONObject(response);

            // optString turns a numeric 0 into "0", so both a number and a string code match.
            if ("0".equals(jsonObject.optString("code"))) {
                userInfoGetcode.setBackgroundResource(R.drawable.regist_getcoding_bg);
                countdownThread.start();
            } else {
                // On a non-zero code the button becomes tappable again at once, with no countdown.
                userInfoGetcode.setClickable(true);
            }

            // The server's msg is shown whether or not a code was sent.
            Toast.makeText(UserInfoActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            LogTool.e(e);
            userInfoGetcode.setClickable(true);
        }
    }

    @Override
    public void onFinish() {

    }

    /**
     * Checks the typed number, then posts tw.Get.SMS under the tag "tw.get.sms" with this activity
     * as the callback. An invalid number only shows the input_phone hint.
     */
    public void requestSmsCode() {

        try {
            String edTex = userInfoPhoneEd.getText().toString();

            if (NordetraUtil.isPhone(edTex)) {
                JSONObject reJson = new JSONObject(DeviceInfo.getInstance(this).getInfoWithTimestamp());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phone", edTex);
                jsonObject.put("op", "tw.Get.SMS");
                reJson.put("ex", jsonObject);
                NordetraHttpUtil.getInstance().postEncrypted("http://203.0.113.10/wlanapi/tweservice", this, reJson.toString(), "tw.get.sms", this);
                // Disabled right after posting so repeated taps do not send duplicate SMS
                // requests. It is enabled again by a failure code or when the countdown ends.
                userInfoGetcode.setClickable(false);
            } else {
                Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.input_phone), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            LogTool.e(e);
        }


    }

    // Counts down the SMS resend delay, reporting each remaining second.
    class CodeCountdownThread extends Thread {
        /**
         * Decremented before being reported, so the listener receives 59 down to 0, one per
         * second. The 0 tick is what re-enables the button.
         */
        private int secondsLeft = 60;

        private ValueListener callback;

        public CodeCountdownThread(ValueListener callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void run() {
            while (secondsLeft > 0) {
                try {
                    // An interrupt skips the decrement and ends the thread without reporting
                    // further seconds.
                    Thread.sleep(1000);
                    callback.onChanged(--secondsLeft);
                } catch (InterruptedException e) {
                    LogTool.e(e);
                    return;
                }
            }
        }
    }

}
