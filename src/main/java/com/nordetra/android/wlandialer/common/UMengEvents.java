/*
 * Declares analytics-style string keys as public static final fields, grouped under section
 * comments such as ad, share, left_slide_menu, wifi_wlan, wlan_model, user_page_model, Earn And
 * Exchange and main_new_page. Many values end in _click, _show, _success or _failure, and most are
 * the field name in lower case, though a few keep mixed case or are spelled differently from their
 * field. The class has no methods and no mutable state. Each field is a compile-time constant, so
 * javac copies its value into every class that reads it, and a changed value only reaches classes
 * that are recompiled.
 */
package com.nordetra.android.wlandialer.common;

/**
 * Holds only constant String fields; an instance made through the implicit public constructor
 * carries no state.
 */
public class UMengEvents {

//	ad
	public static final String AD_CLICK = "ad_click";
	public static final String AD_SHOW = "ad_show";
	public static final String FREE_CLICK = "free_click";
	public static final String APP_CLICK = "app_click";
	public static final String AUTOLOGOUT_CLICK = "autologout_click";
	
//	main_page_model
	public static final String SHARE_CLICK = "share_click";
	/**
	 * The value keeps START in upper case while the rest of the block is lower case; string
	 * matching is case sensitive, so "share_start_click" would count as a different key.
	 */
	public static final String SHARE_START_CLICK = "share_START_click";
	public static final String GET_CLICK = "get_click";
	
//	share
	public static final String WEIXIN_FRIEND_CLICK = "weixin_friend_click";
	public static final String WEIXIN_CLICK = "weixin_click";
	public static final String QQZONE_CLICK = "qqzone_click";
	public static final String SINA_CLICK = "sina_click";
	public static final String QQ_CLICK = "qq_click";
	public static final String EMAIL_SHARE_CLICK = "email_share_click";
	public static final String SMS_SHARE_CLICK = "sms_share_click";
	public static final String OTHER_SHARE_CLICK = "other_share_click";
	
//	left_slide_menu
	public static final String NEW_ACTION_CLICK = "new_Action_click";
	public static final String HOT_POINT_CLICK = "hot_point_click";
	public static final String NOTICE_CLICK = "notice_click";
	public static final String BREVITY_CLICK = "brevity_click";
	/**
	 * A key separate from BREVITY_CLICK, so the long-press variant is counted apart from the plain
	 * click.
	 */
	public static final String BREVITY_LONG_CLICK = "brevity_long_click";
	public static final String UPDATE_VERSION_CLICK = "update_version_click";
	public static final String HELP_CLICK = "help_click";
	public static final String ABOUT_CLICK = "about_click";
	public static final String FEEDBACK_SUBMIT_CLICK = "feedback_submit_click";
	
//	wifi_wlan
	public static final String WIFI_LIST_CLICK = "wifi_list_click";
	public static final String WIFI_MAP_CLICK = "wifi_map_click";
	public static final String CONN_SWITCHBTN_CLICK = "conn_switchbtn_click";
	public static final String CONN_WIFI_CLICK = "conn_wifi_click";
	public static final String WIFI_NOTICE_CLICK = "wifi_notice_click";
	public static final String HUODONGOTHER_CLICK = "huodongother_click";
	public static final String TANSUO_TAB_CLICK = "tansuo_tab_click";
	public static final String RENREN_CLICK  = "renren_click";
	public static final String TENCENT_CLICK ="tencent_click";
	public static final String SONG_CLICK = "song_click";
	public static final String FREEMOVIE_CLICK = "freemovie_click";
	public static final String MOVIE_CLICK = "movie_click";
	public static final String JIFENQIANGOTHER_CLICK = "jifenqiangother_click";
	public static final String QIANDAO_CLICK = "qiandao_click";
	public static final String DUIHUAN_CLICK = "duihuan_click";
	public static final String TOAPP_LIST_CLICK = "toapp_list_click";
	/**
	 * The field name has CONNC while the value is "to_connclient_click"; callers must use the
	 * field name as spelled, and the value is what is recorded.
	 */
	public static final String TO_CONNCCLIENT_CLICK = "to_connclient_click";
	public static final String TO_CONNNET_CLICK = "to_connnet_click";
	public static final String TANSUO_APP_CLICK = "tansuo_app_click";
	
//	wifi_wlan_map
	public static final String SHORTCUT_CLICK = "shortcut_click";
	public static final String WIFI_DETAIL_CLICK = "wifi_detail_click";
	public static final String WIFI_DOWN_CLICK = "wifi_down_click";
	public static final String WIFI_DISTANCE_CLICK = "wifi_distance_click";
	
//	userinfo_model
	public static final String PAY_TIMECARD_CLICK = "pay_timecard_click";
	public static final String TIMEBEAN_DETAIL_CLICK = "timebean_detail_click";
	public static final String WANSHAN_CLICK = "wanshan_click";
	public static final String BUYCARD_CLICK = "buycard_click";
	public static final String CARDLIST_CLICK = "cardlist_click";
	
//	wlan_model
	public static final String TENMIN_CLICK = "tenmin_click";
	public static final String SHOW_PW_CLICK = "show_pw_click";
	public static final String SHOW_PPPOE_CLICK = "show_pppoe_click";
	public static final String GET_PASSWORD_CLICK = "get_password_click";
	public static final String MOBILE_DATA_CLICK = "mobile_data_click";
	public static final String WIFI_DATA_CLICK = "wifi_data_click";
	public static final String WLANCONNECT_CLICK = "wlanconnect_click";
	public static final String WLANDISCONNECT_CLICK = "wlandisconnect_click";
	/**
	 * From here to DUIHUANSUCCESS the values record outcomes rather than taps, and most run words
	 * together without underscores.
	 */
	public static final String CREATORDERSUCCESS = "creatordersuccess";
	public static final String WLANCONNECTFINDURLSUCCESS = "wlanconnectfindurlsuccess";
	public static final String WLANCONNECTSUCCESS = "wlanconnectsuccess";
	public static final String WLANDISCONNECTSUCCESS = "wlandisconnectsuccess";
	/**
	 * The field name has an underscore that the value "paysuccess" lacks; the same holds for
	 * PAY_FAILURE and "payfailure".
	 */
	public static final String PAY_SUCCESS = "paysuccess";
	public static final String PAY_FAILURE = "payfailure";
	public static final String TENMINSUCCESS = "tenminsuccess";
	public static final String SONGSUCCESS = "songsuccess";
	public static final String SHORTCUT_SUCCESS = "shortcut_success";
	public static final String DUIHUANSUCCESS = "duihuansuccess";
	public static final String DOU_RULE_CLICK = "dou_rule_click";
	public static final String DOU_USING_CLICK = "dou_using_click";
	public static final String LL_DOU_CLICK = "ll_dou_click";
	/**
	 * The value "chinaNet_autologin_click" keeps a capital N; the casing is part of the key.
	 */
	public static final String CHINANET_AUTOLOGIN_CLICK = "chinaNet_autologin_click";
	public static final String CHUKONG_CLICK = "chukong_click";
	public static final String DIANLE_CLICK = "dianle_click";
	public static final String YOUMI_CLICK = "youmi_click";
	
//	user_page_model
	public static final String ADD_ACCOUNT_CLICK  = "add_account_click";
	public static final String EDIT_COMPLETE_CLICK  = "edit_complete_click";
	public static final String DELETE_ACCOUNT_CLICK  = "delete_account_click";
	
