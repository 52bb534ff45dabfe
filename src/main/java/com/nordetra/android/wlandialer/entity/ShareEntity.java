/*
 * Parses a JSON share response into a code, a message and at most one item holding an action type,
 * title, description, image, link and ids. All parsing runs in the constructor. JSON syntax errors
 * are logged and rethrown to the caller, while any other exception is only logged.
 */
package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEntity {
	
	private int code;
	private String msg;
	private InfoEntity info;	
	
	public ShareEntity(String jsonStr)throws JSONException{
		try{
			JSONObject jsonObject = new JSONObject(jsonStr);
			msg=jsonObject.optString("msg");
			// With no "code" key this yields 0, the same as an explicit 0, because no fallback is
			// given.
			code=jsonObject.optInt("code");
			JSONObject infoObject  = jsonObject.optJSONObject("info");
			// info stays null when the response has no "info" object, so callers must check
			// getInfo for null.
			if(infoObject!=null){
				info=new InfoEntity();
				// The outer class writes the nested class's private fields directly, which Java
				// allows, so the setters are bypassed here.
				info.acttype = infoObject.optInt("acttype");
				info.desc = infoObject.optString("desc");
				info.img = infoObject.optString("img");
				info.imgvt = infoObject.optInt("imgvt");
				info.stid = infoObject.optString("stid");
				info.title = infoObject.optString("title");
				info.uri  = infoObject.optString("uri");
			}
		}catch(JSONException e){
			// JSON errors are logged and rethrown so callers can tell them from success.
			LogTool.e(e);
			throw e;
		}catch(Exception e){
			// Other errors are logged and not rethrown.
			LogTool.e(e);
			
		}
	}
	
	public void setCode(int code){
		
		this.code = code;
	}
	
	public void setInfo(InfoEntity info){
		
		this.info = info;
	}
	
	public void setMsg(String msg){
		
		this.msg = msg;
	}

	public int getCode(){
		
		return this.code;
	}
	
	public InfoEntity getInfo(){
		
		return this.info;
	}
	
	public String getMsg(){
		
		return this.msg;
	}

	/**
	 * Holds the single shared item; missing integer keys become 0 and missing strings become
	 * empty.
	 */
	public static class InfoEntity {
		private int acttype;
		private String desc;
		private String img;
		private int imgvt;
		private String stid;
		private String title;
		private String uri;

		public void setActtype(int acttype){
			this.acttype = acttype;
		}

		public void setDesc(String desc){
			this.desc = desc;
		}

		public void setImg(String img){
			this.img = img;
		}

		public void setImgvt(int imgvt){
			this.imgvt = imgvt;
		}

		public void setStid(String stid){
			this.stid = stid;
		}

		public void setTitle(String title){
			this.title = title;
		}

		public void setUri(String uri){
			this.uri = uri;
		}

		public int getActtype(){
			return this.acttype;
		}

		public String getDesc(){
			return this.desc;
		}

		public String getImg(){
			return this.img;
		}

		public int getImgvt(){
			return this.imgvt;
		}

		public String getStid(){
			return this.stid;
		}

		public String getTitle(){
			return this.title;
		}

		public String getUri(){
			return this.uri;
		}
	}

	
	

}
