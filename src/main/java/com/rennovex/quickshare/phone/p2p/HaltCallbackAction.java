/*
 * Wraps another callback and runs it only if the WifiP2pSession is still running and a connect is
 * still in progress when this action fires. If either condition no longer holds, for example
 * because the session stopped in the meantime, the wrapped callback is skipped.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class HaltCallbackAction extends Lambda implements Function0 {
    final Function0<Unit> $afterHalt;
    final WifiP2pSession this$0;

    @Override
    public Object invoke() {
        runAfterHalt();
        return Unit.INSTANCE;
    }

    public final void runAfterHalt() {
        WifiP2pSession wifiP2pSession = this.this$0;
        if (WifiP2pSession.isConnectInProgress(wifiP2pSession) && WifiP2pSession.isRunning(wifiP2pSession)) {
            // $afterHalt is invoked without a null check, so the constructor must receive a
            // non-null callback.
            this.$afterHalt.invoke();
        }
    }

    public HaltCallbackAction(WifiP2pSession wifiP2pSession, Function0<Unit> function0) {
        super(0);
        this.this$0 = wifiP2pSession;
        this.$afterHalt = function0;
    }
}
