/*
 * Draws the pick section as a numbered card with a row of four equal-width tiles: file, folder,
 * text and clipboard. Each tile forwards its tap to a constructor callback. When `pending` has
 * entries, a rounded summary row appears below the tiles. It shows the item count and the
 * formatted total size, and has an edit button that calls `onEdit`. Tile height and icon size come
 * from the caller. `landscape` only changes the top spacing. All values are fixed per instance, so
 * new state means building a new instance and calling `pickSectionContent` again.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennovex.quickshare.phone.R

/**
 * Holds the pending list, layout sizes and the five action callbacks that the card's controls
 * invoke.
 */
class PickSectionItem(
    private val landscape: Boolean,
    private val pending: List<PendingFile>,
    private val onPickFiles: () -> Unit,
    private val tileHeight: Dp,
    private val tileIcon: Dp,
    private val onPickFolder: () -> Unit,
    private val onComposeText: () -> Unit,
    private val onReadClipboard: () -> Unit,
    private val onEdit: () -> Unit
) {
    /**
     * `scope` is accepted but not used. The card is numbered "1" and sits above the device card's
     * "2".
     */
    @Composable
    fun pickSectionContent(scope: LazyItemScope) {
        // Landscape gets a smaller gap above the card: 8dp instead of 16dp.
        Spacer(Modifier.height(if (landscape) 8.dp else 16.dp))
        NearbyPartCard(
            number = "1",
            title = stringResource(R.string.nearby_section_pick),
            content = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each of the four tiles has `weight(1f)`, so they split the width left after
                    // three 8dp gaps. For a 344dp row that is (344 − 24) / 4 = 80dp per tile.
                    functionImageTile(
                        title = stringResource(R.string.nearby_tile_file),
                        iconRes = NearbyIcons.file,
                        onClick = onPickFiles,
                        modifier = Modifier.weight(1f),
                        tileHeight = tileHeight,
                        tileIcon = tileIcon,
                        color = NearbyTheme.tileColor
                    )
                    // Same tile settings as the file tile. Only the label, icon and callback
                    // differ.
                    functionImageTile(
                        title = stringResource(R.string.nearby_tile_folder),
                        iconRes = NearbyIcons.folder,
                        onClick = onPickFolder,
                        modifier = Modifier.weight(1f),
                        tileHeight = tileHeight,
                        tileIcon = tileIcon,
                        color = NearbyTheme.tileColor
                    )
                    // Opens text composing through `onComposeText`.
                    functionImageTile(
                        title = stringResource(R.string.nearby_tile_text),
                        iconRes = NearbyIcons.text,
                        onClick = onComposeText,
                        modifier = Modifier.weight(1f),
                        tileHeight = tileHeight,
                        tileIcon = tileIcon,
                        color = NearbyTheme.tileColor
                    )
                    // Reads the clipboard through `onReadClipboard`. It is the last tile, at the
                    // row's end.
                    functionImageTile(
                        title = stringResource(R.string.nearby_tile_clipboard),
                        iconRes = NearbyIcons.clipboard,
                        onClick = onReadClipboard,
                        modifier = Modifier.weight(1f),
                        tileHeight = tileHeight,
                        tileIcon = tileIcon,
                        color = NearbyTheme.tileColor
                    )
                }
                if (pending.isNotEmpty()) {
                    // The summary block and its 12dp spacer exist only when at least one file is
                    // pending.
                    Spacer(Modifier.height(12.dp))
                    // Clipping comes before the background, so the tile colour is drawn inside the
                    // 12dp rounded corners. Padding is applied after the background, so it stays
                    // inside the coloured area.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(NearbyTheme.tileColor)
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Weight 1f lets the text column take all width not used by the edit
                        // button, which pushes the button to the end.
                        Column(Modifier.weight(1f)) {
                            // `pending.size` is passed as the format argument, so the string
                            // resource supplies the wording around the count.
                            Text(
                                text = stringResource(R.string.nearby_selected_count, pending.size),
                                color = NearbyTheme.textColor,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            // `pendingTotalSize` runs over the whole list on every recomposition,
                            // since nothing here remembers it. Its result is passed to
                            // `FileSizes.format` before being put into the string resource.
                            Text(
                                text = stringResource(
                                    R.string.nearby_selected_size,
                                    FileSizes.format(pendingTotalSize(pending))
                                ),
                                color = NearbyTheme.subtextColor,
                                fontSize = 13.sp,
                                modifier = Modifier.padding(top = 2.dp)
                            )
                        }
                        // The button only forwards to `onEdit`. No editing happens in this class.
                        TextButton(onClick = onEdit) {
                            // With a null `contentDescription`, the icon itself gives
                            // accessibility services no label.
                            Icon(
                                imageVector = editButtonWithIcon(),
                                contentDescription = null
                            )
                        }
                    }
                }
            }
        )

    }
}
