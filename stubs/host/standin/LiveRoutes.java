/*
 * Stand-in for the live TV servers: the EPG day files (<epg url><alias>/<yyyyMMdd>.json, computed for
 * the requested day from each channel's daily schedule in stubs/host/data/live/epg.json, a list of
 * programmes or one repeated every so many minutes, in the zone of the EPG host), the channel logos (img host, /logo/<id>.png), the live streams (an HLS playlist
 * with a sliding window of ADTS/AAC segments, for every http path the channel list names), the
 * time-shift stream (<epgurl><Base64 URL-safe of the encrypted PlayInfo>, served from its start time)
 * and the error-report POST (AppConstants.feedbackUrl; the form field "JSONObject" is decrypted with
 * the report keys in feedback.json and kept in `reports`).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LiveRoutes implements StandInServer.Route {
    private static final File DIR = new File(StandInServer.DATA, "live");
    private static final Pattern EPG_DAY = Pattern.compile("/live/(?:us/)?epg/([^/]+)/(\\d{8})\\.json");
    private static final Pattern EPG_BASE = Pattern.compile("/live/(?:us/)?epg/([^/]+)");
    private static final Pattern STREAM = Pattern.compile("/live/([^/]+)/(index\\.m3u8|seg(\\d+)\\.aac)");
    /** ADTS frames in segment.aac: 1024 samples at 44.1 kHz. */
    private static final double FRAME_SECONDS = 1024 / 44100.0;
    private static final int SEGMENT_SECONDS = 6;

    private final StandInServer server;
    /** Error reports received, decrypted. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** Time-shift requests answered with a stream: the decrypted PlayInfo of each. */
    public final List<JSONObject> timeShifts = new CopyOnWriteArrayList<>();

    public LiveRoutes(StandInServer server) {
        this.server = server;
    }

    @Override
    public boolean serve(HttpExchange ex, String host, String path, Map<String, String> query, byte[] body)
            throws IOException, JSONException {
        String name = host.replaceFirst(":\\d+$", "");
        if (name.startsWith("epg.")) {
            Matcher day = EPG_DAY.matcher(path);
            Matcher base = EPG_BASE.matcher(path);
            if (day.matches()) {
                epgDay(ex, name, day.group(1), day.group(2));
            } else if (base.matches()) {
                timeShift(ex, "http://" + name + path.substring(0, path.length() - base.group(1).length()), base.group(1));
            } else {
                return false;
            }
            return true;
        }
        if (name.equals("img.tvservice.example") && path.matches("/logo/[^/]+\\.png")) {
            String id = path.substring(6, path.length() - 4);
            if (channel(id) == null) {
                notFound(ex);
            } else {
                StandInServer.send(ex, 200, "image/png", Files.readAllBytes(new File(DIR, "logo.png").toPath()));
            }
            return true;
        }
        Matcher stream = STREAM.matcher(path);
        if (name.startsWith("stream") && stream.matches()) {
            stream(ex, "http://" + name + "/live/" + stream.group(1) + "/index.m3u8", stream.group(1), stream.group(3));
            return true;
        }
        if (name.equals("message.feedbackhost.example") && path.equals("/FeedbackCms/FeedbackApi/addExceptioninfo.action")) {
            report(ex, new String(body, StandardCharsets.UTF_8));
            return true;
        }
        return false;
    }

    /** The channel of the channel list with this id, or null. */
    private JSONObject channel(String id) throws JSONException {
        JSONArray channels = server.channels.getJSONArray("tv_info");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("id").equals(id)) {
                return channels.getJSONObject(i);
            }
        }
        return null;
    }

    /** One day of a channel's guide: its daily schedule laid on that date in the EPG host's zone. */
    private void epgDay(HttpExchange ex, String host, String alias, String date) throws IOException, JSONException {
        JSONObject data = new JSONObject(StandInServer.read("live/epg.json"));
        JSONArray schedule = data.getJSONObject("channels").optJSONArray(alias);
        JSONObject repeat = data.getJSONObject("channels").optJSONObject(alias);
        if (repeat != null) {
            // {"every": minutes, "title", "desc"}: the same programme again every so many minutes
            schedule = new JSONArray();
            for (int minute = 0; minute < 24 * 60; minute += repeat.getInt("every")) {
                schedule.put(new JSONObject(repeat.toString()).put("start", LocalTime.MIN.plusMinutes(minute).toString()));
            }
        }
        if (schedule == null) {
            notFound(ex);
            return;
        }
        ZoneId zone = ZoneId.of(data.getJSONObject("zones").getString(host));
        LocalDate day = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
        DateTimeFormatter hms = DateTimeFormatter.ofPattern("HH:mm:ss");
        DateTimeFormatter full = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        JSONArray list = new JSONArray();
        for (int i = 0; i < schedule.length(); i++) {
            JSONObject programme = schedule.getJSONObject(i);
            ZonedDateTime start = ZonedDateTime.of(day, LocalTime.parse(programme.getString("start")), zone);
            ZonedDateTime end = i + 1 < schedule.length()
                    ? ZonedDateTime.of(day, LocalTime.parse(schedule.getJSONObject(i + 1).getString("start")), zone)
                    : ZonedDateTime.of(day.plusDays(1), LocalTime.MIDNIGHT, zone);
            list.put(new JSONObject()
                    .put("time", start.format(hms) + "--" + end.format(hms))
                    .put("title", programme.getString("title"))
                    .put("desc", programme.optString("desc"))
                    .put("alias", alias)
                    .put("epgDate", date)
                    .put("startTimes", start.format(full))
                    .put("endTimes", end.format(full))
                    .put("startTime", start.toInstant().toEpochMilli())
                    .put("endTime", end.toInstant().toEpochMilli()));
        }
        StandInServer.sendJson(ex, new JSONObject().put("epgList", list));
    }

    /**
     * The time-shift stream: the payload is the encrypted PlayInfo, Base64 URL-safe. It is served
     * for a channel whose epgurl is this base, from a start time within the last 7 days that is at
     * least a minute before the request, from that time's place in the recording up to the request.
     */
    private void timeShift(HttpExchange ex, String base, String payload) throws IOException, JSONException {
        String plain;
        try {
            plain = HostCrypto.decrypt(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8), false);
        } catch (IllegalArgumentException e) {
            plain = null;
        }
        JSONObject info = plain == null ? null : new JSONObject(plain);
        JSONObject channel = info == null ? null : channel(info.optString("channelId"));
        if (channel == null || !base.equals(channel.optString("epgurl"))) {
            notFound(ex);
            return;
        }
        long start = info.getLong("startTime");
        long req = info.getLong("reqTime");
        if (start > req - 60_000 || start < req - 7 * 24 * 3600_000L) {
            notFound(ex);
            return;
        }
        timeShifts.add(info);
        // the recording (segment.aac, looped) from the start time up to the request, at most 10 minutes
        byte[] recording = Files.readAllBytes(new File(DIR, "segment.aac").toPath());
        List<Integer> frames = frames(recording);
        int first = (int) ((start / 1000.0 / FRAME_SECONDS) % frames.size());
        int count = (int) (Math.min(req - start, 600_000L) / 1000.0 / FRAME_SECONDS);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = first; i < first + count; i++) {
            int at = frames.get(i % frames.size());
            int end = i % frames.size() + 1 < frames.size() ? frames.get(i % frames.size() + 1) : recording.length;
            out.write(recording, at, end - at);
        }
        StandInServer.send(ex, 200, "audio/aac", out.toByteArray());
    }

    /** Byte offsets of the ADTS frames. */
    private static List<Integer> frames(byte[] data) {
        List<Integer> offsets = new ArrayList<>();
        for (int at = 0; at + 7 <= data.length; ) {
            offsets.add(at);
            at += ((data[at + 3] & 3) << 11) | ((data[at + 4] & 0xFF) << 3) | ((data[at + 5] & 0xFF) >> 5);
        }
        return offsets;
    }

    /**
     * A live stream: served only for a path that some channel lists; the playlist is a sliding
     * window of the last three segments by the clock, every segment the recording.
     */
    private void stream(HttpExchange ex, String playlistUrl, String id, String segment) throws IOException, JSONException {
        JSONObject channel = channel(id);
        if (channel == null || !channel.optString("url").contains("\"" + playlistUrl + "\"")) {
            notFound(ex);
            return;
        }
        if (segment != null) {
            StandInServer.send(ex, 200, "audio/aac", Files.readAllBytes(new File(DIR, "segment.aac").toPath()));
            return;
        }
        long sequence = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS;
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + (sequence - 2) + "\n");
        for (long s = sequence - 2; s <= sequence; s++) {
            playlist.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nseg").append(s).append(".aac\n");
        }
        StandInServer.send(ex, 200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An error report: the form field "JSONObject", AES/ECB with the md5 of a report key. */
    private void report(HttpExchange ex, String form) throws IOException, JSONException {
        String field = null;
        for (String pair : form.split("&")) {
            if (pair.startsWith("JSONObject=")) {
                field = URLDecoder.decode(pair.substring(11), "UTF-8");
            }
        }
        JSONArray keys = new JSONObject(StandInServer.read("live/feedback.json")).getJSONArray("keys");
        for (int i = 0; field != null && i < keys.length(); i++) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                byte[] key = MessageDigest.getInstance("MD5").digest(keys.getString(i).getBytes(StandardCharsets.UTF_8));
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                JSONObject report = new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(field)), StandardCharsets.UTF_8));
                reports.add(report);
                StandInServer.sendJson(ex, new JSONObject().put("code", 0).put("msg", "ok"));
                return;
            } catch (Exception e) {
                // not this key
            }
        }
        StandInServer.send(ex, 400, "text/plain", "report does not decrypt".getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        StandInServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
}
