package com.rennovex.quickshare.phone.view.activity;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.andisplay.android.utils.AnDisplayConstants;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.netty.BroadcastControlClient;
import com.rennovex.quickshare.phone.controller.service.FloatAnnotationService;
import com.rennovex.quickshare.phone.controller.service.FloatFlagService;
import com.rennovex.quickshare.phone.controller.service.FunctionShareScreenService;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jupnp.android.AndroidUpnpService;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

import unnamed.BusEvent;
import unnamed.CastDialog;
import unnamed.CastState;
import unnamed.CastStateListener;
import unnamed.PermissionRequester;
import unnamed.RemoteControlFragment;
import unnamed.ControlEvent;
import unnamed.MicAecRecorder;
import unnamed.DeviceItem;
import unnamed.HostAddressProvider;
import unnamed.MediaServerBuilder;
import unnamed.ScreenShareController;
import unnamed.SynchronizeDesktopFragment;

/**
 * The screen after a box is chosen. It shows the box, holds the control link to it through
 * FunctionShareScreenService, answers the box's authentication, and shares the phone's screen
 * and sound once the MediaProjection grant is given.
 */
public class FunctionActivity extends BaseActivity implements View.OnClickListener, CastStateListener {
    public static final int REQUEST_MEDIA_PROJECTION = 1;

    public static boolean annotationEnabled;
    public static boolean cameraLaunched;
    /** The play-control channel to the chosen box, open while this screen is. */
    public static BroadcastControlClient nettyClient;

    public FunctionShareScreenService shareScreenService;
    public boolean isMirroring;
    public View mainLayout;
    private CastDialog shareTaskU3;
    private CastDialog authDialog;
    private CastDialog micDialog;
    private MicAecRecorder micRecorder;
    private Button shareButton;
    private CastState castState = CastState.NONE;
    private String deviceIp;
    private String deviceName;
    private String devicePassword;
    private String devicePinCode;
    private boolean deviceFromPin;

    public static CastDialog getShareTaskU3(FunctionActivity activity) {
        return activity.shareTaskU3;
    }

