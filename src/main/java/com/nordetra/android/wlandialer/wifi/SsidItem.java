package com.nordetra.android.wlandialer.wifi;

/**
 * The connect panel's one-line hint row (view type 1), such as the hotspot being logged in to.
 */
public class SsidItem extends BaseMessage {
    public String text;

    public SsidItem(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getType() {
        return 1;
    }
}
