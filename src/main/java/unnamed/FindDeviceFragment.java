/*
 * Shows the devices found on the local network and lets the user open one in FunctionActivity. A
 * device can come from discovery, from a typed IPv4 address, or from the ultrasonic read screen. A
 * DeviceFinder runs between onStart and onStop and reports to deviceSearchListener, which drops
 * repeats through foundDevices and posts MSG_ADD_DEVICE. The handler's switch applies the list,
 * visibility and Wi-Fi label updates that discovery, refresh, resume and the IP search post to it.
 * Permission requests for location, audio and foreground-service location come back through
 * onRequestPermissionsResult, keyed by the REQUEST_ codes.
 */
package unnamed;

import com.rennovex.andisplay.android.net.DeviceFinder;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rennovex.andisplay.android.utils.NetUtils;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.entity.ServerDeviceEntity;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.AboutUsActivity;
import com.rennovex.quickshare.phone.view.activity.ConnectHelpActivity;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;
import com.rennovex.quickshare.phone.view.activity.NearbyDirectActivity;
import com.rennovex.quickshare.phone.view.activity.SettingActivity;
import com.rennovex.quickshare.phone.view.activity.SimpleFirstSettingActivity;
import com.rennovex.quickshare.phone.view.activity.UltraSonicReadActivity;
import com.zyp.cardview.YcCardView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindDeviceFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Set in onAttach. onCreateView builds the DeviceFinder and the adapter from it, and the
     * dialogs and intents use it too, so it is null before the fragment is attached.
     */
    public Context context;
    public TextView wifiStateText;
    public TextView wifiNameText;
    public ListView deviceListView;
    public DeviceListAdapter deviceAdapter;
    /**
     * Handed to DeviceListAdapter in onCreateView. Whether it is empty decides between the device
     * list and defaultPageLayout in the handler and in onCreateView, and MSG_OPEN_FIRST_DEVICE
     * reads its first entry.
     */
    public List<ServerDeviceEntity> serverDeviceList = new ArrayList<>();
    /**
     * Devices already reported in the current round, compared with contains(), so a repeat from
     * discovery or from the IP search is not posted again. It is cleared together with the adapter
     * by the refresh messages and by onStop, onDestroyView and onDestroy.
     */
    public List<DeviceInfo> foundDevices = new ArrayList<>();
    public DeviceFinder deviceSearcher;
    /**
     * Cached by getInstance and assigned only there; a fragment that Android recreates on its own
     * is not stored here.
     */
    public static FindDeviceFragment instance;
    /**
     * Handler message codes. The dialog type values below reuse some of these numbers (9), but
     * they are only passed to CastDialog, never to the handler.
     */
    public static final int MSG_ADD_DEVICE = 0;
    public static final int MSG_CLEAR_DEVICES = 1;
    public static final int MSG_SHOW_EMPTY_STATE = 2;
    public static final int MSG_REFRESH_LIST = 3;
    public static final int MSG_REFRESH_STATE = 4;
    public static final int MSG_DUPLICATE_DEVICE = 5;
    public static final int MSG_OPEN_FIRST_DEVICE = 6;
    public static final int MSG_CHECK_MOBILE_NETWORK = 7;
    public static final int MSG_WIFI_NO_INTERNET = 8;
    public static final int MSG_NETWORK_CHANGED = 9;
    //对话框类型
    public static final int SEARCH_IP_DIALOG_TYPE = 9;
    public static final int ALERT_DIALOG_TYPE = 1;
    public static final int CONFIRM_DIALOG_TYPE = 2;
    public static final int OVERLAY_DIALOG_TYPE = 0;
    /**
     * Same value as the literal 4 put under "wayCastScreen" when FunctionActivity is opened from
     * MSG_OPEN_FIRST_DEVICE and onItemClick.
     */
    public static final int WAY_CAST_SCREEN = 4;
    /**
     * Runs DelayedMessageTask on its own thread. It is cancelled in onDestroy, and a cancelled
     * Timer cannot schedule again.
     */
    public final Timer timer = new Timer();
    public TimerTask delayedTask;
    //定位权限请求码
    public static final int REQUEST_LOCATION = 1001;
    //录音权限请求码
    public static final int REQUEST_RECORD_AUDIO = 1003;
    //前台服务定位权限请求码
    public static final int REQUEST_LOCATION_SERVICE = 1010;
    //超声搜索定位权限请求码
    public static final int REQUEST_ULTRASONIC_LOCATION = 1011;
    public String[] pendingPermissions = null;
    public SwipeRefreshLayout refreshLayout;
    public Button searchByIpButton,ultraSonicButton;
    public YcCardView connectHelpCard;
    /**
     * Reset before each IP probe and set once the probe reaches a device, whether the device is
     * new or already listed. If it is still false when the 3 second window ends, the failure toast
     * is shown.
     */
    public boolean ipSearchSucceeded = false;
    /**
     * Built on first need. ipSearchDialog and wifiPermissionDialog are kept once built, while
     * overlayPermissionDialog is nulled by both of its buttons, so it is built again next time.
     */
    public CastDialog ipSearchDialog,wifiPermissionDialog,overlayPermissionDialog;
    /**
     * Scratch flag for the name-and-id match inside the IP search. It is reset to false as soon as
     * it is read as true, so it starts each search false.
     */
    public boolean ipDeviceExists = false;
    public ImageView sideBarIcon,aboutUsIcon;
    public RelativeLayout defaultPageLayout;
    public TextView threeStepText;
    public TextView nearbyDirectText;
    public TextView titleText;

    // UI线程Handler
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the list and then appends the ServerDeviceEntity stored under
                // "ServerDevice" by sendDeviceFoundMessage or the IP search. The Wi-Fi labels
                // change here only while a hotspot is enabled: connected Wi-Fi shows its SSID,
                // otherwise the hotspot name is shown.
                case MSG_ADD_DEVICE:
                    defaultPageLayout.setVisibility(View.GONE);
                    deviceListView.setVisibility(View.VISIBLE);
                    if (HotspotUtils.isHotspotEnabled(FindDeviceFragment.this.context)) {
                        if (WifiUtils.isWifiConnected(FindDeviceFragment.this.context)) {
                            wifiStateText.setText(R.string.tv_wifi_state);
                            wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + WifiUtils.getSsid(FindDeviceFragment.this.context));
                        } else {
                            wifiStateText.setText(getString(R.string.tv_hotspot_status));
                            wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + getString(R.string.tv_hotspot_name));
                        }
                    }
                    ServerDeviceEntity devicea = msg.getData().getParcelable("ServerDevice");
                    deviceAdapter.add(devicea);
                    deviceAdapter.refreshList();
                    break;
                // Empties the adapter and both lists but leaves visibility as it is.
                case MSG_CLEAR_DEVICES:
                    deviceAdapter.clear();
                    if (!serverDeviceList.isEmpty()) {serverDeviceList.clear();}
                    foundDevices.clear();
                    deviceAdapter.refreshList();
                    break;
                // Forces the empty state: the default page is shown, the list is hidden and all
                // device data is dropped.
                case MSG_SHOW_EMPTY_STATE:
                    defaultPageLayout.setVisibility(View.VISIBLE);
                    deviceListView.setVisibility(View.GONE);
                    deviceAdapter.clear();
                    if (!serverDeviceList.isEmpty()) {serverDeviceList.clear();}
                    foundDevices.clear();
                    deviceAdapter.refreshList();
                    break;
                // Visibility is chosen from serverDeviceList before the list is cleared. A list
                // that held entries therefore stays visible but empty until new devices arrive,
                // and an empty one shows the default page.
                case MSG_REFRESH_LIST:
                    if (!serverDeviceList.isEmpty()){
                        defaultPageLayout.setVisibility(View.GONE);
                        deviceListView.setVisibility(View.VISIBLE);
                    } else {
                        defaultPageLayout.setVisibility(View.VISIBLE);
                        deviceListView.setVisibility(View.GONE);
                    }
                    deviceAdapter.clear();
                    if (!serverDeviceList.isEmpty()) {serverDeviceList.clear();}
                    foundDevices.clear();
                    deviceAdapter.refreshList();
                    break;
                // Starts a fresh round for onResume, pull-to-refresh, a granted location result,
                // the Wi-Fi settings tap and the Wi-Fi dialog button. It clears the data and does
                // not touch visibility.
                case MSG_REFRESH_STATE:
                    deviceAdapter.clear();
                    if (!serverDeviceList.isEmpty()) {serverDeviceList.clear();}
                    foundDevices.clear();
                    deviceAdapter.refreshList();
                    break;
                // Sent when discovery reports a device that is already in foundDevices. With
                // entries listed it only shows the list. With none listed it also clears
                // foundDevices, so the next report of that device is treated as new and gets
                // added.
                case MSG_DUPLICATE_DEVICE:
                    if (!serverDeviceList.isEmpty()) {
                        defaultPageLayout.setVisibility(View.GONE);
                        deviceListView.setVisibility(View.VISIBLE);
                    } else {
                        deviceAdapter.clear();
                        serverDeviceList.clear();
                        foundDevices.clear();
                        defaultPageLayout.setVisibility(View.VISIBLE);
                        deviceListView.setVisibility(View.GONE);
                    }
                    break;
                // Auto-open: FunctionActivity starts only when exactly one device is listed, and
                // zero or several listed devices do nothing. The extras use the same keys and
                // values as onItemClick, with deviceVersion null.
                case MSG_OPEN_FIRST_DEVICE:
                    if (serverDeviceList.size() == 1){
                        Intent intent = new Intent(context, FunctionActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putInt("wayCastScreen", 4);
                        bundle.putString("deviceName", serverDeviceList.get(0).getDeviceName());
                        bundle.putString("deviceIp", serverDeviceList.get(0).getIpAddress());
                        bundle.putString("deviceVersion", null);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                // Posted 1500 ms after each resume. Below API 35 it warns when mobile data is
                // connected and NetworkChecker reports a connection. The dialog is built once and
                // then reused, and the wifiPermissionDialog field is shared with
                // MSG_WIFI_NO_INTERNET and onItemClick, so whichever of them builds it first fixes
                // its title and text.
                case MSG_CHECK_MOBILE_NETWORK:{
                    Log.d("FindDeviceFragment", "isMobile = " + WifiUtils.isMobileConnected(context));
                    if (Build.VERSION.SDK_INT < 35){
                        if (WifiUtils.isMobileConnected(context) && new NetworkChecker(context).isConnected()){
                            if (wifiPermissionDialog == null){
                                wifiPermissionDialog = new CastDialog(context
                                        , context.getString(R.string.custom_dialog_title_mobile_network_check_tips_label_text)
                                        , ALERT_DIALOG_TYPE
                                        , context.getString(R.string.custom_dialog_content_mobile_network_check_tips_label_text)
                                        , context.getString(R.string.custom_dialog_sure_button_mobile_network_check_tips_label_text)
                                        , new View.OnClickListener(){
                                    @Override
                                    public void onClick(View view){
                                        wifiPermissionDialog.dismiss();
                                    }
                                    }, false);
                                wifiPermissionDialog.consumeBackKey();
                                // Outside taps do not close the dialog, so its button listener is
                                // the way it gets dismissed.
                                wifiPermissionDialog.setCanceledOnTouchOutside(false);
                            }
                            wifiPermissionDialog.show();
                        }
                    }
                    break;
                }
                // Uses the same shared dialog field as the mobile check but shows it with no
                // network test, building it with the no-internet text only if it does not exist
                // yet.
                case MSG_WIFI_NO_INTERNET:{
                    if (wifiPermissionDialog == null){
                        wifiPermissionDialog = new CastDialog(context
                                , context.getString(R.string.custom_dialog_title_mobile_network_check_tips_label_text)
                                , ALERT_DIALOG_TYPE
                                , context.getString(R.string.custom_dialog_wifi_not_to_access_network_tips_label_text)
                                , context.getString(R.string.custom_dialog_sure_button_mobile_network_check_tips_label_text)
                                , new View.OnClickListener(){
                            @Override
                            public void onClick(View view){
                                wifiPermissionDialog.dismiss();
                            }
                        }, false);
                        wifiPermissionDialog.consumeBackKey();
                        wifiPermissionDialog.setCanceledOnTouchOutside(false);
                    }
                    wifiPermissionDialog.show();
                    break;
                }
                // Recomputes the network label in this order: connected Wi-Fi, then a readable
                // SSID, then an enabled hotspot, then the default text. From API 35 a readable
                // SSID is enough to show it as Wi-Fi, while below API 35 Wi-Fi must also be
                // enabled. Each Wi-Fi branch picks list or default page from serverDeviceList, and
                // the other branches always show the default page.
                case MSG_NETWORK_CHANGED:{
                    if (WifiUtils.isWifiConnected(context)){
                        Log.e("FindDeviceFragment", "isWifi1");
                        if (!serverDeviceList.isEmpty()) {
                            defaultPageLayout.setVisibility(View.GONE);
                            deviceListView.setVisibility(View.VISIBLE);
                        } else {
                            defaultPageLayout.setVisibility(View.VISIBLE);
                            deviceListView.setVisibility(View.GONE);
                        }
                        wifiStateText.setText(R.string.tv_wifi_state);
                        wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + WifiUtils.getSsid(context));
                    } else {
                        Log.d("FindDeviceFragment", "notIsWifi");
                        if (Build.VERSION.SDK_INT >= 35){
                            // Both strings count as no readable SSID. onClick looks for the same
                            // strings in the label text to decide whether to ask for location
                            // permission instead of opening Wi-Fi settings.
                            if (!WifiUtils.getSsid(context).equals("unknown id") && !WifiUtils.getSsid(context).equals("<unknown ssid>")) {
                                if (!serverDeviceList.isEmpty()) {
                                    defaultPageLayout.setVisibility(View.GONE);
                                    deviceListView.setVisibility(View.VISIBLE);
                                } else {
                                    defaultPageLayout.setVisibility(View.VISIBLE);
                                    deviceListView.setVisibility(View.GONE);
                                }
                                wifiStateText.setText(R.string.tv_wifi_state);
                                wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + WifiUtils.getSsid(context));
                            } else {
                                defaultPageLayout.setVisibility(View.VISIBLE);
                                deviceListView.setVisibility(View.GONE);
                                if (HotspotUtils.isHotspotEnabled(context)) {
                                    wifiStateText.setText(getString(R.string.tv_hotspot_status));
                                    wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + getString(R.string.tv_hotspot_name));
                                } else {
                                    wifiStateText.setText(R.string.tv_default_wifi_state);
                                    wifiNameText.setText(R.string.tv_wifi_name);
                                }
                            }
                        }
                        else {
                            if (WifiUtils.isWifiEnabled(context) && !WifiUtils.getSsid(context).equals("unknown id") && !WifiUtils.getSsid(context).equals("<unknown ssid>")){
                                if (!serverDeviceList.isEmpty()) {
                                    defaultPageLayout.setVisibility(View.GONE);
                                    deviceListView.setVisibility(View.VISIBLE);
                                } else {
                                    defaultPageLayout.setVisibility(View.VISIBLE);
                                    deviceListView.setVisibility(View.GONE);
                                }
                                wifiStateText.setText(R.string.tv_wifi_state);
                                wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + WifiUtils.getSsid(context));
                            } else {
                                defaultPageLayout.setVisibility(View.VISIBLE);
                                deviceListView.setVisibility(View.GONE);
                                if (HotspotUtils.isHotspotEnabled(context)) {
                                    wifiStateText.setText(getString(R.string.tv_hotspot_status));
                                    wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + getString(R.string.tv_hotspot_name));
                                } else {
                                    wifiStateText.setText(R.string.tv_default_wifi_state);
                                    wifiNameText.setText(R.string.tv_wifi_name);
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Discovery callback. It is attached in onStart, onResume and pull-to-refresh, and set to null
     * before each stop() so it is detached while the finder restarts.
     */
    public DeviceFinder.IDeviceFinderListener deviceSearchListener = new DeviceFinder.IDeviceFinderListener() {
        @Override
        public void onFindDevice(DeviceInfo device) {
            new StringBuilder().append("onFindDevice:").append(device.toString());
            // Depends on DeviceInfo equality: the first report of a device becomes MSG_ADD_DEVICE,
            // and later equal reports become MSG_DUPLICATE_DEVICE.
            if (!foundDevices.contains(device)) {
                Log.e("FindDeviceFragment", "onFindDevice：" + device.toString());
                foundDevices.add(device);
                sendDeviceFoundMessage(device);
            } else {
                Message message = Message.obtain();
                message.what = MSG_DUPLICATE_DEVICE;
                handler.sendMessage(message);
            }
        }
        @Override
        public void onNoNetworkError() {
            Log.e("FindDeviceFragment", "onNoNetworkError");
            // Switches straight to the empty page and keeps the lists as they are.
            defaultPageLayout.setVisibility(View.VISIBLE);
            deviceListView.setVisibility(View.GONE);
        }
    };

    /**
     * Copies name, IP and id into a parcelable ServerDeviceEntity and puts it under
     * "ServerDevice", the key that MSG_ADD_DEVICE reads.
     */
    public final void sendDeviceFoundMessage(DeviceInfo device) {
        ServerDeviceEntity devices = new ServerDeviceEntity(device.getDeviceName(),device.getIpAddress(), device.getDeviceId());
        Bundle bundle = new Bundle();
        bundle.putParcelable("ServerDevice", devices);
        Message message = Message.obtain();
        message.what = MSG_ADD_DEVICE;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public Handler getMessageHandler() {
        return this.handler;
    }

    /**
     * Creates one shared fragment on the first call and returns that same object on later calls.
     */
    public static FindDeviceFragment getInstance() {
        if (instance == null) {instance = new FindDeviceFragment();}
        return instance;
    }

    /**
     * Grows the view's tap area by expand pixels on each side through a TouchDelegate set on its
     * parent. The hit rect is read in a posted Runnable rather than during onCreateView, when the
     * view has not been measured. Example: a hit rect of (10,10)-(58,58) with expand 100 becomes
     * (-90,-90)-(158,158). A parent holds a single TouchDelegate, so a later call for another
     * child of the same parent replaces the earlier one.
     */
    public static void expandTouchArea(final View view, final int expand) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.top -= expand;
                bounds.bottom += expand;
                bounds.left -= expand;
                bounds.right += expand;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // onCreateView builds the DeviceFinder and the adapter from this context, so it must be
        // set first; the Fragment lifecycle calls onAttach before onCreateView.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // autoConnectScheduled is static on DisplayApplication, so the 3000 ms auto-open is armed
        // at most once per process even when this fragment is recreated. It is armed only when
        // autoConnect is set. The EventBus registration below is undone in onDestroy.
        if (!DisplayApplication.autoConnectScheduled){
            DisplayApplication.autoConnectScheduled = true;
            if (DisplayApplication.autoConnect){
                delayedTask = new DelayedMessageTask();
                timer.schedule(delayedTask, 3000L);
            }
        }
        //注册EventBus总线
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("FindDeviceFragment", "onCreateView");
        // Inflates the screen, wires the clicks, builds a new DeviceFinder and adapter over the
        // existing serverDeviceList, then sets the network label and the edition-dependent
        // visibility from the current state.
        View view = inflater.inflate(R.layout.fragment_find_device, container, false);
        defaultPageLayout = view.findViewById(R.id.rl_search_default_page);
        //步骤文本
        threeStepText = view.findViewById(R.id.tv_search_default_three_step);
        threeStepText.setOnClickListener(this);
        //侧边栏
        sideBarIcon = view.findViewById(R.id.iv_find_device_side_bar);
        expandTouchArea(sideBarIcon, 100);
        sideBarIcon.setOnClickListener(this);
        //关于我们
        aboutUsIcon = view.findViewById(R.id.iv_about_us);
        expandTouchArea(aboutUsIcon, 100);
        aboutUsIcon.setOnClickListener(this);
        // Built here but started in onStart, which runs after onCreateView.
        deviceSearcher = new DeviceFinder(context);
        deviceAdapter = new DeviceListAdapter(context, R.layout.item_find_device, serverDeviceList);
        //设备列表
        deviceListView = view.findViewById(R.id.lv_find_device);
        deviceListView.setAdapter(deviceAdapter);
        //列表点击事件监听
        deviceListView.setOnItemClickListener(this);
        nearbyDirectText = view.findViewById(R.id.tv_nearby_direct);
        // A layout without this view leaves the field null and nothing is wired. On devices where
        // nearby direct is unsupported the text is hidden instead of given a listener.
        if (nearbyDirectText != null) {if (DeviceTypes.isNearbyDirectSupported()){
            nearbyDirectText.setOnClickListener(this);}
            else nearbyDirectText.setVisibility(View.GONE);
        }
        //wifi状态文本设置
        wifiStateText = view.findViewById(R.id.tv_wifi_state2);
        wifiNameText = view.findViewById(R.id.tv_wifi_name2);
        wifiNameText.setOnClickListener(this);
        // Applies the same label rules as MSG_NETWORK_CHANGED with the conditions inverted.
        // serverDeviceList is cleared in onStop and onDestroyView, so when the view is rebuilt the
        // default page is what these branches pick.
        if (WifiUtils.isWifiConnected(context)) {
            Log.e("FindDeviceFragment", "isWifi2");
            if (!serverDeviceList.isEmpty()) {
                defaultPageLayout.setVisibility(View.GONE);
                deviceListView.setVisibility(View.VISIBLE);
            } else {
                defaultPageLayout.setVisibility(View.VISIBLE);
                deviceListView.setVisibility(View.GONE);
            }
            wifiStateText.setText(R.string.tv_wifi_state);
            wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + WifiUtils.getSsid(context));
        } else {
            Log.d("FindDeviceFragment", "notIsWifi");
            if (Build.VERSION.SDK_INT >= 35){
                if (WifiUtils.getSsid(context).equals("unknown id") || WifiUtils.getSsid(context).equals("<unknown ssid>")) {
                    defaultPageLayout.setVisibility(View.VISIBLE);
                    deviceListView.setVisibility(View.GONE);
                    if (HotspotUtils.isHotspotEnabled(context)) {
                        wifiStateText.setText(getString(R.string.tv_hotspot_status));
                        wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + getString(R.string.tv_hotspot_name));
                    } else {
                        wifiStateText.setText(R.string.tv_default_wifi_state);
                        wifiNameText.setText(R.string.tv_wifi_name);
                    }
                } else {
                    if (!serverDeviceList.isEmpty()) {
                        defaultPageLayout.setVisibility(View.GONE);
                        deviceListView.setVisibility(View.VISIBLE);
                    } else {
                        defaultPageLayout.setVisibility(View.VISIBLE);
                        deviceListView.setVisibility(View.GONE);
                    }
                    wifiStateText.setText(R.string.tv_wifi_state);
                    wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + WifiUtils.getSsid(context));
                }
            }
            else {
                if (!WifiUtils.isWifiEnabled(context) || WifiUtils.getSsid(context).equals("unknown id") || WifiUtils.getSsid(context).equals("<unknown ssid>")) {
                    defaultPageLayout.setVisibility(View.VISIBLE);
                    deviceListView.setVisibility(View.GONE);
                    if (HotspotUtils.isHotspotEnabled(context)) {
                        wifiStateText.setText(getString(R.string.tv_hotspot_status));
                        wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + getString(R.string.tv_hotspot_name));
                    } else {
                        wifiStateText.setText(R.string.tv_default_wifi_state);
                        wifiNameText.setText(R.string.tv_wifi_name);
                    }
                } else {
                    if (!serverDeviceList.isEmpty()) {
                        defaultPageLayout.setVisibility(View.GONE);
                        deviceListView.setVisibility(View.VISIBLE);
                    } else {
                        defaultPageLayout.setVisibility(View.VISIBLE);
                        deviceListView.setVisibility(View.GONE);
                    }
                    wifiStateText.setText(R.string.tv_wifi_state);
                    wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + WifiUtils.getSsid(context));
                }
            }
        }
        //连接帮助卡片
        connectHelpCard = view.findViewById(R.id.cv_connect_help);
        connectHelpCard.setOnClickListener(this);
        //部分版本隐藏帮助卡片
        if (DeviceTypes.isSimpleEdition() || DeviceTypes.isNoUltrasonicEdition() || DeviceTypes.isNoUltrasonicLiteEdition() || DeviceTypes.isSimpleLiteEdition()){
            connectHelpCard.setVisibility(View.GONE);
        }
        refreshLayout = view.findViewById(R.id.srl_update_find_device);
        // Detaches the listener, stops and restarts discovery, posts MSG_REFRESH_STATE to drop the
        // old entries, and ends the spinner at once without waiting for any result.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (deviceSearcher != null) {
                    deviceSearcher.setDeviceFinderListener(null);
                    deviceSearcher.stop();
                    deviceSearcher.setDeviceFinderListener(deviceSearchListener);
                    deviceSearcher.start();
                }
                Message message = Message.obtain();
                message.what = FindDeviceFragment.MSG_REFRESH_STATE;
                handler.sendMessage(message);
                refreshLayout.setRefreshing(false);
            }
        });
        //IP搜设备
        searchByIpButton = view.findViewById(R.id.btn_search_by_ip);
        searchByIpButton.setOnClickListener(this);
        //超声搜设备
        ultraSonicButton = view.findViewById(R.id.btn_search_by_ultra_sonic);
        ultraSonicButton.setOnClickListener(this);
        // The ultrasonic button is shown unless the edition has no ultrasonic support, in either
        // its full or lite form.
        if (DeviceTypes.isNoUltrasonicEdition() || DeviceTypes.isNoUltrasonicLiteEdition()) {
            ultraSonicButton.setVisibility(View.GONE);
        } else {
            ultraSonicButton.setVisibility(View.VISIBLE);
        }
        if (!serverDeviceList.isEmpty()) {
            defaultPageLayout.setVisibility(View.GONE);
            deviceListView.setVisibility(View.VISIBLE);
        } else {
            defaultPageLayout.setVisibility(View.VISIBLE);
            deviceListView.setVisibility(View.GONE);
        }
        // The about-us icon is visible and enabled only in the simple edition. Elsewhere it is
        // hidden and also disabled, alongside the enlarged touch area set up for it above.
        if (DeviceTypes.isSimpleEdition()) {
            aboutUsIcon.setVisibility(View.VISIBLE);
            aboutUsIcon.setEnabled(true);
        } else {
            aboutUsIcon.setVisibility(View.GONE);
            aboutUsIcon.setEnabled(false);
        }
        titleText = view.findViewById(R.id.tv_connect_find_device_title);
        return view;
    }

    @Override
    public void onDestroy() {
        // Clears the data and drops the IP dialog reference. It unregisters from EventBus to match
        // onActivityCreated and cancels the timer so a pending auto-open cannot fire. It also
        // removes every queued handler message, including the delayed mobile-network check, so
        // none runs after destruction.
        super.onDestroy();
        Log.d("FindDeviceFragment", "onDestroy");
        deviceAdapter.clear();
        if (!serverDeviceList.isEmpty()) {serverDeviceList.clear();}
        foundDevices.clear();
        ipSearchDialog = null;
        EventBus.getDefault().unregister(this);
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        // Drops the device data along with the views. A later onCreateView builds a new adapter
        // and DeviceFinder over the same serverDeviceList.
        super.onDestroyView();
        Log.d("FindDeviceFragment", "onDestroyView");
        deviceAdapter.clear();
        if (!serverDeviceList.isEmpty()) {serverDeviceList.clear();}
        foundDevices.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("FindDeviceFragment", "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("FindDeviceFragment", "onPause");
    }

    // 实现方法：定位权限请求
    public String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.FOREGROUND_SERVICE_LOCATION
    };
    /**
     * Does nothing below API 23 or when the given permission is already granted (0 is
     * PERMISSION_GRANTED). Otherwise it asks for the whole LOCATION_PERMISSIONS set under
     * REQUEST_LOCATION, and both rationale branches end in that same request. cont must be an
     * Activity because of the cast.
     */
    public void requestLocationPermission(Context cont, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(cont,permission) != 0) {
                Activity activity = (Activity) cont;
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    requestLocationPermissionsDirectly(permission, cont, permission);
                } else {
                    PermissionRequester.requestPermissions(activity, LOCATION_PERMISSIONS,REQUEST_LOCATION);
                }
            }
        }
    }
    // 实现方法：定位服务权限请求
    public String[] LOCATION_SERVICE_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.FOREGROUND_SERVICE_LOCATION
    };
    /**
     * Follows the same pattern as requestLocationPermission: when the given permission is missing
     * it asks for the whole LOCATION_SERVICE_PERMISSIONS set under REQUEST_LOCATION_SERVICE, whose
     * granted result opens the settings screen.
     */
    public void requestLocationServicePermission(Context cont, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(cont,permission) != 0) {
                Activity activity = (Activity) cont;
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    requestLocationServicePermissionsDirectly(permission, cont, permission);
                } else {
                    PermissionRequester.requestPermissions(activity, LOCATION_SERVICE_PERMISSIONS,REQUEST_LOCATION_SERVICE);
                }
            }
        }
    }
    // 实现方法：启动超声搜索
    public void startUltraSonicSearchIfActivity(Context cxt,String permission) {
        // Only an Activity context starts the ultrasonic permission flow; any other context is
        // ignored.
        if (cxt instanceof Activity) requestUltraSonicPermissions((Activity) cxt);
    }

    /**
     * The set the ultrasonic flow needs: fine and coarse location, plus
     * FOREGROUND_SERVICE_LOCATION from API 34.
     */
    public final String[] getRequiredLocationPermissions() {
        if (Build.VERSION.SDK_INT >= 34) {
            return new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.FOREGROUND_SERVICE_LOCATION
            };
        } else {
            return new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }
    }
    
    /**
     * Either coarse or fine location is enough, and from API 34 FOREGROUND_SERVICE_LOCATION is
     * also required. Example: on API 34 with only coarse granted the result is false, and adding
     * the foreground-service grant makes it true.
     */
    public final boolean hasLocationPermissions(Context cxt) {
        boolean coarseLocation = ContextCompat.checkSelfPermission(cxt, Manifest.permission.ACCESS_COARSE_LOCATION) == 0;
        boolean fineLocation = ContextCompat.checkSelfPermission(cxt, Manifest.permission.ACCESS_FINE_LOCATION) == 0;
        
        // 基本位置权限是必需的
        boolean hasLocationPermission = coarseLocation || fineLocation;
        
        // 对于Android 14+，还需要检查前台服务位置权限
        if (Build.VERSION.SDK_INT >= 34) {
            boolean foregroundLocation = ContextCompat.checkSelfPermission(cxt, Manifest.permission.FOREGROUND_SERVICE_LOCATION) == 0;
            return hasLocationPermission && foregroundLocation;
        }
        
        return hasLocationPermission;
    }
    
    /**
     * Last step of the ultrasonic flow, and it returns at once when the fragment is detached. From
     * API 23 it needs RECORD_AUDIO; if that is missing it requests it under REQUEST_RECORD_AUDIO
     * and stops, and a granted result starts UltraSonicReadActivity.
     */
    public final void startUltraSonicActivity() {
        if (getActivity() == null) return;
        
        // 检查录音权限（仅Android 6.0+需要）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && 
            ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != 0) {
            PermissionRequester.requestPermissions(getActivity(), 
                new String[]{Manifest.permission.RECORD_AUDIO}, 
                REQUEST_RECORD_AUDIO);
            return;
        }
        startActivity(new Intent(context, UltraSonicReadActivity.class));
    }
    /**
     * Starts right away below API 23 or when hasLocationPermissions passes. Otherwise it requests
     * only the missing entries of getRequiredLocationPermissions under
     * REQUEST_ULTRASONIC_LOCATION. Example: API 34 with fine location granted and the other two
     * denied requests coarse and foreground-service location.
     */
    public final void requestUltraSonicPermissions(Activity act) {
        // Android 6.0以下版本直接启动
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startUltraSonicActivity();
            return;
        }
        
        // 如果所有权限都已授予，直接启动
        if (hasLocationPermissions(act)) {
            startUltraSonicActivity();
            return;
        }
        
        // 收集需要请求的权限
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : getRequiredLocationPermissions()) {
            if (ContextCompat.checkSelfPermission(act, permission) != 0) {
                permissionsToRequest.add(permission);
            }
        }
        
        // 请求缺失的权限
        if (!permissionsToRequest.isEmpty()) {
            PermissionRequester.requestPermissions(act, 
                permissionsToRequest.toArray(new String[0]), 
                REQUEST_ULTRASONIC_LOCATION);
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case except the ultrasonic one looks only at grantResults[0], the first permission
        // in its request, and does nothing on an empty or denied result.
        switch (requestCode) {
            case REQUEST_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // From API 29 a granted location result clears the SharedStateManager map and
                    // runs a BackgroundTask before the list refresh is posted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        CountDownLatch latch = new CountDownLatch(1);
                        SharedStateManager sharedStateManager = SharedStateManager.getInstance();
                        Map<String,String> setMap = sharedStateManager.getState();
                        setMap.clear();
                        latch.countDown();
                        try {latch.await();}
                        catch (InterruptedException e) {e.printStackTrace();}
                        BackgroundTask backgroundTask = new BackgroundTask();
                        backgroundTask.execute();
                    }
                    Message message = Message.obtain();
                    message.what = FindDeviceFragment.MSG_REFRESH_STATE;
                    handler.sendMessage(message);
                }
                break;
            case REQUEST_LOCATION_SERVICE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The granted foreground-service location result opens the same settings
                    // screen as the side-bar tap: SettingActivity, or SimpleFirstSettingActivity
                    // in the simple editions.
                    if (!DeviceTypes.isSimpleEdition() && !DeviceTypes.isSimpleLiteEdition()) {startActivity(new Intent(getActivity(), SettingActivity.class));}
                    else {startActivity(new Intent(getActivity(), SimpleFirstSettingActivity.class));}
                }
                break;
            case REQUEST_ULTRASONIC_LOCATION:
                // Checks again with hasLocationPermissions instead of one grant result, because
                // this request may hold two or three permissions and coarse or fine location alone
                // can be enough.
                if (getActivity() != null && hasLocationPermissions(getActivity())) {startUltraSonicActivity();}
                break;
            case REQUEST_RECORD_AUDIO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {startActivity(new Intent(context, UltraSonicReadActivity.class));}
                break;
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first right after onStart, so discovery is stopped
        // and started again here and the list is cleared. The mobile-data warning is queued 1500
        // ms later and the network label is refreshed. When connectionMode is "3", one more
        // MSG_REFRESH_STATE is queued first, clearing the same data.
        super.onResume();
        Log.d("FindDeviceFragment", "onResume");
        if (DisplayApplication.connectionMode.equals("3")){
            //清空设备列表，对应MSG_REFRESH_STATE
            Message message = Message.obtain();
            message.what = FindDeviceFragment.MSG_REFRESH_STATE;
            handler.sendMessage(message);
        }
        if (deviceSearcher != null) {
            deviceSearcher.setDeviceFinderListener(null);
            deviceSearcher.stop();
            deviceSearcher.setDeviceFinderListener(deviceSearchListener);
            deviceSearcher.start();
        }
        Message message = Message.obtain();
        message.what = FindDeviceFragment.MSG_REFRESH_STATE;
        handler.sendMessage(message);
        //延时检测是否是移动网络
        handler.sendEmptyMessageDelayed(FindDeviceFragment.MSG_CHECK_MOBILE_NETWORK, 1500);
        //更新网络状态显示
        handler.sendEmptyMessage(FindDeviceFragment.MSG_NETWORK_CHANGED);
    }

    // 直接请求定位权限
    public void requestLocationPermissionsDirectly(String permission,Context context,String requestedPermission) {
        // The cast requires an Activity context; the request always uses the whole
        // LOCATION_PERMISSIONS set and REQUEST_LOCATION.
        Activity activity = (Activity) context;
        PermissionRequester.requestPermissions(activity, LOCATION_PERMISSIONS ,REQUEST_LOCATION);
    }
    // 直接请求前台服务定位权限
    public void requestLocationServicePermissionsDirectly(String permission,Context context,String requestedPermission) {
        // Same as requestLocationPermissionsDirectly, for LOCATION_SERVICE_PERMISSIONS under
        // REQUEST_LOCATION_SERVICE.
        Activity activity = (Activity) context;
        PermissionRequester.requestPermissions(activity, LOCATION_SERVICE_PERMISSIONS,REQUEST_LOCATION_SERVICE);
    }

    @Override
    public void onStart() {
        // Pairs with onStop. deviceSearcher is assigned in onCreateView, which runs before
        // onStart.
        super.onStart();
        deviceSearcher.setDeviceFinderListener(deviceSearchListener);
        deviceSearcher.start();
    }

    @Override
    public void onStop() {
        // Detaches the listener before stopping discovery and empties all device data, so
        // returning to the screen starts from an empty list.
        super.onStop();
        Log.d("FindDeviceFragment", "onStop");
        deviceSearcher.setDeviceFinderListener(null);
        deviceSearcher.stop();
        deviceAdapter.clear();
        if (!serverDeviceList.isEmpty()) {serverDeviceList.clear();}
        foundDevices.clear();
    }

    @Override
    public void onClick(View id_text) {
        if (id_text.getId() == R.id.tv_nearby_direct) {
            if (DeviceTypes.isNearbyDirectSupported()) {startActivity(new Intent(context, NearbyDirectActivity.class));}

        } else if (id_text.getId() == R.id.iv_find_device_side_bar){
            // From API 34 the settings screen needs foreground-service location plus coarse or
            // fine location. Without them, three requests are made in a row, and each one asks for
            // the whole LOCATION_SERVICE_PERMISSIONS set if its own permission is missing. Simple
            // editions open SimpleFirstSettingActivity instead of SettingActivity.
            if (Build.VERSION.SDK_INT >= 34){
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE_LOCATION) == 0
                        && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == 0 || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == 0)) {
                    if (!DeviceTypes.isSimpleEdition() && !DeviceTypes.isSimpleLiteEdition()) {startActivity(new Intent(getActivity(), SettingActivity.class));}
                    else {startActivity(new Intent(getActivity(), SimpleFirstSettingActivity.class));}
                } else {
                    requestLocationServicePermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                    requestLocationServicePermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                    requestLocationServicePermission(requireActivity(), Manifest.permission.FOREGROUND_SERVICE_LOCATION);
                }
            } else {
                if (!DeviceTypes.isSimpleEdition() && !DeviceTypes.isSimpleLiteEdition()) {startActivity(new Intent(getActivity(), SettingActivity.class));}
                else {startActivity(new Intent(getActivity(), SimpleFirstSettingActivity.class));}
            }
            //关于我们
        } else if (id_text.getId() == R.id.iv_about_us){
            startActivity(new Intent(getActivity(), AboutUsActivity.class));

        } else if (id_text.getId() == R.id.tv_wifi_name2 || id_text.getId() == R.id.tv_search_default_three_step){
            // When the label shows an unreadable SSID, location permissions are requested.
            // Otherwise the tap opens the system Wi-Fi settings and clears the list for a fresh
            // round.
            if (wifiNameText.getText().toString().contains("unknown id") || wifiNameText.getText().toString().contains("<unknown ssid>")) {
                requestLocationPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                requestLocationPermission(requireActivity(), Manifest.permission.ACCESS_WIFI_STATE);
                requestLocationPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                requestLocationPermission(requireActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            } else {
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                Message message = Message.obtain();
                message.what = FindDeviceFragment.MSG_REFRESH_STATE;
                handler.sendMessage(message);
            }

        } else if (id_text.getId() == R.id.cv_connect_help){
            startActivity(new Intent(getActivity(), ConnectHelpActivity.class));
            //IP搜设备
        } else if (id_text.getId() == R.id.btn_search_by_ip){
            // Built once and reused; onDestroy nulls the reference.
            if (ipSearchDialog == null){
                ipSearchDialog = new CastDialog(context
                        , context.getString(R.string.custom_dialog_search_ip_edit_title_label_text)
                        , SEARCH_IP_DIALOG_TYPE
                        , context.getString(R.string.custom_dialog_search_ip_edit_content_label_text)
                        , context.getString(R.string.custom_dialog_search_ip_edit_confirm_btn_label_text)
                        , new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if (ipSearchDialog.getIpFieldOne().getText().length() == 0 || ipSearchDialog.getIpFieldTwo().getText().length() == 0
                                || ipSearchDialog.getIpFieldThree().getText().length() == 0 || ipSearchDialog.getIpFieldFour().getText().length() == 0){
                            Toast.makeText(context, R.string.search_by_ip_big_error_label_text, Toast.LENGTH_SHORT).show();
                        } else {
                            String deviceIp = (ipSearchDialog.getIpFieldOne().getText() + "." + ipSearchDialog.getIpFieldTwo().getText()
                                    + "." + ipSearchDialog.getIpFieldThree().getText() + "." + ipSearchDialog.getIpFieldFour().getText());
                            //搜索设备
                            IpProbe ipProbe = new IpProbe();
                            // A name that cannot be resolved only prints the exception, and the
                            // probe is started anyway.
                            try {ipProbe.setTarget(InetAddress.getByName(deviceIp));}
                            catch (UnknownHostException e1) {e1.printStackTrace();}
                            ipProbe.start();
                            ipSearchSucceeded = false;
                            long now = System.currentTimeMillis();
                            Boolean isContinue = true;
                            // Polls the probe for up to 3000 ms inside the click. Reaching the
                            // device reads the name and id that DisplayApplication holds as the
                            // probed values and ends the loop. Timing out stops the probe and
                            // leaves ipSearchSucceeded false.
                            while (isContinue) {
                                if(System.currentTimeMillis()-now >= 3000){
                                    ipProbe.stop();
                                    isContinue = false;
                                }
                                if (ipProbe.isReachable()){
                                    //返回设备名
                                    String deviceName = DisplayApplication.probedDeviceName;
                                    String deviceUp = DisplayApplication.probedDeviceId;
                                    DeviceInfo deviceInfo = new DeviceInfo();
                                    deviceInfo.setIpAddress(deviceIp);
                                    deviceInfo.setDeviceName(deviceName);
                                    //设备id
                                    deviceInfo.setDeviceId(deviceUp);
                                    //判断是否有重复设备
                                    if (!foundDevices.contains(deviceInfo)) {
                                        //判断设备名和设备id是否已存在
                                        for (DeviceInfo knownDevice: foundDevices){
                                            // The probed DeviceInfo is not equal to a found
                                            // device, but a found device with the same name and
                                            // the same id still counts as already present.
                                            if (knownDevice.getDeviceName().equals(deviceInfo.getDeviceName())){
                                                if (knownDevice.getDeviceId().equals(deviceInfo.getDeviceId())){
                                                    ipDeviceExists = true;
                                                }
                                            }
                                        }
                                        // The break leaves the polling loop. Since
                                        // ipSearchSucceeded is true, no failure toast follows, and
                                        // the device is neither added nor announced.
                                        if (ipDeviceExists){
                                            ipDeviceExists = false;
                                            ipSearchSucceeded = true;
                                            ipProbe.stop();
                                            break;
                                        } else {
                                            // Recorded in foundDevices before posting, so later
                                            // discovery reports of an equal device count as
                                            // duplicates. It is then posted the same way
                                            // sendDeviceFoundMessage does.
                                            foundDevices.add(deviceInfo);
                                            ServerDeviceEntity serverDeviceEntity = new ServerDeviceEntity(deviceName,deviceIp,deviceUp);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("ServerDevice", serverDeviceEntity);
                                            //更新搜索状态
                                            ipSearchSucceeded = true;
                                            Toast.makeText(FindDeviceFragment.this.context, R.string.search_by_ip_success_label_text, Toast.LENGTH_SHORT).show();
                                            Toast.makeText(FindDeviceFragment.this.context, getString(R.string.search_by_ip_add_list_label_text) + deviceName, Toast.LENGTH_SHORT).show();
                                            Message message = Message.obtain();
                                            message.what = FindDeviceFragment.MSG_ADD_DEVICE;
                                            message.setData(bundle);
                                            handler.sendMessage(message);
                                        }
                                    }
                                    else {
                                        // An equal device is already listed, so only the success
                                        // toast and the already-listed toast are shown.
                                        ipSearchSucceeded = true;
                                        Toast.makeText(FindDeviceFragment.this.context, R.string.search_by_ip_success_label_text, Toast.LENGTH_SHORT).show();
                                        Toast.makeText(FindDeviceFragment.this.context, getString(R.string.search_by_ip_in_the_list_label_text) + deviceName, Toast.LENGTH_SHORT).show();
                                    }
                                    ipProbe.stop();
                                    isContinue = false;
                                }
                            }
                            // Whatever the result, the four fields are emptied, focus returns to
                            // the first field and the dialog closes, so the next open starts
                            // blank.
                            if (!ipSearchSucceeded){Toast.makeText(context, R.string.search_by_ip_failed_label_text, Toast.LENGTH_SHORT).show();}
                            ipSearchDialog.getIpFieldOne().setText(null);
                            ipSearchDialog.getIpFieldTwo().setText(null);
                            ipSearchDialog.getIpFieldThree().setText(null);
                            ipSearchDialog.getIpFieldFour().setText(null);
                            ipSearchDialog.getIpFieldOne().requestFocus();
                            ipSearchDialog.dismiss();}}}, false);}
            ipSearchDialog.show();

        } else if (id_text.getId() == R.id.btn_search_by_ultra_sonic){
            // Applies the same check as requestUltraSonicPermissions; without an attached Activity
            // nothing happens.
            if (hasLocationPermissions(context)) {
                startUltraSonicActivity();
            } else {
                // 权限缺失，请求权限
                if (getActivity() != null) {
                    requestUltraSonicPermissions(getActivity());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Name and IP are read from the clicked row's text views, not from the adapter. A quick
        // ping success opens FunctionActivity. On failure it still opens when Wi-Fi is connected,
        // disabled, or has an unreadable SSID. The Wi-Fi dialog appears only when Wi-Fi is
        // enabled, not connected, and its SSID is readable.
        if (NetUtils.pingIpAddressQuick((String) ((TextView) view.findViewById(R.id.tv_device_ip)).getText())){
            Log.e("FindDeviceFragment", "onItemClick:ping yes");
            String deviceName = (String) ((TextView) view.findViewById(R.id.tv_device_name)).getText();
            String ip = (String) ((TextView) view.findViewById(R.id.tv_device_ip)).getText();
            Intent intent = new Intent(context, FunctionActivity.class);
            Bundle bundle=new Bundle();
            bundle.putInt("wayCastScreen", 4);
            bundle.putString("deviceName", deviceName);
            bundle.putString("deviceIp", ip);
            bundle.putString("deviceVersion", null);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Log.e("FindDeviceFragment", "onItemClick:ping no");
            if (WifiUtils.isWifiConnected(context) || !WifiUtils.isWifiEnabled(context) || WifiUtils.getSsid(context).equals("unknown id") || WifiUtils.getSsid(context).equals("<unknown ssid>")) {
                String deviceName = (String) ((TextView) view.findViewById(R.id.tv_device_name)).getText();
                String ip = (String) ((TextView) view.findViewById(R.id.tv_device_ip)).getText();
                Intent intent = new Intent(context, FunctionActivity.class);
                Bundle bundle=new Bundle();
                bundle.putInt("wayCastScreen", 4);
                bundle.putString("deviceName", deviceName);
                bundle.putString("deviceIp", ip);
                bundle.putString("deviceVersion", null);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                if (wifiPermissionDialog == null){
                    wifiPermissionDialog = new CastDialog(context
                            , context.getString(R.string.custom_dialog_title_wifi_not_permission_tips_label_text)
                            , ALERT_DIALOG_TYPE
                            , context.getString(R.string.custom_dialog_content_wifi_not_permission_tips_label_text)
                            , context.getString(R.string.custom_dialog_button_confirm_wifi_not_permission_tips_label_text)
                            , new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            wifiPermissionDialog.dismiss();
                            // Dismissing the dialog also clears the list for a fresh round.
                            Message message = Message.obtain();
                            message.what = FindDeviceFragment.MSG_REFRESH_STATE;
                            handler.sendMessage(message);
                        }
                    }, false);
                    wifiPermissionDialog.consumeBackKey();
                    wifiPermissionDialog.setCanceledOnTouchOutside(false);
                }
                wifiPermissionDialog.show();
            }
        }
    }

    /**
     * EventBus needs a subscriber method on a registered object; no bus event asks this screen
     * to do anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent subscriberEvent1){
    }

    /**
     * Returns true when the overlay-permission dialog was shown or the API is below 23, and false
     * when drawing over other apps is already allowed. The confirm button opens the system overlay
     * setting for this package with request code 0. Both buttons null the field, so the next call
     * builds a new dialog.
     */
    private boolean requestOverlayPermission() {
        boolean result = false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //开启权限设置
            if (!Settings.canDrawOverlays(getActivity())) {
                if (overlayPermissionDialog == null){
                    overlayPermissionDialog = new CastDialog(OVERLAY_DIALOG_TYPE, getActivity(), getString(R.string.custom_dialog_request_permission_float_title_label_text)
                            , getString(R.string.custom_dialog_request_permission_float_content_label_text)
                            , new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            overlayPermissionDialog.dismiss();
                            overlayPermissionDialog = null;
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                            startActivityForResult(intent, 0);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            overlayPermissionDialog.dismiss();
                            overlayPermissionDialog = null;
                        }
                    }, getString(R.string.custom_dialog_button_confirm_disconnect_app_label_text), getString(R.string.custom_dialog_button_cancel_disconnect_app_label_text)
                            , false);
                    overlayPermissionDialog.consumeBackKey();
                    overlayPermissionDialog.setCanceledOnTouchOutside(false);
                }
                overlayPermissionDialog.show();
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Runs the system ping command with three probes to a fixed public host and blocks the calling
     * thread until it exits. Exit code 0 gives true, and a failed start or an interrupt gives
     * false.
     */
    public boolean pingBaidu(){
        Runtime runtime = Runtime.getRuntime();
        try {
            Process mIpAddrProcess = runtime.exec("ping -c 3 www.baidu.com");
            int mExitValue = mIpAddrProcess.waitFor();
            Log.i("Avalible", "Process:" + mExitValue);
            return mExitValue == 0;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Opens and at once closes a stream to a fixed public HTTPS address. Success gives true, and a
     * malformed URL or any I/O failure gives false.
     */
    public boolean isBaiduReachable() {
        try {
            URL url  = new URL("https://www.baidu.com");
            url.openStream().close();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs on the Timer thread, so it only posts MSG_OPEN_FIRST_DEVICE, and the handler does the
     * list check and the activity start on its looper.
     */
    private class DelayedMessageTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.what = FindDeviceFragment.MSG_OPEN_FIRST_DEVICE;
            handler.sendMessage(message);
        }
    }

}
