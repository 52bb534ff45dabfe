/*
 * Parses a JSON reply into a code, a message and an ordered list of ad entries, each with display
 * fields, a link and an optional list of tracking entries. The constructor does all the work: it
 * walks the info array in order, builds one InfoEntity per element and appends it only after that
 * element's tracks are read. Any exception ends the walk and is logged, and the entries appended
 * before it are kept.
 */
package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectPanelAdEntity {

    private int code;
    private List<InfoEntity> info;
    private String msg;

    /**
     * If jsonStr is not valid JSON, parsing fails at once and info stays null; once the top-level
     * object parses, info is at least an empty list, also when the reply has no info array.
     */
    public ConnectPanelAdEntity(String jsonStr) throws JSONException {
        try {

            JSONObject jsonObject = new JSONObject(jsonStr);
            msg = jsonObject.optString("msg");
            code = jsonObject.optInt("code");
            JSONArray infoArray = jsonObject.optJSONArray("info");
            info = new ArrayList<>();
            if (infoArray != null && infoArray.length() > 0) {
                for (int i = 0, len = infoArray.length(); i < len; i++) {
                    // getJSONObject throws for an element that is not a JSON object; the catch
                    // then stops the loop, so that element and every later one are dropped.
                    JSONObject infoObject = infoArray.getJSONObject(i);
                    InfoEntity infoEntity = new InfoEntity();
                    infoEntity.setActtype(infoObject.optInt("acttype"));
                    infoEntity.setDesc(infoObject.optString("desc"));
                    infoEntity.setId(infoObject.optInt("id"));
                    infoEntity.setImg(infoObject.optString("img"));
                    infoEntity.setImgvt(infoObject.optInt("imgvt"));
                    infoEntity.setStid(infoObject.optString("stid"));
                    infoEntity.setTitle(infoObject.optString("title"));
                    // The raw uri is appended after a fixed prefix as the value of its url
                    // parameter; for example, uri "a/b" gives the prefix followed by "a/b", and a
                    // missing uri gives the prefix with an empty value.
                    infoEntity.setUri("akazamkswxWebViewActivity://index?url=" + infoObject.optString("uri"));

                    JSONArray tracksArray = infoObject.optJSONArray("tracks");
                    // tracks is left null when the element has no tracks array, but becomes an
                    // empty list for an empty array.
                    if (tracksArray != null) {
                        infoEntity.tracks = new ArrayList<>();
                        int tracksLen = tracksArray.length();
                        for (int j = 0; j < tracksLen; j++) {
                            TracksEntity tracksEntity = new TracksEntity();
                            // optJSONObject yields null for a non-object element, and the next
                            // line then throws; the catch ends parsing before this entry is
                            // appended to info.
                            JSONObject tracksJb = tracksArray.optJSONObject(j);
                            tracksEntity.type = tracksJb.optString("type");
                            tracksEntity.url = tracksJb.optString("url");
                            infoEntity.tracks.add(tracksEntity);
                        }
                    }
                    info.add(infoEntity);
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

    }


    public void setCode(int code) {
        this.code = code;
    }

    public void setInfo(List<InfoEntity> info) {
        this.info = info;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public List<InfoEntity> getInfo() {
        return info;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Ad entry filled field by field by the outer constructor, which also writes tracks directly
     * rather than through setTracks.
     */
    public static class InfoEntity {

        private int acttype;
        private String desc;
        private int id;
        private String img;
        private int imgvt;
        private String stid;
        private String title;
        private String uri;
        private List<TracksEntity> tracks;

        public void setTracks(List<TracksEntity> tracks) {
            this.tracks = tracks;
        }

        public List<TracksEntity> getTracks() {
            return tracks;
        }

        public void setActtype(int acttype) {
            this.acttype = acttype;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setImgvt(int imgvt) {
            this.imgvt = imgvt;
        }

        public void setStid(String stid) {
            this.stid = stid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public int getActtype() {
            return acttype;
        }

        public String getDesc() {
            return desc;
        }

        public int getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public int getImgvt() {
            return imgvt;
        }

        public String getStid() {
            return stid;
        }

        public String getTitle() {
            return title;
        }

        public String getUri() {
            return uri;
        }

    }
}
