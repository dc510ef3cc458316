package com.lanvelor.live;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.adapter.BackContentAdapter;
import com.lanvelor.dialog.SubscribeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Programme reminders: subscribe from the EPG list, the reminder when it starts, and watching it. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends LiveTvSupport {

    @Test
    public void aReminderShowsWhenTheProgrammeStartsAndWatchSwitchesToItsChannel() throws Exception {
        // Music Hits starts a programme every minute
        watch("Entertainment", "501");
        // Music Hits is the channel after 501; the reminder later has to switch back to it.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(plays(STREAM + "502/index.m3u8"));
        closeMenu();

        press(KeyEvent.KEYCODE_MENU);
        click(text(R.string.option_epg));
        RecyclerView programmes = dialog().findViewById(R.id.list_epg);
        BackContentAdapter guide = (BackContentAdapter) programmes.getAdapter();
        assertTrue(app.runUntil(() -> guide.getItemCount() > 0, 30));
        // The list runs from the latest programme, so if even that one starts within 10 s, today
        // has nothing left to subscribe to.
        if (guide.getItem(0).getStartTime() <= System.currentTimeMillis() + 10_000) {
            // the day's last minute: tomorrow's programmes (the date row: 7 days back, today, 3 ahead)
            RecyclerView dates = dialog().findViewById(R.id.list_date);
            leaveTouchMode(dates);
            // Position 8 is tomorrow: 0 to 6 are the past days and 7 is today.
            dates.findViewHolderForAdapterPosition(8).itemView.requestFocus();
            // Tomorrow's list is loaded once its latest programme starts more than an hour ahead.
            assertTrue(app.runUntil(() -> guide.getItem(0).getStartTime() > System.currentTimeMillis() + 3_600_000, 30));
        }
        // the list runs from the latest; the next programme starting at least 10 s from now
        int next = 0;
        // Walks from the latest towards earlier programmes while the next one still starts over 10
        // s ahead, ending on the soonest of them; the margin keeps it from starting before the
        // subscription is made.
        while (next + 1 < guide.getItemCount() && guide.getItem(next + 1).getStartTime() > System.currentTimeMillis() + 10_000) {
            next++;
        }
        programmes.scrollToPosition(next);
        int position = next;
        // The row has no view holder until the list lays out after the scroll.
        assertTrue(app.runUntil(() -> programmes.findViewHolderForAdapterPosition(position) != null, 10));
        programmes.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A subscribed row shows the title, two spaces, then the cancel label.
        assertTrue(app.texts(), app.texts().contains("Hit of the minute  " + text(R.string.text_subscribe_cancel)));
        press(KeyEvent.KEYCODE_BACK);

        openMenuOn(text(R.string.menu_subscribe));
        assertTrue(shown("Hit of the minute"));
        // The channel is changed so that watching from the reminder has to switch back to 502.
        press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(plays(STREAM + "501/index.m3u8"));
        closeMenu();

        // the minute check shows the reminder once the programme has started
        assertTrue(app.runUntil(() -> dialog() instanceof SubscribeDialog, 900));
        assertTrue(shown("Hit of the minute"));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(plays(STREAM + "502/index.m3u8"));
    }
}
