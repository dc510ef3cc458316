package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.lanvelor.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the app under Robolectric against the server stand-in. It launches the manifest's
 * launcher activity as Android would, starts every activity and service the app asks for, lets the
 * app's own code run (its threads real, the main looper idled) and, run by the README's start
 * command, prints each screen it reaches with the texts it shows. Tests drive the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** How long the start command lets the app run, in seconds of its clock ("-Dstart.seconds=N"). */
    private static final int SECONDS = Integer.getInteger("start.seconds", 30);

    /**
     * Public so tests add routes and read what the server received.
     */
    public final StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Open screens, oldest first; the last is the one in front.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private boolean printing;
    private Activity screen;
    private String shown = "";

    /** Starts the server stand-in, so the setting that points the app's hosts at it is there first. */
    public StartApp() {
        try {
            server = new StandInServer().start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        printing = true;
        launch();
        // SECONDS of the app's clock, 10 steps to a second.
        run(SECONDS * 1000L);
        stop();
    }

    /** Opens the manifest's launcher activity. */
    public StartApp launch() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return this;
    }

    /** Ends the app's task as Android does: its screens, the newest first, and its services are destroyed. */
    public void stop() {
        // Newest first, as Android takes a task down.
        for (int i = screens.size() - 1; i >= 0; i--) {
            end(screens.get(i));
        }
        services.forEach(ServiceController::destroy);
        server.stop();
    }

    private static void end(ActivityController<? extends Activity> screen) {
        // Screens already destroyed, such as those closed by back(), are skipped so each is torn
        // down once.
        if (!screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    /** Lets the app run for this long of its clock. */
    public void run(long millis) throws InterruptedException {
        // 100 ms steps: run(1200) is 12 steps, and a length between multiples rounds up, so
        // run(50) is one step.
        for (long t = 0; t < millis; t += 100) {
            step();
        }
    }

    /** Lets the app run until the condition holds, at most this many seconds of its clock. */
    public boolean runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        // seconds * 10 steps; the condition is checked before each and once after the last, so a
        // limit of 20 checks it up to 201 times.
        for (int i = 0; i < seconds * 10; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    /** Advances the app's clock by 100 ms, then starts what it asked for. */
    private void step() throws InterruptedException {
        // The main looper advances 100 ms of its clock; the 20 ms real sleep gives the app's real
        // threads, the server's too, time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
        Intent intent;
        // Services first, then activities; both queues are drained fully on every step.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents without a component are never opened, only printed when printing.
            if (intent.getComponent() != null) {
                open(intent);
            } else if (printing) {
                System.out.println("-- " + intent);
            }
        }
        print();
    }

    public Activity screen() {
        return screen;
    }

    public List<Service> services() {
        List<Service> started = new ArrayList<>();
        services.forEach(service -> started.add(service.get()));
        return started;
    }

    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // A screen already open that takes the intent gets it as a new intent instead of a
            // second instance.
            ActivityController<? extends Activity> open = running(intent);
            if (open == null) {
                // setup runs create, start, resume and makes the screen visible.
                screens.add(open = Robolectric.buildActivity(cls, intent).setup());
            } else {
                // Android hands the intent to the open screen, singleTask clearing the screens above it
                while (screens.get(screens.size() - 1) != open) {
                    end(screens.remove(screens.size() - 1));
                }
                // Paused around the new intent, as Android does for a resumed screen.
                open.pause().newIntent(intent).resume();
            }
            screen = open.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        print();
        return screen;
    }

    /** The open screen that takes this intent: a singleTask screen's anywhere, a single-top one's on top. */
    private ActivityController<? extends Activity> running(Intent intent) throws PackageManager.NameNotFoundException {
        // singleTask comes from the manifest's launchMode; singleTop only from the intent's flag.
        boolean singleTask = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // singleTask searches every screen from the top; singleTop only the top one; with neither,
        // nothing is searched.
        for (int i = screens.size() - 1; i >= 0 && (singleTask || singleTop && i == screens.size() - 1); i--) {
            Activity open = screens.get(i).get();
            // A finishing screen never takes the intent.
            if (open.getClass().getName().equals(intent.getComponent().getClassName()) && !open.isFinishing()) {
                return screens.get(i);
            }
        }
        return null;
    }

    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // No flags and start id 1 for every service start.
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts the current screen and its latest dialog show, one per line. */
    public String texts() {
        List<String> lines = new ArrayList<>();
        // The screen first, then the latest dialog if still showing, headed by its class name.
        collect(screen.getWindow().getDecorView(), lines);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("[dialog " + dialog.getClass().getSimpleName() + "]");
            collect(dialog.getWindow().getDecorView(), lines);
        }
        return String.join("\n", lines);
    }

    private void print() {
        if (!printing) {
            return;
        }
        String now = "== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : "") + "\n" + texts();
        // Printed only on change, so an unchanged screen is printed once.
        if (!now.equals(shown)) {
            System.out.println(now + "\n");
            shown = now;
        }
    }

    /** As in a new process: the next start builds the channel lists again. */
    public static void newProcess() {
        // These static lists outlive a test within the same JVM unless cleared.
        MyApplication.liveCategories.clear();
        MyApplication.channelsByCate.clear();
        MyApplication.epgChannelsByCate.clear();
        MyApplication.cateChannels.clear();
        MyApplication.allLiveChannels.clear();
        MyApplication.lockPasswords.clear();
    }

    /** The visible view showing this text, below this one. */
    public static View find(View view, String text) {
        // Only visible views count, a hidden group hides all below it, and the whole text must
        // match.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the item, below this view, that shows this text, as a user's click on it does. */
    public static boolean click(View view, String text) {
        View item = find(view, text);
        if (item == null) {
            return false;
        }
        // Climbs to the nearest view with a click listener; the result is performClick's.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        return item.performClick();
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; an image counts only with a drawable, named by its id when it
        // has one.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            lines.add(view.getId() == View.NO_ID ? "[image]" : "[image " + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }
}
