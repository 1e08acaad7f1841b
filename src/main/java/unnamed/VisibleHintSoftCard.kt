/*
 * Draws the given hint as medium-weight 15sp text in the hint colour, placed directly in the
 * caller's column without any card or padding.
 */
package unnamed

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.VisibleHintSoftCard(
    visibleHint: String,
) {
    Text(
        text = visibleHint,
        color = AppColors.hint(),
        fontSize = 15.sp,
        fontWeight = FontWeight.Medium,
    )
}
