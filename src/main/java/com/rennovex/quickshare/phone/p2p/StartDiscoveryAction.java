package com.rennovex.quickshare.phone.p2p;

import unnamed.da4;
import unnamed.uic;
import unnamed.ww5;

public final class StartDiscoveryAction extends ww5 implements da4 {
    final WifiP2pSession this$0;

    @Override
    public Object e() {
        startDiscoveryIfReady();
        return uic.a;
    }

    public final void startDiscoveryIfReady() {
        WifiP2pSession wifiP2pSession = this.this$0;
        // Checks state when run, not when created. Discovery starts only if it is wanted and the
        // session is running, with no connect in progress, no group and no stop under way.
        if (WifiP2pSession.isDiscoveryWanted(wifiP2pSession) && WifiP2pSession.isRunning(wifiP2pSession) && !WifiP2pSession.isConnectInProgress(wifiP2pSession) && !WifiP2pSession.hasGroup(wifiP2pSession) && !WifiP2pSession.isStopping(wifiP2pSession)) {
            WifiP2pSession.startPeerDiscovery(this.this$0);
        }
    }

    public StartDiscoveryAction(WifiP2pSession wifiP2pSession) {
        super(0);
        this.this$0 = wifiP2pSession;
    }
}
