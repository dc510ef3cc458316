/*
 * Wraps one shared ExoPlayer. initPlayer builds the player once with a custom load control and an
 * adaptive track selector, bindView attaches the view and the single listener, and playUrl stops
 * playback and prepares a media source whose type is inferred from the URL. Player events go to
 * the listener, except a behind-live-window source error, which is handled by preparing the same
 * URL again. Calls need the order initPlayer, bindView, playUrl; after release the player is null
 * and initPlayer must run again.
 */
package com.lanvelor.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanvelor.application.MyApplication;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ZDYDefaultLoadControl;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

public class PlayerManager2 {
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private Handler handler;
    private PlayerListener listener;
    private PlayerManager2() {
    }

    private static final PlayerManager2 instance = new PlayerManager2();

    private String currentUrl;
    private boolean playEnabled = true;
    private String tvBusUrl;
    private String playType = "";
    private boolean buffering;
    private boolean paused;
    /**
     * Last playback state reported by the player; 0 before any report, since ExoPlayer's states
     * start at 1.
     */
    private int playState;
    private long lastResetTime;
    /**
     * Collects "1000-0kb|" for each error passed on to the listener; cleared on STATE_READY and by
     * playUrl.
     */
    private StringBuilder errorLog = new StringBuilder();

    private ZDYDefaultLoadControl loadControl;

    public static PlayerManager2 getInstance() {
        return instance;
    }

    private AppLogger logger = AppLogger.getInstance();

    private MediaSource createMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        return createMediaSourceForType(uri, dataSourceFactory, /* type= */ null);
    }

    /**
     * With a null type, inferContentType goes by the URI's extension, such as .mpd for DASH or
     * .m3u8 for HLS; anything unrecognized is treated as a progressive file for
     * ExtractorMediaSource.
     */
    private MediaSource createMediaSourceForType(Uri uri, DataSource.Factory dataSourceFactory, String type) {
        @C.ContentType int streamType = Util.inferContentType(uri, type);
        switch (streamType) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + streamType);
        }
    }

    private void doPlay(String url) {
        this.tvBusUrl = url;
        logger.error("doPlay tvBusUrl=" + url);
        logger.error("doPlay type=" + playType);
        // Stop comes first so the old source is released before the new URL is prepared.
        this.stop();
        currentUrl = url;
        prepareAndPlay();
    }


    private void prepareAndPlay() {
        // Buffering is enabled again in case pause turned it off, and a pending buffering timer
        // from the previous source is cancelled.
        loadControl.setNeedBuffering(true);
        handler.removeCallbacksAndMessages(null);
        // Does nothing with an empty URL or before initPlayer has created the player.
        if (!TextUtils.isEmpty(currentUrl) && player != null && dataSourceFactory != null) {
            MediaSource mediaSource = createMediaSource(Uri.parse(currentUrl), dataSourceFactory);
            // Both flags reset position and state, so the source starts from its default position
            // with the old timeline cleared.
            player.prepare(mediaSource, true, true);
        }
    }


    public void initPlayer() {
        // Created on every call, even when the player already exists; the no-argument Handler
        // binds to the calling thread's Looper, so this must run on a thread that has one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 10010 arrives 15 s after buffering starts unless STATE_READY cancelled
                // it; it only zeroes lastResetTime, and only with a listener bound.
                if (listener != null) {
                    lastResetTime = 0;
                }
            }
        };
        if (player == null) {
            //创建player
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // Extension renderers are used where present, with the core renderers preferred.
            DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(MyApplication.getInstance(), DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            dataSourceFactory = MyApplication.getInstance().createDataSourceFactory();
            loadControl = new ZDYDefaultLoadControl.Builder()
                    .setBufferDurationsMs(100000, 100000, 5000, 10000)
                    .createDefaultLoadControl();
            player = ExoPlayerFactory.newSimpleInstance(MyApplication.getInstance(), rendererFactory, trackSelector, loadControl);

            player.setPlayWhenReady(true);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    logger.error("ExoPlaybackException error=" + (error.type == ExoPlaybackException.TYPE_SOURCE ? error.getSourceException().getMessage() : error.getMessage()));
                    // Falling behind a live stream's window is recovered by preparing the same URL
                    // again, which rejoins near the live edge; the listener hears nothing of it.
                    if (error.type == ExoPlaybackException.TYPE_SOURCE && error.getSourceException().toString().contains("BehindLiveWindowException")) {
                        prepareAndPlay();
                    } else {
                        errorLog.append(1000).append("-").append("0kb").append("|");
                        if (listener != null)
                            listener.onPlayerError(error);
                    }
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    playState = playbackState;
                    if (playbackState == Player.STATE_READY) {
                        if (errorLog != null) {
                            errorLog.delete(0, errorLog.length());
                        }
                        buffering = false;
                        logger.error("开始播放 取消buffer切源");
                        handler.removeCallbacksAndMessages(null);
                    } else if (playbackState == Player.STATE_BUFFERING) {
                        // The buffering flag starts one timer per stall: READY then BUFFERING
                        // posts it, further BUFFERING reports add none, and the next READY cancels
                        // it.
                        if (!buffering)
                            handler.sendEmptyMessageDelayed(10010, 15000L);
                        buffering = true;
                    }
                    if (listener != null)
                        listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            });
        }
    }

    public boolean isPlayEnabled() {
        return playEnabled;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        // Buffering counts as playing; 0, idle and ended do not, nor does a paused player.
        return player != null && player.getPlayWhenReady() && (playState != 0 && playState != Player.STATE_IDLE && playState != Player.STATE_ENDED);
    }

    /**
     * Only the player is dropped; the handler, load control and data source factory stay, and the
     * gc call is only a request.
     */
    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            Runtime.getRuntime().gc();
        }
    }

    public void pause() {
        if (player != null) {
            paused = true;
            // Pause clears the load control's buffering flag; resume and prepareAndPlay set it
            // again.
            loadControl.setNeedBuffering(false);
            player.setPlayWhenReady(false);
        }
    }

    public void resume() {
        if (player != null) {
            paused = false;
            loadControl.setNeedBuffering(true);
            player.setPlayWhenReady(true);
        }
    }

    public void setPlayEnabled(boolean enabled) {
        playEnabled = enabled;
    }

    /**
     * Requires initPlayer first, since player is used directly; a new listener replaces the
     * previous one.
     */
    public void bindView(PlayerView simpleExoPlayerView, final PlayerListener playerListener) {
        this.listener = playerListener;
        simpleExoPlayerView.setPlayer(player);
        player.setPlayWhenReady(true);
    }

    public void playUrl(String url) {
        if (errorLog != null) {
            errorLog.delete(0, errorLog.length());
        }
        playEnabled = true;
        doPlay(url);
    }
    public void stop() {
        if (player != null) {
            // stop(false) halts playback without resetting the player; prepareAndPlay's prepare
            // call does the reset.
            player.stop(false);
        }
    }

    public interface PlayerListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }
}
