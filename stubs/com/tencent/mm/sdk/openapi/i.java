/* Stand-in: the WeChat SDK's API factory of its share part, under its ProGuard name (no WeChat here). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class i {
	public static d a(Context context, String appId) {
		return new d();
	}
}
