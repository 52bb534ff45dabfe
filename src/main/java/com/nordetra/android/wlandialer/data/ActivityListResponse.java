/*
 * Parses a JSON response body into a status code, a message and a list of ActivityItem entries,
 * each of which may carry its own list of TrackItem entries. All parsing happens in the
 * constructor, and callers then read the results through getCode and getActivities. A parse
 * failure is logged through LogTool and keeps whatever was filled in before the exception.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityListResponse {
    private String msg;
    private int code;
    private List<ActivityItem> activities;

    /**
     * Missing keys fall back to the optInt and optString defaults of 0 and an empty string, so a
     * body without "code" reads as code 0.
     */
    public ActivityListResponse(String body) {
        try {
            JSONObject response = new JSONObject(body);
            msg = response.optString("msg");
            code = response.optInt("code");

            JSONArray array = response.optJSONArray("info");
            // The list is created before the loop, so an absent or empty "info" array yields an
            // empty list. If the body is not valid JSON, the constructor throws before this line
            // and getActivities returns null.
            activities = new ArrayList<>();
            if (array != null && array.length() > 0) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject data = array.getJSONObject(i);
                    ActivityItem item = new ActivityItem();
                    item.actType = data.optInt("acttype");
                    item.desc = data.optString("desc");
                    item.id = data.optInt("id");
                    item.img = data.optString("img");
                    item.imgVt = data.optInt("imgvt");
                    item.stid = data.optString("stid");
                    item.title = data.optString("title");
                    // The stored url is a fixed scheme prefix followed by the raw "uri" value,
                    // unescaped; an absent uri leaves just the prefix.
                    item.url = "akazamkswxWebViewActivity://index?url=" + data.optString("uri");

                    // tracks stays null when the item has no "tracks" array, but becomes an empty
                    // list when the array exists with no entries.
                    JSONArray tracks = data.optJSONArray("tracks");
                    if (tracks != null) {
                        item.tracks = new ArrayList<>();
                        int trackCnt = tracks.length();
                        for (int j = 0; j < trackCnt; j++) {
                            TrackItem trackItem = new TrackItem();
                            JSONObject track = tracks.optJSONObject(j);
                            trackItem.type = track.optString("type");
                            trackItem.url = track.optString("url");
                            item.tracks.add(trackItem);
                        }
                    }

                    activities.add(item);
                }
            }

        } catch (Exception e) {
            // An exception part way through the loop keeps the items already added and drops the
            // rest.
            LogTool.e(e);
        }
    }

    public int getCode() {
        return code;
    }

    public List<ActivityItem> getActivities() {
        return activities;
    }


    /**
     * The enclosing parser assigns these private fields directly, since a nested class's members
     * are visible to it. desc, id and imgVt are parsed but have no getters.
     */
    public static class ActivityItem {

        private int actType, id, imgVt;
        private String desc, img, stid, title, url;
        private List<TrackItem> tracks;

        public List<TrackItem> getTracks() {
            return tracks;
        }

        public int getActType() {
            return actType;
        }

        public String getImage() {
            return img;
        }

        public String getStid() {
            return stid;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
