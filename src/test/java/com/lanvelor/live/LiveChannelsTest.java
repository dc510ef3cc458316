/*
 * Covers the live page and the full-screen player it opens: which hot channels and categories the
 * page shows, and what a click plays. It also checks how remote keys and typed numbers change
 * channel, how a down stream host leads to the next source or to the error screen, and what the
 * channel bar shows. Playback is checked by the player's current address, built from STREAM plus
 * the channel id. programmeAt fetches the same guide the app reads, so bar expectations follow the
 * real clock.
 */
package com.lanvelor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actiontv.tv.R;
import com.lanvelor.activity.NewVodHomeActivity;
import com.lanvelor.model.InitLiveDataEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;

import standin.LocalNetwork;

/** Live page, watching a channel, changing channel and the channel bar. */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelsTest extends LiveTvSupport {

    @Test
    public void livePageListsHotChannelsAndCategoriesAndAClickPlaysThatChannel() throws Exception {
        // Each hot channel and category label must appear as a whole line of the screen's text.
        for (String text : new String[]{"World News", "City News", "Movie Channel", "Family TV",
                "News", "Sports", "Movies", "Entertainment", "18+"}) {
            assertTrue(text, shown(text));
        }
        // the search, favourite and hot categories are not in the grid
        assertFalse(shown("Favorites"));
        assertFalse(shown("Hot"));

        click("Movie Channel");
        assertTrue(plays(STREAM + "301/index.m3u8"));
    }

    @Test
    public void aCategoryClickPlaysItsFirstChannel() throws Exception {
        click("Entertainment");
        // Entertainment's first channel is 501, so a category click plays that channel directly.
        assertTrue(plays(STREAM + "501/index.m3u8"));
    }

    @Test
    public void aCategoryWithNoChannelsOpensThePlayerOnTheDefaultChannel() throws Exception {
        // the server's list gains a category that has no channels, and the app reads the list again
        app.server.channels.getJSONArray("cate_info").put(new JSONObject().put("cateid", "128").put("classify", "Weather")
                .put("classify_cn", "Weather").put("classify_json", "{\"en\":\"Weather\"}").put("seq", 7).put("list", new JSONArray()));
        // Posting this event makes the app read the server's channel list again and pick up the
        // added category that has no channels.
        EventBus.getDefault().post(new InitLiveDataEvent(0));
        assertTrue(app.texts(), app.runUntil(() -> shown("Weather"), 30));
        click("Weather");
        // Having no channel of its own, Weather falls back to 501, the same channel the live tab
        // plays when nothing was watched.
        assertTrue(plays(STREAM + "501/index.m3u8"));
    }

    @Test
    public void theLiveTabPlaysTheDefaultChannelAndMovesToTheNextSourceWhenOneFails() throws Exception {
        // nothing watched yet: the default category's first channel; its first source is down
        System.setProperty(LocalNetwork.DOWN, "stream.tvservice.example");
        // The DOWN property marks the first stream host as failing; stopApp clears it after each
        // test.
        click(text(R.string.home_tab_cp0));
        // Playback must come from the second host, proving the player moved on to the next source.
        assertTrue(plays("http://stream2.tvservice.example/live/501/index.m3u8"));
    }

    @Test
    public void thePlayerRestoresTheLastChannelWatched() throws Exception {
        // The home screen is kept so its live tab can be clicked after the player activity closes.
        NewVodHomeActivity home = (NewVodHomeActivity) app.screen();
        watch("World News", "101");
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(plays(STREAM + "102/index.m3u8"));
        closeMenu();
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(app.screen().isFinishing());

        // back on the home screen, the live tab opens the player again, on that channel
        View player = app.screen().getWindow().getDecorView();
        click(home, text(R.string.home_tab_cp0));
        // Waits for a window other than the closed player's that shows the channel watched last,
        // then expects its stream.
        assertTrue(app.runUntil(() -> app.screen().getWindow().getDecorView() != player && shown("City News"), 60));
        assertTrue(plays(STREAM + "102/index.m3u8"));
    }

    @Test
    public void whenEverySourceFailsTheErrorScreenNamesTheChannel() throws Exception {
        // With the only first-source host down and no other source reachable for this channel,
        // every source fails.
        System.setProperty(LocalNetwork.DOWN, "stream.tvservice.example");
        click("City News");
        // The error screen names the channel as number, two spaces and name, and shows an error
        // code line.
        assertTrue(app.runUntil(() -> shown("102  City News"), 90));
        assertTrue(app.texts(), app.texts().contains("errorCode:1000-0kb|"));
    }

    @Test
    public void upDownDelAndATypedNumberChangeTheChannel() throws Exception {
        watch("World News", "101");
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(plays(STREAM + "102/index.m3u8"));
        closeMenu();
        press(KeyEvent.KEYCODE_DEL);
        assertTrue(plays(STREAM + "101/index.m3u8"));
        closeMenu();

        // The digits are taken in turn to form channel number 301.
        press(KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1);
        assertTrue(shown("301") && shown("Movie Channel"));
        assertTrue(plays(STREAM + "301/index.m3u8"));
        closeMenu();
        // a number typed while the channel bar (its guide loaded) is up, shortly before the bar's own
        // hide timer (wall clock) fires
        assertTrue(app.runUntil(() -> app.texts().contains("Current:"), 10));
        // The 4 s real-time sleep lands the next digits just before the bar's wall-clock hide
        // timer fires. A number typed then must still switch channel.
        Thread.sleep(4000);
        press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2);
        assertTrue(plays(STREAM + "102/index.m3u8"));
        closeMenu();

        // 999 matches no channel. The not-found message shows, then clears by itself, and the
        // player stays on 102.
        press(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9);
        assertTrue(app.texts(), shown("999") && shown(text(R.string.channel_Not_found)));
        assertTrue(app.runUntil(() -> !shown("999"), 30));
        assertEquals(STREAM + "102/index.m3u8", playing());
    }

    @Test
    public void upWrapsFromTheFirstChannelToTheLastAndDownStopsAtTheLast() throws Exception {
        watch("World News", "101");
        // UP from 101, the first channel, wraps to 501, the last.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(plays(STREAM + "501/index.m3u8"));
        closeMenu();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN at the last channel must do nothing. Running the app for a while gives any switch
        // time to happen before the check.
        app.run(3000);
        assertEquals(STREAM + "501/index.m3u8", playing());
    }

    @Test
    public void theChannelBarShowsNumberNameLogoAndTodaysProgrammes() throws Exception {
        click("World News");
        // "Current:" appears only once the bar's guide has loaded.
        assertTrue(app.runUntil(() -> app.texts().contains("Current:"), 60));
        long now = System.currentTimeMillis();
        // The expected programmes come from the same day's guide, looked up at the time read just
        // before.
        JSONObject[] onNow = programmeAt("worldnews", now);
        assertTrue(shown("101") && shown("World News"));
        assertTrue(app.texts(), shown("Current:" + onNow[0].getString("title")));
        assertTrue(app.texts(), shown("Next:" + (onNow[1] == null ? "--" : onNow[1].getString("title"))));
        long start = onNow[0].getLong("startTime");
        // Expected progress is the elapsed share of the programme, rounded. A 60-minute programme
        // 15 minutes in gives 25. The tolerance of 1 absorbs the gap between this read and the
        // app's.
        int progress = Math.round((now - start) * 100f / (onNow[0].getLong("endTime") - start));
        assertEquals(progress, ((ProgressBar) app.screen().findViewById(R.id.pb_playing)).getProgress(), 1);
        ImageView logo = app.screen().findViewById(R.id.iv_channel_logo);
        assertTrue(logo.getVisibility() == View.VISIBLE && logo.getDrawable() != null);
    }

    /** The programme on air at this time and the next one, from the channel's guide for today. */
    private static JSONObject[] programmeAt(String alias, long time) throws Exception {
        // Guide files are named by day in the Asia/Shanghai zone, so the file name follows that
        // zone rather than the device's.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        URL url = new URL("http://epg.tvservice.example/live/us/epg/" + alias + "/" + day.format(new Date(time)) + ".json");
        try (InputStream in = url.openStream()) {
            // The \A delimiter makes the scanner return the whole stream as one token.
            JSONArray list = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next())
                    .getJSONArray("epgList");
            for (int i = 0; i < list.length(); i++) {
                // Start is inclusive and end exclusive. optJSONObject gives null when this is the
                // day's last programme, which the caller expects to see as "--".
                if (list.getJSONObject(i).getLong("startTime") <= time && time < list.getJSONObject(i).getLong("endTime")) {
                    return new JSONObject[]{list.getJSONObject(i), list.optJSONObject(i + 1)};
                }
            }
        }
        // Reached only when no programme of the day's guide covers the given time.
        throw new AssertionError("no programme at " + time);
    }
}