    public static void setShareTaskU3(FunctionActivity activity, CastDialog dialog) {
        activity.shareTaskU3 = dialog;
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            shareScreenService = ((FunctionShareScreenService.LocalBinder) binder).bindController(FunctionActivity.this);
            shareScreenService.setOnFullScreenStopListener(FunctionActivity.this::stopShare);
            shareScreenService.setOnNotificationSwitchListener(notificationSwitchListener);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            shareScreenService.setControllerSize(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
            shareScreenService.setControllerSink(shareListener);
            shareScreenService.setControllerEvent(FunctionActivity.this);
            shareScreenService.setControllerAddress(deviceIp);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            shareScreenService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        deviceIp = extras.getString("deviceIp", DisplayApplication.connectedDeviceName);
        deviceName = extras.getString("deviceName", deviceIp);
        devicePassword = extras.getString("devicePassword");
        devicePinCode = extras.getString("devicePinCode");
        deviceFromPin = extras.getBoolean("deviceFromPin");
        DisplayApplication.connectedDeviceName = deviceIp;
        annotationEnabled = DisplayApplication.projectionAnnotation;

        mainLayout = findViewById(R.id.rl_function_activity);
        ((TextView) findViewById(R.id.tv_function_device_name)).setText(deviceName);
        ((TextView) findViewById(R.id.tv_function_device_ip)).setText(deviceIp);
        shareButton = findViewById(R.id.btn_start_cast_screen);
        shareButton.setOnClickListener(this);
        findViewById(R.id.btn_function_side_bar).setOnClickListener(this);
        findViewById(R.id.btn_function_play_control).setOnClickListener(this);
        findViewById(R.id.btn_function_camera).setOnClickListener(this);
        findViewById(R.id.btn_function_desktop_sync).setOnClickListener(this);
        findViewById(R.id.btn_function_remote_control).setOnClickListener(this);
        findViewById(R.id.btn_function_microphone).setOnClickListener(this);
        ContextCompat.registerReceiver(this, keyReceiver, new IntentFilter("allinkcn.broadcaster.FUNCTIONKEYDOWN"),
                "com.rennovex.andisplay.safeBroadcastReceiver", null, ContextCompat.RECEIVER_NOT_EXPORTED);
        findViewById(R.id.btn_function_cast_photo).setOnClickListener(this);
        findViewById(R.id.btn_function_local_audio_and_video).setOnClickListener(this);
        findViewById(R.id.btn_function_document_presentation).setOnClickListener(this);
        EventBus.getDefault().register(this);
        bindService(new Intent(this, FunctionShareScreenService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, AndroidUpnpServiceImpl.class), upnpConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The UPnP service: the phone's media server (its library built in the background) joins it,
     * and the box's media renderer, the one whose descriptor is at the box's address, becomes the
     * renderer the photo, media and document screens play on.
     */
    private final ServiceConnection upnpConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof AndroidUpnpService)) {
                return;
            }
            DisplayApplication.upnpService = (AndroidUpnpService) binder;
            Registry registry = DisplayApplication.upnpService.getRegistry();
            try {
                HostAddressProvider server = HostAddressProvider.getInstance(FunctionActivity.this);
                registry.addDevice(server.getLocalDevice());
                MediaServerBuilder library = new MediaServerBuilder(getApplicationContext(), server);
                new Thread(() -> {
                    library.addVideos();
                    library.addAudios();
                    library.addImages();
                    library.addDocuments(getApplicationContext());
                }).start();
            } catch (ValidationException e) {
                Log.e("FunctionActivity", "no local media server", e);
            }
            registry.addListener(rendererListener);
            for (RemoteDevice device : registry.getRemoteDevices()) {
                rendererListener.remoteDeviceAdded(registry, device);
            }
            DisplayApplication.upnpService.getControlPoint().search();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DisplayApplication.upnpService = null;
        }
    };

    private final DefaultRegistryListener rendererListener = new DefaultRegistryListener() {
        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            if (device.getType().getType().equals("MediaRenderer") && device.getIdentity().getDescriptorURL().getHost().equals(deviceIp)) {
                DisplayApplication.selectedDevice = new DeviceItem(device);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_function_side_bar) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (v.getId() == R.id.btn_function_play_control) {
            // The play-control screens talk to the box over its channel, opened once the box is
            // joined.
            if (nettyClient != null) {
                startActivity(new Intent(this, PlayControlActivity.class));
            } else {
                Toast.makeText(this, getString(R.string.cast_screen_connecting_label_text), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btn_function_camera) {
            // The camera screen opens once the camera is allowed.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != 0) {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_MEDIA_PROJECTION);
            } else {
                startActivity(new Intent(this, CameraActivity.class));
            }
        } else if (v.getId() == R.id.btn_function_desktop_sync) {
            // The box's screen over this one until the fragment's quit or back removes it.
            isMirroring = true;
            mainLayout.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, SynchronizeDesktopFragment.getInstance()).commit();
        } else if (v.getId() == R.id.btn_function_remote_control) {
            // The pad sends on the box's command channel; back closes it.
            if (!ConnectionManager.getInstance().isConnected()) {
                ConnectionManager.getInstance().connect(deviceIp, SynchronizeDesktopFragment.PORT, null);
            }
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, RemoteControlFragment.getInstance()).addToBackStack(null).commit();
        } else if (v.getId() == R.id.btn_function_microphone) {
            openMicrophone();
        } else if (v.getId() == R.id.btn_function_cast_photo) {
            startActivity(new Intent(this, PhotoActivity.class));
        } else if (v.getId() == R.id.btn_function_local_audio_and_video) {
            startActivity(new Intent(this, AudioAndVideoActivity.class));
        } else if (v.getId() == R.id.btn_function_document_presentation) {
            startActivity(new Intent(this, DocumentPresentationActivity.class));
        } else if (castState == CastState.SHARING) {
            stopShare();
        } else if (castState == CastState.CONNECTED) {
            // Sound is shared with the screen only when recording is allowed.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != 0) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MEDIA_PROJECTION);
            }
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
        } else {
            Toast.makeText(this, getString(R.string.cast_screen_connecting_label_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The grant goes to the service as "code" and "data"; it posts its notification, takes the
     * projection and asks the box to show the phone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDIA_PROJECTION && resultCode == RESULT_OK) {
            // The first notification shows the switch on instead of flipping it.
            FunctionShareScreenService.notificationSwitchRequested = true;
            Intent intent = new Intent(this, FunctionShareScreenService.class);
            intent.putExtra("code", resultCode);
            intent.putExtra("data", data);
            ContextCompat.startForegroundService(this, intent);
        }
    }

    public void stopShare() {
        if (shareScreenService == null) {
            return;
        }
        shareScreenService.stopShareScreen();
        shareScreenService.stopRecording2();
        shareScreenService.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    @Override
    public void onStateChanged(CastState state) {
        runOnUiThread(() -> {
            castState = state;
            if (state == CastState.CONNECTED && nettyClient == null) {
                startPlayControl();
            }
            if ((state == CastState.SHARING) != DisplayApplication.isSharing) {
                showOverlays(state == CastState.SHARING);
            }
            DisplayApplication.isSharing = state == CastState.SHARING;
            // The camera screen shows whether it is shared.
            if (cameraLaunched) EventBus.getDefault().post(new BusEvent(state == CastState.SHARING ? 708 : 709));
            shareButton.setText(state == CastState.SHARING ? R.string.finish_cast_screen_label_text : R.string.start_cast_screen_label_text);
            if (state == CastState.TIME_OUT) {
                onBoxLost();
            }
        });
    }

    /**
     * The control link failed or went silent: the app says so and goes back to the start screen.
     */
    private void onBoxLost() {
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, getString(R.string.toast_server_connection_disconnect_label_text), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Opens the play-control channel to the box; its connection states go out as BusEvents, which
     * the play-control screens follow (200 and 206 close them).
     */
    private void startPlayControl() {
        nettyClient = new BroadcastControlClient(deviceIp, AnDisplayConstants.PLAY_CONTROL_PORT);
        nettyClient.registerHandler(new Handler(Looper.getMainLooper(), msg -> {
            EventBus.getDefault().post(new BusEvent(msg.what, msg.obj));
            return true;
        }));
        nettyClient.startClient();
    }

    private void authenticate() {
        if (deviceFromPin && devicePinCode != null && !devicePinCode.isEmpty()) {
            shareScreenService.setControllerHost(devicePinCode);
        } else if (devicePassword != null && !devicePassword.isEmpty()) {
            shareScreenService.sendCommand(devicePassword);
        } else {
            askForCode();
        }
    }

    private void askForCode() {
        authDialog = new CastDialog(CastDialog.SUBTYPE_EDIT, this,
                getString(R.string.input_authentication_title),
                getString(R.string.input_authentication_hints), v -> {
            EditText editText = authDialog.findViewById(R.id.authentication_input_edit);
            authDialog.dismiss();
            shareScreenService.sendCommand(editText.getText().toString());
        }, null, getString(R.string.confirm_btn_title), getString(R.string.cancel_btn_title), false);
        authDialog.consumeBackKey();
        authDialog.setCanceledOnTouchOutside(false);
        authDialog.show();
    }

    private void onAuthenticationFailed() {
        devicePassword = null;
        devicePinCode = null;
        Toast.makeText(this, getString(R.string.authentication_failed_hints), Toast.LENGTH_SHORT).show();
        askForCode();
    }

    /**
     * The box reports the share is free again while this phone holds a grant but shows nothing:
     * the share-task dialog offers to share once more.
     */
    private void offerShareTask() {
        if (castState == CastState.SHARING || shareTaskU3 != null || shareScreenService.mResultData == null) {
            return;
        }
        shareTaskU3 = new CastDialog(CastDialog.SUBTYPE_NONE, this, getString(R.string.start_cast_screen_label_text),
                getString(R.string.function_share_screen_warning_label_text),
                new FunctionActivity$ShareTaskConfirmListener(this), new FunctionActivity$ShareTaskCancelListener(this),
                getString(R.string.confirm_btn_title), getString(R.string.cancel_btn_title), false);
        shareTaskU3.show();
    }

    /**
     * The box's events as ScreenShareController hands them on; the names are the controller's.
     */
    private final ScreenShareController.ShareListener shareListener = new ScreenShareController.ShareListener() {
        @Override public void onConnected() { }
        @Override public void onStopRequested() { }
        @Override public void onFinish() { }
        // The box ready again, or its status after a refused share request.
        @Override public void onModeNormal() { offerShareTask(); }
        // The box stopped showing this phone.
        @Override public void onModeHigh() { if (castState == CastState.SHARING) { stopShare(); } }
        @Override public void onModeAlt() { onAuthenticationFailed(); }
        @Override public void onModeSpecial() { }
        // The box's answer to a share waiting for its approval (-1 waiting, 0 refused, 1 allowed).
        @Override public void onSwitchResult(int result) { if (cameraLaunched) EventBus.getDefault().post(new BusEvent(1001, result)); }
        @Override public void onReset() { }
        // The box asks for its code; the camera screen asks for it while it shares.
        @Override public void onPause() { if (cameraLaunched) EventBus.getDefault().post(new BusEvent(1101)); else authenticate(); }
        // The control link is gone.
        @Override public void onResume() { onBoxLost(); }
        @Override public void onCancel() { onAuthenticationFailed(); }
        @Override public void onHandshake() { }
        @Override public void onStatusChanged(int status) { }
        @Override public void onStarted() { }
        @Override public void onDataReceived(byte[] data) { }
        @Override public void onConfigReceived(byte[] data) { }
        @Override public void onDeviceChanged(int deviceType) { }
        @Override public void onLevelChanged(int level) { }
        @Override public void onFrameRateUpdated(byte[] data) { }
        @Override public void onRefresh() { }
    };

    /**
     * The notification's switch: on pauses the share and turns the switch off, off shares again
     * with the projection held.
     */
    private final FunctionShareScreenService.NotificationSwitchListener notificationSwitchListener = new FunctionShareScreenService.NotificationSwitchListener() {
        @Override
        public void onSwitchOn() {
            shareScreenService.stopShareScreen();
            shareScreenService.showNotification();
        }

        @Override
        public void onSwitchOff() {
            shareScreenService.initProjectionIfNeeded();
        }
    };

    /** The chosen box's address, which names it to the decoder and the touch client. */
    public String getDeviceUdn() {
        return deviceIp;
    }

    /**
     * While the phone shares, the annotation pen and the sign icon float over whatever it shows,
     * as the settings ask (drawing over other apps must be allowed).
     */
    private void showOverlays(boolean sharing) {
        Intent annotation = new Intent(this, FloatAnnotationService.class);
        Intent flag = new Intent(this, FloatFlagService.class);
        if (!sharing) {
            stopService(annotation);
            stopService(flag);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            if (DisplayApplication.projectionAnnotation) {
                startService(annotation);
            }
            if (DisplayApplication.projectionSignIcon) {
                startService(flag);
            }
        }
    }

    /**
     * The volume keys KeyService (or the sign icon's view) turns into remote keys go to the box
     * over the control link, once per press: ControlEvent 15 is the key request.
     */
    private final BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("keyAction", KeyEvent.ACTION_DOWN) == KeyEvent.ACTION_DOWN) {
                ControlEvent event = new ControlEvent();
                event.type = 15;
                event.arg1 = intent.getIntExtra("keycode", 0);
                EventBus.getDefault().post(event);
            }
        }
    };

    /**
     * The talk panel: while its button is held, the microphone is recorded with echo
     * cancelling, shown in the panel's wave views and sent to the box as AAC on its sound port.
     */
    private void openMicrophone() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != 0) {
            Toast.makeText(this, getString(R.string.toast_request_mic_failed_label_text), Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MEDIA_PROJECTION);
            return;
        }
        micDialog = new CastDialog(this, null, CastDialog.IMAGE_PLAY_CONTROL, null, null, v -> micDialog.dismiss(), false);
        micDialog.setMicListener((view, action) -> {
            stopMicrophone();
            if (action == MotionEvent.ACTION_DOWN) {
                // After the box's address: source, rate, channel mask, encoding.
                micRecorder = new MicAecRecorder(deviceIp, MediaRecorder.AudioSource.MIC, 16000,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                if (micRecorder.startCapture()) {
                    micRecorder.start();
                } else {
                    Toast.makeText(this, getString(R.string.toast_request_mic_failed_label_text), Toast.LENGTH_SHORT).show();
                }
            }
        });
        micDialog.setOnDismissListener(d -> stopMicrophone());
        micDialog.show();
    }

    private void stopMicrophone() {
        if (micRecorder != null) {
            micRecorder.stopCapture();
            micRecorder = null;
        }
    }

    public void removeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent busEvent) {
        // 701: another way to a box was chosen, so this screen closes.
        if (busEvent.getCode() == 701) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(keyReceiver);
        stopMicrophone();
        showOverlays(false);
        if (shareScreenService != null) {
            shareScreenService.stopControllerStream();
            shareScreenService.startControllerCapture();
            stopShare();
            unbindService(serviceConnection);
        }
        DisplayApplication.isSharing = false;
        ConnectionManager.getInstance().stopConnection();
        unbindService(upnpConnection);
        DisplayApplication.upnpService = null;
        DisplayApplication.selectedDevice = null;
        HostAddressProvider.stop();
        if (nettyClient != null) {
            nettyClient.stopClient();
            nettyClient = null;
        }
        super.onDestroy();
    }
}
