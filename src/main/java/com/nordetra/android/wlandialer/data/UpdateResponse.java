/*
 * Parses an update-check body into a code, a message and an UpdateInfo with a download URL,
 * digest, description, type, size and version code. UpdateInfo is created whenever the body is
 * valid JSON, so it is non-null then even if "info" is absent. Invalid JSON leaves it null.
 */
package com.nordetra.android.wlandialer.data;

import android.util.Log;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class UpdateResponse {
    private int code;
    private String msg;
    private UpdateInfo info;

    public UpdateResponse(String body) {
        try {
            JSONObject response = new JSONObject(body);
            code = response.optInt("code");
            msg = response.optString("msg");
            JSONObject data = response.optJSONObject("info");
            info = new UpdateInfo();

            if (data == null) {
                // With no info object, UpdateInfo keeps null strings and versionCode 0, and the
                // case is only logged at debug level.
                Log.d("Nordetra:UpdateEntity", "update info is null ,sever error??");
            } else {
                info.oprUrl = data.optString("oprurl");
                info.digest = data.optString("digest");
                info.descript = data.optString("descript");
                info.type = data.optString("type");
                info.apkSize = data.optString("apkSize");
                info.versionCode = data.optInt("versionCode");
            }

        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public int getCode() {
        return code;
    }

    public UpdateInfo getInfo() {
        return info;
    }

    /**
     * The getter names differ from the fields: getUrl returns oprUrl, getForceUpdate returns type
     * and getNameSuffix returns versionCode. apkSize is parsed but has no getter.
     */
    public static class UpdateInfo {
        private String oprUrl;
        private String digest;
        private String descript;
        private String type;
        private int versionCode;
        private String apkSize;

        public String getUrl() {
            return oprUrl;
        }

        /** The update is saved as digest_versionCode.apk. */
        public String getNamePrefix() {
            return digest;
        }

        public String getDescription() {
            return descript;
        }

        /**
         * Returns the raw type string; nothing here interprets it.
         */
        public String getForceUpdate() {
            return type;
        }

        public int getNameSuffix() {
            return versionCode;
        }
    }
}
