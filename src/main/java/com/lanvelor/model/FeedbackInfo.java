package com.lanvelor.model;

/**
 * A problem report choice: its id, the label shown and, for a typed report, the text. Posted on
 * the EventBus when chosen.
 */
public class FeedbackInfo {
    private int id;
    private String name;
    /**
     * Filled only for a typed report; for a fixed choice it stays null unless set.
     */
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
