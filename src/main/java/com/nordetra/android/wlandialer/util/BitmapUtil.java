package com.nordetra.android.wlandialer.util;

import android.content.Context;

public class BitmapUtil {

    /**
     * Height in pixels of the system status bar, 0 where the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
