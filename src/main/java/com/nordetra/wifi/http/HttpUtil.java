/*
 * Entry point for HTTP requests. The short overloads fill in default timeouts and no headers, then
 * the full methods choose the HTTPS or plain HTTP implementation by URL prefix. The file also
 * holds the header pair passed to those implementations and the stream reader they use to collect
 * a body.
 */
package com.nordetra.wifi.http;

import com.nordetra.api.ctwifi.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class HttpUtil {
    public static final String TAG = "NORDETRA_HttpUtil";
    public static final String POST = "POST";
    public static final String GET = "GET";
    /**
     * Timeouts are in milliseconds: 6 s for GET and 10 s for POST.
     */
    public static final int CONNECT_TIMEOUT_DEFAULT = 6 * 1000;
    public static final int SOCKET_TIMEOUT_DEFAULT = 6 * 1000;
    public static final int CONNECT_TIMEOUT_DEFAULT_POST = 10 * 1000;
    public static final int SOCKET_TIMEOUT_DEFAULT_POST = 10 * 1000;

    /**
     * A mutable field/value pair that the request classes apply with setRequestProperty.
     */
    public static class HttpHeader {

        String mFiled = "";
        String mValue = "";

        public HttpHeader(final String filed, final String value) {
            mFiled = filed;
            mValue = value;
        }

        public String getField() {
            return mFiled;
        }

        public String getValue() {
            return mValue;
        }

        public void setField(final String filed) {
            mFiled = filed;
        }

        public void setValue(final String value) {
            mValue = value;
        }
    }

    public static HttpResponse doHttpGet(final String url) {
        return doHttpGet(null, url, null, CONNECT_TIMEOUT_DEFAULT, SOCKET_TIMEOUT_DEFAULT);
    }

    public static HttpResponse doHttpGet(final String ua, final String url) {
        return doHttpGet(ua, url, null, CONNECT_TIMEOUT_DEFAULT, SOCKET_TIMEOUT_DEFAULT);
    }

    public static HttpResponse doHttpGet(final String url, final List<HttpHeader> header) {
        return doHttpGet(null, url, header, CONNECT_TIMEOUT_DEFAULT, SOCKET_TIMEOUT_DEFAULT);
    }

    public static HttpResponse doHttpGet(final String ua, final String url, final List<HttpHeader> header, final int connectionTimeOut,
                                         final int soTimeOut) {
        HttpResponse data = null;
        if (url.startsWith("https")) {
            data = Https.doHttpGet(ua, url, header, connectionTimeOut, soTimeOut);
        } else if (url.startsWith("http")) {
            data = Http.doHttpGet(ua, url, header, connectionTimeOut, soTimeOut);
        } else {
            // For an unmatched scheme this method returns null, whereas the plain HTTP path always
            // returns an HttpResponse.
            LogUtil.e(TAG, "the request url is not correct!! please check =>" + url);
        }
        return data;
    }

    public static HttpResponse doHttpPost(final String ua, final String url, final byte[] postData) {
        // Posts with no extra headers, using the 10 s defaults.
        return doHttpPost(ua, url, postData, CONNECT_TIMEOUT_DEFAULT_POST, SOCKET_TIMEOUT_DEFAULT_POST, null);
    }

    public static HttpResponse doHttpPost(final String ua, final String url, final byte[] postData, final int connectionTimeOut, final int soTimeOut,
                                          final List<HttpHeader> header) {
        HttpResponse data = null;
        if (url.startsWith("https")) {
            data = Https.doHttpPost(ua, url, postData, connectionTimeOut, soTimeOut, header);
        } else if (url.startsWith("http")) {
            data = Http.doHttpPost(ua, url, postData, connectionTimeOut, soTimeOut, header);
        } else {
            LogUtil.e(TAG, "the request url is not correct!! please check =>" + url);
        }
        return data;
    }

    public static final byte[] inputStreamTobyte(InputStream inStream) throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc;
        // Reads up to 100 bytes at a time until read returns -1 or 0; for example, a 250-byte body
        // takes reads of 100, 100 and 50. The stream is left open for the caller to close.
        while ((rc = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        byte[] in_b = swapStream.toByteArray();
        return in_b;
    }

}
