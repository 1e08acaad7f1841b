/*
 * Confirms deletion of the selected id pairs: it closes the dialog, passes the pairs to the send
 * or receive delete callback based on the shown tab, then leaves selection mode.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class ConfirmDeleteSelectedAction(
    private val onDeleteSend: (Set<Pair<Long, Long>>) -> Unit,
    private val onDeleteReceived: (Set<Pair<Long, Long>>) -> Unit,
    private val confirmDelete: MutableState<Boolean>,
    private val selected: MutableState<Set<Pair<Long, Long>>>,
    private val showSend: MutableState<Boolean>,
    private val selecting: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = false
        // Read before the reset below empties the selection.
        val ids = selected.value
        if (showSend.value) onDeleteSend(ids) else onDeleteReceived(ids)
        selected.value = emptySet()
        selecting.value = false
    }
}
