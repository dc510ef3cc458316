// Stand-in for ExoPlayerEvent of the modified ExoPlayer copy the code was written against (not
// served): an EventBus event naming a player-controller action, e.g. "report_issue".
package com.google.android.exoplayer2.eventbus;

public class ExoPlayerEvent {
    public String event;

    public ExoPlayerEvent(String event) {
        this.event = event;
    }
}
