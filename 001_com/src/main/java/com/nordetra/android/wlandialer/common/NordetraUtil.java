package com.nordetra.android.wlandialer.common;

import android.content.Context;

public class NordetraUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}
}
