/*
 * Runs live playback on one shared ExoPlayer, which either plays a channel's URLs directly or
 * passes "tvbus" URLs to one of six TVBus cores that later report a local http address to play.
 * playChannel resets the rotation state and calls doPlay for the URL at pathPos. Core events come
 * in through onTvBusEvent, and the player's own listener reports errors and state changes. Three
 * handlers act as timers: zero download speed, a long stall or an immediate error each lead to
 * switchToNextResource. That method moves to the next URL, wraps once, and after a second full
 * round reports errorLog. initPlayer must run first, on a thread with a Looper, because every
 * other call uses the handlers, player and cores it creates.
 */
package com.lanvelor.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.TVBusEvent;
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
import com.zalmemex.engine.CoreV2;
import com.zalmemex.engine.CoreV3;
import com.zalmemex.engine.CoreV4;
import com.zalmemex.engine.CoreV5;
import com.zalmemex.engine.CoreV6;
import com.zalmemex.engine.TVCore;
import com.zalmemex.engine.TVService;
import com.zalmemex.engine.V2Service;
import com.zalmemex.engine.V3Service;
import com.zalmemex.engine.V4Service;
import com.zalmemex.engine.V5Service;
import com.zalmemex.engine.V6Service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放管理器
 */

public class PlayerManager {
    /**
     * Eagerly created singleton, so all screens share the same player, cores, handlers and
     * rotation state.
     */
    private static final PlayerManager INSTANCE = new PlayerManager();
    public static PlayerManager getInstance() { return INSTANCE; }
    private PlayerManager() {}

    // 播放回调接口
    public interface PlayerCallback {
        // 播放器错误
        void onPlayerError(ExoPlaybackException error);

        // 播放状态变化：播放 / 缓冲 / 停止 …
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        // 需要在 UI 上显示的文字消息
        void onMessage(String msg);

        // 源整体失败：全部资源失败或重试次数已尽（参数：最终失败汇总文案）
        void onFailureSummary(String finalErrorLog);

        // TVBus 内核初始化完成
        void onReady();

        // 当前线路源：通知内核类型和线路下标
        void onSourceChanged(String type, int pathPos);

        // TVBus 错误码（13 / 14 对应授权 -203 / -204，12 对应内核初始化失败）
        void onErrorCode(int code);

        // 没有可用的资源/频道可播放
        void onNoSource();
    }

    /**
     * 纯播放器
     */
    private SimpleExoPlayer player;
    /**
     * The selector, load control and data source factory are built once in initPlayer together
     * with the player; prepareMediaSource needs dataSourceFactory to be non-null.
     */
    private DefaultTrackSelector trackSelector;
    private ZDYDefaultLoadControl loadControl;
    private DataSource.Factory dataSourceFactory;
    /**
     * Core references are fetched from the application in initPlayer and set back to null in
     * releaseAll; doPlay calls start on them without null checks.
     */
    private TVCore tvCore = null;
    private CoreV2 coreV2 = null;
    private CoreV3 coreV3 = null;
    private CoreV4 coreV4 = null;
    private CoreV5 coreV5 = null;
    private CoreV6 coreV6 = null;

    private String tvBusUrl;
    private int pathPos = 0; // 频道线路下标
    /**
     * Last state seen by the player listener; it stays 0 until the first state change arrives.
     */
    private int playbackState;
    /**
     * True from the first STATE_BUFFERING until STATE_READY, so that only the first stall on a
     * path arms the buffer timer.
     */
    private boolean buffering;
    /**
     * Address actually given to ExoPlayer: the channel URL itself for plain streams, or the "http"
     * value a core sends in onPrepared.
     */
    private String playbackUrl; // 纯播放连接

    // ================== 自动切源逻辑用状态 ==================
    private LiveChannelInfo channelInfo;          // 当前频道
    /**
     * Reaching 2 turns off automatic switching; a value above 0 also lengthens the retry and
     * buffer delays.
     */
    private int loopCount = 0;             // 走完一轮所有源的次数

