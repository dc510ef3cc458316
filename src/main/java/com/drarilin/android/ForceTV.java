package com.drarilin.android;

import android.text.TextUtils;
import android.util.Log;

import com.lanvelor.model.ForceTVChannelInfo;
import com.lanvelor.util.MacAddressUtil;
import com.lanvelor.util.Md5Util;
import com.lanvelor.util.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.xml.sax.InputSource;

public class ForceTV {
    public static int port = 9906;
    AppLogger logger = AppLogger.getInstance();
    private String shellArgs = "";
    /**
     * Sized one byte beyond shellArgs, so the copied bytes are followed by a zero byte.
     */
    private byte[] shellArgBuffer = new byte[shellArgs.length() + 1];
    private ChannelInfoLoader channelInfoLoader = new ChannelInfoLoader();

    static {
        System.loadLibrary("forcetv");
    }

    /**
     * Returns true on the first line that contains ":26B2", is longer than 81 characters and whose
     * columns 75 to 81, with spaces removed, are not "0"; returns false at end of file or on any
     * exception.
     */
    private boolean isPpShellRunning() {
        boolean ppShellRunning = false;
        try {
            File file = new File("/proc/net/tcp");
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String tempString = "";
            // The loop ends when readLine returns null at end of file.
            while (tempString != null) {
                tempString = br.readLine();
                if (!TextUtils.isEmpty(tempString)) {
                    tempString.split(" ");
                    // Looks for a socket on port 0x26B2 (9906) in the kernel's TCP table.
                    if (tempString != null && tempString.contains(":26B2") && tempString.length() > 81
                            && !tempString.substring(75, 81).replace(" ", "").equals("0")) {
                        return true;
                    }
                }
            }
            return ppShellRunning;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ppShellRunning;
    }

    public ForceTVChannelInfo queryChannelInfo(String id) {
        return channelInfoLoader.load("http://127.0.0.1:" + port + "/cmd.xml?cmd=query_chan_info&id=" + id);
    }

    /**
     * A null id throws NullPointerException at trim; a blank id returns the empty string without
     * contacting the service.
     */
    public String switchChannel(String server, String id) {
        String filteredID = "";
        this.logger.info("mID=" + id);
        if (TextUtils.isEmpty(id.trim())) {
            return filteredID;
        }
        stopAllChannels();
        // The userid value is "$user=$mac=", then the cleaned eth0 MAC, then "$key=" and the MD5
        // of the MAC; the rate is fixed at 10240 kbps.
        StringBuffer url = new StringBuffer().append("http://127.0.0.1:").append(port).append("/cmd.xml?cmd=").append("switch_chan").append("&id=").append(id).append("&server=").append(server).append("&userid=").append("$user=$mac=").append(MacAddressUtil.getEth0MacAddressClean()).append("$key=").append(Md5Util.md5(MacAddressUtil.getEth0MacAddress())).append("&ratekbps=10240");
        sendRequest(url.toString());
        return "http://127.0.0.1:" + port + "/" + id;
    }

    public void startPpShell() {
        boolean isPpShellRunning = isPpShellRunning();
        // Copies length() bytes, which matches the byte count only for single-byte characters.
        System.arraycopy(this.shellArgs.getBytes(), 0, this.shellArgBuffer, 0, this.shellArgs.length());
        if (!isPpShellRunning) {
            this.logger.info("ppshell is close -- ");
            // The cache size 94371840 is 90 × 1048576, that is 90 MiB.
            int res = startWithLog(port, 94371840, this.shellArgBuffer);
            Log.d("jni", res+"");
        } else {
            this.logger.info("ppshell is open -- ");
        }
    }

    public native int start(int port, int cacheSize);

    public native int startWithLog(int port, int cacheSize, byte[] args);

    public native int stop();

    /**
     * Static, so it uses the shared port; an IOException is printed and otherwise ignored.
     */
    public static void stopAllChannels() {
        try {
            new InputSource(new InputStreamReader(new URL("http://127.0.0.1:" + port + "/cmd.xml?cmd=stop_all_chan").openStream(), "UTF-8")).getByteStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are logged and not rethrown, so callers cannot tell whether the request succeeded.
     */
    public void sendRequest(String url) {
        this.logger.info("url_forcetv=" + url);
        try {
            new InputSource(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)).getByteStream();
        } catch (IOException e) {
            e.printStackTrace();
            this.logger.info("switchChannel e=" + e.getMessage());
        }
    }
}
