/*
 * Navigates to send/files; launchSingleTop keeps a repeat call from stacking a duplicate entry.
 */
package com.rennovex.quickshare.phone.view.activity

import androidx.navigation.NavController

internal class NavigateSendFiles(private val nav: NavController) : () -> Unit {
    override fun invoke() {
        nav.navigate("send/files") { launchSingleTop = true }
    }
}
