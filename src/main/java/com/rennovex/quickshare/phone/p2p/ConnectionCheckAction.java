/*
 * A zero-argument callback that re-checks a WifiP2pSession and restarts peer discovery when the
 * session is idle. It clears the session's checking flag first. It then restarts discovery only if
 * the session is running, P2P is enabled and listening, and no connect, group or stop is in
 * progress. A reconnect follows when the session asks for one.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ConnectionCheckAction extends Lambda implements Function0 {
    final WifiP2pSession this$0;

    @Override
    public Object invoke() {
        checkAndRestart();
        return Unit.INSTANCE;
    }

    public final void checkAndRestart() {
        // Cleared unconditionally, before the test, so the flag does not stay set when the
        // conditions fail.
        WifiP2pSession.setChecking(this.this$0, false);
        WifiP2pSession wifiP2pSession = this.this$0;
        if (WifiP2pSession.isRunning(wifiP2pSession) && !WifiP2pSession.isConnectInProgress(wifiP2pSession) && !WifiP2pSession.hasGroup(wifiP2pSession) && !WifiP2pSession.isStopping(wifiP2pSession) && WifiP2pSession.isP2pEnabled(wifiP2pSession) && WifiP2pSession.isListening(wifiP2pSession)) {
            // The recheck flag is cleared only on the path where discovery is actually restarted.
            WifiP2pSession.setRecheckNeeded(this.this$0, false);
            WifiP2pSession.restartDiscovery(this.this$0);
            if (WifiP2pSession.shouldReconnect(this.this$0)) {
                WifiP2pSession.reconnect(this.this$0);
            }
        }
    }

    public ConnectionCheckAction(WifiP2pSession wifiP2pSession) {
        super(0);
        this.this$0 = wifiP2pSession;
    }
}
