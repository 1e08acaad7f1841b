package unnamed

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.res.Configuration
import com.rennovex.quickshare.phone.R

// The nearby (Wi-Fi Direct) screens of NearbyDirectActivity and the parts they share.

object AppColors {
    fun accent() = Color(0xFF1E88E5)
    fun hint() = Color(0xFF757575)
    fun muted() = Color(0xFF9E9E9E)
    fun error() = Color(0xFFD32F2F)
}

object NearbyTheme {
    val textColor = Color(0xFF212121)
    val subtextColor = Color(0xFF616161)
    val hintColor = AppColors.hint()
    val dividerColor = Color(0xFFE0E0E0)
    val tileColor = Color(0xFFE3F2FD)
    val cardColor = Color(0xFFF5F5F5)
}

object RoleColors {
    fun sendColor() = Color(0xFF1E88E5)
    fun receiveColor() = Color(0xFF43A047)
}

/** The nearby screens' icons, from the Material icon set. */
object NearbyIcons {
    val file = Icons.Filled.Add
    val folder = Icons.AutoMirrored.Filled.List
    val text = Icons.Filled.Create
    val clipboard = Icons.Filled.Share
    val refresh = Icons.Filled.Refresh
}

fun editButtonWithIcon(): ImageVector = Icons.Filled.Edit

/** A numbered card: its number and title, an optional action at the end of the title, then content. */
@Composable
fun NearbyPartCard(
    number: String,
    title: String,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp).clip(RoundedCornerShape(16.dp))
            .background(NearbyTheme.cardColor).padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(number, color = Color.White, fontSize = 13.sp, modifier = Modifier.clip(RoundedCornerShape(10.dp))
                .background(AppColors.accent()).padding(horizontal = 7.dp, vertical = 1.dp))
            Text(title, color = NearbyTheme.textColor, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 8.dp).weight(1f))
            trailing?.invoke()
        }
        Spacer(Modifier.height(12.dp))
        content()
    }
}

@Composable
fun NearbyPartCard(step: String, title: String, headerAction: @Composable () -> Unit, content: @Composable ColumnScope.() -> Unit) =
    NearbyPartCard(number = step, title = title, trailing = headerAction, content = content)

@Composable
fun functionImageTile(title: String, iconRes: ImageVector, onClick: () -> Unit, modifier: Modifier, tileHeight: Dp, tileIcon: Dp, color: Color) {
    Column(
        modifier.height(tileHeight).clip(RoundedCornerShape(12.dp)).background(color).clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(iconRes, contentDescription = null, tint = AppColors.accent(), modifier = Modifier.size(tileIcon))
        Text(title, color = NearbyTheme.textColor, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
    }
}

@Composable
fun refreshPeersButton(contentDescription: String, onClick: () -> Unit, iconRes: ImageVector, searching: Boolean) {
    TextButton(onClick = onClick) {
        if (searching) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        else Icon(iconRes, contentDescription = contentDescription, tint = AppColors.accent(), modifier = Modifier.size(18.dp))
        Text(contentDescription, color = AppColors.accent(), modifier = Modifier.padding(start = 4.dp))
    }
}

@Composable
fun deviceEmptyState(title: String, subtitle: String, searching: Boolean) {
    Column(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        if (searching) CircularProgressIndicator(Modifier.size(24.dp).padding(bottom = 4.dp), strokeWidth = 2.dp)
        Text(title, color = NearbyTheme.textColor, fontSize = 15.sp)
        Text(subtitle, color = NearbyTheme.subtextColor, fontSize = 13.sp)
    }
}

@Composable
fun searchDeviceRow(deviceName: String, statusText: String, selected: Boolean, onClick: (() -> Unit)?) {
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(deviceName, color = NearbyTheme.textColor, fontSize = 16.sp, modifier = Modifier.weight(1f))
        Text(statusText, color = if (selected) AppColors.accent() else NearbyTheme.subtextColor, fontSize = 13.sp)
    }
}

@Composable
fun historyRow(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(text, color = AppColors.accent()) }
}

