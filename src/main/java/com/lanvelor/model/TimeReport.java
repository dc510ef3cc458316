package com.lanvelor.model;

/**
 * EventBus event posted once a video has played long enough to count as a play.
 */
public class TimeReport {
}
