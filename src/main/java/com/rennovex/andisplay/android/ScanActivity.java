/*
 * Joins the phone to a given Wi-Fi network and then opens ShareScreenActivity for a remote device
 * at a given IP. onCreate reads the SSID, passwords, IP and name from intent extras and then from
 * the data URI, and creates the device finder, network checker and state receiver. onResume either
 * starts device discovery at once or starts WifiConnectThread to join the network first. The
 * thread polls every 500 ms, retries the join once and, on timeout, posts pendingResult to the
 * main-thread handler. pendingResult is raised to 1002 by the receiver or by discovery, and
 * discovery itself sends 1003 or probes a TCP port on the remote IP before opening the share
 * screen and finishing.
 */
package com.rennovex.andisplay.android;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.andisplay.android.net.DeviceFinder;
import com.rennovex.andisplay.android.utils.BaseThread;
import com.rennovex.andisplay.android.utils.NetUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import ru.noties.debug.Debug;
import unnamed.AppConfig;
import unnamed.DeviceInfo;
import unnamed.DialogFactory;
import unnamed.NetworkChecker;

public class ScanActivity extends BaseActivity implements NetworkChecker.WifiConnectListener {
    @BindView(R.id.configTitleTextView)
    TextView mConfigTitleTextView;
    @BindView(R.id.configStateTextView)
    TextView mConfigStateTextView;
    @BindView(R.id.configProgressBar)
    ProgressBar mConfigProgressBar;
    @BindView(R.id.configFinishedImageView)
    ImageView mConfigFinishedImageView;

    private String wifiSsid = "";
    private String wifiPassword = "";
    private NetworkChecker wifiConnector;

    private String remoteIp = "";
    private String remoteName = "";
    private String devicePassword = "";//本次连接的密码

    private WifiConnectThread connectThread;

    /**
     * This is the overall limit for joining; the single retry happens only between 10000 ms and
     * this value after connectStartTime.
     */
    private int connectTimeout = 30000;  //单位毫秒

    //连接失败时发给 handler 的消息
    private int pendingResult = 0;

    /**
     * Lets getConnectedSsid disable and drop a foreign network only once per activity instance, on
     * models whose name starts with MI.
     */
    private boolean disableNetworkAllowed = true;

    /**
     * Sends whatever pendingResult holds now. The initial 0 falls to the handler's default branch,
     * which opens Wi-Fi settings, while 1002 or 1003 show a toast and finish.
     */
    @Override
    public void onConnectFailed() {
        handler.sendEmptyMessage(pendingResult);
    }

    @Override
    public void onWifiConnected() {
    }

    @Override
    public void onWifiDisconnected() {
    }

    private Dialog loadingDialog;
    /**
     * Created with the activity on the main thread, so messages posted by WifiConnectThread or
     * discovery do their UI work here. 1001 opens the share screen, 1002 and 1003 stop discovery,
     * show a toast and finish, and any other value dismisses the loading dialog and opens Wi-Fi
     * settings.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001: {
                    // The listener is cleared before stop so that late find callbacks do not act
                    // on an activity that is about to finish.
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    Intent intent = new Intent(ScanActivity.this, ShareScreenActivity.class);
                    //启动显示界面
                    intent.putExtra("remote_ip", remoteIp);
                    intent.putExtra("remote_name", remoteName);
                    intent.putExtra("remote_version", "");
                    intent.putExtra("dpwd", devicePassword);
                    intent.putExtra("from_scan", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mConfigProgressBar.setVisibility(View.GONE);
                    mConfigFinishedImageView.setVisibility(View.VISIBLE);
                    DialogFactory.dismissDialog(loadingDialog);
                    startActivity(intent);
                    finish();
                    break;
                }
                case 1002:
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    Toast.makeText(ScanActivity.this, getString(R.string.scan_box_not_connected), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1003:
                    deviceFinder.setDeviceFinderListener(null);
                    deviceFinder.stop();
                    Toast.makeText(ScanActivity.this, getString(R.string.scan_box_not_answering, wifiSsid), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    DialogFactory.dismissDialog(loadingDialog);
                    showWifiSettingsHint();
                    break;
            }
        }
    };

    WifiStateReceiver wifiReceiver;
    /**
     * Start of the current join attempt. WifiConnectThread writes it and resets it whenever Wi-Fi
     * is off, so the 10 s retry and 30 s timeout count only time with Wi-Fi on.
     */
    long connectStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ButterKnife.bind(ScanActivity.this);
        Uri uri = this.getIntent().getData();
        // Extras give the first values; any matching key in the URI path below overrides them.
        wifiSsid = this.getIntent().getStringExtra("ssid");
        wifiPassword = this.getIntent().getStringExtra("spwd");
        devicePassword = this.getIntent().getStringExtra("dpwd");
        remoteIp = this.getIntent().getStringExtra("ip");
        remoteName = this.getIntent().getStringExtra("name");
        Debug.v("ssid:" + wifiSsid + ",spwd:***,name:" + remoteName + ",ip:" + remoteIp + ",dpwd:***");

