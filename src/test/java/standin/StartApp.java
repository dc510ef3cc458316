package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric against the server stand-in. It launches the manifest's
 * launcher activity as Android would, starts every activity and service the app asks for, lets the
 * app's own code run (its threads real, the main looper idled) and prints each screen it reaches
 * with the texts it shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** How long the app runs, in seconds of its clock; "-Dstart.seconds=N" changes it. */
    private static final int SECONDS = Integer.getInteger("start.seconds", 30);

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity screen;
    private String shown = "";

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        for (int step = 0; step < SECONDS * 10; step++) {
            run(100);
        }
        server.stop();
    }

    /** Advances the app's clock, then starts what it asked for and prints a screen that changed. */
    public void run(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                open(next);
            } else {
                System.out.println("-- " + next);
            }
        }
        print();
    }

    public Activity screen() {
        return screen;
    }

    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        print();
        return screen;
    }

    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts the current screen and its latest dialog show, one per line. */
    public String texts() {
        List<String> lines = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), lines);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("[dialog " + dialog.getClass().getSimpleName() + "]");
            collect(dialog.getWindow().getDecorView(), lines);
        }
        return String.join("\n", lines);
    }

    private void print() {
        String now = "== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : "") + "\n" + texts();
        if (!now.equals(shown)) {
            System.out.println(now + "\n");
            shown = now;
        }
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