@Composable
fun sendReceiveTabs(showSend: Boolean, onShowSend: () -> Unit, onShowReceive: () -> Unit) {
    Row {
        TextButton(onClick = onShowSend) {
            Text(stringResource(R.string.nearby_send_action), color = if (showSend) AppColors.accent() else AppColors.muted())
        }
        TextButton(onClick = onShowReceive) {
            Text(stringResource(R.string.nearby_receive_title), color = if (showSend) AppColors.muted() else AppColors.accent())
        }
    }
}

/** A sent or received item: name, status, progress while it runs, and an optional detail. */
@Composable
fun recordRow(
    name: String,
    isText: Boolean,
    statusText: String,
    statusColor: Color,
    progressText: String,
    running: Boolean,
    progress: Float?,
    detail: String? = null,
    onClick: (() -> Unit)? = null,
) {
    Column(Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(if (isText) NearbyIcons.text else NearbyIcons.folder, contentDescription = null, tint = AppColors.muted(), modifier = Modifier.size(18.dp))
            Text(name, color = NearbyTheme.textColor, maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 8.dp).weight(1f))
            Text(statusText, color = statusColor, fontSize = 13.sp)
        }
        if (running) {
            if (progress != null) LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
            Text(progressText, color = AppColors.muted(), fontSize = 12.sp)
        }
        if (detail != null) Text(detail, color = NearbyTheme.subtextColor, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
fun sendStatusText(status: SendStatus, isText: Boolean) = stringResource(
    when (status) {
        SendStatus.WAITING -> R.string.nearby_send_status_waiting
        SendStatus.SENDING -> R.string.nearby_send_status_sending
        SendStatus.SENT -> if (isText) R.string.nearby_send_status_sent_text else R.string.nearby_send_status_sent_file
        SendStatus.FAILED -> R.string.nearby_send_status_failed
    }
)

@Composable
fun receivedStatusText(item: ReceivedItem) = stringResource(
    when {
        item.status == ReceiveStatus.RECEIVING -> R.string.nearby_receive_status_receiving
        item.status == ReceiveStatus.FAILED -> R.string.nearby_receive_status_failed
        item.isText -> R.string.nearby_receive_status_text
        else -> R.string.nearby_receive_status_saved
    }
)

/** A received text shows its words, a saved file how to open it. */
@Composable
fun receivedDetailText(item: ReceivedItem): String? = when {
    item.status != ReceiveStatus.SAVED -> item.errorMessage
    item.isText -> item.text.orEmpty() + "\n" + stringResource(R.string.nearby_receive_hint_copy)
    else -> stringResource(R.string.nearby_receive_hint_open)
}

/** A big tappable card; cardHeight is the gap the card keeps below it. */
@Composable
fun roleCard(title: String, subtitle: String, accent: Color, onClick: () -> Unit, cardHeight: Dp, cardCorner: Dp) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp).clip(RoundedCornerShape(cardCorner / 2))
            .background(accent).clickable(onClick = onClick).padding(24.dp)
    ) {
        Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(top = 4.dp))
    }
    Spacer(Modifier.height(cardHeight))
}

/** A nearby page: back, title and subtitle, then the page's items. */
@Composable
fun NearbyPage(title: String, subtitle: String?, onBack: (() -> Unit)?, content: LazyListScope.() -> Unit) {
    LazyColumn(Modifier.fillMaxSize().background(Color.White)) {
        item {
            if (onBack != null) TextButton(onClick = onBack) { Text(stringResource(R.string.nearby_direct_back), color = AppColors.accent()) }
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text(title, color = NearbyTheme.textColor, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                if (subtitle != null) Text(subtitle, color = NearbyTheme.subtextColor, fontSize = 14.sp)
            }
        }
        content()
    }
}

/** The first page: file transfer, casting to a box, settings. */
@Composable
fun NearbyHome(onSendClick: () -> Unit, onCastClick: () -> Unit, onSettingsClick: () -> Unit) {
    NearbyPage(stringResource(R.string.nearby_direct_title), stringResource(R.string.nearby_home_badge), null) {
        item {
            roleCard(stringResource(R.string.nearby_home_file_title), stringResource(R.string.nearby_home_file_subtitle), RoleColors.sendColor(), onSendClick, 10.dp, 40.dp)
            roleCard(stringResource(R.string.nearby_role_cast_title), stringResource(R.string.nearby_role_cast_subtitle), RoleColors.receiveColor(), onCastClick, 10.dp, 40.dp)
            roleCard(stringResource(R.string.nearby_role_settings_title), stringResource(R.string.nearby_role_settings_subtitle), AppColors.hint(), onSettingsClick, 10.dp, 40.dp)
        }
    }
}

