package com.lanvelor.model;

/**
 * Catch-up reply: a return code (0 = ok) and the recording found.
 */
public class PlayBackResp {
    private int ret_code;
    /**
     * Read only when ret_code is 0; otherwise it may be absent.
     */
    private PlayBackInfo data;

    public int getRet_code() {
        return ret_code;
    }

    public PlayBackInfo getData() {
        return data;
    }
}
