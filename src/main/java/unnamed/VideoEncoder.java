package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

/**
 * Keeps the phone able to encode and send video while the screen is shared: a partial wake lock
 * keeps the CPU running when the screen turns off (the streamer then sends its screen-off clip),
 * and a Wi-Fi lock keeps the radio out of power save, which would add latency to every frame.
 * Needs the WAKE_LOCK permission.
 */
public class VideoEncoder {
    public static final String TAG = "QuickShare:VideoEncoder";

    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    @SuppressWarnings("deprecation")
    public synchronized void start() {
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            return;
        }
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                wakeLock.setReferenceCounted(false);
            }
        }
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? WifiManager.WIFI_MODE_FULL_LOW_LATENCY : WifiManager.WIFI_MODE_FULL_HIGH_PERF;
                wifiLock = wifiManager.createWifiLock(mode, TAG);
                wifiLock.setReferenceCounted(false);
            }
        }
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        if (wifiLock != null) {
            wifiLock.acquire();
        }
    }

    public synchronized void stop() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
}
