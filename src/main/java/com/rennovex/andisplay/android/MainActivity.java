/*
 * Runs the home screen for finding receivers and starting screen sharing or file sending. While
 * the activity is started, DeviceFinder reports devices through EventBus into the devices list
 * behind the server list. A background WifiScanThread matches saved devices against Wi-Fi scan
 * results and hands them to uiHandler for the history grid, and WifiStateReceiver tracks Wi-Fi
 * on/off changes. QR scans (request 1001) open ScanActivity with a device's Wi-Fi data, or pick
 * images (request 1002) to send through SendFilesActivity. PIN entry either derives a receiver
 * address from an eight-digit code or submits a code through CastClient, whose replies arrive as
 * CastEvent.
 */
package com.rennovex.andisplay.android;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemSelected;

import com.google.protobuf.InvalidProtocolBufferException;
import com.rennovex.andisplay.android.cast.keyboard.PasswordInputView;
import com.rennovex.andisplay.android.castclient.CastClient;
import com.rennovex.andisplay.android.dialog.ConnectingDialog;
import com.rennovex.andisplay.android.dialogs.HelpDialog;
import com.rennovex.andisplay.android.events.CastEvent;
import com.rennovex.andisplay.android.events.DeviceFinderEvent;
import com.rennovex.andisplay.android.net.DeviceFinder;
import com.rennovex.andisplay.android.net.IConnectListener;
import com.rennovex.andisplay.android.utils.BaseThread;
import com.rennovex.andisplay.android.utils.NetUtils;
import com.rennovex.andisplay.android.utils.PrefUtils;
import com.rennovex.andisplay.data.entity.HistoryDevice;
import com.rennovex.andisplay.events.CancelDialogEvent;
import com.rennovex.andisplay.greendao.dao.SimpleDaoHelper;
import com.rennovex.quickshare.phone.view.activity.SettingActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.dialog.styled.custom.builder.CustomDialogBuilder;
import lib.dialog.styled.custom.builder.OnButtonClickListener;
import lib.dialog.styled.custom.builder.OnViewCreatedListener;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.noties.debug.Debug;
import unnamed.DeviceInfo;
import unnamed.QrCodeProto;
import unnamed.WifiUtils;

public class MainActivity extends BaseActivity {

    @BindView(R.id.server_list_view)
    ListView mServerListView;
    @BindView(R.id.connect_button)
    Button mConnectButton;
    @BindView(R.id.pin_share)
    Button mPinShareButton;
    @BindView(R.id.refresh_button)
    Button mRefreshButton;
    @BindView(R.id.manual_server_button)
    Button mManualServerButton;
    @BindView(R.id.scan_upload_button)
    Button mScanUploadButton;
    @BindView(R.id.loading_container)
    LinearLayout mLoadingContainer;

    @BindView(R.id.grid_view)
    GridView mHistoryListView;
    @BindView(R.id.qrcode_state_textview)
    TextView mSsidName;
    @BindView(R.id.history_title)
    TextView mHistoryTitleView;
    @BindView(R.id.show_more_menu)
    ImageView mShowMoreMenu;
    @BindView(R.id.hide_more_menu)
    ImageView mHideMoreMenu;
    @BindView(R.id.search_container)
    View mSearchContainer;
    @BindView(R.id.history_container)
    View mHistoryContainer;
    @BindView(R.id.ip_edit)
    IPEditTextview mIpEdit;

    @BindView(R.id.pin_edit)
    PasswordInputView mPinEdit;
    @BindView(R.id.scan_imageview)
    ImageView mScanAnimateImageView;
    @BindView(R.id.scan_view)
    View mScanLayout;
    @BindView(R.id.wave_view)
    WaveView mWaveView;
    @BindView(R.id.pin_edit_8)
    PasswordInputView mPin8Edit;
    @BindView(R.id.switch_pin_btn)
    Button mSwitchPinButton;


