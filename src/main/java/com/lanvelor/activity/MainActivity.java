/*
 * Runs the startup splash screen. It checks the network, picks a server host and initialises and
 * logs in to the video API. It then fetches the channel list, turns it into the per-category
 * collections held in static fields on MyApplication, and opens NewVodHomeActivity. uiHandler on
 * the main thread updates the screen and starts UI-side steps, while VideoHandler runs the
 * blocking API calls on a background HandlerThread; the two trade integer message codes. The
 * host-retry state is kept in four sets, and ErrorMessages.currentHost is written before each new
 * init attempt. onStart builds the background thread and starts the sequence, and onStop sets
 * stopped so both handlers drop anything still queued.
 */
package com.lanvelor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lib.http.HttpRequests;
import app.lib.http.callback.StringCallback;
import app.lib.http.model.Response;
import app.lib.http.request.HttpRequest;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.ExitDialog;
import com.lanvelor.dialog.InitAppLoadView;
import com.lanvelor.dialog.QrCodeDialog;
import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.AdInfo;
import com.lanvelor.model.CateChannelResp;
import com.lanvelor.model.ChannelInfoResp;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.NetworkEvent;
import com.lanvelor.model.TVBusEvent;
import com.lanvelor.model.TvInfoResp;
import com.lanvelor.model.UserEvent;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.UserResp;
import com.lanvelor.service.RegionLimitPrompt;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.AppConstants.NumericCodes;
import com.lanvelor.util.DatabaseHelper;
import com.lanvelor.util.DateTimeUtil;
import com.lanvelor.util.ImageLoader;
import com.lanvelor.util.MacAddressUtil;
import com.lanvelor.util.NetworkUtil;
import com.lanvelor.util.PlayerManager;
import com.lanvelor.util.SharedPrefs;
import com.drarilin.android.ForceTV;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity {

    /**
     * Updated by checkNetwork; connectivityReceiver restarts startup only while this is false, so
     * repeated broadcasts while online do nothing.
     */
    private boolean netConnected = false;
    /**
     * Set only after a login result of 0; it gates the channel-list load (1004) and the logout
     * call in exitApp.
     */
    private boolean loggedIn = false;
    /**
     * Set when a TVBusEvent arrives, after which message 1003 no longer calls initTvbus.
     */
    private boolean tvBusFlag = false;
    /**
     * Set in onStop and cleared in onStart; both handlers, loadChannelList and openVodHome return
     * early while it is true.
     */
    private boolean stopped = false;
    /**
     * Set whenever openWifi runs, so that onStop disables wifi again through closeWifi.
     */
    private boolean wifiEnabledByApp = false;

    /**
     * Domains already tried directly in the first stage of tryNextDomain; the stage ends when its
     * size equals ErrorMessages.domains.length.
     */
    private final Set<String> domainSet = new HashSet<>();
    /**
     * Domains already sent for DNS lookup in the second stage of tryNextDomain.
     */
    private final Set<String> domainIpSet = new HashSet<>();
    /**
     * Addresses taken from DNS answers plus spare IPs already used, so the third stage skips a
     * spare IP that an earlier lookup already produced.
     */
    private final Set<String> resolvedIpSet = new HashSet<>();
    /**
     * Entries of ErrorMessages.ips already visited by the third stage, whether used or skipped.
     */
    private final Set<String> spareDomainSet = new HashSet<>();

    private InitAppLoadView loadView;
    private TextView macText;
    private TextView ipText;
    private ImageView qrImage;
    private TextView adText;

    private RelativeLayout netLayout;
    private TextView noNetText;

    /**
     * Background looper for videoHandler; a new one is started in each onStart, and
     * requestServerIp also starts one if videoHandler is still null.
     */
    private HandlerThread handlerThread;

    /**
     * Guards message 1002 so startPpShell runs at most once for this activity instance.
     */
    private boolean forceTvInited = false;

    /**
     * Both lists are filled by parseChannelList and read by buildChannelData on the same
     * main-thread pass.
     */
    private List<CateChannelResp> cateChannelList = null;
    private List<ChannelInfoResp> channelInfoList = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Codes without a case are taken as error codes and shown through
     * ErrorMessages.getMessage; for example a login result of 203 lands in default, while 101
     * retries the host and 107 turns on wifi.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.info("videoResultHandler what=" + msg.what);
            // Messages that arrive after onStop, before onStart or while finishing are dropped
            // rather than acted on.
            if (stopped) {
                return;
            }
            if (videoHandler == null) {
                return;
            }

            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 101: {
                    tryNextDomain();
                }
                break;

                case 107: {
                    openWifi();
                }
                break;

                case 1011: {
                    new QrCodeDialog(activity).show();
                }
                break;

                case 1000:
                    showMessage(getResources().getString(R.string.loading_channel_list));
                    break;

                case 1001:
                    // msg.obj carries the raw channel-list string produced by message 4 on the
                    // background thread.
                    parseChannelList(msg.obj);
                    break;

                case 1003:
                    if (!tvBusFlag) {
                        MyApplication.getInstance().initTvbus();
                    }
                    break;

                case 1004:
                    // Only a logged-in session loads the list, so a stray 1004 before login is
                    // ignored.
                    if (loggedIn) {
                        loadChannelList();
                    }
                    break;

                case 1005:
                    showMessage(getResources().getString(R.string.initializing));
                    break;

                case 1006:
                    openVodHome();
                    break;

                case 1007: {
                    showMessage(getResources().getString(R.string.vpn_not_allowed));
                }
                break;

                default:
                    showMessage(ErrorMessages.getMessage(activity, msg.what));
                    break;
            }

        }

    };

    /**
     * Null until onStart, which is why both handlers check it before acting.
     */
    private VideoHandler videoHandler;

    /**
     * Runs every blocking video-API call on handlerThread's looper. Each case either queues the
     * next step on itself or posts a result code to uiHandler.
     */
    class VideoHandler extends Handler {

        VideoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.info("videoHandler what=" + msg.what);
            if (stopped) {
                return;
            }
            if (videoHandler == null) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Code 0 comes from host selection and code 5 from openWifi. They differ only on
                // failure: 5 shows the error text directly, while 0 routes the code through
                // uiHandler so that 101 and 107 can start a retry.
                case 0:
                case 5: {
                    // Drops any duplicate init request already queued by host selection, so only
                    // this attempt runs.
                    videoHandler.removeMessages(0);
                    // Queued before the login message below, so the shell start (1002) runs
                    // between this init and the login.
                    videoHandler.sendEmptyMessage(1002);
                    // Both full candidate lists go into init on every attempt, under the keys s_dm
                    // and s_ip.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        JSONArray sDm = new JSONArray();
                        for (String domain : ErrorMessages.domains) {
                            sDm.put(domain);
                        }
                        jsonObject.put("s_dm", sDm);
                        JSONArray sIp = new JSONArray();
                        for (String ip : ErrorMessages.ips) {
                            sIp.put(ip);
                        }
                        jsonObject.put("s_ip", sIp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logger.info("hostJson =" + jsonObject);
                    // Blocks this background thread; a result of 0 means success and leads
                    // straight to login.
                    int initResult = MyApplication.getInstance().getVideoApi()
                            .init(jsonObject.toString(), "15207", true);
                    logger.info("initResult=" + initResult);
                    if (initResult == 0) {
                        videoHandler.sendEmptyMessage(1);
                    } else {
                        if (msg.what == 5) {
                            showMessage(ErrorMessages.getMessage(activity, initResult));
                        } else {
                            uiHandler.sendEmptyMessage(initResult);
                        }
                    }
                }
                break;

                case 1: {
                    logger.info("Login....");
                    UserResp userResp = MyApplication.getInstance().getVideoApi().login();
                    logger.info("Login result=" + userResp.getRet_code());
                    // Any result other than 101 cancels a QR dialog message (1011) that is still
                    // pending.
                    if (userResp.getRet_code() != 101) {
                        uiHandler.removeMessages(1011);
                    }
                    if (userResp.getRet_code() == 0) {
                        loggedIn = true;
                        // A cvflag of 0 together with an active VPN stops startup with the VPN
                        // message instead of loading channels.
                        if (userResp.getData().getCvflag() == 0 && NetworkUtil.isVpnConnected()) {
                            uiHandler.sendEmptyMessage(1007);
                        } else {
                            // TV bus init is queued after 1004 (load the channel list), so it is
                            // handled after it on the UI thread but before the list's reply
                            // (1001) can finish this screen and drop it.
                            uiHandler.sendEmptyMessage(1004);
                            uiHandler.sendEmptyMessage(1003);
                        }
                    } else {
                        // A non-zero code goes to uiHandler: 101 retries with another host, and
                        // other codes are shown as text.
                        uiHandler.sendEmptyMessage(userResp.getRet_code());
                    }
                }
                break;

                case 4: {
                    uiHandler.sendEmptyMessage(1000);
                    logger.error("调用获取列表接口");
                    // Blocking fetch; the string, possibly null, is handed to parseChannelList on
                    // the main thread as msg.obj.
                    String list = MyApplication.getInstance().getVideoApi().fetchChannelList(1);
                    Message msg2 = new Message();
                    msg2.what = 1001;
                    msg2.obj = list;
                    uiHandler.sendMessage(msg2);
                }
                break;

                case 1009:
                    // HttpRequests.get(...).execute() blocks, so it runs on its own thread; any
                    // failure is swallowed and nothing is saved.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                String data = HttpRequests.get("https://dl.mediahost.example/dl/dtinfo.dat")
                                        .execute()
                                        .body();
                                SharedPrefs prefs = new SharedPrefs(activity);
                                prefs.putString("dtinfo", data);
                            } catch (Exception e) {
                            }
                            // Saved or not, the fetch result replaces the 2-second fallback below
                            // while it is still pending; once the fallback has gone ahead it sends
                            // nothing, so only one host attempt starts.
                            if (videoHandler.hasMessages(1010)) {
                                videoHandler.removeMessages(1010);
                                videoHandler.sendEmptyMessage(1010);
                            }

                        }
                    }).start();
                    // Fallback that starts host selection after 2 s. If the fetch ends at 0.5 s,
                    // this delayed 1010 is removed and sent at once instead; if the fetch takes 3
                    // s, this one has already run and the fetch thread sends nothing.
                    videoHandler.sendEmptyMessageDelayed(1010, 2 * 1000L);

                    break;
                // Starts the first host attempt once the data fetch has ended or the fallback
                // delay has passed.
                case 1010:
                    tryNextDomain();
                    break;
                case 1002:
                    // 初始化ForceTv
                    if (!forceTvInited) {
                        logger.info("isInitForceTv");
                        ForceTV forceTV = new ForceTV();
                        forceTV.startPpShell();
                        forceTvInited = true;
                    }
                    break;
            }
        }
    }

    /**
     * Listens for connectivity changes and restarts startup only on a change from offline to
     * online, as last recorded by checkNetwork.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                logger.error("监听到网络变化了");
                if (NetworkUtil.isNetworkConnected(activity)) {
                    if (!netConnected) {
                        checkNetworkAndInit();
                    }
                }
            }
        }
    };
    /**
     * A new instance is registered in each onStart; onDestroy unregisters the latest one.
     */
    private WifiStateReceiver wifiReceiver;
    private UserEvent userEvent;

    /**
     * Builds the favourites category from the channel names saved under "isFavoriteChannel" in the
     * "FavoriteSet" preferences. For each saved name, only the first channel with an equal dname
     * is taken. A null set still stores an empty list under favoriteCateId, and the set, null or
     * not, is also passed to setChannelFilter.
     */
    private void addFavoriteChannels(List<LiveChannelInfo> channels) {
        List<LiveChannelInfo> list = new ArrayList<>();
        SharedPreferences pref = activity.getSharedPreferences("FavoriteSet", MODE_PRIVATE);

        Set<String> filterSet = pref.getStringSet("isFavoriteChannel", null);
        MyApplication.getInstance().setChannelFilter(filterSet);

        if (filterSet != null && channels != null) {
            for (String fs : filterSet) {
                for (int i = 0; i < channels.size(); i++) {
                    if (fs.equals(channels.get(i).getDname())) {
                        try {
                            // A clone is retagged so that the original keeps its own category id
                            // in the other lists.
                            LiveChannelInfo item = channels.get(i).clone();
                            item.setClassifyId(NumericCodes.favoriteCateId);
                            list.add(item);
                        } catch (CloneNotSupportedException ignore) {

                        }
                        break;
                    }
                }
            }
        }
        // Numeric ordering: seq values "3" and "12" sort as 3 then 12. A seq that is not an
        // integer makes parseInt throw.
        Collections.sort(list, Comparator.comparingInt(o -> Integer.parseInt(o.getSeq())));
        MyApplication.channelsByCate.put(NumericCodes.favoriteCateId, list);
    }

    /**
     * Tries the root shell command first; only when exec throws IOException, for example because
     * the command can't be started, does it fall back to WifiManager.
     */
    private void closeWifi() {
        logger.info("closeWifi....");
        try {
            Runtime.getRuntime().exec("su root svc wifi disable");
        } catch (IOException e) {
            WifiManager wifiManager = (WifiManager) activity
                    .getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Records the connection state and picks the background drawable. When offline it schedules a
     * check 5 s later, and the no-network screen appears only if netConnected is still false by
     * then.
     */
    private void checkNetwork() {
        logger.info("doCheckNet...");
        if (NetworkUtil.isNetworkConnected(activity)) {
            netConnected = true;
            noNetText.setVisibility(View.INVISIBLE);
            netLayout.setBackground(getResources().getDrawable(R.drawable.splash_bg_network_ok));
        } else { // 无网络
            netConnected = false;
            // 5s后还是没网，则显示没网页面，让用户设置网络
            loadView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!netConnected && noNetText != null) {
                        loadView.setVisibility(View.INVISIBLE);
                        noNetText.setVisibility(View.VISIBLE);
                        netLayout.setBackground(
                                getResources().getDrawable(R.drawable.splash_bg_no_network));
                    }
                }
            }, 5000L);
        }
    }

    // 请求域名解析IP地址
    private void requestServerIp() {
        // Appends currentHost, which tryNextDomain has just set to a domain, to the DNS query URL;
        // the request is retried up to 2 times.
        HttpRequest stringRequest = HttpRequests.post(
                AppConstants.dnsQueryUrl + ErrorMessages.currentHost);
        stringRequest.tag(this);
        stringRequest.retryCount(2);
        stringRequest.execute(new StringCallback() {

            // If the lookup fails, init still runs, with currentHost left as the domain name.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (videoHandler == null) {
                    handlerThread = new HandlerThread("Video_Handler");
                    handlerThread.start();
                    videoHandler = new VideoHandler(handlerThread.getLooper());
                }
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Expects a body like {"Answer":[{"data":...}]}. The first answer's data replaces
                // currentHost and is recorded in resolvedIpSet, and a missing field leaves the
                // domain in place.
                if (!TextUtils.isEmpty(response.body())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        String data = jsonObject
                                .getJSONArray("Answer")
                                .getJSONObject(0)
                                .getString("data");
                        ErrorMessages.currentHost = data;
                        resolvedIpSet.add(data);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
                // The callback can arrive when no background handler exists yet, so one is created
                // before queuing init.
                if (videoHandler == null) {
                    handlerThread = new HandlerThread("Video_Handler");
                    handlerThread.start();
                    videoHandler = new VideoHandler(handlerThread.getLooper());
                }
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Releases the players, logs out only after a successful login, and sleeps the calling thread
     * 500 ms before posting FinishEvent and killing its own process.
     */
    private void exitApp() {
        PlayerManager.getInstance().releaseAll();
        if (loggedIn) {
            PlayerManager.getInstance().releaseAll();
            MyApplication.getInstance().getVideoApi().logout();
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new FinishEvent());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Checks run in this order: null or empty input shows error 303; a non-zero ret_code is sent
     * to uiHandler, so "101" retries the host; and missing data or an empty category or channel
     * list shows 303. ret_code must parse as an integer.
     */
    private void parseChannelList(Object msg) {
        String json = null;
        logger.info("getChannelList \u4ece\u63a5\u53e3\u5f97\u5230\u6570\u636e\u4e86 \u5f00\u59cb\u7ec4\u88c5\u6570\u636e...");
        if (msg != null) {
            json = (String) msg;
            if (!TextUtils.isEmpty(json)) {
                Gson g = new Gson();
                TvInfoResp cr = g.fromJson(json, TvInfoResp.class);
                int result = Integer.parseInt(cr.getRet_code());
                if (result != 0) {
                    uiHandler.sendEmptyMessage(result);
                    return;
                }

                if (cr.getData() == null) {
                    showMessage(ErrorMessages.getMessage(activity, 303));
                    return;
                }
                cateChannelList = cr.getData().getCate_info();
                channelInfoList = cr.getData().getTv_info();
                if (cateChannelList == null || cateChannelList.isEmpty() || channelInfoList == null
                        || channelInfoList.isEmpty()) {
                    showMessage(ErrorMessages.getMessage(activity, 303));
                    return;
                }
                buildChannelData();
                return;
            }
        }
        showMessage(ErrorMessages.getMessage(activity, 303));
    }

    /**
     * Returns without navigating while downloadDialog is showing and reports the download done, or
     * after onStop. Otherwise it forwards any "destination" extra and finishes, so back does not
     * return to this screen.
     */
    private void openVodHome() {
        if (downloadDialog != null && downloadDialog.isShowing() && downloadDialog.getDownloadDone()) {
            return;
        }
        if (stopped) {
            return;
        }
        Intent mainIntent = new Intent();
        mainIntent.setClass(activity, NewVodHomeActivity.class);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("destination"))) {
            mainIntent.putExtra("destination", getIntent().getStringExtra("destination"));
        }
        startActivity(mainIntent);
        finish();
    }

    /**
     * Fills the static channel collections on MyApplication from the parsed response, then opens
     * the home screen. Because liveCategories is static, a list built by an earlier instance is
     * reused as is. Channels are keyed by id; each category gets its own copies, sorted by seq,
     * plus an EPG sublist.
     */
    private void buildChannelData() {
        List<LiveCateInfo> cs = MyApplication.liveCategories;
        if (cs != null && cs.size() > 0) {
            uiHandler.sendEmptyMessage(1006);
            return;
        }

        Map<String, LiveChannelInfo> map = new HashMap<>();
        for (ChannelInfoResp cir : channelInfoList) {
            LiveChannelInfo ch = new LiveChannelInfo();
            ch.setDname(cir.getDname());
            ch.setAlias(cir.getAlias());
            ch.setId(cir.getId());
            ch.setPbid(cir.getPbid());
            // seq is taken from the channel id here, so every later sort by seq is a sort by
            // numeric id.
            ch.setSeq(cir.getId());
            ch.setIco(cir.getIcon());
            ch.setEpgurl(cir.getEpgurl());
            ch.setHd("" + cir.getHd());
            ch.setClassifyId(cir.getClassifyId());
            ch.setNote(cir.getNote());
            ch.setType(cir.getType());
            ch.setUrl(cir.getUrl());
            map.put(cir.getId(), ch);
        }
        for (CateChannelResp ccr : cateChannelList) {
            // An empty category gets no channelsByCate entry, although it still becomes a
            // LiveCateInfo further down.
            if (ccr.getList().isEmpty()) {
                continue;
            }
            List<LiveChannelInfo> lis = new ArrayList<>();
            List<LiveChannelInfo> epgList = new ArrayList<>();
            for (int a = 0; a < ccr.getList().size(); a++) {
                // Ids listed in a category but absent from tv_info are skipped without notice.
                if (map.containsKey(ccr.getList().get(a).getId())) {
                    LiveChannelInfo ch = new LiveChannelInfo();
                    LiveChannelInfo inf = map.get(ccr.getList().get(a).getId());
                    ch.setDname(inf.getDname());
                    ch.setAlias(inf.getAlias());
                    ch.setId(inf.getId());
                    ch.setPbid(inf.getPbid());
                    ch.setSeq(inf.getSeq());
                    ch.setIco(inf.getIco());
                    ch.setEpgurl(inf.getEpgurl());
                    ch.setHd(String.valueOf(inf.getHd()));
                    // Tagged with the category being built, so a channel listed in two categories
                    // yields two copies, one tagged with each.
                    ch.setClassifyId(Integer.parseInt(ccr.getCateid()));
                    ch.setNote(inf.getNote());
                    ch.setType(inf.getType());
                    ch.setUrl(inf.getStringUrl());
                    lis.add(ch);
                    // A channel counts for EPG only when pbid is positive and epgurl starts with
                    // "http".
                    if (ch.getPbid() > 0 && !TextUtils.isEmpty(ch.getEpgurl())
                            && ch.getEpgurl().startsWith("http")) {
                        epgList.add(ch);
                    }

                }
            }

            if (epgList.size() > 0) {
                Collections.sort(epgList, (lhs, rhs) -> {
                    if (Integer.parseInt(lhs.getSeq()) <= Integer.parseInt(rhs.getSeq())) {
                        return -1;
                    } else if (Integer.parseInt(lhs.getSeq()) == Integer.parseInt(rhs.getSeq())) {
                        return 0;
                    }
                    return 1;
                });
                // The excluded category gets no EPG entry and is left out of cateChannels, so
                // cateChannels lists only categories that have at least one EPG channel.
                if (!ccr.getCateid().equals("" + NumericCodes.excludedEpgCateId)) {
                    MyApplication.epgChannelsByCate
                            .put(ccr.getCateid(), epgList);
                    MyApplication.cateChannels.add(ccr);
                }

            }

            Collections.sort(lis, (lhs, rhs) -> {
                if (Integer.parseInt(lhs.getSeq()) <= Integer.parseInt(rhs.getSeq())) {
                    return -1;
                } else if (Integer.parseInt(lhs.getSeq()) == Integer.parseInt(rhs.getSeq())) {
                    return 0;
                }
                return 1;
            });
            MyApplication.channelsByCate.put(Integer.parseInt(ccr.getCateid()), lis);
        }

        // Orders the EPG categories by their seq field, not by category id.
        Collections.sort(MyApplication.cateChannels, Comparator.comparingInt(CateChannelResp::getSeq));

        // Collapses the per-category copies into one channel per id; for an id found in several
        // categories, the copy from the last key iterated is kept.
        Map<String, LiveChannelInfo> tmpMap = new HashMap<>();
        for (int key : MyApplication.channelsByCate.keySet()) {
            if (MyApplication.channelsByCate.get(key).isEmpty()) {
                continue;
            }
            List<LiveChannelInfo> list = MyApplication.channelsByCate.get(key);
            for (LiveChannelInfo lch : list) {
                tmpMap.put(lch.getId(), lch);
            }
        }

        // Follows HashMap order, so allLiveChannels is not sorted by seq.
        for (String key : tmpMap.keySet()) {
            MyApplication.allLiveChannels.add(tmpMap.get(key));
        }
        addFavoriteChannels(MyApplication.allLiveChannels);

        for (CateChannelResp ccr : cateChannelList) {
            // When several categories have dflag 1, the last one in the list becomes the default.
            if (ccr.getDflag() == 1) {
                NumericCodes.defaultCateId = Integer.parseInt(ccr.getCateid());
            }
            LiveCateInfo li = new LiveCateInfo();
            li.setCateid(Integer.parseInt(ccr.getCateid()));
            li.setClassify(ccr.getClassify());
            li.setClassify_cn(ccr.getClassify_cn());
            li.setClassify_json(ccr.getClassify_json());
            li.setPwd(ccr.getPwd());
            li.setSeq(ccr.getSeq());
            // A password other than empty or "0" locks the category: each of its channels' seq
            // maps to that password.
            if (!TextUtils.isEmpty(li.getPwd()) && !li.getPwd().equals("0")) {
                // A category whose list came empty was skipped above and has no entry here.
                List<LiveChannelInfo> chs = MyApplication.channelsByCate.get(li.getCateid());
                for (int i = 0; chs != null && i < chs.size(); i++) {
                    MyApplication.lockPasswords.put(chs.get(i).getSeq(), li.getPwd());
                }
            }
            // Seq 999 places the adult category after every category whose seq is below 999 once
            // sorted.
            if (li.getClassify().equals("18+")) {
                li.setSeq(999);
            }
            MyApplication.liveCategories.add(li);
        }
        // Inserted first, but the sort below moves it according to its seq, which equals
        // searchCateId.
        MyApplication.liveCategories.add(0, createSearchCategory());
        // Removes only the first category with hiddenCateId.
        for (Iterator<LiveCateInfo> it = MyApplication.liveCategories.iterator();
                it.hasNext(); ) {
            LiveCateInfo next = it.next();
            if (next.getCateid() == NumericCodes.hiddenCateId) {
                it.remove();
                break;
            }
        }

        Collections.sort(MyApplication.liveCategories, Comparator.comparingInt(LiveCateInfo::getSeq));

        uiHandler.sendEmptyMessage(1006);
    }

    // 依次尝试：随机域名、域名解析出的IP、备用IP
    private void tryNextDomain() {
        while (true) {
            logger.info("domainSet.size()=" + domainSet.size());
            logger.info("domainIpSet.size()=" + domainIpSet.size());
            logger.info("spareDomain.size()=" + spareDomainSet.size());
            if (domainSet.size() != ErrorMessages.domains.length) {
                Random rand = new Random();
                String domain = ErrorMessages.domains[rand.nextInt(ErrorMessages.domains.length)];
                logger.info("domain=" + domain);
                if (!domainSet.contains(domain)) {
                    ErrorMessages.currentHost = domain;
                    domainSet.add(domain);
                    videoHandler.removeMessages(0);
                    videoHandler.sendEmptyMessage(0);
                    break;
                }
            } else if (domainIpSet.size() != ErrorMessages.domains.length) {
                Random rand = new Random();
                String domain_ip = ErrorMessages.domains[rand.nextInt(ErrorMessages.domains.length)];
                logger.info("domainIp=" + domain_ip);
                if (!domainIpSet.contains(domain_ip)) {
                    ErrorMessages.currentHost = domain_ip;
                    domainIpSet.add(domain_ip);
                    requestServerIp();
                    break;
                }
            } else if (spareDomainSet.size() != ErrorMessages.ips.length) {
                // If ips[0] was already returned by DNS, it is marked visited but skipped, and
                // ips[1] is tried in the same call.
                for (int i = 0; i < ErrorMessages.ips.length; i++) {
                    String domain = ErrorMessages.ips[i];
                    logger.info("Ip=" + domain);
                    if (!spareDomainSet.contains(domain)) {
                        spareDomainSet.add(domain);
                        if (!resolvedIpSet.contains(domain)) {
                            resolvedIpSet.add(domain);
                            ErrorMessages.currentHost = domain;
                            videoHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                }
                showMessage(ErrorMessages.getMessage(activity, 101));
                break;
            } else {
                showMessage(ErrorMessages.getMessage(activity, 101));
                break;
            }
        }
    }

    /**
     * Binds the views, shows the eth0 MAC with the version label and the saved "box_ip" with the
     * current time, and loads the QR image. The text is refreshed once after 3 s.
     */
    private void initWidget() {
        logger.info("initWidget...");
        macText = findViewById(R.id.mac);
        ipText = findViewById(R.id.ip);
        qrImage = findViewById(R.id.image);
        macText.setText("MAC:" + MacAddressUtil.getEth0MacAddress() + "\n" + getString(R.string.version_label)
                + "20260414V101");
        ipText.setText("IP:" + new SharedPrefs(activity).getString("box_ip") + "\n"
                + getString(R.string.time_label) + ":" + DateTimeUtil.currentDateTimeCompact());

        adText = findViewById(R.id.ad_text);

        netLayout = findViewById(R.id.no_net_layout);
        noNetText = findViewById(R.id.no_net);
        loadView = findViewById(R.id.init_load);

        // The current time in milliseconds makes each request URL distinct.
        String url = AppConstants.upgradeUrl + "pkg=com.actiontv.tv"
                + "&t" + System.currentTimeMillis();
        ImageLoader.loadImageWithPlaceholder(this, qrImage, url,
                R.drawable.qr_code_placeholder, R.drawable.qr_code_placeholder);
        ipText.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (ipText != null) {
                    ipText.setText("IP:" + new SharedPrefs(activity).getString("box_ip") + "\n"
                            + getString(R.string.time_label) + ":" + DateTimeUtil.currentDateTimeCompact());
                }
            }
        }, 3000);
    }

    private void onExitDialogDismiss(ExitDialog dialog, DialogInterface arg0) {
        // Only a confirmed dismissal exits; closing the dialog any other way keeps the app
        // running.
        if (dialog.isConfirmed()) {
            exitApp();
        }
    }

    /**
     * Starts the application's state timer, then queues the blocking list fetch (message 4) on the
     * background thread.
     */
    private void loadChannelList() {
        logger.info("loadChannelListData...");
        if (stopped) {
            return;
        }

        MyApplication.getInstance().startStateTimer();
        videoHandler.sendEmptyMessage(4);
    }

    /**
     * A successful exec counts as wifi enabled and re-runs init at once (message 5). On an
     * exception it falls back to WifiManager and checks isWifiEnabled straight away, showing error
     * 107 if that returns false.
     */
    private void openWifi() {
        logger.info("openWifi....");
        WifiManager wifiManager = (WifiManager) activity
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        try {
            Runtime.getRuntime().exec("su root svc wifi enable");
            wifiEnabledByApp = true;
            videoHandler.sendEmptyMessage(5);
        } catch (Exception e) {
            wifiManager.setWifiEnabled(true);
            wifiEnabledByApp = true;
            logger.error("mWifiManager.isWifiEnabled()=" + wifiManager.isWifiEnabled());
            if (wifiManager.isWifiEnabled()) {
                videoHandler.sendEmptyMessage(5);
            } else {
                showMessage(ErrorMessages.getMessage(activity, 107));
            }
        }
    }

    /**
     * Registered on every onStart; only WIFI_STATE_CHANGED_ACTION is in the filter, so the
     * scan-results case in the receiver is never matched.
     */
    private void registerWifiReceiver() {
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiStateReceiver();
        registerReceiver(wifiReceiver, wifiFilter);
    }

    /**
     * Asks for CHANGE_WIFI_STATE and ACCESS_WIFI_STATE only when CHANGE_WIFI_STATE is missing and
     * no rationale is due. Request code 1 is shared with the storage request, and the result
     * handler only logs.
     */
    private void requestWifiPermission() {
        if (!hasPermission(activity, Manifest.permission.CHANGE_WIFI_STATE)) {
            if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CHANGE_WIFI_STATE)) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[] {

                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE }, 1);
            }
        }
    }

    /**
     * Uses Context.checkSelfPermission from API 23 and PermissionChecker below that.
     */
    private boolean hasPermission(Context context, String permission) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return androidx.core.content.PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION: {
                    // A missing extra is read as WIFI_STATE_DISABLED, which is ignored.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_DISABLED);
                    logger.info("onReceive...wifiState=" + wifiState);
                    if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                        // When wifi becomes enabled, userEvent is posted again if it has been set.
                        // Other wifi states are ignored.
                        if (userEvent != null) {
                            EventBus.getDefault().post(userEvent);
                        }
                    }
                }
                break;
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    break;
            }
        }
    }

    private void showExitDialog() {
        ExitDialog exitDialog = new ExitDialog(this);
        // The dialog reference is captured so the listener can ask whether exit was confirmed.
        exitDialog.setOnDismissListener(dialog -> onExitDialogDismiss(exitDialog, dialog));
        exitDialog.show();
    }

    /**
     * Posts to the main thread, so both handlers can call it; loadView must already be bound by
     * initWidget.
     */
    private void showMessage(final String s) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadView.setMessage(s);
            }
        });
    }

    /**
     * Startup moves on (message 1009) only when the check finds a connection; otherwise
     * connectivityReceiver runs this again when the network returns.
     */
    private void checkNetworkAndInit() {
        checkNetwork();
        if (netConnected) {
            showMessage(getString(R.string.initializing));
            videoHandler.sendEmptyMessage(1009);
        }
    }

    /**
     * Builds a synthetic category whose id and seq both equal searchCateId; its password "0" keeps
     * it unlocked under the rule in buildChannelData.
     */
    public LiveCateInfo createSearchCategory() {
        LiveCateInfo searchCategory = new LiveCateInfo();
        searchCategory.setCateid(NumericCodes.searchCateId);
        searchCategory.setClassify("Search");
        searchCategory.setClassify_cn(this.getString(R.string.search_category));
        searchCategory.setPwd("0");
        searchCategory.setSeq(NumericCodes.searchCateId);

        return searchCategory;
    }

    /**
     * Starts network-driven startup and, when WRITE_EXTERNAL_STORAGE is missing, requests
     * AppConstants.requiredPermissions without waiting for the answer.
     */
    public void prepareStartup() {
        checkNetworkAndInit();
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this, AppConstants.requiredPermissions, 1);
        }

    }

    @Override
    public void onBackPressed() {
        logger.info("onBackPressed... ");
        showExitDialog();
    }

    /**
     * Registers the connectivity receiver, binds the views and adds a full-screen
     * RegionLimitPrompt window over other apps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, connectionFilter);

        initWidget();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        View toastView = new RegionLimitPrompt(this);
        WindowManager mWindowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.alpha = 3.0f;
        layoutParams.alpha = 1.0f;

        layoutParams.x = 0;
        layoutParams.y = 0;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // 适配8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        try {
            // If the window can't be added, the error is logged and the screen carries on without
            // it.
            mWindowManager.addView(toastView, layoutParams);
        } catch (Exception e) {
            logger.error("111111111111111 e=" + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Quits the background looper, clears both handlers' queues and unregisters both
        // receivers.
        unregisterReceiver(wifiReceiver);
        if (videoHandler != null) {
            videoHandler.getLooper().quit();
            videoHandler.removeCallbacksAndMessages(null);
        }
        uiHandler.removeCallbacksAndMessages(null);
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent tvbusEvent) {
        // Once set, later 1003 messages skip initTvbus.
        tvBusFlag = true;
        if (videoHandler == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for request code 1 are only logged; startup does not depend on them.
        switch (requestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    logger.info("申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // startup runs again from here after the screen was left (onStop)
        stopped = false;

        // 启动视频处理线程
        handlerThread = new HandlerThread("Video_Handler");
        // A fresh thread and handler replace any earlier ones on each start.
        handlerThread.start();
        videoHandler = new VideoHandler(handlerThread.getLooper());
        // 请求Wifi权限
        requestWifiPermission();
        // 注册广播
        registerWifiReceiver();

        prepareStartup();

    }

    @Override
    protected void onStop() {
        // The screen was left: queued startup work is dropped and the home screen is not opened.
        stopped = true;
        // Disables wifi only when openWifi had turned it on.
        if (wifiEnabledByApp) {
            closeWifi();
        }
        super.onStop();
    }

    /************************ EventBus事件回调方法（注解标识） *****************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkEvent networkEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfo userInfo) {
        // A null UserInfo is ignored; otherwise it is stored on the application.
        if (userInfo != null) {
            MyApplication.getInstance().setUserInfo(userInfo);
        }
    }

    /**
     * Sticky, so the most recent AdInfo is delivered on registration. The event only triggers a
     * refresh: the text comes from the first stored ad of type 1, and the view stays hidden if
     * there is none.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdInfo adInfo) {
        logger.info("refreshAd");
        List<AdInfo> list = DatabaseHelper.getInstance().getAds();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == 1) {
                    if (adText != null) {
                        adText.setVisibility(View.VISIBLE);
                        adText.setText("" + list.get(i).getText());
                    }
                    break;
                }
            }

        }
    }


}