	/**
	 * A run of keys after the user_page_model block with no heading of its own, mixing account,
	 * exchange-dialog, login, ad, connection and SMS keys.
	 */
	public static final String SAVE_ACCOUNT_CLICK  = "save_account_click";
	public static final String CANCEL_EXCHANGE_DIALOG  = "cancel_exchange_dialog";
	public static final String CLICK_EXCHANGE_LLK  = "click_exchange_llk";
	public static final String CLICK_EXCHANGE_SCK  = "click_exchange_sck";
	public static final String CLICK_EXCHANGE_SW  = "click_exchange_sw";
	public static final String CLICK_EXCHANGE_BUY_TIME_CARD  = "click_exchange_buy_time_card";
	public static final String CLICK_EXCHANGE_DIALOG  = "click_exchange_dialog";
	public static final String CLICK_QQ_LOGIN  = "click_qq_login";
	public static final String CLICK_WECHAT_LOGIN  = "click_wechat_login";
	public static final String BUY_CLICK  = "buy_click";
	public static final String TENMIN_SHOW  = "tenmin_show";
	public static final String SHOW_FLOAT_AD  = "show_float_ad";
	public static final String GOTO_FLOAT_AD  = "goto_float_ad";
	public static final String RETRY_TO_CONNECT_TIME  = "retry_to_connect_time";
	/**
	 * Success, failure and timeout are three distinct keys, so each outcome of the same attempt is
	 * counted separately.
	 */
	public static final String CHARGE_LOGIN_CHINANET_SUCCESS  = "charge_login_chinanet_success";
	public static final String CHARGE_LOGIN_CHINANET_FAILURE  = "charge_login_chinanet_failure";
	public static final String CHARGE_LOGIN_CHINANET_TIMEOUT  = "charge_login_chinanet_timeout";
	public static final String LEAD_CLICK  = "lead_click";
	public static final String CLICK_TO_GET_CONNECT_SMS  = "click_to_get_connect_sms";
	public static final String GET_CONNECT_SMS_SUCCESS = "get_connect_sms_success";
	public static final String SEND_CONNECT_SMS_SUCCESS  = "send_connect_sms_success";
	public static final String SEND_CONNECT_SMS_FAILURE  = "send_connect_sms_failure";
	public static final String IMG_OPENSTART_CLICK  = "img_openstart_click";
	
