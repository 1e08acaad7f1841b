package com.rennovex.quickshare.phone.p2p

import android.net.wifi.p2p.WifiP2pManager

/**
 * The DNS-SD rules of the nearby screen: a receiver advertises the service _quickshare._tcp under
 * its device name (TXT "name"); a sender lists the devices that advertise it. A receiver lists
 * nobody, it only notes the senders' addresses.
 */
object WifiP2pPolicy {
    private const val SERVICE_TYPE = "_quickshare._tcp"

    enum class Decision { ACCEPT, REJECT, PENDING }

    data class ServiceRecord(val instanceName: String, val serviceType: String)

    fun isSessionCurrent(current: Int, session: Int, active: Boolean) = active && current == session

    fun shouldRetryDiscover(reason: Int, count: Int) = reason == WifiP2pManager.BUSY && count < 3

    fun isPeriodicDiscoverEnabled() = true

    fun shouldRediscoverAfterStart(groupOwner: Boolean) = !groupOwner

    fun discoverDelayMs(groupOwner: Boolean) = if (groupOwner) 20000L else 10000L

    /** A service without its TXT record yet is PENDING: a sender asks for the record. */
    fun evaluate(groupOwner: Boolean, serviceType: String?, txt: Map<String, String>, hasTxt: Boolean) = when {
        serviceType?.startsWith(SERVICE_TYPE) != true || groupOwner -> Decision.REJECT
        !hasTxt -> Decision.PENDING
        else -> Decision.ACCEPT
    }

    fun needsTxtQuery(decision: Decision) = decision == Decision.PENDING

    /** "name._quickshare._tcp.local." gives "_quickshare._tcp". */
    fun serviceTypeFromDomain(domain: String?): String =
        domain.orEmpty().split('.').dropWhile { !it.startsWith("_") }.take(2).joinToString(".")

    fun resolveDisplayName(storedName: String, deviceName: String?, domain: String?) = when {
        storedName.isNotBlank() -> storedName
        !deviceName.isNullOrBlank() -> deviceName
        else -> domain.orEmpty().substringBefore("._")
    }

    fun instanceName(name: String) = name.take(63)

    fun txtRecord(name: String) = mapOf("name" to name.take(200))

    fun parseServiceRecord(instanceName: String?, registrationType: String?): ServiceRecord? =
        if (instanceName.isNullOrBlank() || registrationType.isNullOrBlank()) null
        else ServiceRecord(instanceName, registrationType.removeSuffix(".local.").removeSuffix("."))

    fun recordKey(record: ServiceRecord) = record.instanceName + "." + record.serviceType

    fun isBrowseEnabled() = true

    fun isAdvertiseEnabled() = true

    fun clearAdvertiseOnStop() = true

    fun clearBrowseOnStop() = true
}
