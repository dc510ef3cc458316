package com.lanvelor.model;

/**
 * EventBus event naming an action, with an optional object that goes with it.
 */
public class EventBusEvent {
    public String eventAction;
    /**
     * Null when the one-argument constructor built the event; check before casting.
     */
    public Object eventModel1;

    public EventBusEvent(String eventAction) {
        this.eventAction = eventAction;
    }

    public EventBusEvent(String eventAction, Object eventModel1) {
        this.eventAction = eventAction;
        this.eventModel1 = eventModel1;
    }
}
