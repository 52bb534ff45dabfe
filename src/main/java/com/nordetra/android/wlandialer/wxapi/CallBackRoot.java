/*
 * Empty marker interface that WeChatCallBack extends; it declares no methods.
 */
package com.nordetra.android.wlandialer.wxapi;

public interface CallBackRoot {

}
