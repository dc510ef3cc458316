package com.lanvelor.jni;

import android.content.Context;

import com.lanvelor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The video API's hosts and its error texts.
 * <p>
 * The hosts come from the one setting, the system property "lanvelor.server": a comma-separated
 * list, where IPv4 addresses (with an optional ":port") are the spare ips and every other entry is a
 * domain, e.g. "api.example.com,127.0.0.1:8080". Without the property both lists are empty.
 */
public class ErrorMessages {

    public static String[] domains;
    public static String[] ips;

    /**
     * The host (with an optional ":port") that the video API talks to; chosen by MainActivity.
     */
    public static String currentHost = "";

    /**
     * Extra domains by content type, filled from the VOD home reply.
     */
    public static Map<Integer, String> typeDomains = new HashMap<>();

    static {
        List<String> domainList = new ArrayList<>();
        List<String> ipList = new ArrayList<>();
        // An unset or empty property leaves both arrays empty; blank entries such as in "a,,b" are
        // skipped.
        for (String host : System.getProperty("lanvelor.server", "").split(",")) {
            host = host.trim();
            if (host.isEmpty()) {
                continue;
            }
            // Only the shape is checked: four dot-separated groups of one to three digits, with an
            // optional ":port". Anything else, including host names with a port, counts as a
            // domain.
            if (host.matches("\\d{1,3}(\\.\\d{1,3}){3}(:\\d+)?")) {
                ipList.add(host);
            } else {
                domainList.add(host);
            }
        }
        domains = domainList.toArray(new String[0]);
        ips = ipList.toArray(new String[0]);
    }

    /**
     * A plain message that names the code, e.g. "Error code: 101".
     */
    public static String getMessage(Context context, int code) {
        // The code is passed as a format argument to the string resource.
        return context.getString(R.string.error_code_message, code);
    }
}
