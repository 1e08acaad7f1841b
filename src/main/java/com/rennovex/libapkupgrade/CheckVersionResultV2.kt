/*
 * Version-check result with release details plus a nullable versionCode and upgrade value.
 */
package com.rennovex.libapkupgrade

import java.util.Date

data class CheckVersionResultV2(
    val hasNewVersion: Boolean,
    val version: String,
    val note : String,
    val date : Date,
    val url : String,
    val versionCode : Long?,
    val upgrade : Int?
)
