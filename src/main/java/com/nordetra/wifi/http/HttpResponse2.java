/*
 * Carries the result of one request as filled in by the requesters and decodes the body to text;
 * the defaults of -100 and empty strings stay for whatever a failed request did not set.
 */
package com.nordetra.wifi.http;

import android.text.TextUtils;

import com.nordetra.api.ctwifi.DebugLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpResponse2 {
	/**
	 * Group 1 runs from "charset=" to the next quote, so content="text/html; charset=gbk" yields
	 * gbk.
	 */
	private static final Pattern CHARSET_PATTERN = Pattern.compile("<meta.+?\\s*?;\\s*?charset=(.+?)(\\\"|')", Pattern.CASE_INSENSITIVE);
	public  int statusCode = -100;
	public  String message = "";
	
	public  String location = "";
	public  String dataString = "";
	public  byte[] body = null;
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	public void setBody(byte[] body) {
		this.body = body;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	/**
	 * Returns a non-empty dataString as is; otherwise decodes body on each call without caching,
	 * with UTF-8 unless a meta charset is found, giving "" for no body and null for an unsupported
	 * charset.
	 */
	public String getBodyString()
	{
		 String keyConst =  "UTF-8";
		 if(null == dataString || TextUtils.isEmpty(dataString))
		 {
			  if(null == body)
				 return "";	  
			  byte[] byteCodes = body;
			  Matcher m = CHARSET_PATTERN.matcher(new String(byteCodes));
			  if (m.find()) 
			  {
				 keyConst = m.group(1);
				 
			  }
			  try {
				  return  new String(byteCodes, keyConst);
			  } catch (Exception e) {
				  DebugLog.errorWithException("NORDETRA_HTTPResponse", "getResponseDataString", e);
			  }
			  return null;

		 }
		 return dataString;
	}


	@Override
	public String toString() {
		return "code:"+statusCode+", message:"+message+", header location:"+location+", data:"+getBodyString();
	}
}
