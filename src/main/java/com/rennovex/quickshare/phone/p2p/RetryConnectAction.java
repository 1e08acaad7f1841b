/*
 * A callback that first tries the session's retry path and falls back to retryConnection only when
 * that attempt returns false. Exactly one of the two routes acts on each invocation.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class RetryConnectAction extends Lambda implements Function0 {
    final WifiP2pSession this$0;

    @Override
    public Object invoke() {
        fallbackRetry();
        return Unit.INSTANCE;
    }

    public final void fallbackRetry() {
        // Passes true as the second argument; a false result means no retry was made, so
        // retryConnection takes over.
        if (!WifiP2pSession.tryRetryConnect(this.this$0, true)) {
            WifiP2pSession.retryConnection(this.this$0);
        }
    }

    public RetryConnectAction(WifiP2pSession wifiP2pSession) {
        super(0);
        this.this$0 = wifiP2pSession;
    }
}
