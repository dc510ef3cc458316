/*
 * Opens the VOD player, usually from the home or a series' detail screen, and checks playback
 * through the ExoPlayer instance held by its PlayerView. The checks cover the current media URI
 * and readiness, moving on to the next episode, saved history, the options menu, the thumbnail
 * strip and problem reports. play() deletes the series' history first, so each of those tests
 * starts with nothing saved. playing() turns player state into one string that can be compared.
 * Long waits such as app.run(61000) or runUntil(..., 120) let media play through in the app's
 * time, so that history saves and episode ends happen.
 */
package com.lanvelor.vod;

import standin.StartApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanvelor.R;
import com.lanvelor.activity.NewFilmDetailActivity;
import com.lanvelor.activity.VodPlayerActivity;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.DramaHistory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.core.history.HistoryManager;
import standin.LiveRoutes;

/** Job 8: the VOD player. */
public class VodPlayerTest extends VodSupport {
    /**
     * Base address of series 1066's media. Episode files are appended to it as
     * s<season>e<episode>.mkv, for example s2e1.mkv.
     */
    private static final String MEDIA = "http://media.vod.example/vod/1066/";

    private Player player() {
        // Only usable while a VodPlayerActivity is in front. On another screen the lookup gives
        // null and getPlayer() throws.
        return ((PlayerView) app.screen().findViewById(R.id.player_view)).getPlayer();
    }

    private String playing() {
        // The screen type is checked first, so that polling through runUntil during a screen
        // change yields "" instead of throwing.
        Player player = app.screen() instanceof VodPlayerActivity ? player() : null;
        // Gives the URI alone only in STATE_READY, so equality with a bare URI means that media is
        // both loaded and ready. Otherwise " not ready" is appended.
        return player == null || player.getCurrentMediaItem() == null ? ""
                : player.getCurrentMediaItem().playbackProperties.uri + (player.getPlaybackState() == Player.STATE_READY ? "" : " not ready");
    }

    /** From the VOD home: plays the episode at this place of the series' first episode page. */
    private Activity play(int episode) throws InterruptedException {
        // Clears series 1066's history so the detail screen has no saved place to resume from.
        HistoryManager.getInstance().delete(1066);
        Activity detail = openSeries("Winter Frontier");
        // The episode list is zero-based: position 5 plays the sixth episode, s1e6.mkv.
        click(((RecyclerView) detail.findViewById(R.id.drama_episode_view)).getLayoutManager().findViewByPosition(episode));
        await(VodPlayerActivity.class, null);
        return detail;
    }

    @Test
    public void anEpisodePlaysGoesOnToTheNextAndResumesWhereItWasLeft() throws Exception {
        Activity detail = play(5);
        assertTrue(app.runUntil(() -> playing().equals(MEDIA + "s1e6.mkv"), 20));
        // The episode label reads as season - episode.
        assertTrue(shown("1 - 6"));

        // history every minute
        app.run(61000);
        // After 61 s of play the once-a-minute save has run once. The 55–65 s window allows for
        // time spent starting up.
        DramaHistory history = HistoryManager.getInstance().findByDramaId(1066);
        assertEquals(6, history.getNum());
        assertTrue(history.getSeek() + " s", history.getSeek() >= 55 && history.getSeek() <= 65);

        // at its end the next in the queue, the second season's first
        assertTrue(app.runUntil(() -> playing().equals(MEDIA + "s2e1.mkv"), 120));
        assertTrue(shown("2 - 1"));
        // Plays 20 s into s2e1, so the position saved on leaving falls within 15–25 s.
        app.run(20000);

        // BACK twice leaves, and leaving saves where it was
        press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK);
        assertTrue(app.screen().isFinishing());
        // back() runs the player's pause, stop and destroy, which is where leaving saves the
        // position, then resumes the detail screen.
        back(detail);
        history = HistoryManager.getInstance().findByDramaId(1066);
        assertEquals(2, history.getSeason());
        assertEquals(1, history.getNum());
        assertTrue(history.getSeek() + " s", history.getSeek() >= 15 && history.getSeek() <= 25);
        // seek is in seconds. The resumed position below is in milliseconds, hence the 1000L
        // factor.
        int seek = history.getSeek();

