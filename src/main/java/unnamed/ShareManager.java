/*
 * Runs one screen-casting session. The constructor builds a ScreenCastClient, VideoEncoder,
 * AudioRecorder, ScreenStreamer and BandwidthMonitor, and most public methods simply forward to
 * one of them. Client callbacks and the sharing handlers drive a CastState, which setState stores
 * and pushes to every registered CastStateListener. Session settings and status also go out as
 * ControlEvent and EventMessage objects on the default EventBus, with sendAllStates posting the
 * full set in a fixed order. The speedListener turns network-quality scores from the
 * BandwidthMonitor into encoder bitrate tiers, using a timed window that holds back increases.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;

import com.rennovex.andisplay.android.utils.NetUtils;
import com.rennovex.andisplay.android.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Instances are built through the constructor, which creates every component; methods that do not
 * null-check connection or screenCapturer rely on that having happened.
 */
public class ShareManager {
	/**
	 * Listeners are called in insertion order by setState; add does not check for duplicates, so a
	 * listener added twice is notified twice, and remove takes out only its first occurrence.
	 */
	public ArrayList listeners = new ArrayList<CastStateListener>();
	public Context context;
	public ScreenCastClient connection;
	public ScreenStreamer screenCapturer;
	public AudioRecorder audioRecorder;
	public VideoEncoder encoder;
	/**
	 * In this class the state changes only through setState, so listeners see every transition
	 * made here.
	 */
	public CastState state = CastState.NONE;
	/**
	 * Set to true by enableRemoteControl and resumeConnection and to false by
	 * disableRemoteControl; handleSharingMode reads it to choose between the camera thread and the
	 * encoder plus virtual display path.
	 */
	public boolean paused = false;
	public BandwidthMonitor bandwidthMonitor;

	public ShareManager(Context context) {
		// Keeps the application context, which lives as long as the process, rather than the
		// context the caller passed in.
		this.context = context.getApplicationContext();
		// Must run here, since connect, disconnect, sendAck and the sharing handlers use the
		// components without null checks.
		initComponents();
	}

	/**
	 * Static helper so the anonymous client callback can re-send every state through the outer
	 * instance.
	 */
	public static void initState(ShareManager manager) {
		manager.sendAllStates();
	}

	public static ScreenCastClient getConnection(ShareManager manager) {
		return manager.connection;
	}

	public static ScreenStreamer getScreenCapturer(ShareManager manager) {
		return manager.screenCapturer;
	}

	/**
	 * The rate goes to the client as a byte command; with no connection the call does nothing.
	 */
	public void setFrameRate(int i) {
		if (connection != null) {
			connection.sendByteCommand(i);
		}
	}

	public void addStateListener(CastStateListener stateListener) {
		listeners.add(stateListener);
	}

	public void sendCommand(String command) {
		if (connection != null) {
			connection.sendStringCommand35(command);
		}
	}

	/**
	 * Instance field initializers run before the constructor body, so speedListener is already
	 * non-null when it is attached here even though it is declared further down.
	 */
	public final void initComponents() {
		createConnection();
		createEncoder();
		audioRecorder = new AudioRecorder();
		screenCapturer = new ScreenStreamer(context);
		bandwidthMonitor = new BandwidthMonitor();
		bandwidthMonitor.setSpeedListener(speedListener);
	}

	/**
	 * The width goes out as an int command; nothing happens without a connection.
	 */
	public void setResolution(int screenWidth2) {
		if (connection != null) {
			connection.sendIntCommand53(screenWidth2);
		}
	}

	/**
	 * The host is always handed to the capturer and the bandwidth monitor is always started, but
	 * the client session is started only when the client is not already receiving, so a repeat
	 * call does not open a second session.
	 */
	public void connect(String address) {
		screenCapturer.setHost(address);
		if (!connection.isReceiving()) {
			connection.setIpAddress(address);
			String localIP = NetUtils.getWifiIp(context);
			new StringBuilder().append("localIP:").append(localIP);
			// The local id is a single byte taken from the device's Wi-Fi address.
			byte localIP2 = NetUtils.getIpLsb(localIP);
			new StringBuilder().append("localIP2:").append(localIP2 & 0xFF);
			// The local id and address are set before startSession so the session starts with both
			// in place.
			connection.setLocalId(localIP2);
			connection.startSession();
		}
		bandwidthMonitor.start(address);
	}

