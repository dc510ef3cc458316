package com.lanvelor.model;

/**
 * A catch-up recording: its play address and its name.
 */
public class PlayBackInfo {
    /**
     * Address the recording plays from; filled by the reply, with no setter.
     */
    private String p2purl;
    private String videoname;

    public String getP2purl() {
        return p2purl;
    }

    public String getVideoname() {
        return videoname;
    }
}
