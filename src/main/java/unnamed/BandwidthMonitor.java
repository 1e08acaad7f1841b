package unnamed;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Watches how well the box answers while sharing and reports a network quality from 0 to 100:
 * the share of the last WINDOW probes (one a second) that the box answered within
 * PROBE_TIMEOUT_MS. A report follows every probe. 0, none answered, tells nothing about the
 * bitrate the link can carry (the box may just not answer probes), and listeners ignore it.
 */
public class BandwidthMonitor {
    public static final int PROBE_INTERVAL_MS = 1000;
    public static final int PROBE_TIMEOUT_MS = 200;
    public static final int WINDOW = 10;

    /**
     * Receives each quality report on the monitor's thread.
     */
    public interface SpeedListener {
        void onNetworkQuality(int quality);
    }

    private SpeedListener speedListener;
    private ProbeThread probeThread;

    public void setSpeedListener(SpeedListener listener) {
        this.speedListener = listener;
    }

    /**
     * Starts probing host, replacing a probe of an earlier host.
     */
    public synchronized void start(String host) {
        stop();
        probeThread = new ProbeThread(host);
        probeThread.start();
    }

    public synchronized void stop() {
        if (probeThread != null) {
            probeThread.running = false;
            probeThread.interrupt();
            probeThread = null;
        }
    }

    private class ProbeThread extends Thread {
        private final String host;
        private final boolean[] results = new boolean[WINDOW];
        private int count;
        private volatile boolean running = true;

        ProbeThread(String host) {
            super("BandwidthMonitor");
            setDaemon(true);
            this.host = host;
        }

        @Override
        public void run() {
            while (running) {
                boolean answered;
                try {
                    answered = InetAddress.getByName(host).isReachable(PROBE_TIMEOUT_MS);
                } catch (IOException e) {
                    answered = false;
                }
                results[count % WINDOW] = answered;
                count++;
                int filled = Math.min(count, WINDOW);
                int good = 0;
                for (int i = 0; i < filled; i++) {
                    if (results[i]) {
                        good++;
                    }
                }
                SpeedListener listener = speedListener;
                if (running && listener != null) {
                    listener.onNetworkQuality(good * 100 / filled);
                }
                try {
                    Thread.sleep(PROBE_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
