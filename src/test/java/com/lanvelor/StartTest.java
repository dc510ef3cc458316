package com.lanvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvelor.activity.MainActivity;
import com.lanvelor.activity.NewVodHomeActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.MacAddressUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.StartApp;

/** The start job: splash, host, init, login and channel list, then the VOD home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final StartApp app = new StartApp();
    /**
     * Saved at construction so tearDown can restore the host list that one test replaces.
     */
    private final String[] domains = ErrorMessages.domains;

    @After
    public void tearDown() {
        ErrorMessages.domains = domains;
        System.clearProperty("lanvelor.down");
        app.stop();
        // The reset runs after the app stops as well as before each test, so static lists built
        // here are gone.
        newProcess();
    }

    @Before
    public void newProcess() {
        StartApp.newProcess();
    }

    @Test
    public void splashLoadsTheChannelListAndOpensTheVodHome() throws Exception {
        app.launch();
        assertTrue(app.screen() instanceof MainActivity);
        assertTrue(app.texts(), app.texts().contains("MAC:" + MacAddressUtil.getEth0MacAddress()));

        // The splash shows the device's eth0 MAC first; the VOD home follows once init, login and
        // the channel list have loaded.
        boolean home = app.runUntil(() -> app.screen() instanceof NewVodHomeActivity, 60);
        assertTrue(app.screen() + "\n" + app.texts(), home);
        List<String> news = new ArrayList<>();
        // Category 124's channels, in the order the loaded list keeps them.
        for (LiveChannelInfo channel : MyApplication.channelsByCate.get(124)) {
            news.add(channel.getDname());
        }
        assertEquals("[World News, City News, Business]", news.toString());
    }

    @Test
    public void aLockedCategoryWithAnEmptyListStillOpensTheVodHome() throws Exception {
        // "18+" has the password 8888
        app.server.channels.getJSONArray("cate_info").getJSONObject(6).put("list", new JSONArray());
        app.launch();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity, 60));
    }

    @Test
    public void leavingTheSplashHoldsTheStartupUntilTheUserComesBack() throws Exception {
        // left as soon as it shows, while the startup is on its first request
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).create().start();
        // Stopped before the startup completes: nothing may open within 20, and the start goes on
        // only after restart and resume.
        splash.stop();
        assertFalse(app.runUntil(() -> app.screen() != null, 20));
        splash.restart().resume();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity, 60));
        // Ends the controller's lifecycle so its activity does not outlive the test.
        splash.pause().stop().destroy();
    }

    @Test
    public void anUnreachableHostMovesToTheNextOneAndTheLastEndsInAnError() throws Exception {
        // the domain is down, so its DNS answer (from the stand-in's hosts.json) is tried next
        ErrorMessages.domains = new String[]{"api.video.example"};
        System.setProperty("lanvelor.down", "api.video.example");
        app.launch();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity, 60));
        // After the fallback, currentHost holds the address rather than the domain.
        assertEquals("203.0.113.21", ErrorMessages.currentHost);

        // a domain with no DNS answer and a spare IP that is down: nothing is left to try
        System.setProperty("lanvelor.down", "gone.video.example,127.0.0.1");
        ErrorMessages.domains = new String[]{"gone.video.example"};
        // Reopening through the launch intent starts the job again with the new host list; with
        // nothing left to try, error 101 shows.
        app.open(app.screen().getPackageManager().getLaunchIntentForPackage("com.lanvelor"));
        assertTrue(app.runUntil(() -> app.texts().contains(ErrorMessages.getMessage(app.screen(), 101)), 60));
    }

    @Test
    public void aRefusedLoginShowsTheQrCodeAndAnEmptyListError303() throws Exception {
        app.server.refusedDevices.add(MacAddressUtil.getEth0MacAddress());
        app.launch();
        // A refused device gets the QR code dialog instead of the channel list.
        assertTrue(app.runUntil(() -> app.texts().contains("[dialog QrCodeDialog]"), 60));

        app.server.refusedDevices.clear();
        // A login that succeeds but returns no categories and no channels ends in error 303.
        app.server.channels = new JSONObject("{\"cate_info\":[],\"tv_info\":[]}");
        app.open(app.screen().getPackageManager().getLaunchIntentForPackage("com.lanvelor"));
        assertTrue(app.runUntil(() -> app.texts().contains(ErrorMessages.getMessage(app.screen(), 303)), 60));
    }
}
