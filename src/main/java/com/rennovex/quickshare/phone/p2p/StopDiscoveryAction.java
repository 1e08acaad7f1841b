/*
 * A callback that can stop peer discovery and then remove the group, each step controlled by a
 * flag fixed at construction. When both flags are set, discovery is stopped before the group is
 * removed.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class StopDiscoveryAction extends Lambda implements Function0 {
    final boolean $shouldRemove;
    final boolean $stopDiscovery;
    final WifiP2pSession this$0;

    @Override
    public Object invoke() {
        stopDiscoveryAndRemove();
        return Unit.INSTANCE;
    }

    public final void stopDiscoveryAndRemove() {
        if (this.$stopDiscovery) {
            // Calls the default-argument form with null and mask 1, so the first parameter takes
            // its default value.
            WifiP2pSession.stopDiscovery$default(this.this$0, null, 1, null);
        }
        if (this.$shouldRemove) {
            WifiP2pSession.removeGroup(this.this$0);
        }
    }

    /**
     * Mind the argument order: the stopDiscovery flag comes first, the session second and the
     * shouldRemove flag last.
     */
    public StopDiscoveryAction(boolean z, WifiP2pSession wifiP2pSession, boolean z2) {
        super(0);
        this.$stopDiscovery = z;
        this.this$0 = wifiP2pSession;
        this.$shouldRemove = z2;
    }
}
