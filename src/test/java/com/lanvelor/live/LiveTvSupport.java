package com.lanvelor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actiontv.tv.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.activity.NewVodHomeActivity;
import com.lanvelor.util.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;

import standin.LiveRoutes;
import standin.LocalNetwork;
import standin.StartApp;

/**
 * What the live TV tests share: each starts the app and waits for the VOD home with its live page,
 * then drives it as a user does (clicks, remote keys to the window in front) against the server
 * stand-in's channels, EPG and streams, on a TV-sized screen.
 */
@Config(qualifiers = "w960dp-h540dp-land")
public abstract class LiveTvSupport {
    /**
     * The first source of each channel; tests append the channel id and "/index.m3u8".
     */
    protected static final String STREAM = "http://stream.tvservice.example/live/";

    protected StartApp app;

    @Before
    public void startAtHome() throws Exception {
        app = new StartApp();
        app.launch();
        // Home counts as ready only once the live page shows its hot channel title, not as soon as
        // the activity exists.
        boolean home = app.runUntil(() -> app.screen() instanceof NewVodHomeActivity && shown(app.screen().getString(com.lanvelor.R.string.hot_channel)), 90);
        assertTrue(app.texts(), home);
    }

    @After
    public void stopApp() {
        // System properties are process-wide, so a host left down would leak into the next test.
        System.clearProperty(LocalNetwork.DOWN);
        // The PlayerManager singleton outlives the activity and is released so no player carries
        // over to the next test.
        PlayerManager.getInstance().release();
        app.stop();
    }

    protected LiveRoutes live() {
        return app.server.route(LiveRoutes.class);
    }

    /** The app's text of this string resource. */
    protected String text(int resId) {
        return app.screen().getString(resId);
    }

    protected boolean shown(String text) {
        // A whole line must match, so "City" does not match "City News".
        return Arrays.asList(app.texts().split("\n")).contains(text);
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dismissed dialog, so only a showing one counts as in front.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The view showing this text, in the dialog in front first, then on the screen. */
    protected View find(String text) {
        View found = dialog() == null ? null : StartApp.find(dialog().getWindow().getDecorView(), text);
        return found != null ? found : StartApp.find(app.screen().getWindow().getDecorView(), text);
    }


    /** Clicks the item that shows this text. */
    protected void click(String text) throws InterruptedException {
        click(find(text), text);
    }

    /** Clicks the item that shows this text on that screen. */
    protected void click(Activity screen, String text) throws InterruptedException {
        click(StartApp.find(screen.getWindow().getDecorView(), text), text);
    }

    /** Clicks the item that shows this text inside that view. */
    protected void clickIn(View parent, String text) throws InterruptedException {
        click(StartApp.find(parent, text), text);
    }

    private void click(View view, String text) throws InterruptedException {
        assertTrue(text + " not shown in:\n" + app.texts(), view != null);
        // Walks up from the text to the first view with a click listener, or to the item whose
        // parent is an AdapterView. If neither exists below the root, the cast of the root's
        // non-View parent throws.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            // List items take item clicks, not click listeners, so the click goes through the
            // AdapterView with the item's position and id.
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        // Gives the UI time to react before the caller checks the screen.
        app.run(300);
    }

    /**
     * Presses remote keys; they go to the window in front, a dialog or the screen. An arrow key
     * nothing takes moves the focus that way, as the window does.
     */
    protected void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            Dialog dialog = dialog();
            // The target is chosen once per key, so DOWN and UP both go to the same window even if
            // DOWN opens a dialog.
            Window window = dialog != null ? dialog.getWindow() : app.screen().getWindow();
            // Keys dispatched directly do not pass through the input system, so touch mode has to
            // be left by hand or nothing takes focus.
            leaveTouchMode(window.getDecorView());
            boolean taken = false;
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent event = new KeyEvent(action, key);
                boolean handled = dialog != null ? dialog.dispatchKeyEvent(event) : app.screen().dispatchKeyEvent(event);
                // Only the DOWN result counts; an UP that is handled does not stop the focus move.
                taken |= action == KeyEvent.ACTION_DOWN && handled;
            }
            int direction = key == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : key == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : key == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : key == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
            View focused = window.getCurrentFocus();
            // Mirrors the window's default handling: an arrow key nobody handled moves focus to
            // the nearest view that way.
            if (!taken && direction != 0 && focused != null) {
                View next = focused.focusSearch(direction);
                if (next != null) {
                    next.requestFocus(direction);
                }
            }
            app.run(300);
        }
    }

    /** A remote's key takes the window out of touch mode, so that its views take focus. */
    protected static void leaveTouchMode(View inWindow) {
        try {
            Object root = inWindow.getRootView().getViewRootImpl();
            // ensureTouchMode is not public, so it is reached by reflection; any reflection
            // failure fails the test.
            Method ensure = root.getClass().getDeclaredMethod("ensureTouchMode", boolean.class);
            ensure.setAccessible(true);
            ensure.invoke(root, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** BACK on the main menu that opens over the player after each switch. */
    protected void closeMenu() throws InterruptedException {
        // The menu may open after a switch or not at all. BACK is sent only if it did, because
        // BACK on the bare player leaves the screen.
        app.runUntil(() -> dialog() != null, 5);
        if (dialog() != null) {
            press(KeyEvent.KEYCODE_BACK);
        }
    }

    /** OK opens the main menu over the player; LEFT goes to its list, UP and DOWN to this entry. */
    protected void openMenuOn(String entry) throws InterruptedException {
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(app.runUntil(() -> dialog() != null, 10));
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        ListView menu = dialog().findViewById(com.lanvelor.R.id.menu_list);
        int target = -1;
        for (int i = 0; i < menu.getCount(); i++) {
            // Ends with the index of the last matching entry, or -1 when none matches.
            target = entry.equals(menu.getItemAtPosition(i)) ? i : target;
        }
        // At most 12 steps, so a missing entry or a list that does not move ends the loop and the
        // assertion below reports it.
        for (int i = 0; i < 12 && menu.getSelectedItemPosition() != target; i++) {
            press(menu.getSelectedItemPosition() > target ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(entry, menu.getSelectedItem());
    }

    protected Player player() {
        return app.screen() instanceof FullScreenPlayerActivity
                ? ((PlayerView) app.screen().findViewById(R.id.exoPlayerView)).getPlayer() : null;
    }

    /** The address the player plays, or "". */
    protected String playing() {
        Player player = player();
        // "" when the player screen is not in front or nothing is loaded, so callers can compare
        // without null checks.
        return player == null || player.getCurrentMediaItem() == null ? ""
                : String.valueOf(player.getCurrentMediaItem().playbackProperties.uri);
    }

    /** Waits until the player plays this address and is ready. */
    protected boolean plays(String url) throws InterruptedException {
        // Both must hold: the address is set before buffering finishes, and READY shows the stream
        // actually loaded.
        return app.runUntil(() -> playing().equals(url) && player().getPlaybackState() == Player.STATE_READY, 60);
    }

    /** From the live page: clicks a hot channel or group, waits until it plays and closes the menu. */
    protected void watch(String channel, String id) throws InterruptedException {
        click(channel);
        assertTrue(plays(STREAM + id + "/index.m3u8"));
        closeMenu();
    }
}
