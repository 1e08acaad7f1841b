package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the play-control channel's events on the default EventBus as BusEvents.
 */
public final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Posts new BusEvent(code, data) to the subscribers of EventBus.getDefault().
     */
    public void post(int code, Object data) {
        EventBus.getDefault().post(new BusEvent(code, data));
    }
}
