/*
 * Logs the outcome of a WifiP2pManager action under a label chosen by the caller, for example
 * "label success" or "label failed 2", and changes no state.
 */
package com.rennovex.quickshare.phone.p2p;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

public final class NamedActionListener implements WifiP2pManager.ActionListener {
    public final String $label;

    public NamedActionListener(String label) {
        this.$label = label;
    }

    @Override
    public void onSuccess() {
        Log.i("WifiP2pSession", this.$label + " success");
    }

    @Override
    public void onFailure(int reason) {
        Log.e("WifiP2pSession", this.$label + " failed " + reason);
    }
}
