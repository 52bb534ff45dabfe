/*
 * Parses a JSON update-check response into a code, a message and update details such as a download
 * address, digest, description, type, size and version code. Parsing happens in the constructor,
 * which logs and swallows every exception instead of passing it on.
 */
package com.nordetra.android.wlandialer.entity;

import android.util.Log;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateEntity {
	private static final String TAG = "Nordetra:UpdateEntity";
	
	
	private int code;
	private String msg;
	private InfoEntity info;

	public UpdateEntity(String json) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing "code" key reads as 0.
			code = jsonObject.optInt("code");
			msg = jsonObject.optString("msg");
			JSONObject info = jsonObject.optJSONObject("info");
			// Created before the null check, so after a successful parse getInfo is never null;
			// with no "info" object its strings stay null and versionCode stays 0. Only text that
			// fails to parse leaves info null.
			this.info = new InfoEntity();
			if (info == null) {
				Log.d(TAG, "update info is null ,sever error??");
			} else {
				this.info.oprurl = info.optString("oprurl");
				this.info.digest = info.optString("digest");
				this.info.descript = info.optString("descript");
				this.info.type = info.optString("type");
				// apkSize is kept as a string, while versionCode is read as an integer that
				// defaults to 0 when missing.
				this.info.apkSize = info.optString("apkSize");
				this.info.versionCode = info.optInt("versionCode");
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

		return this.code;
	}

	public InfoEntity getInfo() {

		return this.info;
	}

	public String getMsg() {

		return this.msg;
	}

	public static class InfoEntity {
		private String oprurl;
		private String digest;
		private String descript;
		private String type;
		private int versionCode;
		private String apkSize;

		public void setOprurl(String oprurl) {

			this.oprurl = oprurl;
		}

		public void setDigest(String digest) {

			this.digest = digest;
		}

		public void setDescript(String descript) {

			this.descript = descript;
		}

		public void setType(String type) {

			this.type = type;
		}

		public void setVersionCode(int versionCode) {

			this.versionCode = versionCode;
		}

		public void setApkSize(String apkSize) {

			this.apkSize = apkSize;
		}

		public String getOprurl() {

			return this.oprurl;
		}

		public String getDigest() {

			return this.digest;
		}

		public String getDescript() {

			return this.descript;
		}

		public String getType() {

			return this.type;
		}

		public int getVersionCode() {

			return this.versionCode;
		}

		public String getApkSize() {

			return this.apkSize;
		}
	}

}
