/*
 * Exercises LiveService through the StartApp harness, which launches the app against a scripted
 * server whose channel data and sessions a test can change, while the "lanvelor.down" system
 * property names hosts that are treated as down. Each test launches the app and then polls with
 * runUntil until the expected screen or text appears, because the service finishes its work on
 * later loop turns. The reload and exit tests call the handlers of the one LiveService instance
 * that service() finds, rather than posting on the EventBus. tearDown undoes the shared state: the
 * property, the PlayerManager singleton and the running app.
 */
package com.lanvelor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvelor.R;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.activity.MainActivity;
import com.lanvelor.activity.NewVodHomeActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.AdInfo;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.model.InitLiveDataEvent;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.util.DatabaseHelper;
import com.lanvelor.util.DeviceInfo;
import com.lanvelor.util.PlayerManager;
import com.lanvelor.util.PrefsManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StartApp;

/** LiveService's jobs: the ads, the box IP, the channel list reload and the cleanup at exit. */
@RunWith(RobolectricTestRunner.class)
public class LiveServiceTest {
    /**
     * The ad text the server sends; its presence on screen is the sign that the ad fetch has
     * finished and been shown.
     */
    private static final String AD = "Welcome: new films every week in the VOD section.";
    private final StartApp app = new StartApp();

    @After
    public void tearDown() {
        // Cleared so that a down host set by one test does not reach later tests in the same JVM.
        System.clearProperty("lanvelor.down");
        // PlayerManager is a singleton, so a player started in the IP test would otherwise outlive
        // the test.
        PlayerManager.getInstance().release();
        app.stop();
    }

