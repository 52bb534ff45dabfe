package com.nordetra.android.wlandialer.util;

import android.content.Context;

import com.nordetra.android.wlandialer.bean.PushMessage2;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.data.PrefsCache;

import java.util.List;

/**
 * The signed-in user, read from and saved to PrefsCache's session, which login and register fill in: the phone
 * number is its card number, the beans its type and the tickets its mode.
 */
public class UserSession {
	/** The one user object that getUser hands out, so that what one screen saves the others hold too. */
	private static final UserInfo user = new UserInfo();

	public static boolean isLoggedIn() {
		return PrefsCache.getInstance().hasSessionId();
	}

	/** The signed-in user, or null when there is no session. */
	public static UserInfo getUser() {
		PrefsCache prefs = PrefsCache.getInstance();
		if (!prefs.hasSessionId()) {
			return null;
		}
		user.userId = prefs.getCardNo();
		user.account = prefs.getCardNo();
		user.phone = prefs.getCardNo();
		user.loginName = prefs.getCardNo();
		user.points = prefs.getType();
		user.tickets = prefs.getMode();
		return user;
	}

	/** Saves the user's beans and tickets to the session. */
	public static void saveUser(Context context, UserInfo user) {
		PrefsCache prefs = PrefsCache.getInstance();
		prefs.setType(user.points);
		prefs.setMode(user.tickets);
	}

	/** The text of the newest push message that the phone keeps for the user, or null when it keeps none. */
	public static String getPendingMessage(Context context) {
		List<PushMessage2> messages = WlandialerDbHelper.getInstance(context).getPushMessages();
		return messages.isEmpty() ? null : messages.get(0).description;
	}
}
