/*
 * Immutable pair of an int code and a message, set once in the constructor and only read
 * afterwards.
 */
package com.nordetra.android.wlandialer.data;

public class StatusResult {
    private int code;
    private String message;

    public StatusResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
