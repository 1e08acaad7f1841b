package com.rennovex.quickshare.phone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the default network comes and goes.
 */
public class NetworkStateMonitor {
    private static NetworkStateMonitor instance;

    private final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();

    public interface NetworkStateListener {
        void onConnected();

        void onDisconnected();
    }

    public static synchronized NetworkStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStateMonitor(context.getApplicationContext());
        }
        return instance;
    }

    private NetworkStateMonitor(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                for (NetworkStateListener listener : listeners) listener.onConnected();
            }

            @Override
            public void onLost(Network network) {
                for (NetworkStateListener listener : listeners) listener.onDisconnected();
            }
        });
    }

    public void addListener(NetworkStateListener listener) {
        listeners.add(listener);
    }
}
