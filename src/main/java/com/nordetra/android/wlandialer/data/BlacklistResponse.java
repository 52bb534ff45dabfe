/*
 * Parses a JSON body into a code, a message and an optional BlacklistInfo holding a blacklist flag
 * and a success rate; parse errors are logged and leave the defaults.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class BlacklistResponse {
    private int code;
    private String msg;
    private BlacklistInfo info;

    public BlacklistResponse(String body) {
        try {
            JSONObject response = new JSONObject(body);
            code = response.optInt("code");
            msg = response.optString("msg");
            JSONObject jObj = response.optJSONObject("info");
            // info stays null when the body has no "info" object, so callers of getInfo must check
            // for null. optDouble yields NaN when "successrate" is missing.
            if (jObj != null) {
                info = new BlacklistInfo();
                info.setBlack(jObj.optInt("isblack"));
                info.setSuccessRate(jObj.optDouble("successrate"));
            }

        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public int getCode() {
        return code;
    }

    public BlacklistInfo getInfo() {
        return info;
    }

    /**
     * successRate is stored but has no getter; only the flag can be read.
     */
    public static class BlacklistInfo {
        private double successRate;
        private int isBlack;

        public int getBlack() {
            return isBlack;
        }

        public void setSuccessRate(double successRate) {
            this.successRate = successRate;
        }

        public void setBlack(int black) {
            isBlack = black;
        }
    }
}
