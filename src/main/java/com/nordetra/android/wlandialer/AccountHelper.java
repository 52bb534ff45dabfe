package com.nordetra.android.wlandialer;

import android.content.Context;

import net.youmi.android.offers.PointsManager;

/**
 * The offers wall's side of the user's account: the screen that last showed the wall, and the points that the
 * wall's SDK holds and the app has not yet handed to the user's beans.
 */
public final class AccountHelper {
	/** The screen that the user last opened the offers wall from. */
	public static Class topActivity;

	private AccountHelper() {
	}

	/** The points earned on the offers wall, as its SDK keeps them on the phone. */
	public static int getPendingPoints(Context context) {
		return PointsManager.getInstance(context).queryPoints();
	}
}
