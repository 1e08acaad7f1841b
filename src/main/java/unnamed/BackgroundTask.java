package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.rennovex.andisplay.android.utils.Ipv4Texts;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.util.Map;

/**
 * Reads the phone's Wi-Fi connection off the main thread and stores it in SharedStateManager:
 * "ssid", "bssid" and "ip". From Android 10 the SSID and BSSID are readable only with location
 * access, which is why the device screens run this task after that permission is granted.
 */
public class BackgroundTask extends AsyncTask<Void, Void, Void> {
    public static final String KEY_SSID = "ssid";
    public static final String KEY_BSSID = "bssid";
    public static final String KEY_IP = "ip";

    private static final String UNKNOWN_SSID = "<unknown ssid>";

    @Override
    protected Void doInBackground(Void... voids) {
        Context context = DisplayApplication.appContext;
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        Map<String, String> state = SharedStateManager.getInstance().getState();
        if (info == null || info.getIpAddress() == 0) {
            state.clear();
            return null;
        }
        state.put(KEY_IP, Ipv4Texts.fromLittleEndian(info.getIpAddress()));
        String ssid = info.getSSID();
        if (ssid != null && !UNKNOWN_SSID.equals(ssid)) {
            // The SSID comes quoted when it is valid UTF-8 text.
            if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            state.put(KEY_SSID, ssid);
        }
        String bssid = info.getBSSID();
        if (bssid != null) {
            state.put(KEY_BSSID, bssid);
        }
        return null;
    }
}
