/* Stand-in: the WeChat SDK's response base type (no WeChat here). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
