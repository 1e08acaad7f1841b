/*
 * Handles the result of adding the discovery request. The captured value is compared with the
 * owner's sessionId, so results for a superseded session are ignored. Success marks the session
 * active and starts discovery with browse set to true; failure marks it inactive and logs the
 * reason.
 */
package com.rennovex.quickshare.phone.p2p;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

public final class ServiceRequestListener implements WifiP2pManager.ActionListener {
    public final int generation;
    public final WifiP2pDnsSd owner;

    public ServiceRequestListener(int generation, WifiP2pDnsSd owner) {
        this.generation = generation;
        this.owner = owner;
    }

    @Override
    public void onFailure(int reason) {
        if (generation != WifiP2pDnsSd.getSessionId(owner)) {
            return;
        }
        WifiP2pDnsSd.setActive(owner, false);
        Log.e("WifiP2pDnsSd", "addServiceRequest failed " + reason);
    }

    @Override
    public void onSuccess() {
        if (generation != WifiP2pDnsSd.getSessionId(owner)) {
            return;
        }
        WifiP2pDnsSd.setActive(owner, true);
        WifiP2pDnsSd.restartDiscovery(owner, true, generation);
    }
}
