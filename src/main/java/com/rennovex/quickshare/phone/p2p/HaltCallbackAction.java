package com.rennovex.quickshare.phone.p2p;

import unnamed.da4;
import unnamed.uic;
import unnamed.ww5;

public final class HaltCallbackAction extends ww5 implements da4 {
    final da4<uic> $afterHalt;
    final WifiP2pSession this$0;

    @Override
    public Object e() {
        runAfterHalt();
        return uic.a;
    }

    public final void runAfterHalt() {
        WifiP2pSession wifiP2pSession = this.this$0;
        // afterHalt runs only if a connect is still in progress and the session is running;
        // otherwise it is dropped. Unlike the listeners, there is no null check.
        if (WifiP2pSession.isConnectInProgress(wifiP2pSession) && WifiP2pSession.isRunning(wifiP2pSession)) {
            this.$afterHalt.e();
        }
    }

    public HaltCallbackAction(WifiP2pSession wifiP2pSession, da4<uic> function0) {
        super(0);
        this.this$0 = wifiP2pSession;
        this.$afterHalt = function0;
    }
}
