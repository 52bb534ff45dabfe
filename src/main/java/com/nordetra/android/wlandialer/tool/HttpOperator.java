/*
 * Holds server base addresses, endpoint URLs built from them when the class loads, and dotted
 * operation-name strings.
 */
package com.nordetra.android.wlandialer.tool;

public class HttpOperator {

    /**
     * HTTP_URL, HTTP_SITE, HTTP_SITE_ENCRYPT, EnCryption_URL, HTTP_BALANCE_TIME_URL and
     * UPDATE_SITE are all built from HOST, so changing HOST moves all six. FORMAL_HOST and
     * TEST_HOST feed none of the URLs defined here.
     */
    public static final String HOST = "http://203.0.113.10";
    public static final String FORMAL_HOST = "http://203.0.113.10";
    public static final String TEST_HOST = "http://203.0.113.11:9191";
    /**
     * Base for the two hotspot query endpoints only.
     */
    public static final String VNET_HOST = "https://hotspot-api.example";
    public static final String HOSTDETAIL_URL = VNET_HOST + "/QueryWiFiHotDetail.ashx";
    public static final String WIFIHOST_URL = VNET_HOST + "/QueryWiFiHot.ashx";

    /**
     * HTTP_URL and HTTP_SITE resolve to the same string.
     */
    public static final String HTTP_URL = HOST + "/wlanapi/twexpservice";

    /**
     * Operation names are case-sensitive strings. For example, USER_REG differs in case from
     * HttpTagConstant.TW_USER_REG, so equals between them returns false.
     */
    public static final String GET_BALANCE_OP = "get.Balance";

    public static final String UPDATE_TEST_HOTST = "http://203.0.113.12:6001";

    /**
     * Format string for String.format with three %s slots, filled in order with the access token,
     * the consumer key and the open id.
     */
    public static final String QQ_USER_INFO_SITE = "https://graph.qq.com/user/get_simple_userinfo?access_token=%s&oauth_consumer_key=%s&openid=%s&format=json";


    public static final String EXCHANGE_GOODS_OP = "tw.Exchange";

    public static final String EXCHANGE_OP = "tw.Goods.List";

    public static final String RESET_PASSWORD_OP = "reset.pwd";

    public static final String EARNBEAN_OP = "tw.make.point";

    public static final String SIGN_BANNER_OP = "tw.user.signin";

    public static final String FEEDBACK_OP = "tw.user.comment";

    public static final String SHARECONTENT_OP = "tw.share.content";

    public static final String ACTION_USER_OP = "tw.action.record";

    public static final String HTTP_SITE = HOST + "/wlanapi/twexpservice";
    public static final String HTTP_SITE_ENCRYPT = HOST + "/wlanapi/tweservice";
    public static final String EnCryption_URL = HOST + "/wlanapi/eservice";
    public static final String HTTP_BALANCE_TIME_URL = HOST + "//wlanapi/WlanSignServer.fcgi";

    public static final String UPDATE_SITE = HOST + "/wlanapi/twupdater";

    public static final String MAIN_FLASHAD = "open.Adv";

    public static final String USER_REG = "tw.User.Reg";

    public static final String USER_LOGIN = "tw.User.Login";

    public static final String GET_USER_INFO = "tw.user.info";

    public static final String UPDATE_USER_INFO = "tw.Perfect.Info";

    public static final String GET_SMS = "tw.Get.SMS";

    public static final String NOTICE = "tw.SCD.Notice";

    public static final String HEART_OP = "tw.Heart.SCDinfo";

    public static final String GET_CARD = "tw.Card.ForSCD";

    public static final String GET_CARD_LIFE = "card.life";

    public static final String POST_INSTALL_APP = "tw.record.installapp";

    public static final String GET_POP_AD_OP = "pop.ads";

    public static final String CONP_AD = "q.conpageactads";

    public static final String DATASDK_POLICY = "get.log.policy";

    // Find Content
    public static final String FIND_RECOMMAND = "tw.Client.Rec.Data";

    public static final String FIND_TITLES = "tw.Client.Tab.Data";

    public static final String CHANGE_NEWS = "tw.News.Switch.Data";

    public static final String BSSID_QUALITY = "get.bssid.quality";
}
