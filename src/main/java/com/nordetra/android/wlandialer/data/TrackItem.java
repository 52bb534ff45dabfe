/*
 * Pairs a type string with a URL. The fields are public and also have getters and setters, and
 * ActivityListResponse assigns them directly.
 */
package com.nordetra.android.wlandialer.data;

public class TrackItem {
    public String type;
    public String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
