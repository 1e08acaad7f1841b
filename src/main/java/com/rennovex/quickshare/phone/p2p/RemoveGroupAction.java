package com.rennovex.quickshare.phone.p2p;

import unnamed.da4;
import unnamed.uic;
import unnamed.ww5;

public final class RemoveGroupAction extends ww5 implements da4 {
    final boolean $dropGroup;
    final WifiP2pSession this$0;

    @Override
    public Object e() {
        removeGroupIfNeeded();
        return uic.a;
    }

    public final void removeGroupIfNeeded() {
        // dropGroup forces removal even when the session records no group. Otherwise removal
        // happens only when a group is known.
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
