package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Tells whether the phone's own Wi-Fi hotspot is on.
 */
public class HotspotUtils {

    /**
     * WifiManager.isWifiApEnabled is not in the public SDK, so it is called by reflection; where
     * the platform refuses or lacks it the hotspot counts as off.
     */
    public static boolean isHotspotEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        try {
            Method method = WifiManager.class.getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }
}
