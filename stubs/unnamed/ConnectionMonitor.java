/*
 * Stand-in for the image viewer library's page listeners (see ImageRequestBuilder): told the
 * position each time the viewer shows another photo.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionMonitor {
    private static final List<ConnectionListener> LISTENERS = new CopyOnWriteArrayList<>();

    public interface ConnectionListener {
        void onItemSelected(int position);
    }

    public static void addListener(ConnectionListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    static void select(int position) {
        for (ConnectionListener listener : LISTENERS) {
            listener.onItemSelected(position);
        }
    }
}
