/*
 * Shows a full-screen QR scanner and turns either a scanned code or a link that opened this screen
 * into a connection with a receiving box, ending in FunctionActivity with the box's address, name,
 * Wi-Fi credentials and password. handleScanResult decodes one of three payload forms into the
 * shared fields boxSsid, boxPassword, deviceName, boxIp and devicePassword. If the phone already
 * sits on that SSID, DeviceFinder is started and deviceFinderListener probes the box; otherwise
 * DetectThread asks NetworkChecker to join the box Wi-Fi and polls until the phone is on it. Both
 * paths report back by posting codes to messageHandler on the main thread, which shows wait or
 * warning dialogs, launches FunctionActivity or closes the screen. failureMessage holds the code
 * posted on timeout and is changed by discovery, the network-state receiver and onConnectFailed,
 * while the RemoteView gets each of the six lifecycle calls forwarded.
 */
package com.rennovex.quickshare.phone.view.activity;

import androidx.annotation.NonNull;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rennovex.andisplay.android.utils.NetUtils;
import com.rennovex.andisplay.android.utils.SystemUtil;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.google.protobuf.InvalidProtocolBufferException;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.rennovex.andisplay.android.net.DeviceFinder;
import unnamed.DeviceInfo;
import unnamed.IpProbe;
import com.rennovex.andisplay.android.utils.BaseThread;
import unnamed.NetworkChecker;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import unnamed.PermissionRequester;
import unnamed.QrCodeProto;
import unnamed.CastDialog;
import unnamed.WifiUtils;

/**
 * Listens for clicks on the return and torch buttons, and receives NetworkChecker's Wi-Fi
 * callbacks, which set isWifiJoined or, on failure, choose which dialog messageHandler shows.
 */
public class ScanCodeCustomizedViewActivity extends BaseActivity implements View.OnClickListener, NetworkChecker.WifiConnectListener {

    public static final int SCAN_REQUEST_CODE = 4371;
    public static final String SCAN_RESULT_EXTRA = "scanResult";

    //The request code to require the permission
    public static final int PERMISSION_REQUEST_CODE = 1001;
    public static final int REQUEST_CODE_SCAN_PERMISSION = 11105;
    /**
     * Style codes passed to CastDialog. DIALOG_STYLE_NONE is also the first argument of the
     * two-button CastDialog constructor used for web links.
     */
    public static final int DIALOG_STYLE_NONE = 0;
    public static final int DIALOG_STYLE_DEFAULT = 0;
    public static final int DIALOG_STYLE_WARNING = 2;
    public static final int WAY_CAST_SCREEN_SCAN_CODE = 3;
    public static final int DIALOG_STYLE_CONFIRM = 5;
    public static final int DIALOG_STYLE_WAIT = 7;
    /**
     * Codes messageHandler switches on. Several names share a value: MSG_DEVICE_FOUND and
     * MSG_TIMEOUT are 1002, MSG_NO_LOCATION and MSG_WIFI_CLEAN_OPTIONS are 1003, MSG_SHOW_WAIT and
     * MSG_SHOW_WAIT_DIALOG are 1004, MSG_LOCATION_DENIED and RECORD_AUDIO_REQUEST_CODE are 1005,
     * so posting any of them runs the one case carrying that value.
     */
    public static final int MSG_CONNECTED = 1001;
    public static final int MSG_DEVICE_FOUND = 1002;
    public static final int MSG_TIMEOUT = 1002;
    public static final int MSG_NO_LOCATION = 1003;
    public static final int MSG_SHOW_WAIT = 1004;
    public static final int MSG_LOCATION_DENIED = 1005;
    public static final int RECORD_AUDIO_REQUEST_CODE = 1005;
    public static final int MSG_WIFI_CLEAN_OPTIONS = 1003;
    public static final int MSG_NOOP = 1006;
    public static final int MSG_SHOW_WAIT_DIALOG = 1004;
    public static final int MSG_NETWORK_UNREACHABLE = 1007;
    //surface view
    public FrameLayout scanFrame;
    //Scan screen width
    public int screenWidth;
    //Scan screen height
    public int screenHeight;
    /**
     * One-shot flag so the dark-scene toast appears at most once per activity instance; the light
     * callback clears it on first use.
     */
    public boolean shouldWarnDark = true;
    /**
     * Camera preview and QR decoder; it is built in onCreate and must get every lifecycle call
     * this activity receives.
     */
    public RemoteView remoteView;
    public RelativeLayout returnLayout;
    public final int defaultSize = 240;
    public ImageView lightOpenButton;
    public ImageView lightCloseButton;
    /**
     * Keeps the Bundle given to onCreate after it has been handed to remoteView.onCreate.
     */
    public Bundle savedState = null;
    /**
     * Scanned text starting with this prefix is treated as URL-safe base64 JSON; the prefix ends
     * with its only '=', so everything after that sign is the payload.
     */
    public String scanUrlPrefix = "http://203.0.113.10/q/v?p=";
    /**
     * Each CastDialog field is created lazily on first need and then reused. wifiDialog is shared
     * by four handler cases, so whichever case builds it first fixes its title, text and button
     * action for the rest of this activity's life.
     */
    public CastDialog resultDialog;
    public CastDialog urlDialog;
    public CastDialog waitDialog;
    public CastDialog wifiDialog;
    /**
     * Box connection details, filled either from the query of a VIEW link in onCreate or from a
     * decoded scan, then read by DetectThread, deviceFinderListener, the receiver and every place
     * that builds the FunctionActivity bundle. Missing link parameters leave them null.
     */
    public String boxSsid = "";
    public String boxPassword = "";
    public String boxIp = "";
    public String deviceName = "";
    public String devicePassword = "";
    /**
     * Milliseconds after lastAttemptTime at which DetectThread stops waiting and posts
     * failureMessage.
     */
    public int connectTimeout = 30000;
    /**
     * Code posted on timeout or connection failure. It starts at 0, which matches no case and so
     * shows the default "no box Wi-Fi" dialog; it becomes MSG_DEVICE_FOUND once the receiver sees
     * a matching SSID or discovery sees a device, and MSG_WIFI_CLEAN_OPTIONS when sightings drag
     * past 20 seconds.
     */
    public int failureMessage = 0;
    /**
     * Delay before DetectThread's MSG_CONNECTED is delivered: 1000 ms when a public HTTPS host
     * opens over the current network, 12000 ms when it does not.
     */
    public int retryDelay = 1000;

    /**
     * LAN discovery; it is only started once the phone is confirmed on boxSsid, and every stop
     * point clears its listener first.
     */
    public DeviceFinder deviceFinder;

