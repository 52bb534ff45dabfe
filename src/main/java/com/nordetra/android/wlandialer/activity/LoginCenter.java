/*
 * Shows a screen built from the login_center layout with no title bar. After the base class has
 * been created and ButterKnife has been bound, it looks up the text and layout views by id and
 * keeps them in fields.
 */
package com.nordetra.android.wlandialer.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

public class LoginCenter extends SwapeBackBaseActivity {
    private TextView login_user_t1,login_user_t2;
    private RelativeLayout login_course,login_eject,login_info,login_opinion,login_set;
    private ImageView login_course_arrow,login_info_arrow,login_opinion_arrow,login_set_arrow,login_user_arrow,login_user_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged rather than rethrown, so a failure leaves the
        // screen partly set up instead of crashing it.
        try {
            // Window features must be requested before content is added, so this call has to come
            // before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.login_center);
            ButterKnife.bind(this);

            // This runs only after setContentView, because findViewById finds nothing before the
            // layout is inflated.
            findView();


        } catch (Exception e) {
            LogTool.e(e);
        }
    }
    /**
     * A failed cast is logged, and any fields not yet assigned stay null.
     */
    private void findView(){
        try {
            login_user_t1=(TextView)findViewById(R.id.login_user_t1);
            login_user_t2=(TextView)findViewById(R.id.login_user_t2);
            login_eject=(RelativeLayout)findViewById(R.id.login_eject);
            login_info=(RelativeLayout)findViewById(R.id.login_info);
            login_course=(RelativeLayout)findViewById(R.id.login_course);
            login_opinion=(RelativeLayout)findViewById(R.id.login_opinion);
            login_set=(RelativeLayout)findViewById(R.id.login_set);
        }catch (Exception e){
            LogTool.e(e);
        }
    }
}
