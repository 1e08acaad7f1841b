/*
 * Draws the nearby-device section as a numbered card, with a refresh button that shows the
 * searching state, an optional hint, and either an empty state or one row per peer. Every input
 * comes from the constructor, so each recomposition with new values needs a new instance. While
 * `connectingAddress` is non-null, each row gets a null click handler. The row whose address
 * matches `connectingAddress` is marked selected and shows `connectingStatus`.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennovex.quickshare.phone.R

class DeviceSectionItem(
    private val deviceSectionTitle: String,
    private val onRefreshPeers: () -> Unit,
    private val searching: Boolean,
    private val deviceHint: String?,
    private val peers: List<Peer>,
    private val deviceEmptyTitle: String,
    private val deviceEmptySubtitle: String,
    private val connectingAddress: String?,
    private val connectingStatus: String,
    private val onPeerClick: (Peer) -> Unit
) {
    /**
     * Called from a lazy-list item. The `scope` argument is not read here. Layout order is a 12dp
     * spacer, then the card numbered "2".
     */
    @Composable
    fun deviceSectionContent(scope: LazyItemScope) {
        Spacer(Modifier.height(12.dp))
        NearbyPartCard(
            number = "2",
            title = deviceSectionTitle,
            trailing = {
                refreshPeersButton(
                    contentDescription = stringResource(R.string.nearby_direct_refresh),
                    onClick = onRefreshPeers,
                    iconRes = NearbyIcons.refresh,
                    searching = searching,
                )
            },
            content = {
                if (!deviceHint.isNullOrBlank()) {
                    // Shown only when the hint has non-whitespace text. The 8dp spacer below it
                    // goes away together with it.
                    Text(
                        text = deviceHint,
                        color = NearbyTheme.hintColor,
                        fontSize = 14.sp
                    )
                    Spacer(Modifier.height(8.dp))
                }
                if (peers.isEmpty()) {
                    // The empty state also gets `searching`, so it can tell an active scan apart
                    // from an idle one.
                    deviceEmptyState(
                        title = deviceEmptyTitle,
                        subtitle = deviceEmptySubtitle,
                        searching = searching,
                    )
                } else {
                    // The index check puts 1dp dividers only between rows. For three peers that
                    // gives row, divider, row, divider, row.
                    peers.forEachIndexed { index, peer ->
                        if (index > 0) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(1.dp)
                                    .background(NearbyTheme.dividerColor)
                            )
                        }
                        // Status and selection both come from comparing addresses. If
                        // `connectingAddress` equals `peer.address`, the row shows
                        // `connectingStatus` and is selected. Every other row shows the
                        // tap-to-send string.
                        searchDeviceRow(
                            deviceName = peer.name,
                            statusText = if (connectingAddress == peer.address)
                                connectingStatus else stringResource(R.string.nearby_peer_tap_send),
                            selected = connectingAddress == peer.address,
                            onClick = if (connectingAddress != null) {
                                // Any ongoing connection removes the click handler from all rows,
                                // the selected one included.
                                null
                            } else {
                                // Keyed on the callback and the peer, so the same lambda instance
                                // is reused across recompositions until either key changes.
                                remember(onPeerClick, peer) { { onPeerClick(peer) } }
                            },
                        )
                    }
                }
            }
        )
    }
}
