/*
 * Loads a province table from an XML file and uses it to resolve a dial-up user name to a province
 * code, name and host. load must run first: it fills the static provinces list through XmlHandler,
 * whose SAX callbacks share currentProvince and currentDomain while reading nested province,
 * domain and pattern elements. resolveNetwork then tries a fixed account format, then each
 * province's PHS patterns before its CDMA patterns in file order, and finally a phone-number
 * check, taking the first hit. Lookups by id scan the same list.
 */
package com.nordetra.android.wlandialer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.nordetra.android.wlandialer.common.NordetraUtil;
import com.nordetra.android.wlandialer.common.LogTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class ProvinceMapper {

    private static ProvinceMapper instance;

    private static ArrayList<Province> provinces;

    private static String fileName = "pmap.xml";

    private String version;

    private Province currentProvince;

    private String currentDomain;

    private ProvinceMapper() {

    }

    public static ProvinceMapper getInstance() {
        if (instance == null) {
            instance = new ProvinceMapper();
        }
        return instance;
    }

    public static void load(Context context) {
        getInstance().parseXml(context, fileName);
    }

    /**
     * The file comes from assets when the version stored in preferences is missing, empty or equal
     * to the manifest's pmap.version meta-data; any other stored version reads a file of the same
     * name from app-private storage. For example, manifest 3 and stored 4 reads the private copy.
     */
    private void parseXml(Context context, String assets) {
        InputStream inputStream = null;

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        String magVers = "0";
        String curVers = "";
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            magVers = applicationInfo.metaData.get("pmap.version")
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Nordetra:ProvinceMapper",
                    "unable to get pmap version,check androidMenifest.xml", e);
        }
        SharedPreferences sp = context.getSharedPreferences(
                "PREFERENCE_NAME", Context.MODE_PRIVATE);
        curVers = sp.getString("version", null);

        version = TextUtils.isEmpty(curVers) ? magVers : curVers;

        try {
            // The list is replaced before opening, so a failed open or parse leaves it empty, or
            // holding only the provinces closed before the error.
            provinces = new ArrayList<Province>();
            if (TextUtils.equals(magVers, version)) {
                inputStream = context.getAssets().open(assets);
            }
            else {
                inputStream = context.openFileInput(assets);
            }
            XmlHandler xmlHandler = new XmlHandler();
            Xml.parse(inputStream, Xml.Encoding.UTF_8, xmlHandler);
            inputStream.close();
        } catch (Exception e) {
            Log.v("NORDETRA", "provinceMapper-parseXml", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.v("NORDETRA", "provinceMapper-parseXml", e);
                }
            }
        }

    }

    /**
     * Uses find, so an unanchored expression matches anywhere in the name; an invalid expression
     * counts as no match.
     */
    private static boolean isMatch(String phone, String expr) {
        boolean flag = false;

        try {
            Pattern p = Pattern.compile(expr);
            Matcher m = p.matcher(phone);
            flag = m.find();
        } catch (PatternSyntaxException e) {
            Log.v("NORDETRA", "provinceMapper-isMatch", e);
        }

        return flag;
    }

    /**
     * Accepts, case-insensitively, CH plus 9 digits or W plus 11 digits, anchored at both ends:
     * "ch123456789" passes, "W1234567890" with 10 digits fails, and null gives false.
     */
    public static boolean isWlanAccount(String phone) {
        boolean ret = false;
        if (phone != null) {
            Pattern p1 = Pattern.compile("^CH[0-9]{9}$",
                    Pattern.CASE_INSENSITIVE);
            Matcher m1 = p1.matcher(phone);
            ret = m1.find();
            if (!ret) {
                Pattern p2 = Pattern.compile("^W[0-9]{11}$",
                        Pattern.CASE_INSENSITIVE);
                Matcher m2 = p2.matcher(phone);
                ret = m2.find();
            }
        }
        return ret;
    }

    /**
     * Linear scan returning the first province whose id equals provinceId, or null when none does.
     */
    public Province findProvince(String provinceId) {
        Province pro = null;
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).id.equals(provinceId)) {
                pro = provinces.get(i);
                break;
            }
        }
        return pro;
    }

    public ArrayList<Province> getProvinces() {
        return provinces;
    }


    /**
     * Precondition: provinceId must be among the loaded provinces, because the lookup result is
     * dereferenced directly; getCdmaCode has the same rule.
     */
    public String getPhsCode(String provinceId) {
        return findProvince(provinceId).phsDomain.code;
    }

    public String getCdmaCode(String provinceId) {
        return findProvince(provinceId).cdmaDomain.code;
    }

    /**
     * Returns null when nothing matches or anything throws, for example when load has not run and
     * provinces is null. The host is the matching domain's code value.
     */
    public NetworkInfo2 resolveNetwork(String username) {
        NetworkInfo2 info = null;
        try {
            // This check comes before the province patterns, so names in this format always get
            // the fixed qg entry.
            if (isWlanAccount(username)) {
                info = new NetworkInfo2("qg", "全国", "wlan.sck.chntel.com");
                return info;
            }
            for (int i = 0; i < provinces.size(); i++) {
                Province pro = provinces.get(i);
                for (int j = 0; j < pro.phsDomain.patterns.size(); j++) {
                    if (isMatch(username, pro.phsDomain.patterns.get(j))) {
                        info = new NetworkInfo2();
                        info.code = pro.id;
                        info.name = pro.name;
                        info.host = pro.phsDomain.code;
                        return info;
                    }
                }
                for (int j = 0; j < pro.cdmaDomain.patterns.size(); j++) {
                    if (isMatch(username, pro.cdmaDomain.patterns.get(j))) {
                        info = new NetworkInfo2();
                        info.code = pro.id;
                        info.name = pro.name;
                        info.host = pro.cdmaDomain.code;
                        return info;
                    }
                }
            }
            // Reached only after every province fails to match; a user name NordetraUtil accepts
            // as a phone number gets a fixed fallback entry.
            if (NordetraUtil.isPhone(username)) {
                info = new NetworkInfo2("zx", "异网", "wlanwz.zx.chntel.com");
                return info;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return null;


    }


    // ---------------------inner class---------------------
    public class Province {
        public String name;
        public String id;
        public Domain phsDomain;
        public Domain cdmaDomain;

        /**
         * Both domains are always created, so lookups never meet a null Domain, though its code
         * stays null when no matching domain element appears.
         */
        public Province() {
            phsDomain = new Domain();
            cdmaDomain = new Domain();
        }

        @Override
        public String toString() {
            return name;
        }

    }

    // -------------------xml parser-------------------
    private class XmlHandler implements ContentHandler {

        public void characters(char[] arg0, int arg1, int arg2) {

        }

        public void endDocument() {

        }

        /**
         * A province joins the list only when its element closes, so one cut off mid-file is
         * dropped.
         */
        public void endElement(String namespaceURI, String localName, String qName) {
            if (localName.equals("province")) {
                provinces.add(currentProvince);
            }
        }

        public void endPrefixMapping(String prefix) {

        }

        public void ignorableWhitespace(char[] ch, int start, int length) {

        }

        public void processingInstruction(String target, String data) {

        }

        public void setDocumentLocator(Locator locator) {

        }

        public void skippedEntity(String name) {

        }

        public void startDocument() {

        }

        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) {
            try {
                // A province element starts a fresh Province from its name and id attributes.
                if (localName.equals("province")) {
                    currentProvince = new Province();
                    currentProvince.name = atts.getValue("name");
                    currentProvince.id = atts.getValue("id");
                } else if (localName.equals("domain")) {
                    // currentDomain is not reset per province, so a pattern that comes before any
                    // domain element in a later province goes to the previous domain's name.
                    // Domain names other than PHS and CDMA set nothing, and their patterns are
                    // ignored.
                    currentDomain = atts.getValue("name");
                    if (currentDomain != null) {
                        if (currentDomain.equals("PHS")) {
                            currentProvince.phsDomain.code = atts.getValue("value");
                        } else if (currentDomain.equals("CDMA")) {
                            currentProvince.cdmaDomain.code = atts.getValue("value");
                        }
                    }
                } else if (localName.equals("pattern")) {
                    // A pattern before any named domain meets a null currentDomain; the exception
                    // is logged and that pattern is skipped.
                    if (currentDomain.equals("PHS")) {
                        currentProvince.phsDomain.patterns.add(atts.getValue("expr"));
                    } else if (currentDomain.equals("CDMA")) {
                        currentProvince.cdmaDomain.patterns.add(atts.getValue("expr"));
                    }
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
        }

        public void startPrefixMapping(String prefix, String uri) {

        }

    }

    public class Domain {
        public String code;
        public ArrayList<String> patterns = new ArrayList<String>();
    }

    /**
     * Result holder: code is the province id, name is the province name, and host is the matched
     * domain's code.
     */
    public static class NetworkInfo2 {
        public String code;
        public String name;
        public String host;

        public NetworkInfo2() {
        }

        public NetworkInfo2(String code, String name, String host) {
            this.code = code;
            this.name = name;
            this.host = host;
        }
    }
}