/** Send or receive. */
@Composable
fun NearbyRoleScreen(onSendFile: () -> Unit, onReceiveFile: () -> Unit, onOpenRole: () -> Unit) {
    NearbyPage(stringResource(R.string.nearby_home_file_title), stringResource(R.string.nearby_file_role_subtitle), onOpenRole) {
        item { Column { RoleCardsPanel(onOpenClient = onSendFile, onOpenReceiver = onReceiveFile) } }
    }
}

/**
 * The send page (showRecipients) or the receive page: what to send and to whom, or the state of
 * the wait; then this visit's records and the received history (sendCardItems, filtered by the
 * history's kind tab, whose count historyDisabledCount is). The clipboard tile opens the text
 * page, which pastes. A send starts once the peer is connected, so onTransferPrimary has no button.
 */
@Composable
fun NearbyFileScreen(
    contentItems: List<PendingFile>,
    peers: List<Peer>,
    isHost: Boolean,
    onAddFile: () -> Unit,
    onAddFolder: () -> Unit,
    onAddText: () -> Unit,
    onClearContent: () -> Unit,
    onShowTextHint: () -> Unit,
    onTransferPrimary: () -> Unit,
    onOpenRole: () -> Unit,
    title: String,
    subtitle: String,
    headerHint: String?,
    visibleLabel: String,
    showVisibilitySwitch: Boolean,
    sendCardItems: List<ReceivedItem>,
    historyDisabledCount: Int,
    onShowHistory: (Boolean) -> Unit,
    onSaveSentItem: (ReceivedItem) -> Unit,
    showRecipients: Boolean,
    recentReceivedItems: List<ActiveTransfer>,
    onSelectPeer: (Peer) -> Unit,
    onDisconnect: () -> Unit,
    waitingPeerName: String?,
    waitingHint: String,
    fileHintText: String?,
    selectedTab: Boolean,
    saveActionLabel: List<ReceivedItem>,
    showClearSelected: Boolean,
    showPeerListRefresh: Boolean,
) {
    val landscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    val showSendRecords = remember(selectedTab) { mutableStateOf(selectedTab) }
    NearbyPage(title, subtitle, onOpenRole) {
        item {
            Column(Modifier.padding(horizontal = 16.dp)) {
                if (headerHint != null) Text(headerHint, color = NearbyTheme.hintColor)
                if (showVisibilitySwitch) VisibleHintSoftCard(visibleLabel)
            }
        }
        if (showRecipients) {
            item { PickSectionItem(landscape, contentItems, onAddFile, 72.dp, 28.dp, onAddFolder, onAddText, onAddText, onShowTextHint).pickSectionContent(this) }
            item {
                DeviceSectionItem(
                    stringResource(R.string.nearby_send_section_peers), onClearContent, showClearSelected && showPeerListRefresh, fileHintText, peers,
                    stringResource(R.string.nearby_send_empty_title), stringResource(R.string.nearby_send_empty_subtitle),
                    waitingPeerName, waitingHint, onSelectPeer,
                ).deviceSectionContent(this)
            }
        } else {
            item {
                Spacer(Modifier.height(12.dp))
                NearbyPartCard("1", stringResource(R.string.nearby_receive_section)) {
                    Text(waitingHint, color = NearbyTheme.textColor, fontSize = 16.sp)
                    if (fileHintText != null) Text(fileHintText, color = NearbyTheme.hintColor, fontSize = 14.sp)
                }
            }
        }
        if (waitingPeerName != null || isHost) {
            item { TextButton(onClick = onDisconnect, modifier = Modifier.padding(horizontal = 8.dp)) { Text(stringResource(R.string.nearby_cancel), color = AppColors.hint()) } }
        }
        item {
            RecordsSectionItem(
                onShowHistory, false, showSendRecords.value, ShowSendRecordsAction(showSendRecords), HideSendRecordsAction(showSendRecords),
                recentReceivedItems, saveActionLabel + sendCardItems, onSaveSentItem,
            )
            if (historyDisabledCount > 0) {
                Text(stringResource(R.string.nearby_history_count, historyDisabledCount), color = AppColors.muted(), modifier = Modifier.padding(horizontal = 16.dp))
            }
        }
    }
}

