package com.rennovex.quickshare.phone.testing;

import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Robolectric's WifiP2pManager shadow plus the requests it leaves out (discovery, DNS-SD, cancel),
 * each answered with success, as a radio that is on would. Peers and the group come from the test:
 * the system's Wi-Fi Direct broadcasts and setConnectionInfo.
 */
@Implements(WifiP2pManager.class)
public class ShadowP2pRadio extends ShadowWifiP2pManager {
    /** The channel the app opened last, under which the group's state is given. */
    public static WifiP2pManager.Channel channel;

    @Implementation
    @Override
    protected WifiP2pManager.Channel initialize(android.content.Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
        return channel = super.initialize(context, looper, listener);
    }

    private static void ok(WifiP2pManager.ActionListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        ok(listener);
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        ok(listener);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        ok(listener);
    }

    @Implementation
    protected void discoverServices(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        ok(listener);
    }

    @Implementation
    protected void addLocalService(WifiP2pManager.Channel c, android.net.wifi.p2p.nsd.WifiP2pServiceInfo info, WifiP2pManager.ActionListener listener) {
        ok(listener);
    }

    @Implementation
    protected void clearLocalServices(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        ok(listener);
    }

    @Implementation
    protected void addServiceRequest(WifiP2pManager.Channel c, android.net.wifi.p2p.nsd.WifiP2pServiceRequest request, WifiP2pManager.ActionListener listener) {
        ok(listener);
    }

    @Implementation
    protected void clearServiceRequests(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        ok(listener);
    }
}
