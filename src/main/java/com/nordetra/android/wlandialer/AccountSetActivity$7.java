package com.nordetra.android.wlandialer;

import android.os.Message;

import java.util.TimerTask;

final class AccountSetActivity$7 extends TimerTask {
   int secondsLeft;
   final AccountSetActivity activity;

   AccountSetActivity$7(AccountSetActivity activity) {
      super();
      this.activity = activity;
      // run decrements before sending, so messages carry 29, 28 and so on down to 0, one per
      // second from the start.
      this.secondsLeft = 30;
   }

   public final void run() {
      int remaining = this.secondsLeft - 1;
      this.secondsLeft = remaining;
      // Posting to the handler moves the label update off the Timer thread.
      this.activity.messageHandler.sendMessage(Message.obtain(this.activity.messageHandler, 111, Integer.valueOf(remaining)));
   }
}
