package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.rennovex.andisplay.android.utils.Ipv4Texts;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The phone's network state as the connect screens read it: Wi-Fi and mobile connections, the
 * current SSID, the phone's own address and a reachability check.
 */
@SuppressWarnings("deprecation")
public class WifiUtils {

    /** What getSsid gives when there is no Wi-Fi information at all. */
    private static final String NO_SSID = "unknown id";

    /**
     * The SSID without its quotes. The platform gives "&lt;unknown ssid&gt;" when it hides the
     * name (no location permission, or not connected); never null.
     */
    public static String getSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.isEmpty()) {
            return NO_SSID;
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** A Wi-Fi network is connected, whether or not it is the active one. */
    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /** A mobile-data network is connected, whether or not it is the active one. */
    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /** The active (default) network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /** The active network is Wi-Fi. */
    public static boolean isWiFi(Context context) {
        return getConnectedType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /** The active network is mobile data. */
    public static boolean isMobile(Context context) {
        return getConnectedType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    /** The ConnectivityManager.TYPE_* of the active network, or -1 without one. */
    public static int getConnectedType(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /**
     * The phone's own IPv4 address in dotted form: its Wi-Fi address, or, while it serves a
     * hotspot instead, the address of the hotspot interface. Null when it has neither.
     */
    public static String getLocalIpAddress() {
        Context context = DisplayApplication.appContext;
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info != null && info.getIpAddress() != 0) {
            return Ipv4Texts.fromLittleEndian(info.getIpAddress());
        }
        return HotspotUtils.isHotspotEnabled(context) ? hotspotAddress() : null;
    }

    /**
     * Whether ip answers (InetAddress.isReachable) within timeoutMs. The check runs on its own
     * thread, so callers on the main thread do not make network calls there.
     */
    public static boolean isReachable(final String ip, final int timeoutMs) {
        if (ip == null) {
            return false;
        }
        final AtomicBoolean reachable = new AtomicBoolean();
        Thread worker = new Thread("isReachable") {
            @Override
            public void run() {
                try {
                    reachable.set(InetAddress.getByName(ip).isReachable(timeoutMs));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        worker.start();
        try {
            worker.join(timeoutMs + 500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return reachable.get();
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The IPv4 address of the Wi-Fi interface that serves the hotspot (wlan*, swlan*, ap*). */
    private static String hotspotAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                if (!nif.isUp() || !(name.contains("wlan") || name.startsWith("ap") || name.startsWith("softap"))) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
