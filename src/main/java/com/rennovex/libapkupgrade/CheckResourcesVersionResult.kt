/*
 * Result of a resources version check: newer-version flag, version, note, date and URL.
 */
package com.rennovex.libapkupgrade

import java.util.Date

data class CheckResourcesVersionResult(
    val hasNewVersion: Boolean,
    val version: String,
    val note : String,
    val date : Date,
    val url : String
)
