/*
 * A callback that starts peer discovery on a WifiP2pSession. It does so only if the session still
 * wants discovery, is running, and has no connect, group or stop in progress when the callback
 * fires. Because the conditions are checked at invocation time, the action can be scheduled ahead
 * without acting on a state that has since changed.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class StartDiscoveryAction extends Lambda implements Function0 {
    final WifiP2pSession this$0;

    @Override
    public Object invoke() {
        startDiscoveryIfReady();
        return Unit.INSTANCE;
    }

    public final void startDiscoveryIfReady() {
        WifiP2pSession wifiP2pSession = this.this$0;
        if (WifiP2pSession.isDiscoveryWanted(wifiP2pSession) && WifiP2pSession.isRunning(wifiP2pSession) && !WifiP2pSession.isConnectInProgress(wifiP2pSession) && !WifiP2pSession.hasGroup(wifiP2pSession) && !WifiP2pSession.isStopping(wifiP2pSession)) {
            WifiP2pSession.startPeerDiscovery(this.this$0);
        }
    }

    public StartDiscoveryAction(WifiP2pSession wifiP2pSession) {
        super(0);
        this.this$0 = wifiP2pSession;
    }
}
