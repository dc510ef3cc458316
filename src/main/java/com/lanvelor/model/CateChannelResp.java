package com.lanvelor.model;

import java.util.List;

/**
 * A channel category of the channel list reply. list names the category's channels by id only.
 */
public class CateChannelResp {
    /**
     * Text here, while ChannelInfoResp.classifyId is an int; matching them needs a conversion.
     */
    private String cateid;
    private String classify;
    private String classify_cn;
    /**
     * JSON object of the category name keyed by language.
     */
    private String classify_json;
    /**
     * 1 for the default category.
     */
    private int dflag;
    private String pwd;
    private int seq;
    /**
     * Gson leaves this null when the reply has no "list"; each entry carries only the channel id.
     */
    private List<ChannelInfoResp> list;

    public String getCateid() {
        return cateid;
    }

    public String getClassify() {
        return classify;
    }

    public String getClassify_cn() {
        return classify_cn;
    }

    public String getClassify_json() {
        return classify_json;
    }

    public int getDflag() {
        return dflag;
    }

    public String getPwd() {
        return pwd;
    }

    public int getSeq() {
        return seq;
    }

    public List<ChannelInfoResp> getList() {
        return list;
    }
}
