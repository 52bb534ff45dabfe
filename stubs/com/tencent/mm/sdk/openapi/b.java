/* Stand-in: the WeChat SDK's answer to a request, under its ProGuard name (no WeChat here); a is its code, 0 for
 * success. */
package com.tencent.mm.sdk.openapi;

public class b {
	/** The extra of a callback intent that holds the code. */
	public static final String EXTRA_CODE = "standin.wechat.code";
	public final int a;

	public b(int code) {
		a = code;
	}
}
