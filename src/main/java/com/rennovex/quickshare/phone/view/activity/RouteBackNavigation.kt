/*
 * Maps the current route to its back action: settings and file pop to role, receive and send pop
 * to file, send/files pops to send, a few pop one entry, and a null or unknown route finishes the
 * activity.
 */
package com.rennovex.quickshare.phone.view.activity

import androidx.navigation.NavController

internal class RouteBackNavigation(
    private val route: String?,
    private val nav: NavController,
    private val activity: NearbyDirectActivity
) : () -> Unit {
    override fun invoke() {
        // Leaving send closes an open send session before popping to file, so the session does not
        // outlive its screen.
        when (route) {
            "settings" -> nav.popBackStack(route = "role", inclusive = false, saveState = false)
            "receive/history" -> nav.popBackStack()
            "receive" -> nav.popBackStack(route = "file", inclusive = false, saveState = false)
            "send/files" -> nav.popBackStack(route = "send", inclusive = false, saveState = false)
            "send/text" -> nav.popBackStack()
            "send/edit" -> nav.popBackStack()
            "send" -> { if (activity.isSendSessionOpen()) activity.closeSendSession(); nav.popBackStack(route = "file", inclusive = false, saveState = false) }
            "file" -> nav.popBackStack(route = "role", inclusive = false, saveState = false)
            "cast" -> {
                // The pop returns false when role is not on the stack; role is then pushed, cast
                // is removed, and no animation plays.
                if (!nav.popBackStack(route = "role", inclusive = false, saveState = false)) {
                    nav.navigate("role") { popUpTo("cast") { inclusive = true }; launchSingleTop = true; anim { enter=0; exit=0; popEnter=0; popExit=0 } }
                }
            }
            else -> activity.finish()
        }
    }
}
