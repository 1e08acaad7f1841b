package com.rennovex.quickshare.phone.p2p;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import unnamed.da4;
import unnamed.uic;

/**
 * onFinished runs after both success and failure, so the follow-up step does not depend on the
 * cancel working. Null means there is nothing to run.
 */
public final class CancelConnectListener implements WifiP2pManager.ActionListener {
    public final da4<uic> $onFinished;

    public CancelConnectListener(da4<uic> onFinished) {
        this.$onFinished = onFinished;
    }

    @Override
    public void onSuccess() {
        Log.i("WifiP2pSession", "cancelConnect success");
        da4<uic> function0 = $onFinished;
        if (function0 != null) {
            function0.e();
        }
    }

    @Override
    public void onFailure(int reason) {
        Log.i("WifiP2pSession", "cancelConnect failed " + reason);
        da4<uic> function0 = $onFinished;
        if (function0 != null) {
            function0.e();
        }
    }
}