        // 从 uri 路径中解析连接参数
        if (uri != null) {
            List<String> args = uri.getPathSegments();
            if (args.size() > 0) {
                String patern = args.get(0);//子项用&分割
                String[] sub = patern.split("&");
                for (String s : sub) {
                    Debug.v("patern=%s", s.split("=")[0]);
                    if (s.contains("=")) {
                        String[] temp = s.split("=");
                        if (temp.length > 1) {
                            // Keys ending in pwd are masked in the log.
                            Debug.v("%s=%s", temp[0], temp[0].endsWith("pwd") ? "***" : temp[1]);
                            if (temp[0].equals("ssid")) {
                                wifiSsid = temp[1];
                            }
                            if (temp[0].equals("spwd")) {
                                wifiPassword = temp[1];
                            }
                            if (temp[0].equals("dpwd")) {
                                devicePassword = temp[1];
                            }
                            if (temp[0].equals("ip")) {
                                remoteIp = temp[1];
                            }
                            if (temp[0].equals("name")) {
                                remoteName = temp[1];
                            }
                        }
                    }
                }
            }
            Debug.v("2 ssid:" + wifiSsid + ",spwd:***,name:" + remoteName + ",ip:" + remoteIp + ",dpwd:***");
        }
        // These helpers are released in onDestroy. The receiver must be registered here because
        // onDestroy unregisters it without a check.
        deviceFinder = new DeviceFinder(this);
        wifiConnector = new NetworkChecker(this);
        wifiConnector.setListener(this);
        wifiConnector.start();
        if (wifiReceiver == null) {
            wifiReceiver = new WifiStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
        // Created but not started; onResume starts it.
        connectThread = new WifiConnectThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Thread, discovery, dialog and receiver are all torn down even if the join never
        // finished.
        if (connectThread != null) {
            if (connectThread.isRunning()) {
                connectThread.stopThread();
            }
        }
        if (deviceFinder != null) {
            deviceFinder.setDeviceFinderListener(null);
            deviceFinder.stop();
        }
        if (loadingDialog != null) {
            DialogFactory.dismissDialog(loadingDialog);
        }
        unregisterReceiver(wifiReceiver);
    }

