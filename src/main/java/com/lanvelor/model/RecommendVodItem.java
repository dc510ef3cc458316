package com.lanvelor.model;

/**
 * A recommendation row entry of the older home page: a title and its drama.
 */
public class RecommendVodItem {
    private String title;
    /**
     * Its image is relative until the home reply's initData prefixes it.
     */
    private DramaInfo dramaInfo;

    public String getTitle() {
        return title;
    }

    public DramaInfo getDramaInfo() {
        return dramaInfo;
    }
}
