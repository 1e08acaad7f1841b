/*
 * Compares the new route with the previous one held in the two flags, then switches or resets the
 * activity's mode. Callers must pass the same state holders every time, because the flags written
 * at the end drive the next comparison.
 */
package com.rennovex.quickshare.phone.view.activity

import androidx.compose.runtime.MutableState
import unnamed.CastSessionPolicy
import unnamed.NearbyRoutes

// Keeps the activity's transfer mode in step with the current route.
internal suspend fun syncRouteState(
    route: String?,
    activity: NearbyDirectActivity,
    wasFileHolding: MutableState<Boolean>,
    wasCast: MutableState<Boolean>,
) {
    val rc = NearbyRoutes
    val isSend = rc.isSendRoute(route)
    val isReceive = route == "receive"
    val isFileHolding = isSend || isReceive || route == "receive/history"
    val isCast = rc.isCastRoute(route)

    // A running transfer blocks switching between send and receive modes. Going from receive to
    // settings resets once, because wasFileHolding was still true.
    if (isSend && !activity.isTransferring) {
        activity.switchMode(NearbyDirectActivity.TransferMode.FILE_SEND)
    } else if (isReceive && !activity.isTransferring) {
        activity.switchMode(NearbyDirectActivity.TransferMode.FILE_RECEIVE)
    } else if (!isFileHolding && wasFileHolding.value) {
        activity.resetMode()
    }

    // Entering cast also depends on isCastAvailable, while exiting must also pass
    // CastSessionPolicy.canReset.
    if (rc.shouldEnterCast(isCast, wasCast.value, activity.isCastAvailable)) {
        activity.switchMode(NearbyDirectActivity.TransferMode.CAST)
    } else if (rc.shouldExitCast(isCast, wasCast.value) && CastSessionPolicy.canReset(false)) {
        activity.resetMode()
    }
    wasFileHolding.value = isFileHolding
    wasCast.value = isCast
}
