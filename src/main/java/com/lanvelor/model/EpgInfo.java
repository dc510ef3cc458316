package com.lanvelor.model;

import java.util.List;

/**
 * One channel's programme guide for one day, as the EPG file holds it.
 */
public class EpgInfo {
    /**
     * Gson maps by field name, so this must match the file's epgList key.
     */
    private List<EpgItem> epgList;

    public List<EpgItem> getEpgList() {
        return epgList;
    }
}