    /**
     * Kept so the CancelDialogEvent subscriber can dismiss it; null when no help dialog is
     * tracked.
     */
    private HelpDialog helpDialog;
    /**
     * Shown while a six-digit PIN is submitted and dismissed by CastEvent type 101.
     */
    ConnectingDialog connectingDialog;
    /**
     * True while the eight-digit field is shown. onSwitchPin flips it, and onClickSharePin uses it
     * to pick how the PIN is used.
     */
    private boolean pin8Mode = true;
    /**
     * Default cast server address and port. Both are replaced from PrefUtils each time
     * onShowMoreMenu opens the search panel, and six-digit mode refuses to run if the address is
     * empty or the port is zero.
     */
    String castIp = "192.168.1.191";
    private int castPort = 10022;
    /**
     * Backs serverAdapter; created in initServerList. Only the found-device subscriber appends to
     * it, while onRefresh and the Wi-Fi-off case of WifiStateReceiver empty it.
     */
    private ArrayList<DeviceInfo> devices;
    private ServerListViewAdapter serverAdapter;
    private HistoryListViewAdapter historyAdapter;
    /**
     * The same list object given to historyAdapter, refilled in place by uiHandler message 11.
     */
    private ArrayList<HistoryDevice> historyServers;
    private DeviceFinder deviceFinder;
    private int selectedIndex = -1;
    /**
     * Handed to the image picker as its preselection list.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Filled only by the plain base64 branch of the scan result and read when the 1002 picker
     * result arrives. It holds at most one address, the first one that answered a ping.
     */
    ArrayList<String> serverIps = null;
    private CastClient castConnector;
    /**
     * port and type come from the same scanned JSON. They live in fields because they are used in
     * a later onActivityResult call for request 1002.
     */
    int port = 0;
    int type = 0;
    private WifiManager wifiManager;
    WifiStateReceiver wifiReceiver;
    WifiScanThread wifiScanThread;
    /**
     * Set to true by either connect listener. In six-digit mode it decides whether a click
     * connects or submits the PIN.
     */
    private boolean connected;
    /**
     * The last PIN read from the active field; CastEvent 101 forwards it to the share screen.
     */
    private String pinCode;
    /**
     * Wraps each found device in an OnFoundDeviceEvent posted to EventBus, so the list changes in
     * the MAIN-thread subscriber rather than in this callback. onStart installs it and onStop
     * removes it.
     */
    DeviceFinder.IDeviceFinderListener deviceFinderListener = new DeviceFinder.IDeviceFinderListener() {
        @Override
        public void onFindDevice(DeviceInfo device) {
            Debug.v("onFindDevice:" + device);
            DeviceFinderEvent.OnFoundDeviceEvent e = new DeviceFinderEvent.OnFoundDeviceEvent();
            e.arg1 = device;
            EventBus.getDefault().post(e);
        }

        @Override
        public void onNoNetworkError() {
        }
    };

