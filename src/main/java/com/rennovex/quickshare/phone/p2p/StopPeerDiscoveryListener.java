package com.rennovex.quickshare.phone.p2p;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import unnamed.da4;
import unnamed.uic;

/**
 * onStopped runs whether or not stopping discovery succeeded, so callers always continue. Null is
 * allowed.
 */
public final class StopPeerDiscoveryListener implements WifiP2pManager.ActionListener {
    public final da4<uic> $onStopped;

    public StopPeerDiscoveryListener(da4<uic> onStopped) {
        this.$onStopped = onStopped;
    }

    @Override
    public void onSuccess() {
        Log.i("WifiP2pSession", "stopPeerDiscovery success");
        da4<uic> function0 = $onStopped;
        if (function0 != null) {
            function0.e();
        }
    }

    @Override
    public void onFailure(int reason) {
        Log.e("WifiP2pSession", "stopPeerDiscovery failed " + reason);
        da4<uic> function0 = $onStopped;
        if (function0 != null) {
            function0.e();
        }
    }
}
