package com.nordetra.android.wlandialer;

import android.text.InputFilter;
import android.text.Spanned;

final class AccountSetActivity$5 implements InputFilter {
   final AccountSetActivity activity;

   AccountSetActivity$5(AccountSetActivity activity) {
      super();
      this.activity = activity;
   }

   /**
    * Keeps source only up to the first prefix whose addition would push the total past 20, and
    * shows dialog 0 when it cuts.
    */
   public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      String rawPassword = this.activity.passwordEdit.getText().toString();
      // an empty field receiving text at position 0 is treated as a fresh input
      if(dstart == 0 && dend == 0 && dest.length() == 0) {
         rawPassword = "";
      }

      int i;
      for(i = 0; i < source.length(); ++i) {
         StringBuilder builder = new StringBuilder(String.valueOf(rawPassword));
         CharSequence prefix = source.subSequence(0, i + 1);
         // Example: current length 19, source "abc". Prefix "a" gives 20, "ab" gives 21, so "a"
         // is returned.
         if(builder.append(prefix).toString().length() > 20) {
            this.activity.showDialog(0);
            break;
         }
      }

      return source.subSequence(0, i);
   }
}
