/*
 * Sums the received and sent byte counters that /proc/net/dev lists for every line containing
 * "wlan" or "eth"; getTotalWifiFlow adds the two totals that getWifiFlow returns.
 */
package com.nordetra.android.wlandialer.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FlowMonitorUtils {
	private final static String DEV_FILE = "/proc/net/dev";

	public static long getTotalWifiFlow() {
		long[] dataFlow = getWifiFlow();
		return dataFlow[0] + dataFlow[1];
	}

	public static long[] getWifiFlow() {
		FileInputStream fin = null;
		BufferedReader read = null;
		long[] dataFlow = new long[] { 0, 0 };
		try {
			fin = new FileInputStream(DEV_FILE);
			read = new BufferedReader(new InputStreamReader(fin));
			String strLine = "";
			while ((strLine = read.readLine()) != null) {
				if (strLine.contains("wlan") || strLine.contains("eth")) {
					String[] strAttr = strLine.split(":");
					// A line without exactly one colon ends the whole scan, not just that line, so
					// later interfaces are not counted.
					if (strAttr.length != 2) {
						break;
					}
					String strData = strAttr[1];
					String[] strDatas = strData.split(" ");
					// j counts only non-empty tokens because the columns are padded with runs of
					// spaces; "1000 10 0 0 0 0 0 0 2000 20" gives received 1000 at j 0 and sent
					// 2000 at j 8.
					for (int i = 0, j = 0; i < strDatas.length; i++) {
						if (strDatas[i].length() > 0) {
							if (j == 0) {
								// 接收字节数
								dataFlow[0] += Long.parseLong(strDatas[i]);
								j++;
							} else if (j == 8) {
								// 发送字节数
								dataFlow[1] += Long.parseLong(strDatas[i]);
								break;
							} else {
								j++;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure, such as a non-numeric field, returns whatever sums were gathered before
			// it.
			LogTool.e(ex);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
				}
			}
			if (read != null) {
				try {
					read.close();
				} catch (IOException e) {
				}
			}
		}
		return dataFlow;
	}

}
