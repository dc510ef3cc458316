package com.lanvelor.model;

/**
 * EventBus event asking for a VOD search of keyWord; type tells how the search was started.
 */
public class SearchVodEvent {
    /**
     * Public and mutable, unlike type, which is fixed at construction.
     */
    public String keyWord;
    private int type;

    public SearchVodEvent(String keyWord, int type) {
        this.keyWord = keyWord;
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
