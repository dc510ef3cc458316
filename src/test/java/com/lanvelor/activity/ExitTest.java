/*
 * Exercises the ways the app ends: BACK with ExitDialog on the splash and on the VOD home, and the
 * system's close-dialogs broadcast for the home, lock and recent apps keys. assertExited reads
 * three effects of an exit: the process is killed in Robolectric's process shadow, one LiveService
 * has stopped itself, and the server reports the session as ended (checkState 1010). On the home,
 * System.exit is caught by a temporary SecurityManager so the test JVM survives, and reflection
 * then checks the six local proxy sockets.
 */
package com.lanvelor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.jni.VideoApi;
import com.lanvelor.service.LiveService;
import com.lanvelor.service.ProxyServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import standin.StartApp;

/** Leaving the app: BACK asks through ExitDialog; confirmed, the session ends and LiveService stops. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    private final StartApp app = new StartApp();

    @After
    public void tearDown() {
        app.stop();
    }

    /** BACK, then the ExitDialog's button. */
    private void pressBackAndAnswer(int button) {
        app.screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The assertion message prints the screen texts when ExitDialog does not come up.
        assertTrue(app.texts(), app.texts().contains("[dialog ExitDialog]"));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private void assertExited() throws Exception {
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        int stopped = 0;
        for (Service service : app.services()) {
            // Counts only LiveService instances that called stopSelf; exactly one is expected.
            if (service instanceof LiveService && shadowOf(service).isStoppedBySelf()) {
                stopped++;
            }
        }
        assertEquals(1, stopped);
        // the session is over at the server
        assertTrue(app.runUntil(() -> MyApplication.getInstance().getVideoApi().checkState() == 1010, 10));
    }

    @Test
    public void backOnTheSplashAsksThenLogsOutAndStopsTheService() throws Exception {
        // An empty list holds the start on the splash with error 303, so BACK is pressed there.
        app.server.channels = new JSONObject("{\"cate_info\":[],\"tv_info\":[]}");
        app.launch();
        assertTrue(app.runUntil(() -> app.texts().contains(ErrorMessages.getMessage(app.screen(), 303)), 30));
        pressBackAndAnswer(R.id.exit_cancel);
        app.run(1000);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Cancelling keeps both the process and the session: checkState still returns 0.
        assertEquals(0, MyApplication.getInstance().getVideoApi().checkState());

        pressBackAndAnswer(R.id.exit_confirm);
        app.run(1000);
        assertExited();
    }

    @Test
    public void backOnTheHomeStopsItsLocalProxiesAndExits() throws Exception {
        app.launch();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity, 60));
        // Both ends of the proxy range must answer 200 before exiting, so the exit has servers to
        // close.
        assertTrue(app.runUntil(() -> proxied(5000).startsWith("HTTP/1.1 200") && proxied(5005).startsWith("HTTP/1.1 200"), 10));
        pressBackAndAnswer(R.id.exit_confirm);
        SecurityManager before = System.getSecurityManager();
        // Allows every permission, so the old manager can be set back in finally, but turns
        // System.exit into a SecurityException carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            app.run(1000);
            // Reached only if no System.exit happens within the second.
            fail("the home's exit ends in System.exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // the home's own servers are closed (one whose port another home of this JVM holds never opened)
        Field socket = ProxyServer.class.getDeclaredField("serverSocket");
        socket.setAccessible(true);
        for (int port = 5000; port <= 5005; port++) {
            Field server = NewVodHomeActivity.class.getDeclaredField("mServer" + port);
            server.setAccessible(true);
            // A server that never bound its port keeps a null socket, which counts as closed.
            ServerSocket open = (ServerSocket) socket.get(server.get(app.screen()));
            assertTrue(open == null || open.isClosed());
        }
        assertExited();
    }

    @Test
    public void theHomeAndLockKeysEndTheSessionButRecentAppsDoesNot() throws Exception {
        app.launch();
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity, 60));
        VideoApi api = MyApplication.getInstance().getVideoApi();
        // Recent apps must leave the session open; the home and lock keys end it.
        closeSystemDialogs("recentapps");
        assertEquals(0, api.checkState());
        closeSystemDialogs("homekey");
        assertTrue(app.runUntil(() -> api.checkState() == 1010, 10));

        app.open(app.screen().getPackageManager().getLaunchIntentForPackage("com.lanvelor"));
        // Relaunching logs in again, which brings checkState back to 0.
        assertTrue(app.runUntil(() -> app.screen() instanceof NewVodHomeActivity && api.checkState() == 0, 60));
        closeSystemDialogs("lock");
        assertTrue(app.runUntil(() -> api.checkState() == 1010, 10));
    }

    /** What the system sends when a key closes its dialogs, with the key as the reason. */
    private void closeSystemDialogs(String reason) throws InterruptedException {
        app.screen().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        // Gives the screen's receiver half a second to react.
        app.run(500);
    }

    /** The status line of a request for the QR image through the local proxy on this port. */
    private static String proxied(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            // An absolute-URI request line, as a client sends to an HTTP proxy; ISO-8859-1 writes
            // each char as one byte.
            out.write("GET http://upgrade.tvservice.example/bosscms/support?pkg=x HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = socket.getInputStream();
            StringBuilder line = new StringBuilder();
            // Reads only the status line, stopping at its carriage return or at end of stream.
            for (int c; (c = in.read()) != -1 && c != '\r'; ) {
                line.append((char) c);
            }
            return line.toString();
        } catch (Exception e) {
            // Failures come back as text instead of throwing, so runUntil keeps polling until the
            // proxy answers.
            return String.valueOf(e);
        }
    }
}
