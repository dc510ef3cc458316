/*
 * Runs as a foreground service that drives periodic work through a main-thread Handler keyed by
 * message codes: startTasks queues an upgrade check, an ad refresh, a once-a-minute reservation
 * check and a public IP lookup. Posting an AppInfo from the handler comes back through EventBus to
 * requestAppVersion, which moves to the next entry of AppConstants.upgradeHosts on failure, using
 * retryKeys as a counter; requestAds does the same with adRetryKeys and re-queues itself through
 * the handler. An InitLiveDataEvent with state 0 fetches the TV list off the main thread, parses
 * it on the handler and rebuilds the category and channel collections held on MyApplication. It
 * then posts a sticky InitLiveDataEvent(1), or InitLiveDataEvent(2, code) on failure.
 */
package com.lanvelor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import app.lib.http.HttpRequests;
import app.lib.http.callback.StringCallback;
import app.lib.http.model.Response;
import app.lib.http.request.HttpRequest;

import com.lanvelor.application.MyApplication;
import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.AdInfo;
import com.lanvelor.model.AppInfo;
import com.lanvelor.model.CateChannelResp;
import com.lanvelor.model.ChannelInfoResp;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.model.InitLiveDataEvent;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.SubscribeInfo;
import com.lanvelor.model.TvInfoResp;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.CategoryLockStore;
import com.lanvelor.util.DataCleanManager;
import com.lanvelor.util.DatabaseHelper;
import com.lanvelor.util.DateTimeUtil;
import com.lanvelor.util.DeviceInfo;
import com.lanvelor.util.DownloadManager;
import com.lanvelor.util.FileUtil;
import com.lanvelor.util.PrefsManager;
import com.lanvelor.util.RequestSigner;
import com.lanvelor.util.SharedPrefs;
import com.lanvelor.util.SubscribeManager;
import com.lanvelor.util.ToastUtil;
import com.common.util.CryptUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmemex.lib.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveService extends Service {

    private final AppLogger logger = AppLogger.getInstance();
    private Context context;
    /**
     * True from onDestroy until startTasks runs again; handleMessage checks it first, so delayed
     * messages that arrive after destruction do nothing.
     */
    private boolean stopped = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so this service is only used through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        // The service must be registered before events for it are posted; onDestroy unregisters it
        // so EventBus does not keep a destroyed service reachable.
        EventBus.getDefault().register(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopped = true;
        super.onDestroy();
    }

    /**
     * Reached when the handler's 10001 case posts an AppInfo; the event's content is ignored and
     * only acts as a trigger for the version check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final AppInfo appInfo) {
        requestAppVersion();
    }

    /**
     * Built with no Looper argument, so it runs on the thread that creates the service, which is
     * the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.info("LiveService handler msg.what=" + msg.what);
            // Only what-messages are filtered here; Runnables passed to handler.post skip
            // handleMessage and still run after stop.
            if (stopped) {
                return;
            }
            switch (msg.what) {
                case 10001:
                    EventBus.getDefault().post(new AppInfo());//检测升级
                    break;
                case 1005://更新广告信息
                    requestAds();
                    break;
                case 1002:
                    EventBus.getDefault().postSticky(new AdInfo());
                    break;

                case 10002://查询预约
                    // Re-queued before the check runs, which gives a poll every 60 000 ms until
                    // the service stops.
                    handler.sendEmptyMessageDelayed(10002, 60 * 1000);
                    checkSubscribe();
                    break;
                case 10004:
                    requestBoxIp();
                    break;
                default:
                    break;
            }
            logger.info("LiveService handler end....");
        }

    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.verbose("LiveService startCommand");
        // From API 26 a notification channel must exist before startForeground can show the
        // required ongoing notification; IMPORTANCE_NONE keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "1005";
            String CHANNEL_ONE_NAME = "digibox_action";

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(MyApplication.getInstance(), CHANNEL_ONE_ID).setOngoing(true).setSmallIcon(R.drawable.ic_launcher).setCategory(Notification.CATEGORY_SERVICE).build();
            startForeground(1005, notification);
        } else {
            // Older releases accept a bare Notification for startForeground.
            startForeground(1005, new Notification());
        }
        // Every start command runs startTasks again; only message 10001 is removed before it is
        // re-queued.
        startTasks();
        return super.onStartCommand(intent, flags, startId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent e) {
        Long lastTime = PrefsManager.getInstance().getLong("lastTime", 0L);
        long recentTime = new Date().getTime();
        // Caches are cleared when the stored time is more than 43 200 000 ms (12 h) away in either
        // direction, e.g. saved 13 h ago or the clock moved back 13 h. The time is only rewritten
        // when cleaning happens or when none was stored, so the window counts from the last clean.
        if (lastTime != 0 && ((recentTime - lastTime > 12 * 60 * 60 * 1000) || (lastTime - recentTime > 12 * 60 * 60 * 1000))) {
            //清缓存
            DataCleanManager.cleanInternalCache(context);
            DataCleanManager.cleanFiles(context);
            PrefsManager.getInstance().putLong("lastTime", recentTime);
        } else if (lastTime == 0) {
            PrefsManager.getInstance().putLong("lastTime", recentTime);
        }
        // killProcess ends the whole app process, not just this service, so stopSelf is only a
        // formal step before it.
        stopSelf();
        Process.killProcess(Process.myPid());
    }

    /**
     * BACKGROUND mode keeps the blocking getTvInfo call off the main thread. States 1 and 2 are
     * posted by this service as results, so the state check stops it reacting to its own posts.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(InitLiveDataEvent e) {
        logger.error("当前线程" + Thread.currentThread().getName());
        if (e.getState() == 0) {
            String listStr = MyApplication.getInstance().getVideoApi().getTvInfo(1);
            // Parsing is handed to the handler so MyApplication's collections are only written on
            // the main thread.
            handler.post(() -> parseTvInfo(listStr));
        }
    }

    private void parseTvInfo(String encodeString) {
        if (encodeString != null && !TextUtils.isEmpty(encodeString)) {
            Gson gson = new Gson();
            TvInfoResp resp = gson.fromJson(encodeString, TvInfoResp.class);
            // ret_code arrives as a string; a non-numeric value throws NumberFormatException here.
            int errorCode = Integer.parseInt(resp.getRet_code());
            if (errorCode != 0) {
                ToastUtil.showToast(ErrorMessages.getMessage(this.context, errorCode));
                // Failures are reported as state 2 with the server code; 303 is the code this
                // method uses for every empty-data case.
                EventBus.getDefault().post(new InitLiveDataEvent(2, errorCode));
                return;
            }
            if (resp.getData() == null) {
                ToastUtil.showToast(ErrorMessages.getMessage(this.context, 303));
                EventBus.getDefault().post(new InitLiveDataEvent(2, 303));
                return;
            }
            // Kept in fields because buildChannelLists reads them instead of taking parameters.
            cateList = resp.getData().getCate_info();
            channelList = resp.getData().getTv_info();

            // Both lists must be non-empty; either one missing fails the whole load.
            if (cateList == null || cateList.isEmpty() || channelList == null || channelList.isEmpty()) {
                ToastUtil.showToast(ErrorMessages.getMessage(this.context, 303));
                EventBus.getDefault().post(new InitLiveDataEvent(2, 303));
            } else {
                buildChannelLists();
            }
        } else {
            ToastUtil.showToast(ErrorMessages.getMessage(this.context, 303));
            EventBus.getDefault().post(new InitLiveDataEvent(2, 303));
        }
    }

    /**
     * Last parsed categories and channels, replaced on each successful parse.
     */
    private List<CateChannelResp> cateList = null;

    private List<ChannelInfoResp> channelList = null;

    /**
     * Turns the flat channel list into per-category copies and then into the category list shown
     * to the user.
     */
    private void buildChannelLists() {
        // Only these three collections are emptied; channelsByCate, epgChannelsByCate and
        // lockPasswords are written key by key, so keys absent from a new response keep their
        // earlier values.
        MyApplication.liveCategories.clear();
        MyApplication.cateChannels.clear();
        MyApplication.allLiveChannels.clear();
        // Indexes channels by id; with duplicate ids the later entry wins.
        Map<String, LiveChannelInfo> map = new HashMap<String, LiveChannelInfo>();
        for (ChannelInfoResp channelInfo : channelList) {
            LiveChannelInfo liveInfo = new LiveChannelInfo();
            liveInfo.setDname(channelInfo.getDname());
            liveInfo.setAlias(channelInfo.getAlias());
            liveInfo.setId(channelInfo.getId());
            liveInfo.setPbid(channelInfo.getPbid());
            // seq is copied from the id and later parsed with Integer.parseInt for sorting, so ids
            // must be numeric.
            liveInfo.setSeq(channelInfo.getId());
            liveInfo.setIco(channelInfo.getIcon());
            liveInfo.setEpgurl(channelInfo.getEpgurl());
            liveInfo.setHd(String.valueOf(channelInfo.getHd()));
            liveInfo.setClassifyId(channelInfo.getClassifyId());
            liveInfo.setNote(channelInfo.getNote());
            liveInfo.setType(channelInfo.getType());
            liveInfo.setUrl(channelInfo.getUrl());
            map.put(channelInfo.getId(), liveInfo);
        }
        for (CateChannelResp cate : cateList) {
            // Categories with no listed channels get no channelsByCate entry.
            if (cate.getList().isEmpty()) {//频道列表为空
                continue;
            }
            List<LiveChannelInfo> channels = new ArrayList<LiveChannelInfo>();
            List<LiveChannelInfo> epgList = new ArrayList<LiveChannelInfo>();
            for (int i = 0; i < cate.getList().size(); i++) {
                // Ids a category lists but tv_info lacks are dropped.
                if (map.containsKey(cate.getList().get(i).getId())) {
                    // A fresh copy per category, so a channel listed in two categories carries a
                    // different classifyId in each.
                    LiveChannelInfo liveInfo = new LiveChannelInfo();
                    LiveChannelInfo info = map.get(cate.getList().get(i).getId());
                    liveInfo.setDname(info.getDname());
                    liveInfo.setAlias(info.getAlias());
                    liveInfo.setId(info.getId());
                    liveInfo.setPbid(info.getPbid());
                    liveInfo.setSeq(info.getSeq());
                    liveInfo.setIco(info.getIco());
                    liveInfo.setEpgurl(info.getEpgurl());
                    liveInfo.setHd(String.valueOf(info.getHd()));
                    // cateid must be numeric here and for the channelsByCate key.
                    liveInfo.setClassifyId(Integer.parseInt(cate.getCateid()));
                    liveInfo.setNote(info.getNote());
                    liveInfo.setType(info.getType());
                    liveInfo.setUrl(info.getStringUrl());
                    channels.add(liveInfo);
                    // A channel joins the EPG list only with pbid above 0 and an epgurl starting
                    // with "http".
                    if (liveInfo.getPbid() > 0 && !TextUtils.isEmpty(liveInfo.getEpgurl()) && liveInfo.getEpgurl().startsWith("http")) {
                        epgList.add(liveInfo);
                    }
                }
            }
            if (epgList.size() > 0) {
                // Ascending by numeric seq, i.e. by channel id.
                Collections.sort(epgList, (o1, o2) -> {
                    if (Integer.parseInt(o1.getSeq()) <= Integer.parseInt(o2.getSeq())) {
                        return -1;
                    } else if (Integer.parseInt(o1.getSeq()) == Integer.parseInt(o2.getSeq())) {
                        return 0;
                    } else {
                        return 1;
                    }
                });
                // The excluded category gets neither an EPG entry nor a place in cateChannels, so
                // cateChannels holds only other categories with at least one EPG channel.
                if (!cate.getCateid().equals(AppConstants.NumericCodes.excludedEpgCateId + "")) {
                    MyApplication.epgChannelsByCate.put(cate.getCateid(), epgList);
                    MyApplication.cateChannels.add(cate);
                }
            }
            Collections.sort(channels, (o1, o2) -> {
                if (Integer.parseInt(o1.getSeq()) <= Integer.parseInt(o2.getSeq())) {
                    return -1;
                } else if (Integer.parseInt(o1.getSeq()) == Integer.parseInt(o2.getSeq())) {
                    return 0;
                } else {
                    return 1;
                }
            });
            MyApplication.channelsByCate.put(Integer.parseInt(cate.getCateid()), channels);
        }

        // Category order for the EPG lists follows each category's seq.
        Collections.sort(MyApplication.cateChannels, Comparator.comparingInt(CateChannelResp::getSeq));
        // Collapses channels shared by several categories to one object per id; the copy seen last
        // in the keySet iteration is kept, and with it that copy's classifyId.
        Map< String, LiveChannelInfo> channelsById = new HashMap<String, LiveChannelInfo>();
        for (int i : MyApplication.channelsByCate.keySet()) {
            if (!MyApplication.channelsByCate.get(i).isEmpty()) {
                for (LiveChannelInfo channelInfo : MyApplication.channelsByCate.get(i)) {
                    channelsById.put(channelInfo.getId(), channelInfo);
                }
            }
        }
        // allLiveChannels follows the HashMap's iteration order, not seq.
        for (String id : channelsById.keySet()) {
            MyApplication.allLiveChannels.add(channelsById.get(id));
        }
        // Favorites are matched against the deduplicated list.
        buildFavorites(MyApplication.allLiveChannels);
        // This pass covers every category, including ones skipped above for having no channels.
        for (CateChannelResp cateChannelResp : cateList) {
            if (cateChannelResp.getDflag() == 1) {
                // If several categories have dflag 1, the last one wins.
                AppConstants.NumericCodes.defaultCateId = Integer.parseInt(cateChannelResp.getCateid());//默认列表
            }
            LiveCateInfo info = new LiveCateInfo();
            info.setCateid(Integer.parseInt(cateChannelResp.getCateid()));
            info.setClassify(cateChannelResp.getClassify());
            info.setClassify_cn(cateChannelResp.getClassify_cn());
            info.setPwd(cateChannelResp.getPwd());
            info.setSeq(cateChannelResp.getSeq());
            //处理频道锁
            if (!TextUtils.isEmpty(info.getPwd()) && !info.getPwd().equals("0") && MyApplication.channelsByCate.containsKey(info.getCateid())) {
                List<LiveChannelInfo> list2 = MyApplication.channelsByCate.get(info.getCateid());
                for (int i = 0; i < list2.size(); i++) {
                    MyApplication.lockPasswords.put(list2.get(i).getSeq(), info.getPwd());
                }
            }
            if (info.getClassify().equals("18+")) {
                // Forcing seq 999 places "18+" categories after those with a lower seq once
                // sorted.
                info.setSeq(999);
            }
            MyApplication.liveCategories.add(info);
        }
        // Inserted at index 0, but the sort below moves it by its seq, which is searchCateId.
        MyApplication.liveCategories.add(0, createSearchCate());

        // Only the first category matching hiddenCateId is removed.
        for (Iterator<LiveCateInfo> it = MyApplication.liveCategories.iterator(); it.hasNext(); ) {
            LiveCateInfo infoNew = it.next();
            if (infoNew.getCateid() == AppConstants.NumericCodes.hiddenCateId) {
                it.remove();
                break;
            }
        }
        // Collections.sort is stable, so categories with equal seq keep their insertion order.
        Collections.sort(MyApplication.liveCategories, Comparator.comparingInt(LiveCateInfo::getSeq));
        // Sticky, so screens that register after the load still receive the success state.
        EventBus.getDefault().postSticky(new InitLiveDataEvent(1));
    }

    /**
     * Sets the context used by parseTvInfo, the FinishEvent handler, requestBoxIp and
     * buildFavorites, so those rely on a start command having run first.
     */
    private void startTasks() {
        stopped = false;
        context = getApplicationContext();
        handler.removeMessages(10001);
        handler.sendEmptyMessageDelayed(10001, 1000L);
        handler.sendEmptyMessageDelayed(1005, 1000L);
        // Loaded synchronously, before the first 10002 check fires 1000 ms later.
        SubscribeManager.loadSubscribes();
        CategoryLockStore.loadLocks();
        handler.sendEmptyMessageDelayed(10002, 1000);
        handler.sendEmptyMessageDelayed(10004, 1000L);
    }

    /**
     * Fetches the device's public IP from a public lookup service and stores the "query" field
     * under "box_ip"; failures leave any earlier value in place.
     */
    private void requestBoxIp() {
        HttpRequest request = HttpRequests.get("http://ip-api.com/json/?lang=en").tag(this);
        request.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/109.0.0.0 Safari/537.36");
        request.retryCount(1).execute(new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onSuccess(Response<String> response) {
                logger.info("respone=" + response.body());
                try {
                    JSONObject object = new JSONObject(response.body());
                    String ip = object.getString("query");
                    logger.error("ip===" + ip);
                    new SharedPrefs(context).putString("box_ip", ip);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestAppVersion() {
        // The signed body is built from an empty map, so it holds only what buildRequestBody adds
        // itself.
        Map<String, String> params = new HashMap<>();
        String requestParam = RequestSigner.getInstance().buildRequestBody(params);
        String encodedParam = null;
        try {
            encodedParam = URLEncoder.encode(new CryptUtil().ifc_encrypt(requestParam), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The host index is the count of failed hosts: the first attempt uses host 0, after one
        // failure host 1, and so on.
        String apkPkgUrl = String.format(Locale.US, AppConstants.bossApplistUrl,
                AppConstants.upgradeHosts[retryKeys.size()], encodedParam, DeviceInfo.getDeviceId(), DeviceInfo.getPackageName(), DeviceInfo.getVersionCode(), DeviceInfo.getCustomId());
        logger.info("LiveService getAppVersion--->url=" + apkPkgUrl);
        StringCallback callBack = new StringCallback() {
            @Override
            public void onError(final Response<String> response) {
                super.onError(response);
                logger.info("LiveService jsmith, strMsg=" + response.body());
                // With three hosts: failures at hosts 0, 1 and 2 make the size 1, 2 and 3; the
                // third reaches the length, so the set is cleared and no further attempt is made
                // until the next AppInfo event.
                retryKeys.add(AppConstants.upgradeHosts[retryKeys.size()]);
                if (retryKeys.size() < AppConstants.upgradeHosts.length) {
                    requestAppVersion();
                } else {
                    retryKeys.clear();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                logger.info("LiveService respone:" + response);
                try {
                    JSONObject object = new JSONObject(response.body());
                    int ret_code = object.getInt("code");
                    logger.info("LiveService response errorCode=" + ret_code);
                    // A non-zero code ends the check without trying another host.
                    if (ret_code != 0) {
                        retryKeys.clear();
                        return;
                    }
                    // Returns without clearing retryKeys, so the next check starts at the host
                    // reached so far.
                    if (!object.has("content")) {
                        return;
                    }
                    String str = new CryptUtil().ifc_decrypt(object.getString("content"));
                    List<AppInfo> appinfos = (new Gson()).fromJson(str, new TypeToken<List<AppInfo>>() {
                    }.getType());
                    if (appinfos != null && appinfos.size() > 0) {
                        for (AppInfo info : appinfos) {
                            // Only the first entry with this one package name is acted on; other
                            // entries are ignored.
                            if (info.getPkgname().equals("com.actiontv.tv")) {
                                handleAppUpdate(info);
                                break;
                            }
                        }
                    }
                    retryKeys.clear();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is handled like a network failure and moves to the next
                    // host.
                    retryKeys.add(AppConstants.upgradeHosts[retryKeys.size()]);
                    if (retryKeys.size() < AppConstants.upgradeHosts.length) {
                        requestAppVersion();
                    } else {
                        retryKeys.clear();
                    }
                }
            }
        };
        HttpRequests.post(apkPkgUrl).tag(this).retryCount(2).execute(callBack);
    }

    /**
     * Used only for its size, as the number of hosts that failed in the current round.
     */
    private Set<String> retryKeys = new HashSet<>();

    /**
     * Downloads when the server's versioncode is higher than the installed one; otherwise deletes
     * that package's download directory.
     */
    private void handleAppUpdate(AppInfo info) {
        int versionCode = Integer.parseInt(DeviceInfo.getVersionCode());
        if (versionCode < info.getVersioncode()) {
            DownloadManager.getInstance().startDownload(info);
        } else {
            String appdir = DownloadManager.getInstance().getDownloadDir(info.getPkgname());
            FileUtil.deleteFile(appdir);
        }
    }

    /**
     * Shows at most one reservation per poll, whose time lies 1 to 120 000 ms in the past, e.g.
     * date 20:00 checked at 20:01:30 gives 90 000 ms and fires. It is removed from the in-memory
     * list and from storage; entries older than two minutes stay in the list unshown.
     */
    private void checkSubscribe() {
        Iterator<SubscribeInfo> iterator = SubscribeManager.subscribeList.iterator();
        while (iterator.hasNext()) {
            SubscribeInfo subscribe = iterator.next();
            long current = System.currentTimeMillis();
            // Reservation dates are parsed in the "yyyyMMdd HH:mm" format.
            long time = DateTimeUtil.parseMillis(subscribe.getDate(), "yyyyMMdd HH:mm");
            if (time < current && current - time <= 2 * 60 * 1000) {
                EventBus.getDefault().post(new EventBusEvent("action_show_subscribe_dialog", subscribe));
                iterator.remove();
                SubscribeManager.removeSubscribe(subscribe);
                break;
            }
        }
    }

    /**
     * Same role as retryKeys, for the ad request.
     */
    private Set<String> adRetryKeys = new HashSet<>();

    private void requestAds() {
        // Stored ads are deleted before the request, so the table stays empty if no new list is
        // saved.
        DatabaseHelper.getInstance().getDb().deleteAll(AdInfo.class);
        String requestParam = RequestSigner.getInstance().getEncodedCommonParams();
        logger.info("updateAd request json=" + requestParam);
        int index = adRetryKeys.size();
        // Stops once every host has been counted as failed.
        if (index >= AppConstants.upgradeHosts.length) {
            return;
        }
        String apkPkgUrl = String.format(Locale.US, AppConstants.adInfoUrl,
                AppConstants.upgradeHosts[index], requestParam, DeviceInfo.getDeviceId(), DeviceInfo.getPackageName(), DeviceInfo.getVersionCode(), DeviceInfo.getCustomId());
        logger.info("updateAd-->url=" + apkPkgUrl);
        StringCallback callBack = new StringCallback() {
            @Override
            public void onError(final Response<String> response) {
                super.onError(response);
                logger.debug("updateAd errorCode=" + response.code() + ", msg=" + response.getException());
                // The modulo keeps the index inside upgradeHosts.
                adRetryKeys.add(AppConstants.upgradeHosts[adRetryKeys.size() % AppConstants.upgradeHosts.length]);
                if (adRetryKeys.size() < AppConstants.upgradeHosts.length) {
                    // Removing pending 1005 first leaves a single retry queued 5000 ms later;
                    // going through the handler also lets the stopped flag cancel it.
                    handler.removeMessages(1005);
                    handler.sendEmptyMessageDelayed(1005, 5000);
                } else {
                    adRetryKeys.clear();
                    // After all hosts fail, the counter resets and no retry is queued.
                    handler.removeMessages(1005);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // A response arrived, so any queued retry is dropped.
                handler.removeMessages(1005);
                if (TextUtils.isEmpty(response.body())) {
                    adRetryKeys.clear();
                    // An empty body still posts 1002 at once, announcing ads while the table is
                    // empty.
                    handler.sendEmptyMessageDelayed(1002, 0L);
                    logger.error("response is null");
                    return;
                }
                logger.info("onSuccess updateAd response=" + response.body());
                try {
                    JSONObject object = new JSONObject(response.body());
                    logger.info("updateAd response code=" + object.getInt("code"));
                    // A non-zero code posts 1002 but does not reset the counter.
                    if (object.getInt("code") != 0) {
                        handler.sendEmptyMessageDelayed(1002, 0L);
                        logger.info("updateAd error,response errmsg=" + object.getString("msg"));
                        return;
                    }
                    String decodeContent = RequestSigner.getInstance().decrypt(object.getString("content"));
                    logger.info("response content=" + decodeContent);
                    if (TextUtils.isEmpty(decodeContent)) {
                        handler.sendEmptyMessageDelayed(1002, 0L);
                        return;
                    }
                    JSONObject contentJson = new JSONObject(decodeContent);

                    // accountId is stored as the custom id, which later request URLs carry through
                    // getCustomId.
                    DeviceInfo.setCustomId(contentJson.getString("accountId"));
                    List<AdInfo> list = (new Gson()).fromJson(contentJson.getString("list"), new TypeToken<List<AdInfo>>() {
                    }.getType());
                    // Only a non-empty list is saved; saveAds then posts 1002 itself.
                    if (list != null && !list.isEmpty()) {
                        saveAds(list);
                        adRetryKeys.clear();
                    } else {
                        handler.sendEmptyMessageDelayed(1002, 0L);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response counts as a failed host and schedules a retry, like
                    // onError.
                    adRetryKeys.add(AppConstants.upgradeHosts[adRetryKeys.size() % AppConstants.upgradeHosts.length]);
                    if (adRetryKeys.size() < AppConstants.upgradeHosts.length) {
                        handler.removeMessages(1005);
                        handler.sendEmptyMessageDelayed(1005, 5000);
                    } else {
                        adRetryKeys.clear();
                    }
                }
            }
        };
        HttpRequests.post(apkPkgUrl).tag(this).retryCount(1).execute(callBack);
    }

    /**
     * All rows are saved before 1002 is posted, and any queued 1002 is replaced, so listeners get
     * one immediate notice after the save.
     */
    private void saveAds(List<AdInfo> list) {
        for (AdInfo adInfo : list) {
            DatabaseHelper.getInstance().getDb().save(adInfo);
        }
        handler.removeMessages(1002);
        handler.sendEmptyMessageDelayed(1002, 0L);
    }

    /**
     * Favorites are stored as display names; each name takes the first channel with that dname,
     * cloned with favoriteCateId so the original keeps its category. The list is sorted by numeric
     * seq and stored even when empty, giving the favorite category an entry every time.
     */
    private void buildFavorites(List<LiveChannelInfo> allList) {
        List<LiveChannelInfo> list = new ArrayList<LiveChannelInfo>();
        SharedPreferences spf = context.getSharedPreferences("FavoriteSet", Context.MODE_PRIVATE);
        Set<String> isFav = spf.getStringSet("isFavoriteChannel", null);
        // Receives the raw set, which is null when no favorites were saved.
        MyApplication.getInstance().setChannelFilter(isFav);
        if (isFav != null && allList != null) {
            for (String str : isFav) {
                for (int i = 0; i < allList.size(); i++) {
                    if (str.equals(allList.get(i).getDname())) {
                        try {
                            LiveChannelInfo newInfo = allList.get(i).clone();
                            newInfo.setClassifyId(AppConstants.NumericCodes.favoriteCateId);
                            list.add(newInfo);
                            break;
                        } catch (CloneNotSupportedException e) {
                            break;
                        }
                    }
                }
            }
        }
        Collections.sort(list, Comparator.comparingInt(o -> Integer.parseInt(o.getSeq())));
        MyApplication.channelsByCate.put(AppConstants.NumericCodes.favoriteCateId, list);
    }

    /**
     * seq equals searchCateId, so that constant sets where this entry sorts; pwd "0" means the
     * lock step in buildChannelLists skips it.
     */
    public LiveCateInfo createSearchCate() {
        LiveCateInfo info = new LiveCateInfo();
        info.setCateid(AppConstants.NumericCodes.searchCateId);
        info.setClassify("Search");
        info.setClassify_cn("搜索");
        info.setPwd("0");
        info.setSeq(AppConstants.NumericCodes.searchCateId);
        return info;
    }
}
