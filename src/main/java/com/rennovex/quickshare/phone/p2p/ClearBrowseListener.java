/*
 * Completes resetThen: once clearServiceRequests finishes, the stored callback runs exactly once,
 * whether the clear succeeded or failed, so the caller's continuation never depends on the
 * outcome.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;


public final class ClearBrowseListener implements WifiP2pManager.ActionListener {
    public final Function0<Unit> callback;

    public ClearBrowseListener(Function0<Unit> callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int reason) {
        Log.e("WifiP2pDnsSd", "clearBrowse failed " + reason);
        this.callback.invoke();
    }

    @Override
    public void onSuccess() {
        Log.i("WifiP2pDnsSd", "clearBrowse success");
        this.callback.invoke();
    }
}
