package com.lanvelor.model;

/**
 * A programme reminder: the channel, the start as "yyyyMMdd HH:mm", the time span shown, the
 * programme and its description. Stored as JSON by SubscribeManager.
 */
public class SubscribeInfo {
    private LiveChannelInfo channelInfo;
    /**
     * Start as "yyyyMMdd HH:mm", the form EpgHelper.fetchEpgList takes, whose first 8 characters
     * pick the day.
     */
    private String date;
    /**
     * Text shown to the user, not a number of minutes.
     */
    private String duration;
    private String program;
    private String description;

    public LiveChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(LiveChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
