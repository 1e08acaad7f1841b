/*
 * Shows two role cards stacked in the calling column: a send card that calls onOpenClient and a
 * receive card that calls onOpenReceiver. Both cards use the same height and corner sizes and
 * differ only in their strings and their accent colour from RoleColors.
 */
package unnamed

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import com.rennovex.quickshare.phone.R

@Composable
internal fun ColumnScope.RoleCardsPanel(
    onOpenClient: () -> Unit,
    onOpenReceiver: () -> Unit,
) {
    roleCard(
        title = stringResource(R.string.nearby_role_send_title),
        subtitle = stringResource(R.string.nearby_role_send_subtitle),
        accent = RoleColors.sendColor(),
        onClick = onOpenClient,
        cardHeight = 10.dp,
        cardCorner = 40.dp,
    )
    roleCard(
        title = stringResource(R.string.nearby_role_receive_title),
        subtitle = stringResource(R.string.nearby_role_receive_subtitle),
        accent = RoleColors.receiveColor(),
        onClick = onOpenReceiver,
        cardHeight = 10.dp,
        cardCorner = 40.dp,
    )
}
