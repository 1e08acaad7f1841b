/*
 * Process-wide controller that owns a ShareManager session, a ScreenShareController media helper,
 * the ConnectionManager and a ListenerHub, and forwards most public calls to the session.
 * getInstance builds the single instance on the application context and wires these parts once.
 * Each forwarding method checks the session for null, so after release they do nothing or return a
 * fallback such as -1, 0, null, false or CastState.NONE. scheduleStop arms an 8-second timeout on
 * the main thread. Hub callbacks for connected, pending or rejected cancel it, while a timeout or
 * failure cancels the request and reports onPinRequestFailed to the listener.
 */
package unnamed;

import androidx.annotation.RequiresApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rennovex.andisplay.android.FloatBox;
import com.rennovex.andisplay.android.net.IConnectListener;

// 屏幕共享控制器核心实现类
public class ScreenShareController2 implements ListenerHub.Listener {
    public static final String ACTION_BUTTON_CLICK = "com.notifications.intent.action.ButtonClick";
    public static final int MODE_CAPTURE = 1;
    public static final int MODE_NONE = 0;
    public static final int MODE_PREVIEW = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_STARTING = 1;
    public static final int STATE_STOPPED = 0;
    /**
     * Wait for stopRunnable: if no hub callback clears the timer within 8000 ms of a successful
     * requestConnect, the request is cancelled.
     */
    public static final long STOP_DELAY_MS = 8000L;
    public static final String TAG = "ShareScreenService";
    /**
     * Set by the first getInstance and cleared by release, after which the next getInstance builds
     * a new controller.
     */
    public static ScreenShareController2 instance = null;

    public Context context;
    public ConnectionManager connectionManager;
    public FloatBox floatBox;
    public MessageHandler handler;
    public ScreenShareController mediaHelper;
    public String name;
    public ShareManager session;
    public PinConnectCallback listener;
    public boolean running;
    public ListenerHub listenerHub;
    /**
     * Bound to the main looper, so the stop timeout runs on the main thread whichever thread
     * posted it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 连接请求超时：取消请求并通知监听器
    public final Runnable stopRunnable = () -> {
        cancelPendingStop();
        dispatchDisconnected(this);
    };

    public ScreenShareController2(Context context) {
        this.context = context;
    }

    /**
     * Static route used by the timeout lambda; same effect as notifyListenerDisconnected.
     */
    public static void dispatchDisconnected(ScreenShareController2 screenShareController2) {
        screenShareController2.notifyListenerDisconnected();
    }

    @RequiresApi(api = 21)
    public static ScreenShareController2 getInstance(Context context) {
        if (instance == null) {
            // Stores the application context rather than the caller's. The instance field must be
            // assigned before initComponents, because that method hands the static instance to the
            // media helper.
            instance = new ScreenShareController2(context.getApplicationContext());
            instance.initComponents();
        }
        return instance;
    }

