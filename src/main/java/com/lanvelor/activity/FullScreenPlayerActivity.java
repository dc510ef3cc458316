/*
 * Runs the full-screen live TV screen: it restores the last watched channel, plays it through the
 * shared PlayerManager, and turns remote-control keys into channel switching, number entry, EPG
 * display and time-shifted playback. Every channel change goes through the EventBus
 * "action_switch_channel" event, which onEventMainThread handles by saving the selection to
 * SharedPrefs and reloading. Time-shifted playback builds a PlayInfo for the time shown on the EPG
 * bar, encrypts its JSON, Base64-encodes it and appends it to the channel's epg URL. The
 * visibility of playbackIcon marks that mode and is read by the key handling and the player
 * callbacks. Handlers and Timers carry work from timer threads and player callbacks to the main
 * thread, and onCreate must bind views and handlers before it attaches the player and restores the
 * channel.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actiontv.tv.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.ChannelOptionsDialog;
import com.lanvelor.dialog.ConfirmDialog2;
import com.lanvelor.dialog.LiveBackEpgDialog;
import com.lanvelor.dialog.MainMenuDialogFragment;
import com.lanvelor.dialog.SingleChoiceDialogFragment;
import com.lanvelor.dialog.SubscribeDialog;
import com.lanvelor.model.ChannelBarEpgInfo;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.EpgDetailItem;
import com.lanvelor.model.EpgInfo;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.PlayBackBean;
import com.lanvelor.model.PlayBackInfo;
import com.lanvelor.model.PlayBackResp;
import com.lanvelor.model.PlayInfo;
import com.lanvelor.model.RequestPlayBackInfo;
import com.lanvelor.model.SubscribeInfo;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.DateTimeUtil;
import com.lanvelor.util.DeviceInfo;
import com.lanvelor.util.FavoriteChannels;
import com.lanvelor.util.MacAddressUtil;
import com.lanvelor.util.PlayerManager;
import com.lanvelor.util.PlayerManager2;
import com.lanvelor.util.SharedPrefs;
import com.lanvelor.view.ChannelBar;
import com.lanvelor.view.EpgBarView;
import com.lanvelor.view.NetSpeedBigView;
import com.lanvelor.view.NumberSwitchChannelView;
import com.common.util.CryptUtil;
import com.drarilin.android.ForceTV;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenPlayerActivity extends BaseActivity {
    private Context context;
    private PlayerView exoPlayerView;
    private NetSpeedBigView netSpeedBigView;
    private LinearLayout loadingLayout;
    private NumberSwitchChannelView  numberSwitchChannelView;
    private ChannelBar idleChannelBar;
    private EpgBarView epgBarView;
    private ImageView playbackIcon;
    private ImageView pauseIcon;
    private LinearLayout errorLayout;
    private TextView errorTxt2;
    private TextView errorTxt3;
    private TextView now_channel_name;

    /**
     * Confirmation dialog for leaving playback mode. It is built on the first BACK press that
     * needs it and then reused, and its dismiss listener reads isConfirmed to decide whether to
     * return to live.
     */
    private ConfirmDialog2 dialog;
    /**
     * Created on first use and then reused. showSubscribeDialog replaces its dismiss listener on
     * each call, so a confirmation always switches to the channel of the most recent subscription.
     */
    private SubscribeDialog subscribeDialog;
    /**
     * Holds the same map object that MyApplication.channelsByCate referenced when this activity
     * was constructed: channel lists keyed by category id. If the application later assigns a new
     * map, this field keeps the old one. reloadChannel reads MyApplication.channelsByCate directly
     * instead.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<LiveChannelInfo>> sortMaps = MyApplication.channelsByCate;
    /**
     * All three handlers are created in initHandlers, which runs in onCreate on the main thread,
     * so their handleMessage bodies run there. Timer tasks and player callbacks reach the UI
     * through them.
     */
    private Handler mainHandler;
    private Handler playbackHandler;
    private Handler toastHandler;

    /**
     * Drives the one-second tick scheduled in startUiTimer. It is canceled in releaseTimers.
     */
    private Timer timer;
    private TimerTask task;

    /**
     * EPG entries of now_video for the requested day. EpgCallback replaces or clears this list,
     * and updateChannelBarInfo scans it to find the programme airing now and the one after it.
     */
    private List<EpgItem> epgItems = new ArrayList<>();
    /**
     * The channel being watched. It is set by restoreLastChannel during onCreate and then replaced
     * by switch events and onNewIntent. Most key and event paths read it.
     */
    private LiveChannelInfo now_video = null;

    /**
     * The channel that was current before the last real switch. The DEL key posts a switch back to
     * it, so pressing DEL repeatedly toggles between two channels.
     */
    private LiveChannelInfo oldChannelModel = null;

    private LiveBackEpgDialog infoDialog;

    /**
     * showTime counts down whole timer ticks while channelsOpen is true. switchChannelByStep
     * resets it to autoHideTime. With the value 1, the first tick about one second later posts
     * message 0 to idleHandler and clears channelsOpen.
     */
    private int autoHideTime = 1;
    private int showTime = 1;
    private boolean  channelsOpen = false;

    /**
     * Main-thread handler with no handleMessage of its own. It carries the delayed main-menu
     * runnable and the timer's tick message, and onDestroy empties it.
     */
    @SuppressLint("HandlerLeak")
    private  final Handler idleHandler = new Handler();

    /**
     * Created empty so releaseTimers and restartNumberTimer can cancel them before any work has
     * been scheduled. restartNumberTimer replaces numberInputTimer with a fresh Timer on every
     * digit.
     */
    private Timer idleTimer = new Timer();
    private Timer numberInputTimer = new Timer();

    /**
     * The last yyyyMMdd text computed by refreshEpgForToday in the device's default zone.
     */
    private String epgDate="";
    /**
     * True from the moment another player screen is launched until onResume consumes it.
     */
    private boolean otherPlayerStarted;

    /**
     * Moves one step through the current channel's category list. The resulting channel is posted
     * as a switch event rather than played here, so onEventMainThread does the saving and
     * reloading in one place.
     */
    private void switchChannelByStep(boolean isUp) {
        if (now_video != null&& MyApplication.liveCategories!=null&&sortMaps!=null) {
            int now_Classify_id = now_video.getClassifyId();
            List<LiveChannelInfo> listChannels = sortMaps.get(now_Classify_id);
            if (listChannels != null && !listChannels.isEmpty()) {
                channelsOpen=true;
                int channelSize = listChannels.size();
                int selectChannelPosition = 0;
                for (int i = 0; i < channelSize; i++) {
                    LiveChannelInfo channelModel = listChannels.get(i);
                    // The position is found by display name, and the first match wins. If no name
                    // matches, the step starts from index 0.
                    if (channelModel.getDname().equals(now_video.getDname())) {
                        selectChannelPosition = i;
                        break;
                    }
                }
                int newSelectChannelPosition = selectChannelPosition;
                // Stepping up wraps around: in a list of 5 channels, going up from index 0 lands
                // on index 4.
                if (isUp) {
                    newSelectChannelPosition--;
                    if (newSelectChannelPosition >= 0) {

                    } else {
                        newSelectChannelPosition = channelSize - 1;
                    }
                } else {
                    newSelectChannelPosition++;
                    if (newSelectChannelPosition < channelSize) {

                    } else {
                        // stepping down stops at the last channel
                        newSelectChannelPosition = selectChannelPosition;
                    }
                }
                // Restarts the auto-hide countdown that the UI timer ticks down.
                showTime=autoHideTime;
                LiveChannelInfo switchModel = listChannels.get(newSelectChannelPosition);
                EventBus.getDefault().post(new EventBusEvent("action_switch_channel", switchModel));
            }
        }
    }

    /**
     * Requests playback of now_video at the time the EPG bar currently shows. The player callback
     * onNoSource calls it. The same request is also built in onAutoPlay, the ENTER handler and
     * onNewIntent, so any change to its fields has to be made in all four places.
     */
    private void startEncryptedPlay() {
        PlayInfo playInfo = new PlayInfo();
        playInfo.setPkgName("com.actiontv.tv");
        playInfo.setMac(MacAddressUtil.getEth0MacAddress());
        playInfo.setVcode(20260414);
        String channelId = this.now_video.getId();
        playInfo.setChannelId(channelId);
        long playTime = this.epgBarView.getCurShowTimeMillis(); 
        playInfo.setStartTime(playTime);
        long requestTime = System.currentTimeMillis();
        playInfo.setReqTime(requestTime);
        this.logger.debug("播放时间=" + playTime);
        // The request is serialized with Gson, passed through CryptUtil.ifc_encrypt, then
        // Base64-encoded. The resulting token is appended to epgurl with no separator added here.
        String playJson = new Gson().toJson(playInfo);
        CryptUtil cryptUtil = new CryptUtil();
        String miPlayJson = cryptUtil.ifc_encrypt(playJson);
        // URL_SAFE, so the result can be appended to a URL without escaping '+' or '/', and
        // NO_WRAP, so no line breaks end up inside the URL.
        String encryptedRequest = Base64.encodeToString(miPlayJson.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        String livePlayUrl = this.now_video.getEpgurl()+encryptedRequest;
        playUrl(livePlayUrl);
    }

    /**
     * Teardown only. A canceled java.util.Timer cannot schedule again, which is why
     * restartNumberTimer builds a new Timer for each digit. Any exception is caught so that
     * onDestroy still reaches super.onDestroy.
     */
    private void releaseTimers() {
        try {
            if (this.timer != null) this.timer.cancel();
            if (this.idleTimer != null) this.idleTimer.cancel();
            if (this.numberInputTimer != null) this.numberInputTimer.cancel();

            idleChannelBar.stopTimers();
            setLoadingVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the channel to start with from the saved category, id and name, then starts it through
     * loadCurrentChannel.
     */
    private void restoreLastChannel() {
        int classifyId = AppConstants.NumericCodes.fallbackCateId;
        String classifyIdStr = new SharedPrefs(this.context).getString("save_classify_id");
        if (!TextUtils.isEmpty(classifyIdStr)) {
            // parseInt throws if the stored text is not numeric. Only empty text falls back to
            // fallbackCateId.
            classifyId = Integer.parseInt(classifyIdStr);
        }
        this.logger.info("save classifyId =" + classifyId);
        String lastChannelName = new SharedPrefs(this.context).getString("save_channel_name");
        String savedChannelOrder = new SharedPrefs(this.context).getString("save_channel_id");
        this.logger.info("save channelNameStr =" + lastChannelName);
        boolean isResetNowVideo = false;
        
        // If the saved category has no list, or an empty one, now_video keeps its previous value
        // and loadCurrentChannel supplies the fallback.
        if(sortMaps!=null&&sortMaps.get(classifyId)!=null&&!sortMaps.get(classifyId).isEmpty()) {
            if (!TextUtils.isEmpty(lastChannelName)) {
                for (LiveChannelInfo channelModel : this.sortMaps.get(classifyId)) {
                    // The saved id is tried first and the saved name second, and both searches
                    // stay within the saved category. A saved name that matches nothing leaves
                    // now_video unchanged.
                    if (TextUtils.equals(savedChannelOrder, channelModel.getId())) {
                        this.now_video = channelModel;
                        isResetNowVideo = true;
                        break;
                    }
                }
                if (!isResetNowVideo) {
                    for (LiveChannelInfo channelModel : this.sortMaps.get(classifyId)) {
                        if (lastChannelName.equals(channelModel.getDname())) {
                            this.now_video = channelModel;
                            isResetNowVideo = true;
                            break;
                        }
                    }
                }
            } else {
                // With no saved name, the first channel of the saved category is chosen and the
                // saved id is not consulted.
                this.now_video = this.sortMaps.get(classifyId).get(0);
            }
        }

        // A channel whose sequence number is a key in lockPasswords is never restored. Playback falls
        // back to the first fallbackCateId channel instead.
        if ((this.now_video != null) &&MyApplication.lockPasswords.containsKey(this.now_video.getSeq())) {
            this.now_video = this.sortMaps.get(AppConstants.NumericCodes.fallbackCateId).get(0);
        }

        // Shows loading, refreshes the EPG and starts live playback of whatever channel was
        // chosen.
        loadCurrentChannel();
    }

    /**
     * Compares digits with each channel's sequence text exactly, so "7" and "07" are different
     * numbers. It returns null when the channel list has not been loaded.
     */
    private LiveChannelInfo findChannelByOrder(String digits) {
        if (MyApplication.allLiveChannels == null) {
            return null;
        } else {
            LiveChannelInfo found = null;
            for (LiveChannelInfo channelModel : MyApplication.allLiveChannels) {
                if (digits.equals(channelModel.getSeq())) {
                    // The search stops at the first channel with this sequence number. If that
                    // channel is locked, the result is null even when a later channel has
                    // the same number.
                    if (!MyApplication.lockPasswords.containsKey(channelModel.getSeq())) {
                        found = channelModel;
                    }
                    break;
                }
            }
            return found;
        }
    }

    /**
     * Builds the catch-up query from the request's pbid, date and time plus
     * DeviceInfo.catchUpRequestType. The reply string from postJson goes to handlePlaybackResponse
     * as message 10006 on playbackHandler. A JSONException while building the object skips the
     * request.
     */
    private void requestPlaybackInfo(RequestPlayBackInfo requestPlayBackInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mtype", DeviceInfo.catchUpRequestType);
            String cateid = requestPlayBackInfo.getPbid();
            jsonObject.put("cateid", cateid);
            String queryData = requestPlayBackInfo.getDate();
            jsonObject.put("date",queryData);
            String datetime = requestPlayBackInfo.getTime();
            jsonObject.put("time", datetime);
            String playStr = MyApplication.getInstance().getVideoApi().postJson(jsonObject);
            android.os.Message message = new android.os.Message();
            message.what = 10006;
            message.obj = playStr;
            this.playbackHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the channel bar with name, number and icon, plus the current programme, its progress
     * and the next title when the EPG has them. Without EPG data the bar still gets the name,
     * number and icon.
     */
    private void updateChannelBarInfo() {
        ChannelBarEpgInfo channelBarEpgInfo = new ChannelBarEpgInfo();
        String channelName = this.now_video.getDname();
        channelBarEpgInfo.setChannelName(channelName);
        channelBarEpgInfo.setChannelOrder(this.now_video.getSeq());
        channelBarEpgInfo.setChannelIcon(this.now_video.getIco());
        try {
            if (this.epgItems != null) {
                if (this.epgItems.size() > 0) {
                    boolean currChannelFind = false;
                    int size = this.epgItems.size();
                    int j = 0;
                    while (true) {
                        if (j < size) {
                            EpgItem epgModel = this.epgItems.get(j);
                            String amTime = epgModel.getTime();
                            String[] timeStartStopArray = amTime.split("-");
                            // Once the current item has been found, the item right after it
                            // supplies the next programme title and the scan ends. If the current
                            // item is the last one, no next title is set.
                            if (currChannelFind) {
                                currChannelFind = false;
                                channelBarEpgInfo.setNextProgram(epgModel.getTitle());
                                break;
                            } else {
                                int stampCount = timeStartStopArray.length;
                                // Only items whose formatted time text splits into more than two
                                // parts on '-' are examined. The others are skipped.
                                if (stampCount > 2) {
                                    long startTimeStamp = epgModel.getStartTime();
                                    long nowTime = System.currentTimeMillis();
                                    long leftTime = epgModel.getEndTime() - startTimeStamp;
                                    // An item whose end precedes its start is taken as current no
                                    // matter what the clock says, and its progress uses absolute
                                    // values: abs(now - start) / abs(end - start).
                                    if (leftTime < 0) {
                                        channelBarEpgInfo.setStartProgram(epgModel.getTitle());
                                        long totalTime = Math.abs(leftTime);
                                        long leftTime2 = Math.abs(nowTime - startTimeStamp);
                                        channelBarEpgInfo.setEpgProgress((int) (0.5f + ((((float) leftTime2) / ((float) totalTime)) * 100.0f)));
                                        currChannelFind = true;
                                    } else if (startTimeStamp < nowTime && nowTime < epgModel.getEndTime()) {
                                        channelBarEpgInfo.setStartProgram(epgModel.getTitle());
                                        channelBarEpgInfo.setEpgProgress((int) (0.5f + ((((float) (nowTime - startTimeStamp)) / ((float) leftTime)) * 100.0f)));

                                        currChannelFind = true;
                                    }
                                    j++;
                                } else {
                                    j++;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The number view is refreshed as well, so every EPG reply also redisplays the channel
        // number and name.
        this.idleChannelBar.setData(channelBarEpgInfo);
        this.numberSwitchChannelView.showChannelInfo(channelBarEpgInfo.getChannelOrder(), channelBarEpgInfo.getChannelName());
    }

    /**
     * Creates the three main-thread handlers that the rest of the activity posts to. Message codes
     * not listed in a switch are passed to the superclass and otherwise ignored.
     */
    @SuppressLint("HandlerLeak")
    private void initHandlers() {
        this.toastHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // Codes 11 to 15 come from the player's onErrorCode callback, and each one
                    // shows a fixed error text. Codes 13 and 14 are shown longer than the others.
                    case 11:
                        Toast.makeText(FullScreenPlayerActivity.this.context, AppConstants.ErrorMessages.error1001Message, Toast.LENGTH_SHORT).show();
                        break;
                    case 12:
                        Toast.makeText(FullScreenPlayerActivity.this.context, AppConstants.ErrorMessages.error1002Message, Toast.LENGTH_SHORT).show();
                        break;
                    case 13:
                        Toast.makeText(FullScreenPlayerActivity.this.context, AppConstants.ErrorMessages.error203Message, Toast.LENGTH_LONG).show();
                        break;
                    case 14:
                        Toast.makeText(FullScreenPlayerActivity.this.context, AppConstants.ErrorMessages.error204Message, Toast.LENGTH_LONG).show();
                        break;
                    case 15:
                        Toast.makeText(FullScreenPlayerActivity.this.context, AppConstants.ErrorMessages.error120Message, Toast.LENGTH_SHORT).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        this.mainHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // Fires 2.5 seconds after the last digit. It commits the typed number: the
                    // view is cleared first, then a switch is posted only if an unlocked channel
                    // has that sequence number.
                    case 301:
                        String orderStr = FullScreenPlayerActivity.this.numberSwitchChannelView.getOrderStr();
                        FullScreenPlayerActivity.this.numberSwitchChannelView.clearAndHide();
                        LiveChannelInfo foundModel = FullScreenPlayerActivity.this.findChannelByOrder(orderStr);
                        if (foundModel != null) {
                            EventBus.getDefault().post(new EventBusEvent("action_switch_channel", foundModel));
                        }
                        break;
                    case 400:
                        FullScreenPlayerActivity.this.toggleChannelInfo(false);
                        break;
                    // Delayed loading indicator for playback mode. It is shown only if, two
                    // seconds later, PlayerManager does not report buffering, and a READY state in
                    // between removes this message.
                    case 10086:
                        if ((FullScreenPlayerActivity.this.loadingLayout != null) && (!PlayerManager.getInstance().isBuffering())) {
                            FullScreenPlayerActivity.this.setLoadingVisible(true);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        this.playbackHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // 10005 carries a RequestPlayBackInfo to query, and 10006 carries the raw
                    // reply to parse.
                    case 10005:
                        RequestPlayBackInfo playBackInfo = (RequestPlayBackInfo) msg.obj;
                        FullScreenPlayerActivity.this.requestPlaybackInfo(playBackInfo);
                        break;
                    case 10006:
                        FullScreenPlayerActivity.this.handlePlaybackResponse((String) msg.obj);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Opens the main menu 100 ms later unless a fragment tagged "mainMenuDialog" exists by then.
     * The tag check runs inside the runnable, so two quick calls still produce only one menu.
     */
    private void showMainMenuDelayed() {
        this.idleHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment mainMenuFragment = FullScreenPlayerActivity.this.getFragmentManager().findFragmentByTag("mainMenuDialog");
                if (mainMenuFragment == null) {
                    MainMenuDialogFragment.newInstance(FullScreenPlayerActivity.this.now_video).show(FullScreenPlayerActivity.this.getFragmentManager(), "mainMenuDialog");
                }
            }
        }, 100);
    }

    /**
     * Must run after setContentView. Afterwards it attaches the channel bar's dismiss action and
     * the EPG bar's auto-play action.
     */
    private void bindViews() {
        this.exoPlayerView = findViewById(R.id.exoPlayerView);
        this.netSpeedBigView = findViewById(R.id.netSpeedView);
        this.idleChannelBar = findViewById(R.id.idle_channelbar);
        this.idleChannelBar.setOnDismissListener(() -> onChannelBarDismissed());
        this.loadingLayout = findViewById(R.id.loadLayout);
        this.numberSwitchChannelView = findViewById(R.id.numberChannelView);
        this.errorLayout = findViewById(R.id.errorLayout);
        this.errorTxt2 = findViewById(R.id.errorTxt2);
        this.errorTxt3 = findViewById(R.id.errorTxt3);
        this.now_channel_name = findViewById(R.id.now_channel_name);
        this.epgBarView = findViewById(R.id.epgbarview);
        this.playbackIcon = findViewById(R.id.play_back_img);
        this.pauseIcon = findViewById(R.id.pause_img);
        this.epgBarView.setAutoPlayListener(new EpgBarView.AutoPlayListener() {
            // When the EPG bar asks to auto-play and can still move forward, the screen enters
            // playback mode (icon visible) and requests the time the bar shows, using the same
            // encrypted request as startEncryptedPlay.
            @Override
            public void onAutoPlay() {
                if (FullScreenPlayerActivity.this.epgBarView.canMoveForward()) {
                    FullScreenPlayerActivity.this.playbackIcon.setVisibility(View.VISIBLE);
                    PlayInfo playInfo = new PlayInfo();
                    playInfo.setPkgName("com.actiontv.tv");
                    playInfo.setMac(MacAddressUtil.getEth0MacAddress());

                    playInfo.setVcode(20260414);
                    String channelId = FullScreenPlayerActivity.this.now_video.getId();
                    playInfo.setChannelId(channelId);
                    long playTime = FullScreenPlayerActivity.this.epgBarView.getCurShowTimeMillis();
                    playInfo.setStartTime(playTime);
                    long requestTime = System.currentTimeMillis();
                    playInfo.setReqTime(requestTime);
                    FullScreenPlayerActivity.this.logger.debug("播放时间=" + playTime);

                    String playJson = new Gson().toJson(playInfo);
                    CryptUtil cryptUtil = new CryptUtil();
                    String miPlayJson = cryptUtil.ifc_encrypt(playJson);
                    String encryptedRequest = Base64.encodeToString(miPlayJson.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                    String livePlayUrl = FullScreenPlayerActivity.this.now_video.getEpgurl() + encryptedRequest;

                    FullScreenPlayerActivity.this.playUrl(livePlayUrl);
                }
            }
        });
    }

    /**
     * Closing the channel bar also drops any half-typed channel number shown in the number view.
     */
    private void onChannelBarDismissed() {
        this.numberSwitchChannelView.clearAndHide();
    }

    /**
     * Only a confirmed subscription switches channels, and it does so through the usual switch
     * event.
     */
    private void onSubscribeDismissed(SubscribeInfo subscribeInfo, DialogInterface dialog) {
        if (this.subscribeDialog.getConfirmed()) {
            EventBus.getDefault().post(new EventBusEvent("action_switch_channel", subscribeInfo.getChannelInfo()));
        }
    }

    /**
     * The tick runs on the Timer's own thread every 1000 ms after a first delay of 1000 ms.
     * Anything that touches views is therefore wrapped in runOnUiThread or sent through a handler.
     */
    private void startUiTimer() {
        this.timer = new Timer();
        this.task = new TimerTask() { 

            @Override
            public void run() {
                if(channelsOpen) {
                    showTime--;
                    if (showTime <= 0) {
                        FullScreenPlayerActivity.this.idleHandler.sendEmptyMessage(0);
                        channelsOpen=false;
                    }
                }

                // Each tick also hides the loading layout once the player reports that it is
                // playing, so the indicator cannot stay up after playback has started.
                FullScreenPlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PlayerManager.getInstance().isPlaying()) {
                            if ((FullScreenPlayerActivity.this.loadingLayout != null) && FullScreenPlayerActivity.this.loadingLayout.getVisibility() == View.VISIBLE) {
                                FullScreenPlayerActivity.this.loadingLayout.setVisibility(View.GONE);
                            }
                        }
                    }



                });
            }
        };
        this.timer.schedule(this.task, 1000, 1000);
    }

    /**
     * Texts containing '-', the initial "Ready to go!" and the playing message are shown as they
     * are. Anything else is treated as a bare number and gets the unit string appended, so "350"
     * becomes "350" followed by netSpeedUnit.
     */
    private void updateNetSpeed(String speed) {
        if (speed.contains("-") || speed.equals("Ready to go!") || speed.equals(getString(R.string.MsgPlaying))) {
            this.netSpeedBigView.setNetSpeed(speed);
        } else {
            this.netSpeedBigView.setNetSpeed(speed + getString(R.string.netSpeedUnit));
        }
    }

    /**
     * First start of playback, called from restoreLastChannel. Loading is shown and the EPG is
     * requested before the player starts.
     */
    @SuppressLint("UseSparseArrays")
    private void loadCurrentChannel() {
        logger.debug("showLoadView4444");
        setLoadingVisible(true);
        toggleChannelInfo(true);
        if (now_video == null) {
            // If the fallbackCateId category has no channels, get(0) throws before the null check below.
            now_video = sortMaps.get(AppConstants.NumericCodes.fallbackCateId).get(0);
        }
        if (now_video == null) {
            return;
        }
        playCurrentChannel();
    }

    /**
     * Handles one digit key of direct channel entry. Each press shows a preview in the number view
     * and restarts the 2.5-second commit timer, so the switch happens only after a pause in
     * typing.
     */
    private void onDigitInput(String token) {
        // Digit entry is ignored while the playback icon shows.
        if (this.playbackIcon.getVisibility() == View.VISIBLE) {
            return;
        }
        
        // A visible main menu or channel bar is closed so the number view is not hidden behind it.
        MainMenuDialogFragment mainMenuFragment = (MainMenuDialogFragment) getFragmentManager().findFragmentByTag("mainMenuDialog");

        if (mainMenuFragment != null) {
            mainMenuFragment.dismissAllowingStateLoss();
        }

        if (this.idleChannelBar.getVisibility() == View.VISIBLE) {
            this.idleChannelBar.dismiss();
        }
        String numStr = this.numberSwitchChannelView.getOrderStr();
        logger.debug("numStr=" + numStr);
        // Up to four digits accumulate. Once four are held, a further digit is shown alone with
        // the not-found text. For example, typing 1 then 2 previews "12" with that channel's name,
        // or with the not-found text if no unlocked channel has that number.
        if (numStr.length() >= 4) {
            this.numberSwitchChannelView.showChannelInfo(token, getString(R.string.channel_Not_found));
        } else {
            LiveChannelInfo foundModel = findChannelByOrder(numStr + token);
            if (foundModel != null) {
                this.numberSwitchChannelView.showChannelInfo(numStr + token, foundModel.getDname());
            } else {
                this.numberSwitchChannelView.showChannelInfo(numStr + token, getString(R.string.channel_Not_found));
            }
        }
        restartNumberTimer();
    }

    /**
     * Each call cancels the pending commit and schedules message 301 once, 2500 ms from now, on a
     * new Timer.
     */
    private void restartNumberTimer() {
        if (this.numberInputTimer != null) this.numberInputTimer.cancel();
        TimerTask switchTask = new TimerTask() {
            @Override
            public void run() {
                FullScreenPlayerActivity.this.mainHandler.sendEmptyMessage(301);
            }
        };
        Timer newTimer = new Timer();
        newTimer.schedule(switchTask, 2500);
        this.numberInputTimer = newTimer;
    }

    /**
     * Posts the visibility change to the UI thread, so timer tasks and player callbacks can call
     * it directly.
     */
    private void setLoadingVisible(final boolean isLoading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoading) {
                    FullScreenPlayerActivity.this.loadingLayout.setVisibility(View.VISIBLE);
                } else {
                    FullScreenPlayerActivity.this.loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hides the channel bar first, then shows the existing main-menu fragment if there is one, or
     * creates a new one for now_video.
     */
    private void showMainMenu() {
        toggleChannelInfo(false);
        if (this.now_video == null) {
            return;
        }
        final Fragment mainMenuFragment = getFragmentManager().findFragmentByTag("mainMenuDialog");

        if (mainMenuFragment != null) {
            FragmentTransaction transaction = FullScreenPlayerActivity.this.getFragmentManager().beginTransaction();
            transaction.show(mainMenuFragment);
            transaction.commit();
        } else {
            MainMenuDialogFragment dialog = MainMenuDialogFragment.newInstance(this.now_video);
            dialog.show(getFragmentManager(), "mainMenuDialog");
        }
        mainHandler.sendEmptyMessageDelayed(123, 3000);
    }

    /**
     * Opens a new options dialog for now_video on each call. MENU in live mode reaches it.
     */
    @SuppressLint("NewApi")
    private void showChannelDetail() {
        if (this.now_video == null) {
            return;
        }
        ChannelOptionsDialog detailOptions = new ChannelOptionsDialog(this);
        detailOptions.showChannel(this.now_video);
    }

    /**
     * The listener is set before showSubscribeInfo, so the dialog shown here already reports to
     * this call's subscribeInfo.
     */
    private void showSubscribeDialog(SubscribeInfo subscribeInfo) {
        if (this.subscribeDialog == null) {
            this.subscribeDialog = new SubscribeDialog(this.context);
        }
        this.subscribeDialog.setOnDismissListener(dialog -> onSubscribeDismissed(subscribeInfo, dialog));
        this.subscribeDialog.showSubscribeInfo(subscribeInfo);
    }

    /**
     * Custom toast inflated from layout_xtoast, placed at the right edge with offsets of 50 and
     * 500 pixels.
     */
    private void showCustomToast(String message) {
        Toast toast = new Toast(this);
        View inflate = View.inflate(this, R.layout.layout_xtoast, null);
        TextView toastTxt = inflate.findViewById(R.id.toast_content);
        toastTxt.setText(message);
        toast.setView(inflate);
        toast.setGravity(Gravity.RIGHT, 50, 500);
        toast.show();
    }

    /**
     * Showing does not draw the bar directly. It requests today's EPG, and the EPG callback fills
     * the bar through updateChannelBarInfo. Hiding dismisses the bar. Both do nothing while there
     * is no channel.
     */
    private void toggleChannelInfo(boolean visible) {
        if (now_video == null) {
            return;
        }
        if (visible) {
            refreshEpgForToday();
        } else {
            idleChannelBar.dismiss();
        }
    }

    /**
     * Plays a ready-made URL, which is used for the encrypted time-shift requests. It resets the
     * speed text, shows loading and hides any old error before handing the URL to PlayerManager.
     */
    private void playUrl(String url) {
        if (this.netSpeedBigView != null) {
            this.netSpeedBigView.setNetSpeed("Ready to go!");
        }
        setLoadingVisible(true);
        this.errorLayout.setVisibility(View.INVISIBLE);
        PlayerManager.getInstance().playUrl(url);
    }

    /**
     * Live playback: PlayerManager resolves the source from the channel object itself.
     */
    private void playCurrentChannel() {
        if (this.netSpeedBigView != null) {
            this.netSpeedBigView.setNetSpeed("Ready to go!");
        }
        setLoadingVisible(true);
        this.errorLayout.setVisibility(View.INVISIBLE);
        PlayerManager.getInstance().playChannel(now_video);
        // Dropping the EPG dialog makes showChannelListDialog build a new one for the channel now
        // playing.
        if (this.infoDialog != null) this.infoDialog = null;
    }

    /**
     * An empty p2purl leaves the live player running. Otherwise otherPlayerStarted is set, so
     * onPause pauses live playback, and VodPlayerActivity is launched with the URL wrapped in a
     * VideoInfosDTO. Any exception clears the flag again.
     */
    private void playPlaybackVideo(PlayBackInfo playBackInfo) {
        try {
            String playbackUrl = playBackInfo.getP2purl();
            playBackInfo.getVideoname();
            if (TextUtils.isEmpty(playbackUrl)) {
                this.otherPlayerStarted = false;
            } else {
                this.otherPlayerStarted = true;
                this.playbackHandler.sendEmptyMessage(2);
                Intent localIntent = new Intent(FullScreenPlayerActivity.this, VodPlayerActivity.class);
                DramaDetailBean.VideoInfosDTO playBackItem = new DramaDetailBean.VideoInfosDTO();
                playBackItem.setP2purl(playbackUrl);
                localIntent.putExtra("videoInfo", playBackItem);
                startActivity(localIntent);
            }
        } catch (Exception e) {
            this.otherPlayerStarted = false;
            logger.debug(e.toString());
        }
    }

    /**
     * A nonzero ret_code or a missing data object shows the "not recorded yet" toast. Only a
     * successful reply with data goes on to playPlaybackVideo.
     */
    private void handlePlaybackResponse(String jsonString) {
        Gson gson = new Gson();
        PlayBackResp playBackResp = gson.fromJson(jsonString, PlayBackResp.class);
        int retCode = playBackResp.getRet_code();
        if (retCode != 0) {
            this.playbackHandler.sendEmptyMessageDelayed(2, 1000);
            this.showCustomToast("The Playback has not been recorded yet.");
        } else {
            PlayBackInfo playBackInfo = playBackResp.getData();
            if (playBackInfo == null) {
                this.playbackHandler.sendEmptyMessageDelayed(2, 1000);
                this.showCustomToast("The Playback has not been recorded yet.");
            } else {
                playPlaybackVideo(playBackInfo);
            }
        }
    }

    /**
     * Shows the programme list of now_video and hides the EPG bar behind it. The dialog is kept
     * until playCurrentChannel drops it, so reopening it on the same channel reuses the same
     * instance.
     */
    public void showChannelListDialog() {
        toggleChannelInfo(false);
        if (this.now_video == null) {
            return;
        }
        if (this.infoDialog == null) {
            // Playback on: a started programme's click comes back as "action_star_playback".
            this.infoDialog = new LiveBackEpgDialog(this.context, this.now_video, true, 500);
        }
        this.infoDialog.show();
        this.epgBarView.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates a new fragment on each call under the tag "SingleChoiceDialogFragment". The F6 key
     * opens it.
     */
    public void showSingleChoiceDialog() {

        new SingleChoiceDialogFragment().show(getFragmentManager(), "SingleChoiceDialogFragment");
    }

    /**
     * Sends the music-service pause broadcast with the command "stop" so that a background music
     * player goes quiet before video starts. A failed broadcast is only logged.
     */
    private void pauseMusicPlayer() {
        try {
            Intent pauseIntent = new Intent();
            pauseIntent.setAction("com.android.music.musicservicecommand.pause");
            pauseIntent.putExtra("command", "stop");
            sendBroadcast(pauseIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts playback after a switch event. Unlike loadCurrentChannel, it refreshes the EPG
     * itself and takes its fallback from MyApplication.channelsByCate directly.
     */
    @SuppressLint("UseSparseArrays")
    private void reloadChannel() {
        refreshEpgForToday();
        logger.debug("showLoadView5555");
        setLoadingVisible(true);
        toggleChannelInfo(true);
        if (now_video == null) {
            now_video = MyApplication.channelsByCate.get(AppConstants.NumericCodes.fallbackCateId).get(0);
        }
        if (now_video == null) {
            return;
        }
        playCurrentChannel();
    }

    /**
     * The setup order matters. Handlers and views must exist before the player callbacks and
     * restoreLastChannel use them, and the player must be initialized and attached before a
     * channel is played.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The object created here is discarded at once; only what its constructor does takes
        // effect.
        new ForceTV();
        pauseMusicPlayer();
        setContentView(R.layout.activity_player_fullscreen2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        // KEEP_SCREEN_ON stops the screen from sleeping during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        initHandlers();
        bindViews();
        startUiTimer();
        showMainMenuDelayed();
        PlayerManager.getInstance().initPlayer();
        PlayerManager.getInstance().attachView(this.exoPlayerView, new PlayerManager.PlayerCallback() {

            // Shows the error panel with a shortened error code, a device information line and the
            // current channel's id and name, then hides loading.
            @Override
            public void onFailureSummary(String errorResult) {
                FullScreenPlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String result = errorResult;
                        FullScreenPlayerActivity.this.logger.debug("result="+result);
                        // The result is split on '|'. When it has more than five fields, only the
                        // first five and the four separators between them are kept. For example,
                        // "a|bb|c|d|e|f" gives 1+2+1+1+1+4 = 10 characters, which is "a|bb|c|d|e".
                        String[] errorData = result.split("\\|");
                        if (errorData != null && errorData.length > 5) {
                            result = result.substring(0, errorData[0].length() + errorData[1].length() + errorData[2].length()
                                    + errorData[3].length() + errorData[4].length() + 4);
                        }
                        FullScreenPlayerActivity.this.errorLayout.setVisibility(View.VISIBLE);
                        // The device line joins model name, app name, a fixed build string, MAC,
                        // saved box IP and zone id with " | ".
                        FullScreenPlayerActivity.this.errorTxt3.setText(SystemProperties.get("persist.sys.set.model_name", "") + " | " + FullScreenPlayerActivity.this.getString(R.string.app_name) + " | 20260414V101 | " + DeviceInfo.getEthMac() + " | " + new SharedPrefs(FullScreenPlayerActivity.this.context).getStringWithDefault("box_ip", "") + " | " + DateTimeUtil.getSystemZoneId());
                        FullScreenPlayerActivity.this.errorTxt2.setText("errorCode:" + result);
                        FullScreenPlayerActivity.this.now_channel_name.setText(FullScreenPlayerActivity.this.now_video.getId() + "  " + FullScreenPlayerActivity.this.now_video.getDname());
                        FullScreenPlayerActivity.this.errorLayout.setVisibility(View.VISIBLE);
                        FullScreenPlayerActivity.this.setLoadingVisible(false);
                    }
                });
            }

            // Forwards the code to toastHandler, which shows text only for codes 11 to 15.
            @Override
            public void onErrorCode(int errorCode) {
                FullScreenPlayerActivity.this.toastHandler.sendEmptyMessage(errorCode);
            }

            // Drives the loading indicator, the error panel, the EPG bar's clock and the pause
            // icon from the player state.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // STATE_IDLE has no break, so idle is handled the same way as buffering.
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        FullScreenPlayerActivity.this.logger.debug("showLoadView666");
                    case Player.STATE_BUFFERING:
                        FullScreenPlayerActivity.this.logger.debug("showLoadView11111");
                        if (FullScreenPlayerActivity.this.playbackIcon.getVisibility() == View.VISIBLE) {

                            // While buffering in playback mode, every pending mainHandler message
                            // is dropped, including a pending number-entry commit and a delayed
                            // loading message.
                            mainHandler.removeCallbacksAndMessages(null);
                            if (!PlayerManager2.getInstance().isPaused()) {
                                FullScreenPlayerActivity.this.logger.debug("showLoadView11111________111");
                                if (PlayerManager2.getInstance().isPlayEnabled()) {
                                    FullScreenPlayerActivity.this.logger.debug("showLoadView11111________2222222");
                                    if (FullScreenPlayerActivity.this.loadingLayout != null) {
                                        FullScreenPlayerActivity.this.setLoadingVisible(true);
                                    }
                                } else {
                                    FullScreenPlayerActivity.this.logger.debug("showLoadView11111________3333333333");
                                    mainHandler.sendEmptyMessageDelayed(10086, 2000);
                                }
                            }
                            // The EPG bar's clock is paused so the time it shows does not run
                            // ahead of a stalled stream.
                            FullScreenPlayerActivity.this.epgBarView.pauseClock();
                        } else if (FullScreenPlayerActivity.this.loadingLayout != null) {

                            FullScreenPlayerActivity.this.setLoadingVisible(true);
                        }
                        break;

                    // Playback is flowing: loading and error are hidden, the PlayerManager2 play
                    // flag is reset, and any delayed loading message is canceled. In playback mode
                    // the bar's clock resumes only when playWhenReady is set.
                    case Player.STATE_READY:

                        logger.debug("onPlayerStateChanged STATE_READY");
                        setLoadingVisible(false);
                        errorLayout.setVisibility(View.INVISIBLE);
                        PlayerManager2.getInstance().setPlayEnabled(false);
                        mainHandler.removeMessages(10086);
                        if (FullScreenPlayerActivity.this.playbackIcon.getVisibility() == View.VISIBLE) {
                            if (playWhenReady) {
                                FullScreenPlayerActivity.this.epgBarView.resumeClock();
                            }
                        }

                        break;

                    case Player.STATE_ENDED:
                        FullScreenPlayerActivity.this.setLoadingVisible(false);
                        break;
                }
                // In playback mode the pause icon is shown whenever playWhenReady is false and the
                // state is not buffering.
                if (FullScreenPlayerActivity.this.playbackIcon.getVisibility() == View.VISIBLE) {
                    logger.debug("playbackState=" + playbackState);
                    logger.debug("playWhenReady=" + playWhenReady);
                    if (playWhenReady || playbackState == Player.STATE_BUFFERING) {
                        pauseIcon.setVisibility(View.GONE);
                    } else {
                        setLoadingVisible(false);
                        pauseIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                int type = error.type;
                switch (type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        FullScreenPlayerActivity.this.logger.info("ExoPlaybackException TYPE_SOURCE=" + error.getSourceException());
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        FullScreenPlayerActivity.this.logger.info("ExoPlaybackException TYPE_RENDERER=" + error.getRendererException());
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        FullScreenPlayerActivity.this.logger.info("ExoPlaybackException TYPE_UNEXPECTED=" + error.getUnexpectedException());
                        break;


                }
            }

            @Override
            public void onSourceChanged(String playUrl, int drmType) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(playUrl)) {
                            String playType = drmType + "-" + playUrl;
                            FullScreenPlayerActivity.this.idleChannelBar.setPlayType(playType);

                        }
                    }
                });

            }

            @Override
            public void onNoSource() {
                FullScreenPlayerActivity.this.startEncryptedPlay();
            }

            @Override
            public void onReady() {

            }

            @Override
            public void onMessage(String message) {
                FullScreenPlayerActivity.this.postNetSpeed(message);
            }
        });
        logger.debug("ExoLivePlayerUtils.getInstance().getExoPlayerState()=" + PlayerManager.getInstance().getPlaybackState());
        // Restoring the channel starts live playback. The intent check after it can replace that
        // with playback from a given time.
        restoreLastChannel();
        // A start from the catch-up browser carries the programme to play in "playback".
        onNewIntent(getIntent());
    }

    /**
     * The clock is stopped, the player released and the timers canceled before the superclass
     * teardown, so no tick or player callback is left targeting this screen.
     */
    @Override
    protected void onDestroy() {
        if (this.epgBarView != null) {
            this.epgBarView.stopClock();
        }
        PlayerManager.getInstance().release();
        releaseTimers();
        // a main menu still due from showMainMenuDelayed would be shown on the destroyed screen
        this.idleHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so view and player calls here need no posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        switch (event.eventAction) {
            case "action_switch_channel":
                LiveChannelInfo channelModel = (LiveChannelInfo) event.eventModel1;
                if (channelModel != null) {
                    // Re-selecting the current channel only refreshes the channel bar. The saved
                    // selection is rewritten only for a favourite channel, and playback is not
                    // restarted.
                    if (channelModel.getDname().equals(this.now_video.getDname())) {
                        toggleChannelInfo(true);
                        if (channelModel.getClassifyId() == AppConstants.NumericCodes.favoriteCateId) {
                            this.now_video = channelModel;
                            SharedPrefs prefs = new SharedPrefs(this.context);
                            prefs.putString("save_classify_id", String.valueOf(channelModel.getClassifyId()));
                            prefs.putString("save_channel_name", this.now_video.getDname());
                            prefs.putString("save_channel_id", this.now_video.getId());
                        }
                    } else {
                        // A real switch remembers the previous channel for DEL, saves category,
                        // name and id for the next launch, and reloads.
                        this.oldChannelModel = this.now_video;
                        this.now_video = channelModel;
                        SharedPrefs prefs = new SharedPrefs(this.context);
                        prefs.putString("save_classify_id", String.valueOf(channelModel.getClassifyId()));
                        prefs.putString("save_channel_name", this.now_video.getDname());
                        prefs.putString("save_channel_id", this.now_video.getId());
                        this.logger.info("switch classifyId=" + this.now_video.getClassifyId() + ",name=" + this.now_video.getDname());
                        reloadChannel();
                    }
                }
                // After any switch event the main menu is brought back 100 ms later if none
                // exists.
                showMainMenuDelayed();
                break;
            case "action_star_playback":
                // The flag makes onPause and onResume pause and resume the player around the
                // relaunch. A visible main menu is dismissed and re-posted.
                this.otherPlayerStarted = true;
                MainMenuDialogFragment mainMenuFragment = (MainMenuDialogFragment) getFragmentManager().findFragmentByTag("mainMenuDialog");
                if (mainMenuFragment != null && !mainMenuFragment.isHidden()) {
                    mainMenuFragment.dismissAllowingStateLoss();
                    showMainMenuDelayed();
                }
                EpgDetailItem epgDetailItem = (EpgDetailItem) event.eventModel1;
                // The bean carries the start time and the channel's category, alias, id and epg
                // URL. onNewIntent uses the category and id to find the channel again.
                PlayBackBean playbackBean = new PlayBackBean();
                playbackBean.setStartTime(epgDetailItem.getStartTime());
                playbackBean.setClassifyId(epgDetailItem.getChannelInfo().getClassifyId());
                playbackBean.setAlias(epgDetailItem.getChannelInfo().getAlias());
                playbackBean.setId(epgDetailItem.getChannelInfo().getId());
                playbackBean.setEpgurl(epgDetailItem.getChannelInfo().getEpgurl());
                // This activity is singleTask: the intent comes back to it in onNewIntent.
                Intent playbackIntent = new Intent(this.context, FullScreenPlayerActivity.class);
                playbackIntent.putExtra("playback", playbackBean);
                startActivity(playbackIntent);
                break;
            case "action_show_subscribe_dialog":
                SubscribeInfo subscribeInfo = (SubscribeInfo) event.eventModel1;

                showSubscribeDialog(subscribeInfo);
                break;
        }

    }

    /**
     * Remote-control dispatcher. Digit keys, up/down, DEL and the F keys act at once, while LEFT,
     * RIGHT and CENTER/ENTER consume their events so the framework does not move focus.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.logger.info("onKeyDown =" + keyCode);
        switch (keyCode) {
            // In playback mode BACK first hides the EPG bar and then toggles a confirmation
            // dialog; confirming returns to live.
            case KeyEvent.KEYCODE_BACK:
                // In playback mode, BACK first hides the EPG bar. With the bar hidden, BACK shows
                // or hides the confirmation dialog.
                if (this.playbackIcon.getVisibility() == View.VISIBLE) {
                    if (this.epgBarView.getVisibility() == View.VISIBLE) {
                        this.epgBarView.setVisibility(View.INVISIBLE);
                        break;
                    } else {
                        if (this.dialog == null) {
                            this.dialog = new ConfirmDialog2(this.context);
                            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (FullScreenPlayerActivity.this.dialog.isConfirmed()) {
                                        if (!PlayerManager.getInstance().isBuffering()) {
                                            FullScreenPlayerActivity.this.pauseIcon.setVisibility(View.GONE);
                                            PlayerManager.getInstance().resume();
                                        }
                                        FullScreenPlayerActivity.this.playbackIcon.setVisibility(View.GONE);
                                        FullScreenPlayerActivity.this.playCurrentChannel();
                                        FullScreenPlayerActivity.this.epgBarView.resetState();
                                        FullScreenPlayerActivity.this.showMainMenu();
                                    }
                                }
                            });
                        }
                        // Dialog.hide does not dismiss, so the dismiss listener does not run.
                        // Pressing BACK while the dialog is shown closes it without returning to
                        // live.
                        if (this.dialog.isShowing()) {
                            this.dialog.hide();
                            break;
                        } else {
                            this.dialog.show();
                            break;
                        }
                    }
                } else if (this.epgBarView.getVisibility() == View.VISIBLE) {
                    this.epgBarView.setVisibility(View.INVISIBLE);
                } else {
                    // In live mode a visible main menu is dismissed and a new one is posted 100 ms
                    // later. Only when no visible menu exists does BACK finish the activity.
                    MainMenuDialogFragment mainMenuFragment = (MainMenuDialogFragment) this.getFragmentManager().findFragmentByTag("mainMenuDialog");

                    if (mainMenuFragment != null && !mainMenuFragment.isHidden()) {
                        mainMenuFragment.dismissAllowingStateLoss();
                        showMainMenuDelayed();
                    } else {
                        finish();
                    }
                }
                break;
            case KeyEvent.KEYCODE_0:
                onDigitInput("0");
                break;
            case KeyEvent.KEYCODE_1:
                onDigitInput("1");
                break;
            case KeyEvent.KEYCODE_2:
                onDigitInput("2");
                break;
            case KeyEvent.KEYCODE_3:
                onDigitInput("3");
                break;
            case KeyEvent.KEYCODE_4:
                onDigitInput("4");
                break;
            case KeyEvent.KEYCODE_5:
                onDigitInput("5");
                break;
            case KeyEvent.KEYCODE_6:
                onDigitInput("6");
                break;
            case KeyEvent.KEYCODE_7:
                onDigitInput("7");
                break;
            case KeyEvent.KEYCODE_8:
                onDigitInput("8");
                break;
            case KeyEvent.KEYCODE_9:
                onDigitInput("9");
                break;

            // Up and down change channels only in live mode. In playback mode they are ignored and
            // then passed to the superclass.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (this.playbackIcon.getVisibility() != View.VISIBLE) {
                    switchChannelByStep(false);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (this.playbackIcon.getVisibility() != View.VISIBLE) {
                    switchChannelByStep(true);
                }
                break;

            // Posts a switch back to the previous channel, which the switch handler then records
            // as the previous one in turn.
            case KeyEvent.KEYCODE_DEL:
                if (this.oldChannelModel != null) {
                    EventBus.getDefault().post(new EventBusEvent("action_switch_channel", this.oldChannelModel));
                }
                break;
            // MENU opens the options dialog in live mode and the programme list in playback mode.
            case KeyEvent.KEYCODE_MENU:
                if (this.playbackIcon.getVisibility() != View.VISIBLE) {
                    showChannelDetail();

                } else {
                    this.showChannelListDialog();
                }
                break;
            case KeyEvent.KEYCODE_F6:
                this.showSingleChoiceDialog();

                break;
            // F8 adds the current channel to favourites or removes it, through FavoriteChannels.
            case KeyEvent.KEYCODE_F8:
                if (this.now_video != null) {

                    FavoriteChannels.toggleFavorite(this.context, this.now_video);
                }
                break;
            // Time-shift is offered only for channels whose epg URL starts with "http". The first
            // press shows the bar at the live position, and later presses rewind it by one minute.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                if (!TextUtils.isEmpty(this.now_video.getEpgurl())) {
                    if (!this.now_video.getEpgurl().startsWith("http")) {
                        return true;
                    }
                    if (this.epgBarView.getVisibility() == View.VISIBLE) {

                        this.epgBarView.rewindOneMinute();
                    } else {
                        this.epgBarView.setVisibility(View.VISIBLE);
                        this.epgBarView.requestFocus();
                        if (this.playbackIcon.getVisibility() != View.VISIBLE) {
                            this.epgBarView.showLive(this.now_video);
                        }
                    }
                }
                return true;
            // Key-up events are swallowed, and so is every press while the programme list is
            // showing.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                if (infoDialog != null && infoDialog.isShowing()) {
                    return true;
                }

                // With the bar hidden, playback mode toggles the player between pause and resume
                // based on PlayerManager's buffering flag, while live mode opens the main menu.
                if (epgBarView.getVisibility() != View.VISIBLE) {

                    if (this.playbackIcon.getVisibility() == View.VISIBLE) {
                        if (PlayerManager.getInstance().isBuffering()) {
                            this.epgBarView.pauseClock();
                            PlayerManager.getInstance().pause();
                        } else {
                            PlayerManager.getInstance().resume();
                        }
                    } else {

                        showMainMenu();
                    }
                } else {
                    // With the bar visible, ENTER enters playback mode at the time the bar shows,
                    // as long as the bar can still move forward. It builds the same request as
                    // startEncryptedPlay.
                    if (this.epgBarView.canMoveForward()) {
                        this.playbackIcon.setVisibility(View.VISIBLE);
                        this.epgBarView.resetIdleTimer();
                        PlayInfo playInfo = new PlayInfo();
                        playInfo.setPkgName("com.actiontv.tv");
                        playInfo.setMac(MacAddressUtil.getEth0MacAddress());

                        playInfo.setVcode(20260414);
                        String channelId = this.now_video.getId();
                        playInfo.setChannelId(channelId);
                        long playTime = this.epgBarView.getCurShowTimeMillis();
                        playInfo.setStartTime(playTime);
                        long requestTime = System.currentTimeMillis();
                        playInfo.setReqTime(requestTime);
                        String playJson = new Gson().toJson(playInfo);
                        CryptUtil cryptUtil = new CryptUtil();
                        String miPlayJson = cryptUtil.ifc_encrypt(playJson);
                        String encryptedRequest = Base64.encodeToString(miPlayJson.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                        String livePlayUrl = this.now_video.getEpgurl() + encryptedRequest;
                        this.playUrl(livePlayUrl);
                    }
                }
                return true;
            // In live mode DPAD_RIGHT shows the channel info, and in playback mode it moves the
            // bar forward one minute.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

                if (this.playbackIcon.getVisibility() != View.VISIBLE) {
                    toggleChannelInfo(true);
                } else {
                    if (!TextUtils.isEmpty(this.now_video.getEpgurl())) {
                        if (this.now_video.getEpgurl().startsWith("http")) {
                            if (this.epgBarView.getVisibility() == View.VISIBLE) {

                                this.epgBarView.forwardOneMinute();
                            } else {
                                this.epgBarView.setVisibility(View.VISIBLE);
                                this.epgBarView.requestFocus();
                                if (this.playbackIcon.getVisibility() != View.VISIBLE) {
                                    this.epgBarView.showLive(this.now_video);
                                }
                            }
                        } else {
                            return true;
                        }
                    }
                }
                return true;


            default:
                break;
        }
        // Keys that break out of the switch, BACK included, go to the framework. BACK then ends in
        // the empty onBackPressed, so it never closes the screen on its own.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A playback start time passed in a new intent jumps the bar to that time. The programme's
        // channel (by category and id) becomes the current one, so the bar, the request's epg URL
        // and later seeks are all that channel's.
        PlayBackBean playbackInfo2 = intent.getParcelableExtra("playback");
        // If no channel in the bean's category has its id, now_video keeps its previous value and
        // the bar and URL use that channel.
        if (playbackInfo2 != null) {
            List<LiveChannelInfo> playbackChannels = this.sortMaps.get(playbackInfo2.getClassifyId());
            for (int i = 0; playbackChannels != null && i < playbackChannels.size(); i++) {
                if (TextUtils.equals(playbackChannels.get(i).getId(), playbackInfo2.getId())) {
                    this.now_video = playbackChannels.get(i);
                }
            }
            this.epgBarView.resetState();
            this.epgBarView.showPlaybackAt(this.now_video, playbackInfo2.getStartTime());
            this.playbackIcon.setVisibility(View.VISIBLE);
            this.epgBarView.resetIdleTimer();
            PlayInfo playInfo = new PlayInfo();
            playInfo.setPkgName("com.actiontv.tv");
            playInfo.setMac(MacAddressUtil.getEth0MacAddress());

            playInfo.setVcode(20260414);
            // The request's channel id comes from the bean, while the URL prefix comes from
            // now_video.
            String channelId = playbackInfo2.getId();
            playInfo.setChannelId(channelId);
            long playTime = this.epgBarView.getCurShowTimeMillis();
            playInfo.setStartTime(playTime);
            long requestTime = System.currentTimeMillis();
            playInfo.setReqTime(requestTime);
            String playJson = new Gson().toJson(playInfo);
            CryptUtil cryptUtil = new CryptUtil();
            String miPlayJson = cryptUtil.ifc_encrypt(playJson);
            String encryptedRequest = Base64.encodeToString(miPlayJson.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            String livePlayUrl = this.now_video.getEpgurl() + encryptedRequest;
            this.playUrl(livePlayUrl);
        }
    }

    /**
     * Left empty so the framework's BACK handling does nothing. onKeyDown decides when finish is
     * called.
     */
    @Override

    public void onBackPressed() {
    }

    @Override

    protected void onPause() {
        super.onPause();
        // otherPlayerStarted marks that another player activity was started. Only then is the live
        // player paused and later resumed.
        if (this.otherPlayerStarted) {
            PlayerManager.getInstance().pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared here, so each launch of another player gives exactly one pause and
        // one resume.
        if (this.otherPlayerStarted) {
            this.otherPlayerStarted = false;
            PlayerManager.getInstance().resume();
        }
    }

    @Override

    protected void onStop() {
        super.onStop();
        logger.info("onStop..onStop");
    }


    /**
     * Player messages may arrive off the main thread, so the view update is posted to the UI
     * thread.
     */
    private void postNetSpeed(String netSpeed) {
        runOnUiThread(() -> updateNetSpeed(netSpeed));
    }

    /**
     * The yyyyMMdd text only starts the request. requestEpg replaces any 8-character date with the
     * channel's zone time.
     */
    public void refreshEpgForToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        epgDate = sdf.format(new Date());
        requestEpg(epgDate);
    }

    /**
     * Builds the EPG URL for now_video on the given day and requests it through the cache. The
     * reply lands in epgItems and redraws the channel bar.
     */
    public void requestEpg(String date) {
        if (now_video == null) {
            logger.debug("getEpgIfNoneCacheRequest  now_video == null");
            return;
        }
        logger.debug("getEpgIfNoneCacheRequest  now_video.getAlias()" + now_video.getAlias());

        String alias = now_video.getAlias();
        String id = "" + now_video.getClassifyId();

        // A channel with no alias has no EPG: the list is cleared and the bar shows only name,
        // number and icon.
        if (TextUtils.isEmpty(alias)) {
            epgItems.clear();
            updateChannelBarInfo();
            return;
        }

        // An 8-character date is swapped for DateTimeUtil.currentTimeInZone for the channel's
        // alias and category, and anything longer is cut to its first 8 characters. Alias "abc"
        // thus becomes "abc/" plus that yyyyMMdd plus ".json".
        if (date.length() == 8) {
            date = DateTimeUtil.currentTimeInZone(now_video.getAlias(), "" + now_video.getClassifyId());
        }
        if (date.length() > 8) {
            date = date.substring(0, 8);
        }

        String epgUrl = alias + "/" + date + ".json";
        // Category 124 uses AppConstants.epgUrl as the base, and every other category uses
        // epgUrlUs.
        if (now_video.getClassifyId() == 124) {
            epgUrl = AppConstants.epgUrl + epgUrl;
        } else {
            epgUrl = AppConstants.epgUrlUs + epgUrl;
        }
        logger.info("getOrder=" + now_video.getSeq() + ",channelName =" + now_video.getDname());
        logger.info("epgUrl=" + epgUrl);
        // cached for one week under "new_" + url
        app.lib.http.request.HttpRequest request = app.lib.http.HttpRequests.get(epgUrl).tag(this).cacheMode(app.lib.http.cache.CacheMode.IF_NONE_CACHE_REQUEST).cacheKey("new_" + epgUrl).cacheTime(7 * 24 * 60 * 60 * 1000L);
        // The cache key is "new_" plus the full URL. The cache time 7 × 24 × 60 × 60 × 1000 comes
        // to 604,800,000 ms.
        request.execute(new EpgCallback(date, alias, id));
    }

    /**
     * Carries the date, alias and category id captured when the request was made, and uses those
     * values to reformat each item's time range.
     */
    private class EpgCallback extends app.lib.http.callback.JsonCallback<EpgInfo> {
        private String date;
        private String alias;
        private String id;

        public EpgCallback(String date, String alias, String id) {
            this.date = date;
            this.alias = alias;
            this.id = id;
        }

        /**
         * A failed request empties the EPG, so the bar falls back to name, number and icon.
         */
        @Override
        public void onError(app.lib.http.model.Response<EpgInfo> d) {
            epgItems.clear();
            updateChannelBarInfo();
        }

        /**
         * The response list replaces epgItems, and each item's time text is rewritten by
         * DateTimeUtil.formatTimeRange into the system zone before the bar is redrawn.
         */
        @Override
        public void onSuccess(app.lib.http.model.Response<EpgInfo> d) {
            EpgInfo o = d.body();
            if (o == null || o.getEpgList() == null) {
                epgItems.clear();
            } else {
                epgItems = o.getEpgList();
                for (EpgItem item : epgItems) {
                    item.setTime(DateTimeUtil.formatTimeRange(date,item.getTime(), DateTimeUtil.getSystemZoneId(),alias,id));
                }
            }
            updateChannelBarInfo();
        }

        @Override
        public void onStart(app.lib.http.request.HttpRequest request) {
            super.onStart(request);
        }

        /**
         * A cached reply is handled exactly like a network reply.
         */
        @Override
        public void onCacheSuccess(app.lib.http.model.Response<EpgInfo> d) {
            EpgInfo o = d.body();
            if (o == null || o.getEpgList() == null) {
                epgItems.clear();
            } else {
                epgItems = o.getEpgList();
                for (EpgItem item : epgItems) {
                    item.setTime(DateTimeUtil.formatTimeRange(date,item.getTime(), DateTimeUtil.getSystemZoneId(),alias,id));
                }
            }
            updateChannelBarInfo();
        }

    }

    /**
     * Opens the main menu with searchText under the argument "search_content". An existing menu
     * fragment gets the new arguments and is shown again; otherwise a new search instance is
     * created for now_video.
     */
    public void showSearchMenu(String searchText) {
        toggleChannelInfo(false);
        if (this.now_video == null) {
            return;
        }
        final Fragment mainMenuFragment = getFragmentManager().findFragmentByTag("mainMenuDialog");

        if (mainMenuFragment != null) {
            Bundle b = new Bundle();
            b.putString("search_content", searchText);
            mainMenuFragment.setArguments(b);
            FragmentTransaction transaction = FullScreenPlayerActivity.this.getFragmentManager().beginTransaction();
            transaction.show(mainMenuFragment);
            transaction.commit();
        } else {
            MainMenuDialogFragment dialog = MainMenuDialogFragment.newSearchInstance(this.now_video, searchText);
            dialog.show(getFragmentManager(), "mainMenuDialog");
        }
        mainHandler.sendEmptyMessageDelayed(123, 3000);
    }

}
