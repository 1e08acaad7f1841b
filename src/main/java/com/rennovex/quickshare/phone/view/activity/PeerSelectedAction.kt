/*
 * Passes a chosen peer straight to connectPeer, without checking for content first.
 */
package com.rennovex.quickshare.phone.view.activity

import unnamed.Peer

internal class PeerSelectedAction(private val activity: NearbyDirectActivity) {

    internal fun onPeerSelected(it: Peer) {
        activity.connectPeer(it)
    }
}
