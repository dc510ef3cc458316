/*
 * Carries an integer state, and optionally an integer code, as an event about live-data
 * initialisation.
 */
package com.lanvelor.model;

public class InitLiveDataEvent {
    private int state;
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Leaves code at its default of 0, so receivers cannot tell this case apart from an explicit
     * code of 0.
     */
    public InitLiveDataEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public InitLiveDataEvent(int state, int code) {
        this.state = state;
        this.code = code;
    }
}
