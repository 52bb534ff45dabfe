/*
 * Parses a flash ad JSON response into a status code, a message, one optional InfoEntity and an
 * optional list of tracking entries. All work happens in the constructor. It reads the top level,
 * then the "info" object, then the "tracks" array inside it. The setters and getters only replace
 * or expose the results.
 */
package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashAdEntity {

	/**
	 * Defaults to 0 when "code" is missing, because optInt is called without a fallback.
	 */
	private int code;
	private String msg;
	private InfoEntity info;
	private List<TracksEntity> tracks;

	/**
	 * Any exception is caught and logged, so fields parsed before the failure keep their values
	 * and the rest stay at their defaults.
	 */
	public FlashAdEntity(String jsonStr) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			msg = jsonObject.optString("msg");
			code = jsonObject.optInt("code");
			JSONObject infoObject = jsonObject.optJSONObject("info");
			// Without an "info" object, both info and tracks stay null.
			if (infoObject != null) {
				info = new InfoEntity();
				info.acttype = infoObject.optInt("acttype");
				info.desc = infoObject.optString("desc");
				info.id = infoObject.optInt("id");
				info.img = infoObject.optString("img");
				info.imgvt = infoObject.optInt("imgvt");
				info.stid = infoObject.optString("stid");
				info.title = infoObject.optString("title");
				// The uri gets a fixed prefix in front of the raw value; a missing "uri" leaves
				// just the prefix, since optString returns an empty string.
				info.uri = "akazamkswxWebViewActivity://index?url="+infoObject.optString("uri");
				// The tracks come from inside "info" but are stored on the outer entity. They are
				// null when the array is absent and an empty list when it has no elements.
				final JSONArray tracksArray = infoObject.optJSONArray("tracks");
				if(tracksArray!=null){
					tracks = new ArrayList<TracksEntity>();
					final int len = tracksArray.length();
					for(int i=0;i<len;i++){
						TracksEntity track = new TracksEntity();
						JSONObject trackObject = tracksArray.optJSONObject(i);
						track.type = trackObject.optString("type");
						track.url = trackObject.optString("url");
						tracks.add(track);
					}
				}
				
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setInfo(InfoEntity info) {
		this.info = info;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public InfoEntity getInfo() {
		return info;
	}

	public String getMsg() {
		return msg;
	}

	public void setTracks(List<TracksEntity> tracks) {
		this.tracks = tracks;
	}

	public List<TracksEntity> getTracks() {
		return tracks;
	}

	/**
	 * The outer constructor writes these private fields directly, which Java allows for a nested
	 * class. The setters exist only for other callers.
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
