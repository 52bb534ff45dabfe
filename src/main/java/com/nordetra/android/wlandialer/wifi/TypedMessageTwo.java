/*
 * Message of type 2 carrying a public count.
 */
package com.nordetra.android.wlandialer.wifi;

public class TypedMessageTwo extends BaseMessage {
    public int count;


    @Override
    public int getType() {
        return 2;
    }

}
