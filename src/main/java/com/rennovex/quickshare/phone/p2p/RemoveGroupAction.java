/*
 * A callback that asks the WifiP2pSession to remove its group. Removal happens when $dropGroup was
 * set at construction, or when the session reports a group at the moment of invocation. A true
 * flag therefore forces the call even when no group is recorded.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class RemoveGroupAction extends Lambda implements Function0 {
    final boolean $dropGroup;
    final WifiP2pSession this$0;

    @Override
    public Object invoke() {
        removeGroupIfNeeded();
        return Unit.INSTANCE;
    }

    public final void removeGroupIfNeeded() {
        if (this.$dropGroup || WifiP2pSession.hasGroup(this.this$0)) {
            WifiP2pSession.removeGroup(this.this$0);
        }
    }

    public RemoveGroupAction(boolean z, WifiP2pSession wifiP2pSession) {
        super(0);
        this.$dropGroup = z;
        this.this$0 = wifiP2pSession;
    }
}
