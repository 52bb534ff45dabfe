/*
 * Holds the string tags for login, registration, SMS code, password reset, token check and
 * third-party login requests.
 */
package com.nordetra.android.wlandialer.tool;

/**
 * TW_RESET_GET_SMS and TW_GET_SMS hold the same value, so comparing a tag against them cannot tell
 * the two apart.
 */
public class HttpTagConstant {

    // 通过手机号+密码类型登陆接口
    public static final String TW_USER_LOGIN = "tw.User.Login";
    // 用户注册接口
    public static final String TW_USER_REG = "tw.user.reg";

    // 获取验证接口
    public static final String TW_RESET_GET_SMS = "tw.get.sms";

    // 获取验证接口
    public static final String TW_GET_SMS = "tw.get.sms";
    // 重置密码接口
    public static final String TW_RESET_PASSWORD = "reset.pwd";

    public static final String TW_TOKEN_CHECK = "tw.Token.Check";

    // QQ登陆
    public static final String QQ_LOGIN = "qq.login";
    // QQ获取用户信息
    public static final String QQ_USER_INFO = "qq.userinfo";

    // 微信获取OPENID
    public static final String WEIXIN_OPENID = "weixin.openid";

    // 微信登陆
    public static final String WEIXIN_LOGIN = "weixin.login";

    // 微信获取用户信息
    public static final String WEIXIN_USER_INFO = "weixin.userinfo";
}