	public final void createConnection() {
		connection = new ScreenCastClient();
		// Maps client events onto CastState: stopped work leads to CONNECTING, started work to
		// TIME_OUT, a received request to handleConnectionResult, and a completed connection to
		// CONNECTED plus the setup commands.
		connection.setCallback(new ScreenCastClient.Callback() {

			@Override
			public void onWorkStopped() {
				setState(CastState.CONNECTING);
			}

			@Override
			public void onWorkStarted() {
				setState(CastState.TIME_OUT);
			}

			@Override
			public void onRequestReceived(ConnectionError err, boolean autoAccept) {
				handleConnectionResult();
			}

			@Override
			public void onConnected() {
				// Listeners learn of CONNECTED before the state events and the setup commands
				// below are sent.
				setState(CastState.CONNECTED);
				initState(ShareManager.this);
				getConnection(ShareManager.this).sendCommandType100();
				getConnection(ShareManager.this).sendCommandType39();
				getConnection(ShareManager.this).sendTimestamp();
				getConnection(ShareManager.this).queryAuthType();
				// Last step of the connect sequence, sending client command type 41 after the
				// timestamp and auth-type query.
				sendDisconnectNotice();
			}
		});
	}

	public void setOrientation(int orientation2) {
		if (connection != null) {
			connection.sendIntCommand67(orientation2);
		}
	}

	public final void createEncoder() {
		encoder = new VideoEncoder();
	}

	/**
	 * Has effect only while SHARING; in any other state the capturer's encoder is left alone.
	 */
	public void pauseSharing() {
		if (state != CastState.SHARING) {
			return;
		}
		screenCapturer.restartEncoder();
	}

	/**
	 * Releases the capturer's encoder; resumeConnection calls this after stopping the encode and
	 * camera threads.
	 */
	public void prepareScreen() {
		screenCapturer.releaseEncoder();
	}

	/**
	 * Only clears the capturer's listener; the capturer itself is kept.
	 */
	public void releaseScreen() {
		if (screenCapturer != null) {
			screenCapturer.clearListener();
		}
	}

	public void disconnectSession() {
		if (connection != null) {
			connection.sendCommandType55();
		}
	}

	/**
	 * Readiness is reported straight from the capturer's placeholder flag.
	 */
	public boolean isScreenReady() {
		return screenCapturer.isPlaceholderShown();
	}

	/**
	 * Unlike most senders here, this does not check for a missing connection.
	 */
	public void sendAck() {
		connection.sendCommandType39();
	}

	/**
	 * Starts the mirror thread first, then posts the type 9 ControlEvent through notifyReset.
	 */
	public void startSharing() {
		screenCapturer.startMirrorThread();
		notifyReset();
	}

	/**
	 * Only posts the type 14 ControlEvent; no component is stopped here.
	 */
	public void requestStop() {
		notifySessionEnd();
	}

	public void resetConnection() {
		if (connection != null) {
			connection.sendCommandType32();
		}
	}

	/**
	 * Returns -1 when there is no connection, otherwise the client's integer reply.
	 */
	public int getConnectionStatus() {
		if (connection != null) {
			return connection.queryIntCommand45();
		}
		return -1;
	}

	/**
	 * Re-sends every state, then sends command type 32, then marks the session paused;
	 * disableRemoteControl differs only in clearing the flag and returning 1.
	 */
	public void enableRemoteControl() {
		sendAllStates();
		connection.sendCommandType32();
		paused = true;
	}

	/**
	 * Returns -1 without a connection, otherwise the client's status value.
	 */
	public int getRemoteStatus() {
		if (connection != null) {
			return connection.queryStatus47();
		}
		return -1;
	}

