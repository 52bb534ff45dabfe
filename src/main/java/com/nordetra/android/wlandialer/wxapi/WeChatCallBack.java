/*
 * Callback contract for WeChat SDK traffic: implementers receive incoming BaseReq requests and
 * BaseResp responses.
 */
package com.nordetra.android.wlandialer.wxapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信回调接口
 *
 */
public interface WeChatCallBack extends CallBackRoot{

	void onRequest(BaseReq baseReq);

	void onResponse(BaseResp baseResp);


}
