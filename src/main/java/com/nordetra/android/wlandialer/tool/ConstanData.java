/*
 * Holds the track mark strings for banner impressions and clicks, and integer codes for file
 * install and download states.
 */
package com.nordetra.android.wlandialer.tool;

public class ConstanData {

    /*
         Track 类型的 表字段 以下为 tracks中的mark
     */
    public static final String TRACKS_BANNER_IMP = "sm_imp";
    public static final String TRACKS_BANNER_CLICK = "sm_clk";

    /**
     * Each state code is distinct, so the codes can be compared with ==.
     */
    public static final int FILE_NO_INSTALL = 0;
    public static final int FILE_HAVE_INSTALL = 1;
    public static final int FILE_NO_LOAD = 10;
    public static final int FILE_HAVE_LOAD = 11;
    public static final int FILE_IS_LOADING = 5;
    public static final int FILE_IS_PAUSE = 25;
}
