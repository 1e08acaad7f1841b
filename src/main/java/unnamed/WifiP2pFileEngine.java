/*
 * Moves files and text between two devices over TCP port 6666. Each side either accepts on a
 * shared server socket or dials the peer's address, as RoleSelector picks. Public start and send
 * methods set the running flag and hand the work to a cached thread pool, so every socket call
 * runs off the caller's thread and results come back through Listener callbacks. A sender can push
 * an offer first; the receiver posts it to the main thread, waits up to 20 seconds for
 * setDecision, writes the answer back and, on acceptance, reads items from the same socket.
 * Separate locks guard the server socket, the pending answer and the reused socket, and stopAll
 * ends every loop that polls running.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class WifiP2pFileEngine {
    @NotNull
    public final Listener listener;
    /**
     * Application context from the constructor, used to open outgoing content URIs and to place
     * received files through FileStorage.
     */
    public final Context appContext;
    /**
     * Cached pool, so the listener, pull loops, offers and sends can each block on their own
     * thread at the same time; stopAll shuts it down.
     */
    public final ExecutorService executor;
    @NotNull
    public final AtomicLong idCounter;
    @NotNull
    public final AtomicBoolean running;
    @NotNull
    public final AtomicBoolean sending;
    @NotNull
    public final AtomicBoolean listening;
    @NotNull
    public final AtomicBoolean pulling;
    @Nullable
    public ServerSocket serverSocket;
    @NotNull
    public final Object serverLock;
    @Nullable
    public volatile Socket activeSocket;
    @NotNull
    public final Object socketLock;
    // True once the held active socket has been released; awaitDecision waits for it.
    public volatile boolean socketPending;
    @NotNull
    public final AtomicBoolean promptOpen;
    @NotNull
    public final Handler mainHandler;
    @Nullable
    public Socket peerSocket;
    @Nullable
    public volatile Boolean decision;
    @NotNull
    public final Object decisionLock;
    @NotNull
    public static final String TAG = "WifiP2pFileEngine";
    /**
     * Port number used both for the server socket and for outgoing connections.
     */
    public static final int PORT = 6666;
    @NotNull
    public static final Companion Companion = new Companion(null);

    /**
     * Starts no socket and no thread; the cached pool creates threads only when work is submitted.
     */
    public WifiP2pFileEngine(@NotNull Context context, @NotNull Listener listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        this.executor = Executors.newCachedThreadPool();
        this.idCounter = new AtomicLong(0L);
        this.running = new AtomicBoolean(false);
        this.sending = new AtomicBoolean(false);
        this.listening = new AtomicBoolean(false);
        this.pulling = new AtomicBoolean(false);
        this.serverLock = new Object();
        this.socketLock = new Object();
        this.promptOpen = new AtomicBoolean(false);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.decisionLock = new Object();
    }

    /**
     * running is set even when a listener already exists. The compareAndSet keeps a second call
     * from starting a second acceptLoop.
     */
    public final void startListening() {
        this.running.set(true);
        if (this.listening.compareAndSet(false, true)) {
            this.executor.execute(() -> runListening(this));
        }
    }

    /**
     * Pool task behind startListening. However acceptLoop ends, the worker either restarts or
     * exits.
     */
    public static final void runListening(WifiP2pFileEngine engine) {
        Intrinsics.checkNotNullParameter(engine, "this$0");
        try {
            engine.acceptLoop();
        } finally {
            // The flag must be cleared before the restart below, or startListening's compareAndSet
            // would fail and no new worker would start.
            engine.listening.set(false);
            // When still running and RoleSelector allows, a fresh worker is submitted, which keeps
            // the listener alive across accept failures.
            if (engine.running.get() && RoleSelector.INSTANCE.shouldRestart(true)) {
                engine.startListening();
            }
        }
    }

    /**
     * A blank address or a RoleSelector refusal returns before running is touched, so nothing is
     * started.
     */
    public final void startPullLoop(@Nullable String address) {
        if (address == null || StringsKt.isBlank(address) || !RoleSelector.INSTANCE.canStartPull(false, true)) {
            return;
        }
        this.running.set(true);
        if (this.pulling.compareAndSet(false, true)) {
            this.executor.execute(() -> runPullLoop(this, address));
        }
    }

    /**
     * Each pass connects, lets handleIncoming read one header (and, for an accepted offer, the
     * items after it), then reconnects. connectToPeer returns null once the engine is stopping,
     * which ends the loop.
     */
    public static final void runPullLoop(WifiP2pFileEngine engine, String address) {
        Intrinsics.checkNotNullParameter(engine, "this$0");
        try {
            while (engine.running.get() && RoleSelector.INSTANCE.allowPull(true)) {
                try {
                    Socket socket = engine.connectToPeer(address);
                    if (socket == null) {
                        return;
                    }
                    engine.handleIncoming(socket);
                } catch (Exception ex) {
                    if (!engine.running.get()) {
                        return;
                    }
                    Log.e(TAG, "pull from owner failed", ex);
                    engine.sleepQuietly(400L);
                }
            }
        } finally {
            engine.pulling.set(false);
        }
    }

    /**
     * Unlike startPullLoop there is no single-worker guard, so each call submits its own
     * connection attempt.
     */
    public final void startPullOffer(@Nullable String address) {
        if (address == null || StringsKt.isBlank(address)) {
            return;
        }
        this.running.set(true);
        this.executor.execute(() -> runPullOffer(this, address));
    }

    /**
     * Connects once and reads a single header. Only an OFFER reaches the prompt, and the socket is
     * closed right after the answer is written. On acceptance, startPullLoop opens a new
     * connection to fetch the items.
     */
    public static final void runPullOffer(WifiP2pFileEngine engine, String address) {
        Intrinsics.checkNotNullParameter(engine, "this$0");
        try {
            Socket peer = engine.connectToPeer(address);
            if (peer == null) {
                return;
            }
            boolean accepted;
            Throwable failure = null;
            try {
                TransferProtocol protocol = TransferProtocol.INSTANCE;
                InputStream inputStream = peer.getInputStream();
                Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
                TransferProtocol.TransferHeader header = protocol.readHeader(inputStream);
                // Any header other than OFFER counts as not accepted, with no prompt shown.
                accepted = header.getType() != TransferProtocol.MessageType.OFFER
                        ? false
                        : engine.promptOffer(peer, OfferCodec.INSTANCE.decode(header.getName()));
            } catch (Throwable t) {
                failure = t;
                throw t;
            } finally {
                // closeFinally closes the socket either way; an error from close is added as
                // suppressed when a failure is already propagating.
                CloseableKt.closeFinally(peer, failure);
            }
            if (accepted && engine.running.get()) {
                engine.startPullLoop(address);
            }
        } catch (Exception e) {
            // Errors after stopAll come from sockets closed on purpose, so they are dropped
            // without logging.
            if (!engine.running.get()) {
                return;
            }
            Log.e(TAG, "pull offer failed", e);
        }
    }

    /**
     * running goes false first so every loop and wait sees the stop. clearActiveSocket wakes
     * awaitDecision. setDecision(false) wakes a pending prompt with a rejection. Closing the
     * server socket breaks a blocked accept, and shutdownNow interrupts the workers.
     */
    public final void stopAll() {
        this.running.set(false);
        this.sending.set(false);
        clearActiveSocket();
        setDecision(false);
        closeServerSocket();
        this.executor.shutdownNow();
    }

    /**
     * Returns the new id at once; the same id later appears in onProgress and then in
     * onSendFinished or onSendFailed.
     */
    public final long sendFile(@NotNull Uri uri, @NotNull String displayName, long size, boolean listen, @Nullable String peerAddress) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        this.running.set(true);
        final long id = this.idCounter.incrementAndGet();
        this.executor.execute(() -> runSendFile(this, listen, peerAddress, id, uri, displayName, size));
        return id;
    }

    /**
     * sending stays true for the whole send so acceptLoop can pause. Errors from opening, writing
     * or waiting for the peer to close all end in onSendFailed.
     */
    public static final void runSendFile(WifiP2pFileEngine engine, boolean listen, String peerAddress, long id, Uri uri, String displayName, long size) {
        Intrinsics.checkNotNullParameter(engine, "this$0");
        Intrinsics.checkNotNullParameter(uri, "$uri");
        Intrinsics.checkNotNullParameter(displayName, "$displayName");
        engine.sending.set(true);
        try {
            engine.withPeerSocket(listen, peerAddress, socket -> {
                Intrinsics.checkNotNullParameter(socket, "it");
                engine.writeFile(socket, id, uri, displayName, size);
                return Unit.INSTANCE;
            });
            engine.listener.onSendFinished(id);
        } catch (Exception ex) {
            Log.e(TAG, "send failed", ex);
            // An exception without a message is reported through toString, which at least names
            // its class.
            String message = ex.getMessage();
            engine.listener.onSendFailed(id, message == null ? ex.toString() : message);
        } finally {
            engine.sending.set(false);
        }
    }

    /**
     * Same flow as sendFile, but the payload is the UTF-8 bytes of text.
     */
    public final long sendText(@NotNull String text, boolean listen, @Nullable String peerAddress) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.running.set(true);
        final long id = this.idCounter.incrementAndGet();
        this.executor.execute(() -> runSendText(this, listen, peerAddress, id, text));
        return id;
    }

    /**
     * Mirrors runSendFile, including the sending flag and the failure message fallback.
     */
    public static final void runSendText(WifiP2pFileEngine engine, boolean listen, String peerAddress, long id, String text) {
        Intrinsics.checkNotNullParameter(engine, "this$0");
        Intrinsics.checkNotNullParameter(text, "$text");
        engine.sending.set(true);
        try {
            engine.withPeerSocket(listen, peerAddress, socket -> {
                Intrinsics.checkNotNullParameter(socket, "it");
                engine.writeText(socket, id, text);
                return Unit.INSTANCE;
            });
            engine.listener.onSendFinished(id);
        } catch (Exception ex) {
            Log.e(TAG, "send text failed", ex);
            String message = ex.getMessage();
            engine.listener.onSendFailed(id, message == null ? ex.toString() : message);
        } finally {
            engine.sending.set(false);
        }
    }

    /**
     * Returns no id; the outcome arrives only through onOfferAccepted, onOfferRejected or
     * onOfferFailed.
     */
    public final void sendOffer(@NotNull List<OfferCodec.OfferItem> items, boolean listen, @Nullable String peerAddress) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.running.set(true);
        this.executor.execute(() -> runSendOffer(this, listen, peerAddress, items));
    }

    /**
     * Writes the OFFER and waits for one reply header. If reuseOfferSocket allows, this worker
     * then blocks in awaitDecision and keeps the accepted socket open as activeSocket for later
     * sends; otherwise the socket is closed right after onOfferAccepted.
     */
    public static final void runSendOffer(WifiP2pFileEngine engine, boolean listen, String peerAddress, List<OfferCodec.OfferItem> items) {
        Intrinsics.checkNotNullParameter(engine, "this$0");
        Intrinsics.checkNotNullParameter(items, "$items");
        try {
            Socket peer = engine.openPeerSocket(listen, peerAddress);
            if (peer == null) {
                throw new IllegalStateException("cannot open peer socket");
            }
            // Published before any blocking I/O so abortSend can close the socket and break the
            // read below.
            engine.peerSocket = peer;
            boolean keepSocket = RoleSelector.INSTANCE.reuseOfferSocket(listen);
            Throwable failure = null;
            try {
                TransferProtocol protocol = TransferProtocol.INSTANCE;
                OutputStream outputStream = peer.getOutputStream();
                Intrinsics.checkNotNullExpressionValue(outputStream, "getOutputStream(...)");
                protocol.writeOffer(outputStream, items);
                peer.getOutputStream().flush();
                // The 20000 ms read timeout equals the receiver's waitForDecision window. If no
                // reply comes in time, the read throws and the offer ends in onOfferFailed.
                peer.setSoTimeout(20000);
                InputStream inputStream = peer.getInputStream();
                Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
                if (protocol.readHeader(inputStream).getType() == TransferProtocol.MessageType.ACCEPT) {
                    if (keepSocket) {
                        // The socket is installed before onOfferAccepted, so sends started from
                        // that callback already find it.
                        engine.setActiveSocket(peer);
                        engine.listener.onOfferAccepted();
                        // Blocks until clearActiveSocket marks the socket released or the engine
                        // stops; only then does closeFinally close it.
                        engine.awaitDecision();
                    } else {
                        engine.listener.onOfferAccepted();
                    }
                } else {
                    // Any reply other than ACCEPT is treated as a rejection.
                    engine.listener.onOfferRejected();
                }
            } catch (Throwable t) {
                failure = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(peer, failure);
            }
        } catch (Exception e) {
            Log.e(TAG, "offer failed", e);
            engine.listener.onOfferFailed();
        } finally {
            // Cleared on every path so abortSend never closes a socket from a finished offer.
            engine.peerSocket = null;
        }
    }

    /**
     * Rejects any pending local prompt, then closes the in-flight offer socket. Closing it makes
     * runSendOffer's blocked read throw and report onOfferFailed. Errors from close are ignored.
     */
    public final void abortSend() {
        setDecision(false);
        try {
            Socket socket = this.peerSocket;
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Blocks the calling worker until the local user answers, up to 20 seconds, then writes the
     * answer to the peer. Returns true only if the answer was accept and it was written
     * successfully.
     */
    public final boolean promptOffer(Socket socket, List<OfferCodec.OfferItem> items) {
        boolean accepted;
        if (!ConditionEvaluator.INSTANCE.isFalse(this.promptOpen.get())) {
            Log.i(TAG, "drop offer while another prompt is open");
            return false;
        }
        // Claims the prompt slot atomically. A concurrent offer that loses gets false and writes
        // no answer; its caller then closes the socket.
        if (!this.promptOpen.compareAndSet(false, true)) {
            Log.i(TAG, "drop offer while another prompt is open");
            return false;
        }
        try {
            synchronized (this.decisionLock) {
                // Clears any earlier answer before the prompt is posted. A stale value would end
                // the wait at once, and clearing after posting could erase a quick tap.
                this.decision = null;
            }
            this.mainHandler.post(() -> showOffer(this, items));
            // False on timeout, on interrupt, or when the engine stops with no answer.
            accepted = waitForDecision();
            // Posted once the wait ends, before the answer is written back to the peer.
            this.mainHandler.post(() -> notifyPromptShown(this));
            try {
                TransferProtocol protocol = TransferProtocol.INSTANCE;
                OutputStream outputStream = socket.getOutputStream();
                Intrinsics.checkNotNullExpressionValue(outputStream, "getOutputStream(...)");
                protocol.writeDecision(outputStream, accepted);
                socket.getOutputStream().flush();
            } catch (Exception ex) {
                Log.e(TAG, "decision write failed", ex);
                // If the answer cannot be delivered, the transfer is treated as declined so the
                // caller does not start receiving.
                accepted = false;
            }
            return accepted;
        } finally {
            // Released on every path, including a failed write, so the next offer can prompt.
            this.promptOpen.set(false);
        }
    }

    public static final void showOffer(WifiP2pFileEngine engine, List<OfferCodec.OfferItem> items) {
        Intrinsics.checkNotNullParameter(engine, "this$0");
        Intrinsics.checkNotNullParameter(items, "$items");
        engine.listener.onOffered(items);
    }

    public static final void notifyPromptShown(WifiP2pFileEngine engine) {
        Intrinsics.checkNotNullParameter(engine, "this$0");
        engine.listener.onPromptShown();
    }

    /**
     * First writer wins until promptOffer resets the value to null. For example, if the user
     * accepts and stopAll then calls setDecision(false), the answer stays true.
     */
    public final void setDecision(boolean accepted) {
        synchronized (this.decisionLock) {
            if (this.decision == null) {
                this.decision = accepted;
                this.decisionLock.notifyAll();
            }
        }
    }

    /**
     * The deadline is fixed once, and each wakeup recomputes the remaining time. Woken 5 s in with
     * no answer, it waits about 15000 ms more. The loop also guards against spurious wakeups.
     */
    public final boolean waitForDecision() {
        long deadline = System.currentTimeMillis() + 20000L;
        synchronized (this.decisionLock) {
            while (this.decision == null && this.running.get()) {
                long remainingMs = deadline - System.currentTimeMillis();
                if (remainingMs <= 0L) {
                    return false;
                }
                try {
                    this.decisionLock.wait(remainingMs);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            // Reached when an answer exists or the engine stopped. A still-null answer compares
            // unequal to TRUE, so a stop gives false.
            return Intrinsics.areEqual(this.decision, Boolean.TRUE);
        }
    }

    /**
     * Installs the reusable socket and marks it held, then wakes waiters so awaitDecision sees the
     * new state.
     */
    public final void setActiveSocket(Socket socket) {
        synchronized (this.socketLock) {
            this.activeSocket = socket;
            this.socketPending = false;
            this.socketLock.notifyAll();
        }
    }

    /**
     * Returns whether a socket was held. With a socket, it clears it, marks pending and notifies.
     * With none and not pending, it marks pending and notifies but returns false. With none and
     * already pending, it does nothing.
     */
    public final boolean clearActiveSocket() {
        synchronized (this.socketLock) {
            boolean hadActive = this.activeSocket != null;
            if (hadActive || !this.socketPending) {
                this.socketPending = true;
                this.activeSocket = null;
                this.socketLock.notifyAll();
                return hadActive;
            }
        }
        return false;
    }

    /**
     * Waits in one-second slices so that a stop, which sets running without notifying this lock,
     * is noticed within about a second.
     */
    public final void awaitDecision() {
        synchronized (this.socketLock) {
            while (!this.socketPending && this.running.get()) {
                try {
                    this.socketLock.wait(1000L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Runs action on the reused socket if one is held, otherwise on a fresh connection that is
     * half-closed, drained and closed afterwards. The checked IOException can come from
     * awaitPeerClose.
     */
    public final void withPeerSocket(boolean listen, String peerAddress, Function1<? super Socket, Unit> action) throws IOException {
        // Read once into a local so a concurrent clearActiveSocket cannot null it mid-call.
        Socket active = this.activeSocket;
        if (active != null) {
            // Locking on the socket keeps two concurrent sends from interleaving their bytes on
            // the shared stream. The socket stays open for the next item.
            synchronized (active) {
                action.invoke(active);
            }
            return;
        }
        Socket peer = openPeerSocket(listen, peerAddress);
        if (peer == null) {
            throw new IllegalStateException("cannot open peer socket");
        }
        Throwable failure = null;
        try {
            action.invoke(peer);
            // Waits for the receiver to close first, so closing here does not cut off data the
            // peer has not yet read.
            awaitPeerClose(peer);
        } catch (Throwable t) {
            failure = t;
            throw t;
        } finally {
            CloseableKt.closeFinally(peer, failure);
        }
    }

    /**
     * LISTEN waits for the peer to connect to the local server socket; CONNECT dials the given
     * address. Under CONNECT a null or blank address returns null, which callers turn into "cannot
     * open peer socket".
     */
    public final Socket openPeerSocket(boolean listen, String address) {
        Socket socketAccept;
        switch (RoleSelector.INSTANCE.chooseRole(listen)) {
            case LISTEN:
                socketAccept = acceptForSend();
                break;
            case CONNECT:
                if (address != null && !StringsKt.isBlank(address)) {
                    socketAccept = connectToPeer(address);
                    break;
                }
                return null;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return socketAccept;
    }

    /**
     * shutdownOutput signals end of data to the receiver. Incoming bytes are then read and
     * discarded until -1, meaning the peer closed. Each read may wait 30 s; a timeout is only
     * logged, so the send still counts as finished.
     */
    public final void awaitPeerClose(Socket socket) throws IOException {
        try {
            socket.shutdownOutput();
        } catch (Exception ignored) {
        }
        socket.setSoTimeout(30000);
        try {
            byte[] buffer = new byte[256];
            InputStream inputStream = socket.getInputStream();
            while (inputStream.read(buffer) != -1) {
            }
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "peer close timed out");
        }
    }

    /**
     * Each attempt waits up to 3 s for a connection, and RetryPolicy sets how many attempts are
     * made. Returns null if the server socket cannot open or no attempt ran; otherwise the last
     * error is rethrown.
     */
    public final Socket acceptForSend() {
        ServerSocket server = openServerSocket();
        if (server == null) {
            return null;
        }
        Exception last = null;
        int attempt = 0;
        while (RetryPolicy.INSTANCE.shouldRetry(attempt) && this.running.get()) {
            try {
                server.setSoTimeout(3000);
                return server.accept();
            } catch (Exception ex) {
                last = ex;
                attempt++;
                Log.e(TAG, "accept for send attempt=" + attempt, last);
            }
        }
        if (last != null) {
            throw sneakyThrow(last);
        }
        return null;
    }

    /**
     * The id is taken before anything is read, so even a failed header read is reported with an
     * id. An OFFER leads to the prompt and then to receiveLoop; any other header is itself one
     * item. The socket is closed on every path.
     */
    public final void handleIncoming(Socket socket) {
        long id = this.idCounter.incrementAndGet();
        try {
            Throwable failure = null;
            try {
                TransferProtocol protocol = TransferProtocol.INSTANCE;
                InputStream inputStream = socket.getInputStream();
                Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
                TransferProtocol.TransferHeader header = protocol.readHeader(inputStream);
                if (header.getType() == TransferProtocol.MessageType.OFFER) {
                    if (promptOffer(socket, OfferCodec.INSTANCE.decode(header.getName()))) {
                        receiveLoop(socket);
                    }
                } else {
                    receiveItem(socket, header, id);
                }
            } catch (Throwable t) {
                failure = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(socket, failure);
            }
        } catch (Exception ex) {
            Log.e(TAG, "receive failed", ex);
            String message = ex.getMessage();
            this.listener.onReceiveFailed(id, message == null ? ex.toString() : message);
        }
    }

    /**
     * Reads items one after another on the same socket until a header read fails, a control header
     * arrives, the engine stops, or an item fails. Each item gets a fresh id.
     */
    public final void receiveLoop(Socket socket) {
        while (this.running.get()) {
            TransferProtocol.TransferHeader header;
            try {
                TransferProtocol protocol = TransferProtocol.INSTANCE;
                InputStream inputStream = socket.getInputStream();
                Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
                header = protocol.readHeader(inputStream);
            } catch (Exception ex) {
                // A failed header read ends the batch; it is logged at info level rather than
                // reported as a failure.
                Log.i(TAG, "client files finished: " + ex.getMessage());
                return;
            }
            // OFFER, ACCEPT and REJECT are not items, so any of them ends the batch.
            if (header.getType() == TransferProtocol.MessageType.OFFER) {
                return;
            }
            if (header.getType() == TransferProtocol.MessageType.ACCEPT) {
                return;
            }
            if (header.getType() == TransferProtocol.MessageType.REJECT) {
                return;
            }
            if (!receiveItem(socket, header, this.idCounter.incrementAndGet())) {
                return;
            }
        }
    }

    /**
     * Returns false after reporting onReceiveFailed, which stops receiveLoop, since the stream may
     * be left in the middle of an item.
     */
    public final boolean receiveItem(Socket socket, TransferProtocol.TransferHeader header, long id) {
        try {
            if (header.isText()) {
                receiveMessage(id, socket, header);
                return true;
            }
            receiveFile(id, socket, header);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "receive one failed", ex);
            String message = ex.getMessage();
            this.listener.onReceiveFailed(id, message == null ? ex.toString() : message);
            return false;
        }
    }

    /**
     * The target file comes from FileStorage.fileFor, and callbacks show that file's name, which
     * may differ from the header name. Progress reports start in RECEIVING and the final one is
     * SAVED with the copied count.
     */
    public final void receiveFile(long id, Socket socket, TransferProtocol.TransferHeader header) throws IOException {
        String name = header.getName();
        long size = header.getSize();
        FileStorage storage = FileStorage.INSTANCE;
        Context context = this.appContext;
        Intrinsics.checkNotNullExpressionValue(context, "appContext");
        File file = storage.fileFor(context, name);
        String fileName = file.getName();
        Intrinsics.checkNotNullExpressionValue(fileName, "getName(...)");
        long now = System.currentTimeMillis();
        ReceivedItem receiving = new ReceivedItem(id, fileName, size, now, TransferState.RECEIVING, 0L, size, file.getAbsolutePath(), null, false, null, 1792, null);
        this.listener.onReceiveStarted(receiving);
        FileOutputStream output = new FileOutputStream(file);
        Throwable failure = null;
        try {
            // Starts at 0, so the first gap measured is the whole current time value.
            Ref.LongRef lastPublishMs = new Ref.LongRef();
            TransferProtocol protocol = TransferProtocol.INSTANCE;
            InputStream inputStream = socket.getInputStream();
            Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
            long copied = protocol.copyStream(inputStream, output, size,
                    progress -> publishFileReceiveProgress(lastPublishMs, this, receiving, size, progress));
            // The total falls back to the copied count when the header size is 0 or less. For
            // example, header size 0 with 1200 bytes copied reports a total of 1200.
            this.listener.onReceived(ReceivedItem.copy$default(receiving, 0L, null, copied, System.currentTimeMillis(), TransferState.SAVED, copied, size > 0L ? size : copied, null, null, false, null, 1923, null));
        } catch (Throwable t) {
            failure = t;
            throw t;
        } finally {
            CloseableKt.closeFinally(output, failure);
        }
    }

    /**
     * Progress is reported through onReceiveStarted with the updated byte count. The shared
     * LongRef keeps the last publish time between calls, and PublishThrottle decides from the
     * elapsed gap.
     */
    public static final void publishFileReceiveProgress(Ref.LongRef lastPublishMs, WifiP2pFileEngine engine, ReceivedItem receiving, long size, long copied) {
        Intrinsics.checkNotNullParameter(lastPublishMs, "$lastPublish");
        Intrinsics.checkNotNullParameter(engine, "this$0");
        Intrinsics.checkNotNullParameter(receiving, "$item");
        long now = System.currentTimeMillis();
        if (PublishThrottle.INSTANCE.shouldPublish(now - lastPublishMs.element)) {
            lastPublishMs.element = now;
            engine.listener.onReceiveStarted(ReceivedItem.copy$default(receiving, 0L, null, 0L, 0L, null, copied, size, null, null, false, null, 1951, null));
        }
    }

    /**
     * Buffers the whole text in memory and builds the string only at the end; the item is marked
     * as text, with no file path.
     */
    public final void receiveMessage(long id, Socket socket, TransferProtocol.TransferHeader header) throws IOException {
        long size = header.getSize();
        ReceivedItem receiving = new ReceivedItem(id, header.getName(), size, System.currentTimeMillis(), TransferState.RECEIVING, 0L, size, null, null, true, null, 1408, null);
        this.listener.onReceiveStarted(receiving);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Ref.LongRef lastPublishMs = new Ref.LongRef();
        TransferProtocol protocol = TransferProtocol.INSTANCE;
        InputStream inputStream = socket.getInputStream();
        Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
        long copyBytes = protocol.copyStream(inputStream, output, size,
                progress -> publishTextReceiveProgress(lastPublishMs, this, receiving, size, progress));
        // Decoding after all bytes arrive keeps a multi-byte UTF-8 character that spans two chunks
        // intact.
        this.listener.onReceived(ReceivedItem.copy$default(receiving, 0L, null, copyBytes, System.currentTimeMillis(), TransferState.SAVED, copyBytes, size > 0L ? size : copyBytes, null, null, true, output.toString("UTF-8"), 259, null));
    }

    /**
     * Same throttling as the file receive path, keyed on the same kind of LongRef.
     */
    public static final void publishTextReceiveProgress(Ref.LongRef lastPublishMs, WifiP2pFileEngine engine, ReceivedItem receiving, long size, long copied) {
        Intrinsics.checkNotNullParameter(lastPublishMs, "$lastPublish");
        Intrinsics.checkNotNullParameter(engine, "this$0");
        Intrinsics.checkNotNullParameter(receiving, "$item");
        long now = System.currentTimeMillis();
        if (PublishThrottle.INSTANCE.shouldPublish(now - lastPublishMs.element)) {
            lastPublishMs.element = now;
            engine.listener.onReceiveStarted(ReceivedItem.copy$default(receiving, 0L, null, 0L, 0L, null, copied, size, null, null, false, null, 1951, null));
        }
    }

    /**
     * Writes a non-text header and then the content. Only the input stream is closed here; the
     * socket stays open for withPeerSocket. sneakyThrow lets checked I/O errors escape up to
     * runSendFile's catch.
     */
    public final void writeFile(Socket socket, long id, Uri uri, String name, long size) {
        try {
            InputStream input = this.appContext.getContentResolver().openInputStream(uri);
            if (input == null) {
                throw new IllegalStateException("cannot open " + name);
            }
            Throwable failure = null;
            try {
                OutputStream outputStream = socket.getOutputStream();
                TransferProtocol protocol = TransferProtocol.INSTANCE;
                Intrinsics.checkNotNull(outputStream);
                protocol.writeHeader(outputStream, name, size, false);
                Ref.LongRef lastPublishMs = new Ref.LongRef();
                // When size is not known, for example -1, the limit becomes Long.MAX_VALUE and
                // copying goes until the source ends.
                protocol.copyStream(input, outputStream, size > 0L ? size : Long.MAX_VALUE,
                        sent -> publishFileSendProgress(lastPublishMs, this, id, size, sent));
            } catch (Throwable t) {
                failure = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(input, failure);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reports the size the caller declared as the total, so progress shows that value even when it
     * is 0 or less.
     */
    public static final void publishFileSendProgress(Ref.LongRef lastPublishMs, WifiP2pFileEngine engine, long id, long size, long sent) {
        Intrinsics.checkNotNullParameter(lastPublishMs, "$lastPublish");
        Intrinsics.checkNotNullParameter(engine, "this$0");
        long now = System.currentTimeMillis();
        if (PublishThrottle.INSTANCE.shouldPublish(now - lastPublishMs.element)) {
            lastPublishMs.element = now;
            engine.listener.onProgress(id, sent, size);
        }
    }

    /**
     * The header carries the UTF-8 byte count, not the character count; for example "é" is one
     * character but 2 bytes. A sanitized form of the text becomes the item name.
     */
    public final void writeText(Socket socket, long id, String text) {
        try {
            byte[] bytes = text.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            OutputStream outputStream = socket.getOutputStream();
            String name = NameSanitizer.INSTANCE.sanitize(text);
            TransferProtocol protocol = TransferProtocol.INSTANCE;
            Intrinsics.checkNotNull(outputStream);
            protocol.writeHeader(outputStream, name, bytes.length, true);
            Ref.LongRef lastPublishMs = new Ref.LongRef();
            // Long.MAX_VALUE is enough as a limit because the byte array stream ends by itself
            // after bytes.length bytes.
            protocol.copyStream(new ByteArrayInputStream(bytes), outputStream, Long.MAX_VALUE,
                    sent -> publishTextSendProgress(lastPublishMs, this, id, bytes, sent));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The total is the encoded byte length captured when the text was written.
     */
    public static final void publishTextSendProgress(Ref.LongRef lastPublishMs, WifiP2pFileEngine engine, long id, byte[] bytes, long sent) {
        Intrinsics.checkNotNullParameter(lastPublishMs, "$lastPublish");
        Intrinsics.checkNotNullParameter(engine, "this$0");
        Intrinsics.checkNotNullParameter(bytes, "$bytes");
        long now = System.currentTimeMillis();
        if (PublishThrottle.INSTANCE.shouldPublish(now - lastPublishMs.element)) {
            lastPublishMs.element = now;
            engine.listener.onProgress(id, sent, bytes.length);
        }
    }

    /**
     * Reuses the open server socket, or else binds a new one on 6666. A bind failure, for example
     * when the port is in use, is logged and returns null.
     */
    public final ServerSocket openServerSocket() {
        ServerSocket result;
        synchronized (this.serverLock) {
            ServerSocket existing = this.serverSocket;
            if (existing != null && !existing.isClosed()) {
                result = existing;
            } else {
                ServerSocket created;
                try {
                    created = new ServerSocket(6666);
                    this.serverSocket = created;
                } catch (Exception e) {
                    Log.e(TAG, "open server 6666 failed", e);
                    created = null;
                }
                result = created;
            }
        }
        return result;
    }

    /**
     * Nulls the field even if close fails, so the next openServerSocket binds a fresh socket.
     */
    public final void closeServerSocket() {
        synchronized (this.serverLock) {
            try {
                ServerSocket server = this.serverSocket;
                if (server != null) {
                    server.close();
                }
            } catch (Exception e) {
            }
            this.serverSocket = null;
        }
    }

    /**
     * The 1 s accept timeout lets the running and pause checks run at least every second. Each
     * connection is handled inline, so the next accept waits until handleIncoming returns.
     */
    public final void acceptLoop() {
        ServerSocket server = openServerSocket();
        if (server == null) {
            return;
        }
        while (this.running.get()) {
            // While RoleSelector says to pause, no accept runs; the loop sleeps 400 ms between
            // checks.
            if (RoleSelector.INSTANCE.shouldPause(this.sending.get())) {
                sleepQuietly(400L);
                continue;
            }
            try {
                server.setSoTimeout(1000);
                Socket socket = server.accept();
                // A connection that arrives just as a pause begins is closed rather than handled.
                if (RoleSelector.INSTANCE.shouldPause(this.sending.get())) {
                    Intrinsics.checkNotNull(socket);
                    closeSocket(socket);
                    continue;
                }
                Intrinsics.checkNotNull(socket);
                handleIncoming(socket);
                continue;
            } catch (SocketTimeoutException e) {
                continue;
            } catch (Exception ex) {
                if (this.running.get()) {
                    Log.e(TAG, "listen accept failed", ex);
                    // When a restart is allowed, the server socket is rebuilt after 400 ms. If
                    // reopening fails, the old reference is kept and the loop tries again.
                    if (RoleSelector.INSTANCE.shouldRestart(true)) {
                        closeServerSocket();
                        sleepQuietly(400L);
                        ServerSocket reopened = openServerSocket();
                        if (reopened != null) {
                            server = reopened;
                        }
                        continue;
                    }
                }
            }
            // Reached on an error after stop or when a restart is refused; runListening then
            // decides whether to start over.
            break;
        }
    }

    /**
     * Restores the interrupt flag, so after shutdownNow the flag stays set for the caller to see.
     */
    public final void sleepQuietly(long delayMs) {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public final void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    /**
     * Each attempt uses a new socket with a 3 s connect timeout, waiting 400 ms between tries.
     * Attempts continue while RetryPolicy or RoleSelector.shouldRetryConnect allows.
     */
    public final Socket connectToPeer(String host) {
        int attempt = 0;
        Exception last = null;
        while (this.running.get() && (RetryPolicy.INSTANCE.shouldRetry(attempt) || RoleSelector.INSTANCE.shouldRetryConnect(this.running.get()))) {
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(host, 6666), 3000);
                return socket;
            } catch (Exception ex) {
                last = ex;
                attempt++;
                if (this.running.get() && (RetryPolicy.INSTANCE.shouldRetry(attempt) || RoleSelector.INSTANCE.shouldRetryConnect(this.running.get()))) {
                    sleepQuietly(400L);
                    continue;
                }
            }
            break;
        }
        // A failure after stopAll becomes null so callers exit quietly; a failure while running is
        // rethrown.
        if (last != null && !this.running.get()) {
            return null;
        }
        if (last != null) {
            throw sneakyThrow(last);
        }
        return null;
    }

    // Rethrows a checked exception without declaring it, as the Kotlin callers expect.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public Companion() {
        }
    }

    /**
     * Callback surface for all transfer outcomes; ids come from the shared counter.
     */
    public interface Listener {
        /**
         * total is the size given to sendFile or the text's UTF-8 byte length.
         */
        void onProgress(long id, long sent, long total);

        void onSendFinished(long id);

        void onSendFailed(long id, @NotNull String message);

        /**
         * Called once when an item starts and again for each throttled progress update.
         */
        void onReceiveStarted(@NotNull ReceivedItem item);

        void onReceived(@NotNull ReceivedItem item);

        void onReceiveFailed(long id, @NotNull String message);

        /**
         * Posted to the main thread after the wait for a decision ends, before the answer goes
         * back to the peer.
         */
        void onPromptShown();

        /**
         * Also the point from which sends can reuse the offer socket when reuseOfferSocket allowed
         * it.
         */
        void onOfferAccepted();

        void onOfferRejected();

        void onOfferFailed();

        /**
         * Posted to the main thread with the decoded items; the answer must come back through
         * setDecision within 20 seconds.
         */
        void onOffered(@NotNull List<OfferCodec.OfferItem> items);
    }
}
