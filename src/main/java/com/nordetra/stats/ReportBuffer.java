/*
 * Builds the report JSON by hand from five text buffers: device info as an object, and pages,
 * events, connections and exceptions as arrays. Each buffer starts as "{}" or "[]" and grows by
 * inserting entries just before its closing bracket. The buffers are static, so every instance
 * shares them, and reset replaces all of them. Each add method returns the combined length, and
 * once that passes 10240 characters the report is built with reset and handed to the uploader
 * straight away.
 */
package com.nordetra.stats;

import android.content.Context;

import com.nordetra.session.EventRecord;
import com.nordetra.session.NetworkRecord;
import com.nordetra.session.PageRecord;
import com.nordetra.session.SessionInfo;
import com.nordetra.upload.DataUploader;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBuffer {
    private static StringBuffer pageBuffer;

    private static StringBuffer eventBuffer;

    private static StringBuffer connectionBuffer;

    private static StringBuffer deviceBuffer;

    private static StringBuffer exceptionBuffer;

    private static StringBuffer jsonBuffer;

    /**
     * JSONObject.quote escapes the text and wraps it in double quotes. A null value becomes the
     * quoted text "null".
     */
    private static String quote(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * The value is written bare only when it has the shape of a JSON number, and is quoted
     * otherwise, so the output still parses. For example, "12" gives 12, "-0.5e3" gives -0.5e3,
     * and "007" or "abc" are quoted.
     */
    private static String number(Object value) {
        String text = String.valueOf(value);
        return text.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?") ? text : quote(text);
    }

    private void appendEvent(String sep, EventRecord er) {
        // Inserting at length minus one keeps the closing bracket last. "[]" becomes "[{...}]",
        // and a second entry with "," becomes "[{...},{...}]". The timestamp is written bare.
        eventBuffer.insert(eventBuffer.length() - 1, sep + "{" + "\""
                + "ct" + "\":" + number(er.getCategory()) + "," + "\""
                + "lc" + "\":" + quote(er.getLabel()) + ","
                + "\"" + "stid" + "\":" + quote(er.getEventId()) + ","
                + "\"" + "ts" + "\":" + er.getTimestamp() + "}");
    }

    private void appendException(String sep, SessionInfo ei) {
        // The token holds the crash time as text, so number writes it as a bare JSON number when
        // it is all digits.
        exceptionBuffer.insert(exceptionBuffer.length() - 1, sep + "{" + "\""
                + "name" + "\":" + quote(ei.getAccount()) + "," + "\""
                + "reason" + "\":" + quote(ei.getSecret()) + ","
                + "\"" + "ts" + "\":" + number(ei.getToken()) + "}");
    }

    private void appendPage(String sep, PageRecord pp) {
        pageBuffer.insert(pageBuffer.length() - 1, sep + "{" + "\"" + "page"
                + "\":" + quote(pp.getPage()) + "," + "\""
                + "sts" + "\":" + pp.getStartTime() + "," + "\""
                + "ets" + "\":" + pp.getEndTime() + "}");
    }


    private void appendConnection(String sep, NetworkRecord nr) {
        connectionBuffer.insert(connectionBuffer.length() - 1, sep + "{" + "\""
                + "ssid" + "\":" + quote(nr.getSsid()) + "," + "\""

                + "bssid" + "\":" + quote(nr.getBssid()) + "," + "\""
                + "ip" + "\":" + quote(nr.getIp()) + "," + "\""

                + "rssi" + "\":" + nr.getRssi() + "," + "\""
                + "longitude" + "\":" + quote(nr.getLongitude()) + ","
                + "\"" + "latitude" + "\":" + quote(nr.getLatitude())
                + "," + "\"" + "actionname" + "\":"
                + quote(nr.getActionName()) + "," + "\"" + "code" + "\":" + nr.getCode() + "," + "\"" +
                "ts" + "\":" + System.currentTimeMillis() + "," + "\"" +
                "account" + "\":" + quote(nr.getAccount()) + ","
                + "\"" + "actionway" + "\":" + nr.getActionWay() + "}");

    }

    private void appendDevice(String sep, String key, String value) {
        deviceBuffer.insert(deviceBuffer.length() - 1, sep + quote(key) + ":" + quote(value));
    }

    public int addEvent(EventRecord er) {
        int currentSize = 0;
        // A length of 2 means the buffer still holds only its empty brackets, so the first entry
        // gets no leading comma.
        if (eventBuffer.length() == 2) {
            appendEvent("", er);
        } else {
            appendEvent(",", er);
        }
        currentSize = estimateSize();

        return currentSize;
    }

    /**
     * when an exception happened, save it into the report
     *
     * @param exception recorded with a Session Info object
     */
    public int addException(SessionInfo exception) {
        int currentSize = 0;
        if (exceptionBuffer.length() == 2) {
            appendException("", exception);
        } else {
            appendException(",", exception);
        }
        currentSize = estimateSize();

        return currentSize;
    }

    /**
     * when a fragment is paused, add a new entry into the report
     */
    public int addPage(PageRecord pp) {
        int currentSize = 0;
        if (pageBuffer.length() == 2) {
            appendPage("", pp);
        } else {
            appendPage(",", pp);
        }
        currentSize = estimateSize();

        return currentSize;
    }


    /**
     * adds a connection entry to the report
     */
    public int addConnection(NetworkRecord nr) {
        int currentSize = 0;
        if (connectionBuffer.length() == 2) {
            appendConnection("", nr);
        } else {
            appendConnection(",", nr);
        }
        currentSize = estimateSize();

        return currentSize;
    }


    /**
     * adds a key/value pair to the device info object
     *
     * @param key device info key
     */
    public int addDeviceInfo(String key, String value) {
        int currentSize = 0;
        // The same first-entry check as the arrays, applied to the "{}" object, so the pairs come
        // out as {"k1":"v1","k2":"v2"}.
        if (deviceBuffer.length() == 2) {
            appendDevice("", key, value);
        } else {
            appendDevice(",", key, value);
        }
        currentSize = estimateSize();

        return currentSize;
    }


    /**
     * builds the full report JSON from all buffers, optionally resetting the session
     */
    public synchronized String buildJson(Context context, boolean isReset) {
        String jsonStr = "";
        jsonBuffer.delete(0, jsonBuffer.length());

        jsonBuffer.append("{}");
        jsonBuffer.insert(jsonBuffer.length() - 1, "\""
                + "deviceInfo" + "\":" + deviceBuffer.toString() + ",");

        jsonBuffer.insert(jsonBuffer.length() - 1, "\""
                + "timeInfo" + "\":" + pageBuffer.toString() + ",");

        jsonBuffer.insert(jsonBuffer.length() - 1, "\""
                + "eventInfo" + "\":" + eventBuffer.toString() + ",");

        jsonBuffer.insert(jsonBuffer.length() - 1, "\""
                + "connectionInfo" + "\":" + connectionBuffer.toString() + ",");
        jsonBuffer.insert(jsonBuffer.length() - 1, "\""
                + "exception" + "\":" + exceptionBuffer.toString());

        // The string is captured before the reset, because resetSession builds a new collector
        // whose constructor replaces these static buffers.
        jsonStr = jsonBuffer.toString();

        if (isReset) {
            DataCollector.getInstance(context).resetSession();
        }

        return jsonStr;
    }

    public void reset() {
        pageBuffer = new StringBuffer(); // time
        pageBuffer.append("[]");
        eventBuffer = new StringBuffer(); // event buffer
        eventBuffer.append("[]");

        connectionBuffer = new StringBuffer(); // connection buffer
        connectionBuffer.append("[]");

        deviceBuffer = new StringBuffer(); // dev buffer
        deviceBuffer.append("{}");

        exceptionBuffer = new StringBuffer(); // exception buffer
        exceptionBuffer.append("[]");

        jsonBuffer = new StringBuffer(); // final json
        jsonBuffer.append("{}");
    }

    /**
     * The size counts characters across the five buffers, not bytes. The total returned is
     * measured before any reset triggered by the threshold.
     */
    public int estimateSize() {
        int currentSize = exceptionBuffer.length() +
                pageBuffer.length() + eventBuffer.length() + deviceBuffer.length() + connectionBuffer.length();

        // if currentSize > 10K  upload the message of statics , and clear the Collector session
        if (currentSize > 10240) {
            //upload Immediately
            try {
                // Relies on StatisticsAgent.appContext, which is set only by StatisticsAgent.init.
                JSONObject json = new JSONObject(buildJson(StatisticsAgent.appContext,true));
                DataUploader.getInstance().uploadAsync(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return currentSize;

    }
}
