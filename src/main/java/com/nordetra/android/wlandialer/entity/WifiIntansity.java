/*
 * Parses a JSON response string into a code, a message and an optional nested InfoEntity. The
 * getters expose the parsed values, and the setters let callers overwrite any of them afterwards.
 */
package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiIntansity {
    private int code;
    private String msg;
    private InfoEntity info;

    /**
     * Any parse failure is caught and logged instead of thrown, which leaves code 0, msg null and
     * info null. A missing key takes the opt default: code 0, msg empty. Example:
     * {"code":1,"msg":"ok"} gives code 1, msg "ok" and info null.
     */
    public WifiIntansity(String jsonstr) throws JSONException{
        try {
            JSONObject obj = new JSONObject(jsonstr);
            code = obj.optInt("code");
            msg = obj.optString("msg");
            JSONObject infoobj = obj.optJSONObject("info");
            // info stays null unless an "info" object is present, so callers of getInfo() must
            // check for null.
            if(infoobj != null){
                info = new InfoEntity();
                info.setIsblack(infoobj.optInt("isblack"));
                // optDouble yields NaN when successrate is absent or not numeric; optInt yields 0
                // for a missing isblack.
                info.setSuccessrate(infoobj.optDouble("successrate"));
            }
        }
        catch (Exception e){
            LogTool.e(e);
        }

    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setInfo(InfoEntity info) {
        this.info = info;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public InfoEntity getInfo() {
        return info;
    }

    public static class InfoEntity {
        private int isblack;
        private double successrate;

        public void setSuccessrate(double successrate) {
            this.successrate = successrate;
        }

        public void setIsblack(int isblack) {
            this.isblack = isblack;
        }

        public double getSuccessrate() {
            return successrate;
        }

        public int getIsblack() {
            return isblack;
        }

    }
}
