package com.lanvelor.model;

/**
 * EventBus event with an account state code; the code is a decimal number as text and is shown
 * through ErrorMessages.
 */
public class StateEvent {
    /**
     * Decimal text such as "3", not an int; parse before comparing.
     */
    public String retCode;

    public StateEvent(String retCode) {
        this.retCode = retCode;
    }
}
