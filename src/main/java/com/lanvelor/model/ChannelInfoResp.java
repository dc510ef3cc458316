/*
 * Holds one channel entry of the channel list reply for reading only. There are no setters and no
 * constructor, so the private fields can be filled only by reflection, as a JSON reader does, and
 * otherwise stay null or 0.
 */
package com.lanvelor.model;

/**
 * A channel of the channel list reply. url holds a JSON array of ChannelUrlItem as text.
 */
public class ChannelInfoResp {
    private String id;
    private String dname;
    private String alias;
    /**
     * An int here, while RequestPlayBackInfo carries pbid as text.
     */
    private int pbid;
    private String icon;
    private String epgurl;
    private String hd;
    private int classifyId;
    private String note;
    private String type;
    private String url;

    public String getId() {
        return id;
    }

    public String getDname() {
        return dname;
    }

    public String getAlias() {
        return alias;
    }

    public int getPbid() {
        return pbid;
    }

    public String getIcon() {
        return icon;
    }

    public String getEpgurl() {
        return epgurl;
    }

    public String getHd() {
        return hd;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
