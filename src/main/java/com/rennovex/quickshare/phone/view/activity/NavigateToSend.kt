/*
 * Pops down to the existing send entry, keeping it and dropping what lies above; if send is absent
 * nothing is popped.
 */
package com.rennovex.quickshare.phone.view.activity

import androidx.navigation.NavController

internal class NavigateToSend(private val nav: NavController) : () -> Unit {
    override fun invoke() {
        nav.popBackStack(route = "send", inclusive = false, saveState = false)
    }
}
