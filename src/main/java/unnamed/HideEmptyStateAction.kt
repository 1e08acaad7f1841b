/*
 * Hides the empty-state view by setting its shared flag to false.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class HideEmptyStateAction(
    private val showEmpty: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showEmpty.value = false }
}
