/*
 * Lookup methods reload a list from its asset when the field is null, and most of them catch any
 * exception, log it and return a default ("" or false) instead of throwing. The parsed entries
 * reuse LoginState fields with other meanings: ssid holds SSID, bssid holds AccountFormat,
 * connected holds IsRoaming, authenticated holds SupportFree, and message holds Operators. The
 * current SSID comes from getCurrentSsid with quotes removed, so it compares exactly with those
 * entries. For connecting, buildConfiguration turns a Hotspot into a WifiConfiguration, and
 * connectTo adds or enables it through the wrapped WifiManager.
 */
package com.nordetra.android.wlandialer.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.wifi.Account;
import com.nordetra.android.wlandialer.wifi.Hotspot;
import com.nordetra.android.wlandialer.wifi.LoginState;
import com.nordetra.android.wlandialer.wifi.LoginState2;
import com.nordetra.android.wlandialer.wifi.RoamingManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Process-wide singleton that wraps WifiManager. It also holds two hotspot tables read from
 * bundled assets: nordetra.xml (listed hotspots) and nordetra_operator_wifi_map.xml (SSID-to-operator
 * entries).
 */
public class WifiTool {
	/**
	 * 
	 * Wifi tool which simply wraps some interfaces of Android WifiManager
	 *
	 */
	private Context context;
	private WifiManager wifiManager;

    /**
     * Initialised empty; loadHotspots returns a list, possibly empty, even after IO or parse
     * errors, so these normally hold lists rather than null.
     */
    private ArrayList<LoginState> hotspots=new ArrayList<>();
    private ArrayList<LoginState> operatorWifiMap=new ArrayList<>();
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private volatile static WifiTool instance;
	private String cachedSsid = "";

	/**
	 * The context from the first getInstance call is kept for the lifetime of the instance; later
	 * contexts are ignored.
	 */
	private WifiTool(Context context) {
		super();
		try {
			this.context = context;
			wifiManager = (WifiManager) this.context
					.getSystemService(Context.WIFI_SERVICE);

			HotspotLoader hsl=new HotspotLoader(this.context);
			hotspots=hsl.loadHotspots("nordetra.xml");
			operatorWifiMap=hsl.loadHotspots("nordetra_operator_wifi_map.xml");
		} catch (Exception e) {
			LogTool.e(e);
		}

	}


    /**
     * Removes one surrounding pair of double quotes only when both ends have one: "\"Home\""
     * becomes Home, "\"Home" stays as is, and a single '"' (length 1) is returned unchanged; null
     * or empty gives "".
     */
    public static String stripQuotes(String in) {
        if (TextUtils.isEmpty(in) || in == null) {
            return "";
        }

        int length = in.length();

        if (length > 1 && in.charAt(0) == '"' && in.charAt(length - 1) == '"') {
            return in.substring(1, length - 1);
        }
        return in;
    }

