/*
 * Parses a JSON body into a code, a message and one integer read from "info".
 */
package com.nordetra.android.wlandialer.data;

import android.text.TextUtils;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class IntResponse {
    private int code;
    private String msg;
    private int info;

    public IntResponse(String body) {
        try {
            JSONObject response = new JSONObject(body);
            code = response.optInt("code");
            msg = response.optString("msg");
            // info is read as text and then parsed, so both 5 and "5" give 5. An absent or empty
            // value leaves info at 0, and a non-numeric value throws into the catch, which also
            // leaves 0.
            if(!TextUtils.isEmpty(response.optString("info"))){
                info = Integer.valueOf(response.optString("info"));
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return info;
    }
}
