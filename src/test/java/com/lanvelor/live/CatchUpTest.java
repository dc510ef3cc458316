/*
 * Plays past programmes in the live player from two places: the EPG dialog opened from the
 * player's menu, and the catch-up page of the home tabs. Helpers from LiveTvSupport pick the
 * channel, press keys and read the dialog; focus moves D-pad focus and playFirstProgramme clicks
 * the first finished programme. Each test ends by checking live().timeShifts, where a played
 * programme is recorded with its channel id and start time, against the programme clicked.
 */
package com.lanvelor.live;

import standin.StartApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.adapter.BackContentAdapter;
import com.lanvelor.model.PlayBackBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing a past programme: from the channel's EPG list, and from the catch-up page. */
@RunWith(RobolectricTestRunner.class)
public class CatchUpTest extends LiveTvSupport {
    /**
     * Prefix of the time-shift addresses the player switches to.
     */
    private static final String TIME_SHIFT = "http://epg.epgsource.example/live/epg/";

    /** Focus on an item, as the D-pad moves it there. */
    private void focus(RecyclerView list, int position) throws InterruptedException {
        // In touch mode requestFocus fails on views not focusable in touch mode, so the list
        // leaves it first.
        leaveTouchMode(list);
        // The item may not be bound yet; waits until a view holder exists at the position.
        assertTrue(app.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 10));
        list.findViewHolderForAdapterPosition(position).itemView.requestFocus();
        app.run(1500);
    }

    private void focus(View column, String text) throws InterruptedException {
        View item = StartApp.find(column, text);
        // The text's own view may not take focus; climbs to the nearest focusable ancestor, the
        // list item.
        while (!item.isFocusable()) {
            item = (View) item.getParent();
        }
        item.requestFocus();
        app.run(1000);
    }

    /** Once yesterday's programmes show, clicks the first (the last of the day; all have been on). */
    private long playFirstProgramme(RecyclerView programmes) throws InterruptedException {
        BackContentAdapter adapter = (BackContentAdapter) programmes.getAdapter();
        // Waits for a first item that has already ended, so the click plays a recording, and whose
        // view is bound.
        assertTrue(app.runUntil(() -> adapter.getItemCount() > 0 && adapter.getItem(0).getEndTime() <= System.currentTimeMillis()
                && programmes.findViewHolderForAdapterPosition(0) != null, 30));
        long start = adapter.getItem(0).getStartTime();
        programmes.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The played request must carry this start time.
        return start;
    }

    @Test
    public void theChannelsEpgListShowsItsDatesAndProgrammesAndPlaysAPastOne() throws Exception {
        watch("News", "101");
        press(KeyEvent.KEYCODE_MENU);
        click(text(R.string.option_epg));
        // seven days back, today and three ahead; today's programmes
        RecyclerView dates = dialog().findViewById(R.id.list_date);
        // 11 = 7 past days + today + 3 ahead.
        assertEquals(11, dates.getAdapter().getItemCount());
        assertTrue(app.runUntil(() -> app.texts().contains("  Evening News"), 30));

        // Focusing a date loads its programmes into the EPG list, which playFirstProgramme waits
        // for.
        focus(dates, 6);
        // nothing above the dates: UP passes on each time
        for (int i = 0; i < 2; i++) {
            // false means the list did not consume UP, so the key passes on to the dialog.
            assertFalse(dates.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        }
        Activity player = app.screen();
        long start = playFirstProgramme(dialog().findViewById(R.id.list_epg));
        assertTrue(app.runUntil(() -> live().timeShifts.size() == 1 && playing().startsWith(TIME_SHIFT), 60));
        // the running player (singleTask) took the programme in onNewIntent
        assertSame(player, app.screen());
        assertEquals("101", live().timeShifts.get(0).getString("channelId"));
        assertEquals(start, live().timeShifts.get(0).getLong("startTime"));
    }

    @Test
    public void aProgrammeOfAnotherChannelPlaysFromThatChannelsAddress() throws Exception {
        watch("World News", "101");
        PlayBackBean programme = new PlayBackBean();
        // A programme of channel 301 in category 126, started an hour ago, opened while 101 plays.
        programme.setClassifyId(126);
        programme.setId("301");
        programme.setStartTime(System.currentTimeMillis() - 3_600_000);
        app.open(new Intent(app.screen(), FullScreenPlayerActivity.class).putExtra("playback", programme));
        assertTrue(app.runUntil(() -> live().timeShifts.size() == 1, 30));
        // The request names the programme's channel, not the one playing.
        assertEquals("301", live().timeShifts.get(0).getString("channelId"));
    }

    @Test
    public void theCatchUpPageChoosesCategoryChannelDateAndProgrammeAndPlaysIt() throws Exception {
        RecyclerView tabs = app.screen().findViewById(R.id.tv_tabs);
        leaveTouchMode(tabs);
        // The second tab is the catch-up page; its first channel row shows once it loads.
        tabs.getChildAt(1).requestFocus();
        assertTrue(app.runUntil(() -> shown("101  World News"), 30));

        focus(app.screen().findViewById(R.id.rv_cate), "News");
        focus(app.screen().findViewById(R.id.rv_channel), "102  City News");
        assertTrue(app.runUntil(() -> app.texts().contains("  City Noon"), 30));
        // Picks the date at position 1, whose programmes playFirstProgramme then waits for.
        focus(app.screen().findViewById(R.id.rv_date), 1);
        long start = playFirstProgramme(app.screen().findViewById(R.id.rv_content));

        assertTrue(app.runUntil(() -> live().timeShifts.size() == 1 && playing().startsWith(TIME_SHIFT), 60));
        assertEquals("102", live().timeShifts.get(0).getString("channelId"));
        assertEquals(start, live().timeShifts.get(0).getLong("startTime"));
    }
}
