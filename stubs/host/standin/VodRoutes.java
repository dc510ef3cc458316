/*
 * Stand-in for the VOD servers: the VOD API that com.lanvelor.util.HttpClient calls
 * (video/api/getFilterDetail, getFilterinfo, getDramaList, getDramaData, queryDramaList,
 * searchDramaListV2, getDramaDetail, incrPlayCount) and the image and media hosts (posters,
 * fanart, thumbnails, episode files; LiveRoutes takes the problem reports). It works over
 * data/vod: catalog.json (the sections, i.e. cpIds, and the filter groups) and dramas.json (films
 * and series). A section's categories are "All" plus one per genre its dramas have; pages, filters
 * and search results are computed from each request. API requests carry one form field "content":
 * the URL-encoded ifc_encrypt of the signed JSON parameters; replies are {code, data} with data the
 * ifc_encrypt of the JSON answer.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class VodRoutes implements StandInServer.Route {
    public static final String IMAGES = "http://img.vod.example";
    public static final String MEDIA = "http://media.vod.example";
    private static final Pattern EPISODE = Pattern.compile("/vod/(\\d+)/s(\\d+)e(\\d+)\\.mkv");
    private static final Pattern THUMB = Pattern.compile("/thumbs/(\\d+)/s(\\d+)e(\\d+)/(\\d+)\\.jpg");
    private static final Pattern POSTER = Pattern.compile("/(poster|fanart|backdrop)/(\\d+)\\.png");

    private final JSONArray sections;
    private final JSONArray filters;
    private final List<JSONObject> dramas = new ArrayList<>();
    /** Plays counted per contentId by incrPlayCount. */
    public final Map<String, Integer> playCounts = new ConcurrentHashMap<>();
    /** The API calls received, in order, each "call?param=value&...". */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public VodRoutes(StandInServer server) throws IOException, JSONException {
        JSONObject catalog = new JSONObject(StandInServer.read("vod/catalog.json"));
        sections = catalog.getJSONArray("sections");
        filters = catalog.getJSONArray("filters");
        JSONArray all = new JSONArray(StandInServer.read("vod/dramas.json"));
        for (int i = 0; i < all.length(); i++) {
            dramas.add(all.getJSONObject(i));
        }
    }

    @Override
    public boolean serve(HttpExchange ex, String host, String path, Map<String, String> query, byte[] body)
            throws IOException, JSONException {
        int api = path.indexOf("/video/api/");
        if (api >= 0) {
            api(ex, path.substring(api + "/video/api/".length()), form(body).get("content"));
            return true;
        }
        String name = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        Matcher m;
        if (IMAGES.endsWith("//" + name) && ((m = POSTER.matcher(path)).matches() && drama(Integer.parseInt(m.group(2))) != null
                || (m = THUMB.matcher(path)).matches() && video(m) != null)) {
            StandInServer.send(ex, 200, "image/png", bytes("vod/image.png"));
            return true;
        }
        if (MEDIA.endsWith("//" + name) && (m = EPISODE.matcher(path)).matches() && video(m) != null) {
            StandInServer.send(ex, 200, "video/x-matroska", bytes("vod/episode.mkv"));
            return true;
        }
        return false;
    }

    private void api(HttpExchange ex, String call, String content) throws IOException, JSONException {
        JSONObject params = new JSONObject();
        if (content != null) {
            String plain = HostCrypto.decrypt(URLDecoder.decode(content, "UTF-8"), false);
            if (plain == null) {
                StandInServer.send(ex, 400, "text/plain", "content does not decrypt".getBytes(StandardCharsets.UTF_8));
                return;
            }
            params = new JSONObject(plain);
        }
        StringBuilder logged = new StringBuilder(call);
        for (String key : new String[]{"cpId", "cpid", "operationTagIds", "contentId", "englishName", "premiered",
                "country", "genres", "features", "pageNo", "pageSize"}) {
            if (params.has(key)) {
                logged.append(logged.indexOf("?") < 0 ? '?' : '&').append(key).append('=').append(params.getString(key));
            }
        }
        calls.add(logged.toString());
        Object answer;
        switch (call) {
            case "getFilterDetail":
                answer = home(params.getInt("cpId"));
                break;
            case "getFilterinfo":
                answer = categories(params.getInt("cpId"));
                break;
            case "getDramaList":
                answer = page(tagged(params.getInt("operationTagIds")), params);
                break;
            case "getDramaData":
                answer = filterGroups();
                break;
            case "queryDramaList":
                answer = page(filtered(params), params);
                break;
            case "searchDramaListV2":
                answer = search(params);
                break;
            case "getDramaDetail":
                answer = detail(params.getInt("contentId"));
                break;
            case "incrPlayCount":
                answer = JSONObject.quote("" + playCounts.merge(params.getString("contentId"), 1, Integer::sum));
                break;
            default:
                answer = null;
        }
        JSONObject reply = answer == null ? new JSONObject().put("code", 1).put("msg", "no such call or item: " + call)
                : new JSONObject().put("code", 0).put("data", HostCrypto.encrypt(answer.toString(), false));
        StandInServer.sendJson(ex, reply);
    }

    // ---- sections, categories, pages

    /** The section's dramas in data order. */
    private List<JSONObject> inSection(int cpId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : dramas) {
            if (d.optInt("cp") == cpId) {
                list.add(d);
            }
        }
        return list;
    }

    private JSONObject section(int cpId) throws JSONException {
        for (int i = 0; i < sections.length(); i++) {
            if (sections.getJSONObject(i).getInt("cpId") == cpId) {
                return sections.getJSONObject(i);
            }
        }
        return null;
    }

    /** Genre mcodes in filter order, with their titles. */
    private JSONArray genreOptions() throws JSONException {
        return filters.getJSONObject(2).getJSONArray("options");
    }

    /** "All" (tag cpId*100) and one category per genre that the section's dramas have (cpId*100 + n). */
    private JSONArray categories(int cpId) throws JSONException {
        JSONObject section = section(cpId);
        if (section == null) {
            return null;
        }
        JSONArray list = new JSONArray();
        list.put(category(cpId, 0, "All", new JSONObject().put("en", "All").put("zh", "全部").toString()));
        JSONArray genres = genreOptions();
        for (int g = 0; g < genres.length(); g++) {
            if (!tagged(cpId * 100 + g + 1).isEmpty()) {
                String title = genres.getJSONArray(g).getString(1);
                list.put(category(cpId, g + 1, title, new JSONObject().put("en", title).put("zh", title).toString()));
            }
        }
        return list;
    }

    private JSONObject category(int cpId, int n, String name, String title) throws JSONException {
        List<JSONObject> list = tagged(cpId * 100 + n);
        return new JSONObject().put("cpId", cpId).put("id", cpId * 100 + n).put("operationTagId", cpId * 100 + n)
                .put("name", name).put("operationTagName", name).put("operationTagTitle", title)
                .put("enable", true).put("seq", n).put("position", n).put("tagType", 1)
                .put("picUrl", list.isEmpty() ? "" : IMAGES + "/poster/" + list.get(0).getInt("id") + ".png");
    }

    /** The dramas of an operation tag: cpId*100 is the whole section, cpId*100+n its n-th genre. */
    private List<JSONObject> tagged(int tagId) throws JSONException {
        List<JSONObject> list = inSection(tagId / 100);
        if (tagId % 100 == 0) {
            return list;
        }
        String genre = genreOptions().getJSONArray(tagId % 100 - 1).getString(0);
        list.removeIf(d -> !contains(d.optJSONArray("genres"), genre));
        return list;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** One page of the list, as LoadMoreVodBean. */
    private JSONObject page(List<JSONObject> list, JSONObject params) throws JSONException {
        int pageNo = Math.max(1, params.optInt("pageNo", 1));
        int pageSize = Math.max(1, params.optInt("pageSize", 50));
        int pageCount = (list.size() + pageSize - 1) / pageSize;
        JSONArray items = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(list.size(), pageNo * pageSize); i++) {
            items.put(info(list.get(i)));
        }
        return new JSONObject().put("items", items).put("itemCount", list.size()).put("pageCount", pageCount)
                .put("pageIndex", pageNo).put("hasNext", pageNo < pageCount);
    }

    /** The home page of a section, as HomeVodBean. */
    private JSONObject home(int cpId) throws JSONException {
        JSONArray categories = categories(cpId);
        if (categories == null) {
            return null;
        }
        List<JSONObject> list = inSection(cpId);
        List<JSONObject> best = new ArrayList<>(list);
        best.sort(Comparator.comparingDouble((JSONObject d) -> -Double.parseDouble(d.optString("rating"))));
        List<JSONObject> newest = new ArrayList<>(list);
        newest.sort(Comparator.comparingInt((JSONObject d) -> -d.optInt("year")));
        JSONArray groups = new JSONArray();
        for (int i = 1; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            groups.put(new JSONObject().put("cpId", cpId).put("operationTagId", c.getInt("operationTagId"))
                    .put("operationTagName", c.getString("operationTagName"))
                    .put("operationTagTitle", c.getString("operationTagTitle")).put("picUrl", c.getString("picUrl"))
                    .put("dramas", infos(tagged(c.getInt("operationTagId")), 12)));
        }
        return new JSONObject().put("firstDramas", infos(best, 2)).put("lastDramas", infos(newest, 8))
                .put("filterInfos", categories).put("filterDramas", groups);
    }

    private JSONArray infos(List<JSONObject> list, int max) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < Math.min(max, list.size()); i++) {
            array.put(info(list.get(i)));
        }
        return array;
    }

    /** A drama as NewDramaInfo. */
    private JSONObject info(JSONObject d) throws JSONException {
        int id = d.getInt("id");
        JSONArray features = d.getJSONArray("features");
        return new JSONObject().put("contentId", id).put("id", id).put("name", d.getString("name"))
                .put("albumTitle", new JSONArray().put(new JSONObject().put("locale", "en").put("str", d.getString("name"))).toString())
                .put("posterpath", IMAGES + "/poster/" + id + ".png").put("fanartpath", IMAGES + "/fanart/" + id + ".png")
                .put("type", d.has("seasons") ? 2 : 1).put("rating", d.getString("rating"))
                .put("resolution", contains(features, "4k") ? 2160 : 1080).put("have_4k", contains(features, "4k") ? 1 : 0)
                .put("dolby", contains(features, "dolby") ? 1 : 0).put("msub", contains(features, "subtitles") ? 1 : 0)
                .put("mtrack", contains(features, "dolby") ? 1 : 0).put("is3d", 0);
    }

    // ---- filter

    /** The four filter groups (premiered, country, genres, features), each led by "All" (-1), as FilterDataBean. */
    private JSONArray filterGroups() throws JSONException {
        JSONArray groups = new JSONArray();
        for (int i = 0; i < filters.length(); i++) {
            JSONObject f = filters.getJSONObject(i);
            JSONArray options = new JSONArray().put(option(i * 100, "-1", "All", i + 1));
            for (int o = 0; o < f.getJSONArray("options").length(); o++) {
                JSONArray opt = f.getJSONArray("options").getJSONArray(o);
                options.put(option(i * 100 + o + 1, opt.getString(0), opt.getString(1), i + 1));
            }
            groups.put(new JSONObject().put("id", i + 1).put("mcode", f.getString("mcode")).put("parentid", 0)
                    .put("sort", i).put("title", f.getString("title")).put("dramaData", options));
        }
        return groups;
    }

    private static JSONObject option(int id, String mcode, String title, int parent) throws JSONException {
        return new JSONObject().put("id", id).put("mcode", mcode).put("title", title).put("parentid", parent).put("sort", id % 100);
    }

    /** The section's dramas (all sections when cpid is 0) that match every chosen filter; "-1" is not chosen. */
    private List<JSONObject> filtered(JSONObject params) throws JSONException {
        int cpId = params.optInt("cpid", 0);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : dramas) {
            String year = params.optString("premiered", "-1");
            String country = params.optString("country", "-1");
            String genre = params.optString("genres", "-1");
            String feature = params.optString("features", "-1");
            if ((cpId == 0 || d.getInt("cp") == cpId)
                    && (year.equals("-1") || year.equals("" + d.getInt("year")))
                    && (country.equals("-1") || country.equals(d.getString("country")))
                    && (genre.equals("-1") || contains(d.getJSONArray("genres"), genre))
                    && (feature.equals("-1") || contains(d.getJSONArray("features"), feature))) {
                list.add(d);
            }
        }
        return list;
    }

    // ---- search

    /**
     * One group per section that has dramas (SearchDataBean), each with its page of dramas whose name
     * contains the keyword; groups with more matches first, then in section order.
     */
    private JSONArray search(JSONObject params) throws JSONException {
        String keyword = params.optString("englishName").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> groups = new ArrayList<>();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject s = sections.getJSONObject(i);
            List<JSONObject> found = inSection(s.getInt("cpId"));
            if (found.isEmpty()) {
                continue;
            }
            found.removeIf(d -> keyword.isEmpty() || !d.optString("name").toLowerCase(Locale.ROOT).contains(keyword));
            JSONObject page = page(found, params);
            groups.add(new JSONObject().put("cpId", s.getInt("cpId")).put("name", s.getJSONObject("title").getString("en"))
                    .put("operationTitle", s.getJSONObject("title").toString()).put("sort", i)
                    .put("count", found.size()).put("dramaVo", page.getJSONArray("items")));
        }
        groups.sort(Comparator.comparingInt((JSONObject g) -> -g.optInt("count")).thenComparingInt(g -> g.optInt("sort")));
        return new JSONArray(groups);
    }

    // ---- detail, media, images

    private JSONObject drama(int id) {
        for (JSONObject d : dramas) {
            if (d.optInt("id") == id) {
                return d;
            }
        }
        return null;
    }

    /** The episode a media or thumbnail path names, or null. */
    private JSONObject video(Matcher m) throws JSONException {
        JSONObject d = drama(Integer.parseInt(m.group(1)));
        if (d == null) {
            return null;
        }
        int season = Integer.parseInt(m.group(2));
        int episode = Integer.parseInt(m.group(3));
        JSONArray seasons = d.optJSONArray("seasons");
        boolean exists = seasons == null ? season == 1 && episode == 1
                : season >= 1 && season <= seasons.length() && episode >= 1 && episode <= seasons.getInt(season - 1);
        return exists ? d : null;
    }

    /** DramaDetailBean: texts, images, up to ten recommendations of the same section sharing a genre, the videos. */
    private JSONObject detail(int id) throws JSONException {
        JSONObject d = drama(id);
        if (d == null) {
            return null;
        }
        JSONObject info = info(d);
        StringBuilder genres = new StringBuilder();
        JSONArray options = genreOptions();
        for (int g = 0; g < options.length(); g++) {
            if (contains(d.getJSONArray("genres"), options.getJSONArray(g).getString(0))) {
                genres.append(genres.length() > 0 ? ", " : "").append(options.getJSONArray(g).getString(1));
            }
        }
        JSONArray recommended = new JSONArray();
        for (JSONObject other : inSection(d.getInt("cp"))) {
            if (recommended.length() < 10 && other != d && shareGenre(d, other)) {
                recommended.put(info(other));
            }
        }
        JSONArray videos = new JSONArray();
        JSONArray seasons = d.optJSONArray("seasons");
        for (int s = 1; s <= (seasons == null ? 1 : seasons.length()); s++) {
            for (int e = 1; e <= (seasons == null ? 1 : seasons.getInt(s - 1)); e++) {
                String item = id + "/s" + s + "e" + e;
                videos.put(new JSONObject().put("season", s).put("episode", e).put("type", info.getInt("type"))
                        .put("p2purl", MEDIA + "/vod/" + item + ".mkv").put("thumbs", IMAGES + "/thumbs/" + item));
            }
        }
        return new JSONObject().put("albumTitle", info.getString("albumTitle")).put("name", d.getString("name"))
                .put("backgroundImg", d.optBoolean("backdrop") ? IMAGES + "/backdrop/" + id + ".png" : "")
                .put("posterpath", info.getString("posterpath")).put("fanartpath", info.getString("fanartpath"))
                .put("plot", d.getString("plot")).put("premiered", "" + d.getInt("year"))
                .put("duration", d.getInt("minutes")).put("dolby", info.getInt("dolby"))
                .put("director", d.getString("director")).put("genres", genres.toString()).put("labels", genres.toString())
                .put("actors", d.getString("actors")).put("rating", d.getString("rating"))
                .put("dramaVos", recommended).put("videoInfos", videos);
    }

    private static boolean shareGenre(JSONObject a, JSONObject b) throws JSONException {
        for (int i = 0; i < a.getJSONArray("genres").length(); i++) {
            if (contains(b.getJSONArray("genres"), a.getJSONArray("genres").getString(i))) {
                return true;
            }
        }
        return false;
    }

    // ---- helpers

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> map = new java.util.HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] bytes(String name) throws IOException {
        return Files.readAllBytes(new File(StandInServer.DATA, name).toPath());
    }
}
