/*
 * Calendar helpers for a month view, plus a listing of installed packages. Months are 1-based on
 * input and output here, unlike Calendar's 0-based MONTH. Weekdays run from 0 for Sunday to 6 for
 * Saturday, so they index weekdayNames directly. getFirstWeekday builds the month's first day with
 * getFirstDayOfMonth before reading its weekday.
 */
package com.nordetra.android.wlandialer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.CalendarDate;
import com.nordetra.android.wlandialer.data.ConnectionState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {
	public static String[] weekdayNames = {"周日","周一","周二","周三","周四","周五","周六"};

	public static int getCurrentYear(){
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR);
	}
	
	public static int getCurrentMonth(){
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts January as 0, so one is added to match the 1-based months used
		// elsewhere.
		return calendar.get(Calendar.MONTH) +1;
	}
	
	public static int getCurrentDay(){
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/** 
     * 获得该月第一天为星期几
     */  
    public static int getFirstWeekday(int year, int month) {  
        Calendar c = Calendar.getInstance();  
        Date date = getFirstDayOfMonth(year, month);  
        c.setTime(date);  
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to 6.
        int week = c.get(Calendar.DAY_OF_WEEK) - 1;  
        if (week < 0)  
            week = 0;  
        return week;  
    }  
	
    /** 
     * 返回当前月的总天数 
     */  
    public static int getDaysInMonth(int year, int month) {  
        // Wraps by a single step only: month 13 becomes January of the next year and month 0
        // becomes December of the previous year, while month 14 stays out of range.
        if (month > 12) {  
            month = 1;  
            year += 1;  
        } else if (month < 1) {  
            month = 12;  
            year -= 1;  
        }  
        int[] arr = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };  
        int days = 0;  

        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {  
            arr[1] = 29; // 闰年2月29天  
        }  

        // An index that is still out of range throws here and is caught, leaving days at 0.
        try {  
            days = arr[month - 1];  
        } catch (Exception e) {  
            e.getStackTrace();  
        }  
        return days;  
    }  
    
    /**
     * 获取当前月1
     */
    @SuppressLint("SimpleDateFormat")
	public static Date getFirstDayOfMonth(int year, int month) {  
        String sDate;  
        // Pads one-digit months so the text fits yyyy-MM-dd; month 3, for example, gives a
        // "-03-01" ending.
        if (month > 9) {  
            sDate = year + "-" + month + "-01";  
        } else {  
            sDate = year + "-0" + month + "-01";  
        }  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
        Date date = null;  
        try {  
            date = sdf.parse(sDate);  
        } catch (ParseException e) {  
            System.out.println(e.getMessage());  
        }  
        return date;  
    }  
    
    /**
     * 比较当前的年月
     */
	public static boolean isCurrentYearMonth(CalendarDate date) {
		return date.year == getCurrentYear() && date.month == getCurrentMonth();
	}
	
	/**
	 * 获得已安装软件
	 */
	public static ArrayList<ConnectionState> getInstalledApps(Context context,boolean getSysPackages){

		ArrayList<ConnectionState> apps = new ArrayList<ConnectionState>();
		try{
			List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
			for(int i=0;i<packs.size();i++) {
				PackageInfo p = packs.get(i);
				// With getSysPackages false, packages without a versionName are skipped; with
				// true, every package is kept.
				if (	(!getSysPackages) 
						&& (p.versionName == null)) {
					continue ;
				}
				ApplicationInfo a = p.applicationInfo;
				ConnectionState app = new ConnectionState();
				// Package data goes into ConnectionState setters with other names: the label via
				// setIpAddress, the package name via setSsid, versionCode via setStatus,
				// versionName via setGateway, lastUpdateTime via setStartTime and firstInstallTime
				// via setLastUpdate. Readers must use the matching getters.
				app.setIpAddress(a.loadLabel(context.getPackageManager()).toString());
				app.setSsid(p.packageName);
				app.setStatus(p.versionCode);
				app.setGateway(p.versionName);
				app.setStartTime(p.lastUpdateTime);
				app.setLastUpdate(p.firstInstallTime);

				apps.add(app);
			}
		
		}catch(Exception exc){
			// On failure, the apps gathered so far are still returned.
			LogTool.e(exc);
		}
		
		return apps;
	}

}
