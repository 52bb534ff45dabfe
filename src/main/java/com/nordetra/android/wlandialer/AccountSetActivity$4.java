package com.nordetra.android.wlandialer;

import android.view.View;

import com.nordetra.android.wlandialer.customer.CustomerManager;

/**
 * On losing focus, a card account is rewritten in upper case. That setText triggers
 * AccountTextWatcher and clears the password.
 */
final class AccountSetActivity$4 implements View.OnFocusChangeListener {
   final AccountSetActivity activity;

   AccountSetActivity$4(AccountSetActivity activity) {
      super();
      this.activity = activity;
   }

   public final void onFocusChange(View view, boolean hasFocus) {
      if(!hasFocus) {
         String text = this.activity.accountEdit.getText().toString().toUpperCase();
         if(CustomerManager.isCardAccount(text)) {
            this.activity.accountEdit.setText(text);
         }
      }

   }
}
