/*
 * Runs a logout on its own thread, only when the shared dialer exists and is online and the given
 * activity's login succeeded, reporting the event first if a reporter exists.
 */
package com.nordetra.android.wlandialer;

import com.nordetra.android.wlandialer.util.Logger;

final class LogoutThread extends Thread {
    final PushMessageActivity activity;

    LogoutThread(PushMessageActivity pushmessageactivity) {
        super();
        activity = pushmessageactivity;
    }

    @Override
    public final void run() {
        // If any check fails, the thread ends without reporting or logging out.
        if (MainActivity.dialer != null && MainActivity.dialer.isOnline()
                && activity.loginSucceeded) {
            Logger.info("PushMessageActivity",
                    "logout from disConnect, will call wispr logout");
            if (MainActivity.reporter != null) {
                MainActivity.reporter.report("登出", 11013);
            }
            MainActivity.dialer.logout(true);
        }
    }
}
