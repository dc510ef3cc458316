/*
 * Exercises the channel options opened with MENU and the F8 favourite key on a playing channel.
 * Each test first watches a hot channel from the live page, then presses keys and clicks visible
 * texts. Results are checked through what the server route records, what the player plays, and the
 * app's static channel map. favourites() reads that map, so a toggle can be checked without going
 * through the UI.
 */
package com.lanvelor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.GridView;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveChannelInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel options (MENU) and favourite channels (F8). */
@RunWith(RobolectricTestRunner.class)
public class ChannelOptionsTest extends LiveTvSupport {

    @Test
    public void aProblemReportedFromTheChannelOptionsReachesTheServer() throws Exception {
        watch("World News", "101");
        press(KeyEvent.KEYCODE_MENU);
        assertTrue(shown(text(R.string.option_favorite)) && shown(text(R.string.option_epg)) && shown(text(R.string.option_source)));
        click(text(R.string.option_report));
        // The report dialog lists problem types in a grid. Clicking cell 0 sends a report whose
        // exceptionId is expected to be "1", so ids count from 1.
        GridView problems = dialog().findViewById(R.id.gridView);
        problems.performItemClick(problems.getChildAt(0), 0, 0);
        // Sending is asynchronous, so the test waits until the route has recorded a report before
        // reading its fields.
        assertTrue(app.runUntil(() -> !live().reports.isEmpty(), 30));
        JSONObject report = live().reports.get(0);
        assertEquals("World News", report.getString("programName"));
        assertEquals("101", report.getString("programId"));
        assertEquals("1", report.getString("exceptionId"));
    }

    @Test
    public void theOptionsChooseASourceToggleTheFavouriteAndOpenTheGuide() throws Exception {
        watch("World News", "101");
        press(KeyEvent.KEYCODE_MENU);
        click(text(R.string.option_source));
        // the sources are named after the first name in the table, numbered from 1
        String name = app.screen().getResources().getStringArray(R.array.resource_name_table)[0];
        // Drops the last character of the table's first entry. For an entry such as "Src1" this
        // leaves "Src", and the expected labels are "Src1" and "Src2".
        name = name.substring(0, name.length() - 1);
        assertTrue(shown(name + "1") && shown(name + "2"));
        click(name + "2");
        // The second source of channel 101 is on another host, so playing that address proves the
        // chosen source replaced the first.
        assertTrue(plays("http://stream2.tvservice.example/live/101/index.m3u8"));

        // The starting state is read, not assumed, because favourites may already hold the
        // channel. The two toggles must flip it and then restore it.
        boolean favourite = favourites().contains("World News");
        press(KeyEvent.KEYCODE_MENU);
        click(text(R.string.option_favorite));
        assertEquals(!favourite, favourites().contains("World News"));
        // No MENU press comes first, so this click relies on the options still being shown after
        // the first toggle.
        click(text(R.string.option_favorite));
        assertEquals(favourite, favourites().contains("World News"));

        click(text(R.string.option_epg));
        // Guide rows carry two leading spaces before the title. Waiting for one proves the EPG
        // loaded.
        assertTrue(app.runUntil(() -> app.texts().contains("  Night Bulletin"), 30));
        assertTrue(shown("World News"));
    }

    @Test
    public void f8TogglesAFavouriteAndTheFavouritesCategoryListsIt() throws Exception {
        watch("City News", "102");
        // F8 toggles the playing channel's favourite. openMenuOn then moves the main menu's list
        // to the Favorites category to see it.
        press(KeyEvent.KEYCODE_F8);
        openMenuOn("Favorites");
        assertTrue(shown("City News"));

        // BACK closes the menu first, so the second F8 reaches the player and removes the channel
        // again.
        press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_F8);
        openMenuOn("Favorites");
        assertFalse(shown("City News"));
    }

    /**
     * Joins the display names of the list the app keeps under key 2, one per line, so contains()
     * can look for a name.
     */
    private String favourites() {
        StringBuilder names = new StringBuilder();
        for (LiveChannelInfo channel : MyApplication.channelsByCate.get(2)) {
            names.append(channel.getDname()).append('\n');
        }
        return names.toString();
    }
}
