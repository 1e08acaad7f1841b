/*
 * Turns an NFC tag scan into a hand-off to FunctionActivity. While the activity is in the
 * foreground, tag intents are sent back to it; the tag id is read and, for an NDEF intent, the
 * first record's text is split on "/" into the device network's SSID and password, the device IP,
 * name and device password. startCastWithInfo stores those values, passes them on as extras and
 * finishes; when DisplayApplication.isSharing is set, a scan goes straight to FunctionActivity
 * instead. A Wi-Fi join flow is also held here: ConnectWifiTask polls and reports through
 * messageHandler, while the receiver, the NetworkChecker callbacks and the finder listener set the
 * shared retryMessage and wifiOpen fields it reads.
 */
package com.rennovex.quickshare.phone.view.activity;

import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rennovex.andisplay.android.utils.SystemUtil;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BusEvent;
import com.rennovex.andisplay.android.net.DeviceFinder;
import unnamed.DeviceInfo;
import unnamed.IpProbe;
import com.rennovex.andisplay.android.utils.BaseThread;
import unnamed.NetworkChecker;
import unnamed.NfcConfigurator;
import unnamed.NfcToast;
import androidx.core.app.ActivityCompat;
import unnamed.PermissionRequester;
import unnamed.CastDialog;
import unnamed.WifiUtils;

/**
 * 设备nfc通知uid，手机读取uid然后打开
 */
public class NfcReadActivity extends AppCompatActivity implements NetworkChecker.WifiConnectListener {


    //申请RECORD_AUDIO语音权限
    public static final int REQUEST_AUDIO = 1003;
    //wifi弹框前申请定位权限
    public static final int REQUEST_LOCATION = 1003;
    //申请全部权限
    public static final int REQUEST_PERMISSIONS = 1001;
    //申请存储权限
    public static final int REQUEST_STORAGE_ALT = 1004;
    /**
     * Codes for messageHandler. MSG_JUMP_FUNCTION and MSG_SHOW_WAIT come from ConnectWifiTask and
     * MSG_SHOW_NO_BOX from onConnectFailed, while the timeout and clean-Wi-Fi codes arrive through
     * whatever retryMessage holds when it is sent.
     */
    public static final int MSG_JUMP_FUNCTION = 1001;
    public static final int MSG_CONNECT_TIMEOUT = 1002;
    public static final int MSG_RETRY_TIMEOUT = 1002;
    public static final int MSG_SHOW_WAIT = 1004;
    public static final int MSG_CLEAN_WIFI_HINT = 1003;
    public static final int MSG_SHOW_NO_BOX = 1005;
    /**
     * Starting value of retryMessage. The handler's default branch ignores it, so a timeout sent
     * before retryMessage is changed has no visible effect.
     */
    public static final int NONE = 0;

    /**
     * Type codes passed to CastDialog; SCREEN_TYPE_WAY_CAST is put under the "wayCastScreen" extra
     * for FunctionActivity.
     */
    public static final int DIALOG_TYPE_SIX = 6;
    public static final int DIALOG_TYPE_WARNING = 2;
    public static final int DIALOG_TYPE_WAIT = 7;
    public static final int SCREEN_TYPE_WAY_CAST = 3;

    /**
     * Created in onCreate. It is stopped, with its listener cleared, in each messageHandler branch
     * that finishes the activity, and stopped again in onDestroy.
     */
    public DeviceFinder mDeviceFinder;
    public NfcAdapter nfcAdapter;
    /**
     * Built in onCreate and handed to enableForegroundDispatch in onResume. It targets this class,
     * so a scanned tag produces an intent for NfcReadActivity carrying the tag extras.
     */
    public PendingIntent pendingIntent;
    public String nfcData;
    public String keySsid = "ssid";
    public String keySsidPassword = "spwd";
    public String keyDeviceName = "name";
    public String keyDevicePassword = "dpwd";
    public String keyDeviceIp = "ip";

    /**
     * Device values copied from the tag payload by startCastWithInfo. They stay empty strings
     * until a tag is read and are read by ConnectWifiTask, messageHandler, the network receiver
     * and the finder listener.
     */
    public String deviceSsid = "";
    public String deviceSsidPassword = "";
    public String deviceIp = "";
    public String deviceName = "";
    public String devicePassword = "";

    /**
     * Overall limit for ConnectWifiTask, counted from lastConnectTime; the single retry falls
     * between 10 s and this value.
     */
    public int timeoutMs = 30 * 1000;//30秒超时

    /**
     * Message sent on timeout by ConnectWifiTask and onConnectFailed. It holds NONE until the
     * network receiver sees the device SSID or the finder listener reports a device; those set it
     * to MSG_CONNECT_TIMEOUT, and the finder can also set MSG_CLEAN_WIFI_HINT.
     */
    public int retryMessage = NONE;

    // 小米手机上仅允许重置一次WiFi
    public boolean allowWifiReset = true;//是否允许重置WiFi

    /**
     * Start of the current connect attempt, set when ConnectWifiTask starts and on each pass while
     * Wi-Fi is off; the retry window and the timeout are measured from it.
     */
    public long lastConnectTime = 0;
    /**
     * The dialogs are created lazily by messageHandler, and each finish() call in this class is
     * preceded by dismissing whichever of them is showing.
     */
    public CastDialog unusedDialog;
    public CastDialog waitDialog;

