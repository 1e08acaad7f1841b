package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide store of the phone's current Wi-Fi facts (see BackgroundTask for the keys). The
 * device screens empty it when location access is granted, so BackgroundTask refills it with the
 * values that only become readable then.
 */
public class SharedStateManager {
    private static final SharedStateManager INSTANCE = new SharedStateManager();

    private final Map<String, String> state = new ConcurrentHashMap<>();

    public static SharedStateManager getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getState() {
        return state;
    }
}
