/*
 * Scans QR codes with a ZBar camera view and routes each decoded string by its form: a
 * fixed-prefix box code carrying URL-safe Base64 JSON, a share URL carrying Base64 protobuf, any
 * other http(s) link, or plain text. Box codes fill the wifiSsid, wifiPassword, deviceName,
 * deviceIp and devicePassword fields. If the phone already sits on that SSID, DeviceFinder runs
 * and its listener probes the device IP; otherwise DetectThread asks NetworkChecker to join the
 * SSID and polls until the SSID matches or the window ends. The finder listener and DetectThread
 * report by posting what codes to uiHandler, which shows dialogs and toasts or starts
 * FunctionActivity with the device extras and finishes. pendingResultWhat is shared by the finder
 * listener, the Wi-Fi broadcast receiver, DetectThread and onConnectFailed, and picks the message
 * a timeout or failed connect sends.
 */
package com.rennovex.quickshare.phone.view.activity;

import androidx.annotation.NonNull;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.rennovex.andisplay.android.net.DeviceFinder;
import com.rennovex.andisplay.android.utils.BaseThread;
import com.rennovex.andisplay.android.utils.NetUtils;
import com.rennovex.andisplay.android.utils.SystemUtil;
import unnamed.CastDialog;
import unnamed.DeviceInfo;
import unnamed.IpProbe;
import unnamed.NetworkChecker;
import unnamed.PermissionRequester;
import unnamed.QrCodeProto;
import unnamed.WifiUtils;

/**
 * 扫码页面
 */

public class ScanCodeActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener, NetworkChecker.WifiConnectListener {


    /**
     * Scanned strings starting with this text are box codes. handleScanResult takes everything
     * after the first '=' as the Base64 payload, and since this prefix ends with its only '=', the
     * payload begins right after the prefix.
     */
    public String QR_URL_PREFIX = "http://203.0.113.10/q/v?p=";
    /*
     * 支持扫描盒子二维码
     * ssid,spwd,name,ip,dpwd
     * */
    /***
     * 扫码界面显示图形
     */
    private QRCodeView qrView;
    /***
     * 左上角返回图标
     */
    private RelativeLayout returnLayout;
    /***
     * 打开手电筒图标
     */
    private ImageView lightOpenView;
    /***
     * 关闭手电筒图标
     */
    private ImageView lightCloseView;
    /***
     * load 视图
     */
    private CastDialog waitDialog;

    /**
     * Built lazily on first need and kept; later scans only show the existing dialog again and
     * never rebuild it while this activity lives.
     */
    private CastDialog scanResultDialog;
    private CastDialog urlDialog;

    /**
     * Shared by the MSG_NO_BOX_WIFI, MSG_XUNFEI_RESULT_ERROR and default handler branches.
     * Whichever branch builds it first fixes its title, text and button action, and later branches
     * just show that same dialog.
     */
    private CastDialog noBoxWifiDialog;

    /**
     * Empty until a box code is parsed; the receiver and readConnectedSsid treat an empty wifiSsid
     * as nothing scanned yet.
     */
    private String wifiSsid = "";
    private String wifiPassword = "";
    private String deviceIp = "";
    private String deviceName = "";
    private String devicePassword = "";

    public Socket deviceSocket;


