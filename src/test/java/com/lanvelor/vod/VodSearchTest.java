/*
 * Searches through NewSearchActivity using its on-screen keyboard, voice text passed in the
 * intent, and result group tags. Each test checks the search request recorded by the VOD route and
 * what the screen shows. type() turns letters and digits into keyboard positions and clicks them
 * one by one. The screen searches only after a pause once input stops, so the tests wait with
 * await or runUntil instead of checking straight away.
 */
package com.lanvelor.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.activity.NewFilmDetailActivity;
import com.lanvelor.activity.NewSearchActivity;

import org.junit.Test;

/** Job 6: search with the on-screen keyboard, results by group, voice text, nothing found. */
public class VodSearchTest extends VodSupport {

    /**
     * Assumes the keyboard lays out letters A–Z at positions 0–25 and digits 0–9 at 26–35, and
     * expects capital letters.
     */
    private void type(String keys) throws InterruptedException {
        RecyclerView keyboard = app.screen().findViewById(R.id.result_list);
        for (char key : keys.toCharArray()) {
            // For example, 'W' gives 'W' - 'A' = 22, and '3' gives 26 + 3 = 29.
            int position = Character.isDigit(key) ? 26 + key - '0' : key - 'A';
            click(keyboard.getLayoutManager().findViewByPosition(position));
        }
    }

    @Test
    public void theKeyboardSearchesAndShowsTheResultsByGroup() throws Exception {
        click(home.findViewById(R.id.search));
        await(NewSearchActivity.class, null);
        // typing searches 1.5 s after the last key
        type("WILD");
        // A group tag shows its result count, so Movies(2) appearing means the reply for "WILD"
        // has arrived.
        await(NewSearchActivity.class, "Movies(2)");
        // The keyword goes to the server in lower case, asking for page 1 with 50 items.
        assertTrue(vod().calls.contains("searchDramaListV2?englishName=wild&pageNo=1&pageSize=50"));
        assertTrue(shown("Series(1)") && shown("Wild Orchard") && shown("Wild Lights"));
        // the search key searches at once and moves the focus into the results
        click(((RecyclerView) app.screen().findViewById(R.id.result_list)).getLayoutManager().findViewByPosition(39));
        RecyclerView results = app.screen().findViewById(R.id.vod_more_rv);
        assertTrue(app.runUntil(() -> results.getLayoutManager().findViewByPosition(0) != null && results.getLayoutManager().findViewByPosition(0).hasFocus(), 5));

        // Focusing a group tag, without a click, switches the results to that group's dramas.
        focus("Series(1)");
        assertTrue(shown("Wild Crown"));
        assertFalse(shown("Wild Orchard"));
        click("Wild Crown");
        await(NewFilmDetailActivity.class, "Wild Crown");
    }

    @Test
    public void voiceTextIsSearchedAndNothingFoundSaysSo() throws Exception {
        // Voice text arrives as the voice_search_content extra and is searched without any typing.
        app.open(new Intent(home, NewSearchActivity.class).putExtra("voice_search_content", "crown"));
        // typing or speaking waits 1.5 s for more before it searches
        assertTrue(app.runUntil(() -> shown("Movies(5)"), 10));
        assertTrue(shown("Series(1)") && shown("Kids(1)") && shown("Documentaries(1)"));

        // Typed keys are appended to the voice text, so the next search is for crownzz.
        type("ZZ");
        assertTrue(app.runUntil(() -> vod().calls.contains("searchDramaListV2?englishName=crownzz&pageNo=1&pageSize=50"), 10));
        app.run(500);
        // A search that finds nothing shows the no_more_data toast.
        assertEquals(app.screen().getString(R.string.no_more_data), toast());
    }

    @Test
    public void downRightAfterAnotherTagAndThenAKeywordThatFindsNothing() throws Exception {
        click(home.findViewById(R.id.search));
        await(NewSearchActivity.class, null);
        type("RO");
        await(NewSearchActivity.class, "Movies(23)");
        RecyclerView results = app.screen().findViewById(R.id.vod_more_rv);
        // far down the results, then another tag and at once DOWN, before its dramas are laid out
        results.scrollToPosition(22);
        app.run(300);
        View tag = find("Kids(4)");
        // Climbs to the focusable parent as focus() does, but without its wait, so DOWN comes
        // before the new dramas are laid out.
        while (!tag.isFocusable()) {
            tag = (View) tag.getParent();
        }
        tag.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN must still reach the first result of the new tag.
        assertTrue(results.getLayoutManager().findViewByPosition(0).hasFocus());

        // nothing found: the last keyword's dramas go
        type("ZZ");
        // ZZ is appended to RO, so the search sent is for rozz.
        assertTrue(app.runUntil(() -> vod().calls.contains("searchDramaListV2?englishName=rozz&pageNo=1&pageSize=50"), 10));
        app.run(500);
        // When nothing is found, the results list from the previous keyword is hidden.
        assertEquals(View.GONE, results.getVisibility());
    }
}
