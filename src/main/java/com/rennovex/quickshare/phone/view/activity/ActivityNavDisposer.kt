/*
 * On Compose effect disposal, nulls the activity's nav host, route and back handler so none
 * outlive the composition.
 */
package com.rennovex.quickshare.phone.view.activity

import androidx.compose.runtime.DisposableEffectResult

internal class ActivityNavDisposer(private val activity: NearbyDirectActivity) : DisposableEffectResult {
    override fun dispose() {
        activity.navHost = null
        activity.navRoute = null
        activity.navBackHandler = null
    }
}
