/*
 * Maps each WifiP2pSession connection state to the nearby_state string resource shown for it. The
 * class holds no state, so the single INSTANCE can be shared.
 */
package com.rennovex.quickshare.phone.p2p;

import androidx.compose.runtime.internal.StabilityInferred;
import org.jetbrains.annotations.NotNull;
import androidx.annotation.StringRes;
import com.rennovex.quickshare.phone.R;


@StabilityInferred(parameters = 1)
public final class NearbyStateLabels {
    public static final int $stable = 0;
    @NotNull
    public static final NearbyStateLabels INSTANCE = new NearbyStateLabels();

    @StringRes
    public final int getLabelRes(@NotNull WifiP2pSession.ConnectionState state) {
        // States without a case of their own fall to the idle label, including any added to
        // ConnectionState later. DISCOVERING maps to the ready label. A null state makes the
        // switch throw a NullPointerException.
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
