/*
 * URL helpers for downloads: test whether a URL ends in an image suffix, turn a string map into
 * name/value pairs, join pairs into a query string, and pull a file name from a URL or a
 * connection's content-disposition header. All methods are static and share only the log tag, so
 * any can be called alone; the list from converMapToList can be passed to encodeUrl.
 */
package com.nordetra.android.wlandialer.download;

import android.text.TextUtils;

import com.nordetra.android.wlandialer.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class URLUtil {

    private static final String TAG="URLUtil";
	
	public static boolean isValidateImgUrl(String url){
		if(TextUtils.isEmpty(url)||(!url.contains("."))){
			return false;
		}
		String[] imgSuffixs = {".jpg",".jpeg",".png",".bmp",".gif"};
		// The suffix runs from the last dot and is compared case-insensitively, so "a/b.PNG" gives
		// ".PNG" and matches, while "b.jpg?v=1" gives ".jpg?v=1" and does not.
		String suffix = url.substring(url.lastIndexOf("."));
		for(int i=0;i<imgSuffixs.length;i++){
			if(imgSuffixs[i].equalsIgnoreCase(suffix))
				return true;
		}
		return false;
	}
	public static List<NameValuePair> converMapToList(Map<String,String>map){
    	List<NameValuePair> pairs=new ArrayList<NameValuePair>();
    	if(map==null||CollectionUtil.isEmpty(map.keySet())){
    		return pairs;
    	}
    	Iterator<String>iterator = map.keySet().iterator();
    	if(iterator!=null){
    		while(iterator.hasNext()){
    			String key=iterator.next();
    			String value=map.get(key);
    			// Entries with an empty key or value are dropped, so the list can be shorter than
    			// the map; order follows the map's key iteration.
    			if(StringUtil.isEmpty(key)||StringUtil.isEmpty(value)){
    				continue;
    			}
    			pairs.add(new BasicNameValuePair(key,value));
    		}
    	}
    	return pairs;
    }
	
	public static String encodeUrl(List<NameValuePair>parameters,boolean isEnCode){
	    int len=0;
	    StringBuilder builder=new StringBuilder();;
	    if(!CollectionUtil.isEmpty(parameters)){
	    	len=parameters.size();
	    	boolean first=true;
	    	for(int i=0;i<len;i++){
	    		NameValuePair nameValuePair=parameters.get(i);
	    		if(nameValuePair==null){
	    			continue;
	    		}
	    		String key=StringUtil.isEmpty(nameValuePair.getName())?"":nameValuePair.getName();
	    		String value=StringUtil.isEmpty(nameValuePair.getValue())?"":nameValuePair.getValue();
	    		// Empty pairs are logged and skipped, and the first flag puts "&" only between
	    		// emitted pairs: (a,1),(b,""),(c,2) gives "a=1&c=2".
	    		if(StringUtil.isEmpty(key)||StringUtil.isEmpty(value)){
	    			Logger.error(TAG,"invalid arguments:key="+key+",value="+value);
	    			continue;
	    		}
	    		if(first){
	    			first=false;
	    		}else{
	    			builder.append("&");
	    		}
	    		if(isEnCode){
	    			try {
						builder.append(URLEncoder.encode(key, "UTF-8")+"="+URLEncoder.encode(value, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	    		}else{
	    			builder.append(key+"="+value);
	    		}
	    	}
	    }
	    return builder.toString();
	    
	}
	
	public static String getFileName(String url){
		
		String result=null;
		if(!StringUtil.isEmpty(url)){
			if(url.contains("/")){
				if(url.contains("?")){		
			      result= url.substring(url.lastIndexOf("/", url.lastIndexOf("?"))+1, url.lastIndexOf("?"));
				}
			}
		}
		return result;
		
	}
	
	public static String getFileName(HttpURLConnection connection,String url){
		String result=null;
		if(!StringUtil.isEmpty(url)&&url.contains("/")){
			  if(url.contains("?")){
					// Cutting at the first "?" keeps slashes in the query out of the search:
					// "h/d/x.apk?p=a/b" gives "x.apk".
					String tempUrl=url.substring(0, url.indexOf("?")+1);
						result=tempUrl.substring(tempUrl.lastIndexOf("/")+1, tempUrl.indexOf("?"));	
			  }else{
					result= url.substring(url.lastIndexOf("/")+1);			  
			}
			
		}else{
			// Headers are read only when the URL is empty or lacks "/", and the scan stops at the
			// first null value. The match runs on the lowercased value, so the returned name is
			// lowercase and is the rest of the value after "filename="; null comes back if no
			// header matches.
			if(connection!=null){
				// scan the response headers for a content-disposition filename
				for(int i=0;;i++){
					String mine=connection.getHeaderField(i);
					if(mine == null) break;
					String headerKey=connection.getHeaderFieldKey(i);
					if(headerKey!=null&&"content-disposition".equals(headerKey.toLowerCase())){
						Matcher m=Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
						if(m.find()) return m.group(1);
					}
				}
			}
		}
		return result;
	}
}
