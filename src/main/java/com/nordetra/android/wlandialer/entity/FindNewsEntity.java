/*
 * Parses a JSON reply into FindNewsEntity, holding a message, a code and an optional DataEntity.
 * The DataEntity carries a type, a version and a list of NewsEntity items, each with optional
 * image URLs. The constructor does all of the reading; the getters and setters only expose the
 * fields. Missing parts are left null rather than empty: data when there is no "data" object, news
 * when there is no "objects" array, and imgs when an item has no "imgs" array.
 */
package com.nordetra.android.wlandialer.entity;

import android.util.Log;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindNewsEntity {
	/**
	 * Although JSONException is declared, every exception is caught inside. Unlike the other reply
	 * classes, a failure here does not reset code, so it keeps the value read before the failure,
	 * or 0 if the string was not valid JSON.
	 */
	public FindNewsEntity(String resultData) throws JSONException {
		try {
			JSONObject resultObj = new JSONObject(resultData);
			message = resultObj.optString("message");
			code = resultObj.optInt("code");
			JSONObject dataObj = resultObj.optJSONObject("data");
			if(dataObj != null){
				data = new DataEntity();
				// The reply key "class" is stored as type.
				data.type = dataObj.optString("class");
				data.version = dataObj.optInt("version");
				JSONArray newsArr = dataObj.optJSONArray("objects");
				if(newsArr != null){
					data.news = new ArrayList<FindNewsEntity.DataEntity.NewsEntity>();
					int newslen = newsArr.length();
					
					for(int i=0;i<newslen;i++){
						// Writes one debug log line for each array index, including skipped
						// entries.
						Log.d("akazamtag", "newsssss:"+i);
						DataEntity.NewsEntity newsobj = new DataEntity.NewsEntity();
						// An entry that is not an object is skipped, and the remaining entries are
						// still read.
						JSONObject jsonnewsobj = newsArr.optJSONObject(i);
						if(jsonnewsobj == null){
							continue;
						}
						// The item is added before its fields are set. This works because the list
						// holds the same object that the following lines fill.
						data.news.add(newsobj);
						newsobj.author = jsonnewsobj.optString("author");
						newsobj.news_id = jsonnewsobj.optString("news_id");
						newsobj.link = jsonnewsobj.optString("link");
						newsobj.title = jsonnewsobj.optString("title");
						newsobj.viewnum = jsonnewsobj.optInt("viewnum");
						newsobj.pubtime = jsonnewsobj.optInt("pubtime");
						newsobj.newstime = jsonnewsobj.optInt("newstime");
						JSONArray imgArr = jsonnewsobj.optJSONArray("imgs");
						// When the key is missing, imgs stays null; an empty array gives an empty
						// list.
						if(imgArr != null){
							int imglen = imgArr.length();
							List<String> imgslist = new ArrayList<String>();
							for(int j=0;j<imglen;j++){
								imgslist.add(imgArr.optString(j));
							}
							newsobj.imgs = imgslist;
						}
					}
				}
			}
			
		}catch (Exception e) {
			// The failure is logged only, and fields read so far, including partly filled news
			// items, stay in place.
			LogTool.e(e);
		}
	}

	private String message;
	private int code;
	private DataEntity data;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(DataEntity data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {
		private int version;
		private String type;
		/**
		 * Null when the reply had no "objects" array.
		 */
		private List<NewsEntity> news;

		public void setVersion(int version) {
			this.version = version;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setNews(List<NewsEntity> news) {
			this.news = news;
		}

		public int getVersion() {
			return version;
		}

		public String getType() {
			return type;
		}

		public List<NewsEntity> getNews() {
			return news;
		}

		public static class NewsEntity {
			private String news_id;
			private int viewnum;
			private String link;
			private int pubtime;
			private String title;
			private int newstime;
			private String author;
			private List<String> imgs;

			public void setNews_id(String news_id) {
				this.news_id = news_id;
			}

			public void setViewnum(int viewnum) {
				this.viewnum = viewnum;
			}

			public void setLink(String link) {
				this.link = link;
			}

			public void setPubtime(int pubtime) {
				this.pubtime = pubtime;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public void setNewstime(int newstime) {
				this.newstime = newstime;
			}

			public void setAuthor(String author) {
				this.author = author;
			}

			public void setImgs(List<String> imgs) {
				this.imgs = imgs;
			}

			public String getNews_id() {
				return news_id;
			}

			public int getViewnum() {
				return viewnum;
			}

			public String getLink() {
				return link;
			}

			public int getPubtime() {
				return pubtime;
			}

			public String getTitle() {
				return title;
			}

			public int getNewstime() {
				return newstime;
			}

			public String getAuthor() {
				return author;
			}

			public List<String> getImgs() {
				return imgs;
			}
		}

	}

}
