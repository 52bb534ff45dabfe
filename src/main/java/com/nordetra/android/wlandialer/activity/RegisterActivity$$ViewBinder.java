/*
 * Looks up nine views by resource ID in a source object and stores each into a field of a
 * RegisterActivity, then clears those same fields on unbind. The ButterKnife Finder supplies both
 * the lookup and the cast. Bind must run before the activity reads the fields, and after unbind
 * they are null again.
 */
package com.nordetra.android.wlandialer.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.view.CustTitle;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps, a required lookup and then a cast to the field's type; the quoted
   * string only names the field in ButterKnife's error message, so a layout missing one of these
   * IDs fails here instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_layout, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.title_layout, "field 'titleLayout'");
    view = finder.findRequiredView(source, R.id.et_telnum, "field 'etTelnum'");
    target.etTelnum = finder.castView(view, R.id.et_telnum, "field 'etTelnum'");
    view = finder.findRequiredView(source, R.id.et_code, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_code, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.btn_getcode, "field 'btnGetcode'");
    target.btnGetcode = finder.castView(view, R.id.btn_getcode, "field 'btnGetcode'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.et_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.et_password_again, "field 'etPasswordAgain'");
    target.etPasswordAgain = finder.castView(view, R.id.et_password_again, "field 'etPasswordAgain'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'");
    target.btnLogin = finder.castView(view, R.id.btn_login, "field 'btnLogin'");
    view = finder.findRequiredView(source, R.id.regist_notice, "field 'registNotice'");
    target.registNotice = finder.castView(view, R.id.regist_notice, "field 'registNotice'");
    view = finder.findRequiredView(source, R.id.btn_login_face, "field 'btnLoginFace'");
    target.btnLoginFace = finder.castView(view, R.id.btn_login_face, "field 'btnLoginFace'");
  }

  /**
   * Nulls exactly the nine fields set in bind; a field added there needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.titleLayout = null;
    target.etTelnum = null;
    target.etCode = null;
    target.btnGetcode = null;
    target.etPassword = null;
    target.etPasswordAgain = null;
    target.btnLogin = null;
    target.registNotice = null;
    target.btnLoginFace = null;
  }
}
