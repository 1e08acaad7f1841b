/*
 * Shows a remote device's screen full-screen: frames from ScreenShareController2 go to a software
 * decoder drawing into a TextureView's Surface, single-finger touches go to the touch client, and
 * toolbar buttons send control events, toggle an annotation overlay or take screenshots. Call
 * order matters: onCreateView takes the wake lock and binds views, starting the touch server;
 * onStart installs the frame callback and starts recording; onResume opens the control connection
 * and back-key handler; onPause stops that connection and cancels screenshot work. Screenshots are
 * grabbed on the UI thread, saved by ScreenshotSaveTask and reported by ScreenshotResultRunnable,
 * with the capturing flag allowing one at a time.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.andisplay.android.net.IConnectListener;
import com.rennovex.andisplay.android.touchremotecontrol.client.TouchRemoteClientServiceProxy;
import com.rennovex.andisplay.utils.SpsParser;
import com.rennovex.libsoftdecoder.SoftDecoderWrapper;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;
import com.rennovex.quickshare.phone.view.customView.DrawView;
import com.rennovex.quickshare.phone.view.customView.SyncDesktopFoldButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also serves as its own click listener: every toolbar button wired in bindViews lands in onClick,
 * which branches on the view id. Most branches first clear the other toggle flags and their
 * highlights, reset the eraser, and end annotation if it is running.
 */
public class SynchronizeDesktopFragment extends Fragment implements View.OnClickListener {

	/**
	 * Quality handed to Bitmap.compress when a screenshot is written as JPEG, on the 0 to 100
	 * scale.
	 */
	public static final int JPEG_QUALITY = 85;
	/**
	 * Cap in pixels on the longer side of a captured screenshot; captureMirrorBitmap shrinks
	 * larger views to it and never enlarges smaller ones.
	 */
	public static final int MAX_CAPTURE_SIZE = 1080;
	/**
	 * Set only by getInstance; the quit and back-key paths pass this field, not the current
	 * object, to removeFragment.
	 */
	public static SynchronizeDesktopFragment instance;
	/**
	 * Static so getWakeLock can expose it; each run of onCreateView replaces it with a newly
	 * acquired lock.
	 */
	public static PowerManager.WakeLock wakeLock;
	/**
	 * Flipped by the screenshot button and cleared by resetCaptureState and by the other toolbar
	 * buttons.
	 */
	public boolean screenshotMode = false;
	/**
	 * Keeps screenshots from overlapping: takeScreenshot claims it with compareAndSet, and
	 * resetCaptureState, onPause, or the save and result tasks clear it. It is atomic because
	 * ScreenshotSaveTask may clear it from the executor thread.
	 */
	public final AtomicBoolean capturing = new AtomicBoolean(false);
	public boolean cutScreenEnabled = false;
	public boolean writeEnabled = false;
	public boolean voiceEnabled = false;
	public boolean keyboardEnabled = false;
	/**
	 * Starts true and picks the touch button's highlight colour. Only the touch button flips it,
	 * and bindViews does not reset it, so its value survives a recreated view.
	 */
	public boolean touchEnabled = true;
	public boolean volumePanelVisible = false;
	public Boolean unusedBoolean = false;
	public boolean drawing = false;
	/**
	 * 0 means pen and 1 means eraser. Only the eraser button sets 1; any other toolbar press or
	 * radio change puts it back to 0.
	 */
	public int eraserMode = 0;
	/**
	 * Switch labels for selectPenWidth and selectPenColor, which receive the position of the
	 * checked radio button; positions 0 to 3 match the cases labelled NONE, MIDDLE, BIG and BLACK.
	 */
	public static final int WRITE_MODE_NONE = 0;
	public static final int WRITE_MODE_SMALL = 1;
	public static final int WRITE_MODE_MIDDLE = 1;
	public static final int WRITE_MODE_BIG = 2;
	public static final int WRITE_MODE_BLACK = 3;
	/**
	 * Flipped by each touch-button press. Its value before the flip decides which toast appears
	 * and whether touch forwarding is switched off (true) or back on (false).
	 */
	public boolean touchPromptShown = true;
	/**
	 * Written by the control-connection callbacks: true after a successful connect, false after a
	 * failure.
	 */
	public boolean connected = false;
	/**
	 * Last value of mirrorClient.getSessionState(), read each time annotation starts. Values 1, 2
	 * and 3 each abort annotation with a different toast; any other value lets it start.
	 */
	public int responseCode;
	/**
	 * Static size of the current surface, written by the surface listener and passed to the touch
	 * client on every touch. Both start at 0 until a surface becomes available.
	 */
	public static int textureWidth;
	public static int textureHeight;
	/**
	 * Assigned on a background thread when annotation starts, so it can still be null just
	 * afterwards; the quit and back paths call the static SocketClient.disconnect only when it is
	 * non-null.
	 */
	public SocketClient writeSession;
	public Context context;
	public FrameLayout textureContainer;
	public PowerManager powerManager;
	public SyncDesktopFoldButton quitButton;
	public GridLayout unfoldPanel;
	public SyncDesktopFoldButton foldButton;
	public ImageView unfoldButton;
	public ImageView screenshotButton;
	public AlertDialog screenshotDialog;
	public Timer dismissTimer;
	public ImageView backButton;
	public ImageView writeButton;
	public ImageView voiceButton;
	public ImageView keyboardButton;
	public ImageView touchButton;
	public LinearLayout volumePanel;
	public ImageButton volumeAddButton;
	public ImageButton volumeMuteButton;
	public ImageButton volumeSubButton;
	public GridLayout writeStylePanel;
	public ImageButton eraserButton;
	public RadioGroup writeBondGroup;
	public RadioGroup writeColorGroup;
	public DrawView drawView;
	/**
	 * Port for the control connection opened by openControlConnection.
	 */
	public static final int PORT = 11022;
	public ConnectionManager connectionManager;
	public TouchRemoteClientServiceProxy inputController;
	public Surface surface;
	public TextureView mirrorTextureView;
	public SoftDecoderWrapper decoder;
	public ScreenShareController2 mirrorClient;
	public ExecutorService executor;
	/**
	 * Host activity, cast in bindViews. It supplies the device UDN for the decoder and touch
	 * server, plus the removeFragment, isMirroring and mainLayout members used when the mirror
	 * closes.
	 */
	public FunctionActivity activity;
	/**
	 * Connection callbacks post MSG_SHOW_VIEWS or MSG_HIDE_VIEWS here instead of touching views
	 * themselves, so the back and voice buttons change visibility on this handler's thread. The
	 * no-argument Handler constructor binds to the looper of the thread that constructs the
	 * fragment.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_VIEWS:
					backButton.setVisibility(View.VISIBLE);
					voiceButton.setVisibility(View.VISIBLE);
					break;
				case MSG_HIDE_VIEWS:
					backButton.setVisibility(View.GONE);
					voiceButton.setVisibility(View.GONE);
					break;
			}
		}
	};
	/**
	 * Counts every frame delivered to onFrame, whether or not a decoder was ready to take it.
	 */
	public int frameCount = 0;
	public static final int MSG_SHOW_VIEWS = 0;
	public static final int MSG_HIDE_VIEWS = 1;

