package com.rennovex.quickshare.phone.p2p;

import com.rennovex.quickshare.phone.R;

import unnamed.ifb;
import unnamed.o3b;
import unnamed.zp7;

@o3b(parameters = 1)
public final class NearbyStateLabels {
    public static final int $stable = 0;
    @zp7
    public static final NearbyStateLabels INSTANCE = new NearbyStateLabels();

    @ifb
    public final int getLabelRes(@zp7 WifiP2pSession.ConnectionState state) {
        switch (state) {
            case CONNECTED_GO:
                return R.string.nearby_state_group_owner;
            case CONNECTED_CLIENT:
                return R.string.nearby_state_joined;
            case CONNECTING:
                return R.string.nearby_state_connecting;
            case FAILED:
                return R.string.nearby_state_failed;
            case DISCOVERING:
                return R.string.nearby_state_ready;
            default:
                return R.string.nearby_state_idle;
        }
    }
}
