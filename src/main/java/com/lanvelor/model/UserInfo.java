package com.lanvelor.model;

/**
 * The logged-in user's data, as the login reply carries it. Also posted on the EventBus when the
 * user info changes.
 */
public class UserInfo {
    /**
     * 0 when the account may not be used through a VPN.
     */
    private int cvflag;

    /**
     * Only 0 carries the VPN rule; the getter returns the raw number.
     */
    public int getCvflag() {
        return cvflag;
    }
}
