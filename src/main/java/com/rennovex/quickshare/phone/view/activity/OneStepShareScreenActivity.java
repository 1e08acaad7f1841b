/*
 * Reads a saved Wi-Fi network and cast device from SharedPreferences, joins that network, then
 * hands the device details to FunctionActivity, or falls back to the edit screen or a timeout
 * toast. onCreate builds the DeviceFinder, the NetworkChecker and the WifiConnectThread, and only
 * then calls applyDeviceInfo, which starts them. The worker thread and the finder callback run off
 * the main thread and report through uiHandler by message code. They share mutable fields with the
 * broadcast receiver and the NetworkChecker callbacks, chiefly pendingMessageWhat, which picks the
 * message sent on failure, and networkReady. Permission requests chain through
 * onRequestPermissionsResult by request code.
 */
package com.rennovex.quickshare.phone.view.activity;

import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rennovex.andisplay.android.utils.SystemUtil;
import com.rennovex.quickshare.phone.R;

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
import androidx.core.app.ActivityCompat;
import unnamed.PermissionRequester;
import unnamed.CastDialog;
import unnamed.WifiUtils;

/**
 * Main-thread UI and lifecycle live here, while WifiConnectThread and deviceListener run in the
 * background and talk back only through uiHandler messages and the shared fields below.
 */