    /**
     * mainHandler fires on zero download speed, bufferHandler on a stall that lasts too long, and
     * retryHandler on errors that need an immediate switch. In each message's what field the core
     * type is added to a base code, and the handlers subtract it back out for errorLog.
     */
    private Handler mainHandler;
    private Handler bufferHandler;
    private Handler retryHandler;

    private PlayerCallback listener;
    private AppLogger logger = AppLogger.getInstance();

    /**
     * Starts a channel from its first URL with a fresh rotation. A null channel still resets the
     * counters and the log, but leaves the previous channelInfo and type in place.
     */
    public void playChannel(LiveChannelInfo channel) {
        pathPos = 0;
        loopCount = 0;
        autoChangeResource = true;
        if (errorLog != null) {
            errorLog.delete(0, errorLog.length());
        }

        if (channel == null) {
            return;
        }
        // The channel's type picks the core for URLs that contain "tvbus" but carry no core
        // number.
        type = channel.getType();

        channelInfo = channel;
        doPlay();
    }

    /**
     * Plays a single URL with no channel behind it, so scheduleRetry never arms and any switch
     * attempt ends in onNoSource.
     */
    public void playUrl(String url) {
        pathPos = 0;
        loopCount = 0;
        autoChangeResource = true;
        if (errorLog != null) {
            errorLog.delete(0, errorLog.length());
        }

        // 不使用频道，只管播放完全自定义的源
        channelInfo = null;
        playDirectUrl(url);
    }

    /**
     * Only the listed core events are handled; every other event name is ignored.
     */
    public void onTvBusEvent(TVBusEvent event) {
        switch (event.event) {
            case "onStart":
            case "onInfo":
            case "onQuit":
            case "onStop":
            case "onInited":
                handleTvBusEvent(event.event, event.result, event.type);
                break;
            case "onPrepared":
                // A true result for onPrepared means the JSON parsed and carried an "http"
                // address, which is now in playbackUrl.
                if (handleTvBusEvent(event.event, event.result, event.type)) {
                    // The cores report on their own threads; the player is prepared on its own.
                    new Handler(Looper.getMainLooper()).post(this::prepareMediaSource);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the cores and the player but keeps the player instance and its listener, so a new
     * source can be prepared straight away.
     */
    public void stopPlayback() {
        // 停止所有 TVBus 内核
        stopCores();
        if (player != null) {
            player.stop(false);
        }
    }

    /**
     * Stops every core that is present, whichever one is actually playing.
     */
    public void stopCores() {
        if (tvCore != null) {
            tvCore.stop();
        }
        if (coreV2 != null) {
            coreV2.stop();
        }
        if (coreV3 != null) {
            coreV3.stop();
        }
        if (coreV4 != null) {
            coreV4.stop();
        }
        if (coreV5 != null) {
            coreV5.stop();
        }
        if (coreV6 != null) {
            coreV6.stop();
        }
    }

    /**
     * Requires both the play intent and STATE_READY; a player that is buffering or paused returns
     * false.
     */
    public boolean isPlaying() {
        return (player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public int getPathPos() {
        return pathPos;
    }

    /**
     * The index must lie within the channel's URL list, because doPlay reads get(pathPos) without
     * a bounds check. loopCount and autoChangeResource are left unchanged.
     */
    public void setPathPos(int pathPos) {
        this.pathPos = pathPos;
        doPlay();
    }

    /**
     * Creates new handlers on every call. They use the calling thread's Looper, so the call must
     * come from a thread that has one, normally the main thread. The player and cores are created
     * only while player is null.
     */
    public void initPlayer() {
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 速度为0，自动换线路播放
                errorLog.append((msg.what-10008)).append("-").append("0kb").append("|");

                logger.error( "autoChangeResource111111111");
                switchToNextResource();

            }
        };

        bufferHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 缓冲过久，自动换线路播放
                errorLog.append((msg.what-10009)).append("-").append("slow").append("|");

                logger.error( "autoChangeResource22222222222");
                switchToNextResource();
            }
        };

        // retryHandler adds nothing to errorLog; whoever sends to it has already appended the
        // reason.
        retryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // 内核出错或播放出错，自动换线路播放
                logger.error( "autoChangeResource333333333");
                switchToNextResource();
            }
        };

