/*
 * Parses a JSON response text into a status code, a message and a list of items, each with an
 * action type, title, description, link, image and ids. The constructor does all of the parsing,
 * and the object is then plain data behind getters and setters. Parse errors are logged and
 * swallowed, so callers get a possibly partial object instead of an exception.
 */
package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTitleEntity {
	
	private int code;
	private String msg;
	private List<InfoEntity> info;
	
	/**
	 * If the text is not valid JSON, parsing fails before info is created, so code stays 0 and msg
	 * and info stay null. Otherwise info is non-null, and it is empty when the "info" array is
	 * absent.
	 */
	public NewsTitleEntity(String jsonstr)throws JSONException{
		try{
			JSONObject jsonObject = new JSONObject(jsonstr);
			// A missing "code" key yields -1 here, not 0.
			code=jsonObject.optInt("code", -1);
			msg=jsonObject.optString("msg");
			JSONArray allitems=jsonObject.optJSONArray("info");
			info = new ArrayList<NewsTitleEntity.InfoEntity>();
			if(allitems!=null){
				int alllen=allitems.length();
				for(int j=0;j<alllen;j++){
					// A non-object array element gives null here, so the next line throws and the
					// catch below ends the loop, keeping earlier items in info.
					JSONObject itemobj= allitems.optJSONObject(j);
					InfoEntity item=new InfoEntity();
					// Missing integer keys default to 0 and missing strings to the empty string.
					item.setActtype(itemobj.optInt("acttype"));
					item.setDesc(itemobj.optString("desc"));
					item.setTitle(itemobj.optString("title"));
					item.setUri(itemobj.optString("uri"));
					item.setImg(itemobj.optString("img"));
					item.setStid(itemobj.optString("stid"));
					item.setImgvt(itemobj.optInt("imgvt"));
					info.add(item);
				}
			}
		}catch(Exception e){
			LogTool.e(e);
		}
	}

	public void setCode(int code){
		this.code = code;
	}
	
	public void setMsg(String msg){
		this.msg = msg;
	}

	public void setInfo(List<InfoEntity> info){
		this.info = info;
	}
	
	public int getCode(){
		return this.code;
	}
	
	public String getMsg(){
		return this.msg;
	}

	public List<InfoEntity> getInfo(){
		return this.info;
	}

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
