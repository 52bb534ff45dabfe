/*
 * Singleton helper for Wi-Fi and location tasks: it reads the current connection, builds and
 * enables WifiConfiguration objects, and classifies SSIDs against hotspot lists parsed from two
 * asset XML files. The first getInstance call builds the instance, which keeps that call's Context
 * and parses both lists once. Later lookups reuse the lists and re-parse a list only when its
 * field is null. A typical flow is getConnectedWifiSSID feeding getAccountFormat and
 * convertToFinalAccount, or connectToPublicHotspot calling getConfig, addNetwork and enableNetwork
 * in that order. Errors inside these methods are mostly logged through LogTool and turned into
 * empty or false results.
 */
package com.nordetra.android.wlandialer.tool;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.wifi.AccessPoint;
import com.nordetra.android.wlandialer.wifi.Account;
import com.nordetra.android.wlandialer.wifi.HotspotInfo;
import com.nordetra.android.wlandialer.wifi.RoamingAPI;
import com.nordetra.android.wlandialer.wifi.WifiPanelState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * WiFi 相关功能
 */
public class WifiTool {

	/**
	 * Obtained once in the constructor; every Wi-Fi call below goes through it, so a failed
	 * constructor leaves it null.
	 */
	private WifiManager mWifiManager;
	private Context mContext;
	private String mLastConnectedSSID = "";
	/**
	 * Entries from nordetra.xml, searched by exact SSID for account formats and support flags;
	 * starts as an empty list, so a failed parse leaves it empty rather than null.
	 */
	private ArrayList<HotspotInfo> mHotspotInfos = new ArrayList<HotspotInfo>();
	/**
	 * Entries from the operator map, where an SSID beginning with "^" is treated as a regular
	 * expression.
	 */
	private ArrayList<HotspotInfo> mOpHotspotInfos = new ArrayList<HotspotInfo>();
	/**
	 * volatile so the double-checked locking in getInstance never publishes a half-built instance
	 * to another thread.
	 */
	private volatile static WifiTool instance;
	public static final boolean DBG = false;
	public static final String TAG = "WiFiTool";
	public static final int TIME_CARD_LENGTH = 12;
	public static final int PHONE_NO_LENGTH = 11;
	private static final String ACCOUNT_KEY = "AAA";
	private static final String ATTRIBUTE = "ProvinceID";
	private static final String CHINANET_EDU = "ChinaNet-EDU";
	public static final String CHINA_TELECOM = "China_Telecom";
	public static final String SUPPORT_HOTSPOT_MAP_FILE = "nordetra.xml";
	public static final String OPERATOR_MAP_FILE = "nordetra_operator_wifi_map.xml";

