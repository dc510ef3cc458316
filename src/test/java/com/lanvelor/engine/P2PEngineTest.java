package com.lanvelor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanvelor.R;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.activity.NewVodHomeActivity;
import com.lanvelor.activity.VodPlayerActivity;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.PlayerManager;
import com.lanvelor.view.NetSpeedBigView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.StartApp;

/** The P2P engines: tvbus live sources on their cores, ForceTV p2p:// episodes. */
@RunWith(RobolectricTestRunner.class)
public class P2PEngineTest {
    private final StartApp app = new StartApp();

    @After
    public void tearDown() {
        app.stop();
        newProcess();
    }

    @Before
    public void newProcess() {
        // as in a new process: no player yet, and the next start builds the channel lists again
        PlayerManager.getInstance().release();
        StartApp.newProcess();
    }

    @Test
    public void aTvbusSourcePlaysFromItsCoreUntilTheChannelChanges() throws Exception {
        openSports();
        assertTrue(app.runUntil(() -> playing("http://127.0.0.1:8902/sportsone"), 30));
        // the core's download rate (bytes/s) is shown in kB/s
        String speed = 524288 / 1000 + app.screen().getString(R.string.netSpeedUnit);
        assertTrue(app.runUntil(() -> speed.equals(((NetSpeedBigView) app.screen().findViewById(R.id.netSpeedView)).getText()), 10));

        // the next channel (an http source) stops core 2, which leaves the channel
        app.screen().onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(app.runUntil(() -> source() != null && !source().startsWith("http://127.0.0.1:8902/"), 30));
        // A 404 on the core's port shows that the channel is no longer served.
        assertTrue(app.runUntil(() -> status("http://127.0.0.1:8902/sportsone") == 404, 10));
    }

    @Test
    public void authErrorsAndAZeroRateMoveToTheNextSourceAndPlainTvbusTakesTheChannelType() throws Exception {
        // Channel 201 gets type 2 and four tvbus2 sources. Channel 202 gets type 3 and one plain
        // tvbus source.
        sources("201", "2", "tvbus2://expired", "tvbus2://foreign", "tvbus2://nopeers", "tvbus2://sportsone");
        sources("202", "3", "tvbus://sportsone");
        openSports();
        // -203 and -204 from onInited: a message each and at once the next source
        assertTrue(app.runUntil(() -> PlayerManager.getInstance().getPathPos() == 2, 10));
        // The wait is timed from the moment the no-peers source at position 2 is reached.
        long zeroRateFrom = SystemClock.uptimeMillis();
        assertTrue(ShadowToast.showedToast(AppConstants.ErrorMessages.error203Message));
        assertTrue(ShadowToast.showedToast(AppConstants.ErrorMessages.error204Message));
        // no peers: the core reports a download rate of 0, and after 5 s the last source is played
        assertTrue(app.runUntil(() -> PlayerManager.getInstance().getPathPos() == 3, 10));
        long waited = SystemClock.uptimeMillis() - zeroRateFrom;
        // The 5 s switch is checked with slack, anywhere from 4500 to 7500 ms.
        assertTrue("switched after " + waited + " ms", waited >= 4500 && waited <= 7500);
        assertTrue(app.runUntil(() -> playing("http://127.0.0.1:8902/sportsone"), 30));

        // a plain tvbus source is started on the core of the channel's type (3)
        app.screen().onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // Port 8903 belongs to core 3, the type that was set for channel 202.
        assertTrue(app.runUntil(() -> playing("http://127.0.0.1:8903/sportsone"), 30));
    }

    @Test
    public void aSourceNamingNoKnownCoreMovesToTheNextSource() throws Exception {
        // tvbusx names no core, so source 0 is skipped and the tvbus2 source plays.
        sources("201", "2", "tvbusx://sportsone", "tvbus2://sportsone");
        openSports();
        assertTrue(app.runUntil(() -> playing("http://127.0.0.1:8902/sportsone"), 30));
    }

