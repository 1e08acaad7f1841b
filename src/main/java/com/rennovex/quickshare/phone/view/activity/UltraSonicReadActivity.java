/*
 * Listens for ultrasonic broadcasts that carry a Wi-Fi network name, password and device IP, lists
 * each distinct one, and when the user taps an entry joins that network and opens FunctionActivity
 * with the device's details. onCreate asks for permissions, registers for bus events and
 * network-state broadcasts, builds the list and calls openUltraSonic. openUltraSonic feeds PCM
 * chunks from an AudioPlayer into UltraSonicHelper, and each new decoded string reaches the
 * adapter through messageHandler. A tap calls connectDevice, which starts a WifiConnectionWorker
 * thread that polls Wi-Fi state and posts wait, hand-off or failure messages back to the handler.
 * The target fields (ssid, password, deviceIp, deviceName, devicePassword) and pendingMessage are
 * shared between the tap handler, the worker, the device-finder callback and the broadcast
 * receiver.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rennovex.andisplay.android.utils.SystemUtil;
import com.rennovex.libultrasonic.UltraSonicHelper;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.entity.UltraSonicDeviceEntity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AudioPlayer;
import unnamed.BusEvent;
import unnamed.DataDecoder;
import unnamed.DeviceAdapter;
import com.rennovex.andisplay.android.net.DeviceFinder;
import unnamed.DeviceInfo;
import unnamed.IpProbe;
import com.rennovex.andisplay.android.utils.BaseThread;
import unnamed.NetworkChecker;
import androidx.core.app.ActivityCompat;
import unnamed.PermissionRequester;
import unnamed.CastDialog;
import unnamed.UltraSonicListener;
import unnamed.WifiUtils;

public class UltraSonicReadActivity extends AppCompatActivity implements NetworkChecker.WifiConnectListener {
    /**
     * Message codes for messageHandler, sent from the decode callback, the worker thread, the
     * device-finder callback and onConnectFailed. MSG_OPEN_FUNCTION_ACTIVITY shares the value 1001
     * with REQUEST_CODE_AUDIO, but the two are used on separate channels (handler messages versus
     * permission results).
     */
    public static final int MSG_DEVICE_FOUND = 0;
    public static final int MSG_DECODE_ERROR = 1;
    public static final int MSG_OPEN_FUNCTION_ACTIVITY = 1001;
    public static final int MSG_TIMEOUT = 1002;
    public static final int MSG_WIFI_OPTIONS_ERROR = 1003;
    public static final int MSG_SHOW_WAIT_DIALOG = 1004;
    public static final int MSG_SHOW_NO_BOX_WIFI_DIALOG = 1005;
    /**
     * Values passed as the type argument when building a CastDialog; the search dialog takes its
     * type from searchDialogType instead.
     */
    public static final int DIALOG_TYPE_NONE = 0;
    public static final int DIALOG_TYPE_ERROR = 2;
    public static final int DIALOG_TYPE_INFO = 3;
    public static final int DIALOG_TYPE_WARNING = 6;
    public static final int DIALOG_TYPE_WAIT = 7;
    /**
     * Permission request codes. onRequestPermissionsResult branches only on REQUEST_CODE_STORAGE
     * and REQUEST_CODE_BACKGROUND_LOCATION, so a request made with another code takes no follow-up
     * step unless its value equals one of those two.
     */
    public static final int REQUEST_CODE_AUDIO = 1001;
    public static final int REQUEST_CODE_SETTINGS = 1002;
    public static final int REQUEST_CODE_STORAGE = 1003;
    /**
     * Shares the value 1003 with REQUEST_CODE_STORAGE, so results of requests made with it arrive
     * in the storage branch of onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_LOCATION = 1003;
    public static final int REQUEST_CODE_BACKGROUND_LOCATION = 1004;
    /**
     * Registered unconditionally in onCreate and unregistered in onDestroy; it updates
     * pendingMessage when the phone reports a Wi-Fi connection.
     */
    public NetWorkStateReceiver wifiStateReceiver;
    public NetworkChecker wifiHelper;
    /**
     * A new worker is created on every list tap before connectDevice runs, so it is null until the
     * first tap.
     */
    public WifiConnectionWorker connectThread;
    /**
     * Created in onCreate but started only by connectDevice when the phone is already on the
     * target network. Its listener is cleared before each stop so that late callbacks are dropped.
     */
    public DeviceFinder deviceFinder;

    public CastDialog searchDialog;
    public CastDialog waitDialog;
    public CastDialog noBoxWifiDialog;
    public RelativeLayout defaultPageLayout;
    public ListView deviceListView;
    public SwipeRefreshLayout refreshLayout;
    public DeviceAdapter deviceAdapter;

    public String ssidKey = "ssid";
    public String passwordKey = "spwd";
    public String nameKey = "name";
    public String devicePasswordKey = "dpwd";
    public String ipKey = "ip";
    public String pendingSsid;
    public PendingIntent pendingIntent;
    public CastDialog pendingDialog;

    /**
     * Target of the current connection attempt. connectDevice writes these; the worker thread, the
     * finder callback and the receiver read them, and both hand-off paths copy them into the
     * FunctionActivity extras.
     */
    public String ssid = "";
    public String password = "";
    public String deviceIp = "";
    public String deviceName = "";
    public String devicePassword = "";

    /**
     * Setting this to null stops decoding, because onPcmReady checks it before each decode call
     * even if the player is still delivering audio.
     */
    public UltraSonicHelper ultraSonicHelper;
    public AudioPlayer audioPlayer;

    public int searchDialogType = 13;
    /**
     * The worker gives up once more than this many milliseconds have passed since
     * lastConnectAttemptTime; one reconnect is tried between 10 000 and this value.
     */
    public int timeoutMillis = 30000;
    /**
     * Message the worker and onConnectFailed send on failure. It starts at 0 and is set to
     * MSG_TIMEOUT by the receiver or the finder callback, or to MSG_WIFI_OPTIONS_ERROR by the
     * finder callback.
     */
    public int pendingMessage = 0;
    /**
     * One-shot flag: getConnectedSsid clears it after dropping a connection to a non-target
     * network on MI models, so that drop happens at most once per activity.
     */
    public boolean shouldDisableNetwork = true;

    /**
     * Backing list handed to deviceAdapter in onCreate; entries are added only through the adapter
     * on the main thread.
     */
    public List<UltraSonicDeviceEntity> devices = new ArrayList<>();

    /**
     * Decoded payload strings seen so far, used to list each broadcast only once. It is cleared on
     * tap, on decode error and in onDestroy.
     */
    public List<String> scannedDevices = new ArrayList<>();
    /**
     * Cleared when the wait dialog is closed with the back key; onFindDevice then ignores all
     * further results.
     */
    public boolean searchActive = true;
    /**
     * Kept in step by the NetworkChecker callbacks; the worker reads it only on API 35 and above.
     */
    public boolean connected = false;

    /**
     * Counts finder callbacks from hosts other than this phone. The checks in onFindDevice start
     * only once it exceeds 10, and it is reset to 0 or 1 afterwards.
     */
    public int deviceFoundCount = 0;
    /**
     * Set once the probe reaches deviceIp; nothing in this class sets it back to false.
     */
    public boolean wifiCheckPassed = false;
    public long firstDeviceFoundTime = 0;
    public long lastConnectAttemptTime = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so messages posted by the worker thread and by callbacks are handled where
     * views and dialogs may be touched.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DEVICE_FOUND:
                    defaultPageLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // The entity is stored under the key "UltraSonicDevice" by onAudioDataDecoded;
                    // the first device found also hides the default page.
                    UltraSonicDeviceEntity entity = msg.getData().getParcelable("UltraSonicDevice");
                    deviceAdapter.add(entity);
                    deviceAdapter.notifyDataChanged();
                    break;
                case MSG_DECODE_ERROR:
                    // onAudioDataDecoded finishes the activity right after posting this message,
                    // so the toast shows while the screen closes.
                    defaultPageLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    Toast.makeText(UltraSonicReadActivity.this, R.string.ultra_sonic_message_decode_error, Toast.LENGTH_LONG).show();
                    break;
                case MSG_OPEN_FUNCTION_ACTIVITY:
                    // Entered about 6 s after the worker sees the target network; the finder
                    // listener is cleared first so no callback can start a second hand-off.
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    // These extras match the ones built in onFindDevice; a change to one set needs
                    // the same change in the other. devicePassword fills both devicePassword and
                    // devicePinCode.
                    Intent intent = new Intent(UltraSonicReadActivity.this, FunctionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("wayCastScreen", 3);
                    bundle.putString("deviceIp", deviceIp);
                    bundle.putString("deviceName", deviceName);
                    bundle.putString("deviceVersion", "");
                    bundle.putString("deviceSsid", ssid);
                    bundle.putString("deviceSsidPassword", password);
                    bundle.putString("devicePassword", devicePassword);
                    bundle.putBoolean("deviceFromPin", true);
                    bundle.putString("devicePinCode", devicePassword);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing removes this screen, so back from FunctionActivity does not return
                    // here.
                    finish();
                    break;
                case MSG_TIMEOUT:
                    // Timeout and Wi-Fi-options errors both end the search and close the screen;
                    // they differ only in the toast text.
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    Toast.makeText(UltraSonicReadActivity.this, getString(R.string.msg_time_out),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case MSG_WIFI_OPTIONS_ERROR:
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    Toast.makeText(UltraSonicReadActivity.this, getString(R.string.ultra_sonic_message_clean_wifi_options),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case MSG_SHOW_WAIT_DIALOG:
                    // The wait dialog is built once and reused. It cannot be cancelled by touch or
                    // the normal cancel path; only the back key, handled below, closes it and the
                    // activity.
                    if(waitDialog == null){
                        waitDialog = new CastDialog(UltraSonicReadActivity.this,
                                getString(R.string.custom_dialog_title_change_wifi_wait_label_text),
                                DIALOG_TYPE_WAIT,
                                getString(R.string.custom_dialog_content_change_wifi_wait_label_text),
                                getString(R.string.custom_dialog_button_confirm_change_wifi_wait_label_text),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        waitDialog.dismiss();
                                    }
                                }, false);
                        waitDialog.setCanceledOnTouchOutside(false);
                        waitDialog.setCancelable(false);
                        // Only the worker's run posts MSG_SHOW_WAIT_DIALOG, so connectThread is
                        // non-null whenever this key listener can fire. It stops the search, the
                        // worker and the finder before finishing.
                        waitDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
                            if (i == KeyEvent.KEYCODE_BACK) {
                                waitDialog.dismiss();
                                searchActive = false;
                                connectThread.stopThread();
                                deviceFinder.setDeviceFinderListener(null);
                                deviceFinder.stop();
                                finish();
                                return true;
                            }
                            return false;
                        });
                    }
                    if (waitDialog != null && !waitDialog.isShowing()) {
                        waitDialog.show();
                    }
                    break;
                case MSG_SHOW_NO_BOX_WIFI_DIALOG:
                    // Any wait dialog is closed first so that the two dialogs never show together.
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }

                    if(noBoxWifiDialog == null){
                        noBoxWifiDialog = new CastDialog(UltraSonicReadActivity.this,
                                getString(R.string.custom_dialog_title_no_box_wifi_label_text),
                                DIALOG_TYPE_ERROR,
                                getString(R.string.custom_dialog_content_no_location_permission_label_text),
                                getString(R.string.custom_dialog_button_confirm_no_box_wifi_label_text),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        noBoxWifiDialog.dismiss();
                                        // The confirm button asks for both location permissions,
                                        // which onConnectFailed checks before it can read a usable
                                        // SSID.
                                        PermissionRequester.requestPermissions(UltraSonicReadActivity.this, new String[]{
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                Manifest.permission.ACCESS_FINE_LOCATION
                                        }, REQUEST_CODE_LOCATION);
                                    }
                                }, false);
                        noBoxWifiDialog.consumeBackKey();
                        noBoxWifiDialog.setCanceledOnTouchOutside(false);
                    }
                    if (noBoxWifiDialog != null && !noBoxWifiDialog.isShowing()) {
                        noBoxWifiDialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * Full set requested by checkPermission and showPermissionRationale. On API 30 and above
     * ACCESS_BACKGROUND_LOCATION is left out of the batch.
     */
    public String[] permissions = Build.VERSION.SDK_INT >= 30 ? new String[]{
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ultra_sonic_read);
        // Only microphone access is asked for here, under REQUEST_CODE_STORAGE, so its result
        // starts the storage branch of onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                PermissionRequester.requestPermissions(this, new String[]{
                        Manifest.permission.RECORD_AUDIO
                }, REQUEST_CODE_STORAGE);
            }
        }
        // The overlay grant is asked for through the system settings screen;
        // onRequestPermissionsResult may open the same screen again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 0);
        }
        // Registration lets bus event 701 close this screen; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        deviceFinder = new DeviceFinder(this);
        // This activity becomes the NetworkChecker listener, so onWifiConnected,
        // onWifiDisconnected and onConnectFailed arrive here once the checker is started.
        wifiHelper = new NetworkChecker(this);
        wifiHelper.setListener(this);
        wifiHelper.start();
        if (wifiStateReceiver == null) {
            wifiStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registering with a permission string limits delivery to senders that hold that
        // permission. The overload that takes an export flag exists only from API 33, hence the
        // version split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wifiStateReceiver, intentFilter, "com.rennovex.andisplay.safeBroadcastReceiver", null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(wifiStateReceiver, intentFilter, "com.rennovex.andisplay.safeBroadcastReceiver", null);
        }
        defaultPageLayout = findViewById(R.id.rl_ultra_sonic_search_default_page);
        refreshLayout = findViewById(R.id.srl_update_ultra_sonic_device);
        deviceAdapter = new DeviceAdapter(this, R.layout.item_ultra_sonic_device, devices);
        deviceListView = findViewById(R.id.lv_ultra_sonic_device);
        deviceListView.setAdapter(deviceAdapter);
        // Each tap targets the row's network. The values are read back from the row's text views,
        // so they are whatever the adapter displayed.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                connectThread = new WifiConnectionWorker();
                ssid = (String) ((TextView) view.findViewById(R.id.tv_ssid_name)).getText();
                password = (String) ((TextView) view.findViewById(R.id.tv_ssid_password)).getText();
                deviceIp = (String) ((TextView) view.findViewById(R.id.tv_device_ip)).getText();
                // Example: ssid "Room1" gives deviceName "Room1"; an empty ssid gives "Receiver".
                if(!ssid.equals(null)&&!ssid.equals("")){
                    deviceName = ssid;
                }else{
                    deviceName = "Receiver";
                }
                connectDevice(ssid, password, deviceIp, deviceName, devicePassword);
                // Once a connection starts, listening stops: the helper is nulled first so pending
                // PCM chunks are no longer decoded, then the player is stopped, and the seen list
                // is cleared so a later search can list the same broadcasts again.
                ultraSonicHelper = null;
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                audioPlayer = null;
                scannedDevices.clear();
            }
        });
        openUltraSonic();
    }

    /**
     * Starts a listening session: it shows the search dialog, creates a fresh decoder with its
     * listener and starts the audio source that feeds it. The cancel button nulls searchDialog, so
     * the next call builds a new dialog.
     */
    public final void openUltraSonic() {
        Log.e("UltraSonicReadActivity", "openUltraSonic");
        if (searchDialog == null) {
            searchDialog = new CastDialog(UltraSonicReadActivity.this,
                    getString(R.string.ultra_sonic_search_dialog_title_label_text),
                    searchDialogType,
                    getString(R.string.ultra_sonic_search_dialog_content_label_text),
                    getString(R.string.ultra_sonic_search_dialog_cancel_button_label_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searchDialog.dismiss();
                            searchDialog = null;
                        }
                    }, true);
            searchDialog.consumeBackKey();
            searchDialog.setCanceledOnTouchOutside(false);
        }
        searchDialog.show();
        ultraSonicHelper = new UltraSonicHelper();
        // Of the listener callbacks only onAudioDataDecoded acts; the others just log.
        ultraSonicHelper.setUltraSonicListener(new UltraSonicListener() {
            @Override
            public void onAudioPlaying() {
                Log.e("UltraSonicReadActivity", "onAudioPlaying");
            }

            @Override
            public void onAudioPlayCompleted() {
                Log.e("UltraSonicReadActivity", "onAudioPlayCompleted");
            }

            @Override
            public void onAudioDataEncoded(@NonNull short[] data) {
                Log.e("UltraSonicReadActivity", "onAudioDataEncoded");
            }

            @Override
            public void onAudioDataDecoded(@NonNull byte[] data) {
                Log.e("UltraSonicReadActivity", "onAudioDataDecoded");
                try {
                    String decodedData = DataDecoder.decode(data);
                    // The payload carries Wi-Fi credentials, so only its length is logged.
                    Log.e("UltraSonicReadActivity", "onAudioDataDecoded, length=" + decodedData.length());
                    // A payload equal to "error" and a repeat of an earlier payload are both
                    // skipped, so each broadcast adds one list row however often it is heard.
                    if (scannedDevices.contains(decodedData) == false && !decodedData.equals("error")) {
                        scannedDevices.add(decodedData);
                        String[] deviceInfo = decodedData.split(",");
                        String ssid = deviceInfo[0];
                        String ssidPassword = deviceInfo[1];
                        String deviceIp = deviceInfo[2];
                        String deviceName = "";
                        String devicePassword = "";
                        UltraSonicDeviceEntity entity = new UltraSonicDeviceEntity(ssid, ssidPassword, deviceIp, deviceName, devicePassword);
                        // The entity is handed to the main thread through a Message rather than
                        // added here, because the adapter and the views may be touched only by the
                        // handler.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("UltraSonicDevice", entity);
                        Message message = Message.obtain();
                        message.what = MSG_DEVICE_FOUND;
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                        // The search dialog closes once the first device has been listed.
                        if (searchDialog != null) {
                            searchDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    // Any failure, whether in decoding or from too few fields, ends the whole
                    // session: decoding and audio stop, the seen list is cleared, the error page
                    // is posted and the activity finishes.
                    Log.e("UltraSonicReadActivity", "error:" + e.toString());
                    if (ultraSonicHelper != null) {
                        ultraSonicHelper = null;
                    }
                    if (audioPlayer != null) {
                        audioPlayer.stop();
                        audioPlayer = null;
                    }
                    scannedDevices.clear();
                    if (searchDialog != null) {
                        searchDialog.dismiss();
                    }
                    Message message = Message.obtain();
                    message.what = MSG_DECODE_ERROR;
                    messageHandler.sendMessage(message);
                    UltraSonicReadActivity.this.finish();
                }
            }
        });
        // Each PCM chunk goes to the decoder with its full length. The null check is what lets the
        // tap handler and the error path stop decoding just by nulling ultraSonicHelper.
        audioPlayer = new AudioPlayer(new AudioPlayer.Callback() {
            @Override
            public void onPcmReady(short[] pcm) {
                if (ultraSonicHelper != null)
                    ultraSonicHelper.decode(pcm, pcm.length);
            }
        });
        audioPlayer.start();
    }

    // Converts the bytes to an upper-case hex string.
    private static String bytesToHex(byte[] bytes) {
        String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        String hex = "";
        // Each byte gives two characters, high nibble first. For example the byte 0xA7 gives (0xA7
        // >> 4) = 10, "A", then 0xA7 & 0xF = 7, "7", so "A7". An empty array returns "".
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            hex = hex + hexDigits[(b & 0xff) >> 4 & 0xf];
            hex = hex + hexDigits[b & 0xf];
        }
        return hex;
    }

    /**
     * When the permission is missing, either branch requests the whole permissions array with
     * REQUEST_CODE_AUDIO, so the argument only decides whether a request is made. The context must
     * be an Activity, because it is cast.
     */
    public void checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                Activity activity = (Activity) context;
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    showPermissionRationale(permission, context, permission);
                } else {
                    PermissionRequester.requestPermissions(activity, permissions, REQUEST_CODE_AUDIO);
                }
            }
        }
    }

    /**
     * Unlike checkPermission, this requests only the given permission, except when a rationale is
     * due; the rationale path still requests the full array.
     */
    public void checkSinglePermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                Activity activity = (Activity) context;
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    showPermissionRationale(permission, context, permission);
                } else {
                    PermissionRequester.requestPermissions(activity, new String[]{permission}, REQUEST_CODE_AUDIO);
                }
            }
        }
    }

    /**
     * Neither string argument affects the request; it always asks for the full permissions array
     * under REQUEST_CODE_AUDIO.
     */
    public void showPermissionRationale(String strRequest, Context context, String permission) {
        PermissionRequester.requestPermissions((Activity) context, permissions, REQUEST_CODE_AUDIO);
    }

    /**
     * The worker calls this once a second while Wi-Fi is off. FLAG_ACTIVITY_NEW_TASK lets the
     * settings screen start outside this activity's task.
     */
    private void openWifiSettings() {
        Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(wifiSettingsIntent);
    }

    /**
     * Returns the current SSID with all double quotes removed, for example "\"Room1\"" becomes
     * "Room1". It returns "" when nothing matches. On other models it takes the SSID of the
     * configured network whose networkId matches. The WifiInfo SSID is used only when that list is
     * empty or null (older versions, Wi-Fi off), so a non-empty list with no match gives "".
     */
    private String getConnectedSsid(Context context) {
        String connectedSsid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // This model reads the SSID straight from the current connection info instead of matching
        // it against the configured networks.
        if (Build.MODEL.equals("OD103")) {
            if (wifiManager != null) {
                connectedSsid = wifiManager.getConnectionInfo().getSSID();
            }
            new StringBuilder().append("OD103 before:").append(connectedSsid);
            if (connectedSsid.contains("\"")) {
                connectedSsid = connectedSsid.replace("\"", "");
            }
            new StringBuilder().append("OD103 after:").append(connectedSsid);
        } else {
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int connectedNetworkId = wifiInfo.getNetworkId();
                // The configured list can be null or empty, for example when Wi-Fi is off, so the
                // WifiInfo SSID is the fallback.
                List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
                String.valueOf(wifiConfigurationList);
                if (wifiConfigurationList == null || wifiConfigurationList.isEmpty()) {
                    connectedSsid = wifiInfo.getSSID();
                } else {
                    for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                        if (wifiConfiguration.networkId == connectedNetworkId) {
                            connectedSsid = wifiConfiguration.SSID;
                            break;
                        }
                    }
                }

                if (connectedSsid.contains("\"")) {
                    connectedSsid = connectedSsid.replace("\"", "");
                }
                new StringBuilder().append("getSSIDByNetwordId:").append(connectedSsid);
                // On MI devices, drop a connection to any other known network once.
                if (Build.MODEL.startsWith("MI") && !connectedSsid.equals(ssid) && !connectedSsid.contains("unknown ssid") && !connectedSsid.equals("") && shouldDisableNetwork) {
                    // This side effect can fire from any caller of getConnectedSsid:
                    // connectDevice, the worker loop or the broadcast receiver. Disconnecting from
                    // the other network frees the phone to join the target.
                    wifiManager.disableNetwork(connectedNetworkId);
                    wifiManager.disconnect();
                    shouldDisableNetwork = false;
                }
            }
        }

        return connectedSsid;
    }

    /**
     * Stores the target, then starts the worker in both cases. The finder is started only when the
     * phone is already on the target SSID with the supplicant in COMPLETED state. connectThread
     * must be set before the call, as the tap handler does. If getConnectionInfo returns null,
     * nothing starts.
     */
    public void connectDevice(String ssid, String password, String deviceIp, String deviceName, String devicePassword) {
        this.ssid = ssid;
        this.password = password;
        this.deviceIp = deviceIp;
        this.deviceName = deviceName;
        this.devicePassword = devicePassword;
        // Passwords are masked in the log; the SSID, name and IP are written in clear.
        Log.e("UltraSonicReadActivity", "ssid=" + ssid + "，password=***，deviceName=" + deviceName + "，devicePassword=***，ipAddress=" + deviceIp);
        WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
        new StringBuilder().append("wifiInfo:").append(wifiInfo);
        if (wifiInfo != null) {
            Log.e("UltraSonicReadActivity", "wifiInfo:" + wifiInfo);
            if (getConnectedSsid(this).equals(ssid) && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                deviceFinder.setDeviceFinderListener(deviceFindListener);
                deviceFinder.start();
                // The isRunning check keeps a worker that is already running from being started a
                // second time.
                if (!connectThread.isRunning()) {
                    Log.e("UltraSonicReadActivity","启动DetectTread2");
                    connectThread.start();
                }
            } else {
                Log.e("UltraSonicReadActivity","启动DetectTread1");
                if (!connectThread.isRunning()) {
                    connectThread.start();
                }
            }
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reacts to devices seen on the local network. Results are ignored while searchActive is false
     * and when they report this phone's own IP.
     */
    public DeviceFinder.IDeviceFinderListener deviceFindListener = new DeviceFinder.IDeviceFinderListener() {

        @Override
        public void onNoNetworkError() {
        }

        @Override
        public void onFindDevice(DeviceInfo info) {
            new StringBuilder().append("onFindDevice:").append(info);
            if (searchActive == false) {
                return;
            } else {
                if (info.getIpAddress().equals(WifiUtils.getLocalIpAddress())) {
                    return;
                } else {
                    // The first counted callback records the start of a 20 s window; every counted
                    // callback sets the failure message to MSG_TIMEOUT.
                    if (deviceFoundCount == 0) {
                        firstDeviceFoundTime = System.currentTimeMillis();
                    }
                    pendingMessage = MSG_TIMEOUT;
                    deviceFoundCount++;
                    // Example: the 11th callback arriving 25 s after the first sends
                    // MSG_WIFI_OPTIONS_ERROR and resets the count to 0. The 11th callback at 15 s,
                    // with only Wi-Fi up, goes on to the checks below.
                    if (deviceFoundCount > 10){
                        if(System.currentTimeMillis() - firstDeviceFoundTime > 20000){
                            pendingMessage = MSG_WIFI_OPTIONS_ERROR;
                            messageHandler.sendEmptyMessage(pendingMessage);
                            deviceFoundCount = 0;
                            return;
                        }
                        if (isOnlyWifiConnected(UltraSonicReadActivity.this) || !WifiUtils.isMobileConnected(UltraSonicReadActivity.this)) {
                            Log.e("UltraSonicReadActivity", "手机型号：" + SystemUtil.getSystemModel());
                            // The probe runs when any of these holds: the listed model, mobile
                            // data connected, Wi-Fi not connected, or an unreadable SSID. With
                            // only Wi-Fi up on a readable SSID on other models this callback does
                            // nothing more, and the count keeps rising.
                            if(SystemUtil.getSystemModel().equals("NTH-AN00") || WifiUtils.isMobileConnected(UltraSonicReadActivity.this) || !WifiUtils.isWifiConnected(UltraSonicReadActivity.this) || WifiUtils.getSsid(UltraSonicReadActivity.this).equals("unknown id") || WifiUtils.getSsid(UltraSonicReadActivity.this).equals("<unknown ssid>")) {
                                IpProbe ipProbe = new IpProbe();
                                Boolean ipProbe_bool = true;
                                try {
                                    // If the name cannot be resolved, the exception is only
                                    // printed and the probe is started anyway.
                                    ipProbe.setTarget(InetAddress.getByName(deviceIp));
                                } catch (UnknownHostException e) {
                                    e.printStackTrace();
                                }
                                long connectTime = 2000;
                                ipProbe.start();
                                long clearTime = System.currentTimeMillis();
                                // Poll the probe for up to two seconds.
                                while (ipProbe_bool) {
                                    if (System.currentTimeMillis() - clearTime >= connectTime) {
                                        ipProbe.stop();
                                        ipProbe_bool = false;
                                    }
                                    if (ipProbe.isReachable()) {
                                        wifiCheckPassed = true;
                                        ipProbe.stop();
                                        break;
                                    }
                                }
                                // A reachable device gets the same hand-off as
                                // MSG_OPEN_FUNCTION_ACTIVITY, but it runs directly on the calling
                                // thread instead of through the handler.
                                if(wifiCheckPassed){
                                    deviceFinder.setDeviceFinderListener(null);
                                    deviceFinder.stop();
                                    Intent intent = new Intent(UltraSonicReadActivity.this, FunctionActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("wayCastScreen", 3);
                                    bundle.putString("deviceIp", deviceIp);
                                    bundle.putString("deviceName", deviceName);
                                    bundle.putString("deviceVersion", "");
                                    bundle.putString("deviceSsid", ssid);
                                    bundle.putString("deviceSsidPassword", password);
                                    bundle.putString("devicePassword", devicePassword);
                                    bundle.putBoolean("deviceFromPin", true);
                                    bundle.putString("devicePinCode", devicePassword);
                                    intent.putExtras(bundle);
                                    UltraSonicReadActivity.this.startActivity(intent);
                                    if (UltraSonicReadActivity.this.waitDialog != null && UltraSonicReadActivity.this.waitDialog.isShowing()) {
                                        UltraSonicReadActivity.this.waitDialog.dismiss();
                                    }
                                    UltraSonicReadActivity.this.finish();
                                    deviceFoundCount = 1;
                                }else{
                                    // An unreachable device gets 5 s more. After that the screen
                                    // closes with a timeout toast, but only if the wait dialog is
                                    // still showing.
                                    messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (waitDialog != null && waitDialog.isShowing()) {
                                                waitDialog.dismiss();
                                                Toast.makeText(UltraSonicReadActivity.this,
                                                        R.string.ultra_sonic_custom_dialog_scan_code_waiting_over_time_label_text,
                                                        Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        }
                                    }, 5000L );
                                }
                            }
                        } else {
                            // Mobile data is also connected, so the count restarts at 1 while the
                            // 20 s window keeps its original start time.
                            deviceFoundCount = 1;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onWifiConnected() {
        connected = true;
    }

    @Override
    public void onWifiDisconnected() {
        connected = false;
    }

    /**
     * Called when the NetworkChecker reports a failed connection. Without both location
     * permissions the SSID cannot be read, so the location dialog is shown. With them, a readable
     * SSID sends whichever failure message was last chosen, and an unreadable one closes the
     * screen with a toast.
     */
    @Override
    public void onConnectFailed() {
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!WifiUtils.getSsid(UltraSonicReadActivity.this).equals("unknown id") &&
                    !WifiUtils.getSsid(UltraSonicReadActivity.this).equals("<unknown ssid>")) {
                messageHandler.sendEmptyMessage(pendingMessage);
            } else {
                Toast.makeText(UltraSonicReadActivity.this, R.string.toast_share_screen_connect_error_no_box_label_text,
                        Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            messageHandler.sendEmptyMessage(MSG_SHOW_NO_BOX_WIFI_DIALOG);
        }
    }

    /**
     * Runs on its own thread. It starts a WPA connection to the target, shows the wait dialog and
     * then polls until the phone is on the target network, a retry is due or the timeout passes.
     * Every exit goes through stopThread and a message to messageHandler.
     */
    public class WifiConnectionWorker extends BaseThread {
        /**
         * Allows one reconnect per worker; since each tap creates a new worker, each tap gets its
         * own retry.
         */
        public boolean connectRetryPending = true;

        @Override
        public void run() {
            super.run();
            // The timeout clock starts before the first connect request, and the loop below
            // restarts it while Wi-Fi is off.
            lastConnectAttemptTime = System.currentTimeMillis();
            wifiHelper.connect(ssid, password, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            UltraSonicReadActivity.this.messageHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
            while (isRunning()) {
                boolean isWifiOpen;
                // This model judges Wi-Fi by the connectivity state (connected or connecting);
                // other models only check that Wi-Fi is enabled.
                if (Build.MODEL.equals("OD103")) {
                    isWifiOpen = true;
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                    if (NetworkInfo.State.CONNECTED == wifi || NetworkInfo.State.CONNECTING == wifi) {
                        isWifiOpen = true;
                    } else {
                        isWifiOpen = false;
                    }
                } else {
                    isWifiOpen = wifiHelper.isWifiEnabled();
                }
                new StringBuilder().append("isWifiOpen:").append(isWifiOpen);
                if (isWifiOpen) {
                    WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
                    // The SSID is compared only once the supplicant reports COMPLETED, so a
                    // connection still in progress is not taken as the target.
                    if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        String connectedSSID = getConnectedSsid(UltraSonicReadActivity.this);
                        new StringBuilder().append("==connectedSSID==").append(connectedSSID);
                        if (connectedSSID.equals(ssid)) {
                            // Below API 35 the Wi-Fi utilities decide, from 35 on the connect callback does.
                            boolean keepWaiting;
                            // Before API 35 the worker keeps waiting until mobile data is off,
                            // Wi-Fi is connected and the SSID can be read; from API 35 on it waits
                            // for onWifiConnected to set connected.
                            if(Build.VERSION.SDK_INT < 35) {
                                keepWaiting = !(!WifiUtils.isMobileConnected(UltraSonicReadActivity.this) &&
                                        WifiUtils.isWifiConnected(UltraSonicReadActivity.this) &&
                                        !WifiUtils.getSsid(UltraSonicReadActivity.this).equals("unknown id") &&
                                        !WifiUtils.getSsid(UltraSonicReadActivity.this).equals("<unknown ssid>"));
                            }else{
                                keepWaiting = !connected;
                            }
                            if (keepWaiting) {
                                continue;
                            }
                            // The thread is stopped before the hand-off is posted. The 6000 ms
                            // delay gives the new connection time to settle before
                            // FunctionActivity opens.
                            stopThread();
                            messageHandler.sendEmptyMessageDelayed(MSG_OPEN_FUNCTION_ACTIVITY, 6000);
                            continue;
                        }else{
                            // Example with the 30 000 ms timeout: at 12 s on the wrong network one
                            // reconnect is sent, and at 31 s the worker stops and sends
                            // pendingMessage. At exactly 30 000 ms neither test holds, so the next
                            // pass decides.
                            if(System.currentTimeMillis() -lastConnectAttemptTime > 10000 && System.currentTimeMillis() -lastConnectAttemptTime < timeoutMillis) {
                                if(connectRetryPending) {
                                    wifiHelper.connect(ssid, password, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                    connectRetryPending = false;
                                }
                            }else if(System.currentTimeMillis()-lastConnectAttemptTime > timeoutMillis){
                                stopThread();
                                messageHandler.sendEmptyMessage(pendingMessage);
                            }
                        }
                    }
                    // This model gets a second check on every pass, unless the first block has
                    // already continued the loop.
                    if (Build.MODEL.equals("OD103")) {
                        String connectedSSID = getConnectedSsid(UltraSonicReadActivity.this);
                        if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                            new StringBuilder().append("==connectedSSID1==").append(connectedSSID);
                            if (connectedSSID.equals(ssid)) {
                                boolean keepWaiting;
                                if(Build.VERSION.SDK_INT < 35) {
                                    keepWaiting = !(!WifiUtils.isMobileConnected(UltraSonicReadActivity.this) &&
                                            WifiUtils.isWifiConnected(UltraSonicReadActivity.this) &&
                                            !WifiUtils.getSsid(UltraSonicReadActivity.this).equals("unknown id") &&
                                            !WifiUtils.getSsid(UltraSonicReadActivity.this).equals("<unknown ssid>"));
                                }else{
                                    keepWaiting = !connected;
                                }
                                if (keepWaiting) {
                                    continue;
                                }
                                stopThread();
                                messageHandler.sendEmptyMessageDelayed(MSG_OPEN_FUNCTION_ACTIVITY, 6000);
                            }else{
                                // On this model the non-target network is disabled and
                                // disconnected on every pass, not just once as in
                                // getConnectedSsid.
                                if (!connectedSSID.equals(ssid)) {
                                    wifiManager.disableNetwork(wifiInfo.getNetworkId());
                                    wifiManager.disconnect();
                                }
                                if(System.currentTimeMillis() -lastConnectAttemptTime > 10000 && System.currentTimeMillis() -lastConnectAttemptTime < timeoutMillis) {
                                    if(connectRetryPending) {
                                        wifiHelper.connect(ssid, password, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                        connectRetryPending = false;
                                    }
                                }else if(System.currentTimeMillis()-lastConnectAttemptTime > timeoutMillis){
                                    stopThread();
                                    messageHandler.sendEmptyMessage(pendingMessage);
                                }
                            }
                        } else {
                            // The supplicant is not yet COMPLETED, but the same retry and timeout
                            // windows still apply on this model.
                            if(System.currentTimeMillis() -lastConnectAttemptTime > 10000 && System.currentTimeMillis() -lastConnectAttemptTime < timeoutMillis) {
                                if(connectRetryPending) {
                                    wifiHelper.connect(ssid, password, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                    connectRetryPending = false;
                                }
                            }else if(System.currentTimeMillis()-lastConnectAttemptTime > timeoutMillis){
                                stopThread();
                                messageHandler.sendEmptyMessage(pendingMessage);
                            }
                        }
                    }
                } else {
                    // While Wi-Fi is off, the settings screen opens once a second and the timeout
                    // clock is restarted on every pass, so the 10 s and 30 s windows only begin
                    // once Wi-Fi is on.
                    openWifiSettings();
                    SystemClock.sleep(1000);
                    lastConnectAttemptTime = System.currentTimeMillis();
                }
                new StringBuilder().append("==isWifiOpen==").append(wifiHelper.getConnectionInfo());
            }
        }
    }

    /**
     * When a Wi-Fi connection completes and the current SSID contains the target ssid, the failure
     * message becomes MSG_TIMEOUT. Because the match uses contains, "Room10" matches a target of
     * "Room1", and before any tap the target "" matches every SSID.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                if (null != parcelableExtra) {
                    boolean isConnected = (((NetworkInfo) parcelableExtra).getState() == NetworkInfo.State.CONNECTED);
                    if (wifiInfo != null && isConnected) {
                        String connectedSsid = getConnectedSsid(UltraSonicReadActivity.this);
                        new StringBuilder().append("DevTest,SSID:").append(connectedSsid);
                        if (connectedSsid.contains(ssid)){
                            pendingMessage = MSG_TIMEOUT;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when Wi-Fi is connected and mobile data is absent or not connected; a null
     * context gives false.
     */
    public boolean isOnlyWifiConnected(Context Context) {
        boolean result = false;
        if (Context != null) {
            ConnectivityManager manager = (ConnectivityManager) Context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo m3g = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifi != null && (m3g == null || !m3g.isConnected()) && wifi.isConnected()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Permission results chain. A storage-code result, for example the microphone request from
     * onCreate, re-requests storage only on API 23 to 29, and does so under the
     * background-location code. That result then runs the location checks below and may open the
     * overlay settings again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionRequester.clear(this);
        if (requestCode == REQUEST_CODE_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                final boolean b = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                final boolean c = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!b || !c) {
                    PermissionRequester.requestPermissions(this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, REQUEST_CODE_BACKGROUND_LOCATION);
                }
            }
        } else if (requestCode == REQUEST_CODE_BACKGROUND_LOCATION) {
            // Each check that finds its permission missing requests the whole permissions array,
            // so up to four identical requests can be made in a row.
            checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            checkPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
            checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            checkPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 0);
            }
        }
    }

    // Event 701 asks this screen to close.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent msg) {
        // Codes other than 701 are ignored.
        switch (msg.getCode()) {
            case 701:
                finish();
                break;
        }
    }

    /**
     * Posting 701 reaches this activity's own subscriber, so this screen finishes while
     * FindDeviceActivity is opened. SINGLE_TOP reuses that activity if it is already on top.
     */
    public void openFindDevice() {
        EventBus.getDefault().post(new BusEvent(701));
        Intent intent = new Intent(this, FindDeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases everything onCreate and the search set up: bus registration, the worker thread, the
     * finder, the decoder and audio, both dialogs and the receiver. deviceFinder and the receiver
     * are always non-null here, since onCreate creates both unconditionally.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (connectThread != null) {
            connectThread.stopThread();
        }
        deviceFinder.stop();
        if (ultraSonicHelper != null) {
            ultraSonicHelper = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        scannedDevices.clear();
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
