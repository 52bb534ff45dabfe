/*
 * Shows a short toast with the data_exception string resource, looked up through the given
 * context.
 */
package com.nordetra.android.wlandialer.tool;

import android.content.Context;
import android.widget.Toast;

import com.nordetra.android.wlandialer.R;

public class ToastTool {

	public static void showNetError(Context context) {
	}
	
	public static void showDataError(Context context) {
		Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
	}
	
}
