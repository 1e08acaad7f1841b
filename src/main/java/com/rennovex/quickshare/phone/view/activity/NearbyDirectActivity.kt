package com.rennovex.quickshare.phone.view.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.rennovex.quickshare.phone.R
import com.rennovex.quickshare.phone.p2p.NearbyStateLabels
import com.rennovex.quickshare.phone.p2p.WifiP2pSession
import com.rennovex.quickshare.phone.p2p.WifiP2pSession.ConnectionState
import unnamed.ActiveTransfer
import unnamed.NameSanitizer
import unnamed.NearbyCastScreen
import unnamed.NearbyEditScreen
import unnamed.NearbyFileScreen
import unnamed.NearbyHistoryScreen
import unnamed.NearbyOfferDialog
import unnamed.NearbyQueueScreen
import unnamed.NearbyTextScreen
import unnamed.OfferCodec
import unnamed.Peer
import unnamed.PendingFile
import unnamed.ReceivedHistoryCodec
import unnamed.ReceivedHistoryFilter
import unnamed.ReceivedItem
import unnamed.SendStatus
import unnamed.TransferState
import unnamed.WifiP2pFileEngine
import java.io.File

/**
 * Nearby: files and texts phone to phone over Wi-Fi Direct, and a box to cast to. The routes are
 * role (home), file (send or receive), send (+ send/files, send/text, send/edit), receive (+
 * receive/history), cast and settings. A sender connects to the chosen peer and offers its queue;
 * the receiver accepts or refuses; the files then go over WifiP2pFileEngine (TCP 6666) between the
 * group owner and its client.
 */
class NearbyDirectActivity : BaseActivity(), WifiP2pSession.Listener, WifiP2pFileEngine.Listener {
    enum class TransferMode { FILE_SEND, FILE_RECEIVE, CAST }

    var navHost: NavHostController? = null
    var navRoute: String? = null
    var navBackHandler: (() -> Unit)? = null

    var session: WifiP2pSession? = null
        private set
    val sessionOrNull: WifiP2pSession? get() = session

    /** The queue to send. */
    val contentItems = mutableStateListOf<PendingFile>()
    val peers = mutableStateListOf<Peer>()
    /** The received history (saved items), kept across visits. */
    val receivedItems = mutableStateListOf<ReceivedItem>()
    /** Items of this visit still being received, or failed. */
    val savedItems = mutableStateListOf<ReceivedItem>()
    /** This visit's sends. */
    val fileItems = mutableStateListOf<ActiveTransfer>()
    var historyFilter by mutableStateOf(ReceivedHistoryFilter.Tab(ReceivedHistoryFilter.ALL_TAB_ID, R.string.nearby_history_tab_all, null, 0))
    /** The send page's records card opens on the sent records. */
    val selectedTab = true
    var isHost by mutableStateOf(false)
        private set
    /** An offer is out and its answer not back yet. */
    var isWaiting by mutableStateOf(false)
        private set
    var isSending by mutableStateOf(false)
        private set
    val isReceiving: Boolean get() = savedItems.any { it.status == TransferState.RECEIVING }
    val isTransferring: Boolean get() = isSending || isReceiving || isWaiting
    val isCastAvailable: Boolean get() = !isTransferring

    private var mode: TransferMode? = null
    private var state by mutableStateOf(ConnectionState.IDLE)
    private var target by mutableStateOf<Peer?>(null)
    private var offer by mutableStateOf<List<OfferCodec.OfferItem>?>(null)
    private var historyShowsSend by mutableStateOf(false)
    private var engine: WifiP2pFileEngine? = null
    private var groupOwnerAddress: String? = null
    private val queue = ArrayDeque<Pair<PendingFile, Long>>()
    private var nextRecordId = 0L
    private var pendingPermissionAction: (() -> Unit)? = null

    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val action = pendingPermissionAction
        pendingPermissionAction = null
        if (result.values.all { it }) action?.invoke()
        else Toast.makeText(this, R.string.nearby_direct_need_permission, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        receivedItems += ReceivedHistoryCodec.INSTANCE.decodeAll(preferences().getString("received_history", "")!!)
        setContent { NearbyNavHost() }
    }

    override fun onDestroy() {
        mode = null
        stopTransfer()
        super.onDestroy()
    }

    fun ensureSession(): WifiP2pSession = session ?: WifiP2pSession(this, this).also { session = it }

