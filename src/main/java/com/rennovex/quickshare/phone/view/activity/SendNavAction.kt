/*
 * Pushes send without single-top, so each call stacks another send entry.
 */
package com.rennovex.quickshare.phone.view.activity

import androidx.navigation.NavController

internal class SendNavAction(private val nav: NavController) : () -> Unit {
    override fun invoke() {
        nav.navigate("send")
    }
}
