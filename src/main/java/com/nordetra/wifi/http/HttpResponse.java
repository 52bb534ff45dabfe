/*
 * Holds one HTTP result and decodes its body into text on demand; the fields are public and the
 * setters store values exactly as given.
 */
package com.nordetra.wifi.http;

import android.text.TextUtils;

import com.nordetra.api.ctwifi.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpResponse {

	/**
	 * The value stays -100 only when no status was read.
	 */
	public  int responseCode = -100;
	public String responseMessage = "";
	public String headerField = "";
	public String responseData = "";
        /**
         * The pattern captures the name after charset= up to the next quote; for example
         * content="text/html; charset=gbk" yields gbk.
         */
        private static final Pattern PATTERN_META_ENCODING = Pattern.compile("<meta.+?\\s*?;\\s*?charset=(.+?)(\\\"|')", Pattern.CASE_INSENSITIVE);
	public byte[] responseDataByte = null;
	
	public HttpResponse(){}
	
	public HttpResponse(final int code,final String msg,final String headField, final String data){
		responseCode = code;
		responseMessage = msg;
		headerField = headField;
		responseData = data;
	}
	
	
	public void setResponseCode(final int code){
		responseCode = code;
	}
	
	public void setResponseMessage(final String message){
		responseMessage = message;
	}
	
	public void setHeaderLocation(final String loc){
		headerField = loc;
	}
	
	public void setResponseData(final String data){
		responseData = data;
	}
	
	public void setResponseData(final byte[] byteData){
		responseDataByte = byteData;
	}

	@Override
	public String toString(){
		return "code:" + responseCode +", message:" + responseMessage +", header location:" + headerField +", data:" + getResponseDataString(); 
	}
	
	public int getResponseCode(){
		return responseCode;
	}
	public String getResponseMessage(){
		return responseMessage;
	}
	
	public String getHeaderLocation(){
		return headerField;
	}
	
	public String getResponseDataString(){
		// A non-empty string body takes precedence over the byte body.
		if (responseData != null && !TextUtils.isEmpty(responseData)) {
			return responseData;
		}
		if (responseDataByte == null) {
			return "";
		}
                String dataString = null;

		byte[] byteData = responseDataByte;
		// The bytes are decoded once with the platform default only to search for a meta tag; a
		// match replaces this UTF-8 default.
		String charset = "UTF-8";

		// Use the charset declared in an HTML meta tag, if any
		final Matcher m = PATTERN_META_ENCODING.matcher(new String(byteData));
                if (m.find()) {
                    charset = m.group(1);
                }
                try {
                    // An unknown charset name throws here, so the method returns null instead of
                    // "".
                    dataString = new String(byteData, charset);
                } catch (Exception e) {
                    LogUtil.e("NORDETRA_HTTPResponse", "getResponseDataString", e);
                    dataString = null;
                }
		return dataString;
	}
	
	public byte[] getResponseData(){
		return responseDataByte;
	}
}