    /** Runs then once Wi-Fi Direct may be used (asking for the permission first). */
    fun requestMode(mode: TransferMode, then: () -> Unit) {
        val permission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.NEARBY_WIFI_DEVICES else Manifest.permission.ACCESS_FINE_LOCATION
        val start = {
            ensureSession()
            then()
        }
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            start()
        } else {
            pendingPermissionAction = start
            permissionLauncher.launch(arrayOf(permission))
        }
    }

    fun startTransfer(mode: TransferMode, then: () -> Unit) = requestMode(mode) {
        switchMode(mode)
        then()
    }

    /**
     * Enters a mode: the session searches (a receiver also waits), files get their engine. A
     * transfer still running keeps its mode until it ends.
     */
    fun switchMode(mode: TransferMode) {
        if (this.mode == mode || isTransferring) return
        resetMode()
        this.mode = mode
        if (mode != TransferMode.CAST) engine = WifiP2pFileEngine(this, this)
        ensureSession().start(mode == TransferMode.FILE_RECEIVE)
    }

    /** Leaves the mode; a transfer still running goes on and ends it when done. */
    fun resetMode() {
        mode = null
        if (!isTransferring) stopTransfer()
    }

    private fun stopTransfer() {
        engine?.stopAll()
        engine = null
        session?.stop()
        queue.clear()
        offer = null
        target = null
        isWaiting = false
        isSending = false
        isHost = false
    }

    /** A transfer that outlived its mode stops the engine once it is over. */
    private fun transferEnded() {
        if (mode == null && !isTransferring) stopTransfer()
    }

    /** The refresh of the peer list: a failed connect is left and the search starts again. */
    fun resetTransfer() {
        session?.refresh()
    }

    fun connectPeer(peer: Peer) {
        val session = session ?: return
        if (target == peer && (state == ConnectionState.CONNECTED_GO || state == ConnectionState.CONNECTED_CLIENT)) {
            if (mode == TransferMode.FILE_SEND) sendOffer()
            return
        }
        target = peer
        session.connect(peer)
    }

    fun connectionState(): ConnectionState = state

    /** The address of the peer being connected to, which its row in the list shows. */
    fun peerLabel(): String? = target?.address

    fun setHistoryEnabled(showSend: Boolean) {
        historyShowsSend = showSend
    }

    /** A received text is copied, a received file opened. */
    fun selectItem(item: ReceivedItem) {
        if (item.isText) {
            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(item.name, item.text))
            Toast.makeText(this, R.string.nearby_copied, Toast.LENGTH_SHORT).show()
            return
        }
        val file = File(item.filePath ?: return)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        try {
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.nearby_open_file_failed, Toast.LENGTH_SHORT).show()
        }
    }

    fun isSendSessionOpen() = mode == TransferMode.FILE_SEND && target != null

    fun closeSendSession() {
        engine?.abortSend()
        session?.disconnect()
        target = null
    }

    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    private fun NearbyNavHost() {
        val nav = rememberNavController()
        val pickFiles = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris -> uris.forEach(::addFile) }
        val pickFolder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            uri?.let { DocumentFile.fromTreeUri(this, it) }?.let(::addFolder)
        }
        val route = nav.currentBackStackEntryAsState().value?.destination?.route
        val wasFileHolding = remember { mutableStateOf(false) }
        val wasCast = remember { mutableStateOf(false) }
        DisposableEffect(nav) {
            navHost = nav
            ActivityNavDisposer(this@NearbyDirectActivity)
        }
        navRoute = route
        navBackHandler = RouteBackNavigation(route, nav, this)
        LaunchedEffect(route) { syncRouteState(route, this@NearbyDirectActivity, wasFileHolding, wasCast) }
        val activity = this
        NavHost(nav, startDestination = "role") {
            composable("role") { with(NearbyNavHostContent(activity, nav)) { Content(it) } }
            composable("file") { ActionRowContent(activity, nav).content(this, it) }
            composable("send") { NearbyFileContent(activity, pickFiles, pickFolder, nav).content(this, it) }
            composable("send/files") { NearbyQueueScreen(contentItems.toList(), { nav.navigate("send/edit") }, NavigateToSendAgain(nav)) }
            composable("send/text") {
                NearbyTextScreen({ text ->
                    contentItems += PendingFile(NameSanitizer.sanitize(text), text.toByteArray().size.toLong(), null, text)
                    NavigateSendFiles(nav)()
                }, { nav.popBackStack() })
            }
            composable("send/edit") { NearbyEditScreen(contentItems.toList(), { contentItems.removeAll(it) }, NavigateToSend(nav)) }
            composable("receive") { ReceiveScreen(nav) }
            composable("receive/history") {
                NearbyHistoryScreen(historyShowsSend, fileItems.toList(), receivedItems.toList(), historyFilter, { historyFilter = it }, ::selectItem,
                    { keys -> fileItems.removeAll { it.id to it.totalBytes in keys } },
                    { keys -> deleteReceived(keys) }, { nav.popBackStack() })
            }
            composable("cast") {
                NearbyCastScreen(peers.toList(), state == ConnectionState.DISCOVERING, null, peerLabel(), ::resetTransfer,
                    PeerSelectedAction(activity)::onPeerSelected, DisconnectAction(activity)::onDisconnect, NavigateRoleAction(nav)::navigateRole)
            }
            composable("settings") { with(NearbyHeaderContent(activity, nav)) { Content(it) } }
        }
        BackHandler { navBackHandler?.invoke() }
        offer?.let { items ->
            NearbyOfferDialog(items) { accepted ->
                offer = null
                engine?.setDecision(accepted)
            }
        }
    }

    @Composable
    private fun ReceiveScreen(nav: NavHostController) {
        val connected = state == ConnectionState.CONNECTED_GO || state == ConnectionState.CONNECTED_CLIENT
        NearbyFileScreen(
            contentItems = emptyList(), peers = emptyList(), isHost = connected,
            onAddFile = {}, onAddFolder = {}, onAddText = {}, onClearContent = ::resetTransfer, onShowTextHint = {}, onTransferPrimary = {},
            onOpenRole = { nav.popBackStack("file", false) },
            title = getString(R.string.nearby_receive_page_title), subtitle = getString(R.string.nearby_receive_page_subtitle),
            headerHint = session?.deviceName, visibleLabel = getString(R.string.nearby_file_visible), showVisibilitySwitch = true,
            sendCardItems = ReceivedHistoryFilter.INSTANCE.filterItems(receivedItems.toList(), historyFilter),
            historyDisabledCount = ReceivedHistoryFilter.disabledCount(historyFilter),
            onShowHistory = {
                setHistoryEnabled(it)
                nav.navigate("receive/history")
            },
            onSaveSentItem = ::selectItem, showRecipients = false, recentReceivedItems = fileItems.toList(), onSelectPeer = {},
            onDisconnect = { session?.disconnect() }, waitingPeerName = null,
            waitingHint = getString(
                when (state) {
                    ConnectionState.CONNECTING -> R.string.nearby_receive_motion_connecting
                    ConnectionState.CONNECTED_GO, ConnectionState.CONNECTED_CLIENT -> R.string.nearby_receive_motion_joined
                    else -> R.string.nearby_receive_motion_waiting
                }
            ),
            fileHintText = getString(NearbyStateLabels.INSTANCE.getLabelRes(state)),
            selectedTab = false, saveActionLabel = savedItems.toList(), showClearSelected = false, showPeerListRefresh = false,
        )
    }

    private fun addFile(uri: Uri) {
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
            if (it.moveToFirst()) contentItems += PendingFile(it.getString(0), it.getLong(1), uri)
        }
    }

    private fun addFolder(folder: DocumentFile) {
        folder.listFiles().forEach {
            if (it.isDirectory) addFolder(it) else contentItems += PendingFile(it.name ?: "file", it.length(), it.uri)
        }
    }

    private fun deleteReceived(keys: Set<Pair<Long, Long>>) {
        receivedItems.filter { it.id to it.timeMillis in keys }.forEach {
            it.filePath?.let { path -> File(path).delete() }
            receivedItems.remove(it)
        }
        saveHistory()
    }

    private fun preferences() = getSharedPreferences("nearby", MODE_PRIVATE)

    private fun saveHistory() =
        preferences().edit().putString("received_history", ReceivedHistoryCodec.INSTANCE.encodeAll(receivedItems.toList())).apply()

    /** Offers the queue to the connected peer; the files follow once it accepts. */
    private fun sendOffer() {
        val engine = engine ?: return
        if (contentItems.isEmpty() || isWaiting || isSending) return
        queue.clear()
        contentItems.forEach { item ->
            val recordId = --nextRecordId
            queue += item to recordId
            fileItems += ActiveTransfer(recordId, item.name, item.text != null, SendStatus.WAITING, 0L, item.size)
        }
        contentItems.clear()
        isWaiting = true
        engine.sendOffer(queue.map { OfferCodec.OfferItem(it.first.name, it.first.size, it.first.text != null) }, isHost, groupOwnerAddress)
    }

    /** Sends the next queued item; after the last, the offer's socket is let go. */
    private fun sendNext() {
        val engine = engine ?: return
        val (item, recordId) = queue.removeFirstOrNull() ?: run {
            isSending = false
            engine.clearActiveSocket()
            transferEnded()
            return
        }
        val id = if (item.text != null) engine.sendText(item.text, isHost, groupOwnerAddress)
        else engine.sendFile(item.uri!!, item.name, item.size, isHost, groupOwnerAddress)
        updateRecord(recordId) { it.copy(id = id, status = SendStatus.SENDING) }
    }

    private fun updateRecord(id: Long, change: (ActiveTransfer) -> ActiveTransfer) {
        val index = fileItems.indexOfFirst { it.id == id }
        if (index >= 0) fileItems[index] = change(fileItems[index])
    }

    /** The offer went unanswered or the peer left: what was still to send failed. */
    private fun failQueue() {
        isWaiting = false
        isSending = false
        for (i in fileItems.indices) {
            if (fileItems[i].status == SendStatus.WAITING || fileItems[i].status == SendStatus.SENDING) fileItems[i] = fileItems[i].copy(status = SendStatus.FAILED)
        }
        queue.clear()
        engine?.clearActiveSocket()
        transferEnded()
    }

    private fun upsertSaving(item: ReceivedItem) {
        val index = savedItems.indexOfFirst { it.id == item.id }
        if (index >= 0) savedItems[index] = item else savedItems += item
    }

    // WifiP2pSession.Listener

    override fun showHint(hint: String) {
        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show()
    }

    override fun onStateChanged(state: ConnectionState) {
        val wasConnected = this.state == ConnectionState.CONNECTED_GO || this.state == ConnectionState.CONNECTED_CLIENT
        this.state = state
        if (wasConnected && state != ConnectionState.CONNECTED_GO && state != ConnectionState.CONNECTED_CLIENT) {
            isHost = false
            groupOwnerAddress = null
            target = null
        }
    }

    override fun onPeersChanged(peers: List<Peer>) {
        this.peers.clear()
        this.peers += peers
    }

    override fun onConnected(groupOwner: Boolean, groupOwnerAddress: String?) {
        isHost = groupOwner
        this.groupOwnerAddress = if (groupOwner) null else groupOwnerAddress
        when (mode) {
            TransferMode.FILE_SEND -> sendOffer()
            TransferMode.FILE_RECEIVE -> if (groupOwner) engine?.startListening() else engine?.startPullOffer(groupOwnerAddress)
            TransferMode.CAST -> if (!groupOwner && groupOwnerAddress != null) {
                startActivity(Intent(this, FunctionActivity::class.java).putExtra("deviceName", target?.name).putExtra("deviceIp", groupOwnerAddress))
            }
            null -> Unit
        }
    }

    // WifiP2pFileEngine.Listener: called on the engine's threads, handed to the main thread.

    override fun onOffered(items: List<OfferCodec.OfferItem>) {
        offer = items
    }

    override fun onPromptShown() {
        offer = null
    }

    override fun onOfferAccepted() = runOnUiThread {
        isWaiting = false
        isSending = true
        sendNext()
    }

    override fun onOfferRejected() = runOnUiThread {
        failQueue()
        Toast.makeText(this, R.string.nearby_offer_rejected, Toast.LENGTH_SHORT).show()
    }

    override fun onOfferFailed() = runOnUiThread {
        failQueue()
        Toast.makeText(this, R.string.nearby_send_hint_failed, Toast.LENGTH_SHORT).show()
    }

    override fun onProgress(id: Long, sent: Long, total: Long) = runOnUiThread {
        updateRecord(id) { it.copy(sentBytes = sent, totalBytes = total) }
    }

    override fun onSendFinished(id: Long) = runOnUiThread {
        updateRecord(id) { it.copy(status = SendStatus.SENT, sentBytes = it.totalBytes) }
        sendNext()
    }

    override fun onSendFailed(id: Long, message: String) = runOnUiThread {
        failQueue()
        Toast.makeText(this, R.string.nearby_send_hint_failed, Toast.LENGTH_SHORT).show()
    }

    override fun onReceiveStarted(item: ReceivedItem) = runOnUiThread { upsertSaving(item) }

    override fun onReceived(item: ReceivedItem) = runOnUiThread {
        savedItems.removeAll { it.id == item.id }
        val history = ReceivedHistoryFilter.INSTANCE.addOrReplaceItem(receivedItems.toList(), item)
        receivedItems.clear()
        receivedItems += history
        saveHistory()
        transferEnded()
    }

    /** A receive that broke off leaves no part of its file behind. */
    override fun onReceiveFailed(id: Long, message: String) = runOnUiThread {
        val item = savedItems.firstOrNull { it.id == id } ?: return@runOnUiThread
        item.filePath?.let { File(it).delete() }
        upsertSaving(item.copy(item.id, item.name, item.sizeBytes, item.timeMillis, TransferState.FAILED, item.receivedBytes, item.totalBytes, null, message, item.isText, item.text))
        transferEnded()
    }
}
