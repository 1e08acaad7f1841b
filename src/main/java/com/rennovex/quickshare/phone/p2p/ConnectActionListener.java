/*
 * Handles the outcome of a WifiP2pManager connect request for one attempt of a WifiP2pSession.
 * Each instance remembers the attempt number it was created for and ignores callbacks once the
 * session has moved on to a newer attempt. On success it tells the session the request went
 * through. On failure it does one of three things: it reuses the existing group when RetryPolicy
 * calls the reason busy, retries the connect with a raised attempt count, or resets the session's
 * connection state to FAILED and shows a hint.
 */
package com.rennovex.quickshare.phone.p2p;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.rennovex.quickshare.phone.R;

import unnamed.Peer;
import unnamed.RetryPolicy;

public final class ConnectActionListener implements WifiP2pManager.ActionListener {
    /**
     * Compared with the session's current attempt on every callback; a mismatch means this result
     * belongs to a superseded request.
     */
    public final int attemptId;
    public final WifiP2pSession this$0;
    public final Peer $target;

    @Override
    public void onSuccess() {
        // Stale results are dropped so that an old success cannot mark a newer connect as
        // requested.
        if (this.attemptId != WifiP2pSession.currentAttempt(this.this$0)) {
            return;
        }
        Log.i("WifiP2pSession", "connect requested " + this.$target.getName());
        WifiP2pSession.onConnectRequested(this.this$0);
    }

    @Override
    public void onFailure(int reason) {
        if (this.attemptId != WifiP2pSession.currentAttempt(this.this$0)) {
            return;
        }
        Log.e("WifiP2pSession", "connect failed reason=" + reason + " attempt=" + WifiP2pSession.attemptCount(this.this$0));
        RetryPolicy strategy = RetryPolicy.DEFAULT;
        // The busy check comes first, so a busy reason never reaches the retry branch, even when
        // retries remain.
        if (strategy.isBusyReason(reason)) {
            Log.i("WifiP2pSession", "connect busy, reuse existing group");
            WifiP2pSession.reuseExistingGroup(this.this$0);
        } else if (WifiP2pSession.isConnectInProgress(this.this$0) && strategy.shouldRetry(reason, WifiP2pSession.attemptCount(this.this$0))) {
            WifiP2pSession wifiP2pSession = this.this$0;
            WifiP2pSession.setAttemptCount(wifiP2pSession, WifiP2pSession.attemptCount(this.this$0) + 1);
            WifiP2pSession.setConnecting(this.this$0, false);
            Log.i("WifiP2pSession", "connect busy, cancel then retry " + WifiP2pSession.attemptCount(this.this$0));
            WifiP2pSession.connectTo(this.this$0, this.$target);
        } else {
            // With no retry left, the code clears every connect-related flag, the target address
            // and the count before switching to FAILED, so a later attempt starts from zero.
            WifiP2pSession.setConnecting(this.this$0, false);
            WifiP2pSession.setPeerDiscovering(this.this$0, false);
            WifiP2pSession.setRetryScheduled(this.this$0, false);
            WifiP2pSession.setTargetAddress(this.this$0, null);
            WifiP2pSession.setAwaitingGroup(this.this$0, false);
            WifiP2pSession.setAttemptCount(this.this$0, 0);
            WifiP2pSession.resetConnection(this.this$0);
            WifiP2pSession.setState(this.this$0, WifiP2pSession.ConnectionState.FAILED);
            WifiP2pSession.HintListener listener = WifiP2pSession.getLabels(this.this$0);
            // The hint text is the nearby_send_hint_failed resource, resolved through the
            // session's context.
            String string = WifiP2pSession.getContext(this.this$0).getString(R.string.nearby_send_hint_failed);
            listener.showHint(string);
        }
    }

    public ConnectActionListener(int i, WifiP2pSession wifiP2pSession, Peer connectTarget) {
        this.attemptId = i;
        this.this$0 = wifiP2pSession;
        this.$target = connectTarget;
    }
}
