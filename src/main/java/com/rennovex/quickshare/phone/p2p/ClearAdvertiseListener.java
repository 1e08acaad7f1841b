/*
 * Logs the result of the clearLocalServices call issued by stopAdvertising; neither outcome
 * changes any state.
 */
package com.rennovex.quickshare.phone.p2p;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

public final class ClearAdvertiseListener implements WifiP2pManager.ActionListener {
    @Override
    public void onFailure(int reason) {
        Log.e("WifiP2pDnsSd", "clearAdvertise failed " + reason);
    }

    @Override
    public void onSuccess() {
        Log.i("WifiP2pDnsSd", "clearAdvertise success");
    }
}
