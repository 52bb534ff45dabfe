/*
 * Interprets hotspot login result codes: it collapses them into a few summary codes, picks a
 * localized message for each, and sends statistics records for a result. Codes 0 and 10020 count
 * as success throughout, and 10100 and 10110 count as portal errors. The methods are static, share
 * no state and can be called in any order. reportResult only gets its records out once
 * WifiInfoHelper.init has run.
 */
package com.nordetra.android.wlandialer.wifi;

import android.content.Context;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.servicebridge.WlanServiceConnector;

public class HotspotErrorCodes {
    public static int mapErrorCode(int code) {
        // Any code not listed falls back to 20360; for example 53019 maps to 20360, 10005 to 10000
        // and 10020 to 0.
        int code2 = 20360;
        switch (code) {
            case 0:
            case 10020:
                code2 = 0;
                break;
            case 10000:
            case 10005:
                code2 = 10000;
                break;
        }
        return code2;
    }

    public static String getErrorMessage(Context context, int code) {
        // Codes not matched below, negative ones included, get the default login message.
        switch (code) {
            case 10100:
            case 10110:
                return context.getString(R.string.hotstpot_login_failed_portal_entity_error);
            case 31000:
                return context.getString(R.string.hotspot_login_failed_auth_no_res);
            case 31005:
            case 31010:
                return context.getString(R.string.hotspot_login_failed_auth_error);
            case 50110:
                return context.getString(R.string.hotspot_login_server_error);
            case 53019:
                return context.getString(R.string.hotspot_login_server_busy);
            case 53020:
                return context.getString(R.string.hotspot_login_bean_not_enough);
            case 53021:
                return context.getString(R.string.hotspot_login_only_one_device_can_use);
            case 0:
            case 10020:
                return context.getString(R.string.hotspot_login_success);
            case 10000:
            case 10005:
                return context.getString(R.string.hotspot_login_time_out);
        }
        return context.getString(R.string.hotspot_login_default);
    }

    /**
     * Records a login result under the Login section. A success sends one record with the code
     * itself, the 53019 to 53021 group sends 20360 then 50110, and any other code sends 20360 then
     * the original code. Any exception, such as from a null connector, is logged and skips the
     * records not yet sent.
     */
    public static void reportResult(int code, int loginWay, WlanServiceConnector cnn) {
        try {
            switch (code) {
                case 0:
                case 10020:
                    WifiInfoHelper.reportConnection("Login", code,
                            cnn.getAccountInfo(), loginWay);
                    break;
                case 53019:
                case 53020:
                case 53021:
                    WifiInfoHelper.reportConnection("Login", 20360,
                            cnn.getAccountInfo(), loginWay);
                    WifiInfoHelper.reportConnection("Login", 50110,
                            cnn.getAccountInfo(), loginWay);
                    break;
                default:
                    WifiInfoHelper.reportConnection("Login", 20360,
                            cnn.getAccountInfo(), loginWay);
                    WifiInfoHelper.reportConnection("Login", code,
                            cnn.getAccountInfo(), loginWay);
                    break;
            }

        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public static boolean isSuccessCode(int code) {
        return code == 0 || code == 10020;
    }

    public static boolean isPortalError(int code) {
        return code == 10100 || code == 10110;
    }
}
