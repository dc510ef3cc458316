/*
 * Relays each playback engine callback in three steps: it logs the callback, posts a TVBusEvent to
 * the default EventBus, and hands an equal event straight to PlayerManager. Each event holds the
 * callback name, its string argument and the type given to the constructor. That type tags every
 * event and log line, so receivers can tell apart engine instances that each have their own
 * listener.
 */
package app.callback;

import com.lanvelor.model.TVBusEvent;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.PlayerManager;
import com.zalmemex.engine.TVListener;

import org.greenrobot.eventbus.EventBus;

public class TvCoreListener implements TVListener {
    /**
     * Set once at construction and copied into every event and log line.
     */
    private String type;

    public TvCoreListener(String type) {
        this.type = type;
    }

    private final AppLogger logger = AppLogger.getInstance();


    @Override
    public void onInfo(String info) {
        logger.info("type=" + this.type + "Application TVCore onInfo... " + info);
        // Each callback builds two separate event objects, one for the bus and one for
        // PlayerManager, so neither receiver shares an instance with the other.
        EventBus.getDefault().post(new TVBusEvent("onInfo", info,this.type));
        PlayerManager.getInstance().onTvBusEvent(new TVBusEvent("onInfo", info,this.type));

    }

    @Override
    public void onInited(String arg) {
        logger.info("type=" + this.type + "Application TVCore onInited... " + arg);
        // Only this event is posted sticky, so a subscriber that registers after the engine has
        // initialised still receives the latest onInited event.
        EventBus.getDefault().postSticky(new TVBusEvent("onInited", arg,this.type));
        PlayerManager.getInstance().onTvBusEvent(new TVBusEvent("onInited", arg,this.type));
    }

    @Override
    public void onPrepared(String info) {
        logger.info("type=" + this.type + "Application TVCore onPrepared... " + info);
        EventBus.getDefault().post(new TVBusEvent("onPrepared", info,this.type));
        PlayerManager.getInstance().onTvBusEvent(new TVBusEvent("onPrepared", info,this.type));

    }

    @Override
    public void onQuit(String value) {
        logger.info("type=" + this.type + "Application TVCore onQuit... " + value);
        EventBus.getDefault().post(new TVBusEvent("onQuit", value,this.type));
        PlayerManager.getInstance().onTvBusEvent(new TVBusEvent("onQuit", value,this.type));

    }

    @Override
    public void onStart(String arg) {
        logger.info("type=" + this.type + "Application TVCore onStart... " + arg);
        EventBus.getDefault().post(new TVBusEvent("onStart", arg,this.type));
        PlayerManager.getInstance().onTvBusEvent(new TVBusEvent("onStart", arg,this.type));

    }

    @Override
    public void onStop(String value) {
        logger.info("type=" + this.type + "Application TVCore onStop... " + value);
        EventBus.getDefault().post(new TVBusEvent("onStop", value,this.type));
        PlayerManager.getInstance().onTvBusEvent(new TVBusEvent("onStop", value,this.type));

    }
}
