/* Stand-in: the WeChat SDK's API factory (no WeChat here). Its API reaches no WeChat app: sendReq sends nothing
 * and answers false, so a pay request is never paid. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
