package com.nordetra.android.wlandialer.common;

import android.content.Context;

import com.nordetra.android.wlandialer.util.DisplayUtil;

public class NordetraUtil {

	public static int dip2px(Context context, float dp) {
		return DisplayUtil.dip2px(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return DisplayUtil.getScreenWidth(context);
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}
}