    /**
     * Request 1001 is the QR scanner, whose extras carry result_type (1 with text in
     * result_string, 2 for failure). Request 1002 is the image picker started from the third QR
     * branch. The two arrive in separate calls, with fields carrying state between them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1001) {
            if (data != null) {
                Bundle b = data.getExtras();
                if (b == null) return;
                // The decoded text is routed by its form: the fixed-host link, a share URL, or
                // anything else treated as raw base64 JSON.
                if (b.getInt("result_type") == 1) {
                    String rssult = b.getString("result_string");
                    if (rssult.startsWith("http://203.0.113.10/q/v?p=")) {
                        // Everything after the first '=' is kept, so a link ending in "?p=abc"
                        // leaves "abc".
                        rssult = rssult.substring(rssult.indexOf("=") + 1);
                        Debug.v("result==>" + rssult);
                        byte[] d;
                        try {
                            // The URL_SAFE alphabet uses '-' and '_'. Input that is not valid
                            // base64 throws IllegalArgumentException, handled below.
                            d = Base64.decode(rssult, Base64.URL_SAFE);
                            rssult = new String(d, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                            return;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            if (rssult.startsWith("http://")) {
                                Intent openUrlIntent = new Intent();
                                openUrlIntent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(rssult);
                                openUrlIntent.setData(content_url);
                                startActivity(openUrlIntent);
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.error_format), Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                        Debug.v("result==>" + rssult);
                        ArrayList<String> serverIps = new ArrayList<>();
                        try {
                            // The JSON must be {"data":{ssid, spwd, name, ip, dpwd}}. A missing
                            // key makes getString throw JSONException before anything is saved,
                            // which leads to the error toast.
                            JSONObject object = new JSONObject(rssult);
                            JSONObject dataObject = object.getJSONObject("data");
                            String ssid = dataObject.getString("ssid");
                            String spwd = dataObject.getString("spwd");
                            String name = dataObject.getString("name");
                            String ip = dataObject.getString("ip");
                            String dpwd = dataObject.getString("dpwd");
                            Debug.v("ssid:" + ssid + ",spwd:" + "******" + ",name:" + name + ",ip:" + ip);
                            Intent intent = new Intent(this, ScanActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("ip", ip);
                            intent.putExtra("ssid", ssid);
                            intent.putExtra("spwd", spwd);
                            intent.putExtra("dpwd", dpwd);
                            HistoryDevice server = new HistoryDevice();
                            server.setSsidPassword(spwd);
                            server.setDevicePassword(dpwd);
                            server.setIp(ip);
                            server.setName(name);
                            server.setSsid(ssid);
                            // The device is stored in history before ScanActivity opens. The scan
                            // thread then lists it whenever its SSID appears in scan results.
                            SimpleDaoHelper.addServer(server);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, getString(R.string.error_format), Toast.LENGTH_LONG).show();
                        }

                    } else if (isShareUrl(rssult)) {
                        Debug.v("before result==>" + rssult + "index" + rssult.indexOf("/v/"));
                        // Adding 3 skips "/v/" itself, so ".../v/AbC" leaves "AbC".
                        rssult = rssult.substring(rssult.indexOf("/v/") + 3);
                        Debug.v("after result:" + rssult);
                        try {
                            // The remainder is a URL-safe base64 QrCode protobuf. A protobuf parse
                            // failure is only logged, while bad base64 shows the parse_error
                            // toast.
                            byte[] o = Base64.decode(rssult, Base64.URL_SAFE | Base64.NO_WRAP);
                            QrCodeProto.QrCode message = QrCodeProto.QrCode.parseFrom(o);
                            QrCodeProto.QrCode.QrDataCase dataCase = message.getQrDataCase();
                            Debug.v("dataCase.getNumber():" + dataCase.getNumber());
                            // Only data case 3, the box's Wi-Fi (mirror) data, is acted on. Any other
                            // case is ignored without feedback.
                            if (dataCase.getNumber() == 3) {
                                QrCodeProto.MirrorQrCodeData wifiInfoMessage = message.getMirrorData();
                                String ssid = wifiInfoMessage.getSsid();
                                String spwd = wifiInfoMessage.getSsidPwd();
                                String dpwd = wifiInfoMessage.getDevicePwd();
                                String ip = wifiInfoMessage.getIp();
                                Debug.v("ssid=%s, password=%s, deviceName=%s, devicePassword=%s, ipAddress=%s",
                                        ssid, "******", ssid, "******", ip);
                                Intent scanIntent = new Intent(this, ScanActivity.class);
                                // Mirror data has no separate device name, so the SSID fills both
                                // name and ssid, here and in the saved record.
                                scanIntent.putExtra("name", ssid);
                                scanIntent.putExtra("ip", ip);
                                scanIntent.putExtra("ssid", ssid);
                                scanIntent.putExtra("spwd", spwd);
                                scanIntent.putExtra("dpwd", dpwd);
                                HistoryDevice server = new HistoryDevice();
                                server.setSsidPassword(spwd);
                                server.setDevicePassword(dpwd);
                                server.setIp(ip);
                                server.setName(ssid);
                                server.setSsid(ssid);
                                SimpleDaoHelper.addServer(server);
                                startActivity(scanIntent);
                            }
                        } catch (InvalidProtocolBufferException e) {
                            Debug.e("Error:" + e.toString());
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, getString(R.string.parse_error), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        Debug.v("result==>" + rssult);
                        byte[] d;
                        try {
                            // In this branch the whole scanned text is base64 JSON of the form
                            // {port, type, ips[]} for file sending.
                            d = Base64.decode(rssult, Base64.URL_SAFE);
                            rssult = new String(d, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                            return;
                        } catch (IllegalArgumentException e) {
                            if (rssult.startsWith("http://")) {
                                Intent openUrlIntent = new Intent();
                                openUrlIntent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(rssult);
                                openUrlIntent.setData(content_url);
                                startActivity(openUrlIntent);
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.error_format), Toast.LENGTH_LONG).show();
                            }
                            e.printStackTrace();
                            return;
                        }

                        // This assigns the field, unlike the local list in the first branch,
                        // because the 1002 result reads it later.
                        serverIps = new ArrayList<>();
                        try {
                            JSONObject object = new JSONObject(rssult);
                            port = object.getInt("port");
                            type = object.getInt("type");
                            JSONArray jsonArray = object.getJSONArray("ips");
                            // Addresses are pinged in order and the loop stops at the first that
                            // answers. With ips ["a","b"] where only "b" answers, serverIps ends
                            // as ["b"].
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String ip = jsonArray.getString(i);
                                if (NetUtils.pingIpAddress(ip)) {
                                    serverIps.add(ip);
                                    break;
                                }
                            }
                            // If no address answered, a toast is shown and the picker is not
                            // opened.
                            if (serverIps.size() < 1) {
                                Toast.makeText(this, getString(R.string.error_server_not_found), Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, getString(R.string.error_format), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
                        // whether show camera
                        intent.putExtra("show_camera", false);
                        // max select image amount
                        intent.putExtra("max_select_count", 9);
                        // select mode
                        intent.putExtra("select_count_mode", 1);
                        intent.putStringArrayListExtra("default_list", selectedPhotos);
                        // The picker's choice returns to this method with request 1002.
                        startActivityForResult(intent, 1002);
                    }
                } else if (b.getInt("result_type") == 2) {
                    Toast.makeText(MainActivity.this, getString(R.string.error_format), Toast.LENGTH_LONG).show();
                }
            }
        }
        // data is read only when the result is RESULT_OK. The select_result paths are forwarded
        // together with the port, type and serverIps saved from the earlier 1001 result.
        if (requestCode == 1002) {
            // Get the result list of select image paths
            if (resultCode == RESULT_OK) {
                ArrayList<String> path = data.getStringArrayListExtra("select_result");
                StringBuilder sb = new StringBuilder();
                for (String p : path) {
                    sb.append(",").append(p);
                }
                Intent intent = new Intent(this, SendFilesActivity.class);
                intent.putExtra("port", port);
                intent.putExtra("type", type);
                intent.putStringArrayListExtra("ips", serverIps);
                intent.putStringArrayListExtra("photo_list", path);
                startActivity(intent);
            }
        }
    }


    /**
     * Kept in helpDialog so a CancelDialogEvent can dismiss it later.
     */
    @OnClick(R.id.help_view)
    public void onClickHelp() {
        helpDialog = new HelpDialog(MainActivity.this);
        helpDialog.show();
    }