public class OneStepShareScreenActivity extends AppCompatActivity implements NetworkChecker.WifiConnectListener {
    /**
     * Passed as the type argument to CastDialog for the dialog shown when the box network cannot
     * be reached.
     */
    public static final int DIALOG_TYPE_NO_BOX = 2;
    public static final int DIALOG_TYPE_WAIT = 7;
    /**
     * Stored under "wayCastScreen" in every bundle sent to FunctionActivity.
     */
    public static final int CAST_SCREEN_WAY = 3;
    /**
     * Used for the bulk permission requests. No case in onRequestPermissionsResult matches it, so
     * its results only reach PermissionRequester.clear.
     */
    public static final int REQUEST_CODE_COMMON_PERMISSION = 1001;
    public static final int REQUEST_CODE_SPARE = 1002;
    /**
     * Results for this code request storage permissions, but only on API 23 to 29.
     */
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 1003;
    /**
     * Results for this code continue the chain by checking location permissions and overlay
     * access.
     */
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 1004;
    /**
     * Message codes for uiHandler. They share numbers with the request codes above, but the two
     * sets are never compared with each other.
     */
    public static final int MSG_START_FUNCTION = 1001;
    public static final int MSG_TIMEOUT = 1002;
    public static final int MSG_ERROR_RETURN_EDIT = 1003;
    public static final int MSG_SHOW_WAIT_DIALOG = 1004;
    public static final int MSG_SHOW_NO_BOX_DIALOG = 1005;
    /**
     * Starting value of pendingMessageWhat. uiHandler has no case for 0, so sending it before
     * anything raises it to MSG_TIMEOUT does nothing.
     */
    public static final int STATE_IDLE = 0;
    /**
     * Same value as REQUEST_CODE_LOCATION_PERMISSION, so results for requests made with it are
     * handled by that case.
     */
    public static final int REQUEST_CODE_ALT_LOCATION = 1003;
    public CastDialog extraDialog;
    /**
     * Discovers devices on the local network. It is started only once the phone sits on
     * targetSsid, and it is stopped whenever this screen hands off or gives up.
     */
    public DeviceFinder deviceFinder;
    /**
     * Joins the target network and reports through the WifiConnectListener methods. It is created
     * and started in onCreate before anything reads it.
     */
    public NetworkChecker wifiHelper;
    public WifiConnectThread detectThread;
    public NetWorkStateReceiver receiver;
    /**
     * The saved network name. It is compared with the current SSID after quotes are stripped, so
     * it must be stored without quotes.
     */
    public String targetSsid = "";
    public String targetSsidPassword = "";
    public String deviceIp = "";
    public String deviceName = "";
    public String devicePassword = "";
    /**
     * Milliseconds after lastConnectAttempt before the worker thread gives up and sends
     * pendingMessageWhat.
     */
    public int connectTimeout = 30000;
    /**
     * The message code sent when a connection attempt fails or times out. The receiver and
     * onFindDevice raise it to MSG_TIMEOUT, and onFindDevice can set it to MSG_ERROR_RETURN_EDIT.
     */
    public int pendingMessageWhat = STATE_IDLE;
    /**
     * Keeps the network drop in getCurrentSsid to at most once per activity instance.
     */
    public boolean canDisableNetwork = true;
    public CastDialog waitDialog;
    public PendingIntent pendingIntent;
    public String extraText;
    /**
     * Written by the worker thread on start and reset every second while Wi-Fi is off. The
     * 10-second retry and the timeout are both measured from it.
     */
    public long lastConnectAttempt = 0L;
    /**
     * Set by the NetworkChecker callbacks. The worker thread waits on it before declaring success
     * on API 35 and later.
     */
    public boolean networkReady = false;
    public CastDialog noBoxDialog;
    /**
     * Built during construction on the main thread, so messages from the worker thread and the
     * finder callback run here on the main looper. That makes it the safe place for dialogs,
     * toasts and starting activities.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_FUNCTION:
                    int wayCastScreen = CAST_SCREEN_WAY;
                    // Detaches the listener before stopping discovery, so a late onFindDevice
                    // cannot start a second hand-off.
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    Intent intentToFunction = new Intent(OneStepShareScreenActivity.this,
                            FunctionActivity.class);
                    Bundle bundle = new Bundle();
                    // FunctionActivity receives the saved device under these keys. The PIN and the
                    // password are the same devicePassword value.
                    bundle.putInt("wayCastScreen", wayCastScreen);
                    bundle.putString("deviceIp", deviceIp);
                    bundle.putString("deviceName", deviceName);
                    bundle.putString("deviceVersion", "");
                    bundle.putString("deviceSsid", targetSsid);
                    bundle.putString("deviceSsidPassword", targetSsidPassword);
                    bundle.putString("devicePassword", devicePassword);
                    bundle.putBoolean("deviceFromPin", true);
                    bundle.putString("devicePinCode", devicePassword);
                    intentToFunction.putExtras(bundle);
                    startActivity(intentToFunction);
                    // The connecting screen is removed, so Back from FunctionActivity does not
                    // return here.
                    finish();
                    break;
                case MSG_TIMEOUT:
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    Toast.makeText(OneStepShareScreenActivity.this,
                            OneStepShareScreenActivity.this.getString(R.string.msg_time_out), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case MSG_ERROR_RETURN_EDIT:
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    Toast.makeText(OneStepShareScreenActivity.this, R.string.widget_edit_one_step_error_toast_label_text, Toast.LENGTH_SHORT).show();
                    finish();
                    // The user is sent to the edit screen to correct the saved one-step settings.
                    Intent intentToEdit = new Intent(OneStepShareScreenActivity.this, EditOneStepShareScreenActivity.class);
                    startActivity(intentToEdit);
                    break;
                case MSG_SHOW_WAIT_DIALOG:
                    // Created on first use and then reused, so repeated MSG_SHOW_WAIT_DIALOG
                    // messages neither build nor stack a second dialog.
                    if (waitDialog == null) {
                        waitDialog = new CastDialog(OneStepShareScreenActivity.this,
                                OneStepShareScreenActivity.this.getString(R.string.custom_dialog_title_change_wifi_wait_label_text),
                                DIALOG_TYPE_WAIT,
                                OneStepShareScreenActivity.this.getString(R.string.custom_dialog_content_change_wifi_wait_label_text),
                                OneStepShareScreenActivity.this.getString(R.string.custom_dialog_button_confirm_change_wifi_wait_label_text),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Only hides the dialog. The worker thread keeps trying to
                                        // connect.
                                        waitDialog.dismiss();
                                    }
                                }, false);
                        waitDialog.setCanceledOnTouchOutside(false);
                    }
                    if (waitDialog != null && !waitDialog.isShowing()) {
                        waitDialog.show();
                    }
                    break;
                case MSG_SHOW_NO_BOX_DIALOG:
                    // The wait dialog is closed first, so only the no-box dialog is left on
                    // screen.
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    if (noBoxDialog == null) {
                        // Created once. Its button asks for both location permissions with code
                        // 1003, whose result then takes the storage branch in
                        // onRequestPermissionsResult.
                        noBoxDialog = new CastDialog(OneStepShareScreenActivity.this,
                                OneStepShareScreenActivity.this.getString(R.string.custom_dialog_title_no_box_wifi_label_text),
                                DIALOG_TYPE_NO_BOX,
                                OneStepShareScreenActivity.this.getString(R.string.custom_dialog_content_no_location_permission_label_text),
                                OneStepShareScreenActivity.this.getString(R.string.custom_dialog_button_confirm_no_box_wifi_label_text),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        noBoxDialog.dismiss();
                                        PermissionRequester.requestPermissions(OneStepShareScreenActivity.this,
                                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                                        Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ALT_LOCATION);
                                    }
                                }, false);
                        noBoxDialog.consumeBackKey();
                        // Outside taps are ignored, so the confirm button is the way out of this
                        // dialog.
                        noBoxDialog.setCanceledOnTouchOutside(false);
                    }
                    if (noBoxDialog != null && !noBoxDialog.isShowing()) {
                        noBoxDialog.show();
                    }
                    break;
            }
        }
    };

    // 基础权限列表
    public String[] requiredPermissions = Build.VERSION.SDK_INT >= 30 ? new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.RECORD_AUDIO
    } : new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Suffixes that onCreate appends to "one_step_" to build the keys for the SSID, the Wi-Fi
     * password and the device password.
     */
    public String defaultSsidKey = "ssid";
    public String defaultSsidPasswordKey = "spwd";
    public String defaultNameKey = "name";
    public String defaultDevicePasswordKey = "dpwd";
    public String defaultIpKey = "ip";
    /**
     * Counts discovery callbacks from devices other than this phone. After more than 10 of them,
     * onFindDevice decides whether to give up or to probe the device directly.
     */
    public int deviceFoundCount = 0;
    /**
     * Set once the direct probe reaches deviceIp. Nothing in this class resets it.
     */
    public boolean connectedToDevice = false;
    /**
     * Time of the first counted discovery callback. The 20-second give-up window is measured from
     * it.
     */
    public long firstFoundTime = 0;
    /**
     * Runs on the DeviceFinder's callback thread. It may block for up to two seconds while it
     * probes, and it reaches the UI through uiHandler or by starting activities directly.
     */
    public DeviceFinder.IDeviceFinderListener deviceListener = new DeviceFinder.IDeviceFinderListener() {
        @Override
        public void onFindDevice(DeviceInfo deviceInfo) {
            new StringBuilder().append("onFindDevice:").append(deviceInfo);
            // This phone answering its own discovery is ignored and does not count.
            if (deviceInfo.getIpAddress().equals(WifiUtils.getLocalIpAddress())) {
                return;
            } else if (deviceFoundCount == 0) {
                firstFoundTime = System.currentTimeMillis();
            }
            // From now on a failure reported by the worker thread or onConnectFailed shows the
            // timeout toast and no longer does nothing.
            pendingMessageWhat = MSG_TIMEOUT;
            deviceFoundCount += 1;
            // Example: if the first find is at t=0 and the eleventh at t=21 s, then more than 20 s
            // have passed, so the edit screen is requested and the count restarts at 0. If the
            // eleventh comes at t=15 s while mobile data is carrying traffic, the count drops to 1
            // and the check repeats after ten more finds.
            if (deviceFoundCount > 10) {
                if (System.currentTimeMillis() - firstFoundTime > 20 * 1000) {
                    pendingMessageWhat = MSG_ERROR_RETURN_EDIT;
                    uiHandler.sendEmptyMessage(pendingMessageWhat);
                    deviceFoundCount = 0;
                } else if (!isWifiOnlyConnected(OneStepShareScreenActivity.this) && WifiUtils.isMobileConnected(OneStepShareScreenActivity.this)) {
                    deviceFoundCount = 1;
                } else {
                    Log.e("OneStepShareScreenActivity", "手机型号：" + SystemUtil.getSystemModel());
                    // Probes the saved IP directly on one named model, when mobile data is
                    // connected, when Wi-Fi is not connected, or when the SSID cannot be read.
                    if (SystemUtil.getSystemModel().equals("NTH-AN00") || WifiUtils.isMobileConnected(OneStepShareScreenActivity.this) ||
                            !WifiUtils.isWifiConnected(OneStepShareScreenActivity.this) || WifiUtils.getSsid(OneStepShareScreenActivity.this).equals("unknown id")
                            || WifiUtils.getSsid(OneStepShareScreenActivity.this).equals("<unknown ssid>")) {
                        IpProbe ipProbe = new IpProbe();
                        try {
                            // If the saved IP cannot be resolved, the error is printed and the
                            // probe is still started without a target.
                            ipProbe.setTarget(InetAddress.getByName(deviceIp));
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        ipProbe.start();
                        long ipProbeStart = System.currentTimeMillis();
                        boolean run = true;
                        // Wait up to two seconds for the device to answer
                        while (run) {
                            if (System.currentTimeMillis() - ipProbeStart >= 2000) {
                                ipProbe.stop();
                                run = false;
                            }
                            // Checked on every pass, even the one where the two seconds ran out,
                            // so an answer that arrives at the deadline still counts.
                            if (ipProbe.isReachable()) {
                                connectedToDevice = true;
                                ipProbe.stop();
                                break;
                            }
                        }
                        // This hand-off matches MSG_START_FUNCTION, but it also closes the wait
                        // dialog because it runs directly and not through the handler.
                        if (connectedToDevice) {
                            deviceFinder.setDeviceFinderListener(null);
                            deviceFinder.stop();
                            Intent intentToFunction = new Intent(OneStepShareScreenActivity.this,
                                    FunctionActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("wayCastScreen", CAST_SCREEN_WAY);
                            bundle.putString("deviceIp", deviceIp);
                            bundle.putString("deviceName", deviceName);
                            bundle.putString("deviceVersion", "");
                            bundle.putString("deviceSsid", targetSsid);
                            bundle.putString("deviceSsidPassword", targetSsidPassword);
                            bundle.putString("devicePassword", devicePassword);
                            bundle.putBoolean("deviceFromPin", true);
                            bundle.putString("devicePinCode", devicePassword);
                            intentToFunction.putExtras(bundle);
                            startActivity(intentToFunction);
                            if (waitDialog != null && waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                            finish();
                            deviceFoundCount = 1;
                        } else if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                            Toast.makeText(OneStepShareScreenActivity.this, R.string.widget_edit_one_step_error_toast_label_text, Toast.LENGTH_SHORT).show();
                            finish();
                            Intent intentToEdit = new Intent(OneStepShareScreenActivity.this, EditOneStepShareScreenActivity.class);
                            startActivity(intentToEdit);
                        }
                    }
                }
            }

        }

        @Override
        public void onNoNetworkError() {

        }
    };

    /**
     * Writes each byte as two uppercase hex digits, padding single digits with a zero, for example
     * {0x0A, (byte) 0xFF} gives "0AFF". An empty array gives "".
     */
    private static String toHexString(byte[] bytes) {
        String hs = "";
        String by = "";
        for (int i = 0; i < bytes.length; i++) {
            by = Integer.toHexString(bytes[i] & 0xFF);
            if (by.length() == 1) {
                by = "0" + by;
            }
            hs = hs + by;
        }
        hs = hs.toUpperCase();
        return hs;
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the current SSID without quotes, or "" when no saved configuration matches. On
     * models whose name starts with "MI", the call can also drop the current network, so the
     * receiver and the worker thread may cause a disconnect just by calling it.
     */
    private String getCurrentSsid(Context context) {
        String ssid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // On this model the SSID is read straight from the connection info, skipping the
        // saved-configuration lookup.
        if (Build.MODEL.equals("OD103")) {
            if (wifiManager != null) {
                ssid = wifiManager.getConnectionInfo().getSSID();
            }
            new StringBuilder().append("OD103 before:").append(ssid);
            // Android wraps UTF-8 SSIDs in double quotes. Stripping them lets a plain equals
            // against targetSsid match.
            if (ssid.contains("\"")) {
                ssid = ssid.replace("\"", "");
            }
            new StringBuilder().append("OD103 after:").append(ssid);
        } else if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int mNetworkId = wifiInfo.getNetworkId();
            // The SSID comes from the saved configuration whose networkId matches the current
            // connection. getSSID() is used only when no networks are configured, or the list is
            // null, as older versions give while Wi-Fi is off. If the list is non-empty but nothing
            // matches, ssid stays "".
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            String.valueOf(configurations);
            if (configurations != null && !configurations.isEmpty()) {
                for (WifiConfiguration configuration : configurations) {
                    if (configuration.networkId == mNetworkId) {
                        ssid = configuration.SSID;
                        break;
                    }
                }
            } else {
                ssid = wifiInfo.getSSID();
            }
            if (ssid.contains("\"")) {
                ssid = ssid.replace("\"", "");
            }
            new StringBuilder().append("getSSIDByNetwordId:").append(ssid);
            // Once per activity, if the phone is on a known network that is not the target, that
            // network is disabled and Wi-Fi disconnects. Unknown or empty SSIDs are left alone.
            if (Build.MODEL.startsWith("MI") && !ssid.equals(targetSsid) && !ssid.contains("unknown ssid") && !ssid.equals("") && canDisableNetwork) {
                wifiManager.disableNetwork(mNetworkId);
                wifiManager.disconnect();
                canDisableNetwork = false;
            }
        }
        return ssid;
    }

    /**
     * The worker thread calls this once a second while Wi-Fi is off.
     */
    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onWifiConnected() {
        // Read by WifiConnectThread on API 35 and later as the signal that the target network is
        // usable.
        networkReady = true;
    }

    @Override
    public void onWifiDisconnected() {
        networkReady = false;
    }

    /**
     * If either location permission is missing, the user is asked for it. If the SSID is readable,
     * pendingMessageWhat is sent, which is either the timeout toast or nothing when it is still 0.
     * Otherwise a toast is shown and the screen closes.
     */
    @Override
    public void onConnectFailed() {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            uiHandler.sendEmptyMessage(MSG_SHOW_NO_BOX_DIALOG);
        } else if (!WifiUtils.getSsid(OneStepShareScreenActivity.this).equals("unknown id") && !WifiUtils.getSsid(OneStepShareScreenActivity.this).equals("<unknown ssid>")) {
            uiHandler.sendEmptyMessage(pendingMessageWhat);
        } else {
            Toast.makeText(OneStepShareScreenActivity.this, R.string.toast_share_screen_connect_error_no_box_label_text, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_step_share_screen);
        // RECORD_AUDIO is requested under code 1003, so its result runs the storage step of the
        // permission chain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ALT_LOCATION);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the system page for drawing over other apps when that access is not yet
            // granted.
            if (!Settings.canDrawOverlays(this)) {
                Intent serviceIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(serviceIntent, 0);
            }
        }
        // Paired with the unregister in onDestroy, so a code-701 event posted anywhere, including
        // from returnToFindDevice, closes this screen.
        EventBus.getDefault().register(this);
        deviceFinder = new DeviceFinder(this);
        wifiHelper = new NetworkChecker(this);
        // The listener must be set before start(), so that connect results reach onWifiConnected,
        // onWifiDisconnected and onConnectFailed.
        wifiHelper.setListener(this);
        wifiHelper.start();
        if (receiver == null) {
            receiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // From API 33 the overload with flags is used and the receiver is marked exported. Both
        // branches accept broadcasts only from senders that hold the named permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, "com.rennovex.andisplay.safeBroadcastReceiver", null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter, "com.rennovex.andisplay.safeBroadcastReceiver", null);
        }
        // The thread is created here but started only in applyDeviceInfo, so it is never running
        // when onCreate ends early.
        detectThread = new WifiConnectThread();

        SharedPreferences sharedPreferences = getSharedPreferences("app_widget_one_step_info.xml", 0);
        // The literal "null" is the default meaning a value is missing. Only the SSID, its
        // password, the IP and the name are required; a missing device password passes through as
        // the string "null".
        String ssid = sharedPreferences.getString("one_step_" + defaultSsidKey, "null");
        String ssidPassword = sharedPreferences.getString("one_step_" + defaultSsidPasswordKey, "null");
        String deviceIp = sharedPreferences.getString("one_step_dip", "null");
        String deviceName = sharedPreferences.getString("one_step_dname", "null");
        String devicePassword = sharedPreferences.getString("one_step_" + defaultDevicePasswordKey, "null");
        // If any required value is missing, a toast is shown and the user goes to the edit screen;
        // nothing is started.
        if (ssid.equals("null") || ssidPassword.equals("null") || deviceIp.equals("null") || deviceName.equals("null")) {
            Toast.makeText(this, R.string.widget_edit_one_step_null_toast_label_text, Toast.LENGTH_SHORT).show();
            finish();
            Intent intentToEditOneStep = new Intent(this, EditOneStepShareScreenActivity.class);
            startActivity(intentToEditOneStep);
        } else {
            applyDeviceInfo(ssid, ssidPassword, deviceIp, deviceName, devicePassword);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters and stops everything that onCreate set up. This is valid even after the
        // early finish, because the receiver, the finder and the thread already exist by then.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        detectThread.stopThread();
        deviceFinder.stop();
        unregisterReceiver(receiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Clears the requester's pending state before any case below may issue the next request.
        PermissionRequester.clear(this);
        switch (requestCode) {
            // After storage, each location and Wi-Fi permission is checked in turn, and then
            // overlay access. Any check that requests all of requiredPermissions uses code 1001,
            // which ends the chain.
            case REQUEST_CODE_STORAGE_PERMISSION:
                checkAndRequestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                checkAndRequestPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
                checkAndRequestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                checkAndRequestPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        Intent serviceIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(serviceIntent, 0);
                    }
                }
                break;
            case REQUEST_CODE_LOCATION_PERMISSION:
                // Storage permissions are requested only on API 23 to 29, and their result comes
                // back under REQUEST_CODE_STORAGE_PERMISSION.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        PermissionRequester.requestPermissions(this, new String[]{Manifest.permission
                                .READ_EXTERNAL_STORAGE, Manifest.permission
                                .WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE_PERMISSION);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            // 701 is the code posted by returnToFindDevice. Any registered screen receiving it
            // closes on the main thread.
            case 701:
                finish();
                break;
        }
    }