	/**
	 * The static helpers below let ScreenshotSaveTask and ScreenshotResultRunnable reach this
	 * fragment's capture flag and screenshot methods.
	 */
	public static AtomicBoolean getCapturing(SynchronizeDesktopFragment fragment) {
		return fragment.capturing;
	}

	/**
	 * keepDialogAlive true is the success path, where the preview dialog and its dismiss timer
	 * keep running; false also dismisses them.
	 */
	public static void finishCaptureFor(SynchronizeDesktopFragment fragment, Activity activity, boolean keepDialogAlive) {
		fragment.resetCaptureState(activity, keepDialogAlive);
	}

	public static void scanMediaFileFor(SynchronizeDesktopFragment fragment, Activity activity, File file) {
		fragment.scanMediaFile(activity, file);
	}

	public static File saveScreenshotFor(SynchronizeDesktopFragment fragment, Bitmap bitmap) {
		return fragment.saveScreenshotFile(bitmap);
	}

	/**
	 * Creates the fragment on the first call and returns that same object on every later call,
	 * with its fields as the previous view left them.
	 */
	public static SynchronizeDesktopFragment getInstance() {
		if(instance == null){
			instance = new SynchronizeDesktopFragment();
		}
		return instance;
	}

	public static PowerManager.WakeLock getWakeLock() {
		return wakeLock;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(@NonNull Context context) {
		this.context = context;
		super.onAttach(context);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("InvalidWakeLockTag")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getActivity().getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN);
		// Immersive sticky with hidden navigation keeps the status and navigation bars hidden; a
		// swipe only reveals them for a moment.
		getActivity().getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The dim wake lock keeps the screen on while mirroring. Reference counting is off, so one
		// release from quit, the back key or onDestroyView drops it however many times acquire
		// ran.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "myLock");
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();

		AppConfig.getInstance().init(getActivity().getApplicationContext());
		// mirrorClient is set here because onStart, which runs after onCreateView, installs the
		// frame callback on it and starts recording.
		mirrorClient = ScreenShareController2.getInstance(getActivity());

		final View view = inflater.inflate(R.layout.fragment_synchronize_desktop, container, false);
		// bindViews needs context, set in onAttach, to initialise the touch client. It has to run
		// before the view is returned because it wires every toolbar listener and the surface
		// listener.
		bindViews(view);
		// Assigned here so that onResume and onPause, which run after onCreateView, can open and
		// stop the control connection.
		this.connectionManager = ConnectionManager.getInstance();
		return view;
	}

