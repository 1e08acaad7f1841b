/*
 * Sets the shared send-records flag to true, which selects the send records list.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class ShowSendRecordsAction(
    private val showSendRecords: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showSendRecords.value = true }
}
