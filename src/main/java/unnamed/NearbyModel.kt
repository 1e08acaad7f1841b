package unnamed

import android.net.Uri
import com.rennovex.quickshare.phone.utils.DisplayApplication

/** A Wi-Fi Direct device nearby: its name and its device (MAC) address. */
data class Peer(val name: String, val address: String)

/** Something picked to send: a file (uri) or a text. */
data class PendingFile(val name: String, val size: Long, val uri: Uri?, val text: String? = null)

fun pendingTotalSize(pending: List<PendingFile>): Long = pending.sumOf { it.size }

enum class SendStatus { WAITING, SENDING, SENT, FAILED }

/** One sent file or text of this visit, with its progress. */
data class ActiveTransfer(
    val id: Long,
    val name: String,
    val isText: Boolean,
    val status: SendStatus,
    val sentBytes: Long,
    val totalBytes: Long,
)

enum class TransferState { RECEIVING, SAVED, FAILED }

typealias ReceiveStatus = TransferState

/** The records card lists the newest first. */
object RecordDisplay {
    fun sendRows(rows: List<ActiveTransfer>) = rows.asReversed()

    fun receivedItems(items: List<ReceivedItem>) = items.sortedByDescending { it.timeMillis }
}

object FileSizes {
    fun format(bytes: Long): String = FileUtils.formatFileSize(bytes)
}

/** "done / total" of a send or receive in progress. */
object SendProgressText {
    fun format(done: Long, total: Long) = FileSizes.format(done) + " / " + FileSizes.format(total)
}

typealias ReceiveProgressText = SendProgressText

/** Whether the phone's screen is being cast to a box (FunctionActivity shares it). */
enum class CastStatus {
    IDLE, CASTING;

    companion object {
        fun current() = if (DisplayApplication.isSharing) CASTING else IDLE
    }
}

typealias CastRole = CastStatus

/** A file transfer and a cast exclude each other. */
object TransferGuard {
    fun isCastBusy(status: CastStatus) = status == CastStatus.CASTING

    fun isCastActive(role: CastRole) = isCastBusy(role)

    fun isFileBusy(busy: Boolean) = busy
}

typealias CastGuard = TransferGuard

/** Leaving the cast route ends the cast mode unless a cast is still running. */
object CastSessionPolicy {
    fun canReset(castRunning: Boolean) = !castRunning
}

object NearbyRoutes {
    fun isSendRoute(route: String?) = route == "send" || route?.startsWith("send/") == true

    fun isCastRoute(route: String?) = route == "cast"

    fun shouldEnterCast(isCast: Boolean, wasCast: Boolean, available: Boolean) = isCast && !wasCast && available

    fun shouldExitCast(isCast: Boolean, wasCast: Boolean) = !isCast && wasCast
}
