/*
 * Parses a news JSON reply into a message, a code and an optional NewsData holding a class name, a
 * version and a list of news items, each with its own list of image URLs. Unlike the category and
 * home parsers, data is read whatever "code" holds. Parsing happens entirely in the constructor;
 * an exception is logged and keeps what was built so far.
 */
package com.nordetra.android.wlandialer.data;

import android.util.Log;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsResponse {
	private String message;
	private int code;
	private NewsData data;
	
	public NewsResponse(String responseStr){
		try{
			JSONObject body = new JSONObject(responseStr);
			
			message = body.optString("message");
			code = body.optInt("code");
			
			// data stays null only when there is no "data" object; objects stays null when
			// "objects" is missing.
			JSONObject dataObj = body.optJSONObject("data");
			if(dataObj != null){
				data = new NewsData();
				data.className = dataObj.optString("class");
				data.version = dataObj.optInt("version");
			    JSONArray newDatas = dataObj.optJSONArray("objects");
			    if(newDatas != null)
			    {
			    	data.objects = new ArrayList<NewsResponse.NewsData.NewsItem>();
			    	for(int i = 0 , n = newDatas.length(); i < n; i++)
			    	{

			    		Log.d("akazamtag", "newsssss:" + i);
			    	    NewsData.NewsItem item = new NewsData.NewsItem();
			    	    
			    	    // The item is added before its JSON is read, so if element i is not an
			    	    // object, getJSONObject throws and the list ends with one empty item.
			    	    data.objects.add(item);
			    	    
			    	    JSONObject jobj = newDatas.getJSONObject(i);
			    	    
			    	    item.author  = jobj.optString("author");
			    	    item.newsId  = jobj.optString("news_id");
			    	    item.link    = jobj.optString("link");
			    	    item.title   = jobj.optString("title");
			    	    item.viewNum = jobj.optInt("viewnum");
		    	        item.pubTime = jobj.optInt("pubtime");
		    	        item.newsTime = jobj.optInt("newstime");
		    	        
		    	        // Without "imgs" the item's imgs stays null rather than becoming an empty
		    	        // list.
		    	        JSONArray imgsArray = jobj.optJSONArray("imgs");
		    	        if(imgsArray != null)
		    	        {
		    	        	int imgCount = imgsArray.length();
		    	        	List<String> imgs = new ArrayList<String>();
		    	        	for(int j = 0 ; j < imgCount; j++)
		    	        	{
		    	        		// optString reads each entry without throwing, so an odd entry
		    	        		// does not abort the loop.
		    	        		imgs.add(imgsArray.optString(j));
		    	        	}
		    	        	item.imgs = imgs;
		    	        }
			    	}
			    }
			}
		}catch(Exception e){
			LogTool.e(e);
		}
	}
	public int getCode()
	{
		return code;
	}
	
	public NewsData getData()
	{
		return data;
	}
	
	public static class NewsData
	{
		private String className;
		private int version;
		private List<NewsItem> objects;
		
		public static class NewsItem
		{
			private String author;
			private int newsTime;
			private String link;
			private List<String> imgs;
			private String title;
			private String newsId;
			private int viewNum;
			private int pubTime;
			
			public String getNewsId()
			{
				return newsId;
			}
			public String getLink()
			{
				return link;
			}
			public String getTitle()
			{
				return title;
			}
			public int getNewsTime()
			{
				return newsTime;
			}
			public String getAuthor()
			{
				return author;
			}
			
			public List<String> getImgs()
			{
				return imgs;
			}
		}
		public List<NewsItem> getObjects()
		{
			return objects;
		}
	}

}
