package com.lanvelor.jni;

import com.common.util.CryptUtil;
import com.google.gson.Gson;
import com.lanvelor.model.UserResp;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.DeviceInfo;
import com.lanvelor.util.HttpHelper;
import com.lanvelor.util.MacAddressUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video API (MyApplication.getVideoApi()): init, login, channel list, catch-up playback info,
 * session state and logout. Every call blocks, except logout.
 * <p>
 * Request: {@code POST http://<ErrorMessages.currentHost>/api/<call>}. The body is the request
 * JSON, which always carries
 * <ul>
 * <li>"app_code": the code given to init,</li>
 * <li>"mac": the eth0 MAC (MacAddressUtil.getEth0MacAddress()),</li>
 * <li>"device_id": DeviceInfo.getDeviceId(),</li>
 * <li>"token": the token of the init reply ("" before init and after logout),</li>
 * </ul>
 * plus the call's own fields. When init was called with encrypted = true, the body is
 * CryptUtil.ifc_encrypt(request JSON) sent as text/plain; otherwise the JSON itself as
 * application/json.
 * <p>
 * Reply: HTTP 200 with the reply JSON as the body, or CryptUtil.ifc_encrypt(reply JSON) when
 * encrypted. Every reply has "ret_code": 0 for success, otherwise an error code that the app shows
 * through ErrorMessages.getMessage (101 makes the start screen try the next host, 1011 shows the
 * QR code dialog).
 * <pre>
 * call    request fields                   reply
 * init    s_dm:[domains], s_ip:[ips]       {ret_code, token}
 * login   -                                {ret_code, data:{cvflag}}                          (UserResp)
 * tvinfo  type                             {ret_code:"0", data:{cate_info:[..], tv_info:[..]}} (TvInfoResp)
 * post    the caller's JSON; mtype 5 asks for catch-up playback of {cateid, date, time}
 *                                          {ret_code, data:{p2purl, videoname}}               (PlayBackResp)
 * state   -                                {ret_code}  (non-zero ends the session)
 * logout  -                                {ret_code}
 * </pre>
 * When the host cannot be reached: init and login give 101, tvinfo and post give null, state
 * gives NO_REPLY.
 */
public class VideoApi {

    /**
     * Kept apart from server codes, so callers can tell "no answer" from an ended session.
     */
    public static final int NO_REPLY = -1;
    private static final int HOST_UNREACHABLE = 101;

    private final AppLogger logger = AppLogger.getInstance();
    private String appCode = "";
    private boolean encrypted = false;
    /**
     * Volatile because logout clears it on its own thread while other calls read it.
     */
    private volatile String token = "";

    /**
     * @param hostJson  {"s_dm":[domains], "s_ip":[ips]}, sent to the server as is
     * @param appCode   the app's code at the server
     * @param encrypted whether requests and replies are encrypted with CryptUtil
     * @return 0, or the server's error code (101 when the host cannot be reached)
     */
    public int init(String hostJson, String appCode, boolean encrypted) {
        // Set before the call, since call() reads both to build and encode the request.
        this.appCode = appCode;
        this.encrypted = encrypted;
        try {
            String reply = call("init", new JSONObject(hostJson));
            if (reply == null) {
                return HOST_UNREACHABLE;
            }
            JSONObject json = new JSONObject(reply);
            int code = json.getInt("ret_code");
            if (code == 0) {
                // Only a successful init replaces the token; on an error code the previous value
                // stays.
                token = json.getString("token");
            }
            return code;
        } catch (JSONException e) {
            // A reply that is not the expected JSON counts as an unreachable host, so the start
            // screen moves on to the next host.
            logger.error("VideoApi init: bad reply " + e);
            return HOST_UNREACHABLE;
        }
    }

    /**
     * Logs the device in. On success the user's data is also posted on the EventBus.
     */
    public UserResp login() {
        String reply = call("login", new JSONObject());
        if (reply == null) {
            // An unreachable host becomes a 101 reply, so callers always get a UserResp to read
            // the code from.
            reply = "{\"ret_code\":" + HOST_UNREACHABLE + "}";
        }
        UserResp resp = new Gson().fromJson(reply, UserResp.class);
        if (resp.getRet_code() == 0 && resp.getData() != null) {
            EventBus.getDefault().post(resp.getData());
        }
        return resp;
    }

    /**
     * The live channel list reply as JSON text (see TvInfoResp), or null.
     */
    public String fetchChannelList(int type) {
        try {
            return call("tvinfo", new JSONObject().put("type", type));
        } catch (JSONException e) {
            // put with a non-null key and an int value does not throw. The checked exception is
            // only rewrapped.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same as fetchChannelList.
     */
    public String getTvInfo(int type) {
        return fetchChannelList(type);
    }

    /**
     * Sends the caller's JSON and returns the reply JSON text, or null.
     */
    public String postJson(JSONObject json) {
        return call("post", json);
    }

    /**
     * The session state: 0 while the session may go on, an error code when it has ended, or
     * NO_REPLY when the server could not be asked.
     */
    public int checkState() {
        String reply = call("state", new JSONObject());
        if (reply == null) {
            return NO_REPLY;
        }
        try {
            return new JSONObject(reply).getInt("ret_code");
        } catch (JSONException e) {
            logger.error("VideoApi state: bad reply " + e);
            return NO_REPLY;
        }
    }

    /**
     * Ends the session on a background thread, so it can be called from the main thread.
     */
    public void logout() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request still carries the old token; it is cleared only after the call
                // returns, whatever the result.
                call("logout", new JSONObject());
                token = "";
            }
        }, "VideoApi_logout").start();
    }

    /**
     * Sends one call and returns the reply JSON text, or null when the host cannot be reached.
     */
    private String call(String name, JSONObject request) {
        String url = "http://" + ErrorMessages.currentHost + "/api/" + name;
        try {
            // Works on a copy, so the caller's JSON does not get the common fields. They overwrite
            // any caller fields of the same names.
            JSONObject body = new JSONObject(request.toString());
            body.put("app_code", appCode);
            body.put("mac", MacAddressUtil.getEth0MacAddress());
            body.put("device_id", DeviceInfo.getDeviceId());
            body.put("token", token);
            logger.info("VideoApi " + url + " " + body);
            String reply;
            if (encrypted) {
                CryptUtil crypt = new CryptUtil();
                reply = crypt.ifc_decrypt(HttpHelper.request(url, "text/plain; charset=UTF-8",
                        crypt.ifc_encrypt(body.toString())));
            } else {
                reply = HttpHelper.request(url, "application/json; charset=UTF-8", body.toString());
            }
            logger.info("VideoApi " + name + " reply " + reply);
            return reply;
        } catch (Exception e) {
            logger.error("VideoApi " + url + " failed: " + e);
            return null;
        }
    }
}
