/*
 * Accumulates statistics as hand-built JSON text in static buffers that every instance shares, one
 * buffer per kind: stay times, clicks, Wi-Fi connections, device entries and exceptions. init must
 * run first, because it creates each buffer as an empty array or object. Each add method inserts
 * an element before the closing bracket and then calls logSize, which posts the combined payload
 * once the buffers pass 10240 characters.
 */
package com.nordetra.sdk;

import android.content.Context;

import com.nordetra.data.ClickEventData;
import com.nordetra.data.ExceptionData;
import com.nordetra.data.TimeStayData;
import com.nordetra.data.WifiConnectionData;
import com.nordetra.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装json数据格式
 *
 */
public class FormatJson {

	/**
	 * Each buffer ends in its closing bracket, and inserts go at length-1, so the text stays a
	 * complete array or object.
	 */
	private static StringBuffer timeData;
	private static StringBuffer clickEventData;
	private static StringBuffer connectionInfo;
	private static StringBuffer deviceInfo;
	private static StringBuffer exceptionInfo;
	private static StringBuffer allData; // 总的json数据,上传到服务器

	public void init() {
		timeData = new StringBuffer("[]");
		clickEventData = new StringBuffer("[]");
		connectionInfo = new StringBuffer("[]");
		deviceInfo = new StringBuffer("{}");
		exceptionInfo = new StringBuffer("[]");
		allData = new StringBuffer("{}");
	}

	/**
	 * 缓存页面停留时间与时间戳
	 * 
	 * @param value
	 * @return
	 */
	public int addTime(TimeStayData value) {
		// Length 2 means only the brackets are present, so the first element goes in without a
		// leading comma. After one add the text is [{...}], and the next insert starts with a
		// comma.
		if (timeData.length() == 2) {
			inserTimeStatics("", value);
		} else {
			inserTimeStatics(",", value);
		}
		return logSize();
	}

	/**
	 * 缓存页面事件点击的数据
	 * 
	 * @param value
	 * @return
	 */
	public int addEvent(ClickEventData value) {
		if (clickEventData.length() == 2) {
			inserEventStatics("", value);
		} else {
			inserEventStatics(",", value);
		}
		return logSize();
	}

	/**
	 * 缓存页面的连接wifi时数据
	 * 
	 * @param value
	 * @return
	 */
	public int addConnectionInfo(WifiConnectionData value) {
		if (connectionInfo.length() == 2) {
			inserEventConnectionInfo("", value);
		} else {
			inserEventConnectionInfo(",", value);
		}
		return logSize();
	}

	/**
	 * 缓存手机设备信息
	 * 
	 * @param mac
	 * @param value
	 * @return
	 */
	public int addDeviceInfo(String mac, String value) {
		// Device info is an object, not an array. Each call adds a "mac":"value" pair, and a
		// repeated mac adds a second pair with the same key.
		if (deviceInfo.length() == 2) {
			inserDeviceStatics("", mac, value);
		} else {
			inserDeviceStatics(",", mac, value);
		}
		return logSize();
	}

	public int addExceptionInfo(ExceptionData value) {
		if (exceptionInfo.length() == 2) {
			inserException("", value);
		} else {
			inserException(",", value);
		}
		return logSize();
	}

	private void inserDeviceStatics(String d, String mac, String value) {
		deviceInfo.insert(deviceInfo.length() - 1, d + "\"" + mac + "\":\"" + value + "\"");
	}

