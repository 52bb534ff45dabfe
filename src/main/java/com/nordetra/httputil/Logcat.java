/*
 * Log sink for the HTTP layer; log has an empty body, so nothing is printed.
 */
package com.nordetra.httputil;

public class Logcat {

	public static void log(String log) {
	}
}
