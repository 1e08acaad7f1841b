/*
 * Logs the result of stopPeerDiscovery and then runs an optional callback on both success and
 * failure, so code waiting on the stop continues whatever the outcome. With a null callback only
 * the log line is written.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;


public final class StopPeerDiscoveryListener implements WifiP2pManager.ActionListener {
    public final Function0<Unit> $onStopped;

    public StopPeerDiscoveryListener(Function0<Unit> onStopped) {
        this.$onStopped = onStopped;
    }

    @Override
    public void onSuccess() {
        Log.i("WifiP2pSession", "stopPeerDiscovery success");
        Function0<Unit> function0 = $onStopped;
        if (function0 != null) {
            function0.invoke();
        }
    }

    @Override
    public void onFailure(int reason) {
        // Failure is logged at error level but still runs the callback, exactly as success does.
        Log.e("WifiP2pSession", "stopPeerDiscovery failed " + reason);
        Function0<Unit> function0 = $onStopped;
        if (function0 != null) {
            function0.invoke();
        }
    }
}