	/**
	 * Parses both asset files in turn with one parser object; an unexpected exception is logged
	 * and leaves any unparsed list at its empty default.
	 */
	private WifiTool(Context context) {
		try {
			mContext = context;
			mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			// 初始化热点列表
			parseHotspotXML p = new parseHotspotXML(mContext);
			mHotspotInfos = p.parseXML(SUPPORT_HOTSPOT_MAP_FILE);
			mOpHotspotInfos = p.parseXML(OPERATOR_MAP_FILE);

		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	/**
	 * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
	 * and the second check inside the lock stops two threads from both constructing it. Only the
	 * first caller's Context is kept; later contexts are checked for null and then ignored.
	 */
	public static WifiTool getInstance(Context context) {

		if (context == null)
			throw new IllegalArgumentException("the context must be not null !!!");
		if (instance == null) {
			synchronized (WifiTool.class) {
				if (instance == null) {
					instance = new WifiTool(context);
				}
			}
		}

		return instance;

	}

	public WifiManager getWiFiManager() {
		return mWifiManager;
	}

	/**
	 * GPS是否打开
	 */
	public static boolean isGPSEnable(Context context) {
		LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		// Checks the GPS provider only, so network-based location being on still gives false.
		boolean isEnable = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		return isEnable;
	}

	/**
	 * 打开GPS设置页面
	 */
	public static void openGPS(Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Needed because the Context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// The location settings activity may not be found.
			// In that case show the general settings.
			intent.setAction(Settings.ACTION_SETTINGS);
			// The same intent is reused with the general settings action; if that also fails the
			// call silently does nothing.
			try {
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 连接到指定的Wifi 方法中很多操作调用的WifiManager的接口， 需要权限android.Manifest.permission
	 * .CHANGE_WIFI_STATE，有可能会失败
	 * 
	 * @param config
	 * @return
	 */
	public int addNetwork(WifiConfiguration config) {
		// Per the WifiManager API this returns the new network id, or -1 when the framework
		// rejects the configuration.
		return mWifiManager.addNetwork(config);
	}

	// 直接使能指定pid 的热点 有可能导致无效
	public void enableNetwork(int pid, boolean directly) {
		// Passing true asks the framework to disable the other configured networks so this one is
		// attempted.
		mWifiManager.enableNetwork(pid, directly);
	}

	/**
	 * 得到当前连接的Wifi热点的SSID
	 */
	public String getConnectedWifiSSID() {
		String connectedWifiSSID;
		try {
			// AppTool.isWifiConnect gates the lookup; when it reports no Wi-Fi connection the
			// result is "" without touching WifiManager.
			if (AppTool.isWifiConnect(mContext)) {
				WifiInfo info = mWifiManager.getConnectionInfo();
				// 打印一下信息
				SupplicantState ss = info.getSupplicantState();
				NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());
				Log.d(TAG, "detail state is " + state);
				// The framework returns the SSID wrapped in quotes for UTF-8 names, so they are
				// stripped to compare with plain names from the XML lists.
				connectedWifiSSID = (info != null) ? removeDoubleQuotes(info.getSSID()) : "";
			} else {
				connectedWifiSSID = "";
			}
		} catch (Exception e) {
			LogTool.e(e);
			connectedWifiSSID = "";
		}
		return connectedWifiSSID;
	}

	/**
	 * Remove double quotes (") surrounding a WiFi name. This is
	 * necessary because some WiFi names (SSIDs) are represented by byte arrays
	 * that are not ASCII encoded, and returned by "WifiInfo#getSSID()," and
	 * additional non-Latin characters are present in the WiFi name. The WiFi
	 * name in this case must be included in double quotes. This utility method
	 * removes the double quotes from the beginning and end of the WiFi name.
	 */
	public static String removeDoubleQuotes(String string) {
		// Null and "" both map to "", so callers can compare the result without null checks.
		if ((TextUtils.isEmpty(string)) || (string == null)) {
			return "";
		}
		final int length = string.length();
		// Only a matched pair is removed: "\"Home\"" becomes "Home", while a lone "\"" (length 1)
		// or "Home\"" comes back unchanged.
		if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
			return string.substring(1, length - 1);
		}
		return string;

	}

	/**
	 * 连接到需要开放的Wifi 热点
	 * 
	 */

	public void connectToPublicHotspot(AccessPoint publicHotspot) {
		try {
			// Nothing is done when already connected to this SSID, which avoids re-adding or
			// re-enabling the current network.
			if (!publicHotspot.getSsidStr().equals(getConnectedWifiSSID())) {

				if (publicHotspot.getConfig() == null) {
					publicHotspot.setSummary(mContext.getString(R.string.wifi_is_connecting));
					/**
					 * 没有此mConfig，意味着是从未存在于当前Wifi配置表中的
					 */
					WifiConfiguration config = getConfig(publicHotspot, null);
					if (config != null) {
						WifiPanelState.update(WifiPanelState.PanelDetailState.CONNECTING);
						// 连接Wifi热点
						int pid = addNetwork(config); // HARD CALL,context must hold the
														// CHANGE_WIFI_STATE
														// permission!!!
						enableNetwork(pid, true);
					}
				} else {
					publicHotspot.setSummary(mContext.getString(R.string.wifi_is_connecting));
					WifiPanelState.update(WifiPanelState.PanelDetailState.CONNECTING);
					// 连接Wifi热点
					int pid = publicHotspot.getConfig().networkId; // HARD CALL,context
																	// must hold the
																	// CHANGE_WIFI_STATE
																	// permission!!!
					enableNetwork(pid, true);
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	/**
	 * 通过 access point 产生新的 wifiConfig
	 * 
	 * @param ap
	 * @param password
	 * @return
	 */
	public WifiConfiguration getConfig(AccessPoint ap, String password) {
		WifiConfiguration config = new WifiConfiguration();
		try {
			// Both branches quote the SSID; a saved access point also carries its existing
			// networkId so the config refers to the same stored network.
			if (!ap.isSaved()) {
				config.SSID = AccessPoint.convertToQuotedString(ap.getSsidStr());

			} else {
				config.SSID = AccessPoint.convertToQuotedString(ap.getSsidStr());
				config.networkId = ap.getConfig().networkId;
			}

			switch (ap.getSecurity()) {
			case 0: // no security
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;

			case 1: // WEP
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				if ((password != null) && (!TextUtils.isEmpty(password))) {
					int length = password.length();
					// WEP-40, WEP-104, and WEP-232
					if (length != 0) {
						// Hex keys of 10, 26 or 58 digits are stored raw; anything else, such as
						// "abcde", is stored quoted as "\"abcde\"" so the framework reads it as
						// ASCII text.
						if (((length == 10) || (length == 26) || (length == 58)) && (password.matches("[0-9A-Fa-f]*"))) {
							config.wepKeys[0] = password;
						} else {
							config.wepKeys[0] = '"' + password + '"';
						}
					}
				} else {
					// A WEP network without a password gives no usable config, so null is returned
					// and callers must check for it.
					config = null;
				}
				break;
			case 2: // PSK
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				if ((password == null) || (TextUtils.isEmpty(password))) {
					config = null;
					break;
				}
				// WPA-PSK
				if (password.length() != 0) {
					// Exactly 64 hex digits are taken as a raw pre-shared key; any other password,
					// for example "secret123", is quoted and treated as a passphrase.
					if (password.matches("[0-9A-Fa-f]{64}")) {
						config.preSharedKey = password;
					} else {
						config.preSharedKey = '"' + password + '"';
					}
				}
				break;
			// EAP falls through with only the SSID set, so a non-null config is returned without
			// any key management.
			case 3: // EAP
				// TODO to support 802.1x
				break;
			default:
				// Unknown security codes return null like a missing password.
				config = null;
				break;
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return config;
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public void setWifiEnabled(boolean enabled) {
		mWifiManager.setWifiEnabled(enabled);
	}

	/**
	 * assume the result put in the AAA region
	 */
	public String convertToFinalAccount(Account account) {
		String result = "";
		String format = getAccountFormat();
		// This is empty when not on Wi-Fi or when the current SSID is not listed in nordetra.xml.
		if (TextUtils.isEmpty(format)) {
			result = "";
		} else {
			result = format.replace(ACCOUNT_KEY, account.getAccountName());
			result = result.replace(ATTRIBUTE, account.getAttribute());
		}

		return result;
	}

	/**
	 * 获取当前连接热点特有的accountFormat，热点列表为空时重新初始化
	 * 
	 */
	public String getAccountFormat() {
		try {
			// 热点列表为空时重新解析
			if (mHotspotInfos == null) {
				mHotspotInfos = new parseHotspotXML(mContext).parseXML(SUPPORT_HOTSPOT_MAP_FILE);
			}

			if (mHotspotInfos == null) {
				Log.e(TAG, "can not init our hotspot list, android bug???");
			}

			String sSID = getConnectedWifiSSID();
			if (sSID == null) {
				return "";
			}
			// The first entry whose SSID equals the current one exactly (case-sensitive) wins;
			// with no match, or when the SSID is "", the method ends with "".
			for (HotspotInfo info : mHotspotInfos) {
				if (info.SSID.equals(sSID)) {
					return info.getAccountFormat();
				}
			}

		} catch (Exception e) {
			LogTool.e(e);
		}
		return "";
	}

	public boolean isChinaNetEDU(String ssid) {
		// Case-insensitive, so "chinanet-edu" also matches.
		return ((ssid != null) && (!TextUtils.isEmpty(ssid)) && ssid.equalsIgnoreCase(CHINANET_EDU));
	}

	public boolean isChinaTelecomHotspot(String ssid) {
		boolean result = false;
		try {
			// not null
			if ((ssid != null) || (!TextUtils.isEmpty(ssid))) {
				// reInit if it is a null object
				if (mOpHotspotInfos == null) {
					mOpHotspotInfos = new parseHotspotXML(mContext).parseXML(OPERATOR_MAP_FILE);
					// if it stills fails???
					if (mOpHotspotInfos == null) {
						return result;
					}
				}
				// Entries are checked in file order and the first SSID match decides the result,
				// so a matching entry for another operator returns false even if a later
				// China_Telecom entry would also match.
				for (HotspotInfo info : mOpHotspotInfos) {

					if (info.getSSID().startsWith("^")) {
						// OK, match the regular expression
						if (ssid.matches(info.getSSID())) {
							return info.operatorName.equals(CHINA_TELECOM);
						}
					} else {
						// exactly match the constraint
						if (info.getSSID().equals(ssid)) {
							return info.operatorName.equals(CHINA_TELECOM);
						}
					}

				}

			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return result;
	}

	public boolean isOperatorHotspot(String ssid) {
		boolean result = false;
		try {
			// not null
			if ((ssid != null) || (!TextUtils.isEmpty(ssid))) {
				// reInit if it is a null object
				if (mOpHotspotInfos == null) {
					mOpHotspotInfos = new parseHotspotXML(mContext).parseXML(OPERATOR_MAP_FILE);
					// if it stills fails???
					if (mOpHotspotInfos == null) {
						return result;
					}
				}
				// Uses the same regex-or-exact rule as isChinaTelecomHotspot but returns true for
				// a match with any operator.
				for (HotspotInfo info : mOpHotspotInfos) {

					if (info.getSSID().startsWith("^")) {
						// OK, match the regular expression
						if (ssid.matches(info.getSSID())) {
							return true;
						}
					} else {
						// exactly match the constraint
						if (info.getSSID().equals(ssid)) {
							return true;
						}
					}

				}

			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return result;
	}

	public boolean isSupportRoamingOperatorHotspot(String SSID) {
		// Delegates to RoamingAPI, which keeps its own state apart from the two lists here.
		return RoamingAPI.getInstance(mContext).isRoamingOperatorHotspot(SSID);
	}

	public boolean isSupportHotspot(String SSID) {
		try {
			if ((SSID == null) || (TextUtils.isEmpty(SSID))) {
				return false;
			}
			// reInit if it is a null object
			if (mHotspotInfos == null) {
				mHotspotInfos = new parseHotspotXML(mContext).parseXML(SUPPORT_HOTSPOT_MAP_FILE);
				// if it stills fails???
				if (mHotspotInfos == null) {
					return false;
				}
			}
			// Exact, case-sensitive comparison against the support list; regular expressions are
			// not applied to this list.
			for (int i = 0; i < mHotspotInfos.size(); i++) {
				if (SSID.equals(mHotspotInfos.get(i).SSID)) {
					return true;
				}
			}

		} catch (Exception e) {
			LogTool.e(e);
		}
		return false;
	}

	public boolean isSupportFreeHotspot() {
		String SSID = getConnectedWifiSSID();
		return isSupportFreeHotspot(SSID);
	}

	public boolean isSupportFreeHotspot(String SSID) {
		try {
			if ((SSID == null) || (TextUtils.isEmpty(SSID))) {
				return false;
			}
			// reInit if it is a null object
			if (mHotspotInfos == null) {
				mHotspotInfos = new parseHotspotXML(mContext).parseXML(SUPPORT_HOTSPOT_MAP_FILE);
				// if it stills fails???
				if (mHotspotInfos == null) {
					return false;
				}
			}
			// An SSID must be listed and have SupportFree set to "true" to give true; unlisted
			// SSIDs give false.
			for (int i = 0; i < mHotspotInfos.size(); i++) {
				if (SSID.equals(mHotspotInfos.get(i).SSID)) {
					return mHotspotInfos.get(i).supportFree;
				}
			}

		} catch (Exception e) {
			LogTool.e(e);
		}
		return false;
	}

	/**
	 * Turns an asset XML file of Hotspot elements into HotspotInfo objects, one per Hotspot
	 * element, in document order.
	 */
	public static class parseHotspotXML {
		// xml标签名称
		public static final String TAG_NAME = "Hotspot";
		public static final String TAG_OPERATOR = "Operators";
		public static final String TAG_SSID = "SSID";
		public static final String TAG_ACCOUNT_FORMAT = "AccountFormat";
		public static final String TAG_IS_ROAMING = "IsRoaming";
		public static final String TAG_SUPPORT_FREE = "SupportFree";

		// Context
		public Context mContext;

		public ArrayList<HotspotInfo> mHotspotInfos = new ArrayList<HotspotInfo>();

		// 构造方法
		public parseHotspotXML(Context context) {
			mContext = context;
		}

		/**
		 * 注意传入的参数必须是assets 里面的
		 * 
		 * @param assertName
		 * @return
		 */
		public ArrayList<HotspotInfo> parseXML(String assertName) {
			AssetManager am = mContext.getAssets();
			ArrayList<HotspotInfo> hotspotInfos = new ArrayList<HotspotInfo>();
			try {
				InputStream is;
				is = am.open(assertName);

				XmlPullParser xrp = Xml.newPullParser();
				HotspotInfo info = null;
				xrp.setInput(is, "utf-8");
				// A "Hotspot" start tag creates a fresh HotspotInfo and steps one event ahead;
				// child tags are then handled as their own START_TAG events, and nextText leaves
				// the parser on each child's end tag, so the loop's next call moves past it.
				for (int eventCode = xrp.getEventType(); eventCode != XmlPullParser.END_DOCUMENT; eventCode = xrp.next()) {
					switch (eventCode) {
					case XmlPullParser.START_TAG:
						if (TAG_NAME.equals(xrp.getName())) {
							info = new HotspotInfo();
							xrp.next();
						}
						// After the first Hotspot, info is never reset, so child tags are written
						// into whichever entry was created last.
						if (info != null) {
							if (TAG_SSID.equals(xrp.getName())) {
								info.SSID = xrp.nextText();
							} else if (TAG_ACCOUNT_FORMAT.equals(xrp.getName())) {
								info.accountFormat = xrp.nextText();
							} else if (TAG_IS_ROAMING.equals(xrp.getName())) {
								// Only the exact text "true" sets the flag; "TRUE", "1" or
								// surrounding whitespace all give false.
								if (xrp.nextText().equals("true")) {
									info.isRoaming = true;
								} else {
									info.isRoaming = false;
								}
							} else if (TAG_SUPPORT_FREE.equals(xrp.getName())) {
								if (xrp.nextText().equals("true")) {
									info.supportFree = true;
								} else {
									info.supportFree = false;
								}
							} else if (TAG_OPERATOR.equals(xrp.getName())) {
								info.operatorName = xrp.nextText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (TAG_NAME.equals(xrp.getName())) {
							// The entry is added only when its closing tag is reached, so a
							// truncated file drops its last open Hotspot.
							hotspotInfos.add(info);
						}
					default:
						break;
					}
				}
				is.close();
			} catch (IOException e) {
				LogTool.e(e);
			} catch (XmlPullParserException e) {
				LogTool.e(e);
			}
			return hotspotInfos;
		}

	}

}
