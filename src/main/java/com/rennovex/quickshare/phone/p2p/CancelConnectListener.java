/*
 * Logs the result of a Wi-Fi P2P cancelConnect call, then runs an optional completion callback.
 * Both success and failure invoke the callback, so the caller continues the same way whichever
 * outcome occurs.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;


public final class CancelConnectListener implements WifiP2pManager.ActionListener {
    public final Function0<Unit> $onFinished;

    public CancelConnectListener(Function0<Unit> onFinished) {
        this.$onFinished = onFinished;
    }

    @Override
    public void onSuccess() {
        Log.i("WifiP2pSession", "cancelConnect success");
        Function0<Unit> function0 = $onFinished;
        // The callback may be null, in which case only the log line is written.
        if (function0 != null) {
            function0.invoke();
        }
    }

    @Override
    public void onFailure(int reason) {
        // reason is the WifiP2pManager failure code; it is logged, and the callback still runs
        // exactly as it does on success.
        Log.i("WifiP2pSession", "cancelConnect failed " + reason);
        Function0<Unit> function0 = $onFinished;
        if (function0 != null) {
            function0.invoke();
        }
    }
}
