/*
 * Renders the header for a destination with the session's device name, the app name and a fixed
 * version string. Renaming goes to the session, and back pops one entry.
 */
package com.rennovex.quickshare.phone.view.activity

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import unnamed.NearbyHeader

@androidx.compose.animation.ExperimentalAnimationApi
internal class NearbyHeaderContent(
    private val activity: NearbyDirectActivity,
    private val nav: NavController,
) {
    @Composable
    fun AnimatedVisibilityScope.Content(entry: NavBackStackEntry) {
        // The session is created before it is read; if it is still null, the name shows as empty
        // and renames are dropped.
        activity.ensureSession()
        val session = activity.session
        NearbyHeader(
            deviceName = session?.deviceName.orEmpty(),
            appName = activity.getString(com.rennovex.quickshare.phone.R.string.app_name),
            appVersionName = "2.2.205",
            onDeviceNameChanged = { name -> activity.session?.updateDeviceName(name) },
            onBackClick = { nav.popBackStack() },
        )
    }
}
