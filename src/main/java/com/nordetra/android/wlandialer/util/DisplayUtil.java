package com.nordetra.android.wlandialer.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class DisplayUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int spToPx(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The height an image of the given size takes when shown across the whole screen width.
	 */
	public static float computeScaledHeight(float imgWidth, float imgHeight, Activity activity) {
		return getScreenWidth(activity) * imgHeight / imgWidth;
	}

	public static float getScaledHeight(float imgWidth, float imgHeight, Activity activity) {
		return computeScaledHeight(imgWidth, imgHeight, activity);
	}

	/**
	 * The height the view wants when nothing limits it.
	 */
	public static int measureViewHeight(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		return view.getMeasuredHeight();
	}

	public static int getViewHeight(View view) {
		return measureViewHeight(view);
	}
}