    @Test
    public void aP2pEpisodePlaysThroughForceTvWithTheEnginesSpeed() throws Exception {
        openEpisode("p2p://vod.p2p.example/1001");
        // ForceTV serves the episode on port 9906, with the last segment of the p2p URL as the
        // path.
        assertTrue(app.runUntil(() -> playing("http://127.0.0.1:9906/1001"), 30));
        // query_chan_info's download_flowkbps (4000) shown in kB/s while loading
        assertEquals("500" + app.screen().getString(R.string.speed_descript), speedText());
        assertTrue(app.runUntil(() -> app.screen().findViewById(R.id.loading_layout).getVisibility() == View.GONE, 5));
    }

    @Test
    public void aChannelTheEngineCannotQueryCountsAsNoTrafficAndKeepsLoading() throws Exception {
        openEpisode("p2p://vod.p2p.example/404");
        String unit = app.screen().getString(R.string.speed_descript);
        // Waits for the first speed text to appear before sampling it.
        assertTrue(app.runUntil(() -> speedText().endsWith(unit), 10));
        // Six samples, 500 apart, must all fall in 80..179, and loading must still be showing
        // afterwards.
        for (int i = 0; i < 6; i++) {
            // no statistics count as 0 kbps, which the screen shows as a random 80..179
            int shown = Integer.parseInt(speedText().replace(unit, ""));
            assertTrue(speedText(), shown >= 80 && shown <= 179);
            app.run(500);
        }
        assertEquals(View.VISIBLE, app.screen().findViewById(R.id.loading_layout).getVisibility());
    }

    /** From the start to the live player on the first channel of Sports (201), as a user picks it. */
    private void openSports() throws Exception {
        app.launch();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity, 60));
        View sports = StartApp.find(app.screen().getWindow().getDecorView(), "Sports");
        // Climbs from the label up to the clickable view that holds it.
        while (!sports.isClickable()) {
            sports = (View) sports.getParent();
        }
        sports.performClick();
        assertTrue(app.runUntil(() -> app.screen() instanceof FullScreenPlayerActivity, 10));
    }

    /** From the start, an episode with this p2p URL opened in the VOD player as the detail screen does. */
    private void openEpisode(String p2pUrl) throws Exception {
        app.launch();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity, 60));
        // Only the p2p URL is set on the episode, and every other field keeps its default.
        DramaDetailBean.VideoInfosDTO episode = new DramaDetailBean.VideoInfosDTO();
        episode.setP2purl(p2pUrl);
        app.open(new Intent(app.screen(), VodPlayerActivity.class).putExtra("videoInfo", episode));
    }

    private Player player() {
        // The VOD player and the live player give their PlayerView different ids.
        int id = app.screen() instanceof VodPlayerActivity ? R.id.player_view : R.id.exoPlayerView;
        return ((PlayerView) app.screen().findViewById(id)).getPlayer();
    }

    /** The URL the screen's player plays from. */
    private String source() {
        Player player = player();
        // null while there is no player or no media item, so callers may poll before playback
        // starts.
        return player == null || player.getCurrentMediaItem() == null ? null
                : player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private boolean playing(String url) {
        // Counts only READY on the expected URL. Buffering, or any other source, does not count.
        return url.equals(source()) && player().getPlaybackState() == Player.STATE_READY;
    }

    private String speedText() {
        return ((TextView) app.screen().findViewById(R.id.buffer_speed)).getText().toString();
    }

    /** Gives a channel of the server stand-in's list these sources and this type. */
    private void sources(String id, String type, String... paths) throws Exception {
        JSONArray urls = new JSONArray();
        for (String path : paths) {
            urls.put(new JSONObject().put("path", path));
        }
        JSONArray channels = app.server.channels.getJSONArray("tv_info");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("id").equals(id)) {
                // "url" holds the sources as JSON text, not as a JSON array.
                channels.getJSONObject(i).put("type", type).put("url", urls.toString());
            }
        }
    }

    private static int status(String url) {
        try {
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (Exception e) {
            // -1 stands for any failure to connect, which no HTTP status can be.
            return -1;
        }
    }

}
