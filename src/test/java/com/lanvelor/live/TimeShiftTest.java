/*
 * Tests time-shift playback along the player's EPG bar. LEFT and RIGHT step the start minute, and
 * each step sends a request, recorded by the server route with channel id and start time. The
 * player then plays an address from the time-shift host. The tests also cover pausing, confirming
 * a return to live, loading earlier days when the bar's strip reaches its oldest minute, and a
 * channel whose LEFT does not open the bar. icon() reports whether a view on the player screen is
 * visible.
 */
package com.lanvelor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.actiontv.tv.R;
import com.google.android.exoplayer2.Player;
import com.lanvelor.adapter.EpgTimelineAdapter;
import com.lanvelor.model.EpgItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** Watching a channel from an earlier minute along the EPG bar, and back to live. */
@RunWith(RobolectricTestRunner.class)
public class TimeShiftTest extends LiveTvSupport {
    /**
     * A playing address starting with this host means playback has left the live stream.
     */
    private static final String TIME_SHIFT = "http://epg.epgsource.example/live/epg/";

    private boolean icon(int id) {
        return app.screen().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void leftStepsBackAndPlaysFromThatMinuteOkPausesAndBackReturnsToLive() throws Exception {
        watch("News", "101");
        // The route's list is read as the app sends, so its size grows with each time-shift
        // request.
        List<JSONObject> requests = live().timeShifts;

        // the first LEFT opens the bar at live, two more step back two minutes; it plays 2 s later
        long before = System.currentTimeMillis();
        // before and after bracket the first LEFT, the moment the bar takes live time.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        long after = System.currentTimeMillis();
        press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(app.runUntil(() -> requests.size() == 1 && playing().startsWith(TIME_SHIFT)
                && player().getPlaybackState() == Player.STATE_READY, 60));
        assertEquals("101", requests.get(0).getString("channelId"));
        long start = requests.get(0).getLong("startTime");
        // Two steps back put the start 120 000 ms before that moment. LEFT pressed at 10:00:30
        // gives about 09:58:30.
        assertTrue(start >= before - 120_000 && start <= after - 120_000);
        assertTrue(icon(R.id.play_back_img));

        // RIGHT steps forward a minute and plays from there
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(app.runUntil(() -> requests.size() == 2, 30));
        // One RIGHT moves the start exactly 60 000 ms later.
        assertEquals(start + 60_000, requests.get(1).getLong("startTime"));

        // with the bar hidden, OK pauses and resumes
        assertTrue(app.runUntil(() -> !icon(R.id.epgbarview), 30));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(icon(R.id.pause_img));
        assertFalse(player().getPlayWhenReady());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(app.runUntil(() -> player().getPlayWhenReady() && !icon(R.id.pause_img), 30));

        // BACK asks first; confirming returns to live
        press(KeyEvent.KEYCODE_BACK);
        // BACK only asks; nothing changes until OK confirms.
        assertTrue(shown(text(com.lanvelor.R.string.confirm_back_to_live)));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(plays(STREAM + "101/index.m3u8"));
        // Back at live, the play-back icon is hidden again.
        assertFalse(icon(R.id.play_back_img));
    }

    @Test
    public void theStripsOldestMinuteLoadsEachEarlierDayInTurn() throws Exception {
        watch("News", "101");
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        RecyclerView strip = app.screen().findViewById(com.lanvelor.R.id.epg_recycler);
        assertTrue(app.runUntil(() -> strip.getAdapter().getItemCount() > 0, 30));
        for (int day = 0; day < 2; day++) {
            int count = strip.getAdapter().getItemCount();
            // Scrolling far left reaches the oldest slot, which makes the adapter add the previous
            // day's slots. Two passes add two days.
            strip.scrollBy(-1_000_000, 0);
            assertTrue(app.runUntil(() -> strip.getAdapter().getItemCount() > count, 30));
        }
        // today's, yesterday's and the day before's slots, down to the minute before that day
        Field items = EpgTimelineAdapter.class.getDeclaredField("epgItems");
        items.setAccessible(true);
        List<EpgItem> slots = (List<EpgItem>) items.get(strip.getAdapter());
        Calendar midnight = Calendar.getInstance();
        // Sets local midnight two days back. Calendar normalises a day below 1 into the previous
        // month.
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DATE) - 2, 0, 0, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // The oldest slot starts one minute before that midnight.
        assertEquals(midnight.getTimeInMillis() - 60_000, slots.get(slots.size() - 1).getStartTime());
    }

    @Test
    public void rightDoesNotStepPastNowAndAChannelWithoutTimeShiftIgnoresLeft() throws Exception {
        watch("News", "101");
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(icon(R.id.epgbarview));
        // At live there is no later minute, so RIGHT sends no request and the live stream stays.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.run(4000);
        assertTrue(live().timeShifts.isEmpty());
        assertEquals(STREAM + "101/index.m3u8", playing());

        // Business has no time-shift address
        press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_DOWN);
        // BACK leaves the bar, then two DOWNs reach 103, where LEFT must leave the bar hidden.
        assertTrue(plays(STREAM + "102/index.m3u8"));
        closeMenu();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(plays(STREAM + "103/index.m3u8"));
        closeMenu();
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(icon(R.id.epgbarview));
    }
}
