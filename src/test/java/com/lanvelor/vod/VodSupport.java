package com.lanvelor.vod;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lanvelor.R;
import com.lanvelor.activity.NewFilmDetailActivity;
import com.lanvelor.activity.NewVodHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StartApp;
import standin.VodRoutes;

/**
 * What the VOD tests share: each starts the app, waits for the VOD home and drives it as a user
 * does (focus, clicks, remote keys to the window in front) against the server stand-in's VOD data
 * (stubs/host/data/vod). The screen is a TV's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public abstract class VodSupport {
    protected StartApp app;
    protected Activity home;

    @Before
    public void startAtHome() throws Exception {
        app = new StartApp();
        app.launch();
        // Up to 90 s of clock for the launch to reach the VOD home; on failure the message lists
        // what the screen shows.
        assertTrue(app.texts(), app.runUntil(() -> app.screen() instanceof NewVodHomeActivity, 90));
        // One more second so the home's first layout has run before a test uses it.
        app.run(1000);
        home = app.screen();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    protected VodRoutes vod() {
        return app.server.route(VodRoutes.class);
    }

    protected boolean shown(String text) {
        // A whole-line match against the texts, so part of a line never counts.
        return Arrays.asList(app.texts().split("\n")).contains(text);
    }

    /** Waits until the screen in front is of this class and shows this text. */
    protected void await(Class<? extends Activity> screen, String text) throws InterruptedException {
        // A null text waits for the screen's class alone.
        assertTrue(app.screen() + " instead of " + screen.getSimpleName() + " showing " + text + ":\n" + app.texts(),
                app.runUntil(() -> screen.isInstance(app.screen()) && (text == null || shown(text)), 30));
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog already dismissed counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text of the latest toast, also of one with a view of its own. */
    protected static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        // collect does nothing with a null view, so a toast without a view of its own falls back
        // to its plain text.
        return view == null ? ShadowToast.getTextOfLatestToast() : String.join(" ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The view showing this text, in the dialog in front first, then on the screen. */
    protected View find(String text) {
        // The dialog is searched first, as it is the window in front.
        View found = dialog() == null ? null : StartApp.find(dialog().getWindow().getDecorView(), text);
        return found != null ? found : StartApp.find(app.screen().getWindow().getDecorView(), text);
    }


    /** Clicks the item that shows this text. */
    protected void click(String text) throws InterruptedException {
        View view = find(text);
        assertTrue(text + " not shown in:\n" + app.texts(), view != null);
        click(view);
    }

    /** Clicks the view or the item it belongs to. */
    protected void click(View view) throws InterruptedException {
        // Climbs until a view handles clicks itself or is a direct child of an AdapterView.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            // AdapterView items have no click listener of their own; their clicks go through
            // performItemClick with the item's position and id.
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // Three steps so the click's effects run.
        app.run(300);
    }

    /** Moves the focus to the item showing this text, as the arrow keys do. */
    protected View focus(String text) throws InterruptedException {
        View view = find(text);
        assertTrue(text + " not shown in:\n" + app.texts(), view != null);
        // Climbs from the text to the focusable item holding it.
        while (!view.isFocusable()) {
            view = (View) view.getParent();
        }
        view.requestFocus();
        app.run(300);
        return view;
    }

    /** Brings the list's item at this position on screen and moves the focus to it. */
    protected View focus(RecyclerView list, int position) throws InterruptedException {
        // Scrolling comes first: findViewByPosition is null for items the list has not built.
        list.scrollToPosition(position);
        app.run(300);
        View view = list.getLayoutManager().findViewByPosition(position);
        assertTrue("no item " + position, view != null);
        view.requestFocus();
        app.run(300);
        return view;
    }

    /** Presses remote keys; they go to the window in front, a dialog or the screen. */
    protected void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            // The window in front is taken once per key, so a key's DOWN and UP reach the same
            // window even if DOWN opens a dialog.
            Dialog dialog = dialog();
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent event = new KeyEvent(action, key);
                if (dialog != null) {
                    dialog.dispatchKeyEvent(event);
                } else {
                    app.screen().dispatchKeyEvent(event);
                }
            }
            app.run(300);
        }
    }

    /** From the VOD home: focuses the tab at this position, as RIGHT along the tabs does. */
    protected void tab(int position) throws InterruptedException {
        RecyclerView tabs = home.findViewById(R.id.tv_tabs);
        focus(tabs, position);
        // 1.5 s beyond what focus gives, past the pager's one-second delay before it shows the
        // page.
        app.run(1500);
    }

    /** From the VOD home: the Series tab, then a series' detail. */
    protected Activity openSeries(String name) throws InterruptedException {
        tab(3);
        assertTrue(app.runUntil(() -> shown(name), 20));
        click(name);
        // Waits for the text 1, the first episode number on the detail.
        await(NewFilmDetailActivity.class, "1");
        return app.screen();
    }

    /** The list of the home's content page of this section. */
    protected RecyclerView page(int cpId) {
        for (Fragment page : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            // Pages without a view or a cpid argument are passed over.
            if (page.getView() != null && page.getArguments() != null && page.getArguments().getInt("cpid") == cpId) {
                return page.getView().findViewById(R.id.content);
            }
        }
        // Throws rather than returning null, so a missing page fails with its id.
        throw new IllegalStateException("no page " + cpId);
    }

    /**
     * Closes the screen in front as Android does once it finishes (pause, stop, destroy) and
     * resumes the one below, which the test goes on with.
     */
    protected void back(Activity below) throws InterruptedException {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        Activity top = app.screen();
        android.callActivityOnPause(top);
        android.callActivityOnStop(top);
        android.callActivityOnDestroy(top);
        // The one below is resumed only after the top is destroyed.
        android.callActivityOnResume(below);
        app.run(500);
    }

    protected static boolean shown(Activity screen, String text) {
        return StartApp.find(screen.getWindow().getDecorView(), text) != null;
    }

    protected Intent intent() {
        return app.screen().getIntent();
    }
}