/** The settings page: this phone's nearby name (editable) and the app. */
@Composable
fun NearbyHeader(deviceName: String, appName: String, appVersionName: String, onDeviceNameChanged: (String) -> Unit, onBackClick: () -> Unit) {
    var editing by remember { mutableStateOf(false) }
    NearbyPage(stringResource(R.string.nearby_settings_title), null, onBackClick) {
        item {
            NearbyPartCard("1", stringResource(R.string.nearby_settings_device), trailing = { historyRow(stringResource(R.string.nearby_edit)) { editing = true } }) {
                Text(stringResource(R.string.nearby_settings_name), color = NearbyTheme.subtextColor, fontSize = 13.sp)
                Text(deviceName, color = NearbyTheme.textColor, fontSize = 17.sp)
            }
            Spacer(Modifier.height(12.dp))
            NearbyPartCard("2", stringResource(R.string.nearby_about)) {
                Text(stringResource(R.string.nearby_about_name, appName), color = NearbyTheme.textColor)
                Text(stringResource(R.string.nearby_about_version, appVersionName), color = NearbyTheme.textColor)
            }
        }
    }
    if (editing) {
        var name by remember { mutableStateOf(deviceName) }
        AlertDialog(
            onDismissRequest = { editing = false },
            title = { Text(stringResource(R.string.nearby_settings_name_edit)) },
            text = { OutlinedTextField(name, { name = it }, placeholder = { Text(stringResource(R.string.nearby_settings_name_hint)) }, singleLine = true) },
            confirmButton = {
                TextButton(onClick = { if (name.isNotBlank()) { onDeviceNameChanged(name); editing = false } }) {
                    Text(stringResource(R.string.nearby_confirm), color = AppColors.accent())
                }
            },
            dismissButton = { TextButton(onClick = { editing = false }) { Text(stringResource(R.string.nearby_cancel), color = AppColors.hint()) } },
        )
    }
}

/** "send/files": the queue of what will be sent. */
@Composable
fun NearbyQueueScreen(items: List<PendingFile>, onEdit: () -> Unit, onBack: () -> Unit) {
    NearbyPage(stringResource(R.string.nearby_send_list_title), stringResource(R.string.nearby_selected_count, items.size), onBack) {
        item { historyRow(stringResource(R.string.nearby_edit), onEdit) }
        if (items.isEmpty()) item { Text(stringResource(R.string.nearby_send_empty_queue), color = AppColors.hint(), modifier = Modifier.padding(16.dp)) }
        items(items) { recordRow(it.name, it.text != null, FileSizes.format(it.size), AppColors.muted(), "", false, null) }
    }
}

/** "send/text": a text to add to the queue, typed or pasted. */
@Composable
fun NearbyTextScreen(onConfirm: (String) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    var text by remember { mutableStateOf("") }
    NearbyPage(stringResource(R.string.nearby_text_title), null, onBack) {
        item {
            OutlinedTextField(text, { text = it }, placeholder = { Text(stringResource(R.string.nearby_text_hint), color = AppColors.hint()) },
                modifier = Modifier.fillMaxWidth().padding(16.dp).height(160.dp))
            Row(Modifier.padding(horizontal = 8.dp)) {
                TextButton(onClick = {
                    val clip = clipboard.getText()?.text
                    if (clip.isNullOrBlank()) Toast.makeText(context, R.string.nearby_clipboard_empty, Toast.LENGTH_SHORT).show() else text = clip
                }) { Text(stringResource(R.string.nearby_tile_clipboard), color = AppColors.accent()) }
                Spacer(Modifier.weight(1f))
                TextButton(onClick = {
                    if (text.isBlank()) Toast.makeText(context, R.string.nearby_please_input, Toast.LENGTH_SHORT).show() else onConfirm(text)
                }) { Text(stringResource(R.string.nearby_confirm), color = AppColors.accent()) }
            }
        }
    }
}

