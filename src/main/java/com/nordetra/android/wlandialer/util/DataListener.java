/*
 * Callback through which ListenerRegistry hands each subscriber the changed PrefsCache.
 */
package com.nordetra.android.wlandialer.util;

import com.nordetra.android.wlandialer.data.PrefsCache;

public interface DataListener {
    void onDataChanged(PrefsCache store);
}