	/**
	 * A second unheaded group of account keys; DELETE_ACCOUNT_SUCCESS records the result, while
	 * DELETE_ACCOUNT_CLICK above records the tap.
	 */
	public static final String EDIT_ACCOUNT_CLICK  = "edit_account_click";
	public static final String CLEAR_ACCOUNT_CLICK  = "clear_account_click";
	public static final String DELETE_ACCOUNT_SUCCESS  = "delete_account_success";
	
//Earn And Exchange
	public static final String TELECOM_OPERATORS_CLICK = "telecom_operators_click";
	public static final String MAP_CLICK = "map_click";
	/**
	 * Despite its _click suffix, the value "buysuccess_click" is one fixed key and is not built
	 * from separate parts.
	 */
	public static final String BUYSUCCESS_CLICK = "buysuccess_click";
	public static final String SHOW_MY_TICKETS = "show_my_tickets";
	public static final String SHOW_MY_BEANS = "show_my_beans";
	public static final String SHOW_EXCHANGE_TAB = "show_exchange_tab";
	public static final String SHOW_EARN_TAB = "show_earn_tab";
	public static final String CLICK_EARN_BEAN_APP_MALLS = "click_earn_bean_app_malls";
	public static final String CLICK_EARN_BEAN_APPS = "click_earn_bean_apps";
	public static final String CLICK_EARN_BEAN_MORE = "click_earn_bean_more";
	/**
	 * Each fetch has a _SUCCESS and a _FAILURE key, so both outcomes of one request are counted
	 * separately.
	 */
	public static final String GET_EARN_INFO_SUCCESS = "get_earn_info_success";
	public static final String GET_EARN_INFO_FAILURE = "get_earn_info_failure";
	public static final String GET_FIND_INFO_SUCCESS = "get_find_info_success";
	public static final String GET_FIND_INFO_FAILURE = "get_find_info_failure";
	public static final String SHOW_EXCHANGE_SUCCESS_DIALOG = "show_exchange_success_dialog";
	public static final String GET_EXCHANGE_INFO_SUCCESS = "get_exchange_info_success";
	public static final String GET_EXCHANGE_INFO_FAILURE = "get_exchange_info_failure";
	public static final String SHOW_EXCHANGE_DIALOG = "show_exchange_dialog";
	public static final String DOWNLOAD_EARN_BEAN_APP = "download_earn_bean_app";
	public static final String DOWNLOAD_THE_QUANTITY = "download_the_quantity";
	public static final String GET_REDPAPER_SUCCESS = "get_redpaper_success";
	public static final String CLICK_DEV_APP = "click_dev_app";
	public static final String SHOW_FIX_WIFI_DIALOG = "show_fix_wifi_dialog";
	public static final String CLICK_FIX_WIFI_DIALOG = "click_fix_wifi_dialog";
	public static final String CLICK_TO_BUY_DIALOG = "click_to_buy_dialog";
	public static final String SHOW_GO_TO_BUY_DIALOG = "show_go_to_buy_dialog";
	public static final String CLICK_TO_EARN_DIALOG = "click_to_earn_dialog";
	public static final String SHOW_GO_TO_EARN_DIALOG = "show_go_to_earn_dialog";
	public static final String CLICK_HINT_DIALOG = "click_hint_dialog";
	public static final String SHOW_HINT_DIALOG = "show_hint_dialog";
	public static final String QUIT_SYS_CLICK = "quit_sys_click";
	public static final String QUITSYS_SUCCESS_CLICK = "quitsys_success_click";
	/**
	 * The value "click_NEWS_ICON" is partly upper case; the exact casing must be kept.
	 */
	public static final String CLICK_NEWS_ICON = "click_NEWS_ICON";
	public static final String CLICK_BANNER_AD = "click_banner_ad";
	public static final String CLICK_FLASH_AD = "click_flash_ad";
//main_new_page
	public static final String SHOW_CONNECT_AD = "show_connect_ad";
	public static final String CLICK_FREE_LOGIN_CHINANET  = "click_free_login_chinanet";
	public static final String CHINANET_AP2_CLICK  = "chinanet_ap2_click";
	public static final String CLICK_LOGOUT_CHINANET  = "click_logout_chinanet";
	public static final String CLICK_NORMAL_LOGIN  = "click_normal_login";
	public static final String CLICK_REGISTER_LOGIN  = "click_register_login";
	public static final String OPEN_3G_CLICK  = "open_3g_click";
	public static final String CLICK_OTHER_LOGIN_CHINANET  = "click_other_login_chinanet";
	public static final String CLICK_PHONE_LOGIN_CHINANET  = "click_phone_login_chinanet";
	public static final String DELETE_OAUTH  = "delete_oauth";
	/**
	 * This value and TO_CHOOSECITY_SUCCESS share the camel-case "chooseCity", and both must keep
	 * it.
	 */
	public static final String TO_CHOOSECITY_CLICK  = "to_chooseCity_click";
	public static final String TO_CHOOSECITY_SUCCESS  = "to_chooseCity_success";
	public static final String BUG_PAGE_BACK  = "bug_page_back";
	public static final String WHAT_PAGE_SERVICE = "what_page_service";
	
}
