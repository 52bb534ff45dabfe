/* Stand-in: the WeChat SDK's request base type (no WeChat here). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
