package com.lanvelor.model;

/**
 * EventBus event about the user, re-posted when wifi comes back.
 */
public class UserEvent {
}
