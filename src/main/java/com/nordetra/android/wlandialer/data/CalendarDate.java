/*
 * Holds a year, month and day as public ints, defaulting to today's date from DateUtil. toString
 * prints them as year-month-day without zero padding.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.util.DateUtil;

import java.io.Serializable;

public class CalendarDate implements Serializable {
    public int year, month, day;

    public CalendarDate() {
        year = DateUtil.getCurrentYear();
        month = DateUtil.getCurrentMonth();
        day = DateUtil.getCurrentDay();
    }

    /**
     * A month above 12 rolls to January of the next year, and one below 1 rolls to December of the
     * previous year. For example, (2023, 13, 5) becomes 2024-1-5, and the day is kept as given.
     */
    public CalendarDate(int year, int month, int day) {
        if (month > 12) {
            year++;
            month = 1;
        } else if (month < 1) {
            year--;
            month = 12;
        }
        try {
            this.year = year;
            this.month = month;
            this.day = day;
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Copies year and month from date and replaces only the day.
     */
    public static CalendarDate withDay(CalendarDate date, int day) {
        return new CalendarDate(date.year, date.month, day);
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
