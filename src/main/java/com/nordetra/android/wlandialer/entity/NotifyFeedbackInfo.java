/*
 * Parses a JSON feedback response into counts, limits and free-time values, and reports success
 * when the code is 0. Parsing happens once in the constructor, and the getters read the stored
 * values; only the two free-second values have setters.
 */
package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class NotifyFeedbackInfo {
    /**
     * isSuccess compares code with this value; a missing "code" key and a parse failure both
     * produce -1, so both count as failure.
     */
    private static final int REQ_SUCCESS_COMMON = 0;
    private int code;
    private String msg;
    private int scdCount;
    private int scdBalance;
    private int heartStatus;
    private int scdCountMin;
    private int scdCountLimit;
    private int allowTimeLen;
    private int balance;
    private int freeSecond;
    private int freeSecondLimitMin;

    /**
     * JSON keys differ from the field names: for example, "fr_timelen" fills freeSecond and
     * "scd_count_min" fills scdCountMin. Missing integer keys read as 0.
     */
    public NotifyFeedbackInfo(String info) {
        try {
            JSONObject cardInfoJson = new JSONObject(info);
            code = cardInfoJson.optInt("code", -1);
            msg = cardInfoJson.optString("msg");
            scdCount = cardInfoJson.optInt("scdcount");
            scdCountMin = cardInfoJson.optInt("scd_count_min");
            scdCountLimit = cardInfoJson.optInt("scd_count_limit");
            allowTimeLen = cardInfoJson.optInt("allowtimelen");
            freeSecond = cardInfoJson.optInt("fr_timelen");
            freeSecondLimitMin = cardInfoJson.optInt("fr_timelen_min_limit");
        } catch (Exception e) {
            // Parse failures are logged and swallowed. code becomes -1; other fields not yet
            // assigned keep their defaults.
            code = -1;
            LogTool.e(e);
        }
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getScdCount() {
        return scdCount;
    }

    public int getScdBalance() {
        return scdBalance;
    }

    public int getHeartStatus() {
        return heartStatus;
    }

    public int getScdCountMin() {
        return scdCountMin;
    }

    public int getScdCountLimit() {
        return scdCountLimit;
    }

    public int getAllowTimeLen() {
        return allowTimeLen;
    }

    public int getBalance() {
        return balance;
    }

    /**
     * For example, the response {"code":0} gives true with every count at 0, while text that is
     * not JSON gives false.
     */
    public boolean isSuccess() {
        return code == REQ_SUCCESS_COMMON;
    }

    public int getFreeSecond() {
        return freeSecond;
    }

    public void setFreeSecond(int freeSecond) {
        this.freeSecond = freeSecond;
    }

    public int getFreeSecondLimitMin() {
        return freeSecondLimitMin;
    }

    public void setFreeSecondLimitMin(int freeSecondLimitMin) {
        this.freeSecondLimitMin = freeSecondLimitMin;
    }

}