    /**
     * what codes for uiHandler. 1001 to 1007 have their own cases; any other value, such as the
     * initial pendingResultWhat of 0, goes to the default branch.
     */
    public static final int MSG_WIFI_CONNECTED = 1001;
    public static final int MSG_CONNECT_TIMEOUT = 1002;
    public static final int MSG_CLEAN_WIFI_OPTIONS = 1003;
    public static final int MSG_SHOW_WAIT_DIALOG = 1004;
    public static final int MSG_NO_BOX_WIFI = 1005;
    public static final int MSG_NOOP = 1006;
    public static final int MSG_XUNFEI_RESULT_ERROR = 1007;
    public static final int MSG_WIFI_LOCK_CODE = 11105;
    /**
     * Passed to PermissionRequester from the no-box-Wi-Fi dialog and matched in
     * onRequestPermissionsResult, which finishes the activity for this code whatever was granted.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 1003;
    /**
     * Type arguments for CastDialog. DIALOG_TYPE_PIN_CAST is also sent to FunctionActivity as the
     * "wayCastScreen" extra on every launch.
     */
    private static final int DIALOG_TYPE_WAIT = 7;
    private static final int DIALOG_TYPE_ERROR = 2;
    private static final int DIALOG_TYPE_PIN_CAST = 3;
    /**
     * Both are 0. DEFAULT_RETRY_COUNT seeds pendingResultWhat, so a timeout before any update
     * lands in the handler's default branch. DEFAULT_SCAN_COUNT marks no finds yet for
     * deviceFoundCount.
     */
    private static final int DEFAULT_RETRY_COUNT = 0;
    private static final int DEFAULT_SCAN_COUNT = 0;
    /**
     * Total DetectThread window in milliseconds, counted from lastDetectTime. The thread's single
     * retry happens between 10 s and this value.
     */
    private int connectTimeoutMs = 30000;
    private int pendingResultWhat = DEFAULT_RETRY_COUNT;
    private DetectThread detectThread;
    /**
     * One-shot guard so readConnectedSsid forces at most one disconnect from a wrong network per
     * activity.
     */
    private boolean firstMiConnect = true;
    public DeviceFinder deviceFinder;
    private static final String TAG = "ScanCodeActivity";
    /**
     * Created in a field initializer, so it binds to the Looper of the thread constructing the
     * activity, the main thread. DetectThread and the finder listener post here so dialogs, toasts
     * and activity starts run on that thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WIFI_CONNECTED:
                    Log.e("ScanCodeActivity", "wifi连接成功，跳转功能页");
                    // Same exit as the direct launch in onFindDevice: dismiss the wait dialog,
                    // detach and stop the finder, then start FunctionActivity with the scanned
                    // values and finish.
                    if (getWaitDialog(ScanCodeActivity.this)!=null&&getWaitDialog(ScanCodeActivity.this).isShowing()) {
                        getWaitDialog(ScanCodeActivity.this).dismiss();
                    }
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();

                    Intent intent = new Intent(ScanCodeActivity.this, FunctionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("wayCastScreen", DIALOG_TYPE_PIN_CAST);
                    bundle.putString("deviceIp", getDeviceIp(ScanCodeActivity.this));
                    bundle.putString("deviceName", getDeviceName(ScanCodeActivity.this));
                    bundle.putString("deviceVersion", "");
                    bundle.putString("deviceSsid", getWifiSsid(ScanCodeActivity.this));
                    bundle.putString("deviceSsidPassword", getWifiPassword(ScanCodeActivity.this));
                    // The device password goes out twice, under "devicePassword" and
                    // "devicePinCode"; "deviceVersion" is always empty and "deviceFromPin" is
                    // true.
                    bundle.putString("devicePassword", getDevicePassword(ScanCodeActivity.this));
                    bundle.putBoolean("deviceFromPin", true);
                    bundle.putString("devicePinCode", getDevicePassword(ScanCodeActivity.this));

                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    break;
                // Both the timeout and the clean-options messages detach and stop the finder, show
                // a toast and end the activity.
                case MSG_CONNECT_TIMEOUT:
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    Toast.makeText(ScanCodeActivity.this, getString(R.string.msg_time_out), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case MSG_CLEAN_WIFI_OPTIONS:
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    Toast.makeText(ScanCodeActivity.this, getString(R.string.message_clean_wifi_options), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case MSG_SHOW_WAIT_DIALOG:
                    // Built once with a button that only dismisses it; the isShowing check keeps a
                    // repeated MSG_SHOW_WAIT_DIALOG from showing it twice.
                    if (getWaitDialog(ScanCodeActivity.this) == null) {
                        setWaitDialog(ScanCodeActivity.this, new CastDialog(ScanCodeActivity.this, getString(R.string.custom_dialog_title_change_wifi_wait_label_text),
                                DIALOG_TYPE_WAIT, getString(R.string.custom_dialog_content_change_wifi_wait_label_text), getString(R.string.custom_dialog_button_confirm_change_wifi_wait_label_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getWaitDialog(ScanCodeActivity.this).dismiss();
                            }
                        }, false));
                        getWaitDialog(ScanCodeActivity.this).setCanceledOnTouchOutside(false);
                    }
                    if (getWaitDialog(ScanCodeActivity.this) != null && !getWaitDialog(ScanCodeActivity.this).isShowing()) {
                        getWaitDialog(ScanCodeActivity.this).show();
                    }
                    break;
                // Sent by onConnectFailed when the SSID reads as unknown. The dialog's button asks
                // for coarse and fine location, and the permission result then finishes the
                // activity.
                case MSG_NO_BOX_WIFI:
                    if (getWaitDialog(ScanCodeActivity.this) != null && getWaitDialog(ScanCodeActivity.this).isShowing()) {
                        getWaitDialog(ScanCodeActivity.this).dismiss();
                    }
                    if (getNoBoxWifiDialog(ScanCodeActivity.this) == null) {
                        setNoBoxWifiDialog(ScanCodeActivity.this, new CastDialog(ScanCodeActivity.this, getString(R.string.custom_dialog_title_no_box_wifi_label_text),
                                DIALOG_TYPE_ERROR, getString(R.string.custom_dialog_content_no_location_permission_label_text), getString(R.string.custom_dialog_button_confirm_no_box_wifi_label_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getNoBoxWifiDialog(ScanCodeActivity.this).dismiss();
                                PermissionRequester.requestPermissions(ScanCodeActivity.this,
                                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                            }
                        }, false));
                        getNoBoxWifiDialog(ScanCodeActivity.this).consumeBackKey();
                        getNoBoxWifiDialog(ScanCodeActivity.this).setCanceledOnTouchOutside(false);
                    }
                    if (getNoBoxWifiDialog(ScanCodeActivity.this) != null && !getNoBoxWifiDialog(ScanCodeActivity.this).isShowing()) {
                        getNoBoxWifiDialog(ScanCodeActivity.this).show();
                    }
                    break;
                case MSG_NOOP:
                    break;
                // Sent when no address from a code-2 scan answered a ping; the dialog's button
                // closes both the dialog and the activity.
                case MSG_XUNFEI_RESULT_ERROR:
                    if (getNoBoxWifiDialog(ScanCodeActivity.this) == null) {
                        setNoBoxWifiDialog(ScanCodeActivity.this, new CastDialog(ScanCodeActivity.this, getString(R.string.scan_code_result_title_label_text),
                                DIALOG_TYPE_ERROR, getString(R.string.scan_code_result_xunfei_content_label_text), getString(R.string.scan_code_result_sure_button_label_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getNoBoxWifiDialog(ScanCodeActivity.this).dismiss();
                                finish();
                            }
                        }, false));
                        getNoBoxWifiDialog(ScanCodeActivity.this).consumeBackKey();
                        getNoBoxWifiDialog(ScanCodeActivity.this).setCanceledOnTouchOutside(false);
                    }
                    if (getNoBoxWifiDialog(ScanCodeActivity.this) != null && !getNoBoxWifiDialog(ScanCodeActivity.this).isShowing()) {
                        getNoBoxWifiDialog(ScanCodeActivity.this).show();
                    }
                    break;
                // Reached by pendingResultWhat while it is still 0 and by any other unlisted code.
                // The button finishes this activity and opens the system Wi-Fi settings through
                // promptCleanWifi.
                default:
                    if (getWaitDialog(ScanCodeActivity.this) != null && getWaitDialog(ScanCodeActivity.this).isShowing()) {
                        getWaitDialog(ScanCodeActivity.this).dismiss();
                    }
                    if (getNoBoxWifiDialog(ScanCodeActivity.this) == null) {
                        setNoBoxWifiDialog(ScanCodeActivity.this, new CastDialog(ScanCodeActivity.this, getString(R.string.custom_dialog_title_no_box_wifi_label_text),
                                DIALOG_TYPE_ERROR, getString(R.string.custom_dialog_content_no_box_wifi_label_text), getString(R.string.custom_dialog_button_confirm_no_box_wifi_label_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getNoBoxWifiDialog(ScanCodeActivity.this).dismiss();
                                finish();
                                promptCleanWifi(ScanCodeActivity.this);
                            }
                        }, false));
                        getNoBoxWifiDialog(ScanCodeActivity.this).consumeBackKey();
                        getNoBoxWifiDialog(ScanCodeActivity.this).setCanceledOnTouchOutside(false);
                    }

                    if (getNoBoxWifiDialog(ScanCodeActivity.this) != null && !getNoBoxWifiDialog(ScanCodeActivity.this).isShowing()) {
                        getNoBoxWifiDialog(ScanCodeActivity.this).show();
                    }

                    break;
            }
        }
    };


    /**
     * Start of DetectThread's time windows. It is set when run begins and reset on every pass that
     * finds Wi-Fi off, so time with Wi-Fi off does not count toward the timeout.
     */
    public long lastDetectTime = 0;
    /**
     * Number of counted onFindDevice calls. 0 means none so far; the listener resets it to 0 or 1
     * on its early exits.
     */
    private int deviceFoundCount = DEFAULT_SCAN_COUNT;


    /**
     * Set to true when an IpProbe reports the device reachable; nothing in this class sets it back
     * to false.
     */
    private boolean deviceConnected = false;

