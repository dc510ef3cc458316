/*
 * Stand-in for the native library libcorev2 behind com.zalmemex.engine.CoreV2: a Robolectric shadow of its
 * native methods handing each call to the plain engine TvbusCore of core 2 (the native handle is 2).
 */
package standin;

import android.content.Context;

import com.zalmemex.engine.CoreV2;
import com.zalmemex.engine.TVListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CoreV2.class)
public class ShadowCoreV2 {
    @Implementation
    protected long initialise() {
        return 2;
    }

    @Implementation
    protected int init(long handle, Context ctx) {
        return 0;
    }

    @Implementation
    protected int run(long handle) {
        return TvbusCore.of(handle).run();
    }

    @Implementation
    protected void quit(long handle) {
        TvbusCore.of(handle).quit();
    }

    @Implementation
    protected void setRunningMode(long handle, int mode) {
        TvbusCore.of(handle).mode = mode;
    }

    @Implementation
    protected void setPlayPort(long handle, int port) {
        TvbusCore.of(handle).playPort = port;
    }

    @Implementation
    protected void setServPort(long handle, int port) {
        TvbusCore.of(handle).servPort = port;
    }

    @Implementation
    protected void setListener(long handle, TVListener listener) {
        TvbusCore.of(handle).listener = listener;
    }

    @Implementation
    protected void start(long handle, String url) {
        TvbusCore.of(handle).start(url);
    }

    @Implementation
    protected void stop(long handle) {
        TvbusCore.of(handle).stop();
    }
}
