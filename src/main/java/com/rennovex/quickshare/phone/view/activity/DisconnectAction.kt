/*
 * Ends the activity's current session; does nothing when there is none.
 */
package com.rennovex.quickshare.phone.view.activity

internal class DisconnectAction(private val activity: NearbyDirectActivity) {

    internal fun onDisconnect() {
        activity.sessionOrNull?.disconnect()
    }
}
