/*
 * Renders the home screen and makes its send and cast buttons exclude each other. Send shows a
 * toast instead of navigating while a cast is busy. Cast shows a toast while any file send,
 * receive or transfer is active; otherwise it asks the activity for cast mode.
 */
package com.rennovex.quickshare.phone.view.activity

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import unnamed.CastStatus
import unnamed.NearbyHome
import unnamed.TransferGuard

@androidx.compose.animation.ExperimentalAnimationApi
internal class NearbyNavHostContent(
    private val activity: NearbyDirectActivity,
    private val nav: NavController,
) {
    @Composable
    fun AnimatedVisibilityScope.Content(entry: NavBackStackEntry) {
        // Navigation to cast is left to the callback passed to requestMode, so it happens only if
        // and when the activity calls it; settings has no guard.
        NearbyHome(
            onSendClick = {
                if (TransferGuard.isCastBusy(CastStatus.current()))
                    android.widget.Toast.makeText(activity, com.rennovex.quickshare.phone.R.string.nearby_cast_need_stop_cast, android.widget.Toast.LENGTH_SHORT).show()
                else nav.navigate("file")
            },
            onCastClick = {
                if (TransferGuard.isFileBusy(activity.isSending || activity.isReceiving || activity.isTransferring))
                    android.widget.Toast.makeText(activity, com.rennovex.quickshare.phone.R.string.nearby_cast_need_stop_file, android.widget.Toast.LENGTH_SHORT).show()
                else activity.requestMode(NearbyDirectActivity.TransferMode.CAST) { nav.navigate("cast") }
            },
            onSettingsClick = { nav.navigate("settings") },
        )
    }
}
