/*
 * Holds the details of a previous card session, namely the card number, cuid and the start and
 * stop times. It converts them to and from a JSONObject using the keys oldcardno, oldcuid,
 * oldstarttime and stoptime.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

/**
 * 卡会话信息
 */
public class CardSession {

    private String oldCardNo; // 用户已存在卡号
    /**
     * oldCuid has no getter or setter; it is set only from JSON and written back by toJson.
     */
    private String oldCuid;
    private String oldStartTime; // 上次会话启动时间
    private String stopTime; // 上次会话停止时间

    public CardSession() {
        super();
    }

    /**
     * Each missing key becomes an empty string, so fields read from JSON are never null; object
     * itself must be non-null.
     */
    public CardSession(JSONObject object) {
        super();
        this.oldCardNo = object.optString("oldcardno", "");
        this.oldCuid = object.optString("oldcuid", "");
        this.oldStartTime = object.optString("oldstarttime", "");
        this.stopTime = object.optString("stoptime", "");
    }

    public String getOldCardNo() {
        return oldCardNo;
    }

    public void setOldCardNo(String oldCardNo) {
        this.oldCardNo = oldCardNo;
    }

    public String getOldStartTime() {
        return oldStartTime;
    }

    public void setOldStartTime(String oldStartTime) {
        this.oldStartTime = oldStartTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * Writes the same four keys the JSON constructor reads, so the output can be fed back into it.
     * A null field is left out, because JSONObject.put with a null value removes the key, and the
     * constructor then reads it as empty. Returns null only if put throws.
     */
    public JSONObject toJson() {

        try {

            JSONObject jobj = new JSONObject();
            jobj.put("oldcardno", oldCardNo);
            jobj.put("oldcuid", oldCuid);
            jobj.put("oldstarttime", oldStartTime);
            jobj.put("stoptime", stopTime);

            return jobj;

        } catch (Exception e) {
            LogTool.e(e);
        }

        return null;
    }

}
