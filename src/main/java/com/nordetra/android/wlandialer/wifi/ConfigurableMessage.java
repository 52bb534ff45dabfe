/*
 * Message whose type code defaults to 4 but can be changed with setType.
 */
package com.nordetra.android.wlandialer.wifi;

public class ConfigurableMessage extends BaseMessage {
    private int type = 4;

    @Override
    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
