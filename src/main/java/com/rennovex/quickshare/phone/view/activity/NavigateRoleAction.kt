/*
 * Pops back to the "role" route, keeping that entry on the stack.
 */
package com.rennovex.quickshare.phone.view.activity

import androidx.navigation.NavHostController

internal class NavigateRoleAction(private val nav: NavHostController) {

    internal fun navigateRole() {
        nav.popBackStack("role", false)
    }
}