	public int disableRemoteControl() {
		sendAllStates();
		connection.sendCommandType32();
		paused = false;
		return 1;
	}

	public void requestKeyFrame() {
		if (connection != null) {
			connection.sendCommandType46();
		}
	}

	/**
	 * Delegates to markConnected, which posts the type 10 event before switching to CONNECTED.
	 */
	public void onSessionReady() {
		markConnected();
	}

	/**
	 * Each notify and send method below fills a new ControlEvent with a type code and arguments
	 * and posts it to the default EventBus; the codes have no meaning inside this class.
	 */
	public void notifyVideoStart() {
		ControlEvent event = new ControlEvent();
		event.type = 11;
		event.arg1 = "";
		EventBus.getDefault().post(event);
	}

	public void pauseConnection() {
		if (connection != null) {
			connection.sendCommandType48();
		}
	}

	public final void notifySessionEnd() {
		ControlEvent event = new ControlEvent();
		event.type = 14;
		event.arg1 = "";
		EventBus.getDefault().post(event);
	}

	public void startTransport() {
		if (connection != null) {
			// Hands the application context to the client for its Bluetooth address setup; nothing
			// happens without a connection.
			connection.initBluetoothAddress(context);
		}
	}

	public void stopTransport() {
		if (connection != null) {
			// Sends command type 40; sendAllStates calls this first, before any event is posted.
			connection.sendCommandType40();
		}
	}

	public void notifyConnectedState() {
		ControlEvent event = new ControlEvent();
		event.type = 12;
		event.arg1 = "";
		EventBus.getDefault().post(event);
	}

	public void sendDisconnectNotice() {
		if (connection != null) {
			connection.sendCommandType41();
		}
	}

	public final void notifyScreenInfo() {
		ControlEvent event = new ControlEvent();
		event.type = 6;
		event.arg1 = "";
		EventBus.getDefault().post(event);
	}

	public final void sendDeviceName() {
		// The device name comes from preferences and travels as arg1.
		String deviceName = PrefUtils.getDeviceName();
		new StringBuilder().append("sendSenderName deviceName:").append(deviceName);
		ControlEvent event = new ControlEvent();
		event.type = 1;
		event.arg1 = deviceName;
		EventBus.getDefault().post(event);
	}

	public void sendEncodingParams() {
		ControlEvent event = new ControlEvent();
		event.type = 5;
		// The casts make both arguments boxed Byte values rather than Integer, which matters to
		// any subscriber that checks their type.
		event.arg1 = (byte) 2;
		event.arg2 = (byte) 4;
		EventBus.getDefault().post(event);
	}

	public final void notifyReset() {
		ControlEvent event = new ControlEvent();
		event.type = 9;
		event.arg1 = "";
		EventBus.getDefault().post(event);
	}

	public final void sendVideoParams() {
		ControlEvent event = new ControlEvent();
		event.type = 7;
		// These arguments are boxed as Integer values 1, 6 and 0.
		event.arg1 = 1;
		event.arg2 = 6;
		event.arg3 = 0;
		EventBus.getDefault().post(event);
	}

	public final void markConnected() {
		ControlEvent event = new ControlEvent();
		event.type = 10;
		event.arg1 = "";
		EventBus.getDefault().post(event);
		// The event is posted before the state change, so EventBus subscribers may run before the
		// state listeners.
		setState(CastState.CONNECTED);
	}

	public void sendPing() {
		ControlEvent event = new ControlEvent();
		event.type = 3;
		event.arg1 = 0;
		EventBus.getDefault().post(event);
	}

	public void sendTouchState() {
		// The touch preference travels as a boxed Boolean in arg1.
		boolean touchEnable = PrefUtils.getTouchEnable();
		ControlEvent event = new ControlEvent();
		event.type = 2;
		event.arg1 = touchEnable;
		EventBus.getDefault().post(event);
	}