        if (player == null) {
            AdaptiveTrackSelection.Factory fac = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(fac);
            DefaultRenderersFactory renderFactory = new DefaultRenderersFactory(MyApplication.getInstance(), DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            dataSourceFactory = MyApplication.getInstance().createDataSourceFactory();
            // The load control gets buffer durations of 100 s, 100 s, 5 s and 10 s.
            loadControl = new ZDYDefaultLoadControl.Builder()
                    .setBufferDurationsMs(100 * 1000, 100 * 1000, 5000, 10000)
                    .createDefaultLoadControl();
            player = ExoPlayerFactory.newSimpleInstance(MyApplication.getInstance(), renderFactory, trackSelector,loadControl);
            player.setPlayWhenReady(true);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // The stream fell behind the live window, so the same URL is prepared again
                    // instead of switching paths.
                    if (error.type == ExoPlaybackException.TYPE_SOURCE && error.getSourceException().toString().contains("BehindLiveWindowException")) {
                        prepareMediaSource();
                    } else if (error.type == ExoPlaybackException.TYPE_SOURCE && error.getSourceException().toString().contains("PlaylistStuckException")) {
                        if (listener != null) {
                            listener.onMessage(MyApplication.getInstance().getString(R.string.play_single_info));
                        }
                    } else {
                        // "1000-0kb|" marks a player-side error. The retry message switches paths
                        // once the handler's looper processes it.
                        errorLog.append(1000).append("-").append("0kb").append("|");
                        retryHandler.sendEmptyMessage(10008);
                        if (listener != null) {
                            listener.onPlayerError(error);
                        }
                    }
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int state) {
                    // Getting to READY clears errorLog, so a later failure summary holds only
                    // failures since playback last started.
                    playbackState = state;
                    if (state == Player.STATE_READY) {
                        if (errorLog != null) {
                            errorLog.delete(0, errorLog.length());
                        }
                        buffering = false;
                        logger.error("开始播放 取消buffer切源");
                        bufferHandler.removeCallbacksAndMessages(null);
                    } else if (state == Player.STATE_BUFFERING) {
                        // When buffering is already true, later BUFFERING reports do not push the
                        // switch deadline further back.
                        if (!buffering) {
                            scheduleBufferSwitch();
                        }
                        buffering = true;
                    }

                    if (listener != null) {
                        listener.onPlayerStateChanged(playWhenReady, state);
                    }
                }
            });

            // Because the cores are fetched inside the null-player branch, they are fetched again
            // after releaseAll, which nulls both the player and the cores.
            tvCore = MyApplication.getInstance().getTVCore();
            coreV2 = MyApplication.getInstance().getCoreV2();
            coreV3 = MyApplication.getInstance().getCoreV3();
            coreV4 = MyApplication.getInstance().getCoreV4();
            coreV5 = MyApplication.getInstance().getCoreV5();
            coreV6 = MyApplication.getInstance().getCoreV6();
        }
    }

    /**
     * True for every state except the initial 0, IDLE and ENDED, so READY counts as well, provided
     * play is requested.
     */
    public boolean isBuffering() {
        return (player != null && player.getPlayWhenReady() && playbackState != 0 && playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED);
    }

    /**
     * Cancels all three timers before stopping, so no pending switch can call doPlay on a released
     * player. After this, initPlayer has to run again before anything plays.
     */
    public void release() {
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (bufferHandler != null) {
            bufferHandler.removeCallbacksAndMessages(null);
        }

        stopPlayback();

        if (player != null) {
            player.stop();
            player.release();
            player = null;
            Runtime.getRuntime().gc();
        }
    }

    /**
     * initPlayer must have created the player first, since setPlayWhenReady is called on it
     * directly.
     */
    public void attachView(PlayerView playerView, PlayerCallback callback) {
        this.listener = callback;
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
    }

    /**
     * Unlike release, this also stops each core's service and drops the core references. TVService
     * is the only one whose stop also clears the application caches.
     */
    public void releaseAll() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // 停止所有 TVBus 服务
        if (tvCore != null) {
            logger.error("tvbus释放了");
            tvCore.stop();
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), TVService.class));
            MyApplication.getInstance().clearCaches();
        }
        if (coreV2 != null) {
            coreV2.stop();
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), V2Service.class));
        }
        if (coreV3 != null) {
            coreV3.stop();
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), V3Service.class));
        }
        if (coreV4 != null) {
            coreV4.stop();
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), V4Service.class));
        }
        if (coreV5 != null) {
            coreV5.stop();
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), V5Service.class));
        }
        if (coreV6 != null) {
            coreV6.stop();
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), V6Service.class));
        }
        if (tvCore != null) {
            tvCore = null;
        }
        if (coreV2 != null) {
            coreV2 = null;
        }
        if (coreV3 != null) {
            coreV3 = null;
        }
        if (coreV4 != null) {
            coreV4 = null;
        }
        if (coreV5 != null) {
            coreV5 = null;
        }
        if (coreV6 != null) {
            coreV6 = null;
        }
    }

    /**
     * Non-http sources restart the current path, because pause stopped every core; before any
     * play call there is no path, and doPlay returns at once.
     */
    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
            // For http paths the prepared source is kept, and only the loading that pause switched
            // off is turned back on.
            if (tvBusUrl != null && tvBusUrl.contains("http")) {
                loadControl.setNeedBuffering(true);
            } else {
                // 重新触发当前频道线路播放
                doPlay();
            }
        }
    }

    /**
     * Http paths keep their source and only stop loading. Every core is stopped, which is why
     * resume restarts non-http paths. retryHandler messages are left in place.
     */
    public void pause() {
        if (player != null) {
            if (tvBusUrl != null && tvBusUrl.contains("http")) {
                loadControl.setNeedBuffering(false);
            }
            player.setPlayWhenReady(false);

            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }
            if (bufferHandler != null) {
                bufferHandler.removeCallbacksAndMessages(null);
            }
            buffering = false;

            // 暂停时结束所有 TVBus 内核
            stopCores();
        }
    }

    /**
     * With a null override, Util.inferContentType decides the type from the URI's file extension,
     * e.g. ".m3u8" gives HLS, ".mpd" gives DASH and an unknown extension gives TYPE_OTHER.
     */
    private MediaSource buildMediaSource(Uri uri, DataSource.Factory fac) {
        return buildMediaSourceForType(uri, fac, null);
    }

    private MediaSource buildMediaSourceForType(Uri uri, DataSource.Factory fac, String override) {
        int type = Util.inferContentType(uri, override);
        switch (type) {
            case com.google.android.exoplayer2.C.TYPE_SS: {
                return new SsMediaSource.Factory(fac).createMediaSource(uri);
            }
            case com.google.android.exoplayer2.C.TYPE_DASH:
                return new DashMediaSource.Factory(fac).createMediaSource(uri);
            case com.google.android.exoplayer2.C.TYPE_HLS: {
                return new HlsMediaSource.Factory(fac).createMediaSource(uri);
            }
            case com.google.android.exoplayer2.C.TYPE_OTHER: {
                return new ExtractorMediaSource.Factory(fac).createMediaSource(uri);
            }
            default:
                // Any type value other than the four handled above throws instead of returning a
                // source.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    // 智能切源核心逻辑
    private String type = "";
    /**
     * type holds the core number as text ("1" to "6") or "10" for plain streams. It is set by the
     * channel, by this method and by every core event, and it decides the core used for unnumbered
     * tvbus URLs and the codes of the timers.
     */
    private void doPlay() {
        // Without a channel or with an empty URL list nothing happens; this also covers resume
        // before any channel was played.
        if (channelInfo == null|| channelInfo.getUrl() == null || channelInfo.getUrl().size() == 0) {
            return;
        }
        // Any timer still armed for the previous path is cancelled, so it cannot switch away from
        // the path that is about to start.
        mainHandler.removeCallbacksAndMessages(null);
        bufferHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);

        String url = channelInfo.getUrl().get(pathPos).getPath();
        tvBusUrl = url;
        logger.error( "doPlay tvBusUrl=" + url);
        logger.error( "doPlay type=" + type);

        // The flags are reset so the new path's first zero-speed report and first stall can arm a
        // switch.
        switching = false;
        buffering = false;
        // The previous core or stream is stopped before the new path starts.
        stopPlayback();
        String scheme = url.split(":")[0];
        if (scheme.length() > 5) {
            // 带内核编号的地址（如 tvbus2:），换回 tvbus 协议后交给对应内核
            url = url.replace(scheme, "tvbus");
            if (scheme.equals("tvbus1")) {
                tvCore.start(url);
            } else if (scheme.equals("tvbus2")) {
                coreV2.start(url);
            } else if (scheme.equals("tvbus3")) {
                coreV3.start(url);
            } else if (scheme.equals("tvbus4")) {
                coreV4.start(url);
            } else if (scheme.equals("tvbus5")) {
                coreV5.start(url);
            } else if (scheme.equals("tvbus6")) {
                coreV6.start(url);
            } else {
                // The part after "tvbus" names no known core, so nothing starts and this path only
                // arms the zero-speed timer, using the suffix as the core type when it is a number
                // and 0 otherwise.
                scheduleRetry(TextUtils.isDigitsOnly(scheme.substring(5)) ? scheme.substring(5) : "0");
            }
        } else if (url.contains("tvbus")) {
            // An unnumbered tvbus URL uses the channel's type; when that is empty it falls back to
            // "1" and core v1.
            if (TextUtils.isEmpty(type)) {
                type = "1";
                tvCore.start(url);
            } else {
                if (type.equals("1")) {
                    tvCore.start(url);
                } else if (type.equals("2")) {
                    coreV2.start(url);
                } else if (type.equals("3")) {
                    coreV3.start(url);
                } else if (type.equals("4")) {
                    coreV4.start(url);
                } else if (type.equals("5")) {
                    coreV5.start(url);
                } else if (type.equals("6")) {
                    coreV6.start(url);
                } else {
                    // 兜底使用 core (v1)
                    tvCore.start(url);
                }
            }
        } else {
            // 普通直播链接，直接交给播放器
            type = "10";
            // Type "10" marks a plain stream; a later stall arms the buffer timer with what 10019.
            playbackUrl = url;
            listener.onSourceChanged(type, pathPos);
            // No core is involved here, so the player is prepared at once instead of waiting for
            // an onPrepared event.
            prepareMediaSource();
        }
    }

    /**
     * Same teardown as doPlay, but with no channel and no core selection, the URL goes straight to
     * ExoPlayer.
     */
    private void playDirectUrl(String url) {
        mainHandler.removeCallbacksAndMessages(null);
        bufferHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);

        tvBusUrl = url;
        logger.error( "doPlay tvBusUrl=" + tvBusUrl);
        logger.error( "doPlay type=" + type);

        switching = false;
        buffering = false;
        stopPlayback();

        playbackUrl = url;
        // Loading is turned back on in case an earlier pause switched it off.
        loadControl.setNeedBuffering(true);
        prepareMediaSource();
    }

    /**
     * A direct URL always gets 25 s. A channel gets 20 s in the first round and 25 s after it,
     * except on the last path of a later round, where no timer is set and the stream is left to
     * buffer.
     */
    private void scheduleBufferSwitch() {
        if (channelInfo == null) {
            logger.error( "back buffer 准备切源");
            bufferHandler.sendEmptyMessageDelayed(10009, 25 * 1000);
        } else {
            try {
                logger.error( "buffer 准备切源");
                // If type is not a number the exception is caught and no buffer timer is armed.
                int type = Integer.parseInt(this.type);
                if (pathPos >= channelInfo.getUrl().size() - 1 && loopCount > 0) {
                    return;
                } else {
                    if (loopCount > 0) {
                        bufferHandler.sendEmptyMessageDelayed(type+10009, 25 * 1000);
                    } else {
                        bufferHandler.sendEmptyMessageDelayed(type+10009, 20 * 1000);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * switching is set once a zero-speed report has armed the retry timer, so later zero reports
     * do not re-arm it; a non-zero speed or doPlay clears it.
     */
    private boolean switching;
    private boolean autoChangeResource = true;
    /**
     * errorNo keeps the last errno from onStop and goes back to 0 on onInfo; it is only logged.
     */
    private int errorNo = 0;
    /**
     * Failure entries in the form "type-reason|" or "type:code|", cleared on each new channel or
     * URL, on READY and at the start of a second round.
     */
    private StringBuilder errorLog = new StringBuilder();
    /**
     * Returns false when result is not valid JSON, or when an onPrepared event has no "http"
     * address; otherwise returns true. The event's type replaces this.type before anything else.
     */
    private boolean handleTvBusEvent(String event, String result, String type) {
        this.type = type;
        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == json) {
            return false;
        }
        String errString = null;
        if (event.equals("onInited")) {
            if (tvBusUrl == null || !tvBusUrl.contains("tvbus" + type)) {
            }else {
                // Auth -203 and -204 are reported as codes 13 and 14 and trigger an immediate
                // switch.
                int auth = json.optInt("auth");
                if (auth == -203) {
                    if (listener != null) {
                        listener.onErrorCode(13);
                    }
                    if (listener != null) {
                errorLog.append(type).append(":-203").append("|");
                        retryHandler.sendEmptyMessageDelayed(10008, 0);
                    }
                } else if (auth == -204) {
                    if (listener != null) {
                        listener.onErrorCode(14);
                    }
                    errorLog.append(type).append(":-204").append("|");
                    retryHandler.sendEmptyMessageDelayed(10008, 0);
                }
                // A missing "tvcore" value defaults to 1 and is treated as a failed core start,
                // reported as code 12.
                int errno = json.optInt("tvcore", 1);
                if (errno == 0) {
                    if (listener != null) {
                        listener.onReady();
                    }
                    errString = "Ready to go!";
                } else {
                    if (listener != null) {
                        listener.onErrorCode(12);
                    }
                    errorLog.append(type).append(json.optInt("tvcore", 1)).append("|");
                    retryHandler.sendEmptyMessageDelayed(10008, 0);
                }
            }
        }

        // onPrepared is not matched against tvBusUrl; the "http" value becomes the address the
        // player will be prepared with.
        if (event.equals("onPrepared")) {
            if (json.optString("http", null) == null) {
                return false;
            }
            playbackUrl = json.optString("http", null);
            logger.error( "onPrepared playbackUrl=" + playbackUrl);
            logger.error( "onPrepared pathPos=" + pathPos);
            if (listener != null) {
                listener.onSourceChanged(type, pathPos);
            }
        }

        if (event.equals("onInfo")) {
            if (tvBusUrl == null || !tvBusUrl.contains("tvbus" + type)) {
            }else {
            errorNo = 0;
            // download_rate is divided by 1000 with integer division, e.g. 1500 → 1 while 999 → 0,
            // which counts as zero speed.
            int speed = json.optInt("download_rate", 0) / 1000;
            errString = String.valueOf(speed);
            if (speed == 0 && !switching) {
                switching = true;
                logger.error( "速度为0 准备切换");
                scheduleRetry(type);
            } else if (speed != 0) {
                AppLogger.getInstance().error("速度不为0 取消切换");
                switching = false;
                // Any non-zero speed cancels a pending zero-speed switch.
                mainHandler.removeCallbacksAndMessages(null);
            }
        }
        }
        if (event.equals("onStop")) {
            if (tvBusUrl == null || !tvBusUrl.contains("tvbus" + type)) {
            }else {
            // A missing "errno" defaults to 1; only negative values lead to an immediate switch.
            errorNo = json.optInt("errno", 1);
            if (json.optInt("errno", 1) < 0 && listener != null) {
            errorLog.append(type).append(errorNo).append("|");
            retryHandler.sendEmptyMessageDelayed(10008, 0);
                mainHandler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    listener.onSourceChanged(type, pathPos);
                }
            }
        }
        }
        AppLogger.getInstance().error("111errorNoCode=" + errorNo);

        // errString is set only by a successful onInited ("Ready to go!") or by onInfo, where it
        // holds the speed as text.
        if (errString != null) {
            if (listener != null) {
                listener.onMessage(errString);
            }
        }
        return true;
    }

    /**
     * Delays before switching on zero speed: 30 s on the last path after the first round, 8 s on
     * the last path in the first round, 6 s on other paths after the first round, 8 s on path 0
     * and 5 s otherwise. With 3 URLs in round one that gives 8 s, 5 s, then 8 s for index 2.
     */
    private void scheduleRetry(String type) {
        if (channelInfo == null) {
            return;
        }
        int item = 10008 + Integer.parseInt(type);
        if (pathPos >= channelInfo.getUrl().size() - 1) {
            if (loopCount > 0) {
                mainHandler.sendEmptyMessageDelayed(item, 30 * 1000);
                return;
            } else {
                mainHandler.sendEmptyMessageDelayed(item, 8 * 1000);
                return;
            }
        }
        if (loopCount > 0) {
            mainHandler.sendEmptyMessageDelayed(item, 6 * 1000);
        } else if (pathPos == 0) {
            mainHandler.sendEmptyMessageDelayed(item, 8 * 1000);
        } else {
            mainHandler.sendEmptyMessageDelayed(item, 5 * 1000);
        }
    }

    /**
     * Core paths are prepared without resetting position or state. Http paths reset both, which
     * also makes a re-prepare after BehindLiveWindowException start fresh.
     */
    private void prepareMediaSource() {
        logger.error("playUrl = " + playbackUrl);
        if (!TextUtils.isEmpty(playbackUrl) && player != null && dataSourceFactory != null) {
            MediaSource mediaSource = buildMediaSource(Uri.parse(playbackUrl), dataSourceFactory);
            if (tvBusUrl.contains("http")) {
                player.prepare(mediaSource, true, true);
            } else {
                player.prepare(mediaSource, false, false);
            }
        }
    }

    /**
     * With 3 URLs: paths 0, 1 and 2 fail, pathPos 3 wraps to 0 with loopCount 1 and an empty
     * errorLog. After 0, 1 and 2 fail again, loopCount 2 turns switching off, pathPos goes back to
     * 2, and the recursive call reports the second round's log through onFailureSummary.
     */
    private void switchToNextResource() {
        if (channelInfo == null) {
            if (listener != null) {
                listener.onNoSource();
            }
            return;
        }

        logger.error("自动切换节目源  isAutoChangeResource=" + autoChangeResource + "  now_video.getUrl().size()=" + channelInfo.getUrl().size());
        // 不允许自动切源
        if (!autoChangeResource) {
            // 真正失败：所有源都已失败，交由 UI 处理
            if (listener != null) {
                listener.onFailureSummary(errorLog.toString());
            }
            return;
        }
        pathPos++;

        logger.error( "pathPos=" + pathPos);
        logger.error( "loopCount=" + loopCount);

        if (pathPos >= channelInfo.getUrl().size()) {
            // 已经走完一遍 loopCount 第二次失败，停止自动切源
            loopCount++;
            if (loopCount == 2) {
                autoChangeResource = false;
                pathPos--;
                switchToNextResource();
                return;
            } else {
                errorLog.delete(0, errorLog.length());
                pathPos = 0;
            }
        }

        // Loading is turned back on in case a pause switched it off before the new path starts.
        loadControl.setNeedBuffering(true);
        doPlay();
    }
}
