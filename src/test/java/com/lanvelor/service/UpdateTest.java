/*
 * Drives the update job: the server's first app entry is raised to versioncode 102, so LiveService
 * offers a newer version, downloads the APK from the mirrors and asks to install it. Activities
 * the app starts are read back from Robolectric's shadow through started(). Returning from the
 * unknown-sources settings is done by setting the permission flag on the shadow PackageManager and
 * delivering a result with receiveResult. tearDown resets the down-host property and that flag,
 * then stops the app.
 */
package com.lanvelor.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.provider.Settings;

import com.lanvelor.model.AppInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;

import app.lib.http.download.Downloader;
import app.lib.http.model.Progress;
import standin.StartApp;

/** The update job: LiveService's update list, the download from the mirrors and the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final StartApp app = new StartApp();

    @After
    public void tearDown() {
        System.clearProperty("lanvelor.down");
        // Reset because some tests grant the permission on the shared application's
        // PackageManager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        app.stop();
    }

    /** The next activity the app started with this action, or null. */
    private IntentForResult started(String action) {
        // Pops intents that the current screen started for a result, one at a time, and drops
        // those with other actions. Each call therefore consumes what it skips, and it returns
        // null once the queue is empty; the call with "" below uses this to drain the queue.
        for (IntentForResult started; (started = shadowOf(app.screen()).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(started.intent.getAction())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionComesFromTheNextMirrorAndInstallsAfterTheUnknownSourcesPermission() throws Exception {
        // A version code above the installed one makes the check offer an update.
        app.server.apps.getJSONObject(0).put("versioncode", 102);
        // The first mirror is down, so the APK has to come from the next one.
        System.setProperty("lanvelor.down", "mirror-a.example");
        app.launch();
        assertTrue(app.runUntil(() -> app.texts().contains("New version: 102\nDownloading: 100%"), 60));

        // A one-slot array holds the match because the lambda can only capture an effectively
        // final local.
        IntentForResult[] settings = new IntentForResult[1];
        assertTrue(app.runUntil(() -> (settings[0] = started(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)) != null, 10));
        Activity asking = app.screen();
        // The permission is granted before the OK result arrives, so the app goes on to the
        // install intent.
        shadowOf(asking.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(asking).receiveResult(settings[0].intent, Activity.RESULT_OK, null);

        // The install request is a VIEW intent with the APK MIME type and a FileProvider URI under
        // files/download/app/<package>/.
        IntentForResult install = started(Intent.ACTION_VIEW);
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        assertEquals("com.actiontv.tv.fileProvider", install.intent.getData().getAuthority());
        assertEquals("/files/download/app/com.actiontv.tv/actiontv.apk", install.intent.getData().getPath());
        // The downloaded bytes must equal the APK served from stubs/host/data/update.
        assertArrayEquals(Files.readAllBytes(new File("stubs/host/data/update/actiontv.apk").toPath()),
                Files.readAllBytes(new File(asking.getFilesDir(), "download/app/com.actiontv.tv/actiontv.apk").toPath()));
    }

    @Test
    public void backFromTheUnknownSourcesSettingsWithoutThePermissionTheyDoNotOpenAgain() throws Exception {
        app.server.apps.getJSONObject(0).put("versioncode", 102);
        app.launch();
        IntentForResult[] settings = new IntentForResult[1];
        assertTrue(app.runUntil(() -> (settings[0] = started(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)) != null, 70));
        // every screen still open (the splash is finished but not destroyed here) shows the download and asks
        app.run(1000);
        started("");
        // A cancel while the permission is still missing must not open the settings again.
        shadowOf(app.screen()).receiveResult(settings[0].intent, Activity.RESULT_CANCELED, null);
        assertNull(started(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
    }

    @Test
    public void aDownloadThatFailedOnEveryMirrorIsTriedAgainFromTheFirstMirror() throws Exception {
        app.server.apps.getJSONObject(0).put("versioncode", 102);
        // All four mirrors are down. An exception recorded on the last mirror's URL marks the
        // point where every mirror has failed.
        System.setProperty("lanvelor.down", "mirror-a.example,mirror-b.example,mirror-c.example,203.0.113.40");
        app.launch();
        assertTrue(app.runUntil(() -> {
            Progress last = Downloader.getInstance().getProgress("http://203.0.113.40:9291/apk/actiontv.apk");
            return last != null && last.exception != null;
        }, 30));
        // the next update check, with only the last mirror still down
        System.setProperty("lanvelor.down", "203.0.113.40");
        for (Service service : app.services()) {
            if (service instanceof LiveService) {
                ((LiveService) service).onEventMainThread(new AppInfo());
            }
        }
        assertTrue(app.runUntil(() -> app.texts().contains("New version: 102\nDownloading: 100%"), 60));
    }

    @Test
    public void anUpToDateAppClearsTheDownloadFolderAskingTheNextHostWhenOneIsDown() throws Exception {
        System.setProperty("lanvelor.down", "upgrade.tvservice.example");
        // A leftover APK is written where downloads go. With no newer version the folder must be
        // removed, and the answer must come from the next host because the first is down.
        File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), "download/app/com.actiontv.tv/actiontv.apk");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[]{1, 2, 3});
        app.launch();
        assertTrue(app.runUntil(() -> !old.getParentFile().exists(), 30));
        assertFalse(app.texts().contains("New version"));
    }
}
