/*
 * Second step of a browse start: once the old service requests are cleared, successfully or not,
 * it adds the discovery request for the session captured at start, unless start or resetThen has
 * since moved sessionId on.
 */
package com.rennovex.quickshare.phone.p2p;

import android.net.wifi.p2p.WifiP2pManager;

public final class ClearRequestsListener implements WifiP2pManager.ActionListener {
    public final int session;
    public final WifiP2pDnsSd owner;

    public ClearRequestsListener(int session, WifiP2pDnsSd owner) {
        this.session = session;
        this.owner = owner;
    }

    @Override
    public void onFailure(int reason) {
        if (session != WifiP2pDnsSd.getSessionId(owner)) {
            return;
        }
        WifiP2pDnsSd.reAddDiscoveryRequest(owner, session);
    }

    @Override
    public void onSuccess() {
        if (session != WifiP2pDnsSd.getSessionId(owner)) {
            return;
        }
        WifiP2pDnsSd.reAddDiscoveryRequest(owner, session);
    }
}
