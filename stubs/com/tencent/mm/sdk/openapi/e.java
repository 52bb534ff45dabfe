/* Stand-in: the WeChat SDK's handler of the answers WeChat sends back, under its ProGuard name (no WeChat here). */
package com.tencent.mm.sdk.openapi;

public interface e {
	void a(b resp);
}
