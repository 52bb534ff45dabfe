/*
 * Parses a JSON user-info response into a code, a message and profile details: age group, phone,
 * profession, gender, points and tickets. All parsing runs in the constructor, and exceptions
 * there are logged and not passed on.
 */
package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEntity {
	
	private int code;
	private InfoEntity info;
	private String msg;
	
	public UserInfoEntity(String json) throws JSONException{
		try{
			JSONObject object = new JSONObject(json);
			code=object.optInt("code");
			// Only code 0 fills info and msg, and a missing "code" key also reads as 0. If the
			// text is not valid JSON, code keeps its default 0 while info and msg stay null, so a
			// 0 code alone does not guarantee that info is set.
			if(code==0){
				// Created even when the "info" object is missing, leaving its strings null and its
				// numbers 0.
				info=new InfoEntity();
				JSONObject infoObject=object.optJSONObject("info");
				if(infoObject!=null){
					info.setAgeGroup(infoObject.optString("ageGroup"));
					info.setPhone(infoObject.optString("phone"));
					info.setProfessionInfo(infoObject.optString("professionInfo"));
					info.setGender(infoObject.optInt("gender"));
					info.setPoints(infoObject.optInt("points"));
					info.setTickets(infoObject.optInt("tickets"));
				}
				// msg is read only on this path, so the message of a failure response is not kept.
				msg=object.optString("msg");
			}
		}catch(Exception e){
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
	
	public static class InfoEntity {
		private String ageGroup;
		private int gender;
		private String phone;
		private int points;
		private String professionInfo;
		private int tickets;

		public void setAgeGroup(String ageGroup){
			this.ageGroup = ageGroup;
		}

		public void setProfessionInfo(String professionInfo){
			this.professionInfo = professionInfo;
		}

		public void setGender(int gender){
			this.gender = gender;
		}

		public void setPoints(int points){
			this.points = points;
		}

		public void setTickets(int tickets){
			this.tickets = tickets;
		}

		public void setPhone(String phone){
			this.phone = phone;
		}

		public String getAgeGroup(){
			return this.ageGroup;
		}

		public String getProfessionInfo(){
			return this.professionInfo;
		}

		public int getGender(){
			return this.gender;
		}

		public int getPoints(){
			return this.points;
		}

		public int getTickets(){
			return this.tickets;
		}

		public String getPhone(){
			return this.phone;
		}
	}

	

}