    /**
     * Permissions requested together under PERMISSION_REQUEST_CODE. From API 30 up
     * ACCESS_BACKGROUND_LOCATION is left out of the list; below 30 it is included.
     */
    public String[] requiredPermissions = Build.VERSION.SDK_INT >= 30 ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO} : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO};

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by DetectThread once the phone is on boxSsid, either at once or after
                // retryDelay.
                case MSG_CONNECTED:
                    Log.d("CustomizedViewActivity", "wifi连接成功，跳转功能页");
                    Log.d("CustomizedViewActivity", "isWiFi = " + WifiUtils.isWiFi(ScanCodeCustomizedViewActivity.this));
                    Log.d("CustomizedViewActivity", "isNetworkAvailable = " + WifiUtils.isNetworkAvailable(ScanCodeCustomizedViewActivity.this));
                    Log.d("CustomizedViewActivity", "isWifiConnected = " + WifiUtils.isWifiConnected(ScanCodeCustomizedViewActivity.this));
                    Log.d("CustomizedViewActivity", "isMobileConnected = " + WifiUtils.isMobileConnected(ScanCodeCustomizedViewActivity.this));
                    Log.d("CustomizedViewActivity", "getConnectedType = " + WifiUtils.getConnectedType(ScanCodeCustomizedViewActivity.this));
                    Log.d("CustomizedViewActivity", "isMobile = " + WifiUtils.isMobile(ScanCodeCustomizedViewActivity.this));
                    //移动数据
                    if (Build.VERSION.SDK_INT < 35 && !WifiUtils.isWiFi(ScanCodeCustomizedViewActivity.this)) {
                        // Reuses an existing wifiDialog, so if another case built it earlier, that
                        // dialog's text and button are shown here instead.
                        if (wifiDialog == null) {
                            // The button re-checks Wi-Fi and network availability when tapped: if
                            // both now hold, it launches FunctionActivity with the same bundle as
                            // the direct path, otherwise it only closes the wait dialog and the
                            // scanner.
                            wifiDialog = new CastDialog(ScanCodeCustomizedViewActivity.this, getString(R.string.custom_dialog_title_mobile_network_check_tips_label_text), DIALOG_STYLE_DEFAULT, getString(R.string.custom_dialog_content_mobile_network_check_tips_label_text), getString(R.string.custom_dialog_sure_button_mobile_network_check_tips_label_text), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    wifiDialog.dismiss();
                                    if (WifiUtils.isWiFi(ScanCodeCustomizedViewActivity.this) && WifiUtils.isNetworkAvailable(ScanCodeCustomizedViewActivity.this)) {
                                        if (waitDialog != null && waitDialog.isShowing()) {
                                            waitDialog.dismiss();
                                        }
                                        // Discovery is detached and stopped before leaving, in the
                                        // same order used at every other stop point.
                                        deviceFinder.setDeviceFinderListener(null);
                                        deviceFinder.stop();

                                        // Keys read by FunctionActivity. wayCastScreen 3 equals
                                        // WAY_CAST_SCREEN_SCAN_CODE, deviceFromPin is true, and
                                        // devicePinCode carries the same value as devicePassword.
                                        Intent intent = new Intent(ScanCodeCustomizedViewActivity.this, FunctionActivity.class);
                                        Bundle bundle = new Bundle();
                                        int wayCastScreen = 3;
                                        bundle.putInt("wayCastScreen", wayCastScreen);
                                        String ip = boxIp;
                                        bundle.putString("deviceIp", ip);
                                        bundle.putString("deviceName", deviceName);
                                        bundle.putString("deviceVersion", "");
                                        bundle.putString("deviceSsid", boxSsid);
                                        String ssidPwd = boxPassword;
                                        bundle.putString("deviceSsidPassword", ssidPwd);
                                        String pwd = devicePassword;
                                        bundle.putString("devicePassword", pwd);
                                        boolean fromPin = true;
                                        bundle.putBoolean("deviceFromPin", fromPin);
                                        String pinCode = devicePassword;
                                        bundle.putString("devicePinCode", pinCode);
                                        intent.putExtras(bundle);
                                        ScanCodeCustomizedViewActivity.this.startActivity(intent);
                                        finish();
                                        return;
                                    }

                                    if (waitDialog != null && waitDialog.isShowing()) {
                                        waitDialog.dismiss();
                                    }
                                    finish();
                                }
                            }, false);
                            // Touches outside the dialog do not close it, so the user must press
                            // its button.
                            wifiDialog.consumeBackKey();
                            wifiDialog.setCanceledOnTouchOutside(false);
                        }
                        wifiDialog.show();
                    } else {
                        // Wi-Fi path, or API 35 and up: close the wait dialog, stop discovery and
                        // hand over to FunctionActivity with the box details.
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        deviceFinder.setDeviceFinderListener(null);
                        deviceFinder.stop();

                        Intent intent = new Intent(ScanCodeCustomizedViewActivity.this, FunctionActivity.class);
                        Bundle bundle = new Bundle();
                        int wayCastScreen = 3;
                        bundle.putInt("wayCastScreen", wayCastScreen);
                        String ip = boxIp;
                        bundle.putString("deviceIp", ip);
                        bundle.putString("deviceName", deviceName);
                        bundle.putString("deviceVersion", "");
                        bundle.putString("deviceSsid", boxSsid);
                        String ssidPwd = boxPassword;
                        bundle.putString("deviceSsidPassword", ssidPwd);
                        String pwd = devicePassword;
                        bundle.putString("devicePassword", pwd);
                        boolean fromPin = true;
                        bundle.putBoolean("deviceFromPin", fromPin);
                        String pinCode = devicePassword;
                        bundle.putString("devicePinCode", pinCode);
                        intent.putExtras(bundle);
                        ScanCodeCustomizedViewActivity.this.startActivity(intent);
                        finish();
                    }

                    break;
                // Runs when failureMessage held 1002 at a timeout or failure, i.e. a matching SSID
                // or a device had been seen; shows the time-out toast and closes the scanner.
                case MSG_DEVICE_FOUND:
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    Context context = ScanCodeCustomizedViewActivity.this;
                    Toast.makeText(context, getString(R.string.msg_time_out), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Posted by discovery when more than 10 sightings span over 20 seconds; tells the
                // user to clean Wi-Fi options and closes.
                case MSG_WIFI_CLEAN_OPTIONS:
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    Toast.makeText(ScanCodeCustomizedViewActivity.this, getString(R.string.message_clean_wifi_options), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case MSG_NOOP:
                    break;
                // Posted when none of the direct-connect addresses answered a ping; the button
                // only closes the scanner.
                case MSG_NETWORK_UNREACHABLE: {
                    if (wifiDialog == null) {
                        wifiDialog = new CastDialog(ScanCodeCustomizedViewActivity.this, getString(R.string.scan_code_result_title_label_text), DIALOG_STYLE_WARNING, getString(R.string.scan_code_result_xunfei_content_label_text), getString(R.string.scan_code_result_sure_button_label_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wifiDialog.dismiss();
                                finish();//关闭当前扫码界面
                            }
                        }, false);
                        wifiDialog.consumeBackKey();
                        wifiDialog.setCanceledOnTouchOutside(false);
                    }
                    // Guard so a second post while the dialog is up does not call show again.
                    if (wifiDialog != null && !wifiDialog.isShowing()) {
                        wifiDialog.show();
                    }
                    break;
                }
                // Posted by DetectThread right after its first connect request. Its button only
                // dismisses it, and unlike the other dialogs the back key is not consumed.
                case MSG_SHOW_WAIT_DIALOG: {
                    if (waitDialog == null) {
                        waitDialog = new CastDialog(ScanCodeCustomizedViewActivity.this, getString(R.string.custom_dialog_title_change_wifi_wait_label_text), DIALOG_STYLE_WAIT, getString(R.string.custom_dialog_content_change_wifi_wait_label_text), getString(R.string.custom_dialog_button_confirm_change_wifi_wait_label_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                waitDialog.dismiss();
                            }
                        }, false);
                        waitDialog.setCanceledOnTouchOutside(false);
                    }
                    if (waitDialog != null && !waitDialog.isShowing()) {
                        waitDialog.show();
                    }
                    break;
                }
                // Posted from onCreate when either location permission is missing, and from
                // onConnectFailed when location is denied or the SSID cannot be read. The button
                // asks for both location permissions under request code 1003, whose result always
                // closes this screen.
                case MSG_LOCATION_DENIED: {
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    if (wifiDialog == null) {
                        wifiDialog = new CastDialog(ScanCodeCustomizedViewActivity.this, getString(R.string.custom_dialog_title_no_box_wifi_label_text), DIALOG_STYLE_WARNING, getString(R.string.custom_dialog_content_no_location_permission_label_text), getString(R.string.custom_dialog_button_confirm_no_box_wifi_label_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wifiDialog.dismiss();
                                PermissionRequester.requestPermissions(
                                        ScanCodeCustomizedViewActivity.this,
                                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1003);
                            }
                        }, false);
                        wifiDialog.consumeBackKey();
                        wifiDialog.setCanceledOnTouchOutside(false);
                    }
                    if (wifiDialog != null && !wifiDialog.isShowing()) {
                        wifiDialog.show();
                    }
                    break;
                }
                // Reached for failureMessage 0 and any code without its own case. finish only
                // schedules the close, so openWifiSettings can still start the system Wi-Fi screen
                // right after it.
                default: {
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    if (wifiDialog == null) {
                        wifiDialog = new CastDialog(ScanCodeCustomizedViewActivity.this, getString(R.string.custom_dialog_title_no_box_wifi_label_text), DIALOG_STYLE_WARNING, getString(R.string.custom_dialog_content_no_box_wifi_label_text), getString(R.string.custom_dialog_button_confirm_no_box_wifi_label_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wifiDialog.dismiss();
                                // 启动wlan设置界面，删除所有wlan配置
                                finish();
                                openWifiSettings();
                            }
                        }, false);
                        wifiDialog.consumeBackKey();
                        wifiDialog.setCanceledOnTouchOutside(false);
                    }
                    if (wifiDialog != null && !wifiDialog.isShowing()) {
                        wifiDialog.show();
                    }
                    break;
                }
            }
        }
    };

    public Socket socket;
    public NetWorkStateReceiver wifiStateReceiver;
    public NetworkChecker wifiConnector;

    public static boolean isBoxUrl(String text) {
        String s = "^http[s]*://(www.)*(share0|share1)\\.example/v/";
        Pattern p = Pattern.compile(s);
        Matcher m = p.matcher(text);
        return m.find();
    }

    /**
     * Setup order: window flags, layout by orientation, scan box, RemoteView with its callbacks,
     * buttons, DeviceFinder, NetworkChecker, the network receiver, then DetectThread, which must
     * exist before the link handling at the end can start it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Landscape and portrait use different layouts; both must contain the rim frame and the
        // return and torch button ids read below.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_scan_code_customized_view_horizontal);
        } else {
            setContentView(R.layout.activity_scan_code_customized_view);
        }
        scanFrame = (FrameLayout) findViewById(R.id.rim);

        //init scanning frame
        float density = this.getResources().getDisplayMetrics().density;

        //Get the width and height of whole screen

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // A 300 dp square centred on the screen. With 1080x2340 px at density 3 the side is 900
        // px, giving left 90, right 990, top 720 and bottom 1620.
        Rect rect = new Rect();

        //Get the position of rectangle on X-Axis
        rect.left = screenWidth / 2 - (int) (300 * density) / 2;
        rect.right = screenWidth / 2 + (int) (300 * density) / 2;

        //Get the position of rectangle on Y-Axis
        rect.top = screenHeight / 2 - (int) (300 * density) / 2;
        rect.bottom = screenHeight / 2 + (int) (300 * density) / 2;

        // Single-shot scanning of QR codes only, restricted to the box above; after a result the
        // scan is paused and must be resumed explicitly.
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setContinuouslyScan(false)

                //Construct the remoteView

                .setFormat(HmsScan.QRCODE_SCAN_TYPE).build();

        // Ignores null or empty arrays, a null first entry or empty text; otherwise it vibrates
        // and passes only the first code on.
        remoteView.setOnResultCallback(new OnResultCallback() {
            //scan the result

            @Override
            public void onResult(HmsScan[] result) {

                //check the result

                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    //Vibration
                    vibrateDevice();

                    if (!result[0].originalValue.equals(null)) {

                        // Scanning is paused after each handled code; only the plain-text branch
                        // of handleScanResult resumes it, one second after showing its dialog.
                        handleScanResult(result[0].originalValue);
                        remoteView.pauseContinuouslyScan();
                    }
                }
            }
        });

        // When the library reports true the dark-scene hint is shown, and shouldWarnDark makes it
        // appear only the first time.
        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean b) {
                if (b && shouldWarnDark) {
                    shouldWarnDark = false;
                    Toast.makeText(ScanCodeCustomizedViewActivity.this, R.string.toast_scan_code_is_dark_label_text, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Lifecycle management of activity

        remoteView.onCreate(savedInstanceState);

        savedState = savedInstanceState;

        //Set the layout parameters

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The preview fills the rim frame in both directions.
        this.scanFrame.addView(remoteView, params);

        returnLayout = (RelativeLayout) findViewById(R.id.rl_return);
        lightOpenButton = (ImageView) findViewById(R.id.bt_scan_code_light_open);
        lightCloseButton = (ImageView) findViewById(R.id.bt_scan_code_light_close);
        // Only one torch button is visible at a time; onClick swaps them after each switchLight,
        // and the close button starts hidden because the torch starts off.
        lightCloseButton.setVisibility(View.GONE);
        returnLayout.setOnClickListener(this);
        lightOpenButton.setOnClickListener(this);
        lightCloseButton.setOnClickListener(this);

        // Created here but started only when the phone is confirmed on the box SSID.
        deviceFinder = new DeviceFinder(this);

        // NetworkChecker is started at once with this activity as listener, so onWifiConnected,
        // onWifiDisconnected and onConnectFailed can arrive before any scan.
        wifiConnector = new NetworkChecker(this);

        wifiConnector.setListener(this);

        wifiConnector.start();

        if (wifiStateReceiver == null) {

            wifiStateReceiver = new NetWorkStateReceiver();
        }

        IntentFilter filter = new IntentFilter();

        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        // From API 33 a dynamic receiver needs an export flag; the permission argument limits
        // which senders are accepted, and the receiver is unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wifiStateReceiver, filter, "com.rennovex.andisplay.safeBroadcastReceiver", null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(wifiStateReceiver, filter, "com.rennovex.andisplay.safeBroadcastReceiver", null);
        }

        // Only constructed here; it is started by the link handling below or by handleScanResult
        // when the phone is not on the box SSID.
        detectThread = new DetectThread();
        // Missing either location permission immediately shows the location dialog, whose button
        // re-requests it and then closes the screen.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                messageHandler.sendEmptyMessage(MSG_LOCATION_DENIED);
            }
        }

        Intent intent = getIntent();

        String action = intent.getAction();
        Log.d("ScanCodeCustomizedViewActivity", "action:" + action);
        // A VIEW intent means the screen was opened from a link rather than a camera scan: it asks
        // for RECORD_AUDIO under 1005, which leads on to storage and location requests, and sends
        // the user to the overlay permission screen if drawing over apps is not allowed.
        if (android.content.Intent.ACTION_VIEW.equals(action)) {//点击链接判断
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1005);
                }
            }
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this)) {
                    // 启动Activity让用户授权
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 0);
                }
            }
            // The box details come from the ssid, spwd, name, dpwd and ip query parameters; the
            // logged URI has its query removed and passwords are written as ***.
            Uri uri = intent.getData();
            if (uri != null) {
                Log.d("ScanCodeCustomizedViewActivity", "uri = " + uri.buildUpon().clearQuery().build());
                String ssid = uri.getQueryParameter("ssid");
                boxSsid = ssid;
                String spwd = uri.getQueryParameter("spwd");
                boxPassword = spwd;
                String name = uri.getQueryParameter("name");
                deviceName = name;
                String dpwd = uri.getQueryParameter("dpwd");
                devicePassword = dpwd;
                String ip = uri.getQueryParameter("ip");
                boxIp = ip;
                Log.d("ScanCodeCustomizedViewActivity", "ssid=" + ssid + "，password=***，deviceName=" + name + "，devicePassword=***，ipAddress=" + ip);
                // When no connection info is returned neither discovery nor DetectThread is
                // started.
                WifiInfo wifiInfo = wifiConnector.getConnectionInfo();
                new StringBuilder().append("wifiInfo:").append(wifiInfo);
                if (wifiInfo != null) {
                    Log.d("CustomizedViewActivity3", "wifiInfo:" + wifiInfo);
                    Log.d("CustomizedViewActivity3", "wifiInfo不为空");
                    String connectedSsid = getConnectedSsid(this);
                    Log.d("CustomizedViewActivity3", "connectedSSID:" + connectedSsid);
                    // Discovery runs only when the current SSID equals the link's SSID and the
                    // supplicant reports COMPLETED; a null ssid never matches, so the thread then
                    // tries to join.
                    if (connectedSsid.equals(ssid) && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        Log.d("CustomizedViewActivity3", "启动DeviceFinder");
                        deviceFinder.setDeviceFinderListener(deviceFinderListener);
                        deviceFinder.start();

                    } else {
                        Log.d("CustomizedViewActivity2", "启动DetectTread1");
                        // The isRunning check keeps a second start of the same thread object from
                        // being attempted.
                        if (!detectThread.isRunning()) {
                            Log.d("CustomizedViewActivity2", "启动DetectTread2");
                            detectThread.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * The six lifecycle methods forward to remoteView after calling super, keeping the camera in
     * step with the activity.
     */
    @Override
    public void onStart() {
        super.onStart();

        remoteView.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    /**
     * Cleanup: dialog references are dropped without dismissing, the join thread and discovery are
     * stopped, the receiver is unregistered, and every pending handler message is removed so a
     * delayed MSG_CONNECTED cannot fire after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
        if (waitDialog != null) {
            waitDialog = null;
        }
        if (wifiDialog != null) {
            wifiDialog = null;
        }
        if (detectThread != null && detectThread.isRunning()) {
            detectThread.stopThread();
        }
        if (deviceFinder != null) {
            deviceFinder.setDeviceFinderListener(null);
            deviceFinder.stop();
        }
        unregisterReceiver(wifiStateReceiver);
        messageHandler.removeCallbacksAndMessages(null);
    }

    public final boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected; no active network
        // gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /***
     * 判断是否仅仅是wifi连接
     * */
    public boolean isWifiOnlyConnected(Context context) {

        // True only when Wi-Fi is connected and mobile data is either absent or not connected; a
        // null context or missing Wi-Fi info gives false.
        boolean result = false;

        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            NetworkInfo gprsInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (wifiInfo != null) {

                if (gprsInfo != null) {
                    result = !gprsInfo.isConnected() && wifiInfo.isConnected();

                } else {
                    result = wifiInfo.isConnected();
                }

            }
        }
        return result;
    }

    /**
     * Runs the system ping with three packets against a fixed public host and blocks until it
     * exits; exit status 0 gives true, any other status or an exception gives false.
     */
    public boolean pingBaidu() {
        Runtime runtime = Runtime.getRuntime();
        Process process;
        try {
            process = runtime.exec("ping -c 3 www.baidu.com");
            int status = process.waitFor();
            Log.i("Avalible", "Process:" + status);
            if (status == 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Handles one scanned text in this order: the JSON prefix form, the box URL form with a
     * protobuf payload, any other web link, and finally plain text. The first two fill the box
     * fields and start discovery or DetectThread.
     */
    public final void handleScanResult(String result) {
        if (result.startsWith(scanUrlPrefix)) {
            String p = result.substring(result.indexOf("=") + 1);
            new StringBuilder().append("result==>").append(p);
            try {
                byte[] decodedBytes = Base64.decode(p, Base64.URL_SAFE);
                p = new String(decodedBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                finish();
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
                if (p.startsWith("http://")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(p);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(ScanCodeCustomizedViewActivity.this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
                }
                finish();
            }
            new StringBuilder().append("result==>").append(p);
            List<String> devices = new ArrayList<>();
            try {
                // Expects an object with a "data" member holding string keys ssid, spwd, name, ip
                // and dpwd; any missing key throws JSONException, which shows the error toast and
                // closes.
                JSONObject object = new JSONObject(p).getJSONObject("data");
                boxSsid = object.getString("ssid");
                boxPassword = object.getString("spwd");
                deviceName = object.getString("name");
                boxIp = object.getString("ip");
                devicePassword = object.getString("dpwd");
                new StringBuilder().append("ssid:").append(boxSsid).append(",spwd:").append(boxPassword).append(",name:").append(deviceName).append(",ip:").append(boxIp);
                Log.e("CustomizedViewActivity1", "ssid=" + boxSsid + "，password=***，deviceName=" + deviceName + "，devicePassword=***，ipAddress=" + boxIp);

                // Same decision as the link path: on the box SSID with a completed supplicant
                // discovery starts, otherwise the join thread starts.
                WifiInfo wifiInfo = wifiConnector.getConnectionInfo();
                new StringBuilder().append("wifiInfo:").append(wifiInfo);
                if (wifiInfo != null) {
                    String connectedSsid = getConnectedSsid(this);
                    if (connectedSsid.equals(boxSsid) && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        deviceFinder.setDeviceFinderListener(deviceFinderListener);
                        deviceFinder.start();
                    } else {
                        if (!detectThread.isRunning()) {
                            detectThread.start();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ScanCodeCustomizedViewActivity.this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (isBoxUrl(result)) {
            new StringBuilder().append("before result==>").append(result).append("index").append(result.indexOf("/v/"));
            // The payload is everything after the first "/v/", decoded as URL-safe base64 without
            // line wrapping into a protobuf QrCode.
            final String p = result.substring(result.indexOf("/v/") + 3);
            new StringBuilder().append("after result:").append(p);
            try {
                byte[] decodedBytes = Base64.decode(p, Base64.URL_SAFE | Base64.NO_WRAP);
                QrCodeProto.QrCode qrCode = QrCodeProto.QrCode.parseFrom(decodedBytes);
                QrCodeProto.QrCode.QrDataCase dataCase = qrCode.getQrDataCase();
                new StringBuilder().append("dataCase.getNumber():").append(String.valueOf(dataCase.getNumber()));
                // Code 1 only acts when the data case number is 3, the mirror data; the SSID is
                // reused as deviceName and the same on-SSID or join decision follows.
                if (qrCode.getCode() == 1) {
                    Log.e("CustomizedViewActivity", "普通扫码");
                    if (dataCase.getNumber() == 3) {
                        QrCodeProto.MirrorQrCodeData mirrorData = qrCode.getMirrorData();
                        boxSsid = mirrorData.getSsid();
                        boxPassword = mirrorData.getSsidPwd();
                        deviceName = boxSsid;
                        devicePassword = mirrorData.getDevicePwd();
                        boxIp = mirrorData.getIp();
                        new StringBuilder().append("ssid=").append(boxSsid).append("，password=").append(boxPassword).append("，deviceName=").append(deviceName).append("，devicePassword=").append(devicePassword).append("，ipAddress=").append(boxIp);
                        Log.e("CustomizedViewActivity2", "ssid=" + boxSsid + "，password=***，deviceName=" + deviceName + "，devicePassword=***，ipAddress=" + boxIp);
                        WifiInfo wifiInfo = wifiConnector.getConnectionInfo();
                        new StringBuilder().append("wifiInfo:").append(wifiInfo);
                        if (wifiInfo != null) {
                            Log.e("CustomizedViewActivity2", "wifiInfo:" + wifiInfo);
                            Log.e("CustomizedViewActivity2", "wifiInfo不为空");
                            String connectedSsid = getConnectedSsid(this);
                            Log.e("CustomizedViewActivity2", "connectedSSID:" + connectedSsid);
                            if (connectedSsid.equals(boxSsid) && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                                Log.e("CustomizedViewActivity2", "启动DeviceFinder");
                                deviceFinder.setDeviceFinderListener(deviceFinderListener);
                                deviceFinder.start();
                            } else {
                                Log.e("CustomizedViewActivity2", "启动DetectTread1");
                                if (!detectThread.isRunning()) {
                                    Log.e("CustomizedViewActivity2", "启动DetectTread2");
                                    detectThread.start();
                                }
                            }
                        }
                    }
                }
                // Code 2 is a direct connection with no Wi-Fi switch: addresses are pinged in list
                // order and the first that answers is used. With [a, b, c] where a fails and b
                // answers, b is chosen and c is never pinged.
                if (qrCode.getCode() == 2) {
                    Log.e("CustomizedViewActivity", "示例客户扫码");
                    QrCodeProto.DirectConnectData directConnectData = qrCode.getConnectData();
                    List<String> ips = new ArrayList<>();
                    for (int i = 0; i < directConnectData.getIpListCount(); i++) {
                        boolean result1 = NetUtils.pingIpAddress(directConnectData.getIpList(i));
                        if (result1) {
                            ips.add(directConnectData.getIpList(i));
                            Log.e("CustomizedViewActivity", "ip" + (i + 1) + "=" + directConnectData.getIpList(i));
                            break;
                        }
                    }
                    String connectIp;
                    if (ips.size() > 0) {
                        connectIp = ips.get(0);
                    } else {
                        connectIp = "0.0.0.0";
                    }
                    Log.e("CustomizedViewActivity", "connectIp=" + connectIp);
                    if (connectIp.equals("0.0.0.0")) {
                        Log.e("CustomizedViewActivity", "网络不通");
                        messageHandler.sendEmptyMessage(MSG_NETWORK_UNREACHABLE);
                        return;
                    }
                    String customerName = directConnectData.getCustomer();
                    // This local variable shadows the field of the same name, so the bundle below
                    // carries the direct-connect password while the field keeps its earlier value.
                    String devicePassword = directConnectData.getDevicePwd();
                    Log.e("CustomizedViewActivity", "customerName=" + customerName + " devicePassword=***");
                    // Polls the chosen address for at most about 500 ms, setting connectedToBox
                    // when reachable; the launch below follows in either case.
                    IpProbe probe = new IpProbe();
                    try {
                        probe.setTarget(InetAddress.getByName(connectIp));
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    probe.start();
                    long curTime = System.currentTimeMillis();
                    Boolean task = true;
                    while (task) {
                        if (System.currentTimeMillis() - curTime > 500) {
                            probe.stop();
                            task = false;
                        }
                        if (probe.isReachable()) {
                            connectedToBox = true;
                            probe.stop();
                            break;
                        }
                    }
                    // Uses the name stored in DisplayApplication.probedDeviceName, or "Receiver"
                    // when it is null.
                    String deviceNameS = DisplayApplication.probedDeviceName;
                    if (deviceNameS == null) {
                        deviceNameS = "Receiver";
                    }

                    // Unlike the Wi-Fi paths, SSID, SSID password and pin code are sent empty and
                    // the device IP is the address that answered.
                    Intent intent = new Intent(ScanCodeCustomizedViewActivity.this, FunctionActivity.class);
                    Bundle bundle = new Bundle();
                    int wayCastScreen = 3;
                    bundle.putInt("wayCastScreen", wayCastScreen);
                    String ip = connectIp;
                    bundle.putString("deviceIp", ip);
                    bundle.putString("deviceName", deviceNameS);
                    bundle.putString("deviceVersion", "");
                    bundle.putString("deviceSsid", "");
                    String ssidPwd = "";
                    bundle.putString("deviceSsidPassword", ssidPwd);
                    String pwd = devicePassword;
                    bundle.putString("devicePassword", pwd);
                    boolean fromPin = true;
                    bundle.putBoolean("deviceFromPin", fromPin);
                    String pinCode = "";
                    bundle.putString("devicePinCode", pinCode);
                    intent.putExtras(bundle);
                    ScanCodeCustomizedViewActivity.this.startActivity(intent);
                    finish();
                }
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
                Toast.makeText(ScanCodeCustomizedViewActivity.this, "base64 error", Toast.LENGTH_SHORT).show();
                finish();
            } catch (InvalidProtocolBufferException e) {
                new StringBuilder().append("Error:").append(e.toString());
                e.printStackTrace();
            }
        } else if (result.startsWith("https://") || result.startsWith("http://")) {
            Uri uri = Uri.parse(result);
            if (urlDialog == null) {
                urlDialog = new CastDialog(DIALOG_STYLE_NONE, ScanCodeCustomizedViewActivity.this, getString(R.string.scan_code_result_title_label_text), result, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        urlDialog.dismiss();
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        urlDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    }
                }, getString(R.string.bluetooth_dialog_btn_cancel_label_text), getString(R.string.bluetooth_dialog_btn_confirm_label_text), false);
                urlDialog.consumeBackKey();
                urlDialog.setCanceledOnTouchOutside(false);
            }
            urlDialog.show();
        } else {
            // Unrecognised text is shown as is; after showing, the calling thread sleeps one
            // second and scanning resumes so another code can be read.
            if (resultDialog == null) {
                resultDialog = new CastDialog(ScanCodeCustomizedViewActivity.this,
                        getString(R.string.scan_code_result_title_label_text), DIALOG_STYLE_NONE,
                        result, getString(R.string.scan_code_result_sure_button_label_text),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resultDialog.dismiss();
                                finish();
                            }
                        }, false);
                resultDialog.consumeBackKey();
                resultDialog.setCanceledOnTouchOutside(false);
            }
            if (resultDialog != null && !resultDialog.isShowing()) {
                resultDialog.show();
            }
            SystemClock.sleep(1000);
            remoteView.resumeContinuouslyScan();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Requests the whole requiredPermissions list under PERMISSION_REQUEST_CODE; dialogMessage and
     * permission are not read.
     */
    public void requestLocationPermission(String dialogMessage, final Context context, final String permission) {
        PermissionRequester.requestPermissions(
                (Activity) context,
                requiredPermissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * Grant results are not inspected; the request code alone decides the next step. 1005 (audio,
     * from a link) leads on API 23–29 to storage under 1004, 1004 leads to the location checks and
     * the overlay screen, and 1003 (from the location dialog) closes the scanner.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionRequester.clear(this);
        switch (requestCode) {
            case 1003:
                finish();
                break;
            case 1004:
                // Each call that finds a permission missing may request the full
                // requiredPermissions list again under PERMISSION_REQUEST_CODE, which has no case
                // here.
                requestPermissionIfNeeded(this, Manifest.permission.ACCESS_FINE_LOCATION);
                requestPermissionIfNeeded(this, Manifest.permission.ACCESS_WIFI_STATE);
                requestPermissionIfNeeded(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                requestPermissionIfNeeded(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                //Here we judge whether there are floating window permissions
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.canDrawOverlays(this)) {
                        // 启动Activity让用户授权
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 0);
                    }
                }
                break;
            case 1005:
                if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 30) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
                    }
                }
                break;
        }
    }

    public final void openWifiSettings() {
        // Shows the clean-Wi-Fi hint, then opens the system Wi-Fi settings in a new task.
        Toast.makeText(this, getString(R.string.message_clean_wifi), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 请求权限
     */
    public void requestPermissionIfNeeded(Context context, final String permission) {
        // Does nothing below API 23 or when the permission is already granted; both remaining
        // branches end in a request for the full requiredPermissions list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                Activity activity = (Activity) context;
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    requestLocationPermission(permission, context, permission);
                } else {
                    PermissionRequester.requestPermissions(
                            (Activity) context,
                            requiredPermissions, PERMISSION_REQUEST_CODE);
                }
            }
        }
    }

    public final boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the current SSID with all double quotes removed, or "" when the Wi-Fi service is
     * unavailable. This call can also drop the current network as a side effect on some models.
     */
    public final String getConnectedSsid(Context contxt) {
        String ssid = "";
        WifiManager wm = (WifiManager) contxt.getSystemService(Context.WIFI_SERVICE);
        // On model OD103 the SSID comes straight from the connection info.
        boolean result = Build.MODEL.equals("OD103");
        if (result) {
            String ssidRaw = "";
            if (wm != null) {
                ssidRaw = wm.getConnectionInfo().getSSID();
            }
            new StringBuilder().append("OD103 before:").append(ssidRaw);
            ssid = ssidRaw;
            boolean result1 = ssidRaw.contains("\"");

            if (result1) {
                ssid = ssidRaw.replace("\"", "");
            }
            new StringBuilder().append("OD103 after:").append(ssid);
        } else if (wm != null) {

            WifiInfo wifiInfo = wm.getConnectionInfo();

            int networkId = wifiInfo.getNetworkId();

            // Elsewhere the saved configuration with the same network id supplies the SSID,
            // falling back to the connection info only when the list is null or empty; a non-empty
            // list without a match leaves "".
            List<WifiConfiguration> existingConfigs = wm.getConfiguredNetworks();

            String.valueOf(existingConfigs);

            if (existingConfigs != null && !existingConfigs.isEmpty()) {
                for (WifiConfiguration config : existingConfigs) {
                    if (config.networkId == networkId) {
                        ssid = config.SSID;
                        break;
                    }
                }
            } else {
                ssid = wifiInfo.getSSID();
            }

            // Saved and reported SSIDs are quoted, so "\"HomeNet\"" becomes "HomeNet" before
            // comparison with boxSsid.
            if (ssid.contains("\"")) {
                ssid = ssid.replace("\"", "");
            }
            new StringBuilder().append("getSSIDByNetwordId:").append(ssid);
            // On models starting with "MI", the first time a known SSID other than boxSsid is
            // seen, that network is disabled and disconnected; shouldDisableNetwork makes this
            // happen once per activity.
            if (Build.MODEL.startsWith("MI") && !ssid.equals(boxSsid) && !ssid.contains("unknown ssid") && !ssid.equals("") && shouldDisableNetwork) {
                wm.disableNetwork(networkId);
                wm.disconnect();
                shouldDisableNetwork = false;
            }
        }
        return ssid;
    }

    /**
     * Counts discovery callbacks for devices other than the phone itself; firstDiscoveryTime is
     * taken on the first one.
     */
    public int discoveryCount = 0;
    public boolean shouldDisableNetwork = true;
    /**
     * Set and cleared by NetworkChecker's callbacks; DetectThread waits for it on API 35 and up.
     */
    public boolean isWifiJoined = false;
    /**
     * Set when an IpProbe reports the box reachable.
     */
    public boolean connectedToBox = false;
    public long firstDiscoveryTime = 0;
    /**
     * Start of the current join attempt; DetectThread sets it when it starts and again whenever
     * Wi-Fi is off, and measures its 10, 15 and 30 second windows from it.
     */
    public long lastAttemptTime = 0;
    public DetectThread detectThread;
    public DeviceFinder.IDeviceFinderListener deviceFinderListener = new DeviceFinder.IDeviceFinderListener() {
        @Override
        public void onFindDevice(DeviceInfo dev) {
            new StringBuilder().append("onFindDevice:").append(dev);
            //the discover device's ip address compare to the mobile device's ip address
            if (dev.getIpAddress().equals(WifiUtils.getLocalIpAddress())) {
                Log.e("CustomizedViewActivity", "搜索的设备的ip地址与本地网络ip地址相同，不用继续往下执行");
                return;
            }
            if (discoveryCount == 0) {
                firstDiscoveryTime = System.currentTimeMillis();
            }
            // From the first sighting on, a timeout shows the time-out toast instead of the
            // no-box-Wi-Fi dialog.
            failureMessage = MSG_DEVICE_FOUND;
            discoveryCount++;
            //the case of device's count, gt:10

            if (discoveryCount > 10) {
                Log.e("CustomizedViewActivity", "搜索的设备次数超过10");
                if (System.currentTimeMillis() - firstDiscoveryTime > 20000) {
                    failureMessage = MSG_WIFI_CLEAN_OPTIONS;
                    messageHandler.sendEmptyMessage(failureMessage);
                    discoveryCount = 0;
                } else {
                    // On Wi-Fi but not Wi-Fi only: the count drops to 1 and the method waits for
                    // ten more sightings; firstDiscoveryTime is kept, so the 20 s limit still
                    // counts from the first sighting.
                    if (!isWifiOnlyConnected(ScanCodeCustomizedViewActivity.this) && WifiUtils.isWiFi(ScanCodeCustomizedViewActivity.this)) {
                        Log.e("CustomizedViewActivity", "wifi未连接");
                        discoveryCount = 1;
                        return;
                    }
                    Log.e("CustomizedViewActivity", "手机型号：" + SystemUtil.getSystemModel());
                    // Except on model NTH-AN00, below API 35 a non-Wi-Fi connection with network
                    // access and a readable SSID returns here without resetting the count, so the
                    // next sighting tries again.
                    if (!SystemUtil.getSystemModel().equals("NTH-AN00")) {
                        Log.e("CustomizedViewActivity", "搜索的设备连接成功");
                        if (Build.VERSION.SDK_INT < 35 && !WifiUtils.isWiFi(ScanCodeCustomizedViewActivity.this) && WifiUtils.isNetworkAvailable(ScanCodeCustomizedViewActivity.this)) {
                            if (!WifiUtils.getSsid(ScanCodeCustomizedViewActivity.this).equals("unknown id") && !WifiUtils.getSsid(ScanCodeCustomizedViewActivity.this).equals("<unknown ssid>")) {
                                Log.e("CustomizedViewActivity", "DeviceFinder=======在wifi连接无法访问网络或者未信任该wifi==========");
                                return;
                            }
                        }
                    }
                    // Polls boxIp for up to 2000 ms on the thread delivering this callback.
                    IpProbe ipProbe = new IpProbe();
                    try {
                        //set ip address
                        ipProbe.setTarget(InetAddress.getByName(boxIp));
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    ipProbe.start();
                    //save current time
                    long curTime = System.currentTimeMillis();
                    Boolean task = true;
                    while (task) {
                        if (System.currentTimeMillis() - curTime >= 2000) {
                            ipProbe.stop();
                            task = false;
                        }
                        if (ipProbe.isReachable()) {
                            connectedToBox = true;
                            ipProbe.stop();
                            break;
                        }
                    }
                    // A reachable box stops discovery, opens FunctionActivity with the box details
                    // and closes; otherwise the time-out toast is shown and the screen closes in
                    // both branches.
                    if (connectedToBox) {
                        Log.e("CustomizedViewActivity", "连接成功，跳转页面");
                        deviceFinder.setDeviceFinderListener(null);
                        deviceFinder.stop();
                        Intent intent = new Intent(ScanCodeCustomizedViewActivity.this, FunctionActivity.class);
                        Bundle bundle = new Bundle();
                        int wayCastScreen = 3;
                        bundle.putInt("wayCastScreen", wayCastScreen);
                        String ip = boxIp;
                        bundle.putString("deviceIp", ip);
                        bundle.putString("deviceName", deviceName);
                        bundle.putString("deviceVersion", "");
                        bundle.putString("deviceSsid", boxSsid);
                        String ssidPwd = boxPassword;
                        bundle.putString("deviceSsidPassword", ssidPwd);
                        String pwd = devicePassword;
                        bundle.putString("devicePassword", pwd);
                        boolean fromPin = true;
                        bundle.putBoolean("deviceFromPin", fromPin);
                        String pinCode = devicePassword;
                        bundle.putString("devicePinCode", pinCode);
                        intent.putExtras(bundle);
                        ScanCodeCustomizedViewActivity.this.startActivity(intent);
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        finish();
                        discoveryCount = 1;
                    } else {
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                            Toast.makeText(ScanCodeCustomizedViewActivity.this, R.string.custom_dialog_scan_code_waiting_over_time_label_text, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ScanCodeCustomizedViewActivity.this, R.string.custom_dialog_scan_code_waiting_over_time_label_text, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }
            }
        }

        @Override
        public void onNoNetworkError() {
            // Only logged; the join timeout in DetectThread or the failure callbacks handle the
            // outcome.
            Log.e("CustomizedViewActivity", "DeviceFinder onNoNetworkError");
        }

    };

    public final void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Short 200 ms pulse confirming a code was read.
        vibrator.vibrate(200);
    }

    @Override
    public void onWifiConnected() {
        isWifiJoined = true;
    }

    @Override
    public void onWifiDisconnected() {
        isWifiJoined = false;
    }

    @Override
    public void onClick(View v) {
        // The torch buttons call switchLight and swap visibility so the visible button always
        // offers the opposite action.
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.bt_scan_code_light_open) {
            remoteView.switchLight();
            lightOpenButton.setVisibility(View.GONE);
            lightCloseButton.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.bt_scan_code_light_close) {
            remoteView.switchLight();
            lightCloseButton.setVisibility(View.GONE);
            lightOpenButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConnectFailed() {
        // With Wi-Fi on, location granted and a readable SSID, the current failureMessage is
        // posted; an unreadable SSID or missing location permission shows the location dialog;
        // with Wi-Fi off the system network picker opens.
        if (wifiConnector.isWifiEnabled()) {
            if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (!WifiUtils.getSsid(this).equals("unknown id") && !WifiUtils.getSsid(this).equals("<unknown ssid>")) {
                    messageHandler.sendEmptyMessage(failureMessage);
                } else {
                    messageHandler.sendEmptyMessage(MSG_LOCATION_DENIED);
                }
            } else {
                messageHandler.sendEmptyMessage(MSG_LOCATION_DENIED);
            }
        } else {
            // open the android wifi picker to connect
            Intent intent = new Intent();
            intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
            startActivity(intent);
        }
    }

    /**
     * Watches Wi-Fi state broadcasts to mark that the phone reached the box SSID, which changes
     * the timeout outcome to the time-out toast.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable extra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                //obtain the wifi manager information
                WifiInfo wifiInfo = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

                if (extra != null) {
                    //obtain the connection state
                    NetworkInfo.State state = ((NetworkInfo) extra).getState();
                    //judge if the connection state is connected
                    boolean connected = state == NetworkInfo.State.CONNECTED;
                    // Acts only when the broadcast says CONNECTED and carries WifiInfo;
                    // getConnectedSsid may also disconnect a foreign network on some models.
                    if (wifiInfo != null && connected) {
                        String ssid = getConnectedSsid(ScanCodeCustomizedViewActivity.this);
                        new StringBuilder().append("DevTest,SSID:").append(ssid);
                        // A substring test: with boxSsid still "" any connected SSID contains it,
                        // so failureMessage becomes MSG_DEVICE_FOUND before any scan.
                        if (ssid.contains(boxSsid)) {
                            failureMessage = MSG_DEVICE_FOUND;
                        }
                    }
                }
            }
        }
    }

    /****
     * 连接线程
     */

    public class DetectThread extends BaseThread {

        /**
         * Allows exactly one repeat connect request per thread, made in the 10-to-30-second
         * window.
         */
        public boolean canRetryConnect = true;

        // checks whether a public site can be opened over the current network
        public boolean canReachInternet() {
            try {
                new URL("https://www.baidu.com").openStream();
                return true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void run() {
            super.run();
            lastAttemptTime = System.currentTimeMillis();
            Log.e("CustomizedViewActivity", "DetectThread:根据扫码获得的ssid以及密码，连接盒子热点wifi");
            wifiConnector.connect(boxSsid, boxPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
            Log.e("CustomizedViewActivity", "DetectThread2:根据扫码获得的ssid以及密码，连接盒子热点wifi");
            WifiManager wifiManager = (WifiManager) ScanCodeCustomizedViewActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            messageHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
            while (isRunning()) {
                Log.e("CustomizedViewActivity", "DetectThread1:进入循环");
                String model = android.os.Build.MODEL;
                boolean connected;
                // On OD103 "connected" means the Wi-Fi network is CONNECTED or CONNECTING;
                // elsewhere it only means the Wi-Fi radio is enabled.
                if (model.equals("OD103")) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) ScanCodeCustomizedViewActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    connected = true;
                    NetworkInfo.State state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                    if (state != NetworkInfo.State.CONNECTED && state != NetworkInfo.State.CONNECTING) {
                        connected = false;
                    }
                } else {
                    connected = wifiConnector.isWifiEnabled();
                }
                new StringBuilder().append("isWifiOpen:").append(connected);
                Log.e("CustomizedViewActivity", "isWifiOpen:" + connected);
                if (connected) {
                    WifiInfo info = wifiConnector.getConnectionInfo();
                    // Only a completed supplicant state counts as joined; any other state falls to
                    // the retry and timeout checks.
                    if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED) {
                        String connectedSsid = getConnectedSsid(ScanCodeCustomizedViewActivity.this);
                        new StringBuilder().append("==connectedSSID==").append(connectedSsid);
                        Log.e("CustomizedViewActivity", "==connectedSSID==" + connectedSsid);
                        if (connectedSsid.equals(boxSsid)) {
                            Log.e("CustomizedViewActivity", "在wifi连接线程中发现ssid和ip和手机设备连接一致，停止wifi连接线程");
                            Log.e("CustomizedViewActivity", "isWiFi = " + WifiUtils.isWiFi(ScanCodeCustomizedViewActivity.this));
                            Log.e("CustomizedViewActivity", "isNetworkAvailable = " + WifiUtils.isNetworkAvailable(ScanCodeCustomizedViewActivity.this));
                            Log.e("CustomizedViewActivity", "isWifiConnected = " + WifiUtils.isWifiConnected(ScanCodeCustomizedViewActivity.this));
                            Log.e("CustomizedViewActivity", "isMobileConnected = " + WifiUtils.isMobileConnected(ScanCodeCustomizedViewActivity.this));
                            Log.e("CustomizedViewActivity", "getConnectedType = " + WifiUtils.getConnectedType(ScanCodeCustomizedViewActivity.this));
                            // On API 35 and up success waits for NetworkChecker's onWifiConnected;
                            // until then the loop keeps spinning.
                            if (Build.VERSION.SDK_INT >= 35) {
                                if (isWifiJoined) {
                                    stopThread();
                                    messageHandler.sendEmptyMessage(MSG_CONNECTED);
                                    return;
                                }
                                continue;
                            }
                            // Below 35, when the active connection is not Wi-Fi, success is
                            // reported 15 s after lastAttemptTime; with the join sent at 0 ms,
                            // MSG_CONNECTED is posted once 15000 ms have passed, and the handler
                            // then shows the mobile-network notice.
                            if (!WifiUtils.isWiFi(ScanCodeCustomizedViewActivity.this)) {
                                if (System.currentTimeMillis() - lastAttemptTime > 15000) {
                                    stopThread();
                                    messageHandler.sendEmptyMessage(MSG_CONNECTED);
                                    return;
                                }
                                continue;
                            }
                            // On Wi-Fi without network access the loop keeps checking.
                            if (!WifiUtils.isNetworkAvailable(ScanCodeCustomizedViewActivity.this)) {
                                continue;
                            }
                            if (!WifiUtils.isWiFi(ScanCodeCustomizedViewActivity.this) && WifiUtils.isNetworkAvailable(ScanCodeCustomizedViewActivity.this)) {
                                if (!WifiUtils.getSsid(ScanCodeCustomizedViewActivity.this).equals("unknown id") && !WifiUtils.getSsid(ScanCodeCustomizedViewActivity.this).equals("<unknown ssid>")) {
                                    Log.e("CustomizedViewActivity", "DetectThread普通手机=======在wifi连接无法访问网络或者未信任该wifi==========");
                                    continue;
                                }
                            }
                            // A box hotspot without internet gets a 12000 ms delay before
                            // MSG_CONNECTED, otherwise 1000 ms.
                            if (!canReachInternet()) {
                                retryDelay = 12000;
                            } else {
                                retryDelay = 1000;
                            }
                            stopThread();
                            messageHandler.sendEmptyMessageDelayed(MSG_CONNECTED, retryDelay);
                            continue;
                        } else {
                            Log.e("CustomizedViewActivity", "如果正连接的ssid不等于切换wifi的ssid（盒子）或者没有ping通");
                            // On another SSID: strictly between 10 s and connectTimeout one more
                            // connect is sent, and after connectTimeout the thread stops and posts
                            // failureMessage. A pass at 12 s retries, a pass at 31 s times out.
                            if (System.currentTimeMillis() - lastAttemptTime > 10000 && System.currentTimeMillis() - lastAttemptTime < connectTimeout) {
                                if (canRetryConnect) {
                                    Log.e("CustomizedViewActivity", "==conAgain==");
                                    wifiConnector.connect(boxSsid, boxPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                    canRetryConnect = false;
                                }
                            } else if (System.currentTimeMillis() - lastAttemptTime > connectTimeout) {
                                stopThread();
                                Log.e("CustomizedViewActivity", "==Timeout==");
                                messageHandler.sendEmptyMessage(failureMessage);
                            }
                        }
                    }
                    // OD103 runs a second pass with the same steps; in addition, a completed
                    // connection to another SSID is disabled and disconnected before the timing
                    // checks.
                    if (model.equals("OD103")) {
                        String connectedSsid = getConnectedSsid(ScanCodeCustomizedViewActivity.this);
                        if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED) {
                            new StringBuilder().append("==connectedSSID1==").append(connectedSsid);
                            if (connectedSsid.equals(boxSsid)) {
                                if (Build.VERSION.SDK_INT >= 35) {
                                    if (isWifiJoined) {
                                        stopThread();
                                        messageHandler.sendEmptyMessage(MSG_CONNECTED);
                                        return;
                                    }
                                    continue;
                                }
                                if (!WifiUtils.isWiFi(ScanCodeCustomizedViewActivity.this)) {
                                    if (System.currentTimeMillis() - lastAttemptTime > 15000) {
                                        stopThread();
                                        messageHandler.sendEmptyMessage(MSG_CONNECTED);
                                        return;
                                    }
                                    continue;
                                }
                                if (!WifiUtils.isNetworkAvailable(ScanCodeCustomizedViewActivity.this)) {
                                    continue;
                                }
                                if (!WifiUtils.isWiFi(ScanCodeCustomizedViewActivity.this) && WifiUtils.isNetworkAvailable(ScanCodeCustomizedViewActivity.this)) {
                                    if (!WifiUtils.getSsid(ScanCodeCustomizedViewActivity.this).equals("unknown id") && !WifiUtils.getSsid(ScanCodeCustomizedViewActivity.this).equals("<unknown ssid>")) {
                                        Log.e("CustomizedViewActivity", "DetectThread锤子手机=======在wifi连接无法访问网络或者未信任该wifi==========");
                                        continue;
                                    }
                                }
                                if (!canReachInternet()) {
                                    retryDelay = 12000;
                                } else {
                                    retryDelay = 1000;
                                }
                                stopThread();
                                messageHandler.sendEmptyMessageDelayed(MSG_CONNECTED, retryDelay);
                            } else {

                                if (!connectedSsid.equals(boxSsid)) {
                                    wifiManager.disableNetwork(info.getNetworkId());
                                    wifiManager.disconnect();
                                }
                                if (System.currentTimeMillis() - lastAttemptTime > 10000 && System.currentTimeMillis() - lastAttemptTime < connectTimeout) {
                                    if (canRetryConnect) {
                                        wifiConnector.connect(boxSsid, boxPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                        canRetryConnect = false;
                                    }
                                } else if (System.currentTimeMillis() - lastAttemptTime > connectTimeout) {
                                    stopThread();
                                    messageHandler.sendEmptyMessage(failureMessage);
                                }
                            }
                        } else {
                            // Supplicant not completed on OD103: same one retry after 10 s and
                            // failure after connectTimeout.
                            if (System.currentTimeMillis() - lastAttemptTime > 10000 && System.currentTimeMillis() - lastAttemptTime < connectTimeout) {
                                if (canRetryConnect) {
                                    wifiConnector.connect(boxSsid, boxPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                    canRetryConnect = false;
                                }
                            } else if (System.currentTimeMillis() - lastAttemptTime > connectTimeout) {
                                stopThread();
                                messageHandler.sendEmptyMessage(failureMessage);
                            }
                        }
                    }

                } else {
                    Log.e("CustomizedViewActivity", "==else situation==");
                    // While Wi-Fi is off the attempt clock keeps restarting, so the windows count
                    // from when Wi-Fi comes back on; off until 40 s means the timeout falls after
                    // 70 s.
                    lastAttemptTime = System.currentTimeMillis();
                }
                new StringBuilder().append("==isWifiOpen==").append(wifiConnector.getConnectionInfo());
            }
        }
    }

}
