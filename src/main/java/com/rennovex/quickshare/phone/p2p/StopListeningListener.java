/*
 * Logs whether stopping listening for file receiving succeeded. On failure it logs the reason
 * code, and it changes no state either way.
 */
package com.rennovex.quickshare.phone.p2p;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

public final class StopListeningListener implements WifiP2pManager.ActionListener {
    @Override
    public void onSuccess() {
        Log.i("WifiP2pSession", "file receive stopListening success");
    }

    @Override
    public void onFailure(int reason) {
        Log.e("WifiP2pSession", "file receive stopListening failed " + reason);
    }
}
