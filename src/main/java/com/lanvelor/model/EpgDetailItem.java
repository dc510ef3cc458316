package com.lanvelor.model;

/**
 * A programme picked for catch-up: its channel and its start time (epoch ms).
 */
public class EpgDetailItem {
    private LiveChannelInfo channelInfo;
    /**
     * Epoch milliseconds, not seconds; one minute is 60000.
     */
    private long startTime;

    public LiveChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(LiveChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
