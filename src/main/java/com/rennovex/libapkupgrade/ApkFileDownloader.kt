/*
 * Downloads a file over HTTP with OkHttp and saves it in a given folder, named from the
 * Content-Disposition header or, when none is found, a random UUID. download enqueues the request,
 * and OkHttp's callback does the rest on its own thread. The callback creates the folder, streams
 * the body into a ".tem" file beside the target, then renames it to the final name. Start,
 * progress, success and failure go to the optional downloadListener, and each failure carries one
 * of the companion's error codes.
 */
package com.rennovex.libapkupgrade

import android.text.TextUtils
import ru.noties.debug.Debug
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID

/**
 *
 * 下载文件，以响应头中的文件名保存，没有文件名时使用随机UUID
 *
 * */
class ApkFileDownloader {

    /**
     * Read from the OkHttp callback thread at every event, so listener methods run off the
     * caller's thread; while it is null, events are dropped.
     */
    var downloadListener: ApkDownloadListener? = null


    /**
     * Takes the second "; "-separated part of the header, strips "filename=" and quotes, and keeps
     * only the last path segment. Example: 'attachment; filename="app.apk"' gives "app.apk". A
     * missing header or one without "; " gives an empty string.
     */
    private fun getHeaderFileName(response: Response): String {
        var result = response.header("Content-Disposition")
        if (!TextUtils.isEmpty(result)) {
            // the replaced strings are not used; the original header value is split below
            result!!.replace("attachment;filename=", "")
            result.replace("filename*=utf-8", "")
            result.split("; ").let {
                if (it.size > 1) {
                    result = it[1]
                        .replace("filename=", "")
                        .replace("\"", "")
                    return baseFileName(result ?: "")
                }
            }
        }
        return ""
    }

    /**
     * Keeps only the last path component, so "../x.apk" yields "x.apk". "." and ".." become empty,
     * which makes the caller fall back to a UUID.
     */
    private fun baseFileName(name: String): String {
        val baseName = File(name).name
        return if (baseName == "." || baseName == "..") "" else baseName
    }

    fun download(url: String, dstFolder: String) {
        System.currentTimeMillis()
        val client = OkHttpClient()
        val request: Request = Request.Builder()
            .url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Debug.e(e)
                downloadListener?.onDownloadFailed(ERROR_NETWORK_EXCEPTION)
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    // The Elvis to Unit keeps the Unit return type when the listener is null.
                    return downloadListener?.onDownloadFailed(ERROR_NETWORK_EXCEPTION) ?: Unit
                }
                downloadListener?.onDownloadStarted()
                var buf = ByteArray(100 * 1024)
                val file = File(dstFolder)
                if (!file.exists()) {
                    // mkdirs also creates missing parent folders. If it fails, error 2 is reported
                    // before any of the body is read.
                    if (!file.mkdirs()) {
                        response.close()
                        return downloadListener?.onDownloadFailed(ERROR_DOWNLOAD_FOLDER_WRITE_ERROR) ?: Unit
                    }
                }
                var inputStream: InputStream? = null
                var fileOutputStream: BufferedOutputStream? = null

                var outputFile: File?
                var tempFile: File?
                try {
                    inputStream = response.body!!.byteStream()
                    // contentLength is -1 when the server sends no length, and that value is
                    // passed on as the progress total.
                    val totalSize: Long = response.body!!.contentLength()
                    var fileName = getHeaderFileName(response)
                    if (fileName.isEmpty()) {
                        fileName = UUID.randomUUID().toString()
                    }
                    // Writing to a separate ".tem" file means the final name appears only after
                    // the whole body has been copied.
                    val tempFileName = "$fileName.tem"
                    tempFile = File(file, tempFileName)

                    if (tempFile.exists()) {
                        tempFile.delete()
                    }
                    tempFile.createNewFile()

                    outputFile = File(file, fileName)

                    // Removing an existing target first lets the later rename take its place.
                    if (outputFile.exists()) {
                        outputFile.delete()
                    }

                    fileOutputStream = BufferedOutputStream(FileOutputStream(tempFile))

                    var readCount = 0
                    var length = inputStream.read(buf)
                    while (length != -1) {
                        fileOutputStream.write(buf, 0, length)
                        readCount += length
                        // Reported after every chunk of up to 100 KB, with readCount as the
                        // running byte total.
                        downloadListener?.onDownloadInProgress(totalSize.toInt(), readCount)
                        length = inputStream.read(buf)
                    }
                    fileOutputStream.flush()

                    tempFile.renameTo(outputFile)
                    downloadListener?.onDownloadSuccess(outputFile.absolutePath)
                } catch (e: Exception) {
                    e.printStackTrace()
                    downloadListener?.onDownloadFailed(ERROR_WRITE_FILE_ERROR)
                } finally {
                    // Each stream is closed in its own try, so an error closing one does not skip
                    // the other.
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                    }
                    try {
                        fileOutputStream?.close()
                    } catch (e: IOException) {
                    }
                }
            }
        })
    }

    /**
     * Error codes for onDownloadFailed: 1 for a request failure or a status outside 200–299, 2
     * when the folder cannot be created, 3 for errors while saving.
     */
    companion object {
        const val DEBUG = false
        const val ERROR_NETWORK_EXCEPTION = 1
        const val ERROR_DOWNLOAD_FOLDER_WRITE_ERROR = 2
        const val ERROR_WRITE_FILE_ERROR = 3
    }
}