	private void inserEventConnectionInfo(String d, WifiConnectionData value) {
		// SSID, BSSID and account pass through JSONObject.quote, which escapes them. ip,
		// coordinates and action name are wrapped in plain quotes, and rssi, code and actionway
		// are bare numbers. ts is the time of this insert, not a value from the data object.
		connectionInfo.insert(connectionInfo.length() - 1,
				d + "{\"ssid\":" + JSONObject.quote(String.valueOf(value.getSsid())) + "," + "\"bssid\":"
						+ JSONObject.quote(String.valueOf(value.getBssid()))
						+ "," + "\"ip\":" + "\"" + value.getIp() + "\"" + "," + "\"rssi\":" + value.getRssi() + ","
						+ "\"longitude\":" + "\"" + value.getLongitude() + "\"" + "," + "\"latitude\":" + "\""
						+ value.getLatitude() + "\"" + "," + "\"actionname\":" + "\"" + value.getActionname() + "\""
						+ "," + "\"code\":" + value.getCode() + "," + "\"ts\":" + System.currentTimeMillis() + ","
						+ "\"account\":" + JSONObject.quote(String.valueOf(value.getAccount())) + "," + "\"actionway\":"
						+ value.getActionway() + "}");
	}

	private void inserEventStatics(String d, ClickEventData value) {
		// clickType is written without quotes, so it must be valid JSON on its own, such as a
		// number, for the later JSONObject parse to succeed.
		clickEventData.insert(clickEventData.length() - 1, d + "{\"ct\":" + value.getClickType() + ",\"lc\":\""
				+ value.getClickLocation() + "\"" + ",\"stid\":\"" + value.getClickEventId() + "\"," + "\"ts\":"
				+ value.getClickTimeStamp() + "}");
	}

	private void inserException(String d, ExceptionData value) {
		exceptionInfo.insert(exceptionInfo.length() - 1, d + "{\"name\":" + JSONObject.quote(String.valueOf(value.getName()))
				+ ",\"reason\":" + JSONObject.quote(String.valueOf(value.getException())) + ",\"ts\":"
				+ value.getTimeStamp() + "}");
	}

	private void inserTimeStatics(String d, TimeStayData value) {
		timeData.insert(timeData.length() - 1, d + "{\"page\":" + "\"" + value.getPage() + "\"" + ",\"sts\":"
				+ value.getStartTime() + "," + "\"ets\":" + value.getEndTime()
				+ "}");
	}

	/**
	 * 计算缓存数据大小, 超过上限时上传
	 * 
	 * @return 缓存数据大小
	 */
	public int logSize() {
		int dataSize = 0;
		// Counts the characters of the five buffers, leaving out allData; five untouched buffers
		// give 2+2+2+2+2 = 10.
		dataSize = exceptionInfo.length() + timeData.length() + clickEventData.length() + deviceInfo.length()
				+ connectionInfo.length();
		// Past 10240 characters, the full payload is built with isExit true, parsed and posted; a
		// parse failure only prints the stack trace.
		if (dataSize > 1024 * 10) {
			try {
				HttpUtil.getInstance().sendDataByPost(new JSONObject(getJsonString(NordetraStatistics.mContext, true)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dataSize;
	}

	/**
	 * 获取json数据
	 * 
	 * @param isExit
	 * @return 总的json数据
	 */
	synchronized public String getJsonString(Context mContext, boolean isExit) {
		// allData is cleared and rebuilt on each call. With nothing added, the result is
		// {"deviceInfo":{},"timeInfo":[],"eventInfo":[],"connectionInfo":[],"exception":[]}.
		// synchronized stops two callers from interleaving the rebuild on one instance.
		allData.delete(0, allData.length());
		allData.append("{}"); // jsonObject输入
		allData.insert(allData.length() - 1,
				"\"deviceInfo\":" + deviceInfo.toString() + "," + "\"timeInfo\":" + timeData.toString() + ","
						+ "\"eventInfo\":" + clickEventData.toString() + "," + "\"connectionInfo\":"
						+ connectionInfo.toString() + "," + "\"exception\":" + exceptionInfo.toString());
		String _data = allData.toString();
		// The session calls happen after the text is captured, so they do not change the returned
		// string.
		if (isExit) {
			SessionTime.getInstance(mContext);
			SessionTime.setSessionNull();
		}
		return _data;
	}
}
