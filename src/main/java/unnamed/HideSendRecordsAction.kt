/*
 * Clears the shared send-records flag so the send list is no longer chosen.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class HideSendRecordsAction(
    private val showSendRecords: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showSendRecords.value = false }
}
