/*
 * Handles the result of one addLocalService call from WifiP2pDnsSd.registerLocalService, tagged
 * with the generation and name it was made for. Results from a superseded generation are ignored.
 * Success marks the owner as advertising, then either advertises a name that changed meanwhile or
 * runs the ready callback. Failure retries after a delay while the retry policy allows.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import unnamed.AdvertiseRetryPolicy;

public final class AdvertiseListener implements WifiP2pManager.ActionListener {
    public final int generation;
    public final WifiP2pDnsSd owner;
    public final String name;

    public AdvertiseListener(int generation, WifiP2pDnsSd owner, String name) {
        this.generation = generation;
        this.owner = owner;
        this.name = name;
    }

    // Registers the service again if nothing changed since the failed attempt.
    public static final void retryAdvertise(int generation, WifiP2pDnsSd owner, String name, int attempt) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(name, "$name");
        // A newer advertise or stopAdvertising bumps the generation, so a queued retry then does
        // nothing.
        if (generation == WifiP2pDnsSd.getGeneration(owner) && Intrinsics.areEqual(WifiP2pDnsSd.getDeviceName(owner), name)) {
            Log.i("WifiP2pDnsSd", "advertise retry " + attempt);
            WifiP2pDnsSd.setAdvertised(owner, true);
            WifiP2pDnsSd.registerLocalServiceFor(owner, name, generation);
        }
    }

    @Override
    public void onFailure(int reason) {
        if (generation != WifiP2pDnsSd.getGeneration(owner)) {
            return;
        }
        WifiP2pDnsSd.setAdvertised(owner, false);
        WifiP2pDnsSd.setAdvertising(owner, false);
        Log.e("WifiP2pDnsSd", "advertise failed " + reason);
        // A name changed meanwhile is left to its own registration, so no retry is scheduled.
        if (!Intrinsics.areEqual(WifiP2pDnsSd.getDeviceName(owner), name)) {
            return;
        }
        if (!AdvertiseRetryPolicy.INSTANCE.canRetry(WifiP2pDnsSd.getRetryCount(owner))) {
            // Out of retries: the stored name and the count are reset.
            WifiP2pDnsSd.setDeviceName(owner, (String) null);
            WifiP2pDnsSd.setRetryCount(owner, 0);
            return;
        }
        // Example: retryCount 0 and the policy allows a retry, so the count becomes 1 and
        // retryAdvertise runs 400 ms later with attempt 1.
        WifiP2pDnsSd.setRetryCount(owner, WifiP2pDnsSd.getRetryCount(owner) + 1);
        int retryCount = WifiP2pDnsSd.getRetryCount(owner);
        WifiP2pDnsSd.getHandler(owner).postDelayed(() -> retryAdvertise(generation, owner, name, retryCount), 400L);
    }

    @Override
    public void onSuccess() {
        if (generation != WifiP2pDnsSd.getGeneration(owner)) {
            return;
        }
        WifiP2pDnsSd.setAdvertised(owner, false);
        WifiP2pDnsSd.setAdvertising(owner, true);
        WifiP2pDnsSd.setRetryCount(owner, 0);
        Log.i("WifiP2pDnsSd", "advertise name=" + name);
        String deviceName = WifiP2pDnsSd.getDeviceName(owner);
        // A different name stored while this call was in flight is advertised now instead of
        // signalling readiness.
        if (deviceName != null && !Intrinsics.areEqual(deviceName, name)) {
            owner.advertiseName(deviceName);
            return;
        }
        Function0<Unit> readyCallback = WifiP2pDnsSd.getReadyCallback(owner);
        if (readyCallback != null) {
            readyCallback.invoke();
        }
    }
}