    public final void flushCapture() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.notifyConnectedState();
        }
    }

    public final void stopCapture() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.notifyVideoStart();
        }
    }

    /**
     * -1 when no session exists.
     */
    public int getSessionState() {
        ShareManager screenShareSession = this.session;
        return screenShareSession != null ? screenShareSession.getConnectionStatus() : -1;
    }

    public void startSession() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.enableRemoteControl();
        }
    }

    public int getConnectionState() {
        ShareManager screenShareSession = this.session;
        return screenShareSession != null ? screenShareSession.getRemoteStatus() : -1;
    }

    /**
     * Count comes from session.disableRemoteControl; 0 when no session exists.
     */
    public int getFrameCount() {
        ShareManager screenShareSession = this.session;
        return screenShareSession != null ? screenShareSession.disableRemoteControl() : 0;
    }

    public void pauseSession() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.requestKeyFrame();
        }
    }

    public void resumeSession() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.onSessionReady();
        }
    }

    public void restartSession() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.pauseConnection();
        }
    }

    public void startListen() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.startTransport();
        }
    }

    public void startRecording() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.startSharing();
        }
    }

    public void sendCommand(String str) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.setRemoteName(str);
        }
    }

    public void requestKeyFrame() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.disconnectSession();
        }
    }

    public void stopRecording() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.resetConnection();
        }
    }

    public void setDeviceName(String str) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.sendCommand(str);
        }
    }

    public void setBitrate(int bitrate) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.setFrameRate(bitrate);
        }
    }

    public void setFrameRate(int frameRate) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.setResolution(frameRate);
        }
    }

    public void setLockState(int lockState) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.setOrientation(lockState);
        }
    }

    public void setVideoConfig(int width, int height, int scale) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession == null) {
            return;
        }
        screenShareSession.setScreenSize(width, height, scale);
    }

    public void setMediaCallback(StreamCallback cb) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession == null) {
            return;
        }
        screenShareSession.setStreamCallback(cb);
    }

    public void setListener(PinConnectCallback cb) {
        this.listener = cb;
    }

    public void configureOverlay(boolean enabled, int overlayX, int overlayY) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.setVideoConfig(enabled, overlayX, overlayY);
        }
    }

    public void configureRegion(boolean enabled, int regionX, int regionY, int regionWidth, int regionHeight) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.setEncodingConfig(enabled, regionX, regionY, regionWidth, regionHeight);
        }
    }

    /**
     * Starts the media helper with the given listener; does nothing if the helper was never built.
     */
    public void addAudioListener(ScreenShareController.ShareListener listener) {
        ScreenShareController screenAudioCapture = this.mediaHelper;
        if (screenAudioCapture == null) {
            return;
        }
        screenAudioCapture.start(listener);
    }

    public void addCastStateListener(CastStateListener castStateListener) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession == null) {
            return;
        }
        // Registered on the session itself, so a listener added before release is dropped along
        // with the session reference.
        screenShareSession.addStateListener(castStateListener);
    }


    public void onCapturePrepared() {
    }

    /**
     * Clears the timeout first so stopRunnable cannot report failure after success, tells the
     * listener, then passes the first argument to the session's connect.
     */
    @Override
    public void onConnected(String str, String str2, String str3) {
        cancelStopTimer();
        if (this.listener != null) {
            this.listener.onConnected(str, str2, str3);
        }
        // Goes through setRemoteAddress, so with no session the listener is still notified but
        // nothing connects.
        setRemoteAddress(str);
    }

    public void setRemoteAddress(String connectionInfo) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.connect(connectionInfo);
        }
    }

    /**
     * Same effect as the timeout: the request is cancelled and the listener gets
     * onPinRequestFailed.
     */
    @Override
    public void onConnectFailed() {
        cancelPendingStop();
        notifyListenerDisconnected();
    }

    /**
     * Only stops the timer; the request stays open with ConnectionManager and no listener call is
     * made.
     */
    @Override
    public void onConnectPending() {
        cancelStopTimer();
    }

    public int getRotation() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            return screenShareSession.handleConnectionResult();
        }
        return 0;
    }

    public void releaseSurface() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.disconnect();
        }
    }

    /**
     * Stops the timer and asks the listener for PIN tips instead of reporting a failure.
     */
    @Override
    public void onConnectRejected() {
        cancelStopTimer();
        if (this.listener != null) {
            this.listener.onPinTipsRequired();
        }
    }

    /**
     * Shared by the timeout and failure paths: removes the pending runnable, then cancels any
     * request held by ConnectionManager.
     */
    public void cancelPendingStop() {
        cancelStopTimer();
        ConnectionManager connectionManager = this.connectionManager;
        if (connectionManager != null) {
            connectionManager.cancelRequest();
        }
    }
    /**
     * Resumes the session, resets the kept settings, then posts message 1. MessageHandler
     * ignores the what value and calls onTimeout on the main looper.
     */
    @RequiresApi(api = 21)
    public void startProjection() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession == null) {
            return;
        }
        screenShareSession.resumeConnection();
        if (mediaHelper != null) {
            mediaHelper.resetSettings();
        }
        this.handler.sendEmptyMessage(1);
    }

    public final void cancelStopTimer() {
        this.mainHandler.removeCallbacks(this.stopRunnable);
    }

    public void sendData(byte[] data) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.sendRawData(data);
        }
    }

    /**
     * The timer is cleared first, so repeated calls leave at most one pending timeout. It is armed
     * only when requestConnect returns true; a false return leaves no timer and no listener call.
     * With no ConnectionManager, the listener is told of the failure at once.
     */
    public void scheduleStop(String ip) {
        cancelStopTimer();
        ConnectionManager connectionManager = this.connectionManager;
        if (connectionManager == null) {
            notifyListenerDisconnected();
        } else if (connectionManager.requestConnect(ip)) {
            this.mainHandler.postDelayed(this.stopRunnable, STOP_DELAY_MS);
        }
    }

    /**
     * Clears any pending timeout but arms none; the outcome reaches the caller through
     * iConnectListener, not the hub callbacks' timer logic.
     */
    public void connect(String str, int i, final IConnectListener iConnectListener) {
        cancelStopTimer();
        ConnectionManager connectionManager = this.connectionManager;
        if (connectionManager != null) {
            connectionManager.connect(str, i, iConnectListener);
        }
    }

    public void setPlaybackState(CastState castState) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.setState(castState);
        }
    }

    public String getCurrentAddress() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            return screenShareSession.getRemoteAddress();
        }
        return null;
    }
    public CastState getState() {
        ShareManager screenShareSession = this.session;
        return screenShareSession != null ? screenShareSession.getState() : CastState.NONE;
    }

    /**
     * Returns 0 in every case; only a handleSharingMode result of 1 also runs onCapturePrepared.
     */
    public int onCommandResult(int result) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession == null || screenShareSession.handleSharingMode(result) != 1) {
            return 0;
        }
        onCapturePrepared();
        return 0;
    }

    public void onTimeout() {
    }

    @RequiresApi(api = 21)
    public final void initComponents() {
        // Components are built only while session is null, so calling this again after setup
        // changes nothing.
        if (this.session == null) {
            Looper mainLooper = this.context.getMainLooper();
            // Handler on the context's main looper; startProjection posts to it.
            this.handler = new MessageHandler(mainLooper);
            this.session = new ShareManager(this.context);
            // Receives the static instance rather than this; when called from getInstance they are
            // the same object.
            this.mediaHelper = new ScreenShareController(this.context, instance);
            this.connectionManager = ConnectionManager.getInstance();
            ListenerHub listenerHub = new ListenerHub();
            this.listenerHub = listenerHub;
            // Registers this controller so the hub's connect callbacks reach onConnected,
            // onConnectFailed, onConnectPending and onConnectRejected.
            listenerHub.addListener(this);
        }
    }

    /**
     * Does nothing if no listener is set or clearListener has run.
     */
    public final void notifyListenerDisconnected() {
        PinConnectCallback listener = this.listener;
        if (listener != null) {
            listener.onPinRequestFailed();
        }
    }

    public void hideOverlay() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.pauseSharing();
        }
    }

    /**
     * Runs onTimeout, removes the timer, then drops the session reference and clears the singleton
     * without calling any session method. mediaHelper, connectionManager and the hub registration
     * are left in place, while every session-forwarding method on this object becomes a no-op.
     */
    public void release() {
        onTimeout();
        cancelStopTimer();
        if (this.session != null) {
            this.session = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    public void endSession() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession == null) {
            return;
        }
        screenShareSession.releaseScreen();
    }

    public void clearListener() {
        this.listener = null;
    }

    public void stopAudio() {
        ScreenShareController screenAudioCapture = this.mediaHelper;
        if (screenAudioCapture == null) {
            return;
        }
        screenAudioCapture.stop();
    }

    /**
     * Counterpart of addCastStateListener: removes the given listener from the session.
     */
    public void setInputHandler(CastStateListener castStateListener) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession == null) {
            return;
        }
        screenShareSession.removeStateListener(castStateListener);
    }

    public boolean isStreaming() {
        ShareManager screenShareSession = this.session;
        return screenShareSession != null && screenShareSession.isScreenReady();
    }

    public void showOverlay() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.sendAck();
        }
    }

    public void setMuted(boolean muted) {
        ShareManager screenShareSession = this.session;
        if (screenShareSession != null) {
            screenShareSession.setAudioEnabled(muted);
        }
    }

    public void stopPreview() {
        ShareManager screenShareSession = this.session;
        if (screenShareSession == null) {
            return;
        }
        screenShareSession.requestStop();
    }

    /**
     * Created once in initComponents; each message it receives leads to onTimeout on the main
     * looper.
     */
    public final class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            ScreenShareController2.this.onTimeout();
        }
    }
}
