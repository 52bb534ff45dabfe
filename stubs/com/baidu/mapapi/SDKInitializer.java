/* Stand-in for the Baidu map SDK (a map renderer): the plain map stand-in needs no initialising. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