    @Test
    public void theAdsComeFromTheNextHostReplaceTheStoredOnesAndShowOnTheHomeBar() throws Exception {
        // The sticky AdInfo and the stored ads are removed and one old ad is saved, so the check
        // below proves that the fetched list replaced the stored one rather than being added to
        // it.
        EventBus.getDefault().removeStickyEvent(AdInfo.class);
        DatabaseHelper.getInstance().getDb().deleteAll(AdInfo.class);
        DatabaseHelper.getInstance().getDb().save(new Gson().fromJson("{type:1,text:'Last week'}", AdInfo.class));
        // The first host is down, so the ads can only arrive from the next host.
        System.setProperty("lanvelor.down", "upgrade.tvservice.example");
        app.launch();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity && app.texts().contains(AD), 60));
        // Each stored ad becomes "type text"; exactly the two fetched ads must remain and "Last
        // week" must be gone.
        List<String> stored = new ArrayList<>();
        for (AdInfo ad : DatabaseHelper.getInstance().getAds()) {
            stored.add(ad.getType() + " " + ad.getText());
        }
        assertEquals("[1 " + AD + ", 2 Channel bar notice.]", stored.toString());
        // The same reply also sets the custom id read through DeviceInfo.
        assertEquals("1001", DeviceInfo.getCustomId());
    }

    @Test
    public void theSplashAndThePlayersErrorScreenShowTheBoxIp() throws Exception {
        // an empty channel list keeps the splash up
        JSONObject channels = app.server.channels;
        // The original channel data is kept in a local so the second half can restore it and
        // relaunch.
        app.server.channels = new JSONObject("{\"cate_info\":[],\"tv_info\":[]}");
        app.launch();
        // The IP line appears on the splash even while the empty list keeps the app there, and the
        // ad is shown there too.
        assertTrue(app.runUntil(() -> app.texts().contains("IP:127.0.0.1"), 30));
        assertTrue(app.screen() instanceof MainActivity);
        assertTrue(app.texts().contains(AD));

        app.server.channels = channels;
        // The app is relaunched through its launcher intent once the channel data is back.
        app.open(app.screen().getPackageManager().getLaunchIntentForPackage("com.lanvelor"));
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity && app.texts().contains("City News"), 60));
        // With the stream host down, playing a channel ends on the player's error screen, which
        // shows the IP between " | " separators.
        System.setProperty("lanvelor.down", "stream.tvservice.example");
        StartApp.click(app.screen().getWindow().getDecorView(), "City News");
        assertTrue(app.runUntil(() -> app.screen() instanceof FullScreenPlayerActivity
                && app.texts().contains(" | 127.0.0.1 | "), 90));
    }


    /**
     * Returns the first started LiveService among the app's services and fails the test when none
     * is running.
     */
    private LiveService service() {
        for (Service service : app.services()) {
            if (service instanceof LiveService) {
                return (LiveService) service;
            }
        }
        throw new AssertionError("LiveService not started");
    }

    /**
     * Snapshots the static MyApplication.liveCategories as "id name" strings. List equality also
     * compares order, so a reload that reorders the categories would fail the comparisons.
     */
    private static List<String> categories() {
        List<String> names = new ArrayList<>();
        for (LiveCateInfo cate : MyApplication.liveCategories) {
            names.add(cate.getCateid() + " " + cate.getClassify());
        }
        return names;
    }

    @Test
    public void aReloadRebuildsTheChannelListsAndAFailedOneTellsWhy() throws Exception {
        app.launch();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity && app.texts().contains(AD), 60));
        // Snapshots taken before the reload; a reload with unchanged data must leave both the
        // categories and the screen text equal.
        List<String> categories = categories();
        String shown = app.texts();
        // nothing in the app posts the reload: the event is handed to this service as EventBus does
        // (posted, it would also reach the services that earlier tests of this JVM left registered)
        EventBus.getDefault().removeStickyEvent(InitLiveDataEvent.class);
        service().onEventBackgroundThread(new InitLiveDataEvent(0));
        // The reload sets a new sticky InitLiveDataEvent when it ends. The extra run gives the
        // screens time to redraw before the comparison.
        assertTrue(app.runUntil(() -> EventBus.getDefault().getStickyEvent(InitLiveDataEvent.class) != null, 20));
        app.run(300);
        assertEquals(categories, categories());
        assertEquals(shown, app.texts());

        // a locked category without channels is listed as well, and goes with the next reload
        JSONArray cates = app.server.channels.getJSONArray("cate_info");
        // A category with a password and an empty list is added to the server data; it must still
        // appear after the reload.
        cates.put(new JSONObject("{cateid:'128',classify:'Locked',pwd:'1234',seq:7,list:[]}"));
        service().onEventBackgroundThread(new InitLiveDataEvent(0));
        assertTrue(app.runUntil(() -> categories().contains("128 Locked"), 20));
        // Removing it from the server data again, the next reload must bring the list back to the
        // snapshot.
        cates.remove(cates.length() - 1);
        service().onEventBackgroundThread(new InitLiveDataEvent(0));
        assertTrue(app.runUntil(() -> categories().equals(categories), 20));

        // the server has ended the session: its message is shown and the lists stay
        app.server.endSessions();
        service().onEventBackgroundThread(new InitLiveDataEvent(0));
        assertTrue(app.runUntil(() -> ShadowToast.getLatestToast() != null, 20));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(ErrorMessages.getMessage(app.screen(), 1010), toast.getText().toString());
        assertEquals(categories, categories());
    }

    @Test
    public void atExitTheCachesAreClearedOnlyWhenTheLastClearingIsOver12HoursAgo() throws Exception {
        app.launch();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity, 60));
        // One file is placed in the cache dir and one in the files dir, so the check shows that
        // clearing reaches both.
        File cached = new File(app.screen().getCacheDir(), "cached.bin");
        File stored = new File(app.screen().getFilesDir(), "stored.bin");
        assertTrue(cached.createNewFile() && stored.createNewFile());

        // now is read once, so the 11 h and 13 h marks and the final check all count from the same
        // instant.
        long now = System.currentTimeMillis();
        // FinishEvent is handed to this service alone: the services that earlier tests of this JVM
        // left registered would otherwise take the 12 h mark first
        PrefsManager.getInstance().putLong("lastTime", now - 11 * 3600 * 1000L);
        service().onEventMainThread(new FinishEvent());
        assertTrue(cached.exists() && stored.exists());
        assertTrue(shadowOf(service()).isStoppedBySelf());

        // At 13 h both files are deleted and lastTime is rewritten; "newer than an hour ago" shows
        // it was set to the current time.
        PrefsManager.getInstance().putLong("lastTime", now - 13 * 3600 * 1000L);
        service().onEventMainThread(new FinishEvent());
        assertFalse(cached.exists() || stored.exists());
        assertTrue(PrefsManager.getInstance().getLong("lastTime", 0L) > now - 3600 * 1000L);
    }
}
