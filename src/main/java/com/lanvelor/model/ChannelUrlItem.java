package com.lanvelor.model;

/**
 * One source address of a channel; name is the label shown in the source list.
 */
public class ChannelUrlItem {
    /**
     * Address played for this source; the class offers no setter for it.
     */
    private String path;
    private String name;

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
