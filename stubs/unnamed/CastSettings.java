/*
 * Stand-in for the USB transmitter SDK (a device this machine doesn't have), which the app uses
 * when it shares through a USB transmitter (connection type 3). No transmitter is attached here:
 * data handed to it goes nowhere and none comes back.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastSettings {
    private static final CastSettings INSTANCE = new CastSettings();

    private final List<DataListener> listeners = new CopyOnWriteArrayList<>();

    public interface DataListener {
        void onDataReceived(byte[] data);
    }

    public static CastSettings getInstance() {
        return INSTANCE;
    }

    public void addDataListener(DataListener listener) {
        listeners.add(listener);
    }

    public void sendData(byte[][] packets) {
    }

    public void send(byte[] data, int length) {
    }
}
