package com.lanvelor.model;

/**
 * A video of a drama, as the history conversion takes it.
 */
public class VideoInfo {
}