    /**
     * Whether or not a rationale is due, a missing permission leads to a request for all of
     * requiredPermissions with code 1001, because requestRuntimePermissions ignores its arguments.
     * Below API 23 it does nothing. The context must be an Activity or the cast fails.
     */
    public void checkAndRequestPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    requestRuntimePermissions(permission, (Activity) context, permission);
                } else {
                    PermissionRequester.requestPermissions((Activity) context, requiredPermissions, REQUEST_CODE_COMMON_PERMISSION);
                }
            }
        }
    }

    /**
     * Unlike checkAndRequestPermission, this asks for just the one permission unless a rationale
     * is due. In that case it still requests the full list.
     */
    public void checkAndRequestSinglePermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    requestRuntimePermissions(permission, (Activity) context, permission);
                } else {
                    PermissionRequester.requestPermissions((Activity) context, new String[]{permission}, REQUEST_CODE_COMMON_PERMISSION);
                }
            }
        }
    }

    public void returnToFindDevice() {
        // Posting 701 closes this screen and any other subscriber to code 701 before
        // FindDeviceActivity opens. SINGLE_TOP reuses that activity if it is already on top.
        EventBus.getDefault().post(new BusEvent(701));
        Intent intent = new Intent(OneStepShareScreenActivity.this, FindDeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Stores the device details, then starts the worker thread in either case. Discovery starts at
     * once only if the phone is already fully associated with targetSsid. If getConnectionInfo
     * returns null, nothing starts and the screen waits with no timeout.
     */
    public void applyDeviceInfo(String targetSsid, String targetSsidPassword, String deviceIp, String deviceName, String devicePassword) {
        this.targetSsid = targetSsid;
        this.targetSsidPassword = targetSsidPassword;
        this.deviceIp = deviceIp;
        this.deviceName = deviceName;
        this.devicePassword = devicePassword;
        WifiInfo result = wifiHelper.getConnectionInfo();
        new StringBuilder().append("wifiInfo:").append(result);
        if (result != null) {
            Log.e("OneStepShareScreenActivity", "wifiInfo:" + result);
            // getCurrentSsid may disconnect a non-target network here on "MI" models, which the
            // worker thread then handles.
            if (this.getCurrentSsid(this).equals(this.targetSsid) && result.getSupplicantState() == SupplicantState.COMPLETED) {
                deviceFinder.setDeviceFinderListener(deviceListener);
                deviceFinder.start();
                if (!detectThread.isRunning()) {
                    Log.e("OneStepShareScreenActivity", "启动DetectTread2");
                    detectThread.start();
                }
            } else {
                Log.e("OneStepShareScreenActivity", "启动DetectTread1");
                if (!detectThread.isRunning()) {
                    detectThread.start();
                }
            }
        }
    }

    /**
     * True only when Wi-Fi is connected and mobile data is either absent or not connected. A null
     * context gives false.
     */
    public boolean isWifiOnlyConnected(Context context) {
        boolean result = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (wifiInfo != null && (mobileInfo == null || !mobileInfo.isConnected()) && wifiInfo.isConnected()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The three parameters are not read. It always requests all of requiredPermissions with code
     * 1001.
     */
    public void requestRuntimePermissions(String permission, Context context, String
            permissionName) {
        PermissionRequester.requestPermissions((Activity) context, requiredPermissions, REQUEST_CODE_COMMON_PERMISSION);
    }

    //网络状态变化广播接收器
    public class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Reacts only to connected-state broadcasts that also carry Wi-Fi info, and marks the
            // attempt so a later failure shows the timeout toast.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {//wifi连接上与否
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Parcelable parcelableExtra2 = intent
                        .getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (null != parcelableExtra2 && isConnected) {
                        String ssid = getCurrentSsid(OneStepShareScreenActivity.this);
                        new StringBuilder().append("SamTest,SSID:").append(ssid);
                        // This is a substring test, so a target "Box" also matches "Box-5G". While
                        // targetSsid is still "", any connected network matches.
                        if (ssid.contains(targetSsid)) {
                            pendingMessageWhat = MSG_TIMEOUT;
                        }
                    }
                }
            }
        }
    }

    /**
     * Drives the connection: it issues the first connect, shows the wait dialog, then polls until
     * it succeeds and schedules MSG_START_FUNCTION, or times out and sends pendingMessageWhat.
     * Each instance retries at most once.
     */
    public class WifiConnectThread extends BaseThread {
        /**
         * Allows one extra connect call in the window between 10 s and connectTimeout.
         */
        public boolean retryPending = true;

        @Override
        public void run() {
            super.run();
            lastConnectAttempt = System.currentTimeMillis();
            // The network is always joined as WPA with the saved password.
            wifiHelper.connect(targetSsid, targetSsidPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The dialog is posted to the main thread because this runs on the worker thread.
            uiHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
            // Polls without sleeping, but once a second while Wi-Fi is off, until stopThread() ends
            // the loop.
            while (isRunning()) {
                boolean wifiOpen = false;
                if (Build.MODEL.equals("OD103")) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // On this model, "Wi-Fi open" means the Wi-Fi network is connected or
                    // connecting, not just that the radio is on.
                    NetworkInfo.State state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                    wifiOpen = state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING;
                } else {
                    wifiOpen = wifiHelper.isWifiEnabled();
                }
                new StringBuilder().append("isWifiOpen:").append(wifiOpen);
                if (wifiOpen) {
                    WifiInfo info = wifiHelper.getConnectionInfo();
                    // On models other than OD103, the retry and timeout checks run only once the
                    // supplicant reaches COMPLETED. Before that the loop just spins.
                    if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED) {
                        String connectedSSID = getCurrentSsid(OneStepShareScreenActivity.this);
                        new StringBuilder().append("==connectedSSID==").append(connectedSSID);
                        if (connectedSSID.equals(targetSsid)) {
                            // On API 35 and later, success waits for onBoxConnected to set
                            // networkReady. Below that, the loop keeps waiting until the phone is
                            // on Wi-Fi with mobile data off and a readable SSID.
                            if (Build.VERSION.SDK_INT >= 35) {
                                if (!networkReady) {
                                    continue;
                                }
                            } else if (!(!WifiUtils.isMobileConnected(OneStepShareScreenActivity.this) && WifiUtils.isWifiConnected(OneStepShareScreenActivity.this)
                                    && !WifiUtils.getSsid(OneStepShareScreenActivity.this).equals("unknown id")
                                    && !WifiUtils.getSsid(OneStepShareScreenActivity.this).equals("<unknown ssid>"))) {
                                continue;
                            }
                            // Success stops the loop and waits 6 s before handing off, leaving
                            // discovery, which applyDeviceInfo may have started, time to run.
                            stopThread();
                            uiHandler.sendEmptyMessageDelayed(MSG_START_FUNCTION, 6000);
                            continue;
                        } else {
                            // Example: the first connect is at t=0. At t=12 s, still on another
                            // network, the phone connects once more. At t=31 s the thread stops
                            // and sends pendingMessageWhat. At exactly 30 000 ms neither branch
                            // fires.
                            if (System.currentTimeMillis() - lastConnectAttempt > 10000 && System.currentTimeMillis() - lastConnectAttempt < connectTimeout) {
                                if (retryPending) {
                                    wifiHelper.connect(targetSsid, targetSsidPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                    retryPending = false;
                                }
                            } else if (System.currentTimeMillis() - lastConnectAttempt > connectTimeout) {
                                stopThread();
                                uiHandler.sendEmptyMessage(pendingMessageWhat);
                            }
                        }
                    }
                    // This runs in the same pass after the general check, unless a continue
                    // skipped it, so OD103 goes through both checks until one of them finds
                    // the box.
                    if (Build.MODEL.equals("OD103")) {
                        String connectedSSID = getCurrentSsid(OneStepShareScreenActivity.this);
                        if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED) {
                            new StringBuilder().append("==connectedSSID1==").append(connectedSSID);
                            if (connectedSSID.equals(targetSsid)) {
                                if (Build.VERSION.SDK_INT >= 35) {
                                    if (!networkReady) {
                                        continue;
                                    }
                                } else if (!(!WifiUtils.isMobileConnected(OneStepShareScreenActivity.this) && WifiUtils.isWifiConnected(OneStepShareScreenActivity.this)
                                        && !WifiUtils.getSsid(OneStepShareScreenActivity.this).equals("unknown id")
                                        && !WifiUtils.getSsid(OneStepShareScreenActivity.this).equals("<unknown ssid>"))) {
                                    continue;
                                }
                                stopThread();
                                uiHandler.sendEmptyMessageDelayed(MSG_START_FUNCTION, 6000);
                            } else {
                                // The phone leaves the wrong network before the retry or timeout
                                // check below.
                                if (!connectedSSID.equals(targetSsid)) {
                                    wifiManager.disableNetwork(info.getNetworkId());
                                    wifiManager.disconnect();
                                }
                                if (System.currentTimeMillis() - lastConnectAttempt > 10000 && System.currentTimeMillis() - lastConnectAttempt < connectTimeout) {
                                    if (retryPending) {
                                        wifiHelper.connect(targetSsid, targetSsidPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                        retryPending = false;
                                    }
                                } else if (System.currentTimeMillis() - lastConnectAttempt > connectTimeout) {
                                    stopThread();
                                    uiHandler.sendEmptyMessage(pendingMessageWhat);
                                }
                            }
                        } else {
                            if (System.currentTimeMillis() - lastConnectAttempt > 10000 && System.currentTimeMillis() - lastConnectAttempt < connectTimeout) {
                                if (retryPending) {
                                    wifiHelper.connect(targetSsid, targetSsidPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                    retryPending = false;
                                }
                            } else if (System.currentTimeMillis() - lastConnectAttempt > connectTimeout) {
                                stopThread();
                                uiHandler.sendEmptyMessage(pendingMessageWhat);
                            }
                        }
                    }
                } else {
                    // While Wi-Fi is off, the settings screen opens once a second and the clock is
                    // reset each time. The timeout cannot elapse until Wi-Fi is on.
                    openWifiSettings();
                    SystemClock.sleep(1000);
                    lastConnectAttempt = System.currentTimeMillis();
                }
                new StringBuilder().append("==isWifiOpen==")
                        .append(wifiHelper.getConnectionInfo());
            }
        }
    }
}
