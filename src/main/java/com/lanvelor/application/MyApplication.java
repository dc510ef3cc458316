package com.lanvelor.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.lanvelor.jni.VideoApi;
import com.lanvelor.model.CateChannelResp;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.StateEvent;
import com.lanvelor.model.UserInfo;
import com.lanvelor.service.LiveService;
import com.lanvelor.util.DataCleanManager;
import com.lanvelor.util.DatabaseHelper;
import com.lanvelor.util.DeviceInfo;
import com.lanvelor.util.FavoriteStore;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.callback.TvCoreListener;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: process-wide live channel data, the video API, the tvbus cores and the session
 * state check.
 */
public class MyApplication extends Application {

    /**
     * Every 5 minutes the server is asked whether the session may go on.
     */
    private static final long STATE_CHECK_PERIOD = 5 * 60 * 1000L;

    /**
     * This is set in onCreate, so getInstance returns null before the application object is
     * created.
     */
    private static MyApplication instance;

    // Live channel data, filled once per process from the channel list (MainActivity,
    // LiveService).
    /** Categories in display order, with the search category. */
    public static List<LiveCateInfo> liveCategories = new ArrayList<>();
    /** Category id -> its channels; the favourite category holds the favourite channels. */
    public static Map<Integer, List<LiveChannelInfo>> channelsByCate = new HashMap<>();
    /** Category id (text) -> its channels that have a catch-up EPG. */
    public static Map<String, List<LiveChannelInfo>> epgChannelsByCate = new HashMap<>();
    /** Categories that have channels with a catch-up EPG, by seq. */
    public static List<CateChannelResp> cateChannels = new ArrayList<>();
    /** Every channel once. */
    public static List<LiveChannelInfo> allLiveChannels = new ArrayList<>();
    /** Channel seq -> password of its locked category. */
    public static Map<String, String> lockPasswords = new HashMap<>();

    private VideoApi videoApi;
    private Set<String> channelFilter;
    private UserInfo userInfo;
    private TVCore tvCore;
    private CoreV2 coreV2;
    private CoreV3 coreV3;
    private CoreV4 coreV4;
    private CoreV5 coreV5;
    private CoreV6 coreV6;
    private Handler stateHandler;
    private Toast tip;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Device info, favourites and the database are initialised before any core or LiveService
        // is touched, since the service start comes last.
        DeviceInfo.init(this);
        FavoriteStore.getInstance().init(this);
        DatabaseHelper.getInstance().init(this);
        videoApi = new VideoApi();

        // Each core reports to a listener tagged with its number, which the player matches
        // against the "tvbus<N>" of the url it plays.
        tvCore = TVCore.getInstance();
        // getInstance may give null; a null core gets no listener, and its getter below returns
        // null as well.
        if (tvCore != null) {
            tvCore.setTVListener(new TvCoreListener("1"));
        }
        coreV2 = CoreV2.getInstance();
        if (coreV2 != null) {
            coreV2.setTVListener(new TvCoreListener("2"));
        }
        coreV3 = CoreV3.getInstance();
        if (coreV3 != null) {
            coreV3.setTVListener(new TvCoreListener("3"));
        }
        coreV4 = CoreV4.getInstance();
        if (coreV4 != null) {
            coreV4.setTVListener(new TvCoreListener("4"));
        }
        coreV5 = CoreV5.getInstance();
        if (coreV5 != null) {
            coreV5.setTVListener(new TvCoreListener("5"));
        }
        coreV6 = CoreV6.getInstance();
        if (coreV6 != null) {
            coreV6.setTVListener(new TvCoreListener("6"));
        }

        // LiveService starts with the process, while the tvbus services start only when initTvbus
        // is called.
        startService(new Intent(this, LiveService.class));
    }

    public VideoApi getVideoApi() {
        return videoApi;
    }

    /**
     * Starts the services that run the tvbus cores (each initialises and runs its core).
     */
    public void initTvbus() {
        startService(new Intent(this, TVService.class));
        startService(new Intent(this, V2Service.class));
        startService(new Intent(this, V3Service.class));
        startService(new Intent(this, V4Service.class));
        startService(new Intent(this, V5Service.class));
        startService(new Intent(this, V6Service.class));
    }

    /**
     * (Re)starts the periodic session check on its own thread, timed by the system clock. When the
     * server reports that the session has ended, a StateEvent with its code is posted (every screen
     * then shows it and closes) and the checks stop.
     */
    public synchronized void startStateTimer() {
        if (stateHandler == null) {
            // The thread is created only on the first call; later calls reuse the same thread and
            // handler.
            HandlerThread thread = new HandlerThread("State_Timer");
            thread.start();
            stateHandler = new Handler(thread.getLooper());
        }
        // Pending checks are dropped first, so calling this again restarts the 5-minute wait
        // instead of running a second chain.
        stateHandler.removeCallbacksAndMessages(null);
        stateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // checkState runs on the State_Timer thread, not on the main thread.
                int state = videoApi.checkState();
                // 0 and NO_REPLY both mean keep checking; any other code is posted once and ends
                // the chain.
                if (state != 0 && state != VideoApi.NO_REPLY) {
                    EventBus.getDefault().post(new StateEvent(String.valueOf(state)));
                } else {
                    // Reposts this same runnable, so checks repeat every 300000 ms (5 * 60 * 1000)
                    // until a code other than 0 or NO_REPLY comes back.
                    stateHandler.postDelayed(this, STATE_CHECK_PERIOD);
                }
            }
        }, STATE_CHECK_PERIOD);
    }

    /**
     * The names (dname) of the favourite channels.
     */
    public void setChannelFilter(Set<String> channelFilter) {
        this.channelFilter = channelFilter;
    }

    public Set<String> getChannelFilter() {
        return channelFilter;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public TVCore getTVCore() {
        return tvCore;
    }

    public CoreV2 getCoreV2() {
        return coreV2;
    }

    public CoreV3 getCoreV3() {
        return coreV3;
    }

    public CoreV4 getCoreV4() {
        return coreV4;
    }

    public CoreV5 getCoreV5() {
        return coreV5;
    }

    public CoreV6 getCoreV6() {
        return coreV6;
    }

    /**
     * Data sources for the players: http(s), the cores' local streams, files and assets.
     */
    public DataSource.Factory createDataSourceFactory() {
        // The user agent is derived from the package name.
        return new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
    }

    /**
     * Clears the app's cache directory; the player calls it when it releases the first tvbus core.
     */
    public void clearCaches() {
        DataCleanManager.cleanInternalCache(this);
    }

    /**
     * Shows a tip, replacing the text of the tip still on screen.
     */
    public void showToast(Activity activity, String msg) {
        // The first call creates the toast with that activity as its context; later calls only
        // change its text and show it again.
        if (tip == null) {
            tip = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
        } else {
            tip.setText(msg);
        }
        tip.show();
    }

    public void clearTip() {
        if (tip != null) {
            // The toast is cancelled and dropped, so the next showToast builds a new one.
            tip.cancel();
            tip = null;
        }
    }
}