/** "send/edit": removes chosen items from the queue. */
@Composable
fun NearbyEditScreen(items: List<PendingFile>, onDelete: (Set<PendingFile>) -> Unit, onDone: () -> Unit) {
    var selected by remember { mutableStateOf(emptySet<PendingFile>()) }
    NearbyPage(stringResource(R.string.nearby_edit), stringResource(R.string.nearby_selected_count, selected.size), onDone) {
        item {
            Row(Modifier.padding(horizontal = 8.dp)) {
                TextButton(onClick = { selected = items.toSet() }) { Text(stringResource(R.string.nearby_history_select_all), color = AppColors.accent()) }
                TextButton(onClick = { onDelete(selected); selected = emptySet() }) { Text(stringResource(R.string.nearby_delete), color = AppColors.error()) }
                TextButton(onClick = onDone) { Text(stringResource(R.string.nearby_cancel), color = AppColors.hint()) }
            }
        }
        items(items) { item ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 8.dp)) {
                Checkbox(item in selected, { selected = if (it) selected + item else selected - item })
                Text(item.name, color = NearbyTheme.textColor)
            }
        }
    }
}

/**
 * "receive/history": this visit's sent records or the received history by kind tab; items can be
 * chosen and deleted.
 */
@Composable
fun NearbyHistoryScreen(
    showSendInitially: Boolean,
    sent: List<ActiveTransfer>,
    received: List<ReceivedItem>,
    tab: ReceivedHistoryFilter.Tab,
    onTab: (ReceivedHistoryFilter.Tab) -> Unit,
    onOpen: (ReceivedItem) -> Unit,
    onDeleteSend: (Set<Pair<Long, Long>>) -> Unit,
    onDeleteReceived: (Set<Pair<Long, Long>>) -> Unit,
    onBack: () -> Unit,
) {
    val showSend = remember { mutableStateOf(showSendInitially) }
    val selecting = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf(emptySet<Pair<Long, Long>>()) }
    val confirmDelete = remember { mutableStateOf(false) }
    val tabs = ReceivedHistoryFilter.INSTANCE.buildTabs(received)
    val shown = ReceivedHistoryFilter.INSTANCE.filterItems(received, tab)
    val keys = if (showSend.value) sent.map { it.id to it.totalBytes } else shown.map { it.id to it.timeMillis }
    fun toggle(key: Pair<Long, Long>) { selected.value = if (key in selected.value) selected.value - key else selected.value + key }
    NearbyPage(stringResource(R.string.nearby_history_title), null, onBack) {
        item {
            sendReceiveTabs(showSend.value, ShowSendRecordsAction(showSend), HideSendRecordsAction(showSend))
            Row(Modifier.padding(horizontal = 8.dp)) {
                if (!selecting.value) TextButton(onClick = { selecting.value = true }) { Text(stringResource(R.string.nearby_history_select), color = AppColors.accent()) }
                else {
                    TextButton(onClick = { selected.value = keys.toSet() }) { Text(stringResource(R.string.nearby_history_select_all), color = AppColors.accent()) }
                    TextButton(onClick = { if (selected.value.isNotEmpty()) confirmDelete.value = true }) { Text(stringResource(R.string.nearby_delete), color = AppColors.error()) }
                    TextButton(onClick = { selecting.value = false; selected.value = emptySet() }) { Text(stringResource(R.string.nearby_history_done), color = AppColors.accent()) }
                }
            }
        }
        if (showSend.value) {
            if (sent.isEmpty()) item { Text(stringResource(R.string.nearby_send_empty_records), color = AppColors.hint(), modifier = Modifier.padding(16.dp)) }
            items(sent) { row ->
                Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (selecting.value) Checkbox(row.id to row.totalBytes in selected.value, { toggle(row.id to row.totalBytes) })
                    recordRow(row.name, row.isText, sendStatusText(row.status, row.isText), AppColors.muted(), "", false, null)
                }
            }
        } else {
            item {
                Row(Modifier.padding(horizontal = 8.dp)) {
                    tabs.forEach { t ->
                        TextButton(onClick = { onTab(t) }) {
                            Text(stringResource(t.title) + " " + t.total, color = if (t.id == tab.id) AppColors.accent() else AppColors.muted())
                        }
                    }
                }
                Text(
                    if (tab.kindOrNull == null) stringResource(R.string.nearby_history_summary_all, shown.size)
                    else stringResource(R.string.nearby_history_summary_kind, shown.size, stringResource(tab.title)),
                    color = NearbyTheme.subtextColor, modifier = Modifier.padding(horizontal = 16.dp),
                )
                if (shown.isEmpty()) Text(
                    stringResource(if (tab.kindOrNull == null) R.string.nearby_history_empty_all else R.string.nearby_history_empty_kind),
                    color = AppColors.hint(), modifier = Modifier.padding(16.dp),
                )
            }
            items(shown) { item ->
                Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (selecting.value) Checkbox(item.id to item.timeMillis in selected.value, { toggle(item.id to item.timeMillis) })
                    recordRow(item.name, item.isText, receivedStatusText(item), AppColors.accent(), "", false, null, receivedDetailText(item)) {
                        if (selecting.value) toggle(item.id to item.timeMillis) else onOpen(item)
                    }
                }
            }
        }
    }
    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = { Text(stringResource(R.string.nearby_delete)) },
            text = { Text(stringResource(if (showSend.value) R.string.nearby_history_delete_send else R.string.nearby_history_delete_receive, selected.value.size)) },
            confirmButton = {
                TextButton(onClick = ConfirmDeleteSelectedAction(onDeleteSend, onDeleteReceived, confirmDelete, selected, showSend, selecting)) {
                    Text(stringResource(R.string.nearby_delete), color = AppColors.error())
                }
            },
            dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { Text(stringResource(R.string.nearby_cancel), color = AppColors.accent()) } },
        )
    }
}

