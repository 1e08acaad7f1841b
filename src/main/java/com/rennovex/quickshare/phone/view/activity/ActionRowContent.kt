/*
 * Supplies the role screen's three actions: sending a file, receiving a file, and going back to
 * the role destination. Both transfer actions first check CastGuard for the current CastRole. If a
 * cast is active they show a short toast and never reach the activity; otherwise they call
 * startTransfer with a mode and a navigation action bound to the same NavHostController.
 */
package com.rennovex.quickshare.phone.view.activity

import android.widget.Toast
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennovex.quickshare.phone.R
import unnamed.CastGuard
import unnamed.CastRole
import unnamed.NearbyRoleScreen

internal class ActionRowContent(
    private val activity: NearbyDirectActivity,
    private val nav: NavHostController,
) {

    @Composable
    internal fun content(composable: AnimatedContentScope, it: NavBackStackEntry) {
        NearbyRoleScreen(
                onSendFile = {
                    // A running cast has to be stopped before a file transfer starts.
                    if (CastGuard.isCastActive(CastRole.current())) {
                        Toast.makeText(
                            activity,
                            R.string.nearby_cast_need_stop_cast,
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else {
                        // Sending hands over a SendNavAction wrapping the controller, whereas
                        // receiving below passes an inline lambda to the "receive" route.
                        activity.startTransfer(NearbyDirectActivity.TransferMode.FILE_SEND, SendNavAction(nav))
                    }
                },
                onReceiveFile = {
                    if (CastGuard.isCastActive(CastRole.current())) {
                        // Same cast guard and toast as onSendFile, so neither direction can start
                        // while a cast runs.
                        Toast.makeText(
                            activity,
                            R.string.nearby_cast_need_stop_cast,
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else {
                        activity.startTransfer(NearbyDirectActivity.TransferMode.FILE_RECEIVE) { nav.navigate("receive") }
                    }
                },
                onOpenRole = { nav.popBackStack("role", false) },
            )
    }
}
