/*
 * Message of type 0 carrying a level, 4 by default, and an enabled flag stored inverted as
 * disabled.
 */
package com.nordetra.android.wlandialer.wifi;

public class StatusMessage extends BaseMessage {
    private int     level    = 4;
    private boolean disabled = false;

    @Override
    public int getType() {
        return 0;
    }

    public void setLevel(int l) {
        this.level = l;
    }

    /**
     * Stores the negation, so setEnabled(false) makes isDisabled return true.
     */
    public void setEnabled(boolean enabled) {
        this.disabled = !enabled;
    }

    public int getLevel() {
        return this.level;
    }

    public boolean isDisabled() {
        return this.disabled;
    }

}
