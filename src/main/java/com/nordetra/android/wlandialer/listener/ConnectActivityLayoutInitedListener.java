/*
 * Single-method callback that hands a LinearLayout to its implementer.
 */
package com.nordetra.android.wlandialer.listener;

import android.widget.LinearLayout;

public interface ConnectActivityLayoutInitedListener {
    public void LayoutInited(LinearLayout layout);
}