    /**
     * Eight-digit mode works out the receiver address locally. Six-digit mode goes through
     * CastClient, where the first click after opening the panel may only connect and a later click
     * submits the PIN.
     */
    @OnClick(R.id.pin_share_confirm)
    public void onClickSharePin() {
        if (pin8Mode) {
            pinCode = mPin8Edit.getEditableText().toString();
            // Codes shorter than eight characters are rejected; substring(5) takes all remaining
            // digits, so longer codes make a longer last part.
            if (pinCode.equals("") || pinCode == null || pinCode.length() < 8) {
                Toast.makeText(MainActivity.this, getString(R.string.error_invalid_input), Toast.LENGTH_SHORT).show();
                return;
            }
            // the 8-digit pin carries the last two octets of the target address, xor-ed with its first part
            String s1 = pinCode.substring(0, 2);
            String s2 = pinCode.substring(2, 5);
            String s3 = pinCode.substring(5);
            // Worked example: PIN "07006099" splits into 07, 006 and 099. That gives a1 = 7, a2 =
            // 6 ^ 7 = 1 and a3 = 99 ^ 7 = 100.
            int a1 = Integer.parseInt(s1);
            int a2 = Integer.parseInt(s2);
            int a3 = Integer.parseInt(s3);
            a2 = a2 ^ a1;
            a3 = a3 ^ a1;
            Debug.d("numA:" + a2 + ",numB:" + a3 + ",length:" + mPin8Edit.length());

            // The first two octets come from the phone's own address. With local address a.b.c.d
            // and the example PIN, the target is a.b.1.100.
            String selfIp = WifiUtils.getLocalIpAddress();
            String ips[] = selfIp.split("\\.");
            String targetIpAddress = ips[0] + "." + ips[1] + "." + a2 + "." + a3;
            Debug.d("targetIp:" + targetIpAddress);
            // prefer an already discovered device with the target address
            for (DeviceInfo d : devices) {
                // A discovered device supplies its real name and version to the share screen.
                if (d.getIpAddress().equals(targetIpAddress)) {
                    Intent intent = new Intent(this, ShareScreenActivity.class);
                    intent.putExtra("remote_ip", d.getIpAddress());
                    intent.putExtra("remote_name", d.getDeviceName());
                    intent.putExtra("remote_version", d.getVersion());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
            }
            // An address that was not discovered is pinged. If it answers, the share screen opens
            // with the address as its name and an empty version.
            if (NetUtils.pingIpAddress(targetIpAddress)) {
                Intent intent = new Intent(this, ShareScreenActivity.class);
                intent.putExtra("remote_ip", targetIpAddress);
                intent.putExtra("remote_name", targetIpAddress);
                intent.putExtra("remote_version", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.error_ip), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Six-digit mode needs cast server settings, which onShowMoreMenu loads.
            if (castIp.equals("") || castPort == 0) {
                Toast.makeText(MainActivity.this, getString(R.string.error_neterror), Toast.LENGTH_SHORT).show();
                return;
            }
            if (connected) {
                pinCode = mPinEdit.getEditableText().toString();
                Debug.v("pin:" + "******");
                if (pinCode.equals("") || pinCode == null) {
                    Toast.makeText(MainActivity.this, getString(R.string.error_invalid_input), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog stays up until a CastEvent type 101 dismisses it.
                connectingDialog = new ConnectingDialog(MainActivity.this);
                connectingDialog.show();
                // This class sees the reply only through CastEvent; type 101 opens the share
                // screen with this pinCode.
                castConnector.submitPin(pinCode);
            } else {
                // Not connected yet: this click only connects. Success sets connected so the next
                // click submits the PIN, and failure posts CastEvent 105, which shows a toast.
                castConnector.connect(castIp, castPort, new IConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        Debug.v("onConnectSuccess");
                        connected = true;
                    }

                    @Override
                    public void onConnectStarted() {
                        Debug.v("onConnectStarted");
                    }

                    @Override
                    public void onConnectFailed(int error) {
                        CastEvent event = new CastEvent();
                        event.type = 105;
                        EventBus.getDefault().post(event);
                        Debug.v("onConnectFailed");
                    }
                });
            }
        }
    }

    @OnClick({R.id.setting_button})
    public void onConnect() {
        // Despite the handler name, this opens SettingActivity.
        Intent intent = new Intent(this, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Order matters. ButterKnife.bind must run before the init methods that use bound views, and
     * initHistory must create historyServers before startWifiScan's first list reaches it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Debug.v("oncreate.");
        ButterKnife.bind(this);
        // The application context is used so the WifiManager is not tied to this activity.
        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        initServerList();
        initHistory();
        initDeviceFinder();
        // Sets the initial SSID label; WifiStateReceiver updates it later.
        mSsidName.setText(getWifiSsid(this));
        EventBus.getDefault().register(this);

        if (wifiReceiver == null) {
            wifiReceiver = new WifiStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wifiReceiver, filter);
        startWifiScan();
        mIpEdit.setSuperTextWatcher(new IPEditTextview.SuperTextWatcher() {
            @Override
            public void onTextChanged(String s) {

            }
        });
        // The image's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) mScanAnimateImageView.getBackground();
        animationDrawable.start();
        // Each wave cycle lasts 3000 ms, and the LinearOutSlowIn interpolator makes the rings slow
        // down as they spread.
        mWaveView.setDuration(3000);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setColor(Color.parseColor("#7ab2ff"));
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
        mWaveView.start();
        // request permission
        requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestPermission(this, Manifest.permission.CAMERA);
        requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Undoes the EventBus and receiver registrations made in onCreate, and stops the Wi-Fi scan.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(wifiReceiver);
        // startWifiScan in onCreate created this thread, so it is non-null here.
        wifiScanThread.stopThread();
        // castConnector stays null until onShowMoreMenu opens the search panel.
        if (castConnector != null)
            castConnector.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceFinderEvent.OnFoundDeviceEvent event) {
        // Any found event reveals the list and hides the loading row, even if the device is then
        // ignored.
        mLoadingContainer.setVisibility(View.GONE);
        mServerListView.setVisibility(View.VISIBLE);
        DeviceInfo device = (DeviceInfo) event.arg1;
        // The phone's own address is skipped.
        if (device.getIpAddress().equals(WifiUtils.getLocalIpAddress())) {
            return;
        }
        // Duplicates are detected with DeviceInfo.equals.
        for (DeviceInfo d : devices) {
            if (d.equals(device)) {
                Debug.v("existing device.");
                return;
            }
        }
        devices.add(device);
        serverAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.hide_more_menu)
    public void onHideMoreMenu() {
        // Returns to the scan and history panel; the cast connection is left as it is.
        mHistoryContainer.setVisibility(View.VISIBLE);
        mSearchContainer.setVisibility(View.GONE);
        mScanLayout.setVisibility(View.VISIBLE);
        mShowMoreMenu.setVisibility(View.VISIBLE);
    }

    @OnItemClick(R.id.grid_view)
    public void onHistoryItemClicked(int index) {
        // Grid positions match historyServers indexes because the grid has no header. The list is
        // refilled about once a second by uiHandler.
        HistoryDevice server = historyServers.get(index);
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("name", server.getName());
        intent.putExtra("ip", server.getIp());
        intent.putExtra("ssid", server.getSsid());
        intent.putExtra("spwd", server.getSsidPassword());
        intent.putExtra("dpwd", server.getDevicePassword());
        startActivity(intent);
    }

    @OnClick(R.id.manual_server_button)
    public void onInputAddress() {
        // Shows a dialog for entering an address; the positive button checks it with isValidIp
        // before probing it.
        CustomDialogBuilder dialog = new CustomDialogBuilder(this);
        dialog.setLayout(R.layout.layout_dialog_custom);
        dialog.setOnViewCreatedListener(new OnViewCreatedListener() {
            @Override
            public void onViewCreated(View customView) {
                final EditText editText = (EditText) customView.findViewById(R.id.editText2);
                editText.setHint(getString(R.string.hint_input_ip));
            }
        });
        dialog.setTitle(getString(R.string.title_input_ip));
        dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setOnPositiveListener(new OnButtonClickListener() {
            @Override
            public void onClick(View btn, View customView) {
                EditText editText = (EditText) customView.findViewById(R.id.editText2);
                String ip = editText.getEditableText().toString();
                if (isValidIp(ip)) {
                    // A valid address is probed with a direct (unicast) send from deviceFinder, so
                    // it need not wait for discovery.
                    deviceFinder.sendUnitcast(ip);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_input_ip), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setOnNegativeListener(new OnButtonClickListener() {
            @Override
            public void onClick(View btn, View customView) {

            }
        });
        dialog.setWidth(400);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.build().show();
    }

    @OnClick(R.id.qrcode_state_textview)
    public void onOpenWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    @OnClick(R.id.pin_share)
    public void onPinShare() {
        Intent intent = new Intent(this, CastSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @OnClick(R.id.refresh_button)
    public void onRefresh() {
        // devices is null only before initServerList. The list stays hidden until the next
        // found-device event reveals it.
        if (devices != null) {
            devices.clear();
            serverAdapter.notifyDataSetChanged();
            mServerListView.setVisibility(View.GONE);
            // Message 1 tells uiHandler to refresh serverAdapter on the main thread.
            uiHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen empties the device list and waits for fresh discoveries.
        onRefresh();
    }


    @OnClick(R.id.scan_upload_button)
    public void onScanToUpload() {
        // Switches Wi-Fi on if it is off, then opens the QR scanner, whose result returns with
        // request 1001.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, 1001);
    }

    @OnClick(R.id.search_view)
    public void onSearchIP() {
        // A valid address is probed and the field cleared; an invalid one keeps its text and shows
        // a toast.
        String ip = mIpEdit.getSuperEditTextValue();
        if (isValidIp(ip)) {
            deviceFinder.sendUnitcast(ip);
            mIpEdit.clearText();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_input_ip), Toast.LENGTH_SHORT).show();
        }
    }

    @OnItemClick(R.id.server_list_view)
    public void onServerItemClicked(int index) {
        // Position 0 is the loading header added in initServerList, so list position 3 maps to
        // devices.get(2).
        index -= 1;
        selectedIndex = index;
        DeviceInfo device = devices.get(index);
        Intent intent = new Intent(this, ShareScreenActivity.class);
        intent.putExtra("remote_ip", device.getIpAddress());
        intent.putExtra("remote_name", device.getDeviceName());
        intent.putExtra("remote_version", device.getVersion());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @OnItemSelected(value = R.id.server_list_view, callback = OnItemSelected.Callback.NOTHING_SELECTED)
    public void onNothingSelected() {

    }

    /**
     * Toggles between the search/PIN panel and the scan/history panel. Opening the panel reads the
     * cast server settings (PrefUtils) and starts a connection so a PIN can be sent.
     */
    @OnClick(R.id.show_more_menu)
    public void onShowMoreMenu() {
        if (mSearchContainer.getVisibility() == View.GONE) {
            mHistoryContainer.setVisibility(View.GONE);
            mScanLayout.setVisibility(View.GONE);
            mSearchContainer.setVisibility(View.VISIBLE);
            mShowMoreMenu.setVisibility(View.GONE);

            // Settings are read again on every open. An empty address or zero port shows a toast,
            // but the connection is still attempted.
            castIp = PrefUtils.getCastIp();
            castPort = PrefUtils.getCastPort();
            // getInstance is called on every open, and onDestroy releases this instance.
            castConnector = CastClient.getInstance();

            if (castIp.equals("") || castPort == 0) {
                Toast.makeText(MainActivity.this, getString(R.string.error_neterror), Toast.LENGTH_SHORT).show();
            }
            castConnector.connect(castIp, castPort, new IConnectListener() {
                @Override
                public void onConnectSuccess() {
                    Debug.v("onConnectSuccess");
                    connected = true;
                }

                @Override
                public void onConnectStarted() {
                    Debug.v("onConnectStarted");
                }

                @Override
                public void onConnectFailed(int error) {
                    CastEvent event = new CastEvent();
                    event.type = 105;
                    EventBus.getDefault().post(event);
                    Debug.v("onConnectFailed");
                }
            });
        } else {
            // Closes the panel: history and scan views come back and the button background returns
            // to btn_add.
            mScanUploadButton.setVisibility(View.VISIBLE);
            mHistoryContainer.setVisibility(View.VISIBLE);
            mSearchContainer.setVisibility(View.GONE);
            mScanAnimateImageView.setVisibility(View.VISIBLE);
            mShowMoreMenu.setBackgroundResource(R.drawable.btn_add);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Discovery runs only between onStart and onStop. The listener is set before start and
        // cleared before stop.
        deviceFinder.setDeviceFinderListener(deviceFinderListener);
        deviceFinder.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        deviceFinder.setDeviceFinderListener(null);
        deviceFinder.stop();
    }

    @OnClick(R.id.switch_pin_btn)
    public void onSwitchPin() {
        // The button label always names the mode the next click switches to.
        if (pin8Mode) {
            pin8Mode = false;
            mPinEdit.setVisibility(View.VISIBLE);
            mPin8Edit.setVisibility(View.GONE);
            mSwitchPinButton.setText(getString(R.string.switch_8_pin));
        } else {
            pin8Mode = true;
            mPin8Edit.setVisibility(View.VISIBLE);
            mPinEdit.setVisibility(View.GONE);
            mSwitchPinButton.setText(getString(R.string.switch_6_pin));
        }
    }

    public static boolean isValidIp(String text) {
        String pattern = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
        // The pattern is compiled again on every call.
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(text);
        return m.matches();
    }

    private void initHistory() {
        // Reuses the existing list on a second call, so any adapter holding it still sees the same
        // object.
        if (historyServers == null) {
            historyServers = new ArrayList<>();
        } else {
            historyServers.clear();
        }
        historyAdapter = new HistoryListViewAdapter(this, historyServers);
        mHistoryListView.setAdapter(historyAdapter);
    }

    private void initServerList() {
        // The loading row is added as a non-selectable header before setAdapter, which older
        // ListView versions require. It shifts every item position by one.
        View loadingView = LayoutInflater.from(this).inflate(R.layout.layout_server_item_loading,
                mServerListView, false);
        mServerListView.addHeaderView(loadingView, null, false);
        devices = new ArrayList<>();
        serverAdapter = new ServerListViewAdapter(this, devices);
        mServerListView.setAdapter(serverAdapter);
        // INVISIBLE keeps the list's space in the layout until the first found device makes it
        // visible.
        mServerListView.setVisibility(View.INVISIBLE);
    }


    /**
     * find with a leading ^ makes this a prefix test: http or https, an optional repeated www
     * segment, then the share host and "/v/".
     */
    public static boolean isShareUrl(String url) {
        String pattern = "^http[s]*://(www.)*share.example/v/";
        Pattern r = Pattern.compile(pattern);
        Matcher matcher = r.matcher(url);
        return matcher.find();
    }

    private void initDeviceFinder() {
        // Created once. onStart and onStop start and stop it, so this must run before onStart.
        if (deviceFinder == null) {
            deviceFinder = new DeviceFinder(this);
        }
    }

    /**
     * Every request made by this class asks for this whole array, including SYSTEM_ALERT_WINDOW.
     */
    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SYSTEM_ALERT_WINDOW};

    /**
     * Does anything only on Android 6.0 (API 23) and later, and only when the given permission is
     * not yet granted. Both branches then request the whole permissions array under code 123.
     * context must be an Activity because it is cast.
     */
    public void requestPermission(final Context context, final String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    requestPermissionsDirectly(permission, context, permission);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity) context,
                            permissions,
                            123);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CancelDialogEvent event) {
        // Clearing the field stops a later event from dismissing the same dialog twice.
        if (helpDialog != null) {
            helpDialog.dismiss();
            helpDialog = null;
        }
    }

    /**
     * Asks for the whole permissions array under request code 123; context is cast to Activity.
     */
    public void requestPermissionsDirectly(String permission, final Context context, String
            permission1) {
        ActivityCompat.requestPermissions((Activity) context,
                permissions,
                123);
    }

    /**
     * Returns the current network's SSID without quotes, or "" without a WifiManager. On model
     * "OD103" the connection info is read directly. Elsewhere the SSID comes from the configured
     * network with the same networkId, falling back to the connection info when the configured
     * list is null or has no match.
     */
    private String getWifiSsid(Context context) {
        // A separate WifiManager is fetched from the given context; it hides the field of the same
        // name.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ssid = "";
        if (Build.MODEL.equals("OD103")) {
            if (wifiManager != null)
                ssid = wifiManager.getConnectionInfo().getSSID();
            Debug.d("OD103 after:" + ssid);
        } else {
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                int ssidId = info.getNetworkId();
                List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
                if (networks == null) {
                    ssid = info.getSSID();
                    // WifiInfo.getSSID wraps UTF-8 names in double quotes, so "\"Home\"" becomes
                    // Home.
                    if (ssid.contains("\"")) {
                        ssid = ssid.replace("\"", "");
                    }
                    return ssid;
                }
                for (WifiConfiguration network : networks) {
                    // The saved configuration whose networkId matches the current connection
                    // supplies the name.
                    if (network.networkId == ssidId) {
                        ssid = network.SSID;
                        if (ssid.contains("\"")) {
                            ssid = ssid.replace("\"", "");
                        }
                        return ssid;
                    }
                }
                ssid = info.getSSID();
            }
        }
        if (ssid.contains("\"")) {
            ssid = ssid.replace("\"", "");
        }
        return ssid;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CastEvent event) {
        // Type 105 comes from the connect listeners in this class. Types other than 101, 104 and
        // 105 are ignored.
        switch (event.type) {
            case 101:
                // pin accepted: open the share screen for the confirmed receiver
                if (connectingDialog != null)
                    connectingDialog.dismiss();
                final String ip = (String) event.arg1;
                // A missing address shows a connect error and does not open the share screen.
                if (ip == null) {
                    Toast.makeText(MainActivity.this, getString(R.string.error_connect_req), Toast.LENGTH_SHORT).show();
                    return;
                }
                String name = (String) event.arg2;
                String version = (String) event.arg3;
                Debug.v("ip:" + ip + ".name:" + name + ",version:" + version);
                Intent intent = new Intent(this, ShareScreenActivity.class);
                intent.putExtra("remote_ip", ip);
                intent.putExtra("remote_name", name);
                intent.putExtra("remote_version", version);
                intent.putExtra("from_cast", true);
                intent.putExtra("remote_pin", pinCode);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // After the share screen opens, the home screen goes back to the history panel.
                onHideMoreMenu();
                break;
            case 104:
                Toast.makeText(MainActivity.this, getString(R.string.error_invalid_input), Toast.LENGTH_SHORT).show();
                break;
            case 105:
                Toast.makeText(MainActivity.this, getString(R.string.error_connect_failed), Toast.LENGTH_SHORT).show();
                break;
        }

    }

    private void startWifiScan() {
        wifiScanThread = new WifiScanThread();
        wifiScanThread.start();
    }

    /**
     * Once a second, lists the saved devices whose Wi-Fi network is in the latest Wi-Fi scan
     * results. It hands the list to uiHandler (what 11), which puts it in historyServers and
     * refreshes the grid on the main thread, and loops while isRunning reports true.
     */
    private class WifiScanThread extends BaseThread {
        @Override
        public void run() {
            super.run();
            while (isRunning()) {
                // A new list on each pass means the message carries its own object, which
                // uiHandler copies into historyServers.
                List<HistoryDevice> found = new ArrayList<>();
                // These are the latest results the system holds; this loop does not start scans
                // itself.
                List<ScanResult> results = wifiManager.getScanResults();
                List<HistoryDevice> local = SimpleDaoHelper.loadAllServer();
                for (HistoryDevice i : local) {
                    for (ScanResult scanResult : results) {
                        // The match is an exact SSID comparison. contains stops a device being
                        // added twice when several access points share its SSID.
                        if (i.getSsid().equals(scanResult.SSID)) {
                            if (!found.contains(i)) {
                                found.add(i);
                            }
                        }

                    }
                }

                // Hands the list to uiHandler so historyServers and the adapter are changed only
                // on the main thread.
                uiHandler.obtainMessage(11, found).sendToTarget();
                try {
                    // Sets the one-second period between passes; an interrupt is only logged, and
                    // the loop condition is checked again.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created on the main thread during activity construction, so handleMessage runs there. what 1
     * refreshes the server list; 11 puts the scan's list (obj) in historyServers and refreshes the
     * history grid and its count title.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (serverAdapter != null) {
                        serverAdapter.notifyDataSetChanged();
                    }
                    break;
                case 11:
                    // The list is refilled in place because historyServers is the object given to
                    // historyAdapter in initHistory.
                    historyServers.clear();
                    historyServers.addAll((List<HistoryDevice>) msg.obj);
                    if (mHistoryTitleView != null)
                        mHistoryTitleView.setText(getString(R.string.title_history, "" + historyServers.size()));
                    if (historyAdapter != null) {
                        historyAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Registered in onCreate for NETWORK_STATE_CHANGED_ACTION. It updates the SSID label and
     * resets the panels when Wi-Fi is switched off.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                // Broadcasts without NetworkInfo are ignored.
                if (info != null) {
                    NetworkInfo.State state = info.getState();
                    String ssid = getWifiSsid(MainActivity.this);
                    if (wifiManager.isWifiEnabled()) {
                        // With Wi-Fi on, the label and menu update only when the broadcast carries
                        // a WifiInfo.
                        if (wifiInfo != null) {
                            Log.d("WifiTest", "SSID:" + ssid);
                            mSsidName.setText(ssid);
                            mShowMoreMenu.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With Wi-Fi off, the panel returns to history and scan, the menu button
                        // is hidden and the device list is emptied.
                        mSsidName.setText(getString(R.string.error_off));
                        mShowMoreMenu.setVisibility(View.GONE);

                        mScanLayout.setVisibility(View.VISIBLE);
                        mHistoryContainer.setVisibility(View.VISIBLE);
                        mSearchContainer.setVisibility(View.GONE);
                        mShowMoreMenu.setBackgroundResource(R.drawable.btn_add);
                        if (devices != null) {
                            devices.clear();
                            serverAdapter.notifyDataSetChanged();
                            mServerListView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
}