	/**
	 * Asks the client to send, re-sends all states, then acts on the reply: 1 starts sharing, 2
	 * settles on CONNECTED, 0 depends on requestPending, and any other value changes nothing and
	 * returns 1.
	 */
	public int handleConnectionResult() {
		// Every call, nested ones included, issues its own requestSend and sendAllStates, so the
		// pending-request path sends the states twice.
		int result = connection.requestSend();
		sendAllStates();
		if (result == 1) {
			// Audio and encoder start and SHARING is announced before the capturer's encode thread
			// and virtual display start; the mirror is then paused.
			audioRecorder.start();
			encoder.start();
			setState(CastState.SHARING);
			screenCapturer.startEncodeThread();
			screenCapturer.createVirtualDisplay();
			screenCapturer.pauseMirror();
			return 1;
		} else if (result == 0) {
			// With a request pending, 0 triggers one more requestSend through the nested call.
			// requestPending is cleared before that call, and this call then returns 1
			// whatever the nested result was.
			if (!connection.requestPending) {
				setState(CastState.CONNECTED);
				return 0;
			}
			connection.requestPending = false;
			handleConnectionResult();
		} else if (result == 2) {
			setState(CastState.CONNECTED);
			return 2;
		}
		return 1;
	}

	/**
	 * Sends command type 121 while the session is still open, then stops the session only if the
	 * client is receiving.
	 */
	public void disconnect() {
		connection.sendCommandType121();
		if (connection.isReceiving()) {
			connection.stopSession();
		}
		screenCapturer.stopStreaming();
		// The SHARING check must come before setState(NONE) below, or audio and encoder would
		// never be stopped.
		if (state == CastState.SHARING) {
			audioRecorder.stop();
			encoder.stop();
		}
		setState(CastState.NONE);
		// The bandwidth monitor stops after listeners hear NONE, so a quality callback can still
		// arrive during the notification.
		bandwidthMonitor.stop();
	}

	/**
	 * Acts only when sendStopControl returns true; then audio, encoder, encode thread and camera
	 * thread stop, the session is marked paused, and the encoder is released before CONNECTED is
	 * announced.
	 */
	public void resumeConnection() {
		if (connection.sendStopControl()) {
			audioRecorder.stop();
			encoder.stop();
			screenCapturer.stopEncodeThread();
			screenCapturer.stopCameraThread();
			paused = true;
			prepareScreen();
			setState(CastState.CONNECTED);
		}
	}

	/**
	 * Order is fixed: transport stop command, device name, touch state, ping, encoding params,
	 * screen info, then video params.
	 */
	public final void sendAllStates() {
		stopTransport();
		sendDeviceName();
		sendTouchState();
		sendPing();
		sendEncodingParams();
		notifyScreenInfo();
		sendVideoParams();
	}

	/**
	 * Mirrors handleConnectionResult but takes the mode from the caller instead of asking the
	 * client, and reports modes 1, 0 and 2 as EventMessage type 23 carrying the mode.
	 */
	public int handleSharingMode(int mode) {
		if (mode == 1) {
			audioRecorder.start();
			encoder.start();
			setState(CastState.SHARING);
			// A paused session resumes through the camera thread; otherwise the encoder, encode
			// thread and virtual display are started fresh.
			if (paused) {
				screenCapturer.startCameraThread();
			} else {
				screenCapturer.startEncoder();
				screenCapturer.startEncodeThread();
				screenCapturer.createVirtualDisplay();
			}
			EventMessage message = new EventMessage();
			message.type = 23;
			message.data = 1;
			EventBus.getDefault().post(message);
			return 1;
		} else if (mode == 0) {
			if (!connection.requestPending) {
				setState(CastState.CONNECTED);
				EventMessage message = new EventMessage();
				message.type = 23;
				message.data = 0;
				EventBus.getDefault().post(message);
				return 0;
			}
			// Either branch re-sends all states and sends command type 32, and each writes back
			// the value paused already had, so the flag stays as it was; no EventMessage is posted
			// and 1 is returned.
			if (paused) {
				enableRemoteControl();
			} else {
				disableRemoteControl();
			}
			connection.requestPending = false;
		} else if (mode == 2) {
			setState(CastState.CONNECTED);
			EventMessage message = new EventMessage();
			message.type = 23;
			message.data = 2;
			EventBus.getDefault().post(message);
			return 2;
		}
		// Modes other than 0, 1 and 2 leave state untouched, post nothing and return 1.
		return 1;
	}

