package com.lanvelor.model;

/**
 * EventBus event posted when the app exits.
 */
public class FinishEvent {
}
