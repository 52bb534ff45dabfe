/*
 * Sends one GET or POST through HttpURLConnection and collects the status code, status message,
 * Location header and raw body bytes into an HttpResponse. Both methods set a User-agent only when
 * one is given, send connection: close, and apply timeouts in milliseconds. Both always disconnect
 * in finally. Failures are never thrown: the stack trace is logged and the HttpResponse is
 * returned as filled so far, so a code of -100 means no status was read.
 */
package com.nordetra.wifi.http;

import android.text.TextUtils;
import android.util.Log;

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

public class Http {
    public static final String TAG = "NORDETRA_http";
    public static final String POST = "POST";
    public static final String GET = "GET";

    /**
     * Caller headers are applied before the fixed connection and Charset values, so an entry with
     * either of those names is replaced by them.
     */
    public static HttpResponse doHttpGet(final String ua, final String url, final List<HttpUtil.HttpHeader> header, final int connectionTimeOut,
                                         final int soTimeOut) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        StringBuffer data = new StringBuffer("");
        HttpResponse httpResponse = new HttpResponse();
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            connection = (HttpURLConnection) realUrl.openConnection();
            // When ua is null or empty, no User-agent property is set here.
            if (ua != null && !TextUtils.isEmpty(ua)) {
                connection.setRequestProperty("User-agent", ua);
            }
            if (header != null) {
                for (HttpUtil.HttpHeader httpHeader : header) {
                    connection.setRequestProperty(httpHeader.getField(), httpHeader.getValue());
                }
            }
            connection.setRequestProperty("connection", "close");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setConnectTimeout(connectionTimeOut);
            connection.setReadTimeout(soTimeOut);
            // 建立实际的连接
            connection.connect();
            LogUtil.d("NORDETRA", "urlConnection.getURL=" + connection.getURL());
            // 得到响应流
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            httpResponse.setResponseCode(connection.getResponseCode());
            httpResponse.setResponseMessage(connection.getResponseMessage());
            // getHeaderField returns null when there is no Location header, and that null replaces
            // the "" default.
            httpResponse.setHeaderLocation(connection.getHeaderField("location"));
            // The whole body is read into memory before the stream is closed.
            httpResponse.setResponseData(HttpUtil.inputStreamTobyte(inputStream));
            inputStream.close();
        } catch (Exception exception) {
            {
                StringWriter writer = new StringWriter();
                exception.printStackTrace(new PrintWriter(writer));
                LogUtil.WriteLog("doHttpRequest:[%s] %s failed:%s", GET, url, writer.toString());
            }
        } finally {
            if (connection != null) {
                // 断开连接
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return httpResponse;
    }

    /**
     * Unlike the GET method, this sets caller headers after the fixed ones, so the caller can
     * override connection, accept and Charset.
     */
    public static HttpResponse doHttpPost(final String ua, final String url, final byte[] postData, final int connectionTimeOut,
                                          final int soTimeOut, final List<HttpUtil.HttpHeader> header) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        HttpResponse data = new HttpResponse();
        try {
            StringBuffer params = new StringBuffer("");

            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            connection = (HttpURLConnection) realUrl.openConnection();

            if (ua != null && !TextUtils.isEmpty(ua)) {
                connection.setRequestProperty("User-agent", ua);
            }
            connection.setRequestProperty("connection", "close");
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("Charset", "UTF-8");
            Log.d(Http.TAG, "http post getURL =" + connection.getURL());
            if (header != null) {
                for (HttpUtil.HttpHeader httpHeader : header) {
                    connection.setRequestProperty(httpHeader.getField(), httpHeader.getValue());
                }
            }

            // 发送POST请求必须设置如下两行
            connection.setDoOutput(true);
            // setDoOutput must already be true when getOutputStream is called, or that call
            // throws.
            connection.setDoInput(true);
            connection.setRequestMethod(Http.POST);
            connection.setConnectTimeout(connectionTimeOut);
            connection.setReadTimeout(soTimeOut);
            OutputStream outputStream = connection.getOutputStream();
            // postData is written as raw bytes; a null array throws here and ends in the catch.
            outputStream.write(postData);

            // This call completes the request and waits for the reply, limited by soTimeOut.
            InputStream inputStream = connection.getInputStream();
            // The body is stored before the status, so when an error status makes getInputStream
            // throw, both stay unset.
            data.setResponseData(HttpUtil.inputStreamTobyte(inputStream));
            data.setResponseCode(connection.getResponseCode());
            data.setResponseMessage(connection.getResponseMessage());
            data.setHeaderLocation(connection.getHeaderField("location"));
            inputStream.close();
        } catch (Exception exception) {
            {
                StringWriter writer = new StringWriter();
                exception.printStackTrace(new PrintWriter(writer));
                LogUtil.WriteLog("doHttpRequest:[%s] %s failed:%s", GET, url, writer.toString());
            }
        } finally {
            if (connection != null) {
                // 断开连接
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
}
