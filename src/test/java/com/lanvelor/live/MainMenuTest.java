/*
 * Checks the main menu over the player: its per-category channel lists, channel search by
 * on-screen keys and by recognised voice text, and the parental lock. Each test watches World News
 * first. openMenuOn then steps the menu's list to an entry, and clicks are made on texts inside
 * the dialog's views.
 */
package com.lanvelor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.lanvelor.R;
import com.lanvelor.activity.FullScreenPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main menu over the player: channels by category, channel search, parental lock. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends LiveTvSupport {

    @Test
    public void theMenuListsACategorysChannelsAndAClickSwitchesToOne() throws Exception {
        watch("World News", "101");
        openMenuOn("Sports");
        // Only the chosen category's channels are listed, so a channel of another category is
        // absent.
        assertTrue(shown("Sports One") && shown("Sports Two"));
        assertFalse(shown("City News"));
        click("Sports Two");
        assertTrue(plays(STREAM + "202/index.m3u8"));
    }

    @Test
    public void searchFindsChannelsByKeysAndVoiceAndSaysWhenNothingMatches() throws Exception {
        String noMatch = app.screen().getString(R.string.channel_Not_found);
        watch("World News", "101");
        openMenuOn(text(R.string.search_category));
        for (String key : new String[]{"C", "I", "T", "Y"}) {
            // Letters are clicked inside the search view, so a key is not confused with the same
            // text elsewhere on screen.
            clickIn(dialog().findViewById(R.id.search_view), key);
        }
        assertTrue(shown("CITY") && shown("City News"));
        assertFalse(shown(noMatch));
        // a channel of a password category is not found
        dialog().findViewById(R.id.clearKey).performClick();
        for (String key : new String[]{"L", "A", "T", "E"}) {
            clickIn(dialog().findViewById(R.id.search_view), key);
        }
        assertTrue(shown("LATE") && shown(noMatch));
        assertFalse(shown("Late Night"));

        // the recognised voice text
        press(KeyEvent.KEYCODE_BACK);
        ((FullScreenPlayerActivity) app.screen()).showSearchMenu("sports");
        // showSearchMenu takes the words a voice recogniser would hand over and fills the search
        // with them, so the same matching applies.
        assertTrue(app.runUntil(() -> shown("Sports One") && shown("Sports Two"), 10));
        press(KeyEvent.KEYCODE_BACK);
        ((FullScreenPlayerActivity) app.screen()).showSearchMenu("weather");
        assertTrue(app.runUntil(() -> shown(noMatch), 10));
    }

    @Test
    public void theParentalLockTakesThePasswordAndLocksAndUnlocksACategory() throws Exception {
        watch("World News", "101");
        openMenuOn(text(R.string.menu_lock));
        // With the right password the lock view opens. Clicking 18+ there toggles that category's
        // lock, which then hides it from the menu's list.
        unlock("1234");
        clickIn(dialog().findViewById(R.id.lock_view), "18+");
        // LEFT goes back to the menu's list, BACK closes the menu
        press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_BACK);
        openMenuOn(text(R.string.menu_lock));
        assertFalse(app.texts(), shown("18+"));

        unlock("0000");
        // A wrong password is rejected with the incorrect-password toast.
        assertEquals(app.screen().getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        unlock("1234");
        clickIn(dialog().findViewById(R.id.lock_view), "18+");
        press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_BACK);
        // After unlocking, 18+ is back in the list, and openMenuOn asserts that it can select it.
        openMenuOn("18+");
    }

    /**
     * Types the password into the dialog's field and confirms with the lock view's yes button.
     */
    private void unlock(String password) throws InterruptedException {
        ((EditText) dialog().findViewById(R.id.pwd_input_et)).setText(password);
        clickIn(dialog().findViewById(R.id.lock_view), text(R.string.lable_yes));
    }
}
