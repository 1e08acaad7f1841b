/*
 * Main screen of the phone side of a screen share. onCreate registers the activity on EventBus,
 * gets the ScreenShareController2 singleton as presenter, starts its session, asks for storage
 * permissions, and then either asks for overlay permission or starts FloatingButtonService. The
 * test mirror button asks the user for screen capture through screenCaptureLauncher, and a granted
 * result becomes a MediaProjection stored in AppConfig. A tap on the overlay button arrives as a
 * FloatButtonClickEvent and becomes a capture command on presenter. Encoded H.264 frames come back
 * through onEncoded.
 */
package com.rennovex.quickshare.phone.controller.imagereader;

import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import androidx.annotation.Nullable;
import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.imagereader.Service.FloatingButtonService;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppConfig;
import unnamed.FloatButtonClickEvent;
import unnamed.Nv12ToH264Encoder;
import unnamed.ScreenShareController2;
import androidx.core.app.ActivityCompat;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, Nv12ToH264Encoder.EncoderListener {

    public static final String TAG = "MainActivity";
    /**
     * Cleared by the first onWindowFocusChanged call that reports focus, and it stays false after
     * that.
     */
    public boolean firstFocus = true;
    public static final int REQUEST_OVERLAY = 200;
    /**
     * This is a boxed Integer; the comparison in onActivityResult unboxes it to match the int
     * request code.
     */
    public static final Integer REQUEST_BLUETOOTH = 0x01;

    public ScreenShareController2 presenter;
    public ActivityResultLauncher<Intent> screenCaptureLauncher;

    public Button testMirrorButton;
    public Bitmap lastBitmap;
    public byte[] pendingData;
    public MediaProjectionManager projectionManager;

    /**
     * Asks for all three permissions together as soon as any one is missing (checkSelfPermission
     * returns 0 when granted); the break stops the loop, so at most one request goes out per call.
     */
    public final void requestStoragePermissions() {
        Log.d(TAG, "getPermissions: 开始获取权限");
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW
        };
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != 0) {
                ActivityCompat.requestPermissions(this, permissions, 200);
                break;
            }
        }
    }

    /**
     * An encoded frame goes to the box through presenter, which onCreate sets.
     */
    @Override
    public void onEncoded(byte[] data){
        StringBuilder sb = new StringBuilder();
        sb.append("编码H264的数据大小为：");
        sb.append(data.length);
        presenter.sendData(data);
    }

    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only ACTION_FOUND is handled, and other actions fall through. The device object
            // comes from the EXTRA_DEVICE extra.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 获取蓝牙设备对象
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // 获取设备名称和地址
                String deviceName = device.getName();
                String deviceAddress = device.getAddress();

            }
        }
    };

    @Override //实现onActivityResult方法
    public void onActivityResult(int requestCode, int resultCode, @org.jetbrains.annotations.Nullable @Nullable Intent data) {
        // The Bluetooth request reports success or failure with a toast based on resultCode. The
        // overlay request ignores resultCode and checks canDrawOverlays directly, treating API
        // levels below 23 as already granted.
        if (requestCode == REQUEST_BLUETOOTH){
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "蓝牙启动成功", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, "蓝牙启动失败", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == REQUEST_OVERLAY){
            if (android.os.Build.VERSION.SDK_INT < 23 || android.provider.Settings.canDrawOverlays(this)) {
                startService(new Intent(MainActivity.this, FloatingButtonService.class));
            }
        }
        // Passing the result to super lets the AndroidX activity deliver it to registered
        // launchers such as screenCaptureLauncher.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's screen coordinates are read only for the log line.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // 获取坐标
        Log.d(TAG, "onClick: 点击事件开始, 坐标为：" + location[0] + " : " + location[1]);
        if (v.getId() == R.id.test_mirror_back) { //测试镜像数据回传
            // 申请录屏
            projectionManager = AppConfig.getInstance().getProjectionManager();
            Intent captureIntent = projectionManager.createScreenCaptureIntent();
            screenCaptureLauncher.launch(captureIntent);
        }
    }

    /**
     * Runs off the main thread because of the BACKGROUND mode. The floating button in
     * FloatingButtonService posts this event; the share engine starts capturing the screen with
     * the projection AppConfig holds.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventFloatButtonClickEvent(FloatButtonClickEvent event) {
        presenter.onCommandResult(ScreenShareController2.MODE_CAPTURE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Encoded frames and the floating button's start go through presenter.
        presenter = ScreenShareController2.getInstance(this);

        // The session starts before any permission is requested, so it does not depend on the
        // user's answers.
        presenter.startSession();

        // ------- 原有功能启动管理 -------
        requestStoragePermissions();
        // Check if the application has overlay permission
        if (android.os.Build.VERSION.SDK_INT >= 23 && !android.provider.Settings.canDrawOverlays(this)) {
            // Request the overlay permission
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            // Starting the service waits for onActivityResult with REQUEST_OVERLAY, which checks
            // the permission again; if the permission is already held, or the API level is below
            // 23, the else branch starts the service at once.
            startActivityForResult(intent, REQUEST_OVERLAY);
        }else{
            // Start the service
            startService(new Intent(MainActivity.this, FloatingButtonService.class));
        }

        testMirrorButton = (Button) findViewById(R.id.test_mirror_back);
        testMirrorButton.setOnClickListener(this::onClick);
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] infos = codecList.getCodecInfos();
        for (int i = 0; i < infos.length; i++) {
            String[] types = infos[i].getSupportedTypes();
            for (String t : types) {
                MediaCodecInfo.CodecCapabilities cap = infos[i].getCapabilitiesForType(t);
                MediaCodecInfo.EncoderCapabilities encoderCap = cap.getEncoderCapabilities();
                // getEncoderCapabilities returns null for decoders, so only encoder entries go
                // further.
                if (encoderCap == null) {
                    continue;
                }
                for (int ci : cap.colorFormats) {
                    StringBuilder s = new StringBuilder();
                    s.append(infos[i].getName());
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append(Boolean.toString(encoderCap.isBitrateModeSupported(0)));
            }
        }
    }
    // 软键盘回退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only moves the task to the background and does not finish the activity; because
        // true is returned for every key code, all key presses are consumed here.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            moveTaskToBack(true);
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        screenCaptureLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only an OK result creates a projection; a cancelled request leaves the
                        // projection in AppConfig unchanged.
                        if (result.getResultCode() == RESULT_OK) {
                            // 申请成功后获得，具备录屏权限的实例
                            MediaProjection mediaProjection = projectionManager.getMediaProjection(result.getResultCode(), result.getData());
                            AppConfig.getInstance().setMediaProjection(mediaProjection);
                        }
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain changes the flag; later focus changes do nothing beyond the
        // super call.
        if (firstFocus) {
            if (hasFocus && firstFocus) {
                firstFocus = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The guard mirrors the guarded register in onCreate, so the activity does not stay
        // subscribed on the bus after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
