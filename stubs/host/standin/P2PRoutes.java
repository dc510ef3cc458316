/*
 * Stand-in for the P2P networks behind the engines: the tvbus trackers and peers the cores join
 * (TvbusCore) and the ForceTV servers the VOD engine pulls from (ShadowForceTV), over
 * stubs/host/data/p2p/channels.json and its media files. The engines ask the server stand-in directly:
 * /tvbus/<id> joins a tvbus channel (its record: download_rate; 403 with the channel's auth code when
 * the tracker refuses it; 404 for a channel it does not know), /forcetv/<server>/<id> joins a ForceTV
 * channel (download_flowkbps); <that>/stream is the channel's stream, with byte ranges.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

public class P2PRoutes implements StandInServer.Route {
    public P2PRoutes(StandInServer server) {
    }

    @Override
    public boolean serve(HttpExchange ex, String host, String path, Map<String, String> query, byte[] body)
            throws IOException, JSONException {
        if (!host.equals("tvbus") && !host.equals("forcetv")) {
            return false;
        }
        String[] parts = path.substring(1).split("/");
        int idParts = host.equals("tvbus") ? 1 : 2;
        JSONObject channel = new JSONObject(StandInServer.read("p2p/channels.json")).getJSONObject(host);
        for (int i = 0; i < idParts && channel != null && i < parts.length; i++) {
            channel = channel.optJSONObject(parts[i]);
        }
        boolean stream = parts.length == idParts + 1 && parts[idParts].equals("stream");
        if (channel == null || parts.length < idParts || parts.length > idParts + 1 || parts.length == idParts + 1 && !stream) {
            StandInServer.send(ex, 404, "text/plain", ("no channel " + path).getBytes(StandardCharsets.UTF_8));
        } else if (channel.optInt("auth") != 0) {
            StandInServer.send(ex, 403, "application/json", new JSONObject().put("auth", channel.getInt("auth"))
                    .toString().getBytes(StandardCharsets.UTF_8));
        } else if (stream) {
            media(ex, Files.readAllBytes(new File(StandInServer.DATA, "p2p/" + channel.getString("media")).toPath()));
        } else {
            StandInServer.sendJson(ex, channel);
        }
        return true;
    }

    /** The media, or the byte range "bytes=<first>-[<last>]" the request asks for. */
    private static void media(HttpExchange ex, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            StandInServer.send(ex, 200, "video/mp2t", data);
            return;
        }
        String[] span = range.substring(6).split("-", -1);
        int first = Integer.parseInt(span[0]);
        int last = span[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(span[1]), data.length - 1);
        if (first >= data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            StandInServer.send(ex, 416, "video/mp2t", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
        StandInServer.send(ex, 206, "video/mp2t", Arrays.copyOfRange(data, first, last + 1));
    }
}
