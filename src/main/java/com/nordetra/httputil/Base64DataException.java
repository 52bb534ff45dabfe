package com.nordetra.httputil;

import java.io.IOException;

/**
 * Signals that data could not be decoded as Base64.
 */
public class Base64DataException extends IOException {

    /**
     * As an IOException, it is caught by plain IOException handlers.
     */
    public Base64DataException(String detailMessage) {
        super(detailMessage);
    }
}
