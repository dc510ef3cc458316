package com.lanvelor.model;

/**
 * Envelope of a VOD API reply: code 0 means data holds the encrypted payload.
 */
public class HttpData {
    private int code;
    /**
     * Encrypted; decrypt before parsing, and only when code is 0.
     */
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
