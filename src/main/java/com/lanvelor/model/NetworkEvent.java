package com.lanvelor.model;

/**
 * EventBus event telling that the network state changed.
 */
public class NetworkEvent {
}
