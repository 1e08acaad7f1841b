package com.rennovex.libapkupgrade

/**
 * Hears how an [ApkFileDownloader] download goes. The calls come on the downloader's network
 * thread, so a listener that touches views hands them on to the main thread.
 */
interface ApkDownloadListener {

    /** The download has begun. */
    fun onDownloadStarted()

    /** [current] bytes of [total] have been written (total is -1 when the server gives no length). */
    fun onDownloadInProgress(total: Int, current: Int)

    /** The file is complete at [path]. */
    fun onDownloadSuccess(path: String)

    /** The download stopped; [code] is one of the ApkFileDownloader.ERROR_* values. */
    fun onDownloadFailed(code: Int)
}
