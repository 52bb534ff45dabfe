/*
 * Wires the views of the forgot-password screen into fields of a ForgetPasswordActivity target.
 * bind finds each view by resource id in the given source, casts it to the type of its field and
 * stores it there. unbind nulls the same seven fields, so bind must run first and the target
 * should not use those fields after unbind.
 */
package com.nordetra.android.wlandialer.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.view.CustTitle;

public class ForgetPasswordActivity$$ViewBinder<T extends ForgetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so if the layout lacks any of these ids, bind
   * fails rather than leaving a field null. The quoted field name only labels that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for each lookup, since every result is cast and stored before the next
    // lookup.
    View view;
    view = finder.findRequiredView(source, R.id.title_layout, "field 'titleLayout'");
    target.titleLayout = finder.<CustTitle>castView(view, R.id.title_layout, "field 'titleLayout'");
    view = finder.findRequiredView(source, R.id.forget_password_telnum, "field 'forgetPasswordTelnum'");
    target.forgetPasswordTelnum = finder.<EditText>castView(view, R.id.forget_password_telnum, "field 'forgetPasswordTelnum'");
    view = finder.findRequiredView(source, R.id.forget_password_code, "field 'forgetPasswordCode'");
    target.forgetPasswordCode = finder.<EditText>castView(view, R.id.forget_password_code, "field 'forgetPasswordCode'");
    view = finder.findRequiredView(source, R.id.forget_password_getcode, "field 'forgetPasswordGetcode'");
    target.forgetPasswordGetcode = finder.<Button>castView(view, R.id.forget_password_getcode, "field 'forgetPasswordGetcode'");
    view = finder.findRequiredView(source, R.id.forget_password_password, "field 'forgetPasswordPassword'");
    target.forgetPasswordPassword = finder.<EditText>castView(view, R.id.forget_password_password, "field 'forgetPasswordPassword'");
    view = finder.findRequiredView(source, R.id.forget_password_password_again, "field 'forgetPasswordPasswordAgain'");
    target.forgetPasswordPasswordAgain = finder.<EditText>castView(view, R.id.forget_password_password_again, "field 'forgetPasswordPasswordAgain'");
    view = finder.findRequiredView(source, R.id.forget_password_login, "field 'forgetPasswordLogin'");
    target.forgetPasswordLogin = finder.<Button>castView(view, R.id.forget_password_login, "field 'forgetPasswordLogin'");
  }

  /**
   * Nulls exactly the fields bind set, leaving the target with no view references.
   */
  @Override public void unbind(T target) {
    target.titleLayout = null;
    target.forgetPasswordTelnum = null;
    target.forgetPasswordCode = null;
    target.forgetPasswordGetcode = null;
    target.forgetPasswordPassword = null;
    target.forgetPasswordPasswordAgain = null;
    target.forgetPasswordLogin = null;
  }
}
