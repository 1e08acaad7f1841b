/*
 * Renders step three of the nearby screen, the transfer records card, as a lazy list item. It
 * chooses between the send list and the received list. Send rows come from active transfers and
 * received rows from received items, and RecordDisplay shapes both before they are drawn. Each
 * list shows a muted empty message when it has no rows. Otherwise it draws one recordRow per
 * entry, with status text, colour, progress text and a progress fraction.
 */
package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennovex.quickshare.phone.R

@Composable
internal fun LazyItemScope.RecordsSectionItem(
    onOpenHistory: (Boolean) -> Unit,
    sendRecordsOnly: Boolean,
    showSendRecords: Boolean,
    onShowSend: () -> Unit,
    onShowReceive: () -> Unit,
    activeRows: List<ActiveTransfer>,
    received: List<ReceivedItem>,
    onReceivedClick: (ReceivedItem) -> Unit,
) {
    Spacer(Modifier.height(12.dp))
    NearbyPartCard(
        step = "3",
        title = stringResource(R.string.nearby_section_records),
        headerAction = {
            historyRow(stringResource(R.string.nearby_history_entry), { onOpenHistory(sendRecordsOnly || showSendRecords) })
        },
    ) {
        // In send-only mode the tabs are hidden and the send list is forced.
        if (!sendRecordsOnly) {
            sendReceiveTabs(
                showSend = showSendRecords,
                onShowSend = onShowSend,
                onShowReceive = onShowReceive,
            )
        }
        val sendRows = RecordDisplay.sendRows(activeRows)
        val receivedItems = RecordDisplay.receivedItems(received)
        // The send list wins when either flag is set, so only both flags false shows received
        // items.
        if (sendRecordsOnly || showSendRecords) {
            if (sendRows.isEmpty()) {
                Text(
                    text = stringResource(id = R.string.nearby_send_empty_records),
                    color = AppColors.muted(),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 12.dp),
                )
            } else {
                sendRows.forEach { row ->
                    recordRow(
                        row.name,
                        row.isText,
                        sendStatusText(row.status, row.isText),
                        when (row.status) {
                            // Failed rows use the error colour, sending and sent rows use the
                            // accent, and any other status is muted.
                            SendStatus.FAILED -> AppColors.error()
                            SendStatus.SENDING, SendStatus.SENT -> AppColors.accent()
                            else -> AppColors.muted()
                        },
                        SendProgressText.format(row.sentBytes, row.totalBytes),
                        row.status == SendStatus.SENDING,
                        // Progress is only known once the total size is.
                        if (row.totalBytes > 0L) row.sentBytes.toFloat() / row.totalBytes else null,
                    )
                }
            }
        } else {
            if (receivedItems.isEmpty()) {
                Text(
                    text = stringResource(id = R.string.nearby_receive_empty),
                    color = AppColors.muted(),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 12.dp),
                )
            } else {
                // Received rows differ from send rows in three ways: any status other than failed
                // gets the accent colour, a detail line is added, and each row is clickable and
                // calls onReceivedClick with its item. The fraction follows the same rule as send
                // rows, so 512 of 2048 bytes gives 0.25 and a zero total gives null.
                receivedItems.forEach { item ->
                    recordRow(
                        item.name,
                        item.isText,
                        receivedStatusText(item),
                        if (item.status == ReceiveStatus.FAILED) AppColors.error() else AppColors.accent(),
                        ReceiveProgressText.format(item.receivedBytes, item.totalBytes),
                        item.status == ReceiveStatus.RECEIVING,
                        if (item.totalBytes > 0L) item.receivedBytes.toFloat() / item.totalBytes else null,
                        receivedDetailText(item),
                    ) { onReceivedClick(item) }
                }
            }
        }
    }
    Spacer(Modifier.height(20.dp))
}
