package com.nordetra.android.wlandialer.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.view.CustTitle;

public class UserInfoActivity$$ViewBinder<T extends UserInfoActivity> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails if the id is not in the inflated layout, and castView fails if
        // the view's type does not match the field. The quoted field name appears in those error
        // messages. So every bound id must exist in user_info with a compatible type.
        target.userInfoTitle = finder.castView((View) finder.findRequiredView(source, R.id.user_info_title, "field 'userInfoTitle'"), R.id.user_info_title, "field 'userInfoTitle'");
        target.textView = finder.castView((View) finder.findRequiredView(source, R.id.textView, "field 'textView'"), R.id.textView, "field 'textView'");
        target.imageView2 = finder.castView((View) finder.findRequiredView(source, R.id.imageView2, "field 'imageView2'"), R.id.imageView2, "field 'imageView2'");
        target.userInfoPhoneTv = finder.castView((View) finder.findRequiredView(source, R.id.user_info_phone_tv, "field 'userInfoPhoneTv'"), R.id.user_info_phone_tv, "field 'userInfoPhoneTv'");
        target.userInfoGroupSex = finder.castView((View) finder.findRequiredView(source, R.id.user_info_group_sex, "field 'userInfoGroupSex'"), R.id.user_info_group_sex, "field 'userInfoGroupSex'");
        target.userInfoGroupYear = finder.castView((View) finder.findRequiredView(source, R.id.user_info_group_year, "field 'userInfoGroupYear'"), R.id.user_info_group_year, "field 'userInfoGroupYear'");
        target.userInfoGroupJob = finder.castView((View) finder.findRequiredView(source, R.id.user_info_group_job, "field 'userInfoGroupJob'"), R.id.user_info_group_job, "field 'userInfoGroupJob'");
        target.userInfoPhoneEd = finder.castView((View) finder.findRequiredView(source, R.id.user_info_phone_ed, "field 'userInfoPhoneEd'"), R.id.user_info_phone_ed, "field 'userInfoPhoneEd'");
        target.male = finder.castView((View) finder.findRequiredView(source, R.id.male, "field 'male'"), R.id.male, "field 'male'");
        target.female = finder.castView((View) finder.findRequiredView(source, R.id.female, "field 'female'"), R.id.female, "field 'female'");
        target.eighteenBelow = finder.castView((View) finder.findRequiredView(source, R.id.eighteen_below, "field 'eighteenBelow'"), R.id.eighteen_below, "field 'eighteenBelow'");
        target.eighteenToTwenty = finder.castView((View) finder.findRequiredView(source, R.id.eighteen_to_twenty, "field 'eighteenToTwenty'"), R.id.eighteen_to_twenty, "field 'eighteenToTwenty'");
        target.thirty = finder.castView((View) finder.findRequiredView(source, R.id.thirty, "field 'thirty'"), R.id.thirty, "field 'thirty'");
        target.student = finder.castView((View) finder.findRequiredView(source, R.id.student, "field 'student'"), R.id.student, "field 'student'");
        target.work = finder.castView((View) finder.findRequiredView(source, R.id.work, "field 'work'"), R.id.work, "field 'work'");
        target.fressJob = finder.castView((View) finder.findRequiredView(source, R.id.fress_job, "field 'fressJob'"), R.id.fress_job, "field 'fressJob'");
        target.userInfoCode = finder.castView((View) finder.findRequiredView(source, R.id.user_info_code, "field 'userInfoCode'"), R.id.user_info_code, "field 'userInfoCode'");
        target.userInfoGetcode = finder.castView((View) finder.findRequiredView(source, R.id.user_info_getcode, "field 'userInfoGetcode'"), R.id.user_info_getcode, "field 'userInfoGetcode'");
        target.userInfoPhoneParent = finder.castView((View) finder.findRequiredView(source, R.id.user_info_phone_parent, "field 'userInfoPhoneParent'"), R.id.user_info_phone_parent, "field 'userInfoPhoneParent'");
        target.userInfoCodeParent = finder.castView((View) finder.findRequiredView(source, R.id.user_info_code_parent, "field 'userInfoCodeParent'"), R.id.user_info_code_parent, "field 'userInfoCodeParent'");
        // The field name differs from its id here: cancelBtn is bound from user_info_btn_cancel as
        // a TextView.
        target.cancelBtn = finder.castView((View) finder.findRequiredView(source, R.id.user_info_btn_cancel, "field 'cancelBtn'"), R.id.user_info_btn_cancel, "field 'cancelBtn'");
    }

    /**
     * Nulls every bound field so the activity no longer holds its views. No field may be used
     * after this runs.
     */
    @Override public void unbind(T target) {
        target.userInfoTitle = null;
        target.textView = null;
        target.imageView2 = null;
        target.userInfoPhoneTv = null;
        target.userInfoGroupSex = null;
        target.userInfoGroupYear = null;
        target.userInfoGroupJob = null;
        target.userInfoPhoneEd = null;
        target.male = null;
        target.female = null;
        target.eighteenBelow = null;
        target.eighteenToTwenty = null;
        target.thirty = null;
        target.student = null;
        target.work = null;
        target.fressJob = null;
        target.userInfoCode = null;
        target.userInfoGetcode = null;
        target.userInfoPhoneParent = null;
        target.userInfoCodeParent = null;
        target.cancelBtn = null;
    }
}