	public String getRemoteAddress() {
		if (connection != null) {
			return connection.getRemoteAddress();
		}
		// Null signals that no connection exists.
		return null;
	}

	public void setScreenSize(int width, int height, int screenDpi) {
		// Width, height and dpi go straight to the capturer as its default resolution.
		screenCapturer.setDefaultResolution(width, height, screenDpi);
	}

	/**
	 * A null capturer leaves the callback unset without error.
	 */
	public void setStreamCallback(StreamCallback streamCallback) {
		if (screenCapturer != null) {
			screenCapturer.setListener(streamCallback);
		}
	}

	public void removeStateListener(CastStateListener stateListener) {
		listeners.remove(stateListener);
	}

	/**
	 * The field is written before the loop so a listener calling getState sees the new value;
	 * listeners are notified even when the state is unchanged.
	 */
	public void setState(CastState state) {
		this.state = state;
		// The ArrayList iterator is fail-fast, so a listener that adds or removes listeners from
		// onStateChanged causes a ConcurrentModificationException.
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((CastStateListener) iterator.next()).onStateChanged(this.state);
		}
	}

	public void setRemoteName(String name) {
		if (connection != null) {
			connection.requestNameChange(name);
		}
	}

	public void setAudioEnabled(boolean enabled) {
		// The flag is passed on as the capturer's placeholder setting.
		screenCapturer.setPlaceholderEnabled(enabled);
	}

	public void setVideoConfig(boolean zero, int width, int height) {
		screenCapturer.setEncodingParams(zero, width, height);
	}

	public void setEncodingConfig(boolean autoRotation, int bitRate, int frameRate, int keyFrameInterval, int stremaType) {
		screenCapturer.updateEncoderParams(autoRotation, bitRate, frameRate, keyFrameInterval, stremaType);
	}

	public void sendRawData(byte[] bytes) {
		// Bytes are queued on the capturer rather than sent directly.
		screenCapturer.enqueueData(bytes);
	}

	public CastState getState() {
		return state;
	}

	/**
	 * Static, so one window length of 10000 ms applies to every instance.
	 */
	public static int adjustIntervalMs = 10000;
	/**
	 * Starts at construction time, so for the first 10 s any tier above lastBitrate 0 is refused.
	 */
	public long lastAdjustTime = System.currentTimeMillis();
	/**
	 * Last tier the capturer accepted through setBitrate; 0 until the first success.
	 */
	public int lastBitrate = 0;
	/**
	 * Tier picked on the latest callback, or reset to lastBitrate when a rise is held back.
	 */
	public int targetBitrate = 0;

	// Picks an encoder bitrate from the reported network quality; lowering is held back until adjustIntervalMs has passed.
	public BandwidthMonitor.SpeedListener speedListener = new BandwidthMonitor.SpeedListener() {

		// Inside the window, a tier above lastBitrate is refused; an equal or lower tier goes
		// through and restarts the window. Example: 3 s after construction a score of 95 picks
		// 5000000, which exceeds 0, so it is held; at 12 s it is applied and lastBitrate becomes
		// 5000000; at 15 s a score of 85 picks 3000000, which is lower, so it is applied at once;
		// at 18 s a score of 95 is held again until the window passes.
		@Override
		public void onNetworkQuality(int r) {
			// Cast mode 3 skips all adjustment and leaves the window untouched.
			if (AppConfig.getInstance().getCastMode() == 3) {
				return;
			}
			long currentTimeMillis = System.currentTimeMillis();
			// A score of 0 is ignored; the window is not restarted.
			if (r == 0) {
				return;
			}
			// Share modes 1 and 4 choose tiers by solution mode; a solution mode other than 720,
			// 1080, 1 or 2 changes nothing here.
			if (PrefUtils.getShareScreenMode() == 1 || PrefUtils.getShareScreenMode() == 4) {
				if (PrefUtils.getSolutionMode() == 720) {
					// Scores of 90 and up take the top tier, 80 to 89 the middle one, and
					// everything else, negatives included, the bottom one.
					if (r >= 90) {
						targetBitrate = 5000000;
						// An equal tier also passes, but since lastBitrate already matches, only
						// the window restarts and setBitrate is not called.
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (5000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						// A tier above the AppConfig max bitrate is skipped, but the window
						// has already been restarted above.
						if (lastBitrate != 5000000 && 5000000 <= AppConfig.getInstance().getMaxBitrate()) {
							// If setBitrate reports failure, lastBitrate keeps its old value, so a
							// later callback retries the tier, though a rise must wait for the
							// window restarted above.
							if (screenCapturer.setBitrate(5000000)) {
								// targetBitrate equals the tier at this point, so lastBitrate
								// records the rate the capturer accepted.
								lastBitrate = targetBitrate;
							}
						}
					} else if (r >= 80) {
						targetBitrate = 3000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (3000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 3000000 && 3000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(3000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else {
						targetBitrate = 1500000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (1500000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 1500000 && 1500000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(1500000)) {
								lastBitrate = targetBitrate;
							}
						}
					}
				} else if (PrefUtils.getSolutionMode() == 1080) {
					// Solution mode 1080 uses 7000000 and 4000000 for the upper tiers, keeping
					// 1500000 at the bottom.
					if (r >= 90) {
						targetBitrate = 7000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (7000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 7000000 && 7000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(7000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else if (r >= 80) {
						targetBitrate = 4000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (4000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 4000000 && 4000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(4000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else {
						targetBitrate = 1500000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (1500000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 1500000 && 1500000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(1500000)) {
								lastBitrate = targetBitrate;
							}
						}
					}
				} else if (PrefUtils.getSolutionMode() == 1) {
					// Solution mode 1 uses the same 5000000, 3000000 and 1500000 tiers as 720.
					if (r >= 90) {
						targetBitrate = 5000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (5000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 5000000 && 5000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(5000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else if (r >= 80) {
						targetBitrate = 3000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (3000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 3000000 && 3000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(3000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else {
						targetBitrate = 1500000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (1500000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 1500000 && 1500000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(1500000)) {
								lastBitrate = targetBitrate;
							}
						}
					}
				} else if (PrefUtils.getSolutionMode() == 2) {
					// In solution mode 2 the listed receiver models, 23 among them, get 5000000,
					// 3000000 and 1500000; any other model gets the 1080 tiers.
					if (AppConfig.getInstance().getReceiverModel() == 23 || AppConfig.getInstance().getReceiverModel() == 2
							|| AppConfig.getInstance().getReceiverModel() == 9 || AppConfig.getInstance().getReceiverModel() == 13
							|| AppConfig.getInstance().getReceiverModel() == 17) {
						if (r >= 90) {
							targetBitrate = 5000000;
							if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
								if (5000000 > lastBitrate) {
									targetBitrate = lastBitrate;
									return;
								} else {
									lastAdjustTime = currentTimeMillis;
								}
							} else {
								lastAdjustTime = currentTimeMillis;
							}
							if (lastBitrate != 5000000 && 5000000 <= AppConfig.getInstance().getMaxBitrate()) {
								if (screenCapturer.setBitrate(5000000)) {
									lastBitrate = targetBitrate;
								}
							}
						} else if (r >= 80) {
							targetBitrate = 3000000;
							if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
								if (3000000 > lastBitrate) {
									targetBitrate = lastBitrate;
									return;
								} else {
									lastAdjustTime = currentTimeMillis;
								}
							} else {
								lastAdjustTime = currentTimeMillis;
							}
							if (lastBitrate != 3000000 && 3000000 <= AppConfig.getInstance().getMaxBitrate()) {
								if (screenCapturer.setBitrate(3000000)) {
									lastBitrate = targetBitrate;
								}
							}
						} else {
							targetBitrate = 1500000;
							if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
								if (1500000 > lastBitrate) {
									targetBitrate = lastBitrate;
									return;
								} else {
									lastAdjustTime = currentTimeMillis;
								}
							} else {
								lastAdjustTime = currentTimeMillis;
							}
							if (lastBitrate != 1500000 && 1500000 <= AppConfig.getInstance().getMaxBitrate()) {
								if (screenCapturer.setBitrate(1500000)) {
									lastBitrate = targetBitrate;
								}
							}
						}
					} else {
						// Receiver models outside the list get 7000000, 4000000 and 1500000.
						if (r >= 90) {
							targetBitrate = 7000000;
							if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
								if (7000000 > lastBitrate) {
									targetBitrate = lastBitrate;
									return;
								} else {
									lastAdjustTime = currentTimeMillis;
								}
							} else {
								lastAdjustTime = currentTimeMillis;
							}
							if (lastBitrate != 7000000 && 7000000 <= AppConfig.getInstance().getMaxBitrate()) {
								if (screenCapturer.setBitrate(7000000)) {
									lastBitrate = targetBitrate;
								}
							}
						} else if (r >= 80) {
							targetBitrate = 4000000;
							if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
								if (4000000 > lastBitrate) {
									targetBitrate = lastBitrate;
									return;
								} else {
									lastAdjustTime = currentTimeMillis;
								}
							} else {
								lastAdjustTime = currentTimeMillis;
							}
							if (lastBitrate != 4000000 && 4000000 <= AppConfig.getInstance().getMaxBitrate()) {
								if (screenCapturer.setBitrate(4000000)) {
									lastBitrate = targetBitrate;
								}
							}
						} else {
							targetBitrate = 1500000;
							if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
								if (1500000 > lastBitrate) {
									targetBitrate = lastBitrate;
									return;
								} else {
									lastAdjustTime = currentTimeMillis;
								}
							} else {
								lastAdjustTime = currentTimeMillis;
							}
							if (lastBitrate != 1500000 && 1500000 <= AppConfig.getInstance().getMaxBitrate()) {
								if (screenCapturer.setBitrate(1500000)) {
									lastBitrate = targetBitrate;
								}
							}
						}
					}
				}

			} else if (AppConfig.getInstance().getReceiverType() != 0 && PrefUtils.getSolutionMode() != 1
					&& PrefUtils.getSolutionMode() != 2) {
				// Reached only outside share modes 1 and 4, with a nonzero receiver type and a
				// solution mode other than 1 or 2; type 4 gets 5000000, 3000000 and 1500000, and
				// any type other than 4 or 5 changes nothing.
				if (AppConfig.getInstance().getReceiverType() == 4) {
					if (r >= 90) {
						targetBitrate = 5000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (5000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 5000000 && 5000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(5000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else if (r >= 80) {
						targetBitrate = 3000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (3000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 3000000 && 3000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(3000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else {
						targetBitrate = 1500000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (1500000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 1500000 && 1500000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(1500000)) {
								lastBitrate = targetBitrate;
							}
						}

					}
				} else if (AppConfig.getInstance().getReceiverType() == 5) {
					// Receiver type 5 gets 7000000, 4000000 and 1500000.
					if (r >= 90) {
						targetBitrate = 7000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (7000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 7000000 && 7000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(7000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else if (r >= 80) {
						targetBitrate = 4000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (4000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 4000000 && 4000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(4000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else {
						targetBitrate = 1500000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (1500000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 1500000 && 1500000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(1500000)) {
								lastBitrate = targetBitrate;
							}
						}

					}
				}
			} else if (PrefUtils.getSolutionMode() == 1) {
				// Solution modes 1 and 2 never satisfy the receiver-type branch above, so outside
				// share modes 1 and 4 they always land here or in the next branch, whatever the
				// receiver type.
				if (r >= 90) {
					targetBitrate = 5000000;
					if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
						if (5000000 > lastBitrate) {
							targetBitrate = lastBitrate;
							return;
						} else {
							lastAdjustTime = currentTimeMillis;
						}
					} else {
						lastAdjustTime = currentTimeMillis;
					}
					if (lastBitrate != 5000000 && 5000000 <= AppConfig.getInstance().getMaxBitrate()) {
						if (screenCapturer.setBitrate(5000000)) {
							lastBitrate = targetBitrate;
						}
					}
				} else if (r >= 80) {
					targetBitrate = 3000000;
					if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
						if (3000000 > lastBitrate) {
							targetBitrate = lastBitrate;
							return;
						} else {
							lastAdjustTime = currentTimeMillis;
						}
					} else {
						lastAdjustTime = currentTimeMillis;
					}
					if (lastBitrate != 3000000 && 3000000 <= AppConfig.getInstance().getMaxBitrate()) {
						if (screenCapturer.setBitrate(3000000)) {
							lastBitrate = targetBitrate;
						}
					}
				} else {
					targetBitrate = 1500000;
					if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
						if (1500000 > lastBitrate) {
							targetBitrate = lastBitrate;
							return;
						} else {
							lastAdjustTime = currentTimeMillis;
						}
					} else {
						lastAdjustTime = currentTimeMillis;
					}
					if (lastBitrate != 1500000 && 1500000 <= AppConfig.getInstance().getMaxBitrate()) {
						if (screenCapturer.setBitrate(1500000)) {
							lastBitrate = targetBitrate;
						}
					}
				}
			} else if (PrefUtils.getSolutionMode() == 2) {
				// Outside share modes 1 and 4, model 23 is not in this list and gets its own lower
				// tiers below.
				if (AppConfig.getInstance().getReceiverModel() == 2 || AppConfig.getInstance().getReceiverModel() == 9
						|| AppConfig.getInstance().getReceiverModel() == 13 || AppConfig.getInstance().getReceiverModel() == 17) {
					if (r >= 90) {
						targetBitrate = 5000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (5000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 5000000 && 5000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(5000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else if (r >= 80) {
						targetBitrate = 3000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (3000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 3000000 && 3000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(3000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else {
						targetBitrate = 1500000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (1500000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 1500000 && 1500000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(1500000)) {
								lastBitrate = targetBitrate;
							}
						}
					}
				} else if (AppConfig.getInstance().getReceiverModel() == 23) {
					// Model 23 tops out at 3000000, with 2000000 for scores of 80 to 89.
					if (r >= 90) {
						targetBitrate = 3000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (3000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 3000000 && 3000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(3000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else if (r >= 80) {
						targetBitrate = 2000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (2000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 2000000 && 2000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(2000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else {
						targetBitrate = 1500000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (1500000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 1500000 && 1500000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(1500000)) {
								lastBitrate = targetBitrate;
							}
						}
					}
				} else {
					// Any other receiver model gets 7000000, 4000000 and 1500000.
					if (r >= 90) {
						targetBitrate = 7000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (7000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 7000000 && 7000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(7000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else if (r >= 80) {
						targetBitrate = 4000000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (4000000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						if (lastBitrate != 4000000 && 4000000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(4000000)) {
								lastBitrate = targetBitrate;
							}
						}
					} else {
						targetBitrate = 1500000;
						if (currentTimeMillis - lastAdjustTime < adjustIntervalMs) {
							if (1500000 > lastBitrate) {
								targetBitrate = lastBitrate;
								return;
							} else {
								lastAdjustTime = currentTimeMillis;
							}
						} else {
							lastAdjustTime = currentTimeMillis;
						}
						// Example: with lastBitrate 7000000 and a score of 50, the 1500000 tier is
						// lower, so it is applied even inside the window, provided the configured
						// maximum allows it.
						if (lastBitrate != 1500000 && 1500000 <= AppConfig.getInstance().getMaxBitrate()) {
							if (screenCapturer.setBitrate(1500000)) {
								lastBitrate = targetBitrate;
							}
						}
					}
				}
			}
		}
	};
}
