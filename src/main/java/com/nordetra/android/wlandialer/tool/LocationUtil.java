/*
 * Wraps a Baidu LocationClient as a lazily created singleton that requests periodic fixes, keeps
 * the first usable one in a static field and then stops the client. StartLocation starts the
 * client and asks for a fix. The inner listener receives each result, stores the fix, calls
 * EndLocation and notifies the single registered LocationChangeListener. The static getters read
 * that shared fix as a text triple or a province name. getLatitude and getLongtitude also persist
 * the fix to private preferences and fall back to the last stored value when no usable fix exists.
 */
package com.nordetra.android.wlandialer.tool;

import android.content.Context;

import com.nordetra.android.wlandialer.common.LogTool;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {

    /**
     * Created by the first getInstance call and kept for the whole process, since nothing sets it
     * back to null.
     */
    private static LocationUtil _instance = null;

    private static final String REGEXP_PROVINCE = "\\.*desc=(.+?)\\s\\.*";
    private LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Static, so getLocationString and getProvince can read it without an instance. It is null
     * until the listener accepts a fix, and each later accepted fix replaces it.
     */
    public static BDLocation mlocationdata;
    private Context mContext;
    /**
     * Name of the private SharedPreferences file that getLatitude and getLongtitude write the
     * coordinates to, under LOCATION_LAT and LOCATION_LONG.
     */
    public static final String LOGININFO = "WLAN_LOGIN_INFOS";
    /**
     * Holds at most one listener, and addChangeListener replaces any earlier one.
     */
    private LocationChangeListener mMapListener;
    public static final String LOCATION_LAT = "location_lat";
    public static final String LOCATION_LONG = "location_long";

    /**
     * The interface Location change listener.
     */
    public interface LocationChangeListener {
        /**
         * On location change message.
         *
         * @param msg the location
         */
        public void OnLocationChangeMessage(BDLocation msg);
    }

    /**
     * Add change listener.
     *
     * @param l the l
     */
    public void addChangeListener(LocationChangeListener l) {
        mMapListener = l;
    }

    /**
     * Clear change listener.
     */
    public void clearChangeListener() {
        mMapListener = null;

    }

    /**
     * @return String,user's location info
     */
    public static String getLocationString() {
        String info = null;
        try {
            if (mlocationdata != null) {
                info = mlocationdata.getLatitude() + "@" + mlocationdata.getLongitude() + "@"
                        + mlocationdata.getAddrStr();
            }
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Configures battery-saving positioning in bd09ll coordinates, with a 5000 ms scan span and
     * address lookup. If building the client throws, the error is logged and mLocClient may stay
     * null, so StartLocation and EndLocation then do nothing.
     */
    private LocationUtil(Context con) {
        try {
            mLocClient = new LocationClient(con); // 声明LocationClient类
            mLocClient.registerLocationListener(myListener); // 注册监听函数
            mContext = con;

            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
            option.setCoorType("bd09ll");// 设置坐标类型
            option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
            option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
            mLocClient.setLocOption(option);
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    /**
     * Gets instance.
     *
     * @param con the context
     * @return the instance
     */
    public static LocationUtil getInstance(Context con) {
        // The first caller's context is kept, and context arguments on later calls are ignored.
        if (null == _instance) {
            _instance = new LocationUtil(con);
        }
        return _instance;
    }

    /**
     * 启动定位服务
     */
    public void StartLocation() {
        if (mLocClient != null) {
            // start is called only while the client is stopped, but a request is issued on every
            // call, so calling this again after a fix triggers a new one.
            if (!mLocClient.isStarted()) {
                mLocClient.start();
            }
            mLocClient.requestLocation();
        }

    }

    /**
     * The type My location listenner.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // A result is stored only once the longitude differs from Double.MIN_VALUE, and
                // the client then stops. Until then the 5000 ms scan span keeps requesting.
                if (location.getLongitude() != Double.MIN_VALUE) {
                    mlocationdata = location;
                    EndLocation();
                    // Read into a local once so that the null check and the call use the same
                    // listener even if clearChangeListener runs in between.
                    LocationChangeListener l = mMapListener;
                    if (l != null) {
                        l.OnLocationChangeMessage(location);
                    }
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Searched in array order by getProvince, and the first entry containing the two-character
     * address prefix wins.
     */
    static String[] provinces = {
            "全国",
            "上海",
            "重庆",
            "福建",
            "广东",
            "安徽",
            "江苏",
            "山东",
            "新疆",
            "北京",
            "湖南",
            "湖北",
            "陕西",
            "四川",
            "吉林",
            "浙江",
            "辽宁",
            "天津",
            "河北",
            "河南",
            "黑龙江",
            "云南",
            "广西",
            "内蒙古",
            "贵州",
            "宁夏",
            "江西",
            "西藏",
            "甘肃",
            "海南",
            "青海",
            "山西"};

    /**
     * 停止定位服务
     */
    public void EndLocation() {
        // Also called by the listener after each accepted fix, which ends the 5000 ms polling.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
    }

    /**
     * @return String,the province name
     */
    public static String getProvince() {
        String provinceName = null;
        try {
            if (mlocationdata != null) {
                // Copying a null address throws here, and the catch logs it so the method returns
                // null.
                provinceName = new String(mlocationdata.getAddrStr());
                int lenth = provinceName == null ? 0 : provinceName.length();
                // Only addresses longer than two characters are matched, using their first two
                // characters, so an address starting with 黑龙 becomes 黑龙江. When no entry matches,
                // the two-character prefix itself is returned, and a shorter address is returned
                // unchanged.
                if (lenth > 2) {
                    provinceName = provinceName.substring(0, (lenth > 2) ? 2 : lenth);
                    for (String name : provinces) {
                        if (name.contains(provinceName)) {
                            provinceName = name;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
            provinceName = null;
        }
        return provinceName;
    }


    /**
     * @return String,user's longtitude
     */
    public String getLongtitude() {
        // Starts from the last persisted value, or null if none was ever stored.
        String loclg = mContext.getSharedPreferences(LOGININFO, Context.MODE_PRIVATE).getString(LOCATION_LONG, null);
        try {

            // A fix counts only when its longitude is neither 0 nor Double.MIN_VALUE. It is then
            // written as text, so 121.47 becomes "121.47", and saved synchronously with commit
            // before being returned.
            if (mlocationdata != null && mlocationdata.getLongitude() != 0 && mlocationdata.getLongitude() != 0.0 && mlocationdata.getLongitude() != Double.MIN_VALUE) {

                loclg = (mlocationdata.getLongitude() + "");
                mContext.getSharedPreferences(LOGININFO, Context.MODE_PRIVATE).edit()
                        .putString(LOCATION_LONG, loclg).commit();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return loclg;
    }

    /**
     * @return String,user's latitude
     */
    public String getLatitude() {

        String loclt = mContext.getSharedPreferences(LOGININFO, Context.MODE_PRIVATE).getString(LOCATION_LAT, null);
        try {

            // Same rule as getLongtitude: a zero or Double.MIN_VALUE latitude leaves the stored
            // value in place and returns it.
            if (mlocationdata != null && mlocationdata.getLatitude() != 0 && mlocationdata.getLatitude() != 0.0 && mlocationdata.getLatitude() != Double.MIN_VALUE) {

                loclt = (mlocationdata.getLatitude() + "");
                mContext.getSharedPreferences(LOGININFO, Context.MODE_PRIVATE).edit()
                        .putString(LOCATION_LAT, loclt).commit();


            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return loclt;
    }
}
