/*
 * Message that always reports type code 7 and carries no data.
 */
package com.nordetra.android.wlandialer.wifi;

public class ExitMessage extends BaseMessage {

    @Override
    public int getType() {
        return 7;
    }

}