        // The detail's play button must resume from the saved history rather than from the first
        // episode.
        click(detail.findViewById(R.id.play_button));
        await(VodPlayerActivity.class, null);
        assertTrue(app.runUntil(() -> playing().equals(MEDIA + "s2e1.mkv"), 20));
        assertTrue(player().getCurrentPosition() >= seek * 1000L);
    }

    @Test
    public void aFilmClosesAtItsEndAndStartsOverNextTime() throws Exception {
        HistoryManager.getInstance().delete(1003);
        tab(2);
        assertTrue(app.runUntil(() -> shown("Harbour Promise"), 20));
        click("Harbour Promise");
        // Waits for the film's description, which shows that the detail screen has loaded.
        await(NewFilmDetailActivity.class, "Harbour Promise: a story of scifi and comedy.");
        click(app.screen().findViewById(R.id.play_button));
        await(VodPlayerActivity.class, null);
        assertTrue(app.runUntil(() -> playing().equals("http://media.vod.example/vod/1003/s1e1.mkv"), 20));
        // A film has no next item, so the player finishes at its end. The 170 allows the whole
        // film to play through.
        assertTrue(app.runUntil(() -> app.screen().isFinishing(), 170));
        DramaHistory history = HistoryManager.getInstance().findByDramaId(1003);
        assertEquals(1, history.getNum());
        // Episode 1 saved with seek 0 is what makes the next play start over.
        assertEquals(0, history.getSeek());
    }

    @Test
    public void theMenuChoosesEpisodeSubtitlesAudioSpeedAndRatio() throws Exception {
        play(0);
        assertTrue(app.runUntil(() -> playing().equals(MEDIA + "s1e1.mkv"), 20));
        press(KeyEvent.KEYCODE_MENU);
        // The menu is a PopupWindow, taken here as the latest popup Robolectric recorded.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SimpleExoPlayer player = (SimpleExoPlayer) player();

        // This is the menu overload of tab(): focusing a menu tab fills the menu list with that
        // tab's choices.
        tab(menu, R.id.source);
        click(StartApp.find(menu, "Spanish"));
        assertEquals("es", selected(player, C.TRACK_TYPE_TEXT));
        click(StartApp.find(menu, app.screen().getString(R.string.subtitle_none)));
        // Choosing no subtitles hides the subtitle view, and a second later playback must still be
        // READY.
        assertEquals(View.GONE, ((PlayerView) app.screen().findViewById(R.id.player_view)).getSubtitleView().getVisibility());
        app.run(1000);
        assertEquals(Player.STATE_READY, player.getPlaybackState());

        tab(menu, R.id.playrate);
        click(StartApp.find(menu, "1.5x"));
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0.001);
        tab(menu, R.id.ratio);
        click(StartApp.find(menu, "16:9"));
        // The 16:9 choice maps to the FIXED_WIDTH resize mode.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, ((PlayerView) app.screen().findViewById(R.id.player_view)).getResizeMode());

        // the second season's third episode
        tab(menu, R.id.episode);
        // Position 8 of the episode menu is season 2 episode 3, as the URI and label checks that
        // follow confirm.
        click(((RecyclerView) menu.findViewById(R.id.menu_list)).getLayoutManager().findViewByPosition(8));
        assertTrue(app.runUntil(() -> playing().equals(MEDIA + "s2e3.mkv"), 20));
        assertTrue(shown("2 - 3"));

        // the audio choice goes to the player (which has no decoder for it here)
        tab(menu, R.id.audio);
        click(StartApp.find(menu, "Spanish"));
        // Reads the track selector's parameters rather than a playing track, because no audio
        // decoder plays the chosen track here.
        DefaultTrackSelector tracks = (DefaultTrackSelector) ((SimpleExoPlayer) player()).getTrackSelector();
        MappingTrackSelector.MappedTrackInfo mapped = tracks.getCurrentMappedTrackInfo();
        int audio = 0;
        // Finds the index of the audio renderer, since selection overrides are kept for each
        // renderer.
        while (mapped.getRendererType(audio) != C.TRACK_TYPE_AUDIO) {
            audio++;
        }
        // The override on the audio renderer's groups must point at group index 1.
        assertEquals(1, tracks.getParameters().getSelectionOverride(audio, mapped.getTrackGroups(audio)).groupIndex);
    }

    @Test
    public void theThumbnailStripSeeksAndAProblemIsReported() throws Exception {
        play(0);
        // Waits until playback is at least 31 s in, so that the ten-second thumbnail steps land on
        // known times.
        assertTrue(app.runUntil(() -> playing().equals(MEDIA + "s1e1.mkv") && player().getCurrentPosition() >= 31000, 60));
        // any arrow shows the controls with the strip of ten-second thumbnails; RIGHT steps on
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, app.screen().findViewById(R.id.cover_layout).getVisibility());
        // From past 31 s, two RIGHT steps show 00:50. A second later the actual position must be
        // between 50 s and 52 s.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("00:50", ((TextView) app.screen().findViewById(R.id.time_text)).getText().toString());
        app.run(1000);
        long position = player().getCurrentPosition();
        assertTrue(position + " ms", position >= 50000 && position < 52000);
        // a click on a thumbnail does no more than the keys
        click(((RecyclerView) app.screen().findViewById(R.id.cover_recycler)).getLayoutManager().findViewByPosition(7));

        // report a problem: the stand-in gets it, a second within five minutes is refused
        click(app.screen().findViewById(R.id.btn_report));
        click(app.screen().getString(R.string.report_video_error));
        // The reports the test server's LiveRoutes has received, in arrival order.
        List<JSONObject> reports = app.server.route(LiveRoutes.class).reports;
        assertTrue(app.runUntil(() -> reports.size() == 1, 10));
        JSONObject report = reports.get(0);
        // The video-error report carries exceptionId "1", together with the programme, season and
        // episode that are playing.
        assertEquals("1", report.getString("exceptionId"));
        assertEquals(1066, report.getInt("programId"));
        assertEquals(1, report.getInt("season"));
        assertEquals(1, report.getInt("episode"));
        click(app.screen().findViewById(R.id.btn_report));
        click(app.screen().getString(R.string.report_ui));
        // A second report within five minutes is refused with a toast, and the server still holds
        // one report.
        assertEquals(app.screen().getString(R.string.feedback_error), toast());
        assertEquals(1, reports.size());

        // the episode label's hide timer leaves work the other views posted alone
        boolean[] ran = {false};
        // The task is posted on the player view, not the episode label, to show that the label's
        // hide timer does not remove it.
        app.screen().findViewById(R.id.player_view).postDelayed(() -> ran[0] = true, 500);
        app.screen().findViewById(R.id.episode_num_text).setVisibility(View.VISIBLE);
        app.run(1000);
        // Within the 1000 ms run, the task posted with a 500 ms delay must have run.
        assertTrue(ran[0]);
    }

    @Test
    public void aStreamWithoutLanguageTagsPlays() throws Exception {
        // as the live player hands over a catch-up programme: an address alone
        DramaDetailBean.VideoInfosDTO video = new DramaDetailBean.VideoInfosDTO();
        // Only the stream address is set: the info has no languages, seasons or episodes.
        video.setP2purl("http://stream.tvservice.example/live/101/index.m3u8");
        // The player is opened directly with the videoInfo extra rather than from the home.
        app.open(new Intent(home, VodPlayerActivity.class).putExtra("videoInfo", video));
        assertTrue(app.runUntil(() -> playing().equals(video.getP2purl()), 20));
    }

    /** Focuses a tab of the menu, which lists its choices. */
    private void tab(View menu, int id) throws InterruptedException {
        // The 500 ms run after the focus moves gives the menu list time to fill.
        menu.findViewById(id).requestFocus();
        app.run(500);
    }

    /** The language of the track the player plays of this type. */
    private static String selected(SimpleExoPlayer player, int type) {
        // Returns the language of the first format of the first renderer that has this track type
        // and a selection, or null if there is none.
        for (int i = 0; i < player.getRendererCount(); i++) {
            if (player.getRendererType(i) == type && player.getCurrentTrackSelections().get(i) != null) {
                return player.getCurrentTrackSelections().get(i).getFormat(0).language;
            }
        }
        return null;
    }
}
