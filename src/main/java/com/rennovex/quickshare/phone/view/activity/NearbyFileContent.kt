/*
 * Builds every argument of NearbyFileScreen from the activity's state on each composition. It
 * copies the activity's lists into snapshots and derives the hint texts from isWaiting and
 * connectionState(). Callbacks go to three places: activity methods, the two picker launchers
 * passed in, or routes on the NavHostController. Picking content through the launchers must come
 * before onSelectPeer, because connecting is refused while the activity's contentItems is empty.
 */
package com.rennovex.quickshare.phone.view.activity

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennovex.quickshare.phone.R
import com.rennovex.quickshare.phone.p2p.WifiP2pSession
import unnamed.NearbyFileScreen
import unnamed.ReceivedHistoryFilter

internal class NearbyFileContent(
    private val activity: NearbyDirectActivity,
    private val pickFiles: ManagedActivityResultLauncher<String, List<Uri>>,
    private val pickFolder: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val nav: NavHostController,
) {

    @Composable
    internal fun content(composable: AnimatedContentScope, it: NavBackStackEntry) {
        // toList() gives the screen a new List, so later changes to the activity's collections
        // don't alter what this composition passed.
        val contentItems = activity.contentItems.toList()
        val peers = activity.peers.toList()
        val isHost = activity.isHost
        NearbyFileScreen(
                contentItems = contentItems,
                peers = peers,
                isHost = isHost,
                onAddFile = { pickFiles.launch("*/*") },
                onAddFolder = { pickFolder.launch(null) },
                onAddText = { nav.navigate("send/text") },
                onClearContent = { activity.resetTransfer() },
                onShowTextHint = { nav.navigate("send/edit") },
                onTransferPrimary = {},
                onOpenRole = { nav.popBackStack("file", false) },
                title = activity.getString(R.string.nearby_send_files_title),
                subtitle = activity.getString(R.string.nearby_file_home_subtitle),
                headerHint = null,
                visibleLabel = activity.getString(R.string.nearby_file_visible),
                showVisibilitySwitch = true,
                sendCardItems = ReceivedHistoryFilter.INSTANCE.filterItems(activity.receivedItems.toList(), activity.historyFilter),
                historyDisabledCount = ReceivedHistoryFilter.disabledCount(activity.historyFilter),
                onShowHistory = {
                    activity.setHistoryEnabled(it)
                    nav.navigate("receive/history")
                },
                onSaveSentItem = { activity.selectItem(it) },
                showRecipients = true,
                recentReceivedItems = activity.fileItems.toList(),
                onSelectPeer = { peer ->
                    if (activity.contentItems.isEmpty()) {
                        Toast.makeText(activity, R.string.nearby_need_content, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        activity.connectPeer(peer)
                    }
                },
                onDisconnect = { activity.sessionOrNull?.disconnect() },
                waitingPeerName = if (activity.connectionState() == WifiP2pSession.ConnectionState.CONNECTING || activity.isWaiting) activity.peerLabel() else null,
                waitingHint = activity.getString(
                    if (activity.isWaiting) {
                        R.string.nearby_file_hint_waiting
                    } else {
                        R.string.nearby_cast_row_connecting
                    },
                ),
                fileHintText = if (activity.isWaiting) {
                    activity.getString(R.string.nearby_file_hint_waiting)
                } else if (activity.connectionState() == WifiP2pSession.ConnectionState.CONNECTING) {
                    activity.getString(R.string.nearby_file_hint_connecting)
                } else if (activity.connectionState() == WifiP2pSession.ConnectionState.FAILED) {
                    activity.getString(R.string.nearby_send_hint_failed)
                } else {
                    null
                },
                selectedTab = activity.selectedTab,
                saveActionLabel = activity.savedItems.toList(),
                showClearSelected = activity.connectionState() == WifiP2pSession.ConnectionState.DISCOVERING,
                showPeerListRefresh = true,
            )
    }
}
