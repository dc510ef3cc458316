package com.lanvelor.model;

import java.util.Date;
import java.util.List;

/**
 * One day of a channel's programme guide: the day and its programmes.
 */
public class SevenDayEpgItemInfo {
    /**
     * The day that epgList belongs to.
     */
    private Date date;
    private List<EpgItem> epgList;

    public Date getDate() {
        return date;
    }

    public List<EpgItem> getEpgList() {
        return epgList;
    }
}
