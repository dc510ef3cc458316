package com.lanvelor.model;

/**
 * A catch-up request: the channel's playback id, the date and the time of the programme.
 */
public class RequestPlayBackInfo {
    /**
     * The channel's playback id, not its channel id; date and time pick the programme.
     */
    private String pbid;
    private String date;
    private String time;

    public String getPbid() {
        return pbid;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
