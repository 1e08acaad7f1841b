package com.rennovex.quickshare.phone.p2p;

import unnamed.da4;
import unnamed.uic;
import unnamed.ww5;

public final class RetryConnectAction extends ww5 implements da4 {
    final WifiP2pSession this$0;

    @Override
    public Object e() {
        fallbackRetry();
        return uic.a;
    }

    public final void fallbackRetry() {
        // Tries tryRetryConnect with true first, and falls back to retryConnection only when that
        // returns false.
        if (!WifiP2pSession.tryRetryConnect(this.this$0, true)) {
            WifiP2pSession.retryConnection(this.this$0);
        }
    }

    public RetryConnectAction(WifiP2pSession wifiP2pSession) {
        super(0);
        this.this$0 = wifiP2pSession;
    }
}
