package com.nordetra.android.wlandialer.common;

/**
 * The answer to a card.life query: result 0 when the card is known, with the date (in milliseconds) when it expires.
 */
public class CardLifeBean {
    private int result;
    private String description;
    private long expiredate;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getExpiredate() {
        return expiredate;
    }

    public void setExpiredate(long expiredate) {
        this.expiredate = expiredate;
    }
}