    /**
     * Time of the first counted find, stamped only while deviceFoundCount is 0.
     */
    private long firstFoundTime = 0;
    private NetworkChecker wifiHelper;
    /**
     * Receives devices from DeviceFinder, which handleScanResult starts only when the phone is
     * already on the scanned SSID with a completed supplicant.
     */
    public DeviceFinder.IDeviceFinderListener deviceFinderListener = new DeviceFinder.IDeviceFinderListener() {
        @Override
        public void onNoNetworkError() {

            Log.e(TAG, "DeviceFinder onNoNetworkError");
        }

        @Override
        public void onFindDevice(DeviceInfo deviceItem) {
            String findInfo = "onFindDevice:" + deviceItem;
            // A find carrying the phone's own address is ignored and not counted.
            if (deviceItem.getIpAddress().equals(WifiUtils.getLocalIpAddress())) {
                Log.e(TAG, "搜索的设备的ip地址与本地网络ip地址相同，不用继续往下执行");
                return;
            }
            if (getDeviceFoundCount(ScanCodeActivity.this) == DEFAULT_SCAN_COUNT) {
                setFirstFoundTime(ScanCodeActivity.this, System.currentTimeMillis());
            }
            // Any counted find switches the pending result to the time-out toast instead of the
            // default dialog.
            setPendingResultWhat(ScanCodeActivity.this, MSG_CONNECT_TIMEOUT);
            incrementDeviceFoundCount(ScanCodeActivity.this);
            // Nothing more happens until the count passes 10. Example: finds 1 to 10 only count;
            // on the 11th, if more than 20 s have passed since firstFoundTime, the clean-Wi-Fi
            // message is sent and the count resets to 0, so the next find stamps a new time.
            if (getDeviceFoundCount(ScanCodeActivity.this) > 10) {
                Log.e(TAG, "搜索的设备次数超过10");
                if (System.currentTimeMillis() - getFirstFoundTime(ScanCodeActivity.this) > 20 * 1000) {
                    setPendingResultWhat(ScanCodeActivity.this, MSG_CLEAN_WIFI_OPTIONS);
                    uiHandler.sendEmptyMessage(getPendingResultWhat(ScanCodeActivity.this));
                    setDeviceFoundCount(ScanCodeActivity.this, DEFAULT_SCAN_COUNT);
                    return;
                }

                // When Wi-Fi is not the only connection and a network is available, the count
                // drops to 1, so ten more finds are needed. firstFoundTime is kept, because it is
                // stamped only at count 0.
                if (!isWifiOnlyConnected(ScanCodeActivity.this) && WifiUtils.isNetworkAvailable(ScanCodeActivity.this)) {
                    Log.e(TAG, "wifi未连接");
                    setDeviceFoundCount(ScanCodeActivity.this, 1);
                    return;
                }
                Log.e(TAG, "手机型号：" + SystemUtil.getSystemModel());
                // On every model except the one named, a phone on Wi-Fi that reports no usable
                // network, with a known SSID, stops here for this find and waits for the next one.
                if (!SystemUtil.getSystemModel().equals("NTH-AN00")) {
                    Log.e(TAG, "搜索的设备连接成功");
                    if (!WifiUtils.isNetworkAvailable(ScanCodeActivity.this) && WifiUtils.isWifiConnected(ScanCodeActivity.this) && !WifiUtils.getSsid(ScanCodeActivity.this).equals("unknown id") && !WifiUtils.getSsid(ScanCodeActivity.this).equals("<unknown ssid>")) {
                        Log.e(TAG, "DeviceFinder=======在wifi连接无法访问网络或者未信任该wifi==========");
                        return;
                    }
                }
                // The probe targets the IP from the scanned code, not the address of the reported
                // item. An UnknownHostException is only printed, and the probe is started anyway.
                IpProbe socketUtil = new IpProbe();
                try {
                    socketUtil.setTarget(InetAddress.getByName(getDeviceIp(ScanCodeActivity.this)));
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                socketUtil.start();
                long luckTime = System.currentTimeMillis();
                Boolean luckBoolean = true;
                // Polls the probe in a tight loop for about 2 s. On timeout the loop still checks
                // isReachable once more in the same pass before ending.
                while (luckBoolean) {
                    if (System.currentTimeMillis() - luckTime >= 2000) {
                        socketUtil.stop();
                        luckBoolean = false;
                    }
                    if (socketUtil.isReachable()) {
                        setDeviceConnected(ScanCodeActivity.this, true);
                        socketUtil.stop();
                        break;
                    }
                }

                // The reachable path leaves the same way as MSG_WIFI_CONNECTED, but directly from
                // this callback; the count is set to 1 afterward.
                if (isDeviceConnected(ScanCodeActivity.this)) {
                    Log.e(TAG, "连接成功，跳转页面");
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    Intent intent = new Intent(ScanCodeActivity.this, FunctionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("wayCastScreen", DIALOG_TYPE_PIN_CAST);
                    bundle.putString("deviceIp", getDeviceIp(ScanCodeActivity.this));
                    bundle.putString("deviceName", getDeviceName(ScanCodeActivity.this));
                    bundle.putString("deviceVersion", "");
                    bundle.putString("deviceSsid", getWifiSsid(ScanCodeActivity.this));
                    bundle.putString("deviceSsidPassword", getWifiPassword(ScanCodeActivity.this));
                    bundle.putString("devicePassword", getDevicePassword(ScanCodeActivity.this));
                    bundle.putBoolean("deviceFromPin", true);
                    bundle.putString("devicePinCode", getDevicePassword(ScanCodeActivity.this));

                    intent.putExtras(bundle);
                    startActivity(intent);
                    if (getWaitDialog(ScanCodeActivity.this)!=null&&getWaitDialog(ScanCodeActivity.this).isShowing()) {
                        getWaitDialog(ScanCodeActivity.this).dismiss();
                    }
                    finish();
                    setDeviceFoundCount(ScanCodeActivity.this, 1);
                } else {
                    // Without a reachable probe, the activity waits 5 s more. The Handler binds to
                    // the calling thread's Looper, and after the delay it acts only if the wait
                    // dialog is still showing; it then toasts and finishes.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (getWaitDialog(ScanCodeActivity.this)!=null&&getWaitDialog(ScanCodeActivity.this).isShowing()) {
                                getWaitDialog(ScanCodeActivity.this).dismiss();
                                Toast.makeText(ScanCodeActivity.this, R.string.custom_dialog_scan_code_waiting_over_time_label_text, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }, 5000);
                }
            }
        }

    };
    /**
     * One-shot flag so the dark-scene toast appears at most once per activity.
     */
    private boolean showDarkTip = true;

    /**
     * Watches NETWORK_STATE_CHANGED_ACTION. Once Wi-Fi reports CONNECTED with Wi-Fi info present
     * and the SSID contains the scanned one, a later timeout sends MSG_CONNECT_TIMEOUT instead of
     * the default message.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // 监听wifi的连接状态即是否连上了一个有效无线路由
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                NetworkInfo.State state = null;
                WifiInfo connectWifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                boolean isConnected = false;
                if (parcelableExtra != null) {
                    // 获取联网状态
                    state = ((NetworkInfo) parcelableExtra).getState();
                    // 判断网络是否已经连接
                    isConnected = state == NetworkInfo.State.CONNECTED;
                    if (connectWifiInfo != null && isConnected) {
                        // This reads through readConnectedSsid, so on the models that method
                        // checks, the read may also disconnect the current network.
                        String currentSsid = getConnectedSsid(ScanCodeActivity.this, ScanCodeActivity.this);
                        String connectSsid = "SamTest" + ",SSID:" + currentSsid;
                        // The match uses contains, not equality: a scanned "Box" also matches a
                        // connected "Box_5G", while DetectThread needs an exact match.
                        if (!getWifiSsid(ScanCodeActivity.this).isEmpty() && currentSsid.contains(getWifiSsid(ScanCodeActivity.this))) {

                            setPendingResultWhat(ScanCodeActivity.this, ScanCodeActivity.MSG_CONNECT_TIMEOUT);
                        }
                    }
                }
            }
        }

    }

    /***
     * 监听wifi连接
     */
    public NetWorkStateReceiver wifiStateReceiver;


    /**
     * Static accessors take the activity as self, so the anonymous handler and listener and the
     * inner classes share one set of fields. Each setter returns the value it stored.
     */
    public static boolean isDeviceConnected(ScanCodeActivity self) {
        return self.deviceConnected;
    }

    public static boolean setDeviceConnected(ScanCodeActivity self, boolean connected) {
        self.deviceConnected = connected;
        return connected;
    }

    public static CastDialog getUrlDialog(ScanCodeActivity self) {
        return self.urlDialog;
    }

    public static CastDialog getScanResultDialog(ScanCodeActivity self) {
        return self.scanResultDialog;
    }

    public static String getDeviceName(ScanCodeActivity self) {
        return self.deviceName;
    }

    public static String getWifiSsid(ScanCodeActivity self) {
        return self.wifiSsid;
    }

    public static String getWifiPassword(ScanCodeActivity self) {
        return self.wifiPassword;
    }

    public static String getDevicePassword(ScanCodeActivity self) {
        return self.devicePassword;
    }

    public static CastDialog getNoBoxWifiDialog(ScanCodeActivity self) {
        return self.noBoxWifiDialog;
    }

    public static CastDialog setNoBoxWifiDialog(ScanCodeActivity self, CastDialog dialog) {
        self.noBoxWifiDialog = dialog;
        return dialog;
    }

    /**
     * Shows a toast, then opens the system Wi-Fi settings in a new task.
     */
    public static void promptCleanWifi(ScanCodeActivity self) {
        self.openWifiSettingsWithToast();
    }

    public static NetworkChecker getNetworkChecker(ScanCodeActivity self) {
        return self.wifiHelper;
    }

    /**
     * context supplies only the WifiManager; the model check, wifiSsid and the firstMiConnect
     * guard come from self.
     */
    public static String getConnectedSsid(ScanCodeActivity self, Context context) {
        return self.readConnectedSsid(context);
    }

    /**
     * Returns the current SSID with double quotes removed, or "" when it can't be read. Android
     * reports SSIDs quoted, so "\"Box\"" becomes Box, which is the form callers compare with
     * wifiSsid.
     */
    private String readConnectedSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String connectedSSID = "";
        // For this one model the SSID comes straight from the connection info; a null WifiManager
        // gives "".
        if (Build.MODEL.equals("OD103")) {
            connectedSSID = wifiManager != null ? wifiManager.getConnectionInfo().getSSID() : "";
            String before = "OD103 before:" + connectedSSID;
            if (connectedSSID.contains("\"")) {
                connectedSSID = connectedSSID.replace("\"", "");
            }
            String after = "OD103 after:" + connectedSSID;
        } else {
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                int curNetworkId = info.getNetworkId();
                // Elsewhere the SSID is taken from the saved configuration whose networkId matches
                // the current one. getSSID is used only when no configurations come back, so a
                // non-empty list with no match yields "".
                List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
                String.valueOf(wifiConfigurations);
                if (wifiConfigurations != null && !wifiConfigurations.isEmpty()) {
                    for (WifiConfiguration config : wifiConfigurations) {
                        if (config.networkId == curNetworkId) {
                            connectedSSID = config.SSID;
                            break;
                        }
                    }
                } else {
                    connectedSSID = info.getSSID();
                }
                if (connectedSSID.contains("\"")) {
                    connectedSSID = connectedSSID.replace("\"", "");
                }
                String getSSIDByNetwordId = "getSSIDByNetwordId:" + connectedSSID;

                // On models whose name starts with the prefix checked here, with an SSID scanned
                // and the phone on a different known, non-empty network, this read disables that
                // network and disconnects, once per activity. Callers include the receiver and
                // DetectThread.
                if (Build.MODEL.startsWith("MI") && !wifiSsid.isEmpty() && !connectedSSID.equals(wifiSsid) && !connectedSSID.contains("unknown ssid") && !connectedSSID.equals("") && firstMiConnect) {
                    wifiManager.disableNetwork(curNetworkId);
                    wifiManager.disconnect();
                    firstMiConnect = false;
                }

            }
        }
        return connectedSSID;
    }

    private void openWifiSettingsWithToast() {
        Toast.makeText(ScanCodeActivity.this, getString(R.string.message_clean_wifi), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public static boolean isUsbShareUrl(String url) {
        String regex = "^http[s]*://(www.)*usb0.co/v/";
        Pattern pattern = Pattern.compile(regex);
        Matcher usbShareMatcher = pattern.matcher(url);
        return usbShareMatcher.find();
    }

    private boolean isNetworkConnected() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Branch order matters: the box prefix and the share URL are both http links, so they are
     * tested before the generic http(s) branch, which would otherwise take them as plain links.
     */
    private void handleScanResult(String scanResult) {
        String boxInfo = "";
        if (scanResult.startsWith(QR_URL_PREFIX)) {
            int index = scanResult.indexOf("=") + 1;
            boxInfo = scanResult.substring(index);
            String result = "result==>" + boxInfo;
            try {
                byte[] resultByte = Base64.decode(boxInfo, Base64.URL_SAFE);
                boxInfo = new String(resultByte, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                finish();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (boxInfo.startsWith("http://")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(boxInfo);
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    Toast.makeText(ScanCodeActivity.this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
                }
                finish();
                return;
            }
            result = "result==>" + boxInfo;
            List<DeviceInfo> deviceList = new ArrayList<>();
            try {
                // Expects {"data":{"ssid","spwd","name","ip","dpwd"}} with string values. Any
                // missing key throws JSONException, which toasts and finishes; fields read before
                // the missing key keep their new values.
                JSONObject jsonSsidObject = new JSONObject(boxInfo);
                JSONObject jsonData = jsonSsidObject.getJSONObject("data");
                wifiSsid = jsonData.getString("ssid");
                wifiPassword = jsonData.getString("spwd");
                deviceName = jsonData.getString("name");
                deviceIp = jsonData.getString("ip");
                devicePassword = jsonData.getString("dpwd");
                String ssidinfo = "ssid:" + wifiSsid + ",spwd:" + wifiPassword + ",name:" + deviceName + ",ip:" + deviceIp;
                Log.e(TAG + 1, "ssid=" + wifiSsid + "，deviceName=" + deviceName + "，ipAddress=" + deviceIp);
                //判断当前手机对应的wifi是否打开
                WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
                String infoTest = "wifiInfo:" + wifiInfo;
                // With no connection info, neither path starts. When the phone is already on the
                // scanned SSID with the supplicant COMPLETED, the finder looks for the device;
                // otherwise DetectThread tries to join that SSID, and is started only if it is not
                // already running.
                if (wifiInfo != null) {
                    String currentSSID = ScanCodeActivity.this.readConnectedSsid(this);

                    if (currentSSID.equals(wifiSsid) && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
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
                Toast.makeText(ScanCodeActivity.this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
                finish();
            }


        } else if (isUsbShareUrl(scanResult)) {
            String beforUsbResult = "before result==>" + scanResult + "index" + scanResult.indexOf("/v/");
            // The payload is everything after the first "/v/". It is URL-safe Base64 without line
            // breaks, carrying a QrCodeProto.QrCode.
            int usbIndex = scanResult.indexOf("/v/") + 3;
            String usbResult = scanResult.substring(usbIndex);
            String afterUsbResult = "after result:" + usbResult;
            try {
                byte[] usbRawData = Base64.decode(usbResult, Base64.URL_SAFE | Base64.NO_WRAP);
                QrCodeProto.QrCode pbDevice = QrCodeProto.QrCode.parseFrom(usbRawData);
                QrCodeProto.QrCode.QrDataCase pbDeviceCase = pbDevice.getQrDataCase();
                String pbDeviceDataString = "dataCase.getNumber():" + String.valueOf(pbDeviceCase.getNumber());
                // Only code 1 with data case 3 and code 2 act. Any other combination does nothing
                // further and sends no message.
                int protoType = pbDevice.getCode();
                if (protoType == 1) {
                    Log.e(TAG, "普通扫码");
                    if (pbDeviceCase.getNumber() == 3) {
                        QrCodeProto.MirrorQrCodeData pbDeviceSsid = pbDevice.getMirrorData();
                        wifiSsid = pbDeviceSsid.getSsid();
                        wifiPassword = pbDeviceSsid.getSsidPwd();
                        // deviceName is filled from the SSID, so FunctionActivity receives the
                        // SSID as the device name for this code form.
                        deviceName = pbDeviceSsid.getSsid();
                        devicePassword = pbDeviceSsid.getDevicePwd();
                        deviceIp = pbDeviceSsid.getIp();
                        String ssidinfo = "ssid=" + wifiSsid + "，password=" + wifiPassword + "，deviceName=" + deviceName + "，devicePassword=" + devicePassword + "，ipAddress=" + deviceIp;
                        Log.e(TAG + 2, "ssid=" + wifiSsid + "，deviceName=" + deviceName + "，ipAddress=" + deviceIp);
                        //判断当前手机对应的wifi是否打开
                        WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
                        String infoTest = "wifiInfo:" + wifiInfo;
                        if (wifiInfo != null) {
                            Log.e(TAG + "2", "wifiInfo:" + wifiInfo);
                            Log.e(TAG + "2", "wifiInfo不为空");
                            final String currentSSID = ScanCodeActivity.this.readConnectedSsid(this);
                            Log.e(TAG + "2", "connectedSSID:" + currentSSID);

                            // Same decision as the JSON branch: the finder when already on the
                            // SSID with a COMPLETED supplicant, otherwise the join thread.
                            if (currentSSID.equals(wifiSsid) && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                                Log.e(TAG + "2", "启动DeviceFinder");
                                deviceFinder.setDeviceFinderListener(deviceFinderListener);
                                deviceFinder.start();
                            } else {
                                Log.e(TAG + "2", "启动DetectTread1");

                                if (!detectThread.isRunning()) {
                                    Log.e(TAG + "2", "启动DetectTread2");
                                    detectThread.start();
                                }
                            }
                        }
                    }
                }
                if (protoType == 2) {
                    Log.e(TAG, "科大讯飞扫码");
                    QrCodeProto.DirectConnectData systemInfo = pbDevice.getConnectData();
                    String connectIp = "0.0.0.0";
                    List<String> ipList = new ArrayList<>();
                    for (int i = 0; i < systemInfo.getIpListCount(); i++) {
                        if (NetUtils.pingIpAddress(systemInfo.getIpList(i))) {
                            ipList.add(systemInfo.getIpList(i));
                            Log.e(TAG, "ip" + (i + 1) + "=" + systemInfo.getIpList(i));
                            break;
                        }
                    }
                    if (ipList.size() > 0) {
                        connectIp = ipList.get(0);
                    }
                    Log.e(TAG, "connectIp=" + connectIp);
                    if (connectIp.equals("0.0.0.0")) {
                        Log.e(TAG, "网络不通");
                        uiHandler.sendEmptyMessage(MSG_XUNFEI_RESULT_ERROR);
                        return;
                    }
                    String systemName = systemInfo.getCustomer();
                    String systemkey = systemInfo.getDevicePwd();
                    Log.e(TAG, "customerName=" + systemName);
                    // The 500 ms probe only records deviceConnected; FunctionActivity starts
                    // whether or not the device answered.
                    IpProbe socketUtil = new IpProbe();
                    try {
                        socketUtil.setTarget(InetAddress.getByName(connectIp));
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    socketUtil.start();
                    long luckTime = System.currentTimeMillis();
                    Boolean luckBoolean = true;

                    while (luckBoolean) {
                        if ((System.currentTimeMillis() - luckTime) > 500) {
                            socketUtil.stop();
                            luckBoolean = false;
                        }
                        if (socketUtil.isReachable()) {
                            deviceConnected = true;
                            socketUtil.stop();
                            break;
                        }
                    }
                    // This local shadows the field. The name comes from
                    // DisplayApplication.probedDeviceName, falling back to "Receiver", and the
                    // SSID fields and pin code go out empty.
                    String deviceName = DisplayApplication.probedDeviceName == null ? "Receiver" : DisplayApplication.probedDeviceName;
                    Intent intent = new Intent(ScanCodeActivity.this, FunctionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("wayCastScreen", DIALOG_TYPE_PIN_CAST);
                    bundle.putString("deviceIp", connectIp);
                    bundle.putString("deviceName", deviceName);
                    bundle.putString("deviceVersion", "");
                    bundle.putString("deviceSsid", "");
                    bundle.putString("deviceSsidPassword", "");
                    bundle.putString("devicePassword", systemkey);
                    bundle.putBoolean("deviceFromPin", true);
                    bundle.putString("devicePinCode", "");
                    intent.putExtras(bundle);
                    startActivity(intent);

                    finish();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Toast.makeText(this, "base64 error", Toast.LENGTH_SHORT).show();
                finish();
            } catch (InvalidProtocolBufferException e) {
                // A malformed protobuf shows an error toast. The activity stays open and scanning resumes.
                String errorInfo = "Error:" + e.toString();
                e.printStackTrace();
                Toast.makeText(ScanCodeActivity.this, getString(R.string.qr_code_error_message), Toast.LENGTH_LONG).show();
                qrView.startSpot();
            }


        } else if (scanResult.startsWith("https://") || scanResult.startsWith("http://")) {
            // The dialog is built once, and its confirm action captures this Uri. Cancel finishes;
            // confirm opens the link in a viewer and finishes.
            final Uri content_url = Uri.parse(scanResult);
            if (urlDialog == null) {
                urlDialog = new CastDialog(0, ScanCodeActivity.this, getString(R.string.scan_code_result_title_label_text),
                        scanResult, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击取消
                        urlDialog.dismiss();
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击确定
                        urlDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(content_url);
                        startActivity(intent);
                        finish();
                    }
                }, getString(R.string.bluetooth_dialog_btn_cancel_label_text), getString(R.string.bluetooth_dialog_btn_confirm_label_text), false);
                urlDialog.consumeBackKey();
                urlDialog.setCanceledOnTouchOutside(false);
            }
            urlDialog.show();

        } else {

            // Any other text is shown as-is in a one-button dialog whose button finishes the
            // activity.
            if (scanResultDialog == null) {
                scanResultDialog = new CastDialog(ScanCodeActivity.this, getString(R.string.scan_code_result_title_label_text),
                        0, scanResult, getString(R.string.scan_code_result_sure_button_label_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击确定
                        scanResultDialog.dismiss();
                        finish();
                    }
                }, false);
                scanResultDialog.consumeBackKey();
                scanResultDialog.setCanceledOnTouchOutside(false);
            }
            if (scanResultDialog != null && !scanResultDialog.isShowing()) {
                scanResultDialog.show();
            }
            // Blocks the calling thread for 1 s after showing the dialog and before qrView.startSpot() is
            // called.
            SystemClock.sleep(1000);
            qrView.startSpot();


        }

    }

    /**
     * Vibrates for 200 ms as scan feedback; the call needs the VIBRATE permission.
     */
    private void vibrate2() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    public static CastDialog getWaitDialog(ScanCodeActivity self) {
        return self.waitDialog;
    }

    public static CastDialog setWaitDialog(ScanCodeActivity self, CastDialog dialog) {
        self.waitDialog = dialog;
        return dialog;
    }

    public static String getDeviceIp(ScanCodeActivity self) {
        return self.deviceIp;
    }

    public static int getConnectTimeoutMs(ScanCodeActivity self) {
        return self.connectTimeoutMs;
    }

    public static int getPendingResultWhat(ScanCodeActivity self) {
        return self.pendingResultWhat;
    }

    public static int setPendingResultWhat(ScanCodeActivity self, int what) {
        self.pendingResultWhat = what;
        return what;
    }

    public static int getDeviceFoundCount(ScanCodeActivity self) {
        return self.deviceFoundCount;
    }

    public static int setDeviceFoundCount(ScanCodeActivity self, int count) {
        self.deviceFoundCount = count;
        return count;
    }

    /**
     * Post-increment: returns the count before adding one, so with 3 stored it returns 3 and
     * leaves 4. The listener ignores the return value and reads the field again.
     */
    public static int incrementDeviceFoundCount(ScanCodeActivity self) {
        return self.deviceFoundCount++;
    }


    public static long getFirstFoundTime(ScanCodeActivity self) {
        return self.firstFoundTime;
    }

    public static long setFirstFoundTime(ScanCodeActivity self, long time) {
        self.firstFoundTime = time;
        return time;
    }

    /**
     * 判断当前是否是只连接Wi-Fi的状态
     * true为是只连接Wi-Fi
     */
    public boolean isWifiOnlyConnected(Context context) {
        // True when Wi-Fi is connected and mobile is not. With no mobile NetworkInfo, Wi-Fi's
        // state alone decides; a null context or a missing Wi-Fi NetworkInfo gives false.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo niWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo niMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (niWiFi != null) {
                if (niMobile != null) {
                    boolean res = !niMobile.isConnected() && niWiFi.isConnected();

                    return res;
                } else {
                    return niWiFi.isConnected();
                }
            } else {
                return false;
            }
        }

        return false;
    }

    public boolean isNetworkReachable() {
        Process p;
        try {
            p = Runtime.getRuntime().exec("ping -c 3 www.baidu.com");

            int status = p.waitFor();
            Log.i("Avalible", "Process:" + status);
            if (status == 0) {

                return true;
            } else {

                return false;
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    @Override
    public void onWifiConnected() {
    }

    @Override
    public void onWifiDisconnected() {
    }

    /**
     * Called through the listener set on NetworkChecker in onCreate. With Wi-Fi enabled, an SSID
     * read as "unknown id" or "<unknown ssid>" leads to the location-permission dialog, and any
     * other SSID sends pendingResultWhat, which gives the default dialog until a find or broadcast
     * changes it. With Wi-Fi off, the system network picker opens.
     */
    @Override
    public void onConnectFailed() {
        if (wifiHelper.isWifiEnabled()) {
            //判断当前手机对应的wifi是否打开
            if (WifiUtils.getSsid(ScanCodeActivity.this).equals("unknown id") || WifiUtils.getSsid(ScanCodeActivity.this).equals("<unknown ssid>")) {
                uiHandler.sendEmptyMessage(MSG_NO_BOX_WIFI);
            } else {
                uiHandler.sendEmptyMessage(pendingResultWhat);
            }
        } else {
            Intent detialIntent = new Intent();
            detialIntent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
            startActivity(detialIntent);
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        if (isDark && showDarkTip) {
            showDarkTip = false;
            Toast.makeText(this, R.string.toast_scan_code_is_dark_label_text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Toast.makeText(this, getString(R.string.toast_cast_screen_code_error_label_text), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Vibration happens before the null check, so a null result still vibrates but is not handled.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate2();
        if (result != null) {
            handleScanResult(result);
        }
    }

    @Override
    public void onClick(View v) {
        // The two flashlight icons swap visibility, so only the one matching the next action is
        // visible; the close icon starts hidden.
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.bt_scan_code_light_open) {
            qrView.openFlashlight();
            lightOpenView.setVisibility(View.GONE);
            lightCloseView.setVisibility(View.VISIBLE);
        } else if (id == R.id.bt_scan_code_light_close) {
            qrView.closeFlashlight();
            lightCloseView.setVisibility(View.GONE);
            lightOpenView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理Activity状态改变时的相关逻辑
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // setContentView replaces every view, so the camera is stopped first. Then the scanner and
        // buttons are looked up in the new layout, the delegate and click listeners are attached
        // again and scanning restarts, with the flashlight icons back in the off state.
        qrView.stopCamera();

        // Same orientation rule as onCreate: landscape gets the horizontal layout, everything else
        // the default one.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_scan_code_horizontal);
        } else {
            setContentView(R.layout.activity_scan_code);
        }

        qrView = (ZBarView) findViewById(R.id.zbarview);
        qrView.setDelegate(this);

        qrView.startCamera();
        qrView.showScanRect();
        qrView.startSpot();

        returnLayout = (RelativeLayout) findViewById(R.id.rl_return);
        lightOpenView = (ImageView) findViewById(R.id.bt_scan_code_light_open);
        lightCloseView = (ImageView) findViewById(R.id.bt_scan_code_light_close);
        lightCloseView.setVisibility(View.GONE);

        returnLayout.setOnClickListener(this);
        lightOpenView.setOnClickListener(this);
        lightCloseView.setOnClickListener(this);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up the window, picks the layout for the current orientation and wires the scanner and
     * buttons; camera work waits for onStart. It creates the DeviceFinder and the NetworkChecker,
     * with this activity as the connect listener, registers the Wi-Fi receiver, and creates
     * DetectThread, which handleScanResult starts later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //获取Activity的屏幕方向
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_scan_code_horizontal);
        } else {
            setContentView(R.layout.activity_scan_code);
        }
        qrView = (ZBarView) findViewById(R.id.zbarview);
        qrView.setDelegate(this);
        returnLayout = (RelativeLayout) findViewById(R.id.rl_return);
        lightOpenView = (ImageView) findViewById(R.id.bt_scan_code_light_open);
        lightCloseView = (ImageView) findViewById(R.id.bt_scan_code_light_close);
        lightCloseView.setVisibility(View.GONE);
        returnLayout.setOnClickListener(this);
        lightOpenView.setOnClickListener(this);
        lightCloseView.setOnClickListener(this);

        deviceFinder = new DeviceFinder(ScanCodeActivity.this);
        wifiHelper = new NetworkChecker(ScanCodeActivity.this);
        wifiHelper.setListener(this);
        wifiHelper.start();
        /**
         * 监听wifi连接状态
         */
        if (wifiStateReceiver == null) {
            wifiStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The permission argument lets only senders holding that permission deliver to this
        // receiver. The null scheduler runs onReceive on the main thread. onDestroy unregisters
        // it.
        registerReceiver(wifiStateReceiver, intentFilter, "com.rennovex.andisplay.safeBroadcastReceiver", null);
        detectThread = new DetectThread();
    }


    /**
     * The camera starts here and stops in onStop, so it runs only while the activity is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        qrView.startCamera();
        qrView.showScanRect();
        qrView.startSpot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        qrView.stopCamera();
        super.onStop();
    }

    /**
     * Any result for the location request closes the activity; the grant results are not read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            finish();
        }
    }

    /**
     * Dialog references are dropped, not dismissed. A running DetectThread is stopped, the finder
     * is detached and stopped, and the receiver registered in onCreate is unregistered.
     */
    @Override
    public void onDestroy() {
        qrView.onDestroy();
        super.onDestroy();
        // 释放设备和其它一些初始化的资源
        if (waitDialog != null) {
            waitDialog = null;
        }
        if (noBoxWifiDialog != null) {
            noBoxWifiDialog = null;
        }
        if (detectThread != null && detectThread.isRunning()) {
            detectThread.stopThread();
        }
        if (deviceFinder != null) {
            deviceFinder.setDeviceFinderListener(null);
            deviceFinder.stop();
        }

        //取消广播注册
        unregisterReceiver(wifiStateReceiver);
    }


    /**
     * Joins the scanned box Wi-Fi and watches until the phone sits on it or the window ends. It
     * calls connect once, shows the wait dialog, then loops while running, sending
     * MSG_WIFI_CONNECTED 6 s after success or pendingResultWhat on timeout.
     */
    public class DetectThread extends BaseThread {
        /**
         * Lets the retry window call connect only once per thread.
         */
        private boolean retryConnectPending = true;

        @Override
        public void run() {
            super.run();
            // Every window in the loop counts from here, so this must be set before the first
            // connect call.
            lastDetectTime = System.currentTimeMillis();
            Log.e(TAG, "DetectThread:根据扫码获得的ssid以及密码，连接盒子热点wifi");
            getNetworkChecker(ScanCodeActivity.this).connect(
                    wifiSsid, wifiPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);

            Log.e(TAG, "DetectThread2:根据扫码获得的ssid以及密码，连接盒子热点wifi");
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Posted after the first connect call, so the wait dialog appears while the loop runs.
            uiHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
            while (isRunning()) {
                Log.e(TAG, "DetectThread1:进入循环");
                boolean isWifiOpen = false;
                // For the named model, a Wi-Fi NetworkInfo in CONNECTED or CONNECTING counts as
                // open; other models ask NetworkChecker whether Wi-Fi is enabled.
                if (Build.MODEL.equals("OD103")) {
                    ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo.State currentState = wifiNetworkInfo.getState();
                    if (currentState == NetworkInfo.State.CONNECTED || currentState == NetworkInfo.State.CONNECTING) {
                        isWifiOpen = true;
                    }

                } else {
                    isWifiOpen = getNetworkChecker(ScanCodeActivity.this).isWifiEnabled();
                }

                String connectedSSID = "";
                String wifiInfoString = "";
                wifiInfoString = "isWifiOpen:" + isWifiOpen;
                Log.e(TAG, "isWifiOpen:" + isWifiOpen);
                if (isWifiOpen) {
                    WifiInfo wifiInfo = getNetworkChecker(ScanCodeActivity.this).getConnectionInfo();
                    // The SSID is compared only when the supplicant reports COMPLETED.
                    if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        connectedSSID = readConnectedSsid(ScanCodeActivity.this);
                        wifiInfoString += "==connectedSSID==" + connectedSSID;
                        Log.e(TAG, "==connectedSSID==" + connectedSSID);
                        // Exact match with the scanned SSID, unlike the receiver's contains check.
                        if (connectedSSID.equals(getWifiSsid(ScanCodeActivity.this))) {
                            Log.e(TAG, "在wifi连接线程中发现ssid和ip和手机设备连接一致，停止wifi连接线程");
                            if (!WifiUtils.isNetworkAvailable(ScanCodeActivity.this) && WifiUtils.isWifiConnected(ScanCodeActivity.this) && !WifiUtils.getSsid(ScanCodeActivity.this).equals("unknown id") && !WifiUtils.getSsid(ScanCodeActivity.this).equals("<unknown ssid>")) {
                                Log.e(TAG, "DetectThread普通手机=======在wifi连接无法访问网络或者未信任该wifi==========");
                                // continue skips the retry check. While the phone sits on the
                                // box SSID without network access, only this timeout ends the loop.
                                if ((System.currentTimeMillis() - lastDetectTime) > getConnectTimeoutMs(ScanCodeActivity.this)) {
                                    stopThread();
                                    uiHandler.sendEmptyMessage(getPendingResultWhat(ScanCodeActivity.this));
                                }
                                continue;
                            }
                            // On success the loop ends, and MSG_WIFI_CONNECTED arrives 6 s later;
                            // the handler then dismisses the wait dialog and launches
                            // FunctionActivity.
                            stopThread();
                            uiHandler.sendEmptyMessageDelayed(MSG_WIFI_CONNECTED, 6 * 1000);
                        } else {
                            Log.e(TAG, "如果正连接的ssid不等于切换wifi的ssid（盒子）或者没有ping通");
                            // 10 秒后到超时前只重连一次，超时后通知界面
                            retryCheck:
                            {
                                // Retry window, measured from lastDetectTime with connectTimeoutMs
                                // at 30000. At 0–10 s nothing happens. Between 10 s and 30 s,
                                // connect is called again at most once per thread, guarded by
                                // retryConnectPending. After 30 s the thread stops and sends
                                // pendingResultWhat.
                                if ((System.currentTimeMillis() - lastDetectTime) > 1000 * 10) {
                                    if (((System.currentTimeMillis() - lastDetectTime) < getConnectTimeoutMs(ScanCodeActivity.this))) {
                                        if (retryConnectPending) {
                                            Log.e(TAG, "==conAgain==");
                                            getNetworkChecker(ScanCodeActivity.this).connect(
                                                    wifiSsid, wifiPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                            retryConnectPending = false;
                                        }
                                        break retryCheck;
                                    }
                                }

                                if ((System.currentTimeMillis() - lastDetectTime) > getConnectTimeoutMs(ScanCodeActivity.this)) {
                                    stopThread();
                                    Log.e(TAG, "==Timeout==");
                                    uiHandler.sendEmptyMessage(getPendingResultWhat(ScanCodeActivity.this));
                                }
                            }
                        }
                    }
                    // For this model this block also runs on each pass, but only while the block
                    // above has not stopped the thread, so one iteration sends at most one message.
                    if (Build.MODEL.equals("OD103") && isRunning()) {
                        // Reads the SSID again and repeats the same checks for this model. On a
                        // different SSID it drops that network and disconnects before running the
                        // same retry window.
                        connectedSSID = readConnectedSsid(ScanCodeActivity.this);
                        if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                            wifiInfoString += "==connectedSSID1==" + connectedSSID;
                            if (connectedSSID.equals(getWifiSsid(ScanCodeActivity.this))) {
                                if (!WifiUtils.isNetworkAvailable(ScanCodeActivity.this) && WifiUtils.isWifiConnected(ScanCodeActivity.this) && !WifiUtils.getSsid(ScanCodeActivity.this).equals("unknown id") && !WifiUtils.getSsid(ScanCodeActivity.this).equals("<unknown ssid>")) {
                                    Log.e(TAG, "DetectThread锤子手机=======在wifi连接无法访问网络或者未信任该wifi==========");
                                    // Here continue moves on to the next pass with no timeout
                                    // check on this path.
                                    continue;
                                }
                                stopThread();
                                uiHandler.sendEmptyMessageDelayed(MSG_WIFI_CONNECTED, 6 * 1000);
                            } else {
                                if (!connectedSSID.equals(getWifiSsid(ScanCodeActivity.this))) {
                                    // Runs on every pass through this branch, so the phone keeps
                                    // leaving any network other than the scanned one.
                                    wifiManager.disableNetwork(wifiInfo.getNetworkId());
                                    wifiManager.disconnect();
                                }
                                retryCheck:
                                {
                                    if ((System.currentTimeMillis() - lastDetectTime) > 1000 * 10) {
                                        if (((System.currentTimeMillis() - lastDetectTime) < getConnectTimeoutMs(ScanCodeActivity.this))) {
                                            if (retryConnectPending) {
                                                getNetworkChecker(ScanCodeActivity.this).connect(
                                                        wifiSsid, wifiPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                                retryConnectPending = false;
                                            }
                                            break retryCheck;
                                        }
                                    }

                                    if ((System.currentTimeMillis() - lastDetectTime) > getConnectTimeoutMs(ScanCodeActivity.this)) {
                                        stopThread();
                                        uiHandler.sendEmptyMessage(getPendingResultWhat(ScanCodeActivity.this));
                                    }
                                }
                            }
                        } else {
                            // Without a completed supplicant, this model still runs the retry
                            // window, so the 10 s retry and the timeout apply here too.
                            retryCheck:
                            {
                                if ((System.currentTimeMillis() - lastDetectTime) > 1000 * 10) {
                                    if (((System.currentTimeMillis() - lastDetectTime) < getConnectTimeoutMs(ScanCodeActivity.this))) {
                                        if (retryConnectPending) {
                                            getNetworkChecker(ScanCodeActivity.this).connect(
                                                    wifiSsid, wifiPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                            retryConnectPending = false;
                                        }
                                        break retryCheck;
                                    }
                                }

                                if ((System.currentTimeMillis() - lastDetectTime) > getConnectTimeoutMs(ScanCodeActivity.this)) {
                                    stopThread();
                                    uiHandler.sendEmptyMessage(getPendingResultWhat(ScanCodeActivity.this));
                                }
                            }
                        }

                    }
                } else {
                    Log.e(TAG, "==else situation==");
                    // Wi-Fi off restarts the window, so the 10 s and 30 s marks count only time
                    // with Wi-Fi on.
                    lastDetectTime = System.currentTimeMillis();
                }
                String infoString = "==isWifiOpen==" + getNetworkChecker(ScanCodeActivity.this).getConnectionInfo() + "\n" + wifiInfoString;
            }
        }
    }


}