    /**
     * 提示未连接盒子弹框
     */
    public CastDialog noBoxDialog;

    /**
     * Starts false; set by onWifiConnected and onWifiDisconnected and polled by ConnectWifiTask on
     * newer Android versions.
     */
    public boolean wifiOpen = false;
    /**
     * Joins networks for ConnectWifiTask and reports back through this activity's
     * WifiConnectListener methods, which are registered in onCreate.
     */
    public NetworkChecker wifiHelper;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public NetWorkStateReceiver netWorkStateReceiver;

    /**
     * Created in onCreate and stopped in onDestroy; onCreate does not start it.
     */
    public ConnectWifiTask connectTask;

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_JUMP_FUNCTION://跳转到功能列表
                    // The finder listener is detached and the finder stopped before the screen is
                    // left.
                    mDeviceFinder.setDeviceFinderListener(null);
                    mDeviceFinder.stop();
                    Intent i = new Intent(NfcReadActivity.this, FunctionActivity.class);
                    Bundle b = new Bundle();
                    // The same extras are built by startCastWithInfo and the finder listener; keep
                    // the keys in step across all three places.
                    b.putInt("wayCastScreen", SCREEN_TYPE_WAY_CAST);
                    b.putString("deviceIp", deviceIp);
                    b.putString("deviceName", deviceName);
                    b.putString("deviceVersion", "");
                    b.putString("deviceSsid", deviceSsid);
                    b.putString("deviceSsidPassword", deviceSsidPassword);
                    // devicePassword is put under both "devicePassword" and "devicePinCode", with
                    // "deviceFromPin" set to true.
                    b.putString("devicePassword", getDevicePassword());
                    b.putBoolean("deviceFromPin", true);
                    b.putString("devicePinCode", devicePassword);

                    i.putExtras(b);
                    startActivity(i);
                    if (noBoxDialog != null && noBoxDialog.isShowing()) {
                        noBoxDialog.dismiss();
                    }
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    finish();
                    break;
                case MSG_CONNECT_TIMEOUT://连接超时提示
                    mDeviceFinder.setDeviceFinderListener(null);
                    mDeviceFinder.stop();
                    Toast.makeText(NfcReadActivity.this, getString(R.string.msg_time_out), Toast.LENGTH_SHORT).show();
                    if (noBoxDialog != null && noBoxDialog.isShowing()) {
                        noBoxDialog.dismiss();
                    }
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    finish();
                    break;
                case MSG_CLEAN_WIFI_HINT://需要清除WiFi密码
                    mDeviceFinder.setDeviceFinderListener(null);
                    mDeviceFinder.stop();
                    Toast.makeText(NfcReadActivity.this, getString(R.string.message_clean_wifi_options), Toast.LENGTH_SHORT).show();
                    if (noBoxDialog != null && noBoxDialog.isShowing()) {
                        noBoxDialog.dismiss();
                    }
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    finish();
                    break;
                case MSG_SHOW_WAIT:
                    // Built on first use and kept, so repeated MSG_SHOW_WAIT messages reuse one
                    // dialog; its button only dismisses it.
                    if (waitDialog == null) {
                        waitDialog = new CastDialog(NfcReadActivity.this, getString(R.string.custom_dialog_title_change_wifi_wait_label_text), DIALOG_TYPE_WAIT, getString(R.string.custom_dialog_content_change_wifi_wait_label_text), getString(R.string.custom_dialog_button_confirm_change_wifi_wait_label_text), new View.OnClickListener() {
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
                case MSG_SHOW_NO_BOX:
                    // The wait dialog is closed first, so only the no-box dialog remains on
                    // screen.
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    /*
                     *“连接盒子失败”弹框提示，若此弹框已存在仅显示
                     */
                    if (noBoxDialog == null) {
                        noBoxDialog = new CastDialog(NfcReadActivity.this, getString(R.string.custom_dialog_title_no_box_wifi_label_text), DIALOG_TYPE_WARNING, getString(R.string.custom_dialog_content_no_location_permission_label_text), getString(R.string.custom_dialog_button_confirm_no_box_wifi_label_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //防止会存在多个弹框的情况则此处dismiss优先执行
                                noBoxDialog.dismiss();
                                // The location request's result comes back through
                                // onRequestPermissionsResult under REQUEST_LOCATION's code.
                                PermissionRequester.requestPermissions(NfcReadActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                            }
                        }, false);
                        noBoxDialog.consumeBackKey();
                        // Touches outside the dialog do not cancel it.
                        noBoxDialog.setCanceledOnTouchOutside(false);
                    }
                    if (noBoxDialog != null && !noBoxDialog.isShowing()) {
                        noBoxDialog.show();
                    }
                    break;


                default:
                    break;
            }
        }
    };


    private NetworkChecker getWifiHelper() {
        return wifiHelper;
    }

    private String getDeviceSsid() {
        return deviceSsid;
    }

    private String getDeviceSsidPassword() {
        return deviceSsidPassword;
    }

