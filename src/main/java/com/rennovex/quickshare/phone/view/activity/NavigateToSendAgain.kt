/*
 * Pops down to the send entry, keeping it, with the same arguments and effect as NavigateToSend.
 */
package com.rennovex.quickshare.phone.view.activity

import androidx.navigation.NavController

internal class NavigateToSendAgain(private val nav: NavController) : () -> Unit {
    override fun invoke() {
        nav.popBackStack(route = "send", inclusive = false, saveState = false)
    }
}
