/*
 * Sends plain HTTP GET and POST requests through HttpURLConnection and packs the reply into an
 * HttpResponse2. Each method sets the user agent, caller and fixed headers and both timeouts,
 * sends the request, then copies status, message, Location header and the body read by
 * HttpUtil2.readAll. Any Exception is caught and logged with its stack trace, so the caller still
 * gets the response, left at its defaults for whatever was not yet set. The connection, once
 * opened, is disconnected in finally.
 */
package com.nordetra.wifi.http;

import android.text.TextUtils;
import android.util.Log;

import com.nordetra.wifi.http.HttpUtil2.Header2;
import com.nordetra.wifi.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HttpRequester {
	private static final String TAG = "NORDETRA_http";

	/**
	 * Timeouts are milliseconds handed straight to the connection; userAgent and headers may be
	 * null.
	 */
	public static HttpResponse2 doGet(String userAgent,String urlText, List<Header2> headers, int ConnectTimeout, int ReadTimeout)
    {
		HttpResponse2 response = new HttpResponse2();
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;
		
		StringBuffer sb = new StringBuffer("");
        try
        {
        	URL url = new URL(urlText);
        	urlConnection = (HttpURLConnection) url.openConnection();
        	if (userAgent != null && !TextUtils.isEmpty(userAgent)) {
        		urlConnection.setRequestProperty("User-agent", userAgent);
        	}
        	if(null != headers)
        	{
        		// Caller headers come after User-agent, so one with the same name replaces it,
        		// while the connection and Charset values set next replace caller headers of those
        		// names.
        		for(Header2 header:headers)
        		{
        			urlConnection.setRequestProperty(header.name, header.value);
        		}
        	}
        	urlConnection.setRequestProperty("connection", "close");
        	urlConnection.setRequestProperty("Charset", "UTF-8");
        	
	        urlConnection.setConnectTimeout(ConnectTimeout);
            urlConnection.setReadTimeout(ReadTimeout);
            // Request properties must all be set before connect(), after which setting one throws
            // IllegalStateException.
            urlConnection.connect();
            LogUtil.d("NORDETRA","urlConnection.getURL="+urlConnection.getURL());
            // getInputStream throws for statuses of 400 and above, so such replies end in the
            // catch block with status -100.
            InputStream in = new BufferedInputStream( urlConnection.getInputStream() );
            // Status and message are stored before the body is read, so a failing readAll leaves
            // this status with a null body.
            response.setStatusCode(urlConnection.getResponseCode());
            response.setMessage(urlConnection.getResponseMessage());
            response.setLocation(urlConnection.getHeaderField("location"));
            response.setBody(HttpUtil2.readAll(in));
            in.close();
        }
        catch(Exception ex)
        {
        	StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			LogUtil.WriteLog( "doHttpRequest:[%s] %s failed:%s", "GET", urlText, sw.toString() );
        }
        finally
        {
        	 if(urlConnection != null)
        		 urlConnection.disconnect();
             if(reader!= null)
       		 try {
    			reader.close();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
        return response;
    } 
	
	/**
	 * Takes timeouts before headers, unlike doGet; params is written as the raw body and must not
	 * be null, since writing null throws and the call returns the default response.
	 */
	public static HttpResponse2 doPost(String userAgent,String urlText, byte[] params,int ConnectTimeout,int ReadTimeout,List<Header2> headers)
    {
		HttpResponse2 response = new HttpResponse2();
		OutputStream outStream = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try
        {
        	StringBuffer sb = new StringBuffer("");
        	URL url = new URL(urlText);
        	conn = (HttpURLConnection) url.openConnection();
        	if (userAgent != null && !TextUtils.isEmpty(userAgent)) {
        		conn.setRequestProperty("User-agent", userAgent);
        	}
        	conn.setRequestProperty("connection", "close");
        	conn.setRequestProperty("accept", "*/*");
        	conn.setRequestProperty("Charset", "UTF-8");

        	Log.d(TAG,"http post getURL ="+conn.getURL());
            // Caller headers are applied after connection, accept and Charset here, so a caller
            // header of the same name replaces those fixed values.
            if(null != headers)
        	{
        		for(Header2 header:headers)
        		{
        			conn.setRequestProperty(header.name, header.value);
        		}
        	}
        	conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(ConnectTimeout);
 	        conn.setReadTimeout(ReadTimeout); 
            // getOutputStream connects, so setDoOutput, the method, the timeouts and every header
            // must precede it; without doOutput it throws ProtocolException.
            outStream = conn.getOutputStream();
            outStream.write(params);
            // Request the response from the input stream
            InputStream input = conn.getInputStream();
            // The body is read before the status here, so a failure while reading leaves the
            // status at -100.
            response.setBody(HttpUtil2.readAll(input));
            response.setStatusCode(conn.getResponseCode());
            response.setMessage(conn.getResponseMessage());
            response.setLocation(conn.getHeaderField("location"));
	 	    input.close();
	 	    
        }
        catch(Exception ex)
        {
        	StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			LogUtil.WriteLog( "doHttpRequest:[%s] %s failed:%s", "GET", urlText, sw.toString() );
        }
        finally
    	{
            if(conn!= null)
       		conn.disconnect();
            if(reader!= null)
       		 try {

    			reader.close();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
        return response;
    }
	
}
