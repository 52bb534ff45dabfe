/*
 * Parses a JSON sign-in response into counters, dates, a note, an optional banner with tracking
 * links, and a list of per-day records. The response code decides whether anything beyond the code
 * is read, and the constructor's status argument decides whether banner content is read. Errors
 * are logged and not rethrown, so a caller may receive a partly filled object and should check
 * getCode first.
 */
package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignEntity {
	
	private BannerEntity banner;
	/**
	 * Starts at -1 so that text which fails to parse as JSON can be told apart from a parsed
	 * response.
	 */
	private int code = -1;
	private int cumdays;
	private long currentDate;
	private String msg;
	private int points;
	private long signinDate;
	private String signnote;
	private int tickets;
	private List<RecordsEntity> records;
	
	/**
	 * s is the response text; status 1 requests banner parsing, and any other value leaves the
	 * banner empty.
	 */
	public SignEntity(String s,int status)throws JSONException{
		try{
			JSONObject object = new JSONObject(s);
			// A missing "code" key reads as 0 and so takes the full parsing path below.
			code=object.optInt("code");
			// Only codes 0 and 3029 fill the remaining fields; for any other code, msg, banner and
			// records stay null and the numbers stay 0.
			if(code==0 || 3029==code){
				cumdays=object.optInt("cumdays");
				currentDate=object.optLong("currentDate");
				msg=object.optString("msg");
				points=object.optInt("points");
				signinDate=object.optLong("signinDate");
				signnote=object.optString("signnote");
				tickets=object.optInt("tickets");
				JSONObject bannerObject = object.optJSONObject("banner");
				// Created for both accepted codes even when status is not 1 or the response has no
				// banner, so getBanner is non-null on this path; in those cases its fields and
				// tracks stay null.
				this.banner = new BannerEntity();
				if(1==status){
					if(bannerObject!=null){
						banner.setActtype(bannerObject.optInt("acttype"));
						banner.setDesc(bannerObject.optString("desc"));
						banner.setImg(bannerObject.optString("img"));
						banner.setImgvt(bannerObject.optInt("imgvt"));
						banner.setStid(bannerObject.optString("stid"));
						banner.setTitle(bannerObject.optString("title"));
						banner.setUri(bannerObject.optString("uri"));
						
						JSONArray trackArray = bannerObject.optJSONArray("tracks");
						this.banner.tracks = new ArrayList<SignEntity.BannerEntity.TracksEntity>();
						// The null check in the loop condition leaves an empty list when "tracks"
						// is absent. getJSONObject throws on a non-object element, which ends
						// parsing through the catch below and skips records.
						for(int j=0;trackArray!=null && j<trackArray.length();j++){
							JSONObject trackObject = trackArray.getJSONObject(j);
							BannerEntity.TracksEntity tracksEntity = new BannerEntity.TracksEntity();
							tracksEntity.setType(trackObject.optString("type"));
							tracksEntity.setUrl(trackObject.optString("url"));
							this.banner.tracks.add(tracksEntity);
						}
						
						
					}
				}
				JSONArray recordsArray = object.optJSONArray("records");
				this.records = new ArrayList<SignEntity.RecordsEntity>();
				// When "records" is absent, recordsArray is null and length() throws, so the catch
				// leaves records as the empty list created above.
				for(int i=0;i<recordsArray.length();i++){
					RecordsEntity entity = new RecordsEntity();
					JSONObject recordObject = recordsArray.getJSONObject(i);
					entity.setId(recordObject.optInt("id"));
					entity.setPoints(recordObject.optInt("points"));
					// optBoolean treats a missing key as false.
					entity.setSignFlag(recordObject.optBoolean("signFlag"));
					entity.setTickets(recordObject.optInt("tickets"));
					this.records.add(entity);
				}
			}
		}catch(Exception e){
			// Not rethrown, so a partly filled object is returned; text that is not JSON leaves code -1.
			LogTool.e(e);
			
		}
	}
	
	public void setBanner(BannerEntity banner){
		
		this.banner = banner;
	}
	
	public void setCode(int code){
		
		this.code = code;
	}
	
	public void setCumdays(int cumdays){
		
		this.cumdays = cumdays;
	}
	
	public void setCurrentDate(long currentDate){
		
		this.currentDate = currentDate;
	}
	
	public void setMsg(String msg){
		
		this.msg = msg;
	}
	
	public void setPoints(int points){
		
		this.points = points;
	}
	
	public void setSigninDate(long signinDate){
		
		this.signinDate = signinDate;
	}
	
	public void setSignnote(String signnote){
		
		this.signnote = signnote;
	}
	
	public void setTickets(int tickets){
		
		this.tickets = tickets;
	}
	
	public void setRecords(List<RecordsEntity> records){
		
		this.records = records;
	}

	public BannerEntity getBanner(){
		
		return this.banner;
	}
	
	public int getCode(){
		
		return this.code;
	}
	
	public int getCumdays(){
		
		return this.cumdays;
	}
	
	public long getCurrentDate(){
		
		return this.currentDate;
	}
	
	public String getMsg(){
		
		return this.msg;
	}
	
	public int getPoints(){
		
		return this.points;
	}
	
	public long getSigninDate(){
		
		return this.signinDate;
	}
	
	public String getSignnote(){
		
		return this.signnote;
	}
	
	public int getTickets(){
		
		return this.tickets;
	}
	
	public List<RecordsEntity> getRecords(){
		
		return this.records;
	}
	
	/**
	 * Tracks are filled only on the constructor path with status 1 and a banner object present.
	 */
	public static class BannerEntity {
		private int acttype;
		private String desc;
		private String img;
		private int imgvt;
		private String stid;
		private String title;
		private String uri;
		private List<TracksEntity> tracks ;
		
		public List<TracksEntity> getTracks() {
			return tracks;
		}

		public void setTracks(List<TracksEntity> tracks) {
			this.tracks = tracks;
		}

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
		public static class TracksEntity{
			
			private String type ;
			private String url ;
			public void setType(String type){
				
				this.type = type;
			}
			public void setUrl(String url){
				
				this.url = url;
			}
			public String getType(){
				
				return type;
			}
			
			public String getUrl(){
				
				return url;
			}
		}
	}

	/**
	 * One entry of the records list, kept in the order of the response array.
	 */
	public static class RecordsEntity {
		private int id;
		private int points;
		private boolean signFlag;
		private int tickets;

		public void setId(int id){
			this.id = id;
		}

		public void setPoints(int points){
			this.points = points;
		}

		public void setSignFlag(boolean signFlag){
			this.signFlag = signFlag;
		}

		public void setTickets(int tickets){
			this.tickets = tickets;
		}

		public int getId(){
			return this.id;
		}

		public int getPoints(){
			return this.points;
		}

		public boolean isSignFlag() {
			return this.signFlag;
		}

		public int getTickets(){
			return this.tickets;
		}
	}

	

}
