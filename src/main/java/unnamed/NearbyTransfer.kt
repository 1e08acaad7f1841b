package unnamed

import android.content.Context
import android.net.wifi.p2p.WifiP2pManager
import org.json.JSONArray
import org.json.JSONObject
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * The nearby transfer's wire format on TCP 6666. Every message starts with a header: its type
 * (one byte), a name (modified UTF-8), a size (8 bytes) and whether it is text (one byte). A DATA
 * header is followed by exactly size bytes; an OFFER's name is the offered list (OfferCodec); the
 * answer to an offer is an ACCEPT or REJECT header.
 */
object TransferProtocol {
    enum class MessageType { DATA, OFFER, ACCEPT, REJECT }

    data class TransferHeader(val type: MessageType, val name: String, val size: Long, val isText: Boolean)

    fun interface Progress {
        fun onCopied(copied: Long)
    }

    fun readHeader(input: InputStream): TransferHeader {
        val data = DataInputStream(input)
        val type = MessageType.values().getOrNull(data.readUnsignedByte()) ?: throw EOFException("bad message type")
        return TransferHeader(type, data.readUTF(), data.readLong(), data.readBoolean())
    }

    fun writeHeader(output: OutputStream, name: String, size: Long, isText: Boolean) =
        write(output, MessageType.DATA, name, size, isText)

    fun writeOffer(output: OutputStream, items: List<OfferCodec.OfferItem>) =
        write(output, MessageType.OFFER, OfferCodec.encode(items), items.sumOf { it.size }, false)

    fun writeDecision(output: OutputStream, accepted: Boolean) =
        write(output, if (accepted) MessageType.ACCEPT else MessageType.REJECT, "", 0L, false)

    private fun write(output: OutputStream, type: MessageType, name: String, size: Long, isText: Boolean) {
        val data = DataOutputStream(output)
        data.writeByte(type.ordinal)
        data.writeUTF(name)
        data.writeLong(size)
        data.writeBoolean(isText)
        data.flush()
    }

    /**
     * Copies limit bytes (all of input when limit is Long.MAX_VALUE) and returns the count. An
     * input that ends before a given limit means the peer went away: EOFException.
     */
    fun copyStream(input: InputStream, output: OutputStream, limit: Long, progress: Progress): Long {
        val buffer = ByteArray(64 * 1024)
        var copied = 0L
        while (copied < limit) {
            val read = input.read(buffer, 0, minOf(buffer.size.toLong(), limit - copied).toInt())
            if (read < 0) {
                if (limit == Long.MAX_VALUE) break
                throw EOFException("peer closed after $copied of $limit bytes")
            }
            output.write(buffer, 0, read)
            copied += read
            progress.onCopied(copied)
        }
        output.flush()
        return copied
    }
}

/** The list of files and texts an OFFER names, as JSON. */
object OfferCodec {
    data class OfferItem(val name: String, val size: Long, val isText: Boolean)

    fun encode(items: List<OfferItem>): String = JSONArray(items.map {
        JSONObject().put("name", it.name).put("size", it.size).put("text", it.isText)
    }).toString()

    fun decode(encoded: String): List<OfferItem> {
        val array = JSONArray(encoded)
        return (0 until array.length()).map {
            val item = array.getJSONObject(it)
            OfferItem(item.getString("name"), item.getLong("size"), item.getBoolean("text"))
        }
    }
}

/**
 * Who opens the socket: the group owner listens on 6666 and the client connects to it, whichever
 * of the two sends.
 */
object RoleSelector {
    enum class Role { LISTEN, CONNECT }

    fun chooseRole(listen: Boolean) = if (listen) Role.LISTEN else Role.CONNECT

    /** The files follow the offer on its own socket only when the sender connected it. */
    fun reuseOfferSocket(listen: Boolean) = !listen

    fun shouldRestart(running: Boolean) = running

    fun canStartPull(pulling: Boolean, running: Boolean) = !pulling && running

    fun allowPull(running: Boolean) = running

    /** The listening loop leaves incoming connections to the send under way. */
    fun shouldPause(sending: Boolean) = sending

    /** Past RetryPolicy's attempts a connect gives up, running or not. */
    fun shouldRetryConnect(running: Boolean) = false
}

/**
 * Retries: INSTANCE counts the engine's socket attempts (3 s each, 400 ms apart); DEFAULT judges
 * a failed Wi-Fi Direct connect by its reason.
 */
object RetryPolicy {
    @JvmField
    val DEFAULT = this

    fun shouldRetry(attempt: Int) = attempt < 5

    fun isBusyReason(reason: Int) = reason == WifiP2pManager.BUSY

    fun shouldRetry(reason: Int, count: Int) = reason == WifiP2pManager.ERROR && count < 2
}

/** Progress is reported at most every 200 ms. */
object PublishThrottle {
    fun shouldPublish(elapsedMs: Long) = elapsedMs >= 200L
}

/** A text's name: its first line, at most 32 characters. */
object NameSanitizer {
    fun sanitize(text: String): String = text.trim().lineSequence().first().take(32)
}

/** Received files go to the app's external files folder "nearby", never over an existing file. */
object FileStorage {
    fun fileFor(context: Context, name: String): File {
        val folder = File(context.getExternalFilesDir(null) ?: context.filesDir, "nearby")
        folder.mkdirs()
        val safe = name.substringAfterLast('/').substringAfterLast('\\').ifBlank { "file" }
        val base = safe.substringBeforeLast('.')
        val extension = if ('.' in safe) "." + safe.substringAfterLast('.') else ""
        var file = File(folder, safe)
        var copy = 1
        while (file.exists()) file = File(folder, "$base (${copy++})$extension")
        return file
    }
}

/** The kind of a received item, told by its file name's extension, for the history tabs. */
object FileKindDetector {
    enum class Kind { IMAGE, VIDEO, AUDIO, DOCUMENT, SPREADSHEET, PRESENTATION, ARCHIVE, TEXT, UNKNOWN }

    private val extensions = mapOf(
        Kind.IMAGE to "jpg jpeg png gif bmp webp heic",
        Kind.VIDEO to "mp4 mkv avi mov 3gp webm ts",
        Kind.AUDIO to "mp3 wav aac flac ogg m4a amr",
        Kind.DOCUMENT to "pdf doc docx txt rtf md",
        Kind.SPREADSHEET to "xls xlsx csv",
        Kind.PRESENTATION to "ppt pptx key",
        Kind.ARCHIVE to "zip rar 7z tar gz apk",
    ).mapValues { it.value.split(' ') }

    fun detect(name: String, isText: Boolean): Kind {
        if (isText) return Kind.TEXT
        val extension = name.substringAfterLast('.', "").lowercase()
        return extensions.entries.firstOrNull { extension in it.value }?.key ?: Kind.UNKNOWN
    }
}

/** Wi-Fi Direct names that are groups rather than devices ("DIRECT-xy-..."). */
object PeerNameFilter {
    fun isIgnored(name: String) = name.startsWith("DIRECT-")
}

/** A failed service registration is tried again twice. */
object AdvertiseRetryPolicy {
    fun canRetry(retryCount: Int) = retryCount < 2
}