	/**
	 * Opens the control connection. Called on every resume, since onPause stops it.
	 */
	private void openControlConnection() {
		// Connects by device name on PORT. The callbacks only update connected and post to
		// messageHandler: success shows the back and voice buttons, failure hides them, and
		// onConnectStarted does nothing.
		this.connectionManager.connect( DisplayApplication.connectedDeviceName ,PORT, new IConnectListener() {
			@Override
			public void onConnectFailed(int error) {
				SynchronizeDesktopFragment.this.connected = false;
				Message message = new Message();
				message.what = MSG_HIDE_VIEWS;
				SynchronizeDesktopFragment.this.messageHandler.sendMessage(message);
			}

			@Override
			public void onConnectStarted() {

			}

			@Override
			public void onConnectSuccess() {
				SynchronizeDesktopFragment.this.connected = true;
				Message message = new Message();
				message.what = MSG_SHOW_VIEWS;
				SynchronizeDesktopFragment.this.messageHandler.sendMessage(message);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the touch server started in bindViews. The wake lock may already have been
		// released by quit or the back key, so release is only attempted while the lock is held.
		inputController.stopServer();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void onPause() {
		// Cancels the preview dialog and timer, then clears the capture flag and re-enables the
		// button so a screenshot can be taken after resume. shutdownNow interrupts any running
		// save, and nulling the field makes getExecutor build a new executor next time.
		cancelScreenshotTimers();
		capturing.set(false);
		if (screenshotButton != null) {
			screenshotButton.setEnabled(true);
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		super.onPause();
		// The control connection is stopped on every pause; it is opened again in
		// onResume.
		this.connectionManager.stopConnection();
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Repeatable cleanup for the preview: it cancels the auto-dismiss timer and dismisses the
	 * dialog if it is showing. Any exception from dismiss is swallowed so the field is always
	 * cleared; onDismiss also clears it, but only while it still names that dialog.
	 */
	public final void cancelScreenshotTimers() {
		if (dismissTimer != null) {
			dismissTimer.cancel();
			dismissTimer = null;
		}
		if (screenshotDialog != null) {
			try {
				if (screenshotDialog.isShowing()) {
					screenshotDialog.dismiss();
				}
			} catch (Exception ignored) {}
			screenshotDialog = null;
		}
	}

	@Nullable
	public final Bitmap captureMirrorBitmap(@Nullable android.view.TextureView textureView) {
		// Returns null when the view is missing, has no SurfaceTexture yet, or has not been laid
		// out, so callers handle a single failure value.
		if (textureView == null || !textureView.isAvailable()) {
			return null;
		}
		int sourceWidth = textureView.getWidth();
		int sourceHeight = textureView.getHeight();
		if (sourceWidth <= 0 || sourceHeight <= 0) {
			return null;
		}

		// The scale fits the longer side to MAX_CAPTURE_SIZE. For example, a 1920x1080 view gives
		// min(1, 1080/1920) = 0.5625, so the bitmap is 1080x608 after rounding 607.5; an 800x600
		// view keeps scale 1. max(1, ...) keeps a very thin view from rounding a side to 0, which
		// createBitmap would reject.
		float scale = Math.min(1f, MAX_CAPTURE_SIZE / (float) Math.max(sourceWidth, sourceHeight));
		int targetWidth = Math.max(1, Math.round(sourceWidth * scale));
		int targetHeight = Math.max(1, Math.round(sourceHeight * scale));

		try {
			Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
			// getBitmap(Bitmap) copies the current frame into the given bitmap, scaled to its
			// size, and returns it. If null comes back, the unused bitmap is recycled so its pixel
			// memory is freed at once.
			Bitmap snapshot = textureView.getBitmap(bitmap);
			if (snapshot == null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				return null;
			}
			return snapshot;
		} catch (RuntimeException compatError) {
			// Runtime failures while creating or filling the bitmap become null, so takeScreenshot
			// shows the failure toast instead of crashing.
			Log.e("SynchronizeDesktop", "captureMirrorBitmap failed", compatError);
			return null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Ends a capture: clears the flag so the next tap works, re-enables the button and clears
	 * screenshotMode. takeScreenshot's failure path passes keepDialogAlive false, so the preview
	 * is dismissed as well.
	 */
	public final void resetCaptureState(@Nullable Activity activity, boolean keepDialogAlive) {
		capturing.set(false);
		if (!keepDialogAlive) {
			cancelScreenshotTimers();
		}
		if (screenshotButton != null) {
			screenshotButton.setEnabled(true);
		}
		screenshotMode = false;
	}

	public final ExecutorService getExecutor() {
		// A new single-thread executor replaces a missing or shut-down one, for example after
		// onPause; with one thread, saves run one after another.
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	@SuppressLint("ClickableViewAccessibility")
	public final void bindViews(View view) {
		// The host must be a FunctionActivity, or this cast throws. The rest of bindViews looks up
		// each view and registers this fragment as the click listener.
		this.activity = (FunctionActivity) getActivity();
		this.drawView = (DrawView) view.findViewById(R.id.drawView_sync_desktop);
		// The initial pen uses normal drawing mode, black and width 5, which matches position 0 of
		// the width group in selectPenWidth.
		this.drawView.penPaint.setXfermode(null);
		this.drawView.penPaint.setColor(Color.BLACK);
		this.drawView.penPaint.setStrokeWidth(5.0f);
		this.quitButton = (SyncDesktopFoldButton) view.findViewById(R.id.iv_sync_desktop_quit);
		this.quitButton.setOnClickListener(this);
		this.foldButton = (SyncDesktopFoldButton) view.findViewById(R.id.ib_sync_desktop_fold);
		this.foldButton.setOnClickListener(this);
		this.unfoldPanel = (GridLayout) view.findViewById(R.id.gl_sync_desktop_unfold);
		this.unfoldPanel.setVisibility(View.GONE);
		this.unfoldButton = (ImageView) view.findViewById(R.id.iv_sync_desktop_unfold);
		this.unfoldButton.setOnClickListener(this);
		this.screenshotButton = (ImageView) view.findViewById(R.id.iv_sync_desktop_screenshot);
		this.screenshotButton.setOnClickListener(this);
		this.backButton = (ImageView) view.findViewById(R.id.iv_sync_desktop_back);
		this.backButton.setOnClickListener(this);
		this.writeButton = (ImageView) view.findViewById(R.id.iv_sync_desktop_write);
		// With annotation off, the write button is hidden but still gets its listener.
		if (!FunctionActivity.annotationEnabled) {
			writeButton.setVisibility(View.GONE);
		}
		this.writeButton.setOnClickListener(this);
		this.voiceButton = (ImageView) view.findViewById(R.id.iv_sync_desktop_voice);
		this.voiceButton.setOnClickListener(this);
		this.keyboardButton = (ImageView) view.findViewById(R.id.iv_sync_desktop_keyboard);
		this.keyboardButton.setOnClickListener(this);
		this.touchButton = (ImageView) view.findViewById(R.id.iv_sync_desktop_touch);
		// The touch button is hidden for media type 16; every other type keeps it visible.
		if(DisplayApplication.mediaType == 16) {
			touchButton.setVisibility(View.GONE);
		}
		this.touchButton.setOnClickListener(this);
		// Toggle flags restart false with each new view because getInstance reuses the fragment.
		// touchEnabled and touchPromptShown are not reset, so the touch state carries over.
		this.screenshotMode = false;
		this.cutScreenEnabled = false;
		this.writeEnabled = false;
		this.voiceEnabled = false;
		this.keyboardEnabled = false;
		this.volumePanelVisible = false;
		this.drawing = false;
		if (touchEnabled)
			this.touchButton.setBackgroundColor(getResources().getColor(R.color.synchronize_desktop_button_select_background));
		else
			this.touchButton.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));

		this.volumePanel = (LinearLayout) view.findViewById(R.id.ll_sync_desktop_volume_control);
		this.volumePanel.setVisibility(View.GONE);
		this.volumeAddButton = (ImageButton) view.findViewById(R.id.ib_sync_desktop_volume_control_add);
		this.volumeAddButton.setOnClickListener(this);
		this.volumeMuteButton = (ImageButton) view.findViewById(R.id.ib_sync_desktop_volume_control_mute);
		this.volumeMuteButton.setOnClickListener(this);
		this.volumeSubButton = (ImageButton) view.findViewById(R.id.ib_sync_desktop_volume_control_sub);
		this.volumeSubButton.setOnClickListener(this);
		this.writeStylePanel = (GridLayout) view.findViewById(R.id.gl_sync_desktop_write_style);
		this.writeStylePanel.setVisibility(View.GONE);
		this.eraserButton = (ImageButton) view.findViewById(R.id.ib_sync_desktop_write_eraser);
		this.eraserButton.setOnClickListener(this);
		this.writeBondGroup = (RadioGroup) view.findViewById(R.id.rg_sync_desktop_write_bond);
		// Changing pen width leaves eraser mode: it clears eraserMode, the eraser highlight,
		// DrawView.erasing and the xfermode. A stroke width of 150, which is none of
		// selectPenWidth's widths, gets DrawView.defaultColor back; the new width then comes from
		// the checked child.
		this.writeBondGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SynchronizeDesktopFragment.this.eraserMode = 0;
				SynchronizeDesktopFragment.this.eraserButton.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_uncheck);
				DrawView.erasing = false;
				SynchronizeDesktopFragment.this.drawView.penPaint.setXfermode(null);
				if (SynchronizeDesktopFragment.this.drawView.penPaint.getStrokeWidth() == 150.0f)
					SynchronizeDesktopFragment.this.drawView.penPaint.setColor(DrawView.defaultColor);
				// Uses the checked button's position among the group's children, not checkedId, so
				// layout order decides the width. For example, the third child gives index 2 and
				// width 20, and the loop stops at the first checked child.
				for (int i = 0; i < SynchronizeDesktopFragment.this.writeBondGroup.getChildCount(); i++) {
					RadioButton radioButton = (RadioButton) group.getChildAt(i);
					if (radioButton.isChecked()) {
						SynchronizeDesktopFragment.this.selectPenWidth(i);
						return;
					}
				}
			}
		});
		this.writeColorGroup = (RadioGroup) view.findViewById(R.id.rg_sync_desktop_write_color);
		// Mirrors the width listener: the same eraser reset, but a stroke width of 150 is replaced
		// with DrawView.defaultStrokeWidth, and the checked child's position picks the colour
		// through selectPenColor.
		this.writeColorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SynchronizeDesktopFragment.this.eraserMode = 0;
				SynchronizeDesktopFragment.this.eraserButton.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_uncheck);
				DrawView.erasing = false;
				SynchronizeDesktopFragment.this.drawView.penPaint.setXfermode(null);
				if (SynchronizeDesktopFragment.this.drawView.penPaint.getStrokeWidth() == 150.0f)
					SynchronizeDesktopFragment.this.drawView.penPaint.setStrokeWidth(DrawView.defaultStrokeWidth);
				for (int i = 0; i < SynchronizeDesktopFragment.this.writeColorGroup.getChildCount(); i++) {
					RadioButton radioButton = (RadioButton) group.getChildAt(i);
					if (radioButton.isChecked()) {
						SynchronizeDesktopFragment.this.selectPenColor(i);
						return;
					}
				}
			}
		});
		this.textureContainer = (FrameLayout) view.findViewById(R.id.fl_texture_view);
		this.mirrorTextureView = (TextureView) view.findViewById(R.id.textureview_sync_desktop);
		// A new decoder is opened on each surface the view creates. onSurfaceTextureDestroyed
		// releases the decoder and Surface and returns true so the view releases the
		// SurfaceTexture.
		this.mirrorTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// These static sizes are what the touch listener reports, so touches are mapped
				// against the surface rather than the container.
				SynchronizeDesktopFragment.textureWidth = width;
				SynchronizeDesktopFragment.textureHeight = height;
				SynchronizeDesktopFragment.this.surface = new Surface(surface);
				SynchronizeDesktopFragment.this.decoder = new SoftDecoderWrapper();
				// The decoder renders into a Surface wrapping this SurfaceTexture and is opened
				// with the device UDN; onFrame skips frames until this field is set.
				SynchronizeDesktopFragment.this.decoder.openDecoder(
						SynchronizeDesktopFragment.this.surface,
						SynchronizeDesktopFragment.this.activity.getDeviceUdn());
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				// Keeps the touch mapping size in step when the view is resized, for example after
				// onFrame requests a new orientation.
				SynchronizeDesktopFragment.textureWidth = width;
				SynchronizeDesktopFragment.textureHeight = height;
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// The field is nulled before release so onFrame, which checks it, stops feeding
				// this decoder. A decoder already released and nulled by quit or the back key is
				// skipped here.
				SoftDecoderWrapper oldDecoder = SynchronizeDesktopFragment.this.decoder;
				SynchronizeDesktopFragment.this.decoder = null;
				if (oldDecoder != null) {
					oldDecoder.releaseDecoder();
				}
				if (SynchronizeDesktopFragment.this.surface != null) {
					SynchronizeDesktopFragment.this.surface.release();
					SynchronizeDesktopFragment.this.surface = null;
				}
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {

			}
		});
		// Shared touch client. It needs the context and the box's address (the device UDN) before
		// onViewTouched is used.
		this.inputController = TouchRemoteClientServiceProxy.getInstance();
		this.inputController.init(this.context);
		String deviceUdn = this.activity.getDeviceUdn();
		this.inputController.startServer(this.activity.getDeviceUdn());
		ScreenUtil.hideNavigation(getContext());
		ScreenUtil.setFullScreen(getContext());

		// Every event is consumed by returning true, so nothing under the container receives
		// touches. Single-pointer events go to the touch client with the current surface size, and
		// the per-action switch adds nothing.
		this.textureContainer.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// multi-touch gestures are swallowed and not forwarded
				if (event.getPointerCount() > 1) {
					return true;
				}
				SynchronizeDesktopFragment.this.inputController.onViewTouched(event,
						SynchronizeDesktopFragment.textureWidth, SynchronizeDesktopFragment.textureHeight,
						SynchronizeDesktopFragment.textureWidth, SynchronizeDesktopFragment.textureHeight);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						break;
					case MotionEvent.ACTION_MOVE:

						break;
					case MotionEvent.ACTION_UP:

						break;
				}
				return true;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		openControlConnection();
		setupKeyListener();
	}
	/**
	 * Only ACTION_DOWN of the back key is consumed; every other key, and the back key's UP event,
	 * return false and pass on.
	 */
	public final void setupKeyListener() {
		// 获取焦点，使 View 可以接收事件
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							// Shutdown order: stop drawing and disconnect the annotation socket if
							// one was made, pause the session only while annotating, end and
							// resume the session, release the decoder, show the system bars,
							// release the wake lock, remove the fragment, then unlock orientation
							// and show the main layout. The quit button repeats this order.
							DrawView.running = false;
							if(writeSession != null){
								SocketClient.disconnect();
							}
							if (SynchronizeDesktopFragment.this.drawing) {
								SynchronizeDesktopFragment.this.mirrorClient.pauseSession();
							}
							SynchronizeDesktopFragment.this.mirrorClient.endSession();
							SynchronizeDesktopFragment.this.mirrorClient.resumeSession();

							// Released and nulled here, so when the surface is later destroyed its
							// listener finds no decoder and only releases the Surface.
							SynchronizeDesktopFragment.this.decoder.releaseDecoder();
							SynchronizeDesktopFragment.this.decoder = null;

							SynchronizeDesktopFragment.this.getActivity().getWindow().
									getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
							SynchronizeDesktopFragment.wakeLock.release();
							SynchronizeDesktopFragment.this.activity.removeFragment(SynchronizeDesktopFragment.instance);

							getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
							SynchronizeDesktopFragment.this.activity.isMirroring = false;
							SynchronizeDesktopFragment.this.activity.mainLayout
									.setVisibility(View.VISIBLE);
							// Returning true keeps the activity from also handling this back
							// press.
							return true;
					}
				}
				return false;
			}
		});
	}

	public final void scanMediaFile(@NonNull Activity activity, @NonNull File savedFile) {
		// Broadcasts a media-scan request for the file's Uri so the saved image gets indexed for
		// the gallery.
		Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		scanIntent.setData(Uri.fromFile(savedFile));
			activity.sendBroadcast(scanIntent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The callback is installed before startRecording so it is in place when frames arrive.
		// Each frame bumps frameCount, and frames are decoded only while a decoder exists, between
		// surface creation and release.
		this.mirrorClient.setMediaCallback(new StreamCallback() {
			@Override
			public void onFrame(VideoFrame frame) {
				SynchronizeDesktopFragment.this.frameCount++;

				if (SynchronizeDesktopFragment.this.decoder != null) {
					// NAL unit type 7 is an SPS carrying the stream's dimensions
					if ((frame.data[4] & 0x1f) == 7) {
						int[] iWidthHeight = new int[2];
						SpsParser.parseSPS(frame.data, iWidthHeight);
						// Compares iWidthHeight[0] with [1]: for example, 1920 against 1080 locks
						// landscape, while 1080 against 1920, or equal values, lock portrait.
						if (iWidthHeight[0] > iWidthHeight[1]) {
							SynchronizeDesktopFragment.this.activity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						} else {
							SynchronizeDesktopFragment.this.activity
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						}
					}
					// Every frame, whether SPS or not, is passed from offset 0 with frame.length
					// rather than the array size.
					SynchronizeDesktopFragment.this.decoder.decodeStream(frame.data, 0, frame.length);
				}
			}
		});
		this.mirrorClient.startRecording();
	}

	public final void takeScreenshot() {
		// Only one capture runs at a time: a tap while capturing is true returns at once. Every
		// later exit must clear the flag, or screenshots stay blocked.
		if (!this.capturing.compareAndSet(false, true)) {
			return;
		}
		Activity activity = getActivity();
		// With no activity or a detached fragment, no save task will run, so the flag is cleared
		// here before leaving.
		if (activity == null || !isAdded()) {
			capturing.set(false);
			return;
		}
		if (screenshotButton != null) {
			screenshotButton.setEnabled(false);
		}
		// Finds the mirror TextureView by id through the window's decor view instead of using the
		// mirrorTextureView field.
		TextureView textureView = (TextureView) activity.getWindow().getDecorView().findViewById(R.id.textureview_sync_desktop);
		Bitmap result = captureMirrorBitmap(textureView);
		if (result == null) {
			resetCaptureState(activity, false);
			Toast.makeText(activity, getString(R.string.toast_sync_desktop_cut_screen_fail_label_text), Toast.LENGTH_SHORT).show();
			return;
		}
		// The preview dialog is shown first on the UI thread, then the same bitmap is saved on the
		// executor. ScreenshotSaveTask and ScreenshotResultRunnable later end the capture through
		// finishCaptureFor.
		showCutScreenDialog(activity, result);
		getExecutor().execute(new ScreenshotSaveTask(this, result, activity));
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Nullable
	public final File saveScreenshotFile(@Nullable Bitmap bitmap) {
		// A null or recycled bitmap cannot be compressed, so it returns null, the failure value
		// callers check for.
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		// The target is a subfolder of DCIM on external storage. The folder is created if missing,
		// and a failed mkdirs returns null.
		final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM";
		Log.d("DemoTest", "截屏路径="+storageDir);
		final File dir = new File(storageDir, "QuickShareScreenshots");
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e("SynchronizeDesktop", "mkdirs failed: " + dir.getAbsolutePath());
			return null;
		}

		// The file name is the current time as yyyyMMdd_HHmmss plus .jpg; Locale.US keeps the
		// digits ASCII whatever the device language.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File imageFile = new File(dir, timeStamp + ".jpg");

		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(imageFile);
			// compress returns false on failure. A false result or an empty file deletes the file
			// and returns null, so a file is only returned after compress reported success and
			// bytes were written.
			boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
			outputStream.flush();
			if (!compressed || imageFile.length() <= 0L) {
				//noinspection ResultOfMethodCallIgnored
				imageFile.delete();
				return null;
			}
			return imageFile;
		} catch (IOException e) {
			Log.e("SynchronizeDesktop", "saveScreenshotFile failed", e);
			//noinspection ResultOfMethodCallIgnored
			imageFile.delete();
			return null;
		} finally {
			// The stream is closed on every path; a failure to close is printed but does not
			// change the returned value.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
		}
	}

	/**
	 * Saves and reports synchronously on the calling thread. Unlike the executor path, it does not
	 * touch the capture flag, the button or the preview dialog, and it returns silently if the
	 * fragment has no activity.
	 */
	public void showScreenshotResult(Bitmap bitmap) {
		File savedFile = saveScreenshotFile(bitmap);
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (savedFile != null) {
			scanMediaFile(activity, savedFile);
			Toast.makeText(activity, getString(R.string.toast_sync_desktop_cut_screen_save_label_text),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, getString(R.string.toast_sync_desktop_cut_screen_fail_label_text),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps the width group's child position to a stroke width: 0 gives 5, 1 gives 10 and 2 gives
	 * 20, each with a toast; other positions change nothing. The width is also stored in
	 * DrawView.defaultStrokeWidth so the colour listener can restore it.
	 */
	public void selectPenWidth(int id) {
		switch (id) {
			case WRITE_MODE_NONE: {
				Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_small, Toast.LENGTH_SHORT)
						.show();
				this.drawView.penPaint.setStrokeWidth(5.0f);
				DrawView.defaultStrokeWidth = 5;
				break;
			}
			case WRITE_MODE_MIDDLE: {
				Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_middle, Toast.LENGTH_SHORT)
						.show();
				this.drawView.penPaint.setStrokeWidth(10.0f);
				DrawView.defaultStrokeWidth = 10;
				break;
			}
			case WRITE_MODE_BIG: {
				Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_big, Toast.LENGTH_SHORT)
						.show();
				this.drawView.penPaint.setStrokeWidth(20.0f);
				DrawView.defaultStrokeWidth = 20;
				break;
			}
		}
	}

	/**
	 * Maps the colour group's child position: 0 red, 1 green, 2 blue, 3 black. The colour is also
	 * saved in DrawView.defaultColor for restoring after a 150 stroke width; other positions
	 * change nothing.
	 */
	public void selectPenColor(int id) {
		switch (id) {
			case WRITE_MODE_NONE: {
				Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_red, Toast.LENGTH_SHORT)
						.show();
				this.drawView.penPaint.setColor(Color.RED);
				DrawView.defaultColor = Color.RED;
				break;
			}
			case WRITE_MODE_MIDDLE: {
				Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_green, Toast.LENGTH_SHORT)
						.show();
				this.drawView.penPaint.setColor(Color.GREEN);
				DrawView.defaultColor = Color.GREEN;
				break;
			}
			case WRITE_MODE_BIG: {
				Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_blue, Toast.LENGTH_SHORT)
						.show();
				this.drawView.penPaint.setColor(Color.BLUE);
				DrawView.defaultColor = Color.BLUE;
				break;
			}
			case WRITE_MODE_BLACK: {
				Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_black, Toast.LENGTH_SHORT)
						.show();
				this.drawView.penPaint.setColor(Color.BLACK);
				DrawView.defaultColor = Color.BLACK;
				break;
			}
		}
	}

	/**
	 * Only one preview exists at a time: cancelScreenshotTimers first removes any earlier dialog
	 * and timer.
	 */
	public final void showCutScreenDialog(@NonNull Activity activity, @NonNull Bitmap bitmap) {
		cancelScreenshotTimers();
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		View dialogView = View.inflate(activity, R.layout.custom_view_show_cut_screen_dialog, null);
		((android.widget.ImageView) dialogView.findViewById(R.id.show_cut_screen_img))
				.setImageBitmap(bitmap);
		dialog.setView(dialogView);

		Window dialogWindow = dialog.getWindow();
		if (dialogWindow != null) {
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
			Display display = dialogWindow.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			// The dialog height is 80% of the display height, truncated; a 2400-pixel display
			// gives 1920.
			params.height = (int) (display.getHeight() * 0.8);
			params.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(params);
		}
		dialog.setCancelable(true);
		// Clears the field only while it still names this dialog, so dismissing an old preview
		// does not forget a newer one.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (SynchronizeDesktopFragment.this.screenshotDialog == dialogInterface) {
					SynchronizeDesktopFragment.this.screenshotDialog = null;
				}
			}
		});
		screenshotDialog = dialog;
		dialog.show();

		// Auto-dismiss after 1500 ms. Timer runs its task on its own thread, so the dismiss is
		// posted to the UI thread and happens only if this dialog is still current and showing; a
		// detached fragment skips it.
		dismissTimer = new Timer();
		dismissTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Activity currentActivity = getActivity();
				if (currentActivity == null) {
					return;
				}
				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (SynchronizeDesktopFragment.this.screenshotDialog == dialog
								&& dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		}, 1500);
	}

	/**
	 * Does what the write button does: clears the other toggles and highlights, flips
	 * writeEnabled, then stops annotation if drawing or otherwise tries to start it.
	 */
	public void resetToolbar() {
		this.screenshotMode = false;
		this.cutScreenEnabled = false;
		this.voiceEnabled = false;
		this.keyboardEnabled = false;
		this.screenshotButton
				.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
		this.backButton
				.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
		this.voiceButton
		.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
this.keyboardButton
		.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
		if (this.touchEnabled)
			this.touchButton
					.setBackgroundColor(getResources().getColor(R.color.synchronize_desktop_button_select_background));
		else
			this.touchButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
		this.writeEnabled = !this.writeEnabled;
		if (writeEnabled)
			this.writeButton.setBackgroundColor(
					getResources().getColor(R.color.synchronize_desktop_button_select_background));
		else
			this.writeButton.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
		this.eraserButton
				.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_uncheck);
		this.drawView.resetState();
		this.eraserMode = 0;
		if (this.volumePanelVisible) {
			this.volumePanel.setVisibility(View.GONE);
			this.volumePanelVisible = false;
		}
		// Stopping annotation: stop DrawView, disconnect the socket, pause the session, hand touch
		// forwarding back, then clear and hide the canvas and the style panel.
		if (this.drawing) {
			DrawView.running = false;
			SocketClient.disconnect();
			this.mirrorClient.pauseSession();
			this.inputController.setTouchEnabled(true);
			 this.drawView.clearCanvas();
			this.drawView.setVisibility(View.GONE);
			this.writeStylePanel.setVisibility(View.GONE);
			this.drawing = false;
		} else {
			DrawView.running = true;
			this.drawView.startReceiving();
			DrawView.erasing = false;
			// The socket is opened on a new thread, and writeSession is filled in only once the
			// constructor returns; an IOException is printed and leaves the field unchanged.
			new Thread() {
				@Override
				public void run() {
					try {
						writeSession = new SocketClient(DisplayApplication.connectedDeviceName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			// Session state is read right after the socket thread starts. Values 1, 2 and 3 each
			// show their own toast and undo the start; any other value turns touch forwarding off,
			// shows the canvas and style panel, and sets drawing.
			this.responseCode = this.mirrorClient.getSessionState();
			Log.e("SDFragment", "responseCode:" + responseCode);
			if (responseCode == 1) {
				Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_failed_exceed_maximum_count,
						Toast.LENGTH_SHORT).show();
				SocketClient.disconnect();
				this.mirrorClient.pauseSession();
				this.inputController.setTouchEnabled(true);
				DrawView.running = false;
				this.drawView.clearCanvas();
				this.drawView.setVisibility(View.GONE);
				this.writeStylePanel.setVisibility(View.GONE);
				this.writeButton
						.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
				this.drawing = false;
				this.writeEnabled = false;
			} else if (responseCode == 2) {
				Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_failed_not_support,
						Toast.LENGTH_SHORT).show();
				SocketClient.disconnect();
				this.mirrorClient.pauseSession();
				this.inputController.setTouchEnabled(true);
				DrawView.running = false;
				this.drawView.clearCanvas();
				this.drawView.setVisibility(View.GONE);
				this.writeStylePanel.setVisibility(View.GONE);
				this.writeButton
						.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
				this.drawing = false;
				this.writeEnabled = false;
			} else if (responseCode == 3) {
				Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_failed_wait_confirm,
						Toast.LENGTH_SHORT).show();
				SocketClient.disconnect();
				this.mirrorClient.pauseSession();
				this.inputController.setTouchEnabled(true);
				DrawView.running = false;
				this.drawView.clearCanvas();
				this.drawView.setVisibility(View.GONE);
				this.writeStylePanel.setVisibility(View.GONE);
				this.writeButton
						.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
				this.drawing = false;
				this.writeEnabled = false;
			} else {
				this.inputController.setTouchEnabled(false);
				this.drawView.setVisibility(View.VISIBLE);
				// A stroke width of 150 is not one of the pen widths, so the saved colour and
				// width are put back before drawing.
				if (this.drawView.penPaint.getStrokeWidth() == 150.0f) {
					this.drawView.penPaint.setColor(DrawView.defaultColor);
					this.drawView.penPaint.setStrokeWidth(DrawView.defaultStrokeWidth);
				}
				this.writeStylePanel.setVisibility(View.VISIBLE);
				this.drawing = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Quit resets the eraser, then runs the back key's shutdown in the same order, releasing
		// the decoder and wake lock and handing the screen back to the main layout.
		if (v.getId() == R.id.iv_sync_desktop_quit) {
			String stats = String.valueOf(this.frameCount);
			this.eraserButton.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_uncheck);
			this.drawView.resetState();
			this.eraserMode = 0;
			DrawView.running = false;
			if(writeSession != null){
				SocketClient.disconnect();
			}
			if (this.drawing) {
				this.mirrorClient.pauseSession();
			}
			this.mirrorClient.endSession();
			this.mirrorClient.resumeSession();

			this.decoder.releaseDecoder();
			this.decoder = null;

			this.getActivity().getWindow().
					getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			wakeLock.release();
			this.activity.removeFragment(instance);

			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			this.activity.isMirroring = false;
			this.activity.mainLayout
					.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.ib_sync_desktop_fold) {
			// Fold resets and clears the drawing, then swaps the fold button for the full toolbar
			// panel.
			this.eraserButton.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_uncheck);
			this.drawView.resetState();
			this.eraserMode = 0;
			this.drawView.clearCanvas();
			this.foldButton.setVisibility(View.GONE);
			this.unfoldPanel.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.iv_sync_desktop_unfold) {
			// Unfold collapses the toolbar: every toggle except touch goes false and loses its
			// highlight, the volume panel closes, and any annotation stops before the panel is
			// hidden and the fold button shown again.
			this.screenshotMode = false;
			this.cutScreenEnabled = false;
			this.writeEnabled = false;
			this.voiceEnabled = false;
			this.keyboardEnabled = false;
			this.screenshotButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.backButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.writeButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.voiceButton
			.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
	this.keyboardButton
			.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			if (this.touchEnabled)
				this.touchButton
						.setBackgroundColor(getResources().getColor(R.color.synchronize_desktop_button_select_background));
			else
				this.touchButton
						.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.eraserButton
					.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_uncheck);
			this.drawView.resetState();
			this.eraserMode = 0;
			if (this.volumePanelVisible) {
				this.volumePanel.setVisibility(View.GONE);
				this.volumePanelVisible = false;
			}
			if (this.drawing) {
				DrawView.running = false;
				SocketClient.disconnect();
				this.mirrorClient.pauseSession();
				this.inputController.setTouchEnabled(true);
				this.drawView.clearCanvas();
				this.drawView.setVisibility(View.GONE);
				this.writeStylePanel.setVisibility(View.GONE);
				this.drawing = false;
			}
			this.unfoldPanel.setVisibility(View.GONE);
			this.foldButton.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.iv_sync_desktop_screenshot) {
			// Flips screenshotMode and resets the eraser, then takeScreenshot does the capture;
			// unlike the other buttons, it leaves annotation and highlights untouched.
			this.screenshotMode = !this.screenshotMode;
			this.eraserButton.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_uncheck);
			this.drawView.resetState();
			this.eraserMode = 0;
			takeScreenshot();
		} else if (v.getId() == R.id.iv_sync_desktop_back) {
			// The back button clears the other toggles and highlights, sends a control event over
			// the control connection, then closes the volume panel and stops annotation if it is
			// running.
			this.screenshotMode = false;
			this.voiceEnabled = false;
			this.keyboardEnabled = false;
			this.writeEnabled = false;
			this.screenshotButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.writeButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.voiceButton
			.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.keyboardButton
			.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			if (this.touchEnabled)
				this.touchButton
						.setBackgroundColor(getResources().getColor(R.color.synchronize_desktop_button_select_background));
			else
				this.touchButton
						.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.eraserButton
					.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_uncheck);
			this.drawView.resetState();
			this.eraserMode = 0;
			connectionManager.sendControlEventCmd(4);
			if (this.volumePanelVisible) {
				this.volumePanel.setVisibility(View.GONE);
				this.volumePanelVisible = false;
			}
			if (this.drawing) {
				DrawView.running = false;
				SocketClient.disconnect();
				this.mirrorClient.pauseSession();
				this.inputController.setTouchEnabled(true);
				this.drawView.clearCanvas();
				this.drawView.setVisibility(View.GONE);
				this.writeStylePanel.setVisibility(View.GONE);
				this.drawing = false;
			}
		} else if (v.getId() == R.id.iv_sync_desktop_write) {
			this.screenshotMode = false;
			this.cutScreenEnabled = false;
			this.voiceEnabled = false;
			this.keyboardEnabled = false;
			this.screenshotButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.backButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.voiceButton
			.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
	this.keyboardButton
			.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			if (this.touchEnabled)
				this.touchButton
						.setBackgroundColor(getResources().getColor(R.color.synchronize_desktop_button_select_background));
			else
				this.touchButton
						.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			// writeEnabled and its highlight are flipped here, but whether annotation starts or
			// stops below depends on drawing, not on this flag.
			this.writeEnabled = !this.writeEnabled;
			if (this.writeEnabled)
				this.writeButton.setBackgroundColor(
						getResources().getColor(R.color.synchronize_desktop_button_select_background));
			else
				this.writeButton.setBackgroundColor(
						getResources().getColor(R.color.businessIronBlack));
			this.eraserButton
					.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_uncheck);
			this.drawView.resetState();
			this.eraserMode = 0;
			if (this.volumePanelVisible) {
				this.volumePanel.setVisibility(View.GONE);
				this.volumePanelVisible = false;
			}
			if (this.drawing) {
				DrawView.running = false;
				SocketClient.disconnect();
				this.mirrorClient.pauseSession();
				this.inputController.setTouchEnabled(true);
				this.drawView.clearCanvas();
				this.drawView.setVisibility(View.GONE);
				this.writeStylePanel.setVisibility(View.GONE);
				this.drawing = false;
			} else {
				DrawView.running = true;
				this.drawView.startReceiving();
				DrawView.erasing = false;
				new Thread() {
					@Override
					public void run() {
						try {
							writeSession = new SocketClient(DisplayApplication.connectedDeviceName);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
				this.responseCode = this.mirrorClient.getSessionState();
				Log.e("SDFragment", "responseCode:" + responseCode);
				if (responseCode == 1) {
					Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_failed_exceed_maximum_count,
							Toast.LENGTH_SHORT).show();
					SocketClient.disconnect();
					this.mirrorClient.pauseSession();
					this.inputController.setTouchEnabled(true);
					DrawView.running = false;
					this.drawView.clearCanvas();
					this.drawView.setVisibility(View.GONE);
					this.writeStylePanel.setVisibility(View.GONE);
					this.writeButton
							.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
					this.drawing = false;
					this.writeEnabled = false;
				} else if (responseCode == 2) {
					Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_failed_not_support,
							Toast.LENGTH_SHORT).show();
					SocketClient.disconnect();
					this.mirrorClient.pauseSession();
					this.inputController.setTouchEnabled(true);
					DrawView.running = false;
					this.drawView.clearCanvas();
					this.drawView.setVisibility(View.GONE);
					this.writeStylePanel.setVisibility(View.GONE);
					this.writeButton
							.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
					this.drawing = false;
					this.writeEnabled = false;
				} else if (responseCode == 3) {
					Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_failed_wait_confirm,
							Toast.LENGTH_SHORT).show();
					SocketClient.disconnect();
					this.mirrorClient.pauseSession();
					this.inputController.setTouchEnabled(true);
					DrawView.running = false;
					this.drawView.clearCanvas();
					this.drawView.setVisibility(View.GONE);
					this.writeStylePanel.setVisibility(View.GONE);
					this.writeButton
							.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
					this.drawing = false;
					this.writeEnabled = false;
				} else {
					this.inputController.setTouchEnabled(false);
					this.drawView.setVisibility(View.VISIBLE);
					if (this.drawView.penPaint.getStrokeWidth() == 150.0f) {
						this.drawView.penPaint.setColor(DrawView.defaultColor);
						this.drawView.penPaint.setStrokeWidth(DrawView.defaultStrokeWidth);
					}
					this.writeStylePanel.setVisibility(View.VISIBLE);
					this.drawing = true;
				}
			}
		} else if (v.getId() == R.id.ib_sync_desktop_write_eraser) {
			// The eraser toggles between mode 1 (DrawView.enableEraser, checked background) and
			// mode 0 (DrawView.resetState); any other eraserMode value does nothing.
			if(this.eraserMode == 1) {
				Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_no_eraser,
						Toast.LENGTH_SHORT).show();
				this.eraserButton.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_uncheck);
				this.drawView.resetState();
				this.eraserMode = 0;
			} else if(this.eraserMode == 0) {
				Toast.makeText(getActivity(), R.string.toast_sync_desktop_write_eraser,
						Toast.LENGTH_SHORT).show();
				this.eraserButton.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_checked);
				this.drawView.enableEraser();
				this.eraserMode = 1;
			}
		} else if (v.getId() == R.id.iv_sync_desktop_voice) {
			// Voice flips voiceEnabled and its highlight, shows or hides the volume panel
			// according to volumePanelVisible, and stops annotation if it is running.
			this.screenshotMode = false;
			this.cutScreenEnabled = false;
			this.writeEnabled = false;
			this.keyboardEnabled = false;
			this.screenshotButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.backButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.writeButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.keyboardButton
			.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			if (this.touchEnabled)
				this.touchButton
						.setBackgroundColor(getResources().getColor(R.color.synchronize_desktop_button_select_background));
			else
				this.touchButton
						.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.voiceEnabled = !this.voiceEnabled;
			if (this.voiceEnabled)
				this.voiceButton.setBackgroundColor(
						getResources().getColor(R.color.synchronize_desktop_button_select_background));
			else
				this.voiceButton.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.eraserButton
					.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_uncheck);
			this.drawView.resetState();
			this.eraserMode = 0;
			if (this.volumePanelVisible) {
				this.volumePanel.setVisibility(View.GONE);
				this.volumePanelVisible = false;
			} else {
				this.volumePanel.setVisibility(View.VISIBLE);
				this.volumePanelVisible = true;
			}
			if (this.drawing) {
				DrawView.running = false;
				SocketClient.disconnect();
				this.mirrorClient.pauseSession();
				this.inputController.setTouchEnabled(true);
				this.drawView.clearCanvas();
				this.drawView.setVisibility(View.GONE);
				this.writeStylePanel.setVisibility(View.GONE);
				this.drawing = false;
			}
		} else if (v.getId() == R.id.ib_sync_desktop_volume_control_add) {
			// Each of the three volume buttons sends a fixed control event code over the control
			// connection and changes no local state.
			connectionManager.sendControlEventCmd(24);
		} else if (v.getId() == R.id.ib_sync_desktop_volume_control_mute) {
			connectionManager.sendControlEventCmd(164);
		} else if (v.getId() == R.id.ib_sync_desktop_volume_control_sub) {
			connectionManager.sendControlEventCmd(25);
		} else if (v.getId() == R.id.iv_sync_desktop_keyboard) {
			// Keyboard flips keyboardEnabled and its highlight, and shows the tips toast on every
			// press, whether turning on or off.
			this.screenshotMode = false;
			this.cutScreenEnabled = false;
			this.writeEnabled = false;
			this.voiceEnabled = false;
			this.screenshotButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.backButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.writeButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.voiceButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			if (this.touchEnabled)
				this.touchButton
						.setBackgroundColor(getResources().getColor(R.color.synchronize_desktop_button_select_background));
			else
				this.touchButton
						.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.keyboardEnabled = !this.keyboardEnabled;
			if (this.keyboardEnabled)
				this.keyboardButton.setBackgroundColor(
						getResources().getColor(R.color.synchronize_desktop_button_select_background));
			else
				this.keyboardButton.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			Toast.makeText(this.context,R.string.toast_sync_desktop_keyboard_tips_label_text,Toast.LENGTH_SHORT).show();
			this.eraserButton
					.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_uncheck);
			this.drawView.resetState();
			this.eraserMode = 0;
			if (this.volumePanelVisible) {
				this.volumePanel.setVisibility(View.GONE);
				this.volumePanelVisible = false;
			}
			if (this.drawing) {
				DrawView.running = false;
				SocketClient.disconnect();
				this.mirrorClient.pauseSession();
				this.inputController.setTouchEnabled(true);
				this.drawView.clearCanvas();
				this.drawView.setVisibility(View.GONE);
				this.writeStylePanel.setVisibility(View.GONE);
				this.drawing = false;
			}
		} else if (v.getId() == R.id.iv_sync_desktop_touch) {
			// Touch flips touchEnabled and its highlight. When it stops annotation it does not
			// re-enable forwarding itself; the touchPromptShown branch at the end sets forwarding
			// in both cases.
			this.screenshotMode = false;
			this.cutScreenEnabled = false;
			this.writeEnabled = false;
			this.voiceEnabled = false;
			this.keyboardEnabled = false;
			this.screenshotButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.backButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.writeButton
					.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.voiceButton
			.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
	this.keyboardButton
			.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.touchEnabled = !this.touchEnabled;
			if (this.touchEnabled)
				this.touchButton
						.setBackgroundColor(getResources().getColor(R.color.synchronize_desktop_button_select_background));
			else
				this.touchButton
						.setBackgroundColor(getResources().getColor(R.color.businessIronBlack));
			this.eraserButton
					.setBackgroundResource(R.drawable.ripple_sync_desktop_write_eraser_uncheck);
			this.drawView.resetState();
			this.eraserMode = 0;
			if (this.volumePanelVisible) {
				this.volumePanel.setVisibility(View.GONE);
				this.volumePanelVisible = false;
			}
			if (this.drawing) {
				DrawView.running = false;
				SocketClient.disconnect();
				this.mirrorClient.pauseSession();
				this.drawView.clearCanvas();
				this.drawView.setVisibility(View.GONE);
				this.writeStylePanel.setVisibility(View.GONE);
				this.drawing = false;
			}
			// touchPromptShown and touchEnabled both start true and only this button flips either,
			// so they stay in step: the first press removes the highlight, shows the off toast and
			// disables forwarding, and the next press restores all three.
			if(this.touchPromptShown) {Toast.makeText(this.activity, this.activity.getString(R.string.toast_sync_desktop_touch_flag_no_label_text), Toast.LENGTH_SHORT).show(); this.touchPromptShown = false; this.inputController.setTouchEnabled(false);}
			else {Toast.makeText(this.activity, this.activity.getString(R.string.toast_sync_desktop_touch_flag_yes_label_text), Toast.LENGTH_SHORT).show(); this.touchPromptShown = true; this.inputController.setTouchEnabled(true);}
		}
	}

}