/** "cast": boxes nearby; the chosen one, once connected, is cast to by the app's cast screen. */
@Composable
fun NearbyCastScreen(
    peers: List<Peer>,
    searching: Boolean,
    hint: String?,
    connectingAddress: String?,
    onRefresh: () -> Unit,
    onPeerClick: (Peer) -> Unit,
    onDisconnect: () -> Unit,
    onBack: () -> Unit,
) {
    NearbyPage(stringResource(R.string.nearby_role_cast_title), stringResource(R.string.nearby_cast_discover_subtitle), onBack) {
        item {
            DeviceSectionItem(
                stringResource(R.string.nearby_direct_select_device), onRefresh, searching, hint, peers,
                stringResource(R.string.nearby_cast_empty_subtitle),
                listOf(R.string.nearby_cast_empty_step1, R.string.nearby_cast_empty_step2, R.string.nearby_cast_empty_step3).map { stringResource(it) }.joinToString("\n"),
                connectingAddress, stringResource(R.string.nearby_cast_row_connecting), onPeerClick,
            ).deviceSectionContent(this)
            if (connectingAddress != null) TextButton(onClick = onDisconnect, modifier = Modifier.padding(horizontal = 8.dp)) {
                Text(stringResource(R.string.nearby_cancel), color = AppColors.hint())
            }
        }
    }
}

/** An incoming offer: what the other phone wants to send, to accept or refuse. */
@Composable
fun NearbyOfferDialog(items: List<OfferCodec.OfferItem>, onDecision: (Boolean) -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        title = { Text(stringResource(R.string.nearby_offer_title)) },
        text = {
            Column {
                Text(stringResource(R.string.nearby_offer_summary, items.size, FileSizes.format(items.sumOf { it.size })))
                items.take(5).forEach { Text(it.name, color = NearbyTheme.subtextColor, maxLines = 1) }
            }
        },
        confirmButton = { TextButton(onClick = { onDecision(true) }) { Text(stringResource(R.string.nearby_offer_accept), color = AppColors.accent()) } },
        dismissButton = { TextButton(onClick = { onDecision(false) }) { Text(stringResource(R.string.nearby_offer_reject), color = AppColors.error()) } },
    )
}
