/*
 * A plain mutable holder with a setter and getter for each value, filled by a caller and read back
 * for display. Nothing is computed or checked here.
 */
package com.lanvelor.model;

/**
 * What the channel bar shows: the channel, the programme on now with its progress (0-100) and
 * the next programme.
 */
public class ChannelBarEpgInfo {
    private String channelName;
    /**
     * The order is kept as text, not a number.
     */
    private String channelOrder;
    private String channelIcon;
    private String startProgram;
    private String nextProgram;
    /**
     * Defaults to 0, and the texts default to null, until a setter runs.
     */
    private int epgProgress;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelOrder() {
        return channelOrder;
    }

    public void setChannelOrder(String channelOrder) {
        this.channelOrder = channelOrder;
    }

    public String getChannelIcon() {
        return channelIcon;
    }

    public void setChannelIcon(String channelIcon) {
        this.channelIcon = channelIcon;
    }

    public String getStartProgram() {
        return startProgram;
    }

    public void setStartProgram(String startProgram) {
        this.startProgram = startProgram;
    }

    public String getNextProgram() {
        return nextProgram;
    }

    public void setNextProgram(String nextProgram) {
        this.nextProgram = nextProgram;
    }

    public int getEpgProgress() {
        return epgProgress;
    }

    /**
     * Stored as given; nothing here clamps a value outside 0-100.
     */
    public void setEpgProgress(int epgProgress) {
        this.epgProgress = epgProgress;
    }
}
