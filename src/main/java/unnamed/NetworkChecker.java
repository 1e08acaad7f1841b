package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Joins the phone to a box's Wi-Fi network (SSID and password from a QR code, NFC tag, ultrasonic
 * beacon or the one-step settings) and tells a listener when Wi-Fi comes up or goes down and when
 * a join fails. Listener calls arrive on the main thread.
 */
@SuppressWarnings("deprecation")
public class NetworkChecker {

    /** The security of the network to join; the boxes' networks use WPA/WPA2. */
    public enum WifiCipher {
        WIFICIPHER_WPA
    }

    public interface WifiConnectListener {

        void onWifiConnected();

        void onWifiDisconnected();

        void onConnectFailed();
    }

    // One Wi-Fi monitor and one join request per process: a new screen's checker replaces the
    // previous one's, so callbacks never pile up. The join request stays registered after its
    // screen closes, because releasing it would drop the box network the app goes on using.
    private static ConnectivityManager.NetworkCallback monitorCallback;

    private static ConnectivityManager.NetworkCallback joinCallback;

    private final WifiManager wifiManager;

    private final ConnectivityManager connectivityManager;

    private final Context context;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile WifiConnectListener listener;

    public NetworkChecker(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setListener(WifiConnectListener listener) {
        this.listener = listener;
    }

    /**
     * Starts watching Wi-Fi networks: onWifiConnected when the first one comes up (at once if one
     * is up already), onWifiDisconnected when the last one goes.
     */
    public void start() {
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            private final Set<Network> wifiNetworks = new HashSet<>();

            @Override
            public void onAvailable(Network network) {
                if (wifiNetworks.add(network) && wifiNetworks.size() == 1) {
                    fireConnected();
                }
            }

            @Override
            public void onLost(Network network) {
                if (wifiNetworks.remove(network) && wifiNetworks.isEmpty()) {
                    fireDisconnected();
                }
            }
        };
        synchronized (NetworkChecker.class) {
            unregister(monitorCallback);
            monitorCallback = callback;
            connectivityManager.registerNetworkCallback(request, callback);
        }
    }

    /** Wi-Fi is connected. */
    public boolean isConnected() {
        return WifiUtils.isWifiConnected(context);
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /**
     * Asks the system to join ssid. From Android 10 this is a network request for that SSID (the
     * user confirms it once); the process is bound to the network while it is up, since a box
     * network has no internet and would not become the default. Earlier, the network is saved
     * and enabled. A request the system refuses or that finds no network calls onConnectFailed.
     * An empty password joins an open network.
     */
    public void connect(String ssid, String password, WifiCipher cipher) {
        boolean secured = cipher == WifiCipher.WIFICIPHER_WPA && password != null && !password.isEmpty();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestNetwork(ssid, secured ? password : null);
            } else if (!saveAndEnable(ssid, secured ? password : null)) {
                fireConnectFailed();
            }
        } catch (RuntimeException e) {
            // e.g. a passphrase the platform rejects, or a missing permission
            e.printStackTrace();
            fireConnectFailed();
        }
    }

    private void requestNetwork(String ssid, String password) {
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        if (password != null) {
            specifier.setWpa2Passphrase(password);
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                connectivityManager.bindProcessToNetwork(network);
                fireConnected();
            }

            @Override
            public void onLost(Network network) {
                connectivityManager.bindProcessToNetwork(null);
                fireDisconnected();
            }

            @Override
            public void onUnavailable() {
                fireConnectFailed();
            }
        };
        synchronized (NetworkChecker.class) {
            if (joinCallback != null) {
                // The earlier request's network goes with it, so the process is unbound too.
                unregister(joinCallback);
                connectivityManager.bindProcessToNetwork(null);
            }
            joinCallback = callback;
            connectivityManager.requestNetwork(request, callback);
        }
    }

    /** Before Android 10: replaces any saved entry for ssid, then enables it. */
    private boolean saveAndEnable(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (password != null) {
            config.preSharedKey = "\"" + password + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
        if (saved != null) {
            for (WifiConfiguration existing : saved) {
                if (config.SSID.equals(existing.SSID)) {
                    wifiManager.removeNetwork(existing.networkId);
                }
            }
        }
        int networkId = wifiManager.addNetwork(config);
        return networkId != -1 && wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
    }

    private void unregister(ConnectivityManager.NetworkCallback callback) {
        if (callback == null) {
            return;
        }
        try {
            connectivityManager.unregisterNetworkCallback(callback);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }

    private void fireConnected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WifiConnectListener l = listener;
                if (l != null) {
                    l.onWifiConnected();
                }
            }
        });
    }

    private void fireDisconnected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WifiConnectListener l = listener;
                if (l != null) {
                    l.onWifiDisconnected();
                }
            }
        });
    }

    private void fireConnectFailed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WifiConnectListener l = listener;
                if (l != null) {
                    l.onConnectFailed();
                }
            }
        });
    }
}
