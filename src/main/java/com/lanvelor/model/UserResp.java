package com.lanvelor.model;

/**
 * Login reply: a return code (0 = logged in) and the user's data.
 */
public class UserResp {
    private int ret_code;
    /**
     * Meaningful only when ret_code is 0, the logged-in case.
     */
    private UserInfo data;

    public int getRet_code() {
        return ret_code;
    }

    public UserInfo getData() {
        return data;
    }
}
