package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.history.HistoryManager;
import app.popup.PlayMenuPopup;

import com.actiontv.tv.R;
import com.lanvelor.adapter.EpisodeGridAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.DolbyWarningDialog;
import com.lanvelor.dialog.FeedbackDialog;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.FeedbackInfo;
import com.lanvelor.model.ForceTVChannelInfo;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.TimeReport;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.CipherUtil;
import com.lanvelor.util.DeviceInfo;
import com.lanvelor.util.HttpHelper;
import com.lanvelor.util.LanguageUtil;
import com.lanvelor.util.MacAddressUtil;
import com.lanvelor.util.ToastUtil;
import com.lanvelor.view.CoverRecyclerView;
import com.lanvelor.view.EpisodeNumTextView;
import com.lanvelor.view.LoadingView;
import com.lanvelor.view.progress.ProgressBarView;
import com.drarilin.android.ForceTV;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.eventbus.ExoPlayerEvent;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoSize;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VodPlayerActivity extends BaseActivity implements View.OnClickListener, PlaybackPreparer,
        PlayerControlView.VisibilityListener {
    /**
     * One cookie store shared by every instance of the activity. initViews installs it as the
     * process default CookieHandler unless it is already the default.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        // Only cookies set by the host the request was sent to are accepted.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private RelativeLayout loadingLayout;
    private ImageView reportButton;
    private LoadingView loadingView;
    private TextView bufferPercentText;
    private ProgressBarView bufferProgressBar;
    private TextView speedText;
    private EpisodeNumTextView episodeNumText;
    private CoverRecyclerView coverRecycler;
    private TextView timeText;
    private FrameLayout coverLayout;
    private EpisodeGridAdapter coverAdapter;
    private PlayerView playerView;
    private Context context;
    /**
     * True from onStop until onResume, and after onDestroy. Both handlers drop every message while
     * it is set.
     */
    private boolean stopped = false;
    private ForceTvHandler forceTvHandler;
    /**
     * Cleared when a report is sent and set back 300,000 ms later by the timer that
     * restartFeedbackTimer starts.
     */
    private boolean canSendFeedback = true;
    @SuppressLint("HandlerLeak")
    private android.os.Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (stopped) return;
            switch (msg.what) {
                case 10005:
                    // Channel statistics that requestForceTvChannelInfo polls on the ForceTV
                    // thread.
                    updateBufferProgress((ForceTVChannelInfo) msg.obj);
                    break;
                case 10006:
                    // Sent once playbackUrl is known, so the player is built and prepared here on
                    // the main thread.
                    initPlayer();
                    break;
                case 10009:
                    // Saves the position and then re-arms itself every 60,000 ms. Removing pending
                    // copies first leaves one save queued, even when a STATE_READY callback has
                    // queued another.
                    saveHistory();
                    uiHandler.removeMessages(10009);
                    uiHandler.sendEmptyMessageDelayed(10009, 1 * 60 * 1000);
                    break;
                case 10021:
                    // Runs 4000 ms after a scrub seek. The controller is hidden only if playback
                    // is running, so a paused picture keeps its controls.
                    if (playerView != null) {
                        if (playerView.getPlayer().isPlaying())
                            playerView.hideController();
                    }
                    break;
                case 10020:
                    if (playerView != null && player != null) {
                        // Debounced seek from the thumbnail strip. Each cell is 10,000 ms and the
                        // first 2 cells are padding, so centre 11 seeks to 90,000 ms. handSetTime
                        // goes back to -1 so the controller shows the real position again.
                        player.seekTo((coverRecycler.getCentrePosition() - 2) * 10000);
                        handSetTime = -1;
                        removeMessages(10021);
                        sendEmptyMessageDelayed(10021, 4000);
                    }
                    break;
                case 10031:
                    // Polled for http addresses, which have no ForceTV statistics to show.
                    simulateBufferProgress();
                    break;
                default:

                    break;
            }
        }
    };


    private PlayMenuPopup optionsPopup;
    /**
     * Aspect ratio of the video, worked out on the first aspect choice in the menu and kept for
     * the life of the activity. It is 0 until then.
     */
    private float defaultAspectRatio;

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * The last track group array checked for unsupported tracks. initPlayer resets it to null so
     * the first onTracksChanged always checks.
     */
    private TrackGroupArray lastTrackGroups;
    /**
     * Posts a single TimeReport event on EventBus when message 1001 arrives. initData queues that
     * message once with a 300,000 ms delay, and nothing re-arms it.
     */
    public android.os.Handler timeReportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    Log.e("1111", "MSG_TIME_REPORT: ");
                    EventBus.getDefault().post(new TimeReport());
            }
        }
    };
    private PlayerEventListener playerListener;
    private DataSource.Factory dataSourceFactory;
    private AnalyticsListener analyticsListener;
    /**
     * Carried across releases: releasePlayer stores the old player's value and initPlayer hands it
     * to the next player. onNewIntent sets it back to true.
     */
    private boolean playWhenReady;

    /**
     * When null, history saving and feedback are skipped and the season-episode label stays
     * hidden.
     */
    private NewDramaInfo dramaInfo;

    private DramaDetailBean.VideoInfosDTO videoInfo;
    /**
     * Written on the ForceTV thread by fetchForceTvPlaybackUrl and read by initPlayer on the main
     * thread after message 10006.
     */
    private String playbackUrl;
    private ForceTV forceTv = null;
    /**
     * Episode queue from the intent. When it is null or has one item, the end of playback finishes
     * the activity.
     */
    private List<DramaDetailBean.VideoInfosDTO> seasonList;
    /**
     * Position of videoInfo in seasonList. Advanced at the end of playback and set from the menu.
     */
    private int episodeIndex;
    /**
     * Repeating timer that hides the loading overlay. initData replaces this instance, and
     * cancelTimers stops it.
     */
    private Timer hideTimer = new Timer();
    /**
     * Chosen subtitle group in the text renderer. It is -1 while unchosen and 10000 once the
     * menu's "none" entry is picked.
     */
    int subtitleGroupIndex = -1;
    /**
     * Chosen audio group in the audio renderer, -1 while unchosen.
     */
    int audioGroupIndex = -1;
    private Timer feedbackTimer = new Timer();
    /**
     * Time of the last back press that only showed the exit hint.
     */
    long lastBackPressTime;
    /**
     * The time the controller shows while the thumbnail strip is being scrubbed, or -1 when it
     * shows the player position.
     */
    private long handSetTime = -1;
    /**
     * The subtitle bottom padding last set, starting at SubtitleView's default.
     */
    private float subtitleBottomPadding = SubtitleView.DEFAULT_BOTTOM_PADDING_FRACTION;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here. Every other action goes straight to the default
        // dispatch.
        if (event.getAction() !=  KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);
        // While the strip is visible, left and right move the strip instead of reaching the player
        // controls.
        if (coverLayout.getVisibility() == View.VISIBLE) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                playerView.showController();
                coverRecycler.moveLeft();
                uiHandler.removeMessages(10020);
                // Each press restarts the 1000 ms wait, so a run of presses seeks only once, after
                // the last press.
                uiHandler.sendEmptyMessageDelayed(10020, 1000);
                timeText.setText(formatTime((coverRecycler.getCentrePosition() - 2)
                        * 10000));
                // handSetTime keeps the controller's position label on the scrubbed time until
                // message 10020 clears it. The progress listener set in initViews rewrites the
                // label on every update.
                handSetTime = (coverRecycler.getCentrePosition() - 2) * 10000;
                ((TextView) playerView.findViewById(R.id.exo_position)).setText(formatTime(handSetTime));
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                playerView.showController();
                coverRecycler.moveRight();
                uiHandler.removeMessages(10020);
                uiHandler.sendEmptyMessageDelayed(10020, 1000);
                timeText.setText(formatTime((coverRecycler.getCentrePosition() - 2)
                        * 10000));
                handSetTime = (coverRecycler.getCentrePosition() - 2) * 10000;
                ((TextView) playerView.findViewById(R.id.exo_position)).setText(formatTime(handSetTime));
                return true;
            } else {
                // Keys other than left and right go to the default dispatch and skip playerView
                // while the strip is visible.
                return super.dispatchKeyEvent(event);
            }
        } else {
            // With the strip hidden, playerView gets the key first so its controls can take it,
            // and the activity gets it only if they don't.
            boolean result = playerView.dispatchKeyEvent(event);
            if (!result) {
                result = super.dispatchKeyEvent(event);
            }
            return result;
        }
    }

    /**
     * A second press within 2000 ms of the stored time exits, and any other press shows a hint and
     * stores the time. lastBackPressTime starts at 0, so the first press always shows the hint.
     */
    public void handleBackPress() {
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            ToastUtil.showToastResId(R.string.exit_hint);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_report) {
            showReportDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views. It is used only from the ForceTV thread.
        forceTv = new ForceTV();
        setContentView(R.layout.activity_vod);

        // Full screen, and the screen stays on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initViews must run before initData, which writes to bufferPercentText.
        initViews();

        initData();
    }

    /**
     * Reads the drama, the item and the queue from the intent, and the item's place in the queue.
     */
    private void readIntentItem() {
        dramaInfo = getIntent().getParcelableExtra("dramaInfo");
        videoInfo = getIntent().getParcelableExtra("videoInfo");
        seasonList = getIntent().getParcelableArrayListExtra("series_season");
        // The queue can start with other seasons, so the current item's place in it is looked up.
        episodeIndex = 0;
        // If no item matches, episodeIndex stays 0. If two items match, the later one wins.
        // videoInfo must be non-null here.
        for (int i = 0; seasonList != null && i < seasonList.size(); i++) {
            if (seasonList.get(i).getSeason() == videoInfo.getSeason() && seasonList.get(i).getEpisode() == videoInfo.getEpisode()) episodeIndex = i;
        }
    }

    private void initData() {
        bufferPercentText.setText("");
        // ForceTV calls (switchChannel, queryChannelInfo, stopAllChannels) run on this looper, and
        // their results go back to the main thread through uiHandler.
        HandlerThread forceTVThread = new HandlerThread("ForceTV_Handler");
        forceTVThread.start();
        forceTvHandler = new ForceTvHandler(forceTVThread.getLooper());
        readIntentItem();
        logger.debug("videoInfo.getP2purl()=" + videoInfo.getP2purl());
        timeReportHandler.sendEmptyMessageDelayed(1001, 300000);
        hideTimer = new Timer();
        // Runs on the timer thread, so the check is posted to the UI thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The overlay is hidden whenever a player exists and is not buffering,
                        // separately from setLoadingVisible. In the idle state it is hidden too.
                        if (player != null) {
                            if (player.getPlaybackState() != Player.STATE_BUFFERING)
                                if (loadingLayout != null) {
                                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                }
                        }
                    }
                });
            }
        };

        // First run after 2000 ms, then every 2000 ms until cancelTimers.
        hideTimer.schedule(timerTask, 2000, 2000);
    }

    private void initViews() {
        context = this;
        loadingLayout = findViewById(R.id.loading_layout);
        // Starts hidden. setLoadingVisible(true) returns early when the overlay is already
        // visible, so this state lets the first call start the polling.
        loadingLayout.setVisibility(View.GONE);
        reportButton = findViewById(R.id.btn_report);
        reportButton.setOnClickListener(this);
        loadingView = findViewById(R.id.loading_view);
        bufferPercentText = findViewById(R.id.buffer_percent);
        bufferProgressBar = findViewById(R.id.buffer_bar);
        speedText = findViewById(R.id.buffer_speed);
        episodeNumText = findViewById(R.id.episode_num_text);
        coverRecycler = findViewById(R.id.cover_recycler);
        timeText = findViewById(R.id.time_text);
        coverLayout = findViewById(R.id.cover_layout);
        playWhenReady = true;
        // Installs the shared cookie store only if another handler is the default.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        // Each progress update of the controller is followed by the hand-set time while it is set.
        ((PlayerControlView) playerView.findViewById(R.id.exo_controller)).setProgressUpdateListener((position, bufferedPosition) -> {
            if (handSetTime >= 0) ((TextView) playerView.findViewById(R.id.exo_position)).setText(formatTime(handSetTime));
        });
        // Focus on the player view so D-pad keys reach dispatchKeyEvent with the controls ready.
        playerView.requestFocus();
        // Horizontal strip of thumbnails, one cell per 10 seconds of video after 2 leading padding
        // cells.
        coverRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        coverAdapter = new EpisodeGridAdapter();
        coverRecycler.setAdapter(coverAdapter);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The current item is saved and released before the new intent replaces it. Playback
        // restarts in onResume with the new intent's item and queue.
        stopPlayback();
        playWhenReady = true;
        setIntent(intent);
        readIntentItem();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.info("onStop..onStop");
        // stopped is set first, so both handlers drop the messages that stopPlayback queues from
        // here, including 10003.
        stopped = true;
        stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on the main thread, releasePlayerOnUiThread releases the player at once. By
        // onStop the player is already null, and that second stopPlayback saves nothing.
        stopPlayback();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // stopped must be cleared before startPlayback, or ForceTvHandler would drop the 10002
        // fetch.
        stopped = false;
        startPlayback();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        stopped = true;
        if (forceTvHandler != null) {
            forceTvHandler.removeCallbacks(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacks(null);
        }
        if (player != null) {
            // Listeners are detached from a player that still exists, so no callback reaches the
            // destroyed activity.
            player.removeListener(playerListener);
            player.removeAnalyticsListener(analyticsListener);
        }
        if (timeReportHandler != null) {
            // Drops the one-shot TimeReport if 300,000 ms have not yet passed.
            timeReportHandler.removeMessages(1001);
        }
        cancelTimers();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExoPlayerEvent ebEvent) {
        String event = ebEvent.event;
        // Only "report_issue" is acted on, and other events are ignored.
        switch (event) {
            case "report_issue":
                showReportDialog();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedbackInfo info) {
        // The report's id and text go to sendFeedbackReport, which applies its own checks and
        // cooldown.
        sendFeedbackReport(info.getId(), info.getText());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes a visible controller first. Only with the controller hidden does it
                // count toward the double-press exit.
                if (playerView.isControllerVisible()) {
                    playerView.hideController();
                } else {
                    handleBackPress();
                }
                // Back is always consumed, so the default back handling runs only through
                // handleBackPress.
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down opens the menu only once a player has left the idle state, and the key is
                // consumed either way.
                if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
                    showOptionsMenu();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                logger.info("当前播放状态=" + (player != null ? player.getPlaybackState() : null));
                // Menu opens the same popup, but the key is not consumed. It runs into the default
                // branch and reaches super.onKeyDown.
                if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
                    showOptionsMenu();
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void preparePlayback() {
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Items without a thumbnail address never show the strip.
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getThumbs())) {
            return;
        }
        logger.debug("onVisibilityChange visibility=" + visibility);
        // The strip follows the controller: shown and hidden with it.
        coverRecycler.setVisibility(visibility);
        logger.debug("mCoverAdapter.getDuration()=" + coverAdapter.getDuration());
        // The adapter's duration is filled in lazily, here or on STATE_READY, whichever comes
        // first after initPlayer reset it to 0.
        if (coverAdapter.getDuration() <= 0
                && player != null
                && player.getDuration() > 0) {
            coverAdapter.setDuration(player.getDuration());
            // The last real thumbnail is followed by 2 padding cells, so it sits at count - 3.
            coverRecycler.setMaxPosition(coverAdapter.getItemCount() - 3);
        }
        logger.debug(" player != null=" + (player != null));
        logger.debug(" mCoverAdapter.getItemCount()=" + coverAdapter.getItemCount());
        if (visibility == View.VISIBLE && player != null && coverAdapter.getItemCount() > 0) {
            logger.debug(" player.getContentPosition() =" + (player.getContentPosition()));
            // Centre the strip on the current 10 s cell, plus 2 for the leading padding cells. For
            // example, a position of 95,000 ms gives cell 9 and centre 11, and the label shows
            // (11 - 2) * 10000 = 01:30, the same formula as the key path.
            coverRecycler.setCentrePosition((int) (player.getContentPosition() / 10000L) + 2);
            timeText.setText(formatTime((coverRecycler.getCentrePosition() - 2) * 10000));
        }
        // The strip's frame and the episode label appear only once a duration is known, so there
        // are cells to show.
        if (coverAdapter.getDuration() > 0) {
            coverLayout.setVisibility(visibility);
            if (dramaInfo != null && videoInfo.getType() != 1) {
                episodeNumText.setVisibility(visibility);
            }
        }
    }

    /**
     * Chooses default subtitle and audio groups once per value of subtitleGroupIndex and
     * audioGroupIndex, where -1 means not chosen yet. The fields are not reset between episodes, so a choice made
     * once carries over to later ones.
     */
    private void selectDefaultTracks() {
        if (trackSelector == null) return;
        // A text override already set, by the menu or by an earlier call, ends the method here
        // without touching audio.
        if ((trackSelector.getParameters() != null && trackSelector.getCurrentMappedTrackInfo() != null) &&
                trackSelector.getParameters().getSelectionOverride(rendererIndex(C.TRACK_TYPE_TEXT),
                        trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_TEXT))) != null) {
            logger.debug("-----------loadVodSub " + trackSelector.getParameters().getSelectionOverride(rendererIndex(C.TRACK_TYPE_TEXT),
                    trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_TEXT))).groupIndex);
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            // The last English subtitle group seen. It is used only when no preferred or fallback
            // language matched.
            int engIndex = -1;
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                if (C.TRACK_TYPE_AUDIO == mappedTrackInfo.getRendererType(i)) {
                    // Audio is scanned only while no audio group has been chosen, so a choice made
                    // once carries over to later episodes.
                    if (audioGroupIndex == -1) {
                        Set<String> audioPreLanguageList = LanguageUtil.getAudioLanguages();
                        for (int j = 0; j < trackGroups.length; j++) {
                            TrackGroup trackGroup = trackGroups.get(j);
                            logger.info("checkAudio" + trackGroup.getFormat(0).toString());
                            logger.info("checkAudio sampleMimeType" + trackGroup.getFormat(0).sampleMimeType);
                            String sampleMimeType = trackGroup.getFormat(0).sampleMimeType;
                            // Groups whose lower-cased MIME type contains one of these AC-3 family
                            // substrings, such as audio/eac3, never become the default.
                            if (!TextUtils.isEmpty(sampleMimeType) && (sampleMimeType.toLowerCase().contains("ac3")
                                    || sampleMimeType.toLowerCase().contains("eac3") || sampleMimeType.toLowerCase().contains("ea3"))) {
                                continue;
                            }
                            // A group without a language tag matches no language.
                            if (trackGroup.getFormat(0).language == null) continue;
                            // An English match is kept, but scanning goes on, so a later English
                            // group replaces it. A preferred-language match replaces both and
                            // stops the scan.
                            if (trackGroup.getFormat(0).language.toLowerCase().equals("eng")
                                    || trackGroup.getFormat(0).language.toLowerCase().equals("en")
                                    || trackGroup.getFormat(0).language.toLowerCase().equals("en-us")
                                    || trackGroup.getFormat(0).language.toLowerCase().equals("en-gb")) {
                                audioGroupIndex = j;
                            }
                            // Preferred languages are compared with the tag as written, while the
                            // English check lower-cases it first.
                            if (audioPreLanguageList != null && audioPreLanguageList.size() > 0
                                    && audioPreLanguageList.contains(trackGroup.getFormat(0).language)) {
                                audioGroupIndex = j;
                                break;
                            }
                        }
                    }
                } else if (C.TRACK_TYPE_TEXT == mappedTrackInfo.getRendererType(i)) {
                    if (subtitleGroupIndex == -1) {
                        Set<String> subPreLanguageList = LanguageUtil.getSubtitleLanguages();
                        Set<String> subFallbackLanguageList = LanguageUtil.getFallbackSubtitleLanguages();
                        for (int j = 0; j < trackGroups.length; j++) {
                            TrackGroup trackGroup = trackGroups.get(j);
                            // Every subtitle group is checked only against a non-null parameter
                            // set, and only when it has a language tag.
                            if (trackSelector.getParameters() == null) continue;
                            if (trackGroup.getFormat(0).language == null) continue;
                            if (trackGroup.getFormat(0).language.toLowerCase().equals("eng")
                                    || trackGroup.getFormat(0).language.toLowerCase().equals("en")
                                    || trackGroup.getFormat(0).language.toLowerCase().equals("en-us")
                                    || trackGroup.getFormat(0).language.toLowerCase().equals("en-gb")) {
                                engIndex = j;
                            }
                            logger.debug("trackGroup.getFormat(0).language=" + trackGroup.getFormat(0).language);
                            // A preferred subtitle language wins outright: the group is taken and
                            // the scan stops.
                            if (subPreLanguageList != null && subPreLanguageList.size() > 0
                                    && subPreLanguageList.contains(trackGroup.getFormat(0).language)) {
                                subtitleGroupIndex = j;
                                // stop scanning the remaining renderers
                                i = mappedTrackInfo.getRendererCount();
                                logger.debug("subLanguage=" + trackGroup.getFormat(0).language);
                                break;
                            }
                            if (subFallbackLanguageList != null && subFallbackLanguageList.size() > 0
                                    && subFallbackLanguageList.contains(trackGroup.getFormat(0).language)) {
                                subtitleGroupIndex = j;
                                // A fallback match is kept, but scanning goes on, so a later
                                // fallback or preferred match replaces it. Like a preferred match,
                                // it ends the renderer loop after this renderer, so a renderer
                                // listed after the text renderer is not scanned in this call.
                                i = mappedTrackInfo.getRendererCount();
                                logger.debug("subLanguage=" + trackGroup.getFormat(0).language);
                            }
                        }
                    }
                }
            }
            logger.debug("curLauncherIndex=" + subtitleGroupIndex);
            // English is used only when neither preferred nor fallback languages matched.
            if (subtitleGroupIndex == -1 && engIndex != -1) {
                subtitleGroupIndex = engIndex;
            }

            if (subtitleGroupIndex != -1) {
                // The menu's "none" choice clears the preferred text language instead of setting a
                // group override.
                if (subtitleGroupIndex == 10000) {
                    DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon();
                    trackSelector.setParameters(builder.setPreferredTextLanguage(""));
                } else {
                    // With no text groups the method returns here, so no audio override is applied
                    // in this call either.
                    if (trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_TEXT)).length == 0) return;
                    // Selects track 0 of the chosen group in the first text renderer.
                    this.trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(
                            rendererIndex(C.TRACK_TYPE_TEXT), trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_TEXT)),
                            new DefaultTrackSelector.SelectionOverride(subtitleGroupIndex, 0)));
                }
            }
            logger.debug("curAudioIndex=" + audioGroupIndex);
            if (audioGroupIndex != -1) {
                if (trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_AUDIO)).length == 0)
                    return;
                // Selects track 0 of the chosen group in the first audio renderer.
                this.trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(rendererIndex(C.TRACK_TYPE_AUDIO),
                        trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_AUDIO)),
                        new DefaultTrackSelector.SelectionOverride(audioGroupIndex, 0)));
            }

        }
    }

    private void initPlayer() {
        // The player is built once and reused across episodes until releasePlayer sets it to null.
        if (player == null) {
            AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(factory);
            lastTrackGroups = null;
            // Extension decoders are tried before the platform ones.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector);
            playerListener = new PlayerEventListener();
            player.addListener(playerListener);
            // EventLogger logs playback analytics alongside the activity's own listener.
            analyticsListener = new EventLogger(trackSelector);
            player.addAnalyticsListener(analyticsListener);
            player.setPlayWhenReady(playWhenReady);
            // White text with transparent background and window and no edge. Padding is 0 so only
            // the bottom padding fraction from the menu moves subtitles.
            CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null);
            playerView.getSubtitleView().setStyle(captionStyleCompat);
            playerView.getSubtitleView().setVisibility(View.VISIBLE);
            playerView.getSubtitleView().setPadding(0, 0, 0, 0);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
            // Rewind and fast-forward move 10,000 ms, and the controller hides after 5000 ms
            // without input.
            playerView.setRewindIncrementMs(10000);
            playerView.setFastForwardIncrementMs(10000);
            playerView.setControllerShowTimeoutMs(5000);
        }
        Uri uri = Uri.parse(playbackUrl);
        // A fresh data source factory is taken for each item from the application.
        dataSourceFactory = MyApplication.getInstance().createDataSourceFactory();
        MediaSource mediaSource = buildMediaSource(uri);
        DramaHistory playHistory = null;
        if (dramaInfo != null) {
            // History is looked up by content id, so one entry per drama is compared with the item
            // about to play.
            playHistory = HistoryManager.getInstance().findByDramaId(dramaInfo.getContentId());
        }
        logger.info("forceTvPlay playbackUrl =" + videoInfo.getP2purl());
        // Resumes only when the saved season and episode match the item. The seek is stored in
        // whole seconds, for example 754 becomes 754,000 ms. prepare with resetPosition false
        // keeps that position, while the other branch resets to 0.
        if (playHistory != null && playHistory.getSeason() == videoInfo.getSeason()
                && playHistory.getNum() == videoInfo.getEpisode()) {
            logger.info("恢复上一次的进度 playHistory.getSeek()=" + playHistory.getSeek());
            long seek = playHistory.getSeek() * 1000;
            player.seekTo(seek);
            player.prepare(mediaSource, false, false);
        } else {
            logger.info("从头开始");
            player.seekTo(0);
            player.prepare(mediaSource, true, false);
        }

        // The controller starts hidden for each new item.
        playerView.hideController();
        if (dramaInfo != null && videoInfo.getType() != 1) {
            episodeNumText.setVisibility(View.VISIBLE);
            // The label reads season then episode, for example "2 - 5".
            episodeNumText.setText(videoInfo.getSeason() + " - " + videoInfo.getEpisode());
        } else {
            episodeNumText.setVisibility(View.GONE);
        }
        if (coverAdapter != null) {
            // A duration of 0 makes STATE_READY or onVisibilityChange fill it in again for the new
            // item, and the strip goes back to its start.
            coverAdapter.setImageBaseUrl(videoInfo.getThumbs());
            coverAdapter.setDuration(0);
            coverRecycler.resetPosition();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // The old player's play-when-ready state is kept for the next player that initPlayer
            // builds.
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        return buildMediaSourceForType(uri, null);
    }

    private MediaSource buildMediaSourceForType(Uri uri, String overrideExtension) {
        // The type comes from the URL's extension: .mpd is DASH, .m3u8 is HLS, .ism is
        // SmoothStreaming, and anything else is played as a progressive file.
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                // Any other content type ends in an exception instead of a media source.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Player callbacks arrive on the main thread, where the player was built.
     */
    private class PlayerEventListener implements Player.EventListener, AudioListener, VideoListener {

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Errors are only logged. Playback is not retried and the activity stays open.
            switch (e.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    logger.info("ExoPlaybackException TYPE_SOURCE=" + e.getSourceException());
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    logger.info("ExoPlaybackException TYPE_RENDERER=" + e.getRendererException());
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    logger.info("ExoPlaybackException TYPE_UNEXPECTED=" + e.getUnexpectedException());
                    break;
            }
        }


        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            logger.info("onTracksChanged");
            // Support is checked once per new track group array, and a toast is shown when video
            // or audio renderers cannot play the tracks.
            if (trackGroups != lastTrackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                        trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToastById(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToastById(R.string.error_unsupported_audio);
                    }
                }
                lastTrackGroups = trackGroups;
            }
        }

        @Override
        public void onVolumeChanged(float volume) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            logger.info("playbackState =" + playbackState);
            switch (playbackState) {
                // Ready: the overlay hides, a history save is queued for 60,000 ms later, default
                // tracks are picked, and the strip gets its duration if it has none yet.
                case Player.STATE_READY:
                    logger.debug("差值--=" + (player.getBufferedPosition() - player.getContentPosition()));
                    setLoadingVisible(false);
                    uiHandler.sendEmptyMessageDelayed(10009, 1 * 60 * 1000);
                    selectDefaultTracks();
                    logger.debug("---mCoverAdapter.getDuration()=" + coverAdapter.getDuration());
                    if (coverAdapter.getDuration() <= 0) {
                        coverAdapter.setDuration(player.getDuration());
                        // The last real thumbnail is at count - 3, after the 2 trailing padding
                        // cells.
                        coverRecycler.setMaxPosition(coverAdapter.getItemCount() - 3);
                        if (coverRecycler.getVisibility() == View.VISIBLE && coverAdapter.getItemCount() > 0) {
                            coverRecycler.setCentrePosition((int) (player.getContentPosition()
                                    / 10000L) + 2);
                            timeText.setText(formatTime((coverRecycler.getCentrePosition() - 2)
                                    * 10000));
                            coverLayout.setVisibility(View.VISIBLE);
                            if (dramaInfo != null && videoInfo.getType() != 1) {
                                episodeNumText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case Player.STATE_ENDED:
                    // Called on the main thread, the release happens at once, so startPlayback
                    // below builds a new player.
                    releasePlayerOnUiThread();
                    // Items of type 1 store a history entry at seek 0, so reopening starts over,
                    // and then close.
                    if (videoInfo != null && videoInfo.getType() == 1) {
                        recordWatchHistory();
                        finish();
                    } else if (seasonList != null && seasonList.size() > 1) {
                        try {
                            // Moves to the next queue item. Past the end, get throws and the catch
                            // finishes the activity: with 3 items at index 2, index 3 throws.
                            episodeIndex = episodeIndex + 1;
                            videoInfo = seasonList.get(episodeIndex);
                            // A zero duration makes the strip pick up the new item's length on its
                            // next ready state.
                            coverAdapter.setDuration(0);
                            startPlayback();
                        } catch (Exception e) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                    break;
                case Player.STATE_IDLE:
                case Player.STATE_BUFFERING:
                    // Idle and buffering show the overlay. Because setLoadingVisible returns early
                    // when it is already shown, one polling loop starts per showing.
                    setLoadingVisible(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the finished item with seek 0. initPlayer then restores 0 for this season and
     * episode, so the next open starts from the beginning.
     */
    private void recordWatchHistory() {
        if (dramaInfo == null) {
            return;
        }
        DramaHistory playHistory = new DramaHistory();
        playHistory.setDramaname(dramaInfo.getAlbumTitle());
        playHistory.setDramaid(dramaInfo.getContentId());
        playHistory.setVideotype(dramaInfo.getType());
        playHistory.setSeason(videoInfo.getSeason());
        playHistory.setRtval(dramaInfo.getRating());
        playHistory.setDolby(dramaInfo.getDolby());
        playHistory.setMtrack(dramaInfo.getMtrack());
        playHistory.setMsub(dramaInfo.getMsub());
        playHistory.setResolution(dramaInfo.getResolution());
        // A non-empty rating becomes the score. An empty one gives 0.
        if (!TextUtils.isEmpty(dramaInfo.getRating())) {
            playHistory.setScore(Float.parseFloat(dramaInfo.getRating()));
        } else {
            playHistory.setScore(0F);
        }
        playHistory.setNum(videoInfo.getEpisode());
        playHistory.setImage(dramaInfo.getPosterpath());
        playHistory.setDate(DeviceInfo.dateFormat.format(new Date(System.currentTimeMillis())));
        playHistory.setSeek(0);
        HistoryManager.getInstance().save(playHistory);
    }

    /**
     * Builds the same entry as recordWatchHistory, but with the current position in whole seconds,
     * for example 125,900 ms saves 125. It does nothing without a player or a drama.
     */
    private void saveHistory() {
        logger.info("saveHistory.... " + (player == null));
        if (player == null || dramaInfo == null) return;
        DramaHistory playHistory = new DramaHistory();
        playHistory.setDramaname(dramaInfo.getAlbumTitle());
        playHistory.setDramaid(dramaInfo.getContentId());
        playHistory.setVideotype(dramaInfo.getType());
        playHistory.setSeason(videoInfo.getSeason());
        playHistory.setRtval(dramaInfo.getRating());
        playHistory.setDolby(dramaInfo.getDolby());
        playHistory.setMtrack(dramaInfo.getMtrack());
        playHistory.setMsub(dramaInfo.getMsub());
        playHistory.setResolution(dramaInfo.getResolution());
        if (!TextUtils.isEmpty(dramaInfo.getRating())) {
            playHistory.setScore(Float.parseFloat(dramaInfo.getRating()));
        } else {
            playHistory.setScore(0F);
        }
        playHistory.setNum(videoInfo.getEpisode());
        playHistory.setImage(dramaInfo.getPosterpath());
        playHistory.setDate(DeviceInfo.dateFormat.format(new Date(System.currentTimeMillis())));
        long position = player.getCurrentPosition();
        logger.info("saveHistory duration =...." + position);
        playHistory.setSeek((int) (position / 1000));
        HistoryManager.getInstance().save(playHistory);
    }

    /**
     * Hours appear only when non-zero: 95,000 ms gives "01:35" and 3,725,000 ms gives "01:02:05".
     */
    private String formatTime(long time) {
        String ret = "";
        long hour = TimeUnit.MILLISECONDS.toHours(time);
        long min = TimeUnit.MILLISECONDS.toMinutes(time) % 60;
        long sec = TimeUnit.MILLISECONDS.toSeconds(time) % 60;
        if (hour != 0) {
            ret = String.format("%02d:%02d:%02d", hour, min, sec);
        } else {
            ret = String.format("%02d:%02d", min, sec);
        }
        return ret;
    }

    /**
     * Showing the overlay starts a polling loop on the ForceTV thread. Hiding stops it and
     * finishes the percentage display.
     */
    private void setLoadingVisible(boolean show) {
        logger.debug("-----------showLoadAnimtrue show=" + show);
        if (show) {
            // Returns when already visible, so a second show does not start a second loop.
            if (loadingLayout.getVisibility() == View.VISIBLE)
                return;
            loadingLayout.setVisibility(View.VISIBLE);
            loadingView.startLoading("");
            // http addresses poll message 10030, which estimates progress from the player's
            // buffer. Others poll message 10004, which reads ForceTV statistics.
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getP2purl()) && videoInfo.getP2purl().startsWith("http")) {
                forceTvHandler.sendEmptyMessageDelayed(10030, 0);
            } else {
                if (videoInfo != null) {
                    forceTvHandler.sendEmptyMessageDelayed(10004, 0);
                }
            }
        } else {
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getP2purl()) && videoInfo.getP2purl().startsWith("http")) {
                forceTvHandler.removeMessages(10030);
            } else {
                if (videoInfo != null) {
                    forceTvHandler.removeMessages(10004);
                }
            }
            String progress = bufferPercentText.getText().toString();
            // A percentage short of 100% jumps to 100% and hides after 500 ms. An empty or already
            // full one hides at once.
            if (!TextUtils.isEmpty(progress) && !progress.equals("100%")) {
                bufferPercentText.setText("100%");
                bufferProgressBar.setProgress(100);
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingLayout != null) {
                            loadingView.stopLoading();
                            loadingLayout.setVisibility(View.GONE);
                            bufferPercentText.setText("");
                            bufferProgressBar.setProgress(0);
                        }
                    }
                }, 500);
            } else {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                    bufferPercentText.setText("");
                    bufferProgressBar.setProgress(0);
                    loadingView.stopLoading();
                }
            }
        }
    }

    private void showReportDialog() {
        FeedbackDialog feedbackDialog = new FeedbackDialog(this, 104);
        feedbackDialog.showFeedback(-1);
    }


    /**
     * Hides the controller, picks default tracks, builds labelled subtitle and audio lists from
     * the track selector, and shows the popup with the queue.
     */
    private void showOptionsMenu() {
        if (playerView.isControllerVisible()) {
            playerView.hideController();
        }
        if (dramaInfo != null && videoInfo.getType() != 1) {
            episodeNumText.setVisibility(View.VISIBLE);
        }
        // Built once and reused. Its listener reads the activity's current fields each time a
        // choice is made.
        if (optionsPopup == null) {
            optionsPopup = new PlayMenuPopup(this, new PlayMenuPopup.MenuSelectListener() {
                @Override
                public void onMenuSelected(int type, int position, String text) {
                    logger.debug("------------type =" + type);
                    if (type == 0) {
                        // The menu position is taken directly as the index into seasonList.
                        // The item is taken only when it has an address, so an unplayable one
                        // leaves the current item in place.
                        if (seasonList.get(position) != null && !TextUtils.isEmpty(seasonList.get(position).getP2purl())) {
                            episodeIndex = position;
                            videoInfo = seasonList.get(episodeIndex);
                            // ForceTV channels and both polls stop before the new item. The player
                            // is only stopped, so initPlayer reuses it with the new source.
                            forceTvHandler.sendEmptyMessage(10003);
                            forceTvHandler.removeMessages(10004);
                            forceTvHandler.removeMessages(10030);
                            if (player != null) {
                                player.stop();
                            }
                            startPlayback();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_url), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (type == 1) {
                        // "None" sets the 10000 marker, hides the subtitle view and clears the
                        // preferred text language.
                        if (text.equals(activity.getString(R.string.subtitle_none))) {
                            subtitleGroupIndex = 10000;
                            playerView.getSubtitleView().setVisibility(View.GONE);
                            DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon();
                            trackSelector.setParameters(builder.setPreferredTextLanguage(""));
                        } else if (text.equals(activity.getString(R.string.subtitle_position))) {
                            // Cycles 0.12 to 0.2 to 0.02 and back to 0.12. Any other value,
                            // including the starting default, goes to 0.12. Exact float comparison
                            // holds because only these literals are ever assigned.
                            if (subtitleBottomPadding == 0.12F) {
                                playerView.getSubtitleView().setBottomPaddingFraction(subtitleBottomPadding = 0.2F);
                            } else if (subtitleBottomPadding == 0.2F) {
                                playerView.getSubtitleView().setBottomPaddingFraction(subtitleBottomPadding = 0.02F);
                            } else {
                                playerView.getSubtitleView().setBottomPaddingFraction(subtitleBottomPadding = 0.12F);
                            }
                        } else {
                            playerView.getSubtitleView().setVisibility(View.VISIBLE);
                            logger.debug("切换字幕subLanguage3-----=" + text + "  position=" + position);
                            // The menu position is used as the group index in the text renderer.
                            subtitleGroupIndex = position;
                            trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(
                                    rendererIndex(C.TRACK_TYPE_TEXT), trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_TEXT)),
                                    new DefaultTrackSelector.SelectionOverride(position, 0)));
                        }
                    } else if (type == 2) {
                        // Same cycle as the subtitle-position entry above.
                        if (subtitleBottomPadding == 0.12F) {
                            playerView.getSubtitleView().setBottomPaddingFraction(subtitleBottomPadding = 0.2F);
                        } else if (subtitleBottomPadding == 0.2F) {
                            playerView.getSubtitleView().setBottomPaddingFraction(subtitleBottomPadding = 0.02F);
                        } else {
                            playerView.getSubtitleView().setBottomPaddingFraction(subtitleBottomPadding = 0.12F);
                        }
                    } else if (type == 3) {
                        logger.debug("切换音轨subLanguage3=" + text);
                        // The suffix marks AC-3 family groups in the audio list built below. The
                        // selection is applied when the warning dialog is dismissed, however it is
                        // dismissed.
                        if (text.contains("_Dolby")) {
                            DolbyWarningDialog dolbyWarningDialog = new DolbyWarningDialog(activity);
                            dolbyWarningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    audioGroupIndex = position;
                                    trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(
                                            rendererIndex(C.TRACK_TYPE_AUDIO), trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_AUDIO)),
                                            new DefaultTrackSelector.SelectionOverride(position, 0)));
                                }
                            });
                            dolbyWarningDialog.show();
                        } else {
                            audioGroupIndex = position;
                            trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(
                                    rendererIndex(C.TRACK_TYPE_AUDIO), trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_AUDIO)),
                                    new DefaultTrackSelector.SelectionOverride(position, 0)));
                        }
                    } else if (type == 4) {
                        // The label's last character is dropped and the rest is parsed as the
                        // speed. For example, 1.5 followed by one suffix character gives 1.5.
                        PlaybackParameters param = new PlaybackParameters(Float.parseFloat(text.substring(0, text.length() - 1)));
                        player.setPlaybackParameters(param);
                    } else if (type == 5) {
                        if (defaultAspectRatio == 0
                        ) {
                            // The content frame's ratio is the one PlayerView sets from the video size.
                            VideoSize videoSize = player.getVideoSize();
                            // Width times pixel aspect over height: 1920 by 1080 with square
                            // pixels gives about 1.78. A zero height gives 0.
                            defaultAspectRatio = videoSize.height == 0 ? 0 : videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height;
                        }
                        // 0 fits the video's own ratio, 1 forces 16:9 at fixed width, 2 fits 4:3,
                        // and 3 zooms at the video's ratio.
                        if (position == 0) {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                            AspectRatioFrameLayout contentFrame = playerView.findViewById(R.id.exo_content_frame);
                            contentFrame.setAspectRatio(defaultAspectRatio);
                        } else if (position == 1) {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                            AspectRatioFrameLayout contentFrame = playerView.findViewById(R.id.exo_content_frame);
                            contentFrame.setAspectRatio(16F / 9F);
                        } else if (position == 2) {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                            AspectRatioFrameLayout contentFrame = playerView.findViewById(R.id.exo_content_frame);
                            contentFrame.setAspectRatio(4F / 3F);
                        } else if (position == 3) {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                            AspectRatioFrameLayout contentFrame = playerView.findViewById(R.id.exo_content_frame);
                            contentFrame.setAspectRatio(defaultAspectRatio);
                        }
                    } else if (type == 6) {
                        showReportDialog();
                    }
                }
            });
        }
        // Default tracks are picked first, so the lists below mark them as current.
        selectDefaultTracks();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        List<String> audioList = new ArrayList<>();
        List<String> subtitleList = new ArrayList<>();
        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                if (C.TRACK_TYPE_TEXT == mappedTrackInfo.getRendererType(i)) {
                    for (int j = 0; j < trackGroups.length; j++) {
                        TrackGroup trackGroup = trackGroups.get(j);
                        logger.info(" trackSelector.getParameters().preferredTextLanguage=" + trackSelector.getParameters().preferredTextLanguages);
                        logger.info(" trackGroup.getFormat(0).language=" + trackGroup.getFormat(0).language);

                        // "_cur" marks the group that is the current text override, but only while
                        // subtitles are visible.
                        DefaultTrackSelector.SelectionOverride textOverride = trackSelector.getParameters().getSelectionOverride(rendererIndex(C.TRACK_TYPE_TEXT), trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_TEXT)));
                        int index = textOverride != null ? textOverride.groupIndex : -1;
                        logger.info("index=" + index);
                        logger.info("--------------------------------------------");
                        if ((trackSelector.getParameters().getSelectionOverride(rendererIndex(C.TRACK_TYPE_TEXT),
                                trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_TEXT))) != null)
                                && playerView.getSubtitleView().getVisibility() == View.VISIBLE
                                && trackSelector.getParameters().getSelectionOverride(rendererIndex(C.TRACK_TYPE_TEXT),
                                trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_TEXT))).groupIndex == j) {
                            subtitleList.add(trackGroup.getFormat(0).language + "_cur");
                        } else {
                            subtitleList.add(trackGroup.getFormat(0).language);
                        }
                    }
                } else if (C.TRACK_TYPE_AUDIO == mappedTrackInfo.getRendererType(i)) {
                    for (int j = 0; j < trackGroups.length; j++) {
                        TrackGroup trackGroup = trackGroups.get(j);
                        String sampleMimeType = trackGroup.getFormat(0).sampleMimeType;
                        // AC-3 family groups get their own suffix and are never marked current.
                        if (!TextUtils.isEmpty(sampleMimeType) && (sampleMimeType.toLowerCase().contains("ac3") || sampleMimeType.toLowerCase().contains("eac3") || sampleMimeType.toLowerCase().contains("ea3"))) {
                            audioList.add(trackGroup.getFormat(0).language + "_Dolby");
                        } else {
                            if (trackSelector.getParameters().getSelectionOverride(rendererIndex(C.TRACK_TYPE_AUDIO), trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_AUDIO))) != null &&
                                    trackSelector.getParameters().getSelectionOverride(rendererIndex(C.TRACK_TYPE_AUDIO), trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex(C.TRACK_TYPE_AUDIO))).groupIndex == j) {
                                audioList.add(trackGroup.getFormat(0).language + "_cur");
                            } else {
                                audioList.add(trackGroup.getFormat(0).language);
                            }
                        }
                    }
                }
            }
        }
        // Positions in each list match group indexes in their renderer, which is how the listener
        // maps a choice back to a track group.
        optionsPopup.show(playerView, Gravity.BOTTOM, subtitleList, audioList, seasonList);
    }


    /**
     * Index of the first renderer that handles the track type. Overrides and track groups are
     * addressed by renderer index, not by track type.
     */
    private int rendererIndex(int trackType) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getRendererType(i) == trackType) return i;
        }
        // C.INDEX_UNSET is returned when no renderer handles the type.
        return C.INDEX_UNSET;
    }

    /**
     * Shows the overlay, which starts progress polling, and asks the ForceTV thread for the URL.
     * The player is built later through message 10006.
     */
    private void startPlayback() {
        setLoadingVisible(true);
        logger.debug("startPlay");
        forceTvHandler.sendEmptyMessage(10002);
    }

    private void stopPlayback() {
        // The position is saved before the release, because saveHistory reads it from the player.
        saveHistory();
        releasePlayerOnUiThread();
        forceTvHandler.sendEmptyMessage(10003);
        forceTvHandler.removeMessages(10004);
        forceTvHandler.removeMessages(10030);
    }

    private void releasePlayerOnUiThread() {
        // On the main thread the release runs at once, and from any other thread it is posted.
        runOnUiThread(() -> releasePlayer());
    }

    private void showToastById(int toastStringRes) {
        showToast(getString(toastStringRes));
    }

    private void showToast(String message) {
        // Custom-view toast placed at the right edge, 50 px in and 500 px down.
        Toast toast = new Toast(this);
        View view = View.inflate(this, R.layout.toast_view, null);
        TextView toastView = view.findViewById(R.id.tv_toast);
        toastView.setText(message);
        toast.setView(view);
        toast.setGravity(Gravity.RIGHT, 50, 500);
        toast.show();
    }

    private void sendFeedbackReport(int exceptionId, String feedbackText) {
        // Post packet and data to server
        if (exceptionId == 0 || dramaInfo == null) {
            return;
        }
        // Only one report is allowed per 300,000 ms (5 minutes). The flag is set back by
        // restartFeedbackTimer.
        if (!canSendFeedback) {
            showToast(getResources().getString(R.string.feedback_error));
            return;
        }
        // The flag clears before the request is sent, so the 5-minute cooldown starts whatever the
        // request's outcome.
        canSendFeedback = false;
        String encryptedResult = "";
        HashMap<String, String> paramMap = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("exceptionId", "" + exceptionId);
            jsonObject.put("programId", dramaInfo.getContentId());
            jsonObject.put("programType", "2");
            jsonObject.put("programName", dramaInfo.getAlbumTitle());
            jsonObject.put("season", videoInfo.getSeason());
            jsonObject.put("episode", videoInfo.getEpisode());
            jsonObject.put("appPackage", "com.actiontv.tv");
            jsonObject.put("appName", getResources().getString(R.string.app_name));
            jsonObject.put("appVersion", DeviceInfo.getVersionCode());
            jsonObject.put("boxModel", Build.MODEL);
            jsonObject.put("mac", MacAddressUtil.getEth0MacAddress());
            jsonObject.put("text", feedbackText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();

        try {
            encryptedResult = CipherUtil.getInstance().encrypt(json, "FEEDBACK_CIPHER_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            paramMap.put("JSONObject", encryptedResult);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The confirmation is shown before the request is sent, not after a reply.
        showToast(dramaInfo.getName() + "(" + dramaInfo.getContentId() + ")," + getResources().getString(R.string.feedback_normal));
        restartFeedbackTimer();

        HttpHelper httpHelper = new HttpHelper();
        // The encrypted JSON goes as the form field "JSONObject" to AppConstants.feedbackUrl.
        httpHelper.post(AppConstants.feedbackUrl, paramMap, new FeedbackCallback());
    }

    /**
     * Cancels any earlier cooldown timer and starts a new one-shot timer. Its thread sets
     * canSendFeedback back to true after 300,000 ms.
     */
    private void restartFeedbackTimer() {
        if (feedbackTimer != null) {
            feedbackTimer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                canSendFeedback = true;
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 300000);
        feedbackTimer = timer;
    }

    /**
     * Passed to HttpHelper.post and declares no members of its own.
     */
    class FeedbackCallback implements com.lanvelor.util.HttpHelper.HttpCallback {
    }

    private void cancelTimers() {
        if (feedbackTimer != null) feedbackTimer.cancel();
        if (hideTimer != null) hideTimer.cancel();
    }

    /**
     * Runs on the ForceTV thread. Statistics for the channel in the p2p address go to uiHandler as
     * message 10005.
     */
    private void requestForceTvChannelInfo() {
        logger.info("forceTvChannelInfo.....");
        String[] str;
        String serverChannelId;
        str = parseP2pUrl();
        if (str == null) return;
        // The second path segment is the channel id passed to forceTv.queryChannelInfo.
        serverChannelId = str[1];
        logger.info("serverChannelId[1]=" + str[1]);
        ForceTVChannelInfo forceTVChannelInfo = forceTv.queryChannelInfo(serverChannelId);
        if (forceTVChannelInfo == null) {
            // When no information is returned, a 0 kbps record is sent, so the overlay still
            // updates from the player's buffer.
            forceTVChannelInfo = new ForceTVChannelInfo();
            forceTVChannelInfo.setDownload_flowkbps("0");
        }
        Message msg = new Message();
        msg.what = 10005;
        msg.obj = forceTVChannelInfo;
        uiHandler.sendMessage(msg);
    }

    private void fetchForceTvPlaybackUrl() {
        // http addresses are played as they are. Other addresses go through ForceTV.switchChannel,
        // which returns the URL to play.
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getP2purl()) && videoInfo.getP2purl().startsWith("http")) {
            playbackUrl = videoInfo.getP2purl();
            logger.debug("forceTvPlay 1111111111");
            uiHandler.sendEmptyMessage(10006);
        } else {
            String[] str;
            String serverCode;
            String channelId;
            str = parseP2pUrl();
            if (str == null) return;
            logger.info("serverChannelId=" + str.length);
            serverCode = str[0];
            channelId = str[1];
            playbackUrl = forceTv.switchChannel(serverCode, channelId);
            logger.info("forceTvPlay playbackUrl =" + playbackUrl);
            // An empty URL sends nothing, so the player is never built and the overlay stays up.
            if (!TextUtils.isEmpty(playbackUrl)) {
                uiHandler.sendEmptyMessage(10006);
                // Starts the statistics poll 1000 ms after the channel switch.
                forceTvHandler.sendEmptyMessageDelayed(10004, 1000);
            }
        }

    }

    /**
     * Runs on the ForceTV HandlerThread. It reads the overlay's visibility to decide whether each
     * polling loop goes on.
     */
    class ForceTvHandler extends android.os.Handler {
        ForceTvHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (stopped) return;
            switch (msg.what) {
                case 10030:
                    // The buffer estimate repeats every 1000 ms while the overlay is visible and
                    // stops when it is hidden.
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        requestBufferUpdate();
                        forceTvHandler.sendEmptyMessageDelayed(10030, 1000);
                    } else {
                        forceTvHandler.removeMessages(10030);
                    }
                    break;
                case 10002:
                    fetchForceTvPlaybackUrl();
                    break;
                case 10003:
                    // Only p2p streams have anything to stop. http addresses skip ForceTV.stopAllChannels
                    // entirely.
                    if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getP2purl()) && !videoInfo.getP2purl().startsWith("http")) {
                        logger.info("FORCETV_STOP");
                        forceTvHandler.removeMessages(10004);
                        forceTvHandler.removeMessages(10030);
                        ForceTV.stopAllChannels();
                    }
                    break;
                case 10004:
                    // Only for non-http addresses, the statistics repeat every 500 ms while the
                    // overlay is visible.
                    if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getP2purl()) && !videoInfo.getP2purl().startsWith("http")) {
                        if (loadingLayout.getVisibility() == View.VISIBLE) {
                            requestForceTvChannelInfo();
                            forceTvHandler.sendEmptyMessageDelayed(10004,
                                    500);
                        } else {
                            forceTvHandler.removeMessages(10004);
                        }
                    }
                    break;
                default:

                    break;
            }
        }
    }


    /**
     * Splits a p2p address into server code and channel id. Returns null, with a toast when the
     * address is empty.
     */
    private String[] parseP2pUrl() {
        String p2pUrl = videoInfo.getP2purl();
        if (TextUtils.isEmpty(videoInfo.getP2purl())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_url), Toast.LENGTH_LONG).show();
            return null;
        }
        logger.info("p2pUrl=" + p2pUrl);
        if (!TextUtils.isEmpty(p2pUrl)) {
            if (p2pUrl.contains("p2p://")) {
                int start = p2pUrl.indexOf("//") + 2;
                String substring = p2pUrl.substring(start);
                String[] str = substring.split("/");
                logger.info("str.length=" + str.length);
                if (str.length == 2) {
                    logger.info("str[0]=" + str[0] + ",str[1]=" + str[1]);
                    return str;
                }
            }
        }
        return null;
    }

    private void requestBufferUpdate() {
        // The estimate reads the player and views, so it runs on the main thread.
        uiHandler.sendEmptyMessage(10031);
    }

    // Estimates the loading percentage for direct http streams from the player's buffer
    private void simulateBufferProgress() {
        int nowBufferProgress = 0;
        int newBufferProgress = 0;

        // Without a player, a random 1 to 4 is shown on its own, not added to the current value.
        if (player == null) {
            newBufferProgress = new Random().nextInt(4) + 1;
            logger.debug("-----------(player == null)" + bufferPercentText.getText().toString());
        } else {
            long bufferedAhead = player.getContentBufferedPosition() - player.getContentPosition();
            // The current value is read back from the label, for example "37%" gives 37. An empty
            // label counts as 0.
            if (TextUtils.isEmpty(bufferPercentText.getText().toString()) || !bufferPercentText.getText().toString().contains("%")) {

            } else {
                nowBufferProgress = Integer.parseInt(bufferPercentText.getText().toString().substring(0, bufferPercentText.getText().toString().length() - 1));
            }
            // A full 100% counts as 0, so a new loading phase starts from the bottom.
            if (nowBufferProgress >= 100) nowBufferProgress = 0;
            if (bufferedAhead <= 0) {
                // With nothing buffered ahead, the value creeps up by 1 to 4 per poll, capped at
                // 100.
                newBufferProgress = nowBufferProgress + new Random().nextInt(4) + 1;
                if (newBufferProgress > 100) newBufferProgress = 100;
                logger.debug("-----------(traffic==0)" + bufferPercentText.getText().toString());

                logger.debug("-----------(bufferSeek<=0)");
            } else {
                // bufferedAhead is the buffered lead in milliseconds, and a lead of 5000 ms counts
                // as 100%. For example, 2500 ms buffered ahead gives 50%.
                newBufferProgress = (int) ((bufferedAhead * 100F) / 5000F);
                if (newBufferProgress > 100) newBufferProgress = 100;

                // A real figure below the shown one never moves the bar back. It adds 0 to 4 above
                // 80, or 10 to 14 otherwise.
                if (newBufferProgress < nowBufferProgress) {
                    if (nowBufferProgress > 80) {
                        newBufferProgress = nowBufferProgress + new Random().nextInt(5);
                    } else {
                        newBufferProgress = nowBufferProgress + new Random().nextInt(5) + 10;
                    }
                    if (newBufferProgress > 100) newBufferProgress = 100;
                    logger.debug("-----------(newBufferProgress<=nowBufferProgress)" + bufferPercentText.getText().toString());
                } else if (newBufferProgress == 100) {
                    // An exact 100% returns without touching the label, which keeps its previous
                    // value.
                    return;
                } else {
                    logger.debug("-----------(newBufferProgress>nowBufferProgress)" + bufferPercentText.getText().toString());
                }
            }
            logger.debug("player.getContentBufferedPosition()=" + (player.getContentBufferedPosition()));
            logger.debug("player.getContentPosition()=" + (player.getContentPosition()));
            logger.debug("player.getTotalBufferedDuration()=" + (player.getTotalBufferedDuration()));
            logger.debug("差值=" + (player.getContentBufferedPosition() - player.getContentPosition()) + "  " + "速度=" + 0 + getString(R.string.speed_descript));
        }
        if (bufferPercentText != null) {
            bufferPercentText.setText(newBufferProgress + "%");
            bufferProgressBar.setProgress(newBufferProgress);
            // The speed shown for http addresses is a random 150 to 449.
            long traffic = new Random().nextInt(300) + 150;
            speedText.setText((int) traffic + getString(R.string.speed_descript));
        }

    }

    // Updates the loading percentage and speed from the ForceTV download statistics
    private void updateBufferProgress(ForceTVChannelInfo channelInfo) {
        // Same percentage rules as simulateBufferProgress, but download traffic from ForceTV
        // changes the climb when nothing is buffered ahead.
        String downloadFlowKbps = channelInfo.getDownload_flowkbps();
        if (TextUtils.isEmpty(downloadFlowKbps)) {
            downloadFlowKbps = "0";
        }
        // Kilobits per second divided by 8, so 2400 kbps gives 300.
        long traffic = Long.parseLong(downloadFlowKbps) / 8;
        int nowBufferProgress = 0;
        int newBufferProgress = 0;

        if (player == null) {
            newBufferProgress = new Random().nextInt(4) + 1;
            logger.debug("-----------(player == null)" + bufferPercentText.getText().toString());
        } else {
            long bufferedAhead = player.getContentBufferedPosition() - player.getContentPosition();
            if (TextUtils.isEmpty(bufferPercentText.getText().toString()) || !bufferPercentText.getText().toString().contains("%")) {

            } else {
                nowBufferProgress = Integer.parseInt(bufferPercentText.getText().toString().substring(0, bufferPercentText.getText().toString().length() - 1));
            }
            if (nowBufferProgress >= 100) nowBufferProgress = 0;
            if (bufferedAhead <= 0) {
                // With no traffic the value creeps by 1 to 4 per poll.
                if (traffic == 0) {
                    newBufferProgress = nowBufferProgress + new Random().nextInt(4) + 1;
                    if (newBufferProgress > 100) newBufferProgress = 100;
                    logger.debug("-----------(traffic==0)" + bufferPercentText.getText().toString());
                } else {
                    // With traffic it climbs faster, by 5 to 12 per poll, capped at 100.
                    newBufferProgress = nowBufferProgress + new Random().nextInt(8) + 5;
                    if (newBufferProgress > 100) newBufferProgress = 100;
                    logger.debug("-----------(traffic!=0)" + bufferPercentText.getText().toString());
                }
                logger.debug("-----------(bufferSeek<=0)");
            } else {
                newBufferProgress = (int) ((bufferedAhead * 100F) / 5000F);
                if (newBufferProgress > 100) newBufferProgress = 100;

                if (newBufferProgress < nowBufferProgress) {
                    if (nowBufferProgress > 80) {
                        newBufferProgress = nowBufferProgress + new Random().nextInt(5);
                    } else {
                        newBufferProgress = nowBufferProgress + new Random().nextInt(5) + 10;
                    }
                    if (newBufferProgress > 100) newBufferProgress = 100;
                    logger.debug("-----------(newBufferProgress<=nowBufferProgress)" + bufferPercentText.getText().toString());
                } else if (newBufferProgress == 100) {
                    return;
                } else {
                    logger.debug("-----------(newBufferProgress>nowBufferProgress)" + bufferPercentText.getText().toString());
                }
            }
            logger.debug("player.getContentBufferedPosition()=" + (player.getContentBufferedPosition()));
            logger.debug("player.getContentPosition()=" + (player.getContentPosition()));
            logger.debug("player.getTotalBufferedDuration()=" + (player.getTotalBufferedDuration()));
            logger.debug("差值=" + (player.getContentBufferedPosition() - player.getContentPosition()) + "  " + "速度=" + traffic + getString(R.string.speed_descript));
        }
        if (bufferPercentText != null) {
            bufferPercentText.setText(newBufferProgress + "%");
            bufferProgressBar.setProgress(newBufferProgress);
            // A zero traffic figure is shown as a random 80 to 179 instead.
            if (traffic == 0) {
                traffic = new Random().nextInt(100) + 80;
            }
            speedText.setText((int) traffic + getString(R.string.speed_descript));
        }
    }
}
