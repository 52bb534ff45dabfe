/*
 * Wraps a location client that reports through ReceiveListener, keeps the latest fix in the static
 * lastLocation and offers it as a string. The client is configured once in the singleton's
 * constructor. startLocation starts it and asks for a fix, and the listener stops it again as soon
 * as a fix with a usable longitude arrives.
 */
package com.nordetra.android.wlandialer.util;

import android.content.Context;

import com.nordetra.android.wlandialer.common.LogTool;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
    private static LocationHelper instance;
    private LocationClient client;
    private Context context;

    public static BDLocation lastLocation;

    static String[] provinceNames = new String[]{"全国", "上海", "重庆", "福建", "广东", "安徽", "江苏", "山东", "新疆", "北京", "湖南", "湖北",
            "陕西", "四川", "吉林", "浙江", "辽宁", "天津", "河北", "河南", "黑龙江", "云南", "广西", "内蒙古", "贵州",
            "宁夏", "江西", "西藏", "甘肃", "海南", "青海", "山西"};

    private LocationHelper(Context c) {
        try {
            client = new LocationClient(c);
            // listener is an instance field initializer, which Java runs before this constructor
            // body, so it is already set here.
            client.registerLocationListener(listener);
            this.context = c;
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式
            option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
            option.setScanSpan(1000 * 5);//设置发起定位请求的间隔时间为5000ms
            option.setIsNeedAddress(true);//返回的定位结果包含地址信息
            client.setLocOption(option);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public static String getLocationString() {
        String str = null;
        try {
            if (lastLocation != null)
                str = lastLocation.getLatitude() + "@" + lastLocation.getLongitude() + "@" + lastLocation.getAddrStr();
        } catch (Exception e) {
            str = null;
        }
        return str;
    }

    public ReceiveListener listener = new ReceiveListener();

    public class ReceiveListener implements BDLocationListener {


        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                lastLocation = location;
                // A fix whose longitude is Double.MIN_VALUE is still stored but leaves the client
                // running, so it keeps reporting.
                if (location.getLongitude() != Double.MIN_VALUE) {
                    stopLocation();
                }
            }
        }

    }

    public void startLocation() {
        if (client != null) {
            if (!client.isStarted()) {
                client.start();
            }
            // Requested on every call, also when the client was already running.
            client.requestLocation();
        }

    }

    public void stopLocation() {
        if (client != null && client.isStarted()) {
            client.stop();
        }
    }

}
