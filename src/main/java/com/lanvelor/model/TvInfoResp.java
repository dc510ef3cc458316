/*
 * Maps the channel list reply; data groups the category list and the channel list, each read
 * through a getter only.
 */
package com.lanvelor.model;

import java.util.List;

/**
 * Channel list reply: a return code ("0" = ok) and the categories and channels.
 */
public class TvInfoResp {
    /**
     * Text, so test it against "0" as a string, unlike the int codes of UserResp and PlayBackResp.
     */
    private String ret_code;
    private TvInfoData data;

    public String getRet_code() {
        return ret_code;
    }

    public TvInfoData getData() {
        return data;
    }

    public static class TvInfoData {
        private List<CateChannelResp> cate_info;
        private List<ChannelInfoResp> tv_info;

        public List<CateChannelResp> getCate_info() {
            return cate_info;
        }

        public List<ChannelInfoResp> getTv_info() {
            return tv_info;
        }
    }
}
