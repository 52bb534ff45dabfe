/*
 * Wraps runtime permission requests and checks behind an API 23 test, because the Activity
 * permission methods exist only from that level. Below API 23, nothing is requested and every
 * permission counts as granted. Results of a request arrive later in the activity's
 * onRequestPermissionsResult.
 */
package com.nordetra.android.wlandialer.tool;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.httputil.Logcat;

import java.util.ArrayList;

public class AppPermissionUtil {
    /**
     * Seven permissions, covering SMS, phone state, location and external storage.
     */
    public static String[] neededPermission = {
            Manifest.permission.RECEIVE_SMS
            , Manifest.permission.READ_SMS
            , Manifest.permission.READ_PHONE_STATE
            , Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns false when a request was sent, so the caller waits for the permission result.
     * Returns true below API 23, where the caller must proceed on its own.
     */
    public static boolean requestAppInitedPermission(Activity activity, String[] permission, int requestCode) {
        boolean needRetriggerInfomation = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(permission, requestCode);
                needRetriggerInfomation = false;
            }
        }
        return needRetriggerInfomation;
    }

    /**
     * Copies the list into an array and sends a request only when the array is non-empty. The
     * result is always true, even when an exception is caught and logged, such as one from a null
     * list.
     */
    public static boolean requestPermissions(Activity activity, ArrayList<String> permissionList, int requestCode){
        try{
            Logcat.log("request_permission_length: "+permissionList.size());
            if(Build.VERSION.SDK_INT >= 23){
                int i=0;
                String[] mRequestedPermission = new String[permissionList.size()];
                for (String permission : permissionList){
                    mRequestedPermission[i++] = permission;
                }
                if(mRequestedPermission.length!=0){
                    activity.requestPermissions(mRequestedPermission, requestCode);
                }
            }
        }catch (Exception e){
            LogTool.e(e);
        }
        return true;
    }

    /**
     * Example: on API 23 or later, a denied READ_SMS returns false; below API 23 the answer is
     * true without any check.
     */
    public static boolean checkPermissionGrantStatus(Activity a, String permissionCode) {
        boolean isGranted;
        if (Build.VERSION.SDK_INT >= 23) {
            if (a.checkSelfPermission(permissionCode) == PackageManager.PERMISSION_GRANTED) {
                isGranted = true;
                Logcat.log("permission:: " + permissionCode + "===> " + isGranted);
            } else {
                isGranted = false;
                Logcat.log("permission:: " + permissionCode + "===> " + isGranted);
            }
        } else {
            isGranted = true;
            /*
            <6.0 仅用到的权限通通给予
             */
        }
        return isGranted;
    }

}