    /**
     * Checks only the GPS provider, so network-based location being on still gives false.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as an application
     * context.
     */
    public static void openLocationSettings(final Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        }catch(ActivityNotFoundException ex) {
            // Fall back to the general settings when the location settings activity is missing.
            intent.setAction(Settings.ACTION_SETTINGS);
            // If the general settings screen also cannot start, the error is swallowed and nothing
            // opens.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Returns the network id assigned by WifiManager, or -1 when it refuses the configuration.
     */
    public int addNetwork(final WifiConfiguration config) {
        return wifiManager.addNetwork(config);
    }

    /**
     * The SSID is always quoted; a saved hotspot also reuses its existing networkId so the
     * configuration refers to the stored entry. Type 0 is open, 1 WEP, 2 WPA-PSK, 3 sets no key
     * management, and any other type returns null. WEP and WPA return null when the password is
     * null or empty.
     */
    public WifiConfiguration buildConfiguration(final Hotspot hotspot, final String password) {
        WifiConfiguration config = new WifiConfiguration();

        try {
            if (!hotspot.isSaved()) {
                config.SSID = Hotspot.quoteSsid(hotspot.getName());
            } else {
                config.SSID = Hotspot.quoteSsid(hotspot.getName());
                config.networkId = hotspot.getConfiguration().networkId;
            }

            switch (hotspot.getSecurityType()) {
                case 0: // no security
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    break;

                case 1: // WEP
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                    if (password != null && !TextUtils.isEmpty(password)) {
                        if (password.length() != 0) {
                            int length = password.length();

                            // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                            if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*")) {
                                config.wepKeys[0] = password;
                            } else {
                                config.wepKeys[0] = '"' + password + '"';
                            }
                        }
                    } else {
                        return null;
                    }
                    break;

                case 2: // WPA-PSK
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    if (password != null && !TextUtils.isEmpty(password)) {
                        if (password.length() != 0) {
                            // Exactly 64 hex digits is taken as a raw key; any other text is
                            // quoted as a passphrase, e.g. secret123 becomes "\"secret123\"".
                            if (password.matches("[0-9A-Fa-f]{64}")) {
                                config.preSharedKey = password;
                            } else {
                                config.preSharedKey = '"' + password + '"';
                            }
                        }
                    } else {
                        return null;
                    }
                    break;
                case 3:
                    break;
                default:
                    return null;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return config;
    }

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// static API
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static WifiTool getInstance(Context context) {
		// Throws on a null context even when the instance already exists.
		if (context == null) {
			throw new IllegalArgumentException(
					"the context must be not null !!!");
		}
		if (instance == null) {
			synchronized (WifiTool.class) {
				if (instance == null) {
					instance = new WifiTool(context);
				}
			}
		}
		return instance;
	}

	public WifiManager getWifiManager() {
		return wifiManager;
	}

	/**
	 * Takes the current SSID's AccountFormat and literally replaces every "AAA" with the username
	 * and every "ProvinceID" with the province id, e.g. "AAA@ProvinceID" with u1 and 12 gives
	 * u1@12. Gives "" when the current SSID is not listed.
	 */
	public String formatLoginUrl(Account acount) {
        String result = "";

        result = getAccountFormat();
        if (TextUtils.isEmpty(result)) {
            return "";
        }

        return result.replace("AAA", acount.getUsername()).replace("ProvinceID", acount.getProvinceId());
	}


	public void enableNetwork(int networkId, boolean disableOthers) {
		wifiManager.enableNetwork(networkId, disableOthers);
	}

    /**
     * Does nothing when already on that SSID. A hotspot without a stored configuration is built
     * with a null password, so only security types 0 and 3 yield a configuration; WEP and WPA stop
     * there. Both paths enable with disableOthers true and set the CONNECTING state first.
     */
    public void connectTo(Hotspot h) {
        try {
            String name = h.getName();
            String ssid = getCurrentSsid();
            WifiConfiguration config = null;

            if (!name.equals(ssid)) {
                if (h.getConfiguration() == null) {
                    h.setMessage(context.getString(R.string.wifi_is_connecting));
                    config = buildConfiguration(h, null);
                    if (config != null) {
                        LoginState2.setState(LoginState2.LoginState.CONNECTING);
                        int id = addNetwork(config);
                        enableNetwork(id, true);
                    }
                } else {
                    h.setMessage(context.getString(R.string.wifi_is_connecting));
                    LoginState2.setState(LoginState2.LoginState.CONNECTING);
                    enableNetwork(h.getConfiguration().networkId, true);
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return;
    }


    public void setWifiEnabled(final boolean enabled) {
        wifiManager.setWifiEnabled(enabled);
    }

    /**
     * Never returns null: gives "" when WlanUtils.isWifiConnected is false, or on error. Quotes
     * are stripped so the result compares directly with Hotspot names and asset SSIDs.
     */
    public String getCurrentSsid() {
        String ssid = "";
        try {
            if (!WlanUtils.isWifiConnected(context)) {
                return ssid;
            }

            WifiInfo info = wifiManager.getConnectionInfo();

            info.getSupplicantState();
            // Logs the detailed state derived from the supplicant state, for debugging only.
            Log.d("WiFiTool", "detail state is " + WifiInfo.getDetailedStateOf(info.getSupplicantState()));
            if (info != null) {
                ssid = stripQuotes(info.getSSID());
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return ssid;
    }

	/**
	 * Case-insensitive comparison against one fixed SSID; null or empty gives false.
	 */
	public boolean isChinaNetEdu(String ssid) {

		if (ssid != null && !TextUtils.isEmpty(ssid)
				&& ssid.equalsIgnoreCase("ChinaNet-EDU"))
		 {
			return true;
		} else {
			return false;
		}
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	// Whether the operator map marks the SSID as a China Telecom hotspot.
	public boolean isChinaTelecom(String ssid) {
        try {
            if (ssid == null && TextUtils.isEmpty(ssid)) {
                return false;
            }

            if(operatorWifiMap==null) {
                HotspotLoader hsl=new HotspotLoader(this.context);
                operatorWifiMap=hsl.loadHotspots("nordetra_operator_wifi_map.xml");
                if(operatorWifiMap==null) {
                    return false;
                }
            }

            for(LoginState ls:operatorWifiMap) {
                if (ls.getSsid().startsWith("^")) {
                    if (ssid.matches(ls.getSsid())) {
                        return ls.message.equals("China_Telecom");
                    }
                } else {
                    if (ls.getSsid().equals(ssid)) {
                        return ls.message.equals("China_Telecom");
                    }
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return false;
	}

	/**
	 * Returns the AccountFormat of the first nordetra.xml entry whose SSID equals the current one;
	 * the loader stores that text in the bssid field. Gives "" when nothing matches or on error.
	 */
	public String getAccountFormat() {
		try {
			if (hotspots == null) {
                HotspotLoader hsl = new HotspotLoader(context);
                hotspots = hsl.loadHotspots("nordetra.xml");
			}
			if (hotspots == null) {
				Log.e("WiFiTool", "can not init our hotspot list, android bug???");
			}

            // Compared exactly, so the SSID casing must match the asset entry.
            String ssid=getCurrentSsid();

			if(ssid == null) {
				return "";
			}
			for (LoginState h : hotspots) {
				if (h.ssid.equals(ssid)) {
					return h.getBssid();
				}
			}
			return "";
		} catch (Exception e) {
			LogTool.e(e);
		}
		return "";
	}

	/**
	 * Uses the same regex-or-exact matching as isChinaTelecom, but any match gives true whatever
	 * the Operators value.
	 */
	public boolean isOperatorHotspot(String ssid) {
        try {
            if (ssid == null && TextUtils.isEmpty(ssid)) {
                return false;
            }

            if(operatorWifiMap==null) {
                HotspotLoader hsl=new HotspotLoader(this.context);
                operatorWifiMap=hsl.loadHotspots("nordetra_operator_wifi_map.xml");
                if(operatorWifiMap==null) {
                    return false;
                }
            }

            for(LoginState ls:operatorWifiMap) {
                if (ls.getSsid().startsWith("^")) {
                    if (ssid.matches(ls.getSsid())) {
                        return true;
                    }
                } else {
                    if (ls.getSsid().equals(ssid)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return false;
	}

	/**
	 * Reads the current SSID each call, so it gives false while Wi-Fi is not connected.
	 */
	public boolean isCurrentSupportFree() {
		String ssid = getCurrentSsid();
		return isSupportFree(ssid);
	}
	/**
	 * Delegates entirely to RoamingManager's priority list, not to the asset tables.
	 */
	public boolean isAccountSaved(String ssid) {
        return RoamingManager.getInstance(context).isPriorityHotspot(ssid);
	}

	/**
	 * Exact, case-sensitive membership test against the nordetra.xml SSIDs.
	 */
	public boolean isHotspotListed(String ssid) {
        // Unlike the regex lookups, entries starting with "^" are compared here as plain text.
        try {
            if (ssid == null || TextUtils.isEmpty(ssid)) {
                return false;
            }

            if (hotspots == null) {
                HotspotLoader hsl = new HotspotLoader(this.context);
                hotspots = hsl.loadHotspots("nordetra.xml");
                if (hotspots == null) {
                    return false;
                }
            }

            for (int i = 0; i < hotspots.size(); i++) {
                if (ssid.equals(hotspots.get(i).ssid)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return false;
	}

    /**
     * The first nordetra.xml entry with this exact SSID decides, by its SupportFree flag. Unlisted
     * SSIDs give false.
     */
    public boolean isSupportFree(String ssid) {
        try {
            if (ssid == null || TextUtils.isEmpty(ssid)) {
                return false;
            }

            if (hotspots == null) {
                HotspotLoader hsl = new HotspotLoader(this.context);
                hotspots = hsl.loadHotspots("nordetra.xml");
                if (hotspots == null) {
                    return false;
                }
            }

            for (int i = 0; i < hotspots.size(); i++) {
                if (ssid.equals(hotspots.get(i).ssid)) {
                    return hotspots.get(i).authenticated;
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return false;
    }

    /**
     * Parses one asset into LoginState entries; each call opens and parses the asset again.
     */
    public static class HotspotLoader {
        public Context context;
        public ArrayList<LoginState> hotspots = new ArrayList<>();

        public HotspotLoader(Context context) {
            this.context = context;
        }

        /**
         * Each <Hotspot> start tag creates a new entry, child elements fill its fields, and its
         * end tag appends it. Flags become true only for the exact text "true". On an IO or parse
         * error the entries collected so far are returned, so the result is never null.
         */
        public ArrayList<LoginState> loadHotspots(String xmlName) {
            AssetManager am = context.getAssets();
            LoginState hotspot = null;
            ArrayList<LoginState> dataList = new ArrayList<>();

            try {
                InputStream is = am.open(xmlName);
                XmlPullParser parser = Xml.newPullParser();

                try {
                    parser.setInput(is, "utf-8");
                    // 获得解析到的事件类别，这里有开始文档，结束文档，开始标签，结束标签，文本等等事件。
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                // 开始元素事件
                                if ("Hotspot".equals(parser.getName())) {
                                    hotspot = new LoginState();
                                    // Advancing here lets a child tag that directly follows
                                    // <Hotspot> be handled in this same pass, since the checks
                                    // below look at the new current event.
                                    eventType = parser.next();
                                }
                                // Child tags that appear before the first <Hotspot> are ignored
                                // because no entry exists yet.
                                if (hotspot != null) {
                                    if ("SSID".equals(parser.getName())) {
                                        // nextText leaves the parser on the element's end tag, so
                                        // the next() at the loop end moves past it.
                                        hotspot.ssid = parser.nextText();
                                    } else if ("AccountFormat".equals(parser
                                            .getName())) {
                                        hotspot.bssid = parser.nextText();
                                    } else if ("IsRoaming".equals(parser
                                            .getName())) {
                                        hotspot.connected = parser.nextText()
                                                .equals("true");
                                    } else if ("SupportFree".equals(parser
                                            .getName())) {
                                        hotspot.authenticated = parser
                                                .nextText().equals("true");
                                    } else if ("Operators".equals(parser
                                            .getName())) {
                                        hotspot.message = parser.nextText();
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                // 结束元素事件
                                if ("Hotspot".equals(parser.getName())) {
                                    dataList.add(hotspot);
                                }
                                break;
                        }
                        eventType = parser.next();
                    }
                    is.close();
                } catch (XmlPullParserException e) {
                    LogTool.e(e);
                }
            } catch (IOException e) {
                LogTool.e(e);
            }

            return dataList;
        }
    }
}
