/*
 * Stand-in for the USB transmitter SDK (a device this machine doesn't have), which the app uses
 * when it shares through a USB transmitter (connection type 3). No transmitter is attached here:
 * data handed to it goes nowhere and none comes back.
 */
package unnamed;

public class CastSettings {
    private static final CastSettings INSTANCE = new CastSettings();

    public interface DataListener {
        void onDataReceived(byte[] data);
    }

    public static CastSettings getInstance() {
        return INSTANCE;
    }

    public void addDataListener(DataListener listener) {
    }

    public void sendData(byte[][] packets) {
    }

    public void send(byte[] data, int length) {
    }
}
