/*
 * Runtime-permission helpers. Below API 23, permissions are granted at install time, so
 * checkPermission returns true there and requestPermissions asks for nothing.
 */
package com.nordetra.android.wlandialer.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.http.Logger;

import java.util.ArrayList;

public class PermissionUtil {
	public static String[] permissions = new String[] {
			android.Manifest.permission.RECEIVE_SMS,
			android.Manifest.permission.READ_SMS,
			android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION,
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public static boolean checkPermission(Activity activity,String permission) {
		boolean r = true;
		// From API 23 on, the result depends on the current grant state, and each check is logged.
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			r = false;
			int result = activity.checkSelfPermission(permission);
			if (result == PackageManager.PERMISSION_GRANTED) {
				Logger.log("permission:: " + permission + "===> true");
				r = true;
			} else {
				Logger.log("permission:: " + permission + "===> false");
			}
		}
		return r;
	}

	public static boolean requestPermissions(Activity activity,ArrayList<String> permissions,int requestCode){

		try{
			Logger.log("request_permission_length: " + permissions.size());

			if (android.os.Build.VERSION.SDK_INT >= 23) {
				// Copies the list into the array form that Activity.requestPermissions takes.
				String[] requestPermissions = new String[permissions.size()];
				int i = 0;
				for(String per : permissions){
					requestPermissions[i] = per;
					i++;
				}
				// An empty list sends no request.
				if(requestPermissions.length != 0){
					activity.requestPermissions(requestPermissions,requestCode);
				}
			}
		}catch(Exception exc){
			LogTool.e(exc);
		}
		// Always returns true; whether the user granted anything arrives later in the activity's
		// onRequestPermissionsResult, with the same requestCode.
		return true;
	}

}
