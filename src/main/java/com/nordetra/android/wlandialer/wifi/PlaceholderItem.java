package com.nordetra.android.wlandialer.wifi;

/**
 * The first row of the connect panel: the login state panel (view type 100).
 */
public class PlaceholderItem extends BaseMessage {

    @Override
    public int getType() {
        return 100;
    }
}
