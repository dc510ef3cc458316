package com.lanvelor.model;

/**
 * An advert from the ad service, stored in the FinalDb table AdInfo (id is the primary key) and
 * posted sticky on the EventBus once the ads are saved. type 1 is the text shown in the bottom bar.
 */
public class AdInfo {
    /**
     * Primary key of the AdInfo table. Fields are filled by reflection, so they have no setters.
     */
    private int id;
    private int type;
    private String text;

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
