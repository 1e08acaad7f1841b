/*
 * Navigates to cast with all four transition animations set to zero, single-top so repeated calls
 * add no duplicate.
 */
package com.rennovex.quickshare.phone.view.activity

import androidx.navigation.NavController

internal class NavigateToCast(private val nav: NavController) : () -> Unit {
    override fun invoke() {
        nav.navigate("cast") { launchSingleTop = true; anim { enter=0; exit=0; popEnter=0; popExit=0 } }
    }
}