    private boolean isWifiOpen() {
        return wifiOpen;
    }

    private String getDeviceName() {
        return deviceName;
    }

    private String getDevicePassword() {
        return devicePassword;
    }

    private String getDeviceIp() {
        return deviceIp;
    }

    private int getTimeout() {
        return timeoutMs;
    }

    /**
     * Called once a second from ConnectWifiTask while Wi-Fi is off.
     */
    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns the current SSID without quotes, or an empty string when it cannot be found.
     * ConnectWifiTask polls it and the network receiver reads it, and on MI models a call can also
     * drop the current network.
     */
    private String getConnectedSsid(Context context) {
        String connectSsid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // OD103 reads the SSID straight from the connection info; every other model looks it up
        // among the configured networks.
        if ((Build.MODEL.equals("OD103"))) {
            if (wifiManager != null) {
                connectSsid = wifiManager.getConnectionInfo().getSSID();
            }
            if (connectSsid.contains("\"")) {
                connectSsid = connectSsid.replace("\"", "");
            }

        } else {
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                int networkId = info.getNetworkId();
                // The SSID comes from the configured network whose id matches the current
                // connection. With no configured networks it falls back to the connection info;
                // with some networks but no match it stays empty.
                List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();


                if (existingConfigs == null || existingConfigs.isEmpty()) {
                    connectSsid = info.getSSID();
                } else {
                    for (WifiConfiguration existingConfig : existingConfigs) {//遍历获取ssid
                        if (existingConfig.networkId == networkId) {
                            connectSsid = existingConfig.SSID;
                            break;
                        }
                    }
                }


                // Android reports SSIDs in double quotes, so "\"Box\"" becomes "Box" before it is
                // compared with deviceSsid.
                if (connectSsid.contains("\"")) {
                    connectSsid = connectSsid.replace("\"", "");
                }
                // On models whose name starts with "MI", being on some other known network drops
                // that network once per activity instance, once a tag has named the device
                // network. This leaves the phone free to join it. allowWifiReset stops the
                // repeated calls from the polling loop from doing it again.
                if ((Build.MODEL.startsWith("MI"))) {
                    if (!deviceSsid.equals("") && !connectSsid.equals(deviceSsid) && !connectSsid.contains("unknown ssid") && !connectSsid.equals("")) {
                        if (allowWifiReset) {
                            wifiManager.disableNetwork(networkId);
                            wifiManager.disconnect();
                            allowWifiReset = false;
                        }


                    }
                }
            }

        }
        return connectSsid;
    }

    /**
     * Setup order: permission prompts, EventBus registration, the device finder, the Wi-Fi
     * listener and receiver, the connect task, the NFC adapter and PendingIntent. The launching
     * intent is handled last, once the fields it reads are set.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nfc_read);
        //RECORD_AUDIO语音权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
            }
        }
        //请求悬浮窗权限
        if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            // Without overlay permission, the system page where the user can grant drawing over
            // other apps is opened.
            if (!Settings.canDrawOverlays(this)) {
                Intent i2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(i2, 0);
            }
        }
        // Registered here and unregistered first in onDestroy; onSubscribeEvent receives the 701
        // event posted by openFindDevice.
        EventBus.getDefault().register(this);
        mDeviceFinder = new DeviceFinder(this);


        //监听wifi变化
        wifiHelper = new NetworkChecker(this);
        // onWifiConnected and onWifiDisconnected set wifiOpen, and onConnectFailed handles a
        // failed join.
        wifiHelper.setListener(this);
        wifiHelper.start();
        //wifi状态监听
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }

        // Only Wi-Fi network state changes are delivered to the receiver, and only from senders
        // holding the named permission.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            //RECEIVER_EXPORTED，发送方需持有自定义权限
            registerReceiver(netWorkStateReceiver, filter, "com.rennovex.andisplay.safeBroadcastReceiver", null, Context.RECEIVER_EXPORTED);
        else registerReceiver(netWorkStateReceiver, filter, "com.rennovex.andisplay.safeBroadcastReceiver", null);
        connectTask = new ConnectWifiTask();

        // The adapter is looked up once; onResume and onPause use it for foreground dispatch.
        if (nfcAdapter == null) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            //设置超时时间
            NfcConfigurator.configure(nfcAdapter, 10000, 10000);
        }
        //android 12后设置为mutable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 a PendingIntent must declare its mutability or creation throws. It
            // is mutable, so the system can fill in the tag's extras. Older versions use
            // FLAG_ONE_SHOT instead.
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, NfcReadActivity.class), PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, NfcReadActivity.class), PendingIntent.FLAG_ONE_SHOT);
        }
        // 通过此方法接收安卓系统分发的NFC事件
        handleNfcIntent(getIntent());
    }

    /**
     * 断开注册通知
     */
    @Override
    public void onDestroy() {
        // EventBus is unregistered before teardown. The receiver is unregistered because onCreate
        // registered it, and the task and finder are told to stop as the activity goes away.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        connectTask.stopThread();
        mDeviceFinder.stop();
        unregisterReceiver(netWorkStateReceiver);
    }


    // 在android.app.Activity.onResume() 前触发此方法
    @Override
    public void onNewIntent(Intent intent) {
        // Tag intents that reach an existing instance go through the same path as the launching
        // intent.
        super.onNewIntent(intent);
        handleNfcIntent(intent);
    }

    @Override
    public void onPause() {
        // Paired with enableForegroundDispatch in onResume; the platform allows foreground
        // dispatch only while the activity is resumed.
        super.onPause();
        // stop listening for NFC events when the app pauses
        nfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * 处理权限申请结果
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionRequester.clear(this);
        // The requests form a chain: the RECORD_AUDIO result from onCreate can lead to the storage
        // request, and that result leads to the location and Wi-Fi requests. Results for other
        // codes end the chain.
        switch (requestCode) {
            case REQUEST_STORAGE_ALT://申请定位相关权限
                // Each call asks again only if that permission is still denied; see
                // requestPermission.
                requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                requestPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
                requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                requestPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                //Android 6.0以上悬浮窗权限
                if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                    if (!Settings.canDrawOverlays(this)) {
                        Intent i2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(i2, 0);
                    }
                }
                break;
            case REQUEST_AUDIO://语音权限申请后再申请存储权限
                int versionCode = Build.VERSION.SDK_INT;//系统版本号
                // For example, on API 29 the storage pair is requested if either one is missing.
                // On API 30 and above, or below 23, the chain stops after the audio result.
                if (versionCode >= Build.VERSION_CODES.M && versionCode < Build.VERSION_CODES.R) {//6.0以下及11以上不需要存储权限
                    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        String[] permissions1 = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        PermissionRequester.requestPermissions(this, permissions1, REQUEST_STORAGE_ALT);
                    }
                }
                break;
        }
    }

    /**
     * Chosen once when the activity is constructed. From API 30 on, ACCESS_BACKGROUND_LOCATION is
     * left out; below that it is included. Both lists contain POST_NOTIFICATIONS and RECORD_AUDIO.
     */
    public String[] permissions = Build.VERSION.SDK_INT >= 30 ? new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,//android 13申请通知权限
            Manifest.permission.RECORD_AUDIO//语音申请

    } : new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,//android 13申请通知权限
            Manifest.permission.RECORD_AUDIO//语音申请

    };

    //申请全部权限
    public void requestAllPermissions(String permission, Context context, String permission2) {
        // Ignores both string arguments and asks for the whole permissions array under
        // REQUEST_PERMISSIONS. context must be an Activity, or the cast throws ClassCastException.
        PermissionRequester.requestPermissions(((Activity) context), permissions, REQUEST_PERMISSIONS);
    }

    /**
     * 申请指定的权限
     */
    public void requestSinglePermission(Context context, String permission) {
        // Acts only from API 23 on and only when the permission is not granted. When a rationale
        // should be shown, it requests the whole set; otherwise it asks for this one permission.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(context, permission);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                //判断是否需要向用户解释为什么要申请该权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(((Activity) context), permission)) {
                    requestAllPermissions(permission, context, permission);
                } else {
                    PermissionRequester.requestPermissions(((Activity) context), new String[]{permission}, REQUEST_PERMISSIONS);
                }
            }
        }

    }


    /**
     * Same checks as requestSinglePermission, but both branches request the whole permissions
     * array, so one call can prompt for every listed permission still missing. REQUEST_PERMISSIONS
     * results take no branch in onRequestPermissionsResult.
     */
    public void requestPermission(Context context, String permission) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(context, permission);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                //判断是否需要向用户解释为什么要申请该权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(((Activity) context), permission)) {
                    requestAllPermissions(permission, context, permission);
                } else {
                    PermissionRequester.requestPermissions(((Activity) context), permissions, REQUEST_PERMISSIONS);
                }
            }
        }
    }

    /**
     * Posting the 701 event makes onSubscribeEvent dismiss the dialogs and finish this activity.
     * FindDeviceActivity is then started with FLAG_ACTIVITY_SINGLE_TOP, so an instance already on
     * top of the task is reused.
     */
    public void openFindDevice() {
        EventBus.getDefault().post(new BusEvent(701));

        Intent i = new Intent(NfcReadActivity.this, FindDeviceActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

    }

    /**
     * 当前NFC模块处于"前台模式"时，刷卡将会触发此方法
     */
    public final void handleNfcIntent(Intent intent) {
        // When no sharing session is active, the intent is parsed, which may already start
        // FunctionActivity and finish, and the tag id is logged. A null id means the intent
        // carried no tag, as with a normal launch.
        if (!DisplayApplication.isSharing) {
            // 读取NFC刷卡的id
            String cardId = readCardId(intent);
            if (cardId != null) {
                Log.e("NfcReadActivity", "cardId=" + cardId);
            } else {
                Log.e("NfcReadActivity", "未读取到cardId");
            }
        } else {
            //提示操作频繁
            NfcToast.show(this, getString(R.string.nfc_please_do_not_ofen_to_touch_label_text));
            // 已在投屏时再刷卡直接回到功能页，先关闭弹框
            if (noBoxDialog != null && noBoxDialog.isShowing()) {
                noBoxDialog.dismiss();
            }
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            // No device extras are added on this path, unlike startCastWithInfo.
            Intent i = new Intent(NfcReadActivity.this, FunctionActivity.class);
            startActivity(i);
            finish();
        }

    }

    /**
     * 读取NFC标签的id编码
     *
     * @param intent 此intent由安卓系统分发
     * @return 返回NFC标签的id编码的16进制字符串形式
     */
    public final String readCardId(Intent intent) {
        // The tag extra is null when the intent did not come from a scan; tag.getId() then throws
        // NullPointerException, which is caught below to return null.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        try {
            byte[] id = tag.getId();

            // The NDEF payload is parsed before the id is converted, so startCastWithInfo may
            // already have started FunctionActivity by the time the id is returned.
            parseNdefMessage(intent);
            Ndef.get(tag);
            return bytesToHex(id);

        } catch (NullPointerException e) {//没有标签时返回null
            return null;
        }
    }

    /*
    解析NDEF消息，内容格式为 ssid/密码/ip/设备名/设备密码
     */
    public final void parseNdefMessage(Intent intent) {
        String action = intent.getAction();
        // Only NDEF-discovered intents are parsed; any other action leaves the device fields
        // untouched.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES);

            NdefMessage[] msgs;
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                int sum = 0;
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                    sum = sum + msgs[i].toByteArray().length;
                }
            } else {
                msgs = null;
            }
            if (msgs != null) {
                try {

                    // Only the first record of the first message is used. An empty array here, or
                    // a payload with fewer than five slash-separated parts, throws and is
                    // swallowed by the empty catch, so such a tag does nothing.
                    NdefRecord[] records = msgs[0].getRecords();
                    NdefRecord record = records[0];
                    byte[] payload = record.getPayload();

                    // The bytes are decoded with the platform default charset, which is UTF-8 on
                    // Android.
                    String txt = new String(payload);

                    // Field order is ssid/password/ip/name/device password, and no field may
                    // contain a slash. For example, "A/B/C/D/E" gives ssid A, password B, ip C,
                    // name D and device password E; "A/B/C/D/E/F" ignores F, while "A/B/C/D"
                    // throws at devices[4].
                    String[] devices = txt.split("/");

                    // When called from handleNfcIntent, isSharing was already false at that check,
                    // so the startCastWithInfo branch is the one normally taken there.
                    if(!DisplayApplication.isSharing){
                        startCastWithInfo(devices[0], devices[1], devices[2], devices[3], devices[4]);
                    }else{
                        openFindDevice();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 将byte数组转换为16进制的字符串
     *
     * @param bytes
     * @return
     */
    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two uppercase hex digits, high nibble first. For 0xA7 (the Java byte
        // -89), & 0xff gives 167, >> 4 gives 10 ("A") and & 0xf gives 7, so the result is "A7".
        // {0x04, 0xA7} gives "04A7", and an empty array gives an empty string.
        String[] hex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        String hexstr = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff first keeps the sign of a negative byte out of the shift.
            int h = (bytes[i] & 0xff) >> 4 & 0xf;
            int l = bytes[i] & 0xf;
            hexstr += hex[h] + hex[l];
        }
        return hexstr;
    }


    /**
     * Loop that joins the device network named by deviceSsid and waits until the phone is on it.
     * On success it stops and asks messageHandler to jump to FunctionActivity after 6 s. It
     * reconnects once past 10 s and gives up at the timeout by sending retryMessage. UI work is
     * posted to messageHandler instead of being done in run().
     */
    public class ConnectWifiTask extends BaseThread {
        /**
         * Allows the single reconnect in the window from 10 s to the timeout. It is cleared after
         * the first reconnect and never set back in this class, so each task reconnects at most
         * once across all three branches.
         */
        public boolean retryPending = true;

        @Override
        public void run() {
            super.run();
            // Starts the clock for both the 10 s retry and the timeout.
            lastConnectTime = System.currentTimeMillis();

            getWifiHelper().connect(getDeviceSsid(), getDeviceSsidPassword(), NetworkChecker.WifiCipher.WIFICIPHER_WPA);
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Shows the wait dialog; MSG_JUMP_FUNCTION, MSG_CONNECT_TIMEOUT or MSG_CLEAN_WIFI_HINT
            // later dismisses it.
            messageHandler.sendEmptyMessage(MSG_SHOW_WAIT);
            // Each pass reads the Wi-Fi state again, and only the Wi-Fi-off branch sleeps. The
            // success and timeout paths call stopThread to leave this loop.
            while (isRunning()) {
                boolean isWifiOpen;
                //od103单独判断
                if ((Build.MODEL.equals("OD103"))) {
                    // On OD103, Wi-Fi counts as up when the Wi-Fi network is connected or
                    // connecting; on other models it counts as up when the radio is enabled.
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo.State wifiState = netInfo.getState();
                    isWifiOpen = wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING;

                } else {
                    isWifiOpen = getWifiHelper().isWifiEnabled();
                }

                if (isWifiOpen) {
                    WifiInfo wifiInfo = getWifiHelper().getConnectionInfo();

                    // The SSID is compared only once association is complete (supplicant
                    // COMPLETED). On models other than OD103, a pass in any other state checks
                    // neither the retry nor the timeout.
                    if (wifiInfo != null && (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED)) {
                        String connectedSSID = getConnectedSsid(NfcReadActivity.this);

                        // A matching SSID ends the loop only after the extra checks below pass.
                        if (connectedSSID.equals(getDeviceSsid())) {//ssid相等
                            // Below VANILLA_ICE_CREAM, the loop keeps polling until all the
                            // WifiUtils checks hold. From that version on, it keeps polling while
                            // wifiOpen, set by the listener callbacks, is false.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM
                                    ? !(!WifiUtils.isMobileConnected(NfcReadActivity.this)
                                    && WifiUtils.isWifiConnected(NfcReadActivity.this)
                                    && !WifiUtils.getSsid(NfcReadActivity.this).equals("unknown id")
                                    && !WifiUtils.getSsid(NfcReadActivity.this).equals("<unknown ssid>"))
                                    : !isWifiOpen()) {
                                continue;
                            }
                            // Polling stops and the jump is scheduled 6 s later; continue returns
                            // to the loop test, which then ends the loop.
                            stopThread();
                            messageHandler.sendEmptyMessageDelayed(MSG_JUMP_FUNCTION, 6000);
                            continue;

                        } else {
                            // On the wrong network, one reconnect is issued between 10 s and the
                            // timeout, and past the timeout the loop stops and sends retryMessage.
                            // With the 30 s default and a start at t=0, the reconnect happens on
                            // the first pass after t=10 s and the give-up on the first pass after
                            // t=30 s.
                            if ((System.currentTimeMillis() - lastConnectTime > 10 * 1000) && (System.currentTimeMillis() - lastConnectTime < getTimeout())) {
                                if (retryPending) {//超时前只重连一次
                                    getWifiHelper().connect(getDeviceSsid(), getDeviceSsidPassword(), NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                    retryPending = false;
                                }
                            } else if (System.currentTimeMillis() - lastConnectTime > getTimeout()) {
                                stopThread();
                                // If retryMessage is still NONE, this falls to the handler's
                                // default branch, and the wait dialog stays up.
                                messageHandler.sendEmptyMessage(retryMessage);
                            }
                        }
                    }
                    // OD103 also runs this second block after the first, unless the first already
                    // continued. It is reached even when association is incomplete, so on OD103
                    // the timeout is still checked in that state.
                    if (Build.MODEL.equals("OD103")) {
                        String connectedSSID = getConnectedSsid(NfcReadActivity.this);
                        if (wifiInfo != null && (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED)) {

                            if (connectedSSID.equals(getDeviceSsid())) {//ssid相等
                                // Same readiness checks as the first block.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM
                                        ? !(!WifiUtils.isMobileConnected(NfcReadActivity.this)
                                        && WifiUtils.isWifiConnected(NfcReadActivity.this)
                                        && !WifiUtils.getSsid(NfcReadActivity.this).equals("unknown id")
                                        && !WifiUtils.getSsid(NfcReadActivity.this).equals("<unknown ssid>"))
                                        : !isWifiOpen()) {
                                    continue;
                                }
                                // No continue is needed here, because the loop test comes next.
                                stopThread();
                                messageHandler.sendEmptyMessageDelayed(MSG_JUMP_FUNCTION, 6000);


                            } else {
                                // Any other network is disabled and disconnected on each pass, so
                                // the phone keeps dropping it until the device network is joined.
                                if (!connectedSSID.equals(getDeviceSsid())) {
                                    wifiManager.disableNetwork(wifiInfo.getNetworkId());
                                    wifiManager.disconnect();
                                }
                                if ((System.currentTimeMillis() - lastConnectTime > 10 * 1000) && (System.currentTimeMillis() - lastConnectTime < getTimeout())) {
                                    if (retryPending) {
                                        getWifiHelper().connect(getDeviceSsid(), getDeviceSsidPassword(), NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                        retryPending = false;
                                    }
                                } else if (System.currentTimeMillis() - lastConnectTime > getTimeout()) {
                                    stopThread();
                                    messageHandler.sendEmptyMessage(retryMessage);
                                }
                            }
                        } else {
                            //未连接
                            if ((System.currentTimeMillis() - lastConnectTime > 10 * 1000) && (System.currentTimeMillis() - lastConnectTime < getTimeout())) {
                                // Same single reconnect as above, shared through retryPending.
                                if (retryPending) {
                                    getWifiHelper().connect(getDeviceSsid(), getDeviceSsidPassword(), NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                    retryPending = false;
                                }
                            } else if (System.currentTimeMillis() - lastConnectTime > getTimeout()) {
                                stopThread();
                                messageHandler.sendEmptyMessage(retryMessage);
                            }
                        }
                    }
                } else {
                    //wifi未打开，跳转至设置
                    openWifiSettings();
                    // While Wi-Fi is off, the settings screen is opened once a second and
                    // lastConnectTime is reset. The 10 s retry and the timeout therefore count
                    // from when Wi-Fi comes back.
                    SystemClock.sleep(1000);
                    lastConnectTime = System.currentTimeMillis();
                }
            }
        }
    }


    @Override
    public void onWifiConnected() {
        // Read by ConnectWifiTask on Android 15 and above in place of the WifiUtils checks.
        wifiOpen = true;
    }

    @Override
    public void onWifiDisconnected() {
        wifiOpen = false;
    }

    @Override
    public void onConnectFailed() {
        // With both location permissions, a readable SSID sends retryMessage, and an unreadable
        // one closes the screen with the no-box toast. Without them, the no-box dialog asks for
        // location access.
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!WifiUtils.getSsid(this).equals("unknown id") && !WifiUtils.getSsid(this).equals("<unknown ssid>")) {
                messageHandler.sendEmptyMessage(retryMessage);
            } else {
                Toast.makeText(this, R.string.toast_share_screen_connect_error_no_box_label_text, Toast.LENGTH_LONG).show();
                if (noBoxDialog != null && noBoxDialog.isShowing()) {
                    noBoxDialog.dismiss();
                }
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                finish();
            }
        } else {
            //没有定位权限时提示
            messageHandler.sendEmptyMessage(MSG_SHOW_NO_BOX);
        }
    }

    /**
     * Empty override; a change in pointer capture has no effect here.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * 判断是否已授予指定权限
     */
    private boolean hasPermission(String permission) {
        // Plain check that never prompts; used by onConnectFailed.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * State for findDeviceListener: retryCount counts reports of other hosts, firstFindTime marks
     * the first report of a run, and wifiConnected records that the probe reached deviceIp.
     */
    public int retryCount = 0;
    public boolean wifiConnected = false;
    public long firstFindTime = 0;


    /**
     * Each report of a device other than this phone raises retryCount and sets retryMessage to
     * MSG_CONNECT_TIMEOUT. Nothing else happens until the eleventh report. After that, if more
     * than 20 s have passed since the first report, the clean-Wi-Fi hint is sent. Otherwise, when
     * the phone has no mobile link or only Wi-Fi, it may probe deviceIp before moving to
     * FunctionActivity.
     */
    public DeviceFinder.IDeviceFinderListener findDeviceListener = new DeviceFinder.IDeviceFinderListener() {
        @Override
        public void onFindDevice(DeviceInfo info) {
            if (!info.getIpAddress().equals(WifiUtils.getLocalIpAddress())//使用热点时排除自身ip
            ) {
                // firstFindTime is set only when the count is 0, so the resets to 1 below keep the
                // old start time.
                if (retryCount == 0) {
                    firstFindTime = System.currentTimeMillis();
                }
                retryMessage = MSG_CONNECT_TIMEOUT;

                retryCount++;

                // For example, with the first report at t=0, an eleventh report at t=15 s takes
                // the probe branch, while one at t=25 s sends MSG_CLEAN_WIFI_HINT and resets the
                // count to 0.
                if (retryCount > 10) {
                    if ((System.currentTimeMillis() - firstFindTime) > 20 * 1000) {
                        // retryMessage keeps this value until the next report sets
                        // MSG_CONNECT_TIMEOUT again.
                        retryMessage = MSG_CLEAN_WIFI_HINT;
                        messageHandler.sendEmptyMessage(retryMessage);
                        retryCount = 0;
                        return;
                    } else if (isOnlyWifiConnected(NfcReadActivity.this) || !WifiUtils.isMobileConnected(NfcReadActivity.this)) {
                        Log.e("NfcReadActivity", "手机型号：" + SystemUtil.getSystemModel());
                        //NTH-AN00连接WIFI较慢，不按wifi状态判断，直接检测设备ip是否可达
                        if (SystemUtil.getSystemModel().equals("NTH-AN00") || WifiUtils.isMobileConnected(NfcReadActivity.this) || !WifiUtils.isWifiConnected(NfcReadActivity.this)
                                || WifiUtils.getSsid(NfcReadActivity.this).equals("unknown id") || WifiUtils.getSsid(NfcReadActivity.this).equals("<unknown ssid>")) {

                            // The probe is aimed at the device IP from the tag. If the name fails
                            // to resolve, the error is only printed and the probe still starts.
                            IpProbe ipProbe = new IpProbe();
                            try {
                                //检测设备ip，而不是自身ip
                                ipProbe.setTarget(InetAddress.getByName(getDeviceIp()));

                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                            }
                            ipProbe.start();
                            // Polls ipProbe.isReachable without pausing; a reachable result sets
                            // wifiConnected and stops the probe.
                            Boolean connectResult = true;
                            long startTime = System.currentTimeMillis();
                            while (connectResult) {
                                if ((System.currentTimeMillis() - startTime) == 2 * 1000) {
                                    ipProbe.stop();
                                    connectResult = false;
                                }

                                if (ipProbe.isReachable()) {
                                    wifiConnected = true;
                                    ipProbe.stop();
                                    break;
                                }
                            }

                            // Same hand-off as MSG_JUMP_FUNCTION, done directly without the 6 s
                            // delay.
                            if (wifiConnected) {
                                mDeviceFinder.setDeviceFinderListener(null);
                                mDeviceFinder.stop();
                                Intent i = new Intent(NfcReadActivity.this, FunctionActivity.class);
                                Bundle b = new Bundle();
                                b.putInt("wayCastScreen", SCREEN_TYPE_WAY_CAST);
                                b.putString("deviceIp", getDeviceIp());
                                b.putString("deviceName", getDeviceName());
                                b.putString("deviceVersion", "");
                                b.putString("deviceSsid", getDeviceSsid());
                                b.putString("deviceSsidPassword", getDeviceSsidPassword());
                                b.putString("devicePassword", getDevicePassword());
                                b.putBoolean("deviceFromPin", true);
                                b.putString("devicePinCode", getDevicePassword());

                                i.putExtras(b);
                                startActivity(i);
                                if (noBoxDialog != null && noBoxDialog.isShowing()) {
                                    noBoxDialog.dismiss();
                                }
                                if (waitDialog != null && waitDialog.isShowing()) {
                                    waitDialog.dismiss();
                                }
                                finish();
                                retryCount = 1;
                                return;
                            } else {
                                //延时5秒后超时提示
                                Handler handler = new Handler();

                                // After 5 s the screen closes with an over-time toast, but only if
                                // the wait dialog is still showing at that moment.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (waitDialog != null && waitDialog.isShowing()) {
                                            waitDialog.dismiss();
                                            Toast.makeText(NfcReadActivity.this, R.string.custom_dialog_scan_code_waiting_over_time_label_text, Toast.LENGTH_SHORT).show();
                                            if (noBoxDialog != null && noBoxDialog.isShowing()) {
                                                noBoxDialog.dismiss();
                                            }
                                            if (waitDialog != null && waitDialog.isShowing()) {
                                                waitDialog.dismiss();
                                            }
                                            finish();
                                        }
                                    }
                                }, 5 * 1000);
                            }

                        }
                    } else {
                        // With mobile data active alongside Wi-Fi, the count restarts at 1, so ten
                        // more reports pass before the check runs again. firstFindTime is kept, so
                        // the 20 s limit still counts from the original first report.
                        retryCount = 1;
                    }

                }
            }


        }


        // Empty; network errors from the finder are not acted on.
        @Override
        public void onNoNetworkError() {
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Null filters and tech lists let every tag reach this activity while it is in front.
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }


    /**
     * Only calls super; nothing is released at stop.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Delivered on the main thread, so the dialogs can be dismissed directly; only code 701 is
     * acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        if (event.getCode() == 701) {
            if (noBoxDialog != null && noBoxDialog.isShowing()) {
                noBoxDialog.dismiss();
            }
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            finish();
        }
    }

    /**
     * True only when the Wi-Fi NetworkInfo exists and is connected and mobile is not connected; a
     * null context gives false.
     */
    public boolean isOnlyWifiConnected(Context context) {
        if (context != null) {
            boolean isWifiConnected = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (wifiInfo != null) {
                if (!mobileInfo.isConnected() && wifiInfo.isConnected()) {
                    isWifiConnected = true;
                }
            }

            return isWifiConnected;
        }
        return false;
    }


    /**
     * On a Wi-Fi state change to CONNECTED that carries Wi-Fi info, checks whether the phone is on
     * the device network. If it is, retryMessage is set to MSG_CONNECT_TIMEOUT, so a later timeout
     * is reported instead of ignored.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Parcelable parcelableExtra2 = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected && null != parcelableExtra2) {
                        //获取当前连接的Wifi
                        String ssid = getConnectedSsid(NfcReadActivity.this);

                        // Uses contains rather than equals, so an SSID that includes deviceSsid as
                        // a substring also counts.
                        if (ssid.contains(getDeviceSsid())) {
                            retryMessage = MSG_CONNECT_TIMEOUT;
                        }
                    }
                }
            }
        }
    }

    /*
     *保存ssid，password等值并跳转至功能页
     */
    public void startCastWithInfo(String ssid, String password, String ipAddress, String deviceName, String devicePassword) {
        // The five values are stored first, so the getters used below and any later reader see the
        // tag's data. The hand-off then happens at once: the activity finishes without starting
        // ConnectWifiTask.
        deviceSsid = ssid;
        deviceSsidPassword = password;
        deviceIp = ipAddress;
        this.deviceName = deviceName;
        this.devicePassword = devicePassword;
        // Logs the SSID, name and IP but not the passwords.
        Log.e("NfcReadActivity", "ssid=" + ssid + "，deviceName=" + this.deviceName + "，ipAddress=" + deviceIp);

        Intent i = new Intent(NfcReadActivity.this, FunctionActivity.class);
        Bundle b = new Bundle();
        b.putInt("wayCastScreen", SCREEN_TYPE_WAY_CAST);
        b.putString("deviceIp", getDeviceIp());
        b.putString("deviceName", getDeviceName());
        b.putString("deviceVersion", "");
        b.putString("deviceSsid", ssid);
        b.putString("deviceSsidPassword", password);
        b.putString("devicePassword", devicePassword);
        b.putBoolean("deviceFromPin", true);
        b.putString("devicePinCode", devicePassword);

        i.putExtras(b);
        startActivity(i);
        if (noBoxDialog != null && noBoxDialog.isShowing()) {
            noBoxDialog.dismiss();
        }
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        finish();

    }
}
