/*
 * Asks for the password of a Wi-Fi access point in a full-width dialog anchored to the bottom of
 * the screen. onCreate sets the layout and window, then init finds the views, shows an error
 * message chosen from the error code and toggles the soft keyboard after 200 ms. Each edit in the
 * password field goes to mTextWatcher, which sends a message to mHandler; mHandler then enables or
 * disables the connect button. A key icon switches the password between hidden and plain text. The
 * caller attaches the connect action with setPositiveButtonClickListener and reads the text back
 * with getPassword.
 */
package com.nordetra.android.wlandialer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.wifi.AccessPoint;

public class WifiDialog extends Dialog {
    private static final String KEY_NOT_SEEN_TAG = "not_seen";
    private static final String KEY_SEEN_TAG = "seen";
    private static final int CONNECT_BUTTON_ENABLED_MSG = 100;
    private ImageView mKeySeenImageView;
    private FrameLayout mKeySeen;
    private EditText mPasswordView;
    private FrameLayout mPositiveButton;
    private FrameLayout mNegativeButton;
    /**
     * Creating Handlers in field initializers ties them to the looper of the thread that builds
     * the dialog, so the dialog must be built on a thread with a Looper, normally the UI thread.
     */
    private Handler mHander = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

            try {
                super.handleMessage(msg);
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Passes 0 as the show flags and 2 as the hide flags, switching the keyboard
                // between shown and hidden.
                imm.toggleSoftInput(0, 2);
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    };
    private Context mContext;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case CONNECT_BUTTON_ENABLED_MSG:
                        // arg1 is 0 to disable the connect button and anything else to enable it.
                        if (msg.arg1 == 0) {
                            mPositiveButton.setEnabled(false);
                        } else {
                            mPositiveButton.setEnabled(true);
                        }
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    };
    private TextWatcher mTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            try {
                // valid is true when the password is too short for its security type, which
                // disables the button. For example, at security 2, five characters give true and
                // arg1 0, so the button is off; eight characters give false, so it is on. At
                // security 1 only an empty field turns it off, and any other security value always
                // turns it on.
                boolean valid = false;
                if (mPasswordView != null) {

                    // security 1: empty password, security 2: shorter than 8 characters
                    valid = (mAccessPoint.getSecurity() == 1 &&
                            mPasswordView.length() == 0) ||
                            (mAccessPoint.getSecurity() == 2
                                    && mPasswordView.length() < 8);
                }

                Message msg = new Message();
                msg.what = CONNECT_BUTTON_ENABLED_MSG;
                if (valid) {
                    msg.arg1 = 0;
                } else {
                    msg.arg1 = 1;
                }
                // Reaches the button through mHandler, even though the change happens on the
                // thread that runs the watcher.
                mHandler.sendMessage(msg);
            } catch (Exception e) {

                LogTool.e(e);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
    public AccessPoint mAccessPoint;
    private FrameLayout mErrorInfoLayout;
    private TextView mErrorInfoView;
    private int mErrorCode = -1;

    public WifiDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Does not set mContext; the constructors that take an access point call this one and set
     * mContext right after it.
     */
    public WifiDialog(Context context, int theme) {
        super(context, theme);
    }

    protected WifiDialog(Context context, boolean cancelable,
                         OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public WifiDialog(Context context, AccessPoint accessPoint) {
        this(context, R.style.WifiDialog);
        mAccessPoint = accessPoint;
        mContext = context;
    }

    /**
     * errorCode selects the error message that init shows; the other constructors keep the default
     * of -1, which shows none.
     */
    public WifiDialog(Context context, AccessPoint accessPoint, int errorCode) {
        this(context, R.style.WifiDialog);
        mAccessPoint = accessPoint;
        mContext = context;
        mErrorCode = errorCode;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.wifi_dialog);
            android.view.WindowManager.LayoutParams lp = getWindow()
                    .getAttributes();//获取对话框当前的参值
            // Widens the window to match the parent and anchors it at the bottom; the attributes
            // must be set back on the window for the change to apply.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(lp);
            getWindow().setGravity(Gravity.BOTTOM);
            init();
        } catch (Exception e) {

            LogTool.e(e);
        }
    }

    private void init() {

        try {
            this.mPositiveButton = (FrameLayout) this
                    .findViewById(R.id.ok_action_layout);
            // Starts disabled because the watcher only runs on a text change, so the button stays
            // off until the user types.
            this.mPositiveButton.setEnabled(false);

            this.mNegativeButton = (FrameLayout) this
                    .findViewById(R.id.cancel_action_layout);
            mPasswordView = (EditText) findViewById(R.id.et_password);
            mPasswordView.addTextChangedListener(mTextWatcher);
            mErrorInfoLayout = (FrameLayout) findViewById(R.id.connection_error_layout);
            mErrorInfoView = (TextView) findViewById(R.id.connection_error);

            mKeySeen = (FrameLayout) this.findViewById(R.id.key_seen);
            // The tag holds the visibility state and starts as not seen, which matches the masked
            // password field.
            mKeySeen.setTag(KEY_NOT_SEEN_TAG);
            mKeySeenImageView = (ImageView) this
                    .findViewById(R.id.key_seen_image_view);
            TextView titleSsid = (TextView) findViewById(R.id.ssid_name);
            // Needs mAccessPoint; the constructors without an access point leave it null, so this
            // throws and the rest of init is skipped, with the error only logged.
            titleSsid.setText(mAccessPoint.getSsidStr());

            mNegativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    WifiDialog.this.dismiss();
                }

            });

            // Codes at or below zero, including the default -1, leave the error layout untouched.
            // Otherwise 1 and 2 show the IP error, 3 the password error, 4 the generic failure and
            // any higher code the unknown text.
            if (mErrorCode > 0) {
                mErrorInfoLayout.setVisibility(View.VISIBLE);
                switch (mErrorCode) {
                    case 0:
                    case 4:
                        mErrorInfoView.setText(mContext.getString(R.string.connected_failed_generic));
                        break;
                    case 1:
                    case 2:
                        mErrorInfoView.setText(mContext.getString(R.string.connected_failed_ip_error));
                        break;
                    case 3:
                        mErrorInfoView.setText(mContext.getString(R.string.connected_failed_password_error));
                        break;
                    default:
                        mErrorInfoView.setText(mContext.getString(R.string.connected_failed_unknow));
                        break;
                }
            }

            // Waits 200 ms after setup before toggling the keyboard, so the dialog window is up
            // first.
            mHander.sendEmptyMessageDelayed(0, 200);

            mKeySeen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (v.getTag() instanceof String) {
                            String tag = (String) v.getTag();
                            // Each tap swaps the tag, the icon and the transformation: from seen
                            // to masked, or from not seen to plain text.
                            if (tag.equals(KEY_SEEN_TAG)) {
                                v.setTag(KEY_NOT_SEEN_TAG);
                                mKeySeenImageView
                                        .setImageResource(R.drawable.key_not_seen);
                                mPasswordView
                                        .setTransformationMethod(PasswordTransformationMethod
                                                .getInstance());
                            } else if (tag.equals(KEY_NOT_SEEN_TAG)) {
                                v.setTag(KEY_SEEN_TAG);
                                mKeySeenImageView
                                        .setImageResource(R.drawable.key_seen);
                                mPasswordView
                                        .setTransformationMethod(HideReturnsTransformationMethod
                                                .getInstance());
                            }
                        }
                    } catch (Exception e) {

                        LogTool.e(e);
                    }
                }
            });
        } catch (Exception e) {

            LogTool.e(e);
        }
    }

    /**
     * mPositiveButton is only assigned in init during onCreate, so this must be called after the
     * dialog has been created, for example after show.
     */
    public void setPositiveButtonClickListener(View.OnClickListener listener) {
        mPositiveButton.setOnClickListener(listener);
    }

    public String getPassword() {

        // Returns an empty string until init has found the password field.
        if (mPasswordView != null) {
            return mPasswordView.getText().toString();
        }
        return "";
    }
}
