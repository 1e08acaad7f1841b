package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the PIN server's answers from ConnectionManager to the registered listeners, on the main
 * thread. A new hub replaces the previous one as the hub ConnectionManager reports to, so a
 * released controller stops hearing answers meant for its successor.
 */
public class ListenerHub {

    /**
     * What the PIN server can answer to a connect request.
     */
    public interface Listener {
        /** The box for the code: its address, name and version. */
        void onConnected(String ip, String name, String version);

        /** The request could not be completed. */
        void onConnectFailed();

        /** The server has the request but the answer is still to come. */
        void onConnectPending();

        /** The server refused the code. */
        void onConnectRejected();
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ListenerHub() {
        ConnectionManager.getInstance().setListenerHub(this);
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyConnected(final String ip, final String name, final String version) {
        mainHandler.post(() -> {
            for (Listener listener : listeners) {
                listener.onConnected(ip, name, version);
            }
        });
    }

    public void notifyConnectFailed() {
        mainHandler.post(() -> {
            for (Listener listener : listeners) {
                listener.onConnectFailed();
            }
        });
    }

    public void notifyConnectPending() {
        mainHandler.post(() -> {
            for (Listener listener : listeners) {
                listener.onConnectPending();
            }
        });
    }

    public void notifyConnectRejected() {
        mainHandler.post(() -> {
            for (Listener listener : listeners) {
                listener.onConnectRejected();
            }
        });
    }
}
