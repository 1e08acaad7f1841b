package com.rennovex.libapkupgrade

import java.util.Date

/**
 * What a check with [ApkNewVersionChecker] or [ResourcesNewVersionChecker] found: whether the app
 * store has a newer version and, when it has, that version's name, release note, date, download
 * url and version code.
 */
data class CheckVersionResult(
    val hasNewVersion: Boolean,
    val version: String,
    val note : String,
    val date : Date,
    val url : String,
    val versionCode : Long?
)