    Socket probeSocket;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadingDialog != null) {
            DialogFactory.dismissDialog(loadingDialog);
        }
        // A fresh loading dialog is shown on every resume, replacing any earlier one.
        loadingDialog = DialogFactory.showLoadingDialog(ScanActivity.this, getString(R.string.scan_connecting_wifi, wifiSsid), false, false);
        WifiInfo wifiInfo = wifiConnector.getConnectionInfo();
        Debug.v("wifiInfo:" + wifiInfo);
        // With no connection info, neither the thread nor discovery is started here.
        if (wifiInfo != null) {
            // getConnectedSsid can also disable and disconnect a different network on MI-prefixed
            // models.
            if (getConnectedSsid(ScanActivity.this).equals(wifiSsid)) {
                // Already joined to the target network, so the join thread is skipped and
                // discovery starts directly.
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    deviceFinder.setDeviceFinderListener(deviceFindListener);
                    deviceFinder.start();
                } else {
                    if (!connectThread.isRunning()) {
                        // A Thread can be started only once, so a used WifiConnectThread is
                        // replaced before start. A NEW one, such as the one made in onCreate, is
                        // reused.
                        if (connectThread.getState() != Thread.State.NEW) {
                            connectThread = new WifiConnectThread();
                        }
                        connectThread.start();
                    }
                }
            } else {
                if (!connectThread.isRunning()) {
                    if (connectThread.getState() != Thread.State.NEW) {
                        connectThread = new WifiConnectThread();
                    }
                    connectThread.start();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns the current SSID with quotes stripped, so "Lab" becomes Lab. Apart from OD103, it
     * takes the SSID from the configured network whose id matches the current one, and falls back
     * to WifiInfo.getSSID when nothing matches or the list is null.
     */
    private String getConnectedSsid(Context context) {
        String wifi_ssid = "";
        WifiManager wifi_service = (WifiManager) context.getSystemService(WIFI_SERVICE);
        // The OD103 model reads WifiInfo.getSSID directly, without the configured-network lookup.
        if (Build.MODEL.equals("OD103")) {
            if (wifi_service != null) {
                wifi_ssid = wifi_service.getConnectionInfo().getSSID();
            }
            Debug.d("OD103 before:" + wifi_ssid);
            if (wifi_ssid.contains("\"")) {
                wifi_ssid = wifi_ssid.replace("\"", "");
            }
            Debug.d("OD103 after:" + wifi_ssid);
        } else {
            if (wifi_service != null) {
                WifiInfo wifiInfo = wifi_service.getConnectionInfo();
                int networkId = wifiInfo.getNetworkId();
                List<WifiConfiguration> configuration = wifi_service.getConfiguredNetworks();
                if (configuration != null) {
                    for (WifiConfiguration conf : configuration) {
                        if (conf.networkId == networkId) {
                            wifi_ssid = conf.SSID;
                            break;
                        }
                    }
                    if (wifi_ssid == null || wifi_ssid.isEmpty()) {
                        wifi_ssid = wifiInfo.getSSID();
                    }
                } else {
                    wifi_ssid = wifiInfo.getSSID();
                }
                if (wifi_ssid.contains("\"")) {
                    wifi_ssid = wifi_ssid.replace("\"", "");
                }
                Debug.v("getSSIDByNetwordId:" + wifi_ssid);
                // On MI-prefixed models, being joined to another named network disables that
                // network and disconnects, at most once per activity through
                // disableNetworkAllowed.
                if (Build.MODEL.startsWith("MI")) {
                    if (!wifi_ssid.equals(wifiSsid) && !wifi_ssid.contains("unknown ssid") && !wifi_ssid.equals("")) {
                        if (disableNetworkAllowed) {
                            Debug.v("disableNetwork");
                            wifi_service.disableNetwork(networkId);
                            wifi_service.disconnect();
                            disableNetworkAllowed = false;
                        }
                    }
                }
            }
        }
        return wifi_ssid;
    }

    /**
     * Used when joining failed; the toast names the SSID and the user is sent to system Wi-Fi
     * settings to join it by hand.
     */
    private void showWifiSettingsHint() {
        Toast.makeText(this, getString(R.string.scan_wifi_settings_hint, wifiSsid), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    DeviceFinder deviceFinder;

    /**
     * Polls the join every 500 ms until stopped. Success needs supplicant state COMPLETED and the
     * target SSID, plus a ping of remoteIp in the general block; then discovery starts.
     */
    class WifiConnectThread extends BaseThread {
        /**
         * True while the one allowed retry is still unused.
         */
        private boolean retried = true;

        @Override
        public void run() {
            super.run();
            // connectStartTime is shared with the activity and is moved forward below while Wi-Fi
            // is off.
            connectStartTime = System.currentTimeMillis();
            wifiConnector.connect(wifiSsid, wifiPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
            WifiManager wifiManager = (WifiManager) (getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            while (isRunning()) {
                boolean isWifiOpen = false;
                // OD103 counts Wi-Fi as open when the connectivity state is CONNECTED or
                // CONNECTING; other models use whether Wi-Fi is enabled.
                if (Build.MODEL.equals("OD103")) {
                    ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo i = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo.State wifiState = i.getState();
                    if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
                        isWifiOpen = true;
                    }
                } else {
                    isWifiOpen = wifiConnector.isWifiEnabled();
                }
                if (isWifiOpen) {
                    WifiInfo wifiInfo = wifiConnector.getConnectionInfo();
                    if (wifiInfo != null) {
                        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                            String connectedSsid = getConnectedSsid(ScanActivity.this);
                            Debug.v("==connectedSSID==" + connectedSsid);
                            // Both checks must pass. A failed ping on the right SSID keeps the
                            // loop waiting and counting toward the timeout.
                            if (connectedSsid.equals(wifiSsid) && NetUtils.pingIpAddress(remoteIp)) {
                                //连接成功了
                                stopThread();
                                deviceFinder.setDeviceFinderListener(deviceFindListener);
                                deviceFinder.start();
                            } else {
                                // Trace with connectTimeout 30000: at 5000 ms nothing happens, at
                                // 12000 ms the join is requested once more, and at 31000 ms the
                                // thread stops and posts pendingResult.
                                if ((System.currentTimeMillis() - connectStartTime > 10000 && System.currentTimeMillis() - connectStartTime < connectTimeout)) {
                                    if (retried) {
                                        Debug.v("==conAgain==");
                                        //WiFi还是连接不上时再尝试联网一次
                                        wifiConnector.connect(wifiSsid, wifiPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                        retried = false;
                                    }
                                } else {
                                    if (System.currentTimeMillis() - connectStartTime > connectTimeout) {
                                        stopThread();
                                        Debug.v("==Timeout==");
                                        handler.sendEmptyMessage(pendingResult);
                                    }
                                }
                            }
                        } else if (!Build.MODEL.equals("OD103") && System.currentTimeMillis() - connectStartTime > connectTimeout) {
                            // Supplicant not yet COMPLETED on non-OD103 models, so only the
                            // timeout applies here.
                            stopThread();
                            Debug.v("==Timeout==");
                            handler.sendEmptyMessage(pendingResult);
                        }
                    }
                    // On OD103 this block runs after the one above and needs only the SSID match,
                    // with no ping.
                    if (Build.MODEL.equals("OD103")) {
                        String connectedSSID = getConnectedSsid(ScanActivity.this);
                        if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                            Debug.v("==connectedSSID1==" + connectedSSID);
                            if (connectedSSID.equals(wifiSsid)) {
                                stopThread();
                                //连接成功了
                                deviceFinder.setDeviceFinderListener(deviceFindListener);
                                deviceFinder.start();
                            } else {
                                if (!connectedSSID.equals(wifiSsid)) {
                                    // A wrong network is disabled and dropped on each pass while
                                    // the state is COMPLETED on another SSID.
                                    wifiManager.disableNetwork(wifiInfo.getNetworkId());
                                    wifiManager.disconnect();
                                }
                                if ((System.currentTimeMillis() - connectStartTime > 10000 && System.currentTimeMillis() - connectStartTime < connectTimeout)) {
                                    if (retried) {
                                        Debug.v("==conAgain1==");
                                        //WiFi还是连接不上时再尝试联网一次
                                        wifiConnector.connect(wifiSsid, wifiPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                        retried = false;
                                    }
                                } else {
                                    if (System.currentTimeMillis() - connectStartTime > connectTimeout) {
                                        stopThread();
                                        Debug.v("==Timeout==");
                                        handler.sendEmptyMessage(pendingResult);
                                    }
                                }
                            }
                        } else {
                            // Not yet COMPLETED on OD103: the same retry-then-timeout rule
                            // applies.
                            if ((System.currentTimeMillis() - connectStartTime > 10000 && System.currentTimeMillis() - connectStartTime < connectTimeout)) {
                                if (retried) {
                                    Debug.v("==conAgain==");
                                    //WiFi还是连接不上时再尝试联网一次
                                    wifiConnector.connect(wifiSsid, wifiPassword, NetworkChecker.WifiCipher.WIFICIPHER_WPA);
                                    retried = false;
                                }
                            } else {
                                if (System.currentTimeMillis() - connectStartTime > connectTimeout) {
                                    stopThread();
                                    Debug.v("==Timeout==");
                                    handler.sendEmptyMessage(pendingResult);
                                }
                            }
                        }
                    }
                } else {
                    Debug.v("==else situation==");
                    // Wi-Fi is off, so the start time moves forward and neither the retry nor the
                    // timeout can fire yet.
                    connectStartTime = System.currentTimeMillis();
                }
                try {
                    // Poll interval. An interrupt is only printed and the loop goes on while
                    // isRunning().
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Debug.v("==isWifiOpen==" + wifiConnector.getConnectionInfo().toString());
            }
        }

    }

    /**
     * Time of the first counted find, used as the base for the 20 s limit.
     */
    private long firstFoundTime = 0;

    /**
     * Finds of other devices since the last reset; discovery acts only once this passes 10.
     */
    private int foundCount = 0;
    /**
     * Outcome of the latest TCP probe in onFindDevice.
     */
    private boolean connected = true;

    /**
     * Discovery callback, attached only once Wi-Fi is on the target network.
     */
    DeviceFinder.IDeviceFinderListener deviceFindListener = new DeviceFinder.IDeviceFinderListener() {

        @Override
        public void onNoNetworkError() {
        }

        @Override
        public void onFindDevice(DeviceInfo device) {
            Debug.v("onFindDevice:" + device);
            // Finds carrying this app's own device id are ignored and not counted.
            if (device.getDeviceId().equals(AppConfig.getInstance().getDeviceId())) {
                return;// skip this device itself
            }
            if (foundCount == 0) {
                firstFoundTime = System.currentTimeMillis();
            }
            // Any counted find raises pendingResult to 1002, so a later failure shows the
            // not-connected toast instead of opening Wi-Fi settings.
            pendingResult = 1002;
            foundCount++;
            // Trace: finds 1 to 10 are only counted. On find 11, if more than 20 s have passed
            // since find 1, 1003 is sent and the count resets to 0; otherwise a probe may run.
            if (foundCount > 10) {
                if (System.currentTimeMillis() - firstFoundTime > 20 * 1000) {
                    pendingResult = 1003;
                    handler.sendEmptyMessage(pendingResult);
                    foundCount = 0;
                } else {
                    // The probe runs only with Wi-Fi connected and mobile data not connected;
                    // otherwise the count drops to 1, so ten more finds are needed.
                    if (isOnlyWifiConnected(ScanActivity.this)) {
                        probeSocket = new Socket();
                        try {
                            InetAddress remoteAddr = InetAddress.getByName(remoteIp);
                            InetSocketAddress remoteEp = new InetSocketAddress(remoteAddr, 11102);
                            // Connect waits up to 1000 ms. The socket only checks reachability of
                            // port 11102 and is closed right after.
                            probeSocket.connect(remoteEp, 1000);
                            probeSocket.setSoTimeout(3000);
                            connected = true;
                        } catch (ConnectException e) {
                            Debug.v("connected failed 2" + connected);
                            e.printStackTrace();
                            connected = false;
                        } catch (IOException e) {
                            Debug.v("connected failed 1" + connected);
                            connected = false;
                            e.printStackTrace();
                        } catch (Exception e) {
                            Debug.v("connected failed" + connected);
                            connected = false;
                            e.printStackTrace();
                        }
                        try {
                            if (probeSocket != null) {
                                probeSocket.close();
                            }
                            probeSocket = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // On success it opens the share screen with the same extras as handler
                        // case 1001 and finishes. On failure foundCount stays above 10, so each
                        // later find probes again until the 20 s mark.
                        if (connected) {
                            deviceFinder.setDeviceFinderListener(null);
                            deviceFinder.stop();
                            Intent intent = new Intent(ScanActivity.this, ShareScreenActivity.class);
                            //启动显示界面
                            intent.putExtra("remote_ip", remoteIp);
                            intent.putExtra("remote_name", remoteName);
                            intent.putExtra("remote_version", "");
                            intent.putExtra("dpwd", devicePassword);
                            intent.putExtra("from_scan", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            foundCount = 1;
                        }
                    } else {
                        foundCount = 1;
                    }
                }
            }
        }

    };

    /**
     * Registered in onCreate for network state changes. A connected broadcast whose current SSID
     * contains the target SSID sets pendingResult to 1002.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                NetworkInfo info = null;
                if (parcelableExtra != null) {
                    info = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = info.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    // A broadcast without EXTRA_WIFI_INFO is ignored even when its state is
                    // CONNECTED.
                    if (wifiInfo != null) {
                        if (isConnected) {
                            String connectedSSID = getConnectedSsid(ScanActivity.this);
                            Log.d("AlexTest", "SSID:" + connectedSSID);
                            if (connectedSSID.contains(wifiSsid)) {
                                pendingResult = 1002;
                            }
                        }
                    }
                }
            }
        }
    }

    //判断是否只WiFi以正常方式连上了，而不是移动流量
    public boolean isOnlyWifiConnected(Context context) {
        // Returns true only when Wi-Fi is connected and mobile is absent or not connected; a null
        // context returns false.
        if (context == null)
            return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi != null && (mobile == null || !mobile.isConnected()) && wifi.isConnected()) {
            return true;
        }
        return false;
    }

}
