/*
 * Turns a casting code, typed on a custom number keyboard or in a free-text field, into a receiver
 * connection, then opens FunctionActivity with the receiver's address, name and code. Six-digit
 * codes go to a PIN server through ScreenShareController2. startConnect arms a 15-second timeout
 * on the shared handler. The controller's callbacks or connectListener then either launch the
 * activity, show a tips dialog or end in onConnectTimeoutInstance. Eight-digit and letter codes
 * become an IPv4 address through convertPinToIpInstance or parseIpFromPin. The receiver name comes
 * from devices DeviceFinder reported, else a short probe, else a fixed fallback.
 */
package unnamed;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rennovex.andisplay.android.net.DeviceFinder;
import com.rennovex.andisplay.android.net.IConnectListener;
import com.rennovex.andisplay.android.utils.PrefUtils;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.entity.ServerDeviceEntity;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.AboutUsActivity;
import com.rennovex.quickshare.phone.view.activity.ConnectHelpActivity;
import com.rennovex.quickshare.phone.view.activity.FindDeviceActivity;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;
import com.rennovex.quickshare.phone.view.activity.SettingActivity;
import com.rennovex.quickshare.phone.view.activity.SimpleFirstSettingActivity;
import com.rennovex.quickshare.phone.view.customView.CastScreenCodeEditText;
import com.rennovex.quickshare.phone.view.customView.NumberKeyboardLayout;
import com.rennovex.quickshare.phone.view.customView.NumberKeyboardView;
import com.zyp.cardview.YcCardView;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

public class CastScreenCodeFragment extends Fragment implements NumberKeyboardView.IOnKeyboardListener, View.OnClickListener {
    /**
     * startTimeout posts timeoutTask this many milliseconds ahead. Unless onConnected,
     * onPinTipsRequired or onConnectTimeoutInstance cancels it first, the attempt ends through
     * onConnectTimeoutInstance with the over-time toast.
     */
    public static final long CONNECT_TIMEOUT_MS = 15_000L;
    /**
     * Matches six characters that are all letters, or letters and digits with at least one letter.
     * So "ABCDEF" and "AB12CD" match, while "123456" and "ABC12" do not; classifyPinCode tests the
     * digit patterns before this one.
     */
    public static final Pattern SIX_LETTER_PATTERN = Pattern.compile("^[A-Za-z]{6}$|^(?=.*[A-Za-z])[A-Za-z0-9]{6}$");
    public static final Pattern SIX_DIGIT_PATTERN = Pattern.compile("^\\d{6}$");
    /**
     * Eight-digit codes carry a two-digit key and two three-digit fields, which
     * convertPinToIpInstance turns into the last two octets.
     */
    public static final Pattern EIGHT_DIGIT_PATTERN = Pattern.compile("^\\d{8}$");
    public static final int PIN_TYPE_NONE = 0;
    public static final int PIN_TYPE_SIX = 1;
    public static final int PIN_TYPE_EIGHT = 2;
    public static final int PIN_TYPE_MIXED = 3;
    /**
     * Request code for the Wi-Fi permission batch; onRequestPermissionsResult matches it as the
     * literal 1001 and then refreshes the network labels.
     */
    public static final int WIFI_PERMISSION_REQUEST = 1001;
    /**
     * Request code for the location service batch; a grant of its first permission opens the
     * settings screen.
     */
    public static final int SERVICE_PERMISSION_REQUEST = 1010;
    /**
     * Set in onAttach and used without null checks by many methods, so those require the fragment
     * to be attached.
     */
    public Context context;
    /**
     * The code acted on by onConfirmClick and by handler message 1. It is written by
     * onInputComplete, by the six-digit switch restore and by the free-text submit paths.
     */
    public String pinCode;
    public final int defaultMode = 1;
    public ImageView sideBarIcon;
    public ImageView aboutUsIcon;
    public TextView wifiStateText;
    public TextView wifiNameText;
    public YcCardView connectHelpCard;
    /**
     * Static, so the flag raised by onDestroy or onDestroyView is seen by every instance of this
     * fragment.
     */
    public static boolean needsReset = true;
    public static final int STATE_IDLE = 0;
    public static final int STATE_SIX_DIGIT = 1;
    public static final int STATE_EIGHT_DIGIT = 2;
    public static final int STATE_ALT_ONE = 1;
    public static final int STATE_ALT_TWO = 2;
    /**
     * Cache behind getInstance; nothing in this class clears it.
     */
    public static CastScreenCodeFragment odblInstance;
    /**
     * Both views are static and reassigned in every onCreateView, so callbacks and other instances
     * work on the views of the most recently created layout. Several handlers dereference them
     * without a null check.
     */
    public static CastScreenCodeEditText pinEditText;
    public static NumberKeyboardLayout numberKeyboard;
    public RelativeLayout switchLayout;
    public Switch sixOrEightSwitch;
    public Switch mixPinSwitch;
    /**
     * Built on the first tips request and reused afterwards, so it keeps the context and click
     * listener it was created with.
     */
    public CastDialog castDialog;
    public CastDialog secondDialog;
    /**
     * At most one loading dialog is tracked: showWaitingDialog dismisses the old one first, and
     * dismissWaitingDialog sets this back to null.
     */
    public Dialog waitingDialog;
    /**
     * Fetched again in onCreateView, startConnect and onConfirmClick. It is released on a
     * successful PIN connect, and released and set to null in onDestroy.
     */
    public ScreenShareController2 castManager;
    /**
     * Stays null until onInputComplete or the six-digit switch branch sets it. onConfirmClick
     * ignores confirm while it is null.
     */
    public Boolean digitMode;
    /**
     * Copied from pinCode when message 1 reports the PIN server connected, and sent as
     * devicePinCode when onConnected launches the function screen.
     */
    public String pinCodeForConnect;
    public RelativeLayout digitPinLayout;
    public LinearLayout digitSwitchLayout;
    public YcCardView sixMixPinCard;
    public TextView sixMixPinTitle;
    public EditText sixMixPinEdit;
    public Button connectButton;
    /**
     * True from startConnect until success, tips, timeout or failure. onConnected and
     * onPinTipsRequired ignore callbacks while it is false, so an answer arriving after a timeout
     * starts nothing.
     */
    public boolean connecting = false;
    /**
     * Posted on handler by startTimeout and removed by cancelTimeout, so it runs only if the
     * attempt outlives CONNECT_TIMEOUT_MS.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Log.d("CastScreenCodeFragment", "pin connect overall timeout");
            onConnectTimeoutInstance();
        }
    };
    /**
     * Created per view in onCreateView, given its listener and started in onStart, then detached
     * and stopped in onDestroy rather than onStop. Discovery therefore keeps running while the
     * fragment is stopped.
     */
    public DeviceFinder deviceFinder;
    /**
     * Opens pin_code.xml. onCodeSubmit saves six_pin_code and eight_pin_code there, and
     * onCreateView and the six/eight switch read six_pin_code back.
     */
    public SharedPreferences pinPrefs;
    public SharedPreferences.Editor pinPrefsEditor;
    public boolean pendingAutoConnect = false;
    public boolean connected = false;
    /**
     * Receivers reported by deviceFinderListener, searched by IP before any probe to name a
     * receiver; emptied together with foundIps in onDestroyView.
     */
    public List<ServerDeviceEntity> foundDevices = new ArrayList<>();
    /**
     * The DeviceInfo strings already seen, used to drop repeated reports.
     */
    public List<String> foundIps = new ArrayList<>();
    /**
     * Receives the raw connect result from the controller. It sets connected and sends message 1
     * or 2, so the follow-up work runs on the handler's thread.
     */
    public IConnectListener connectListener = new IConnectListener() {
        @Override
        public void onConnectStarted() {
            Log.d("CastScreenCodeFragment", "连接PinCodeServer 开始");
        }

        @Override
        public void onConnectSuccess() {
            Log.d("CastScreenCodeFragment", "连接PinCodeServer 成功");
            connected = true;
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }

        @Override
        public void onConnectFailed(int code) {
            Log.d("CastScreenCodeFragment", "连接PinCodeServer 失败");
            // The failure code is not inspected; any failure goes through message 2 to the timeout
            // path.
            connected = false;
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    };
    /**
     * Scratch values for the submit in progress; each launch path copies them into the bundle and
     * then resets both to null.
     */
    public String deviceIp = null;
    public String deviceName = null;
    @SuppressLint({"HandlerLeak"})
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Probe the target for up to two seconds before falling back to the last known receiver name.
                    IpProbe ipProbe1 = new IpProbe();
                    try {
                        ipProbe1.setTarget(InetAddress.getByName(deviceIp));
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    ipProbe1.start();
                    long t = System.currentTimeMillis();
                    Boolean tag = true;
                    while (tag) {
                        if (System.currentTimeMillis() - t > 2000) {
                            ipProbe1.stop();
                            tag = false;
                        }
                        if (ipProbe1.isReachable()) {
                            connected = true;
                            ipProbe1.stop();
                            break;
                        }
                    }
                    // The name is read from DisplayApplication.probedDeviceName whether or not the
                    // target answered; a reply only adds connected = true.
                    deviceName = DisplayApplication.probedDeviceName;
                    return;
                case 1:
                    // pinCodeForConnect is set before scheduleStop so that onConnected, which
                    // reads it, sends the code that was live when the server connected.
                    pinCodeForConnect = pinCode;
                    castManager.scheduleStop(pinCode);
                    return;
                case 2:
                    // A failed server connect shares the timeout path, so the user sees the same
                    // over-time message.
                    onConnectTimeoutInstance();
                    return;
                case 3:
                    // Same label rules as onCreateView. This message is sent only after the Wi-Fi
                    // permissions are granted, so the network name can appear without reopening
                    // the screen.
                    if (WifiUtils.isWifiConnected(context)) {
                        wifiStateText.setText(R.string.tv_wifi_state);
                        wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + WifiUtils.getSsid(context));
                        return;
                    }
                    Log.d("CastScreenCodeFragment", "notIsWifi");
                    // From API 35, whether Wi-Fi is enabled is not checked. A readable SSID shows
                    // the Wi-Fi label even though isWifiConnected returned false, and an unknown
                    // SSID falls to the hotspot or default text.
                    if (Build.VERSION.SDK_INT >= 35) {
                        if (WifiUtils.getSsid(context).equals("unknown id") || WifiUtils.getSsid(context).equals("<unknown ssid>")) {
                            if (HotspotUtils.isHotspotEnabled(context)) {
                                wifiStateText.setText(getString(R.string.tv_hotspot_status));
                                wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + getString(R.string.tv_hotspot_name));
                                return;
                            }
                            wifiStateText.setText(R.string.tv_default_wifi_state);
                            wifiNameText.setText(R.string.tv_wifi_name);
                            return;
                        }
                        wifiStateText.setText(R.string.tv_wifi_state);
                        wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + WifiUtils.getSsid(context));
                    } else if (!WifiUtils.isWifiEnabled(context) || WifiUtils.getSsid(context).equals("unknown id") || WifiUtils.getSsid(context).equals("<unknown ssid>")) {
                        // Below API 35, Wi-Fi switched off or an unreadable SSID leads here. A
                        // hotspot shows the fixed hotspot name; otherwise the default no-network
                        // strings appear.
                        if (HotspotUtils.isHotspotEnabled(context)) {
                            wifiStateText.setText(getString(R.string.tv_hotspot_status));
                            wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + getString(R.string.tv_hotspot_name));
                            return;
                        }
                        wifiStateText.setText(R.string.tv_default_wifi_state);
                        wifiNameText.setText(R.string.tv_wifi_name);
                    } else {
                        wifiStateText.setText(R.string.tv_wifi_state);
                        wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + WifiUtils.getSsid(context));
                    }
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * From API 30 the batch leaves out ACCESS_BACKGROUND_LOCATION, which older versions receive in
     * the same request; both sets also ask for notifications.
     */
    public String[] wifiPermissions = Build.VERSION.SDK_INT >= 30 ? new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.POST_NOTIFICATIONS"} : new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.POST_NOTIFICATIONS"};
    /**
     * Batch requested by checkServicePermission from the side-bar click on API 34 and later.
     */
    public String[] servicePermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.FOREGROUND_SERVICE_LOCATION"};
    /**
     * Each report is keyed by DeviceInfo.toString(). A new key is added to foundIps, foundDevices
     * and the application-wide DisplayApplication.serverDevices, and a repeat is ignored;
     * onNoNetworkError leaves the lists as they are.
     */
    public DeviceFinder.IDeviceFinderListener deviceFinderListener = new DeviceFinder.IDeviceFinderListener() {
        @Override
        public void onFindDevice(DeviceInfo deviceInfo) {
            new StringBuilder().append("onFindDevice:").append(deviceInfo.toString());
            if (!foundIps.contains(deviceInfo.toString())) {
                foundIps.add(deviceInfo.toString());
                ServerDeviceEntity server = new ServerDeviceEntity(deviceInfo.getDeviceName(), deviceInfo.getIpAddress(), deviceInfo.getDeviceId());
                foundDevices.add(server);
                DisplayApplication.serverDevices.add(server);
            }
        }

        @Override
        public void onNoNetworkError() {
        }
    };

    /**
     * Posts to the parent so the hit rectangle is read after layout, then widens it by pa pixels
     * on every side. A 48-pixel view at (10,10) with pa 100 gets a touch area from (-90,-90) to
     * (158,158). A parent holds one TouchDelegate, so a later call for a sibling in the same
     * parent replaces the earlier one.
     */
    public static void expandTouchArea(final View view, final int pa) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top -= pa;
                rect.bottom += pa;
                rect.left -= pa;
                rect.right += pa;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * Returns plain numbers rather than the PIN_TYPE constants: 1 for six digits, 2 for eight
     * digits, 0 for a six-character letter code, and -1 for null, empty or anything else. "123456"
     * gives 1, "12345678" gives 2, "AB12CD" gives 0 and "1234567" gives -1.
     */
    public static int classifyPinCode(String pinCode) {
        if (pinCode == null || pinCode.isEmpty()) {
            return -1;
        }
        if (SIX_DIGIT_PATTERN.matcher(pinCode).matches()) {
            return 1;
        }
        if (EIGHT_DIGIT_PATTERN.matcher(pinCode).matches()) {
            return 2;
        }
        if (SIX_LETTER_PATTERN.matcher(pinCode).matches()) {
            return 0;
        }
        return -1;
    }

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static CastScreenCodeFragment getInstance() {
        if (odblInstance == null) {
            odblInstance = new CastScreenCodeFragment();
        }
        return odblInstance;
    }

    public static boolean isValidIpv4(String ip) {
        if (ip == null || ip.isEmpty()) {
            return false;
        }
        return ip.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
    }

    public void setPinCode(String code) {
        pinCode = code;
    }

    /**
     * Replaces the controller's listener and does nothing while castManager is null, so it must
     * run after the controller is fetched; startConnect does both each time.
     */
    public final void setupCastListener() {
        if (castManager == null) {
            return;
        }
        castManager.setListener(new PinConnectCallback() {
            @Override
            public void onConnected(String ip, String deviceName, String version) {
                if (!connecting) {
                    return;
                }
                cancelTimeout();
                if (ip.equals("0.0.0.0")) {
                    onConnectTimeoutInstance();
                    return;
                }
                connecting = false;
                connected = false;
                castManager.release();
                Intent functionActivity = new Intent(getActivity(), FunctionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("wayCastScreen", 1);
                bundle.putString("deviceName", deviceName);
                bundle.putString("deviceIp", ip);
                bundle.putString("deviceVersion", version);
                bundle.putBoolean("deviceFromPin", true);
                bundle.putString("devicePinCode", pinCodeForConnect);
                functionActivity.putExtras(bundle);
                startActivity(functionActivity);
                String.valueOf(1);
                String.valueOf(true);
                dismissWaitingDialog();
            }

            @Override
            public void onPinRequestFailed() {
                // Not gated by connecting. onConnectTimeoutInstance shows its toast only if the
                // waiting dialog is still up, so a late call stays quiet.
                Log.d("CastScreenCodeFragment", "onPinRequestFailed");
                onConnectTimeoutInstance();
            }

            @Override
            public void onPinTipsRequired() {
                // Ends the attempt as onConnected does, but shows the tips dialog instead. Its
                // button clears the entered code and hides the keyboard's cancel key; touches
                // outside do not close it.
                if (!connecting) {
                    return;
                }
                cancelTimeout();
                connecting = false;
                connected = false;
                dismissWaitingDialog();
                if (castDialog == null) {
                    castDialog = new CastDialog(context, context.getString(R.string.custom_dialog_title_cast_screen_code_tips_label_text), 2, context.getString(R.string.custom_dialog_content_cast_screen_code_tips_label_text), context.getString(R.string.custom_dialog_button_confirm_cast_screen_code_tips_label_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            castDialog.dismiss();
                            pinEditText.clearCode();
                            numberKeyboard.keyboardView.setShowCancelButton(false);
                        }
                    }, Boolean.valueOf(false));
                    castDialog.consumeBackKey();
                    castDialog.setCanceledOnTouchOutside(false);
                }
                castDialog.show();
            }
        });
    }

    public final void showWaitingDialog() {
        // Returns without a dialog when the fragment has no activity or context, which is why
        // callers test waitingDialog for null afterwards. An error while dismissing the old dialog
        // is swallowed so a new one is still created. Back can cancel the new dialog; a touch
        // outside cannot.
        if (getActivity() == null) {
            return;
        }
        if (context == null) {
            return;
        }
        if (waitingDialog != null) {
            try {
                if (waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
            } catch (Exception e) {
            }
            waitingDialog = null;
        }
        waitingDialog = DialogFactory.showLoadingDialog(getActivity(), context.getString(R.string.waiting_dialog_cast_screen_code_connect_label_text), false, true);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The permission arguments are not used: the whole wifiPermissions set is requested under
     * WIFI_PERMISSION_REQUEST.
     */
    public void requestWifiPermissions(String permission, Context context2, String permission2) {
        PermissionRequester.requestPermissions((Activity) context2, wifiPermissions, WIFI_PERMISSION_REQUEST);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        Log.d("CastScreenCodeFragment", "onActivityCreated");
        super.onActivityCreated(bundle);
    }

    /**
     * The permission arguments are not used: the whole servicePermissions set is requested under
     * SERVICE_PERMISSION_REQUEST.
     */
    public void requestServicePermissions(String permission, Context context2, String permission2) {
        PermissionRequester.requestPermissions((Activity) context2, servicePermissions, SERVICE_PERMISSION_REQUEST);
    }

    /**
     * The field is made focusable in touch mode so requestFocus can take focus on a touch device;
     * showSoftInput then opens the keyboard for it.
     */
    public final void focusAndShowKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, 0);
    }

    public final void startTimeout() {
        // Removing first keeps a single timer: starting at 0 s and again at 5 s gives one timeout
        // at 20 s, not two.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, CONNECT_TIMEOUT_MS);
    }

    @Override
    public void onAttach(@NonNull Context context2) {
        super.onAttach(context2);
        // Every later use of context depends on this assignment.
        context = context2;
    }

    /**
     * The manager is fetched again and the listener attached, since onConnected and onDestroy
     * release the manager and a new one then hears the PIN server's answers. The connection goes
     * to the stored cast address and port, not to an address taken from the PIN.
     */
    public final void startConnect() {
        // The flag and the timer come before connect, so a callback that arrives during connect is
        // accepted and the 15-second window covers the whole exchange.
        connecting = true;
        startTimeout();
        castManager = ScreenShareController2.getInstance(getActivity());
        setupCastListener();
        if (castManager != null) {
            castManager.connect(PrefUtils.getCastIp(), PrefUtils.getCastPort(), connectListener);
        }
    }

    public final void refreshCastCode() {
        pinEditText.getCastScreenCode();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("WrongConstant")
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate;
        // Orientation 2 is the platform's landscape value, which gets the horizontal layout; the
        // lookups below expect the same view IDs in both layouts.
        if (getResources().getConfiguration().orientation == 2) {
            inflate = layoutInflater.inflate(R.layout.fragment_cast_screen_code_horizontal, viewGroup, false);
        } else {
            inflate = layoutInflater.inflate(R.layout.fragment_cast_screen_code, viewGroup, false);
        }
        // The config is initialised with the application context before the controller is fetched.
        AppConfig.getInstance().init(getActivity().getApplicationContext());
        castManager = ScreenShareController2.getInstance(getActivity());
        // A finder from an earlier view is detached and stopped before it is replaced, so it stops
        // feeding this fragment's lists.
        if (deviceFinder != null) {
            deviceFinder.setDeviceFinderListener(null);
            deviceFinder.stop();
        }
        deviceFinder = new DeviceFinder(context);
        sideBarIcon = (ImageView) inflate.findViewById(R.id.iv_cast_screen_code_side_bar);
        expandTouchArea(sideBarIcon, 100);
        sideBarIcon.setOnClickListener(this);
        aboutUsIcon = (ImageView) inflate.findViewById(R.id.iv_about_us);
        expandTouchArea(aboutUsIcon, 100);
        aboutUsIcon.setOnClickListener(this);
        // The about icon is shown and clickable only for variant A.
        if (!DeviceTypes.isVariantA()) {
            aboutUsIcon.setVisibility(View.GONE);
            aboutUsIcon.setEnabled(false);
        } else {
            aboutUsIcon.setVisibility(View.VISIBLE);
            aboutUsIcon.setEnabled(true);
        }
        if (!DeviceTypes.isVariantA() && !DeviceTypes.isVariantB() && !DeviceTypes.isVariantC()) {
            DeviceTypes.isVariantD();
        }
        wifiStateText = (TextView) inflate.findViewById(R.id.tv_wifi_state);
        wifiNameText = (TextView) inflate.findViewById(R.id.tv_wifi_name);
        wifiNameText.setOnClickListener(this);
        // Same label rules as handler message 3, which repeats them after a permission grant.
        if (WifiUtils.isWifiConnected(context)) {
            wifiStateText.setText(R.string.tv_wifi_state);
            wifiNameText.setText(context.getString(R.string.tv_wifi_name_temp) + WifiUtils.getSsid(context));
        } else {
            Log.e("CastScreenCodeFragment", "notIsWifi");
            if (Build.VERSION.SDK_INT >= 35) {
                if (WifiUtils.getSsid(context).equals("unknown id") || WifiUtils.getSsid(context).equals("<unknown ssid>")) {
                    if (HotspotUtils.isHotspotEnabled(context)) {
                        wifiStateText.setText(getString(R.string.tv_hotspot_status));
                        wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + getString(R.string.tv_hotspot_name));
                    } else {
                        wifiStateText.setText(R.string.tv_default_wifi_state);
                        wifiNameText.setText(R.string.tv_wifi_name);
                    }
                } else {
                    wifiStateText.setText(R.string.tv_wifi_state);
                    wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + WifiUtils.getSsid(context));
                }
            } else if (!WifiUtils.isWifiEnabled(context) || WifiUtils.getSsid(context).equals("unknown id") || WifiUtils.getSsid(context).equals("<unknown ssid>")) {
                if (HotspotUtils.isHotspotEnabled(context)) {
                    wifiStateText.setText(getString(R.string.tv_hotspot_status));
                    wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + getString(R.string.tv_hotspot_name));
                } else {
                    wifiStateText.setText(R.string.tv_default_wifi_state);
                    wifiNameText.setText(R.string.tv_wifi_name);
                }
            } else {
                wifiStateText.setText(R.string.tv_wifi_state);
                wifiNameText.setText(getString(R.string.tv_wifi_name_temp) + WifiUtils.getSsid(context));
            }
        }
        connectHelpCard = (YcCardView) inflate.findViewById(R.id.cv_connect_help);
        connectHelpCard.setOnClickListener(this);
        pinEditText = (CastScreenCodeEditText) inflate.findViewById(R.id.et_cast_screen_code);
        // The saved six-digit code is split into one-character strings in
        // FindDeviceActivity.recentNames, so "123456" becomes ["1","2","3","4","5","6"]. With
        // nothing saved, the list ends up empty. The six/eight switch restores these into the code
        // view.
        pinPrefs = getActivity().getSharedPreferences("pin_code.xml", 32768);
        char[] six_pin_code = pinPrefs.getString("six_pin_code", "").toCharArray();
        if (!FindDeviceActivity.recentNames.isEmpty()) {
            FindDeviceActivity.recentNames.clear();
        }
        for (int i = 0; i < six_pin_code.length; i++) {
            FindDeviceActivity.recentNames.add(String.valueOf(six_pin_code[i]));
        }
        pinEditText.setOnInputListener(new CastScreenCodeEditText.InputListener() {
            @Override
            public void onInputComplete(boolean eight, String pin) {
                // A full code enables the cancel key and stores the mode and the code, so
                // onConfirmClick can act on them.
                numberKeyboard.keyboardView.setShowCancelButton(true);
                setDigitMode(eight);
                setPinCode(pin);
            }

            @Override
            @SuppressLint("WrongConstant")
            public void onCodeSubmit(boolean eight, String pin) {
                new StringBuilder().append("投屏码：").append(pin);
                // eight is true for an eight-digit code, which is resolved to an address here;
                // otherwise the code goes to the PIN server through startConnect.
                showWaitingDialog();
                if (eight) {
                    // Wi-Fi is needed because the code holds only the last two octets; the first
                    // two come from the phone's own address.
                    if (!WifiUtils.isWifiConnected(context)) {
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                            pinEditText.clearCode();
                            numberKeyboard.keyboardView.setShowCancelButton(false);
                        }
                        Toast.makeText(context, R.string.custom_dialog_content_wifi_no_connected_label_text, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The code is saved before conversion, so a code that later fails conversion
                    // is still stored.
                    pinPrefs = getActivity().getSharedPreferences("pin_code.xml", 32768);
                    pinPrefsEditor = pinPrefs.edit();
                    pinPrefsEditor.putString("eight_pin_code", pin);
                    pinPrefsEditor.commit();
                    // Null means the phone has no local address or the result failed isValidIpv4.
                    deviceIp = convertPinToIpInstance(pin);
                    if (deviceIp == null) {
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                        Toast.makeText(context, R.string.ip_check_error_label_text, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The name is looked up in this order: a receiver DeviceFinder reported with
                    // this address, then a probe of up to 200 ms, then the fixed name "Receiver".
                    deviceName = null;
                    for (int i = 0; i < foundDevices.size(); i++) {
                        if (deviceIp.equals(foundDevices.get(i).getIpAddress())) {
                            deviceName = foundDevices.get(i).getDeviceName();
                            break;
                        }
                    }
                    if (deviceName == null) {
                        // The probe loops on this thread until the target answers or 200 ms pass;
                        // either way, the name is then read from
                        // DisplayApplication.probedDeviceName.
                        IpProbe ipProbe2 = new IpProbe();
                        try {
                            ipProbe2.setTarget(InetAddress.getByName(deviceIp));
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        ipProbe2.start();
                        long t2 = System.currentTimeMillis();
                        Boolean tag2 = true;
                        while (tag2) {
                            if (System.currentTimeMillis() - t2 > 200) {
                                ipProbe2.stop();
                                tag2 = false;
                            }
                            if (ipProbe2.isReachable()) {
                                connected = true;
                                ipProbe2.stop();
                                break;
                            }
                        }
                        deviceName = DisplayApplication.probedDeviceName;
                    }
                    if (deviceName == null) {
                        deviceName = "Receiver";
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                    }
                    Intent functionActivity = new Intent(context, FunctionActivity.class);
                    Bundle bundle = new Bundle();
                    // wayCastScreen 2 marks a launch to an address decoded from the code; the
                    // PIN-server launch in onConnected uses 1.
                    bundle.putInt("wayCastScreen", 2);
                    Log.e("CastScreenCodeFragment", "deviceIp:" + deviceIp);
                    bundle.putString("deviceIp", deviceIp);
                    bundle.putString("deviceName", deviceName);
                    // Cleared once copied, so the next submit does not inherit this receiver.
                    deviceIp = null;
                    deviceName = null;
                    bundle.putBoolean("deviceFromPin", true);
                    bundle.putString("devicePinCode", pin);
                    functionActivity.putExtras(bundle);
                    startActivity(functionActivity);
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    return;
                }
                // Six-digit path: the same Wi-Fi check, then the code is saved as six_pin_code and
                // startConnect begins the server exchange. Its result arrives through
                // connectListener and the controller's listener.
                if (!WifiUtils.isWifiConnected(context)) {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                        pinEditText.clearCode();
                        numberKeyboard.keyboardView.setShowCancelButton(false);
                    }
                    Toast.makeText(context, R.string.custom_dialog_content_wifi_no_connected_label_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                pinPrefs = getActivity().getSharedPreferences("pin_code.xml", 32768);
                pinPrefsEditor = pinPrefs.edit();
                pinPrefsEditor.putString("six_pin_code", pin);
                pinPrefsEditor.commit();
                startConnect();
            }

            @Override
            public void onInputIncomplete() {
            }
        });
        // llEight is the row inside the code view; llEt7 and llEt8 are the seventh and eighth
        // cells, which the six/eight switch adds to it or takes out of it.
        LinearLayout llEight = (LinearLayout) pinEditText.findViewById(R.id.ll_code);
        LinearLayout llEt7 = (LinearLayout) inflate.findViewById(R.id.ll_et_7);
        LinearLayout llEt8 = (LinearLayout) inflate.findViewById(R.id.ll_et_8);
        llEight.requestLayout();
        switchLayout = (RelativeLayout) inflate.findViewById(R.id.rl_cast_screen_code_switch);
        sixOrEightSwitch = (Switch) inflate.findViewById(R.id.switch_six_or_eight);
        // Checked means eight digits. Turning it on saves the entered digits into recentNames,
        // clears the view, appends cells 7 and 8 and restores any digits kept in selectedNames.
        // Turning it off saves the entered digits into selectedNames, removes the two cells and
        // restores recentNames; which branch runs depends on whether a six-digit code was saved.
        sixOrEightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (z) {
                    FindDeviceActivity.recentNames = new ArrayList<>();
                    if (!pinEditText.codes.isEmpty()) {
                        FindDeviceActivity.recentNames.addAll(pinEditText.codes);
                        String.valueOf(FindDeviceActivity.recentNames);
                    }
                    pinEditText.setChecked(z);
                    pinEditText.clearCode();
                    numberKeyboard.keyboardView.setShowCancelButton(false);
                    new StringBuilder().append("swith打开").append(z);
                    llEight.addView(llEt7);
                    llEight.addView(llEt8);
                    llEight.requestLayout();
                    if (!FindDeviceActivity.selectedNames.isEmpty()) {
                        pinEditText.setCodes(FindDeviceActivity.selectedNames, z);
                    }
                } else if (!pinPrefs.getString("six_pin_code", "").equals("")) {
                    FindDeviceActivity.selectedNames = new ArrayList<>();
                    if (!pinEditText.codes.isEmpty()) {
                        FindDeviceActivity.selectedNames.addAll(pinEditText.codes);
                        String.valueOf(FindDeviceActivity.selectedNames);
                    }
                    pinEditText.setChecked(z);
                    pinEditText.clearCode();
                    numberKeyboard.keyboardView.setShowCancelButton(true);
                    new StringBuilder().append("swith关闭").append(z);
                    llEight.removeView(llEt7);
                    llEight.removeView(llEt8);
                    llEight.requestLayout();
                    // For example, with "123456" stored and recentNames ["1","2","3","4","5","6"],
                    // the digits go back into the view and "123456" becomes pinCode; a shorter
                    // list is only set back.
                    if (FindDeviceActivity.recentNames.size() == 6) {
                        pinEditText.setCodes(FindDeviceActivity.recentNames, false);
                        setDigitMode(false);
                        setPinCode(pinPrefs.getString("six_pin_code", ""));
                    } else if (!FindDeviceActivity.recentNames.isEmpty()) {
                        pinEditText.setCodes(FindDeviceActivity.recentNames, z);
                    }
                } else {
                    // Without a saved code the same swap happens, but the cells leave through
                    // removeViewInLayout and the cancel key stays hidden.
                    FindDeviceActivity.selectedNames = new ArrayList<>();
                    if (!pinEditText.codes.isEmpty()) {
                        FindDeviceActivity.selectedNames.addAll(pinEditText.codes);
                        String.valueOf(FindDeviceActivity.selectedNames);
                    }
                    pinEditText.setChecked(z);
                    pinEditText.clearCode();
                    numberKeyboard.keyboardView.setShowCancelButton(false);
                    new StringBuilder().append("swith关闭").append(z);
                    llEight.removeViewInLayout(llEt7);
                    llEight.removeViewInLayout(llEt8);
                    llEight.requestLayout();
                    if (!FindDeviceActivity.recentNames.isEmpty()) {
                        pinEditText.setCodes(FindDeviceActivity.recentNames, z);
                    }
                }
            }
        });
        mixPinSwitch = (Switch) inflate.findViewById(R.id.switch_mix_pin_code_or_number_pin_code);
        // Checked shows the free-text card and hides both the digit code area and its switch row;
        // unchecked reverses this.
        mixPinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (z) {
                    sixMixPinCard.setVisibility(View.VISIBLE);
                    digitPinLayout.setVisibility(View.GONE);
                    digitSwitchLayout.setVisibility(View.GONE);
                    return;
                }
                sixMixPinCard.setVisibility(View.GONE);
                digitPinLayout.setVisibility(View.VISIBLE);
                digitSwitchLayout.setVisibility(View.VISIBLE);
            }
        });
        // Keyboard setup is skipped when the layout has no keyboard view. The cancel key starts
        // hidden until a full code is entered.
        numberKeyboard = (NumberKeyboardLayout) inflate.findViewById(R.id.number_keyboard);
        if (numberKeyboard != null) {
            numberKeyboard.keyboardView.setShowCancelButton(false);
            numberKeyboard.setIOnKeyboardListener(this);
        }
        // Attaches the callbacks to the controller fetched above.
        setupCastListener();
        digitPinLayout = (RelativeLayout) inflate.findViewById(R.id.rl_digit_pin_code);
        digitSwitchLayout = (LinearLayout) inflate.findViewById(R.id.ll_digit_pin_code_switch);
        sixMixPinCard = (YcCardView) inflate.findViewById(R.id.cv_six_mix_pin_code);
        sixMixPinTitle = (TextView) inflate.findViewById(R.id.tv_six_mix_pin_code);
        sixMixPinEdit = (EditText) inflate.findViewById(R.id.et_six_mix_pin_code);
        // Variants A and D get their own title and hint and lose the six/eight switch row.
        if (DeviceTypes.isVariantA() || DeviceTypes.isVariantD()) {
            sixMixPinTitle.setText(R.string.new_2_pincode_title_label_text);
            sixMixPinEdit.setHint(R.string.new_2_pincode_edittext_label_text);
            switchLayout.setVisibility(View.GONE);
        }
        // The hint is cleared while the field has focus. On losing focus the generic hint is set,
        // replacing any variant A/D hint from above.
        sixMixPinEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    sixMixPinEdit.setHint("");
                    focusAndShowKeyboard(sixMixPinEdit);
                    return;
                }
                sixMixPinEdit.setHint(R.string.six_mix_pin_code_editext_hint_label_text);
            }
        });
        // The Done key submits through onPinEditorAction; the button below submits through the
        // same onPinSubmit.
        sixMixPinEdit.setOnEditorActionListener((v, actionId, event) -> onPinEditorAction(v, actionId, event));
        connectButton = (Button) inflate.findViewById(R.id.btn_six_mix_pin_code_connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPinSubmit();
            }
        });
        return inflate;
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled and the code cleared first. The controller's pending stop is then
        // cancelled, its listener cleared and the controller released before the reference is
        // dropped. Last, the dialog is dismissed, the finder stopped, and
        // removeCallbacksAndMessages(null) drops every queued message and runnable on handler.
        Log.d("CastScreenCodeFragment", "onDestroy");
        super.onDestroy();
        needsReset = true;
        cancelTimeout();
        pinEditText.clearCode();
        if (castManager != null) {
            castManager.cancelPendingStop();
            castManager.clearListener();
            castManager.release();
            castManager = null;
        }
        if (waitingDialog != null) {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            waitingDialog = null;
        }
        deviceFinder.setDeviceFinderListener(null);
        deviceFinder.stop();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        // Only view-bound state is reset here (the timer, the dialog and the discovered
        // receivers); the controller and the finder live until onDestroy.
        Log.d("CastScreenCodeFragment", "onDestroyView");
        super.onDestroyView();
        needsReset = true;
        cancelTimeout();
        if (waitingDialog != null) {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            waitingDialog = null;
        }
        foundDevices.clear();
        foundIps.clear();
    }

    @Override
    public void onDetach() {
        Log.d("CastScreenCodeFragment", "onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("CastScreenCodeFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onDeleteClick() {
        // The cancel key is hidden only when exactly one entry was removed: three entries left at
        // two hide it. If the list was empty and stays at zero, 0 differs from -1 and the key is
        // untouched.
        int len = pinEditText.codes.size();
        pinEditText.deleteLast();
        if (pinEditText.codes.size() == len - 1) {
            numberKeyboard.keyboardView.setShowCancelButton(false);
        }
    }

    @Override
    public void onConfirmClick() {
        // Returns until a full code has set digitMode. Unlike onCodeSubmit, this writes nothing to
        // pin_code.xml; true follows the eight-digit address path and false the PIN-server path.
        if (digitMode == null) {
            return;
        }
        showWaitingDialog();
        if (digitMode.booleanValue()) {
            if (!WifiUtils.isWifiConnected(context)) {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                    pinEditText.clearCode();
                    numberKeyboard.keyboardView.setShowCancelButton(false);
                }
                Toast.makeText(context, R.string.custom_dialog_content_wifi_no_connected_label_text, Toast.LENGTH_SHORT).show();
                return;
            }
            // pinCode must hold eight digits here, as convertPinToIpInstance reads the fixed
            // positions 0 to 7.
            deviceIp = convertPinToIpInstance(pinCode);
            if (deviceIp == null) {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                Toast.makeText(context, R.string.ip_check_error_label_text, Toast.LENGTH_LONG).show();
                return;
            }
            deviceName = null;
            for (int i = 0; i < foundDevices.size(); i++) {
                if (deviceIp.equals(foundDevices.get(i).getIpAddress())) {
                    deviceName = foundDevices.get(i).getDeviceName();
                    break;
                }
            }
            if (deviceName == null) {
                IpProbe ipProbe3 = new IpProbe();
                try {
                    ipProbe3.setTarget(InetAddress.getByName(deviceIp));
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                ipProbe3.start();
                long t3 = System.currentTimeMillis();
                Boolean tag3 = true;
                while (tag3) {
                    if (System.currentTimeMillis() - t3 > 200) {
                        ipProbe3.stop();
                        tag3 = false;
                    }
                    if (ipProbe3.isReachable()) {
                        connected = true;
                        ipProbe3.stop();
                        break;
                    }
                }
                deviceName = DisplayApplication.probedDeviceName;
            }
            if (deviceName == null) {
                deviceName = "Receiver";
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
            }
            Intent functionActivity = new Intent(context, FunctionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("wayCastScreen", 2);
            bundle.putString("deviceIp", deviceIp);
            bundle.putString("deviceName", deviceName);
            deviceIp = null;
            deviceName = null;
            bundle.putBoolean("deviceFromPin", true);
            bundle.putString("devicePinCode", pinCode);
            functionActivity.putExtras(bundle);
            startActivity(functionActivity);
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            return;
        }
        if (!WifiUtils.isWifiConnected(context)) {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
                pinEditText.clearCode();
                numberKeyboard.keyboardView.setShowCancelButton(false);
            }
            Toast.makeText(context, R.string.custom_dialog_content_wifi_no_connected_label_text, Toast.LENGTH_SHORT).show();
            return;
        }
        // Fetching and attaching here is repeated inside startConnect.
        castManager = ScreenShareController2.getInstance(getActivity());
        setupCastListener();
        startConnect();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int i, @NonNull String[] strArr, @NonNull int[] iArr) {
        // Only the first result is checked, with 0 meaning granted. A Wi-Fi grant on API 29+
        // clears the shared state and starts BackgroundTask before message 3 refreshes the labels.
        // A service grant opens the settings screen that matches the device variant.
        if (i == 1001) {
            if (iArr.length > 0 && iArr[0] == 0) {
                if (Build.VERSION.SDK_INT >= 29) {
                    // The latch is counted down before await, so await returns at once.
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    SharedStateManager.getInstance().getState().clear();
                    countDownLatch.countDown();
                    try {
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    new BackgroundTask().execute(new Void[0]);
                }
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        } else if (i == SERVICE_PERMISSION_REQUEST && iArr.length > 0 && iArr[0] == 0) {
            if (DeviceTypes.isVariantA() || DeviceTypes.isVariantD()) {
                Intent setting = new Intent(getActivity(), SimpleFirstSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("flavorBoolean", false);
                setting.putExtras(bundle);
                startActivity(setting);
                return;
            }
            Intent setting = new Intent(getActivity(), SettingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("flavorBoolean", false);
            setting.putExtras(bundle);
            startActivity(setting);
        }
    }

    @Override
    public void onResume() {
        Log.d("CastScreenCodeFragment", "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d("CastScreenCodeFragment", "onStart");
        super.onStart();
        // Discovery starts each time the fragment starts; onDestroy is where it stops.
        deviceFinder.setDeviceFinderListener(deviceFinderListener);
        deviceFinder.start();
    }

    @Override
    public void onStop() {
        Log.d("CastScreenCodeFragment", "onStop");
        super.onStop();
    }

    @Override
    public void onDigitClick(String digit) {
        new StringBuilder().append("点击的数字为：").append(digit);
        // Digits go straight into the code view, which reports completion through the input
        // listener set in onCreateView.
        pinEditText.addCode(digit);
    }

    // An eight-digit code holds a two-digit key and the last two octets XOR-ed with it;
    // the first two octets come from the phone's own address.
    public final String convertPinToIpInstance(String pinCode2) {
        String str1 = pinCode2.substring(0, 2);
        String str2 = pinCode2.substring(2, 5);
        String str3 = pinCode2.substring(5, 8);
        new StringBuilder().append("prefix:").append(str1).append("na:").append(str2).append("nb:").append(str3);
        int str1Num = Integer.valueOf(str1).intValue();
        int str2Num = Integer.valueOf(str2).intValue();
        int str3Num = Integer.valueOf(str3).intValue();
        // A field whose XOR falls outside 0–255 fails isValidIpv4 below and yields null;
        // "00300000" gives 300 that way.
        int ip3Num = str2Num ^ str1Num;
        int ip4Num = str3Num ^ str1Num;
        new StringBuilder().append("ip3:").append(ip3Num).append("ip4:").append(ip4Num);
        String hostIp = WifiUtils.getLocalIpAddress();
        Log.e("CastScreenCodeFragment", "hostIp=" + hostIp);
        if (hostIp == null) {
            return null;
        }
        // The host address must be dotted IPv4 with at least two parts.
        String[] ipSplit = hostIp.split("\\.");
        String ip1Str = ipSplit[0];
        String ip2Str = ipSplit[1];
        String ip = ip1Str + "." + ip2Str + "." + ip3Num + "." + ip4Num;
        Log.e("CastScreenCodeFragment", "ip1Str:" + ip1Str + " ip2Str:" + ip2Str + " ip3Num:" + ip3Num + " ip4Num:" + ip4Num);
        new StringBuilder().append("ip:").append(ip);
        Log.e("CastScreenCodeFragment", "ip:" + ip);
        if (!isValidIpv4(ip)) {
            return null;
        }
        return ip;
    }

    public final void cancelTimeout() {
        // Removing a task that is not queued has no effect, so any path may call this.
        handler.removeCallbacks(timeoutTask);
    }

    public void checkWifiPermission(Context context2, String permission) {
        // Nothing happens below API 23 or when the permission is already granted. Otherwise both
        // branches request the whole wifiPermissions set, so one tap on the network name can issue
        // up to four requests.
        if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context2, permission) == 0) {
            return;
        }
        Activity activity = (Activity) context2;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            requestWifiPermissions(permission, context2, permission);
        } else {
            PermissionRequester.requestPermissions(activity, wifiPermissions, WIFI_PERMISSION_REQUEST);
        }
    }

    public void checkServicePermission(Context context2, String permission) {
        // Same rules with servicePermissions; the side bar calls it three times.
        if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context2, permission) == 0) {
            return;
        }
        Activity activity = (Activity) context2;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            requestServicePermissions(permission, context2, permission);
        } else {
            PermissionRequester.requestPermissions(activity, servicePermissions, SERVICE_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onCancel() {
        // The keyboard's cancel key empties the entered code.
        pinEditText.clearCode();
    }

    @Override
    public void onClick(View view) {
        // On API 34+ the side bar needs FOREGROUND_SERVICE_LOCATION plus coarse or fine location.
        // If these are missing they are requested, and the settings screen opens from
        // onRequestPermissionsResult. Variants A and D get SimpleFirstSettingActivity and the
        // others SettingActivity, each with flavorBoolean false.
        if (view.getId() == R.id.iv_cast_screen_code_side_bar) {
            if (Build.VERSION.SDK_INT >= 34) {
                if (ContextCompat.checkSelfPermission(context, "android.permission.FOREGROUND_SERVICE_LOCATION") != 0 || (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0 && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0)) {
                    checkServicePermission(getContext(), "android.permission.ACCESS_FINE_LOCATION");
                    checkServicePermission(getContext(), "android.permission.ACCESS_COARSE_LOCATION");
                    checkServicePermission(getContext(), "android.permission.FOREGROUND_SERVICE_LOCATION");
                } else if (DeviceTypes.isVariantA() || DeviceTypes.isVariantD()) {
                    Intent simpleFirstSettingdeActivity = new Intent(getActivity(), SimpleFirstSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("flavorBoolean", false);
                    simpleFirstSettingdeActivity.putExtras(bundle);
                    startActivity(simpleFirstSettingdeActivity);
                } else {
                    Intent settingActivity = new Intent(getActivity(), SettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("flavorBoolean", false);
                    settingActivity.putExtras(bundle);
                    startActivity(settingActivity);
                }
            } else if (DeviceTypes.isVariantA() || DeviceTypes.isVariantD()) {
                Intent simpleFirstSettingdeActivity = new Intent(getActivity(), SimpleFirstSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("flavorBoolean", false);
                simpleFirstSettingdeActivity.putExtras(bundle);
                startActivity(simpleFirstSettingdeActivity);
            } else {
                Intent settingActivity = new Intent(getActivity(), SettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("flavorBoolean", false);
                settingActivity.putExtras(bundle);
                startActivity(settingActivity);
            }
        } else if (view.getId() == R.id.iv_about_us) {
            startActivity(new Intent(getActivity(), AboutUsActivity.class));
        } else if (view.getId() == R.id.cv_connect_help) {
            startActivity(new Intent(getActivity(), ConnectHelpActivity.class));
        } else if (view.getId() == R.id.tv_wifi_name) {
            // An unreadable network name asks for the Wi-Fi permissions; a readable one opens the
            // system Wi-Fi settings.
            if (wifiNameText.getText().toString().contains("unknown id") || wifiNameText.getText().toString().contains("<unknown ssid>")) {
                checkWifiPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION");
                checkWifiPermission(getContext(), "android.permission.ACCESS_WIFI_STATE");
                checkWifiPermission(getContext(), "android.permission.ACCESS_COARSE_LOCATION");
                checkWifiPermission(getContext(), "android.permission.ACCESS_BACKGROUND_LOCATION");
                return;
            }
            startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        }
    }

    public final void dismissWaitingDialog() {
        // Does nothing when no dialog is tracked. Errors from dismiss are swallowed and the
        // reference is cleared, so the next showWaitingDialog builds a new dialog.
        if (waitingDialog == null) {
            return;
        }
        try {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        waitingDialog = null;
    }

    public Boolean getDigitMode() {
        return digitMode;
    }

    public String getPinCode() {
        return pinCode;
    }

    public final void onConnectTimeoutInstance() {
        cancelTimeout();
        connecting = false;
        connected = false;
        if (castManager != null) {
            castManager.cancelPendingStop();
        }
        boolean dialogWasShowing = waitingDialog != null && waitingDialog.isShowing();
        dismissWaitingDialog();
        if (dialogWasShowing) {
            if (pinEditText != null) {
                pinEditText.clearCode();
            }
            if (numberKeyboard != null && numberKeyboard.keyboardView != null) {
                numberKeyboard.keyboardView.setShowCancelButton(false);
            }
            if (context != null) {
                Toast.makeText(context, R.string.waiting_dialog_cast_screen_code_connect_over_time, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void submitPinCode() {
        // Classifies the free-text code. Type 1 goes to startConnect, types 0 and 2 are turned
        // into an address, and anything else ends with the address-error toast.
        showWaitingDialog();
        if (!WifiUtils.isWifiConnected(context)) {
            dismissWaitingDialog();
            pinEditText.clearCode();
            numberKeyboard.keyboardView.setShowCancelButton(false);
            Toast.makeText(context, R.string.custom_dialog_content_wifi_no_connected_label_text, Toast.LENGTH_SHORT).show();
            return;
        }
        pinCode = sixMixPinEdit.getText().toString();
        int pinType = classifyPinCode(pinCode);
        if (pinType == 0) {
            // Letter codes are decoded by parseIpFromPin; eight-digit codes are decoded by
            // convertPinToIpInstance against the phone's own address.
            deviceIp = parseIpFromPin(pinCode);
        } else if (pinType == 1) {
            startConnect();
            return;
        } else if (pinType == 2) {
            deviceIp = convertPinToIpInstance(pinCode);
        } else {
            deviceIp = null;
        }
        if (deviceIp == null) {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            Toast.makeText(context, R.string.ip_check_error_label_text, Toast.LENGTH_LONG).show();
            return;
        }
        // The address must also answer WifiUtils.isReachable with the limit 1000 before the name
        // lookup starts.
        if (!WifiUtils.isReachable(deviceIp, 1000)) {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            Toast.makeText(context, R.string.ip_check_error_label_text, Toast.LENGTH_LONG).show();
            return;
        }
        // Same lookup order as onCodeSubmit: a discovered receiver, then the short probe, then
        // "Receiver".
        deviceName = null;
        for (int i = 0; i < foundDevices.size(); i++) {
            if (deviceIp.equals(foundDevices.get(i).getIpAddress())) {
                deviceName = foundDevices.get(i).getDeviceName();
                break;
            }
        }
        if (deviceName == null) {
            IpProbe ipProbe = new IpProbe();
            try {
                ipProbe.setTarget(InetAddress.getByName(deviceIp));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            ipProbe.start();
            long t = System.currentTimeMillis();
            Boolean tag = true;
            while (tag) {
                if (System.currentTimeMillis() - t > 200) {
                    ipProbe.stop();
                    tag = false;
                }
                if (ipProbe.isReachable()) {
                    connected = true;
                    ipProbe.stop();
                    break;
                }
            }
            deviceName = DisplayApplication.probedDeviceName;
        }
        if (deviceName == null) {
            deviceName = "Receiver";
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
        // On this path the dialog is closed before the function screen starts.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        Intent functionActivity = new Intent(context, FunctionActivity.class);
        Bundle bundle = new Bundle();
        // Type 1 has already returned through startConnect, so every launch from here carries
        // wayCastScreen 2.
        if (pinType == 0) {
            bundle.putInt("wayCastScreen", 2);
        } else if (pinType == 1) {
            bundle.putInt("wayCastScreen", 1);
        } else if (pinType == 2) {
            bundle.putInt("wayCastScreen", 2);
        } else {
            bundle.putInt("wayCastScreen", 2);
        }
        Log.e("CastScreenCodeFragment", "deviceIp:" + deviceIp);
        bundle.putString("deviceIp", deviceIp);
        bundle.putString("deviceName", deviceName);
        deviceIp = null;
        deviceName = null;
        bundle.putBoolean("deviceFromPin", true);
        bundle.putString("devicePinCode", pinCode);
        functionActivity.putExtras(bundle);
        startActivity(functionActivity);
    }

    public final String parseIpFromPin(String pin) {
        // Decoding is left to PinIpParser. isValidIpv4 returns false for null, so a failed parse
        // also gives null.
        PinIpParser parser = new PinIpParser();
        String ip = parser.parse(pin);
        Log.d("CastScreenCodeFragment", "ip:" + ip);
        if (!isValidIpv4(ip)) {
            return null;
        }
        return ip;
    }

    public final boolean onPinEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the Done action is handled: the keyboard is hidden, the code is submitted and true
        // consumes the action. Any other action returns false so default handling runs.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sixMixPinEdit.getWindowToken(), 0);
        onPinSubmit();
        return true;
    }

    public final void onPinSubmit() {
        // Outside variants A and D, the free-text code is treated only as an address code through
        // parseIpFromPin. Variants A and D use submitPinCode, which also accepts six- and
        // eight-digit codes.
        if (!DeviceTypes.isVariantA() && !DeviceTypes.isVariantD()) {
            showWaitingDialog();
            if (!WifiUtils.isWifiConnected(context)) {
                dismissWaitingDialog();
                pinEditText.clearCode();
                numberKeyboard.keyboardView.setShowCancelButton(false);
                Toast.makeText(context, R.string.custom_dialog_content_wifi_no_connected_label_text, Toast.LENGTH_SHORT).show();
                return;
            }
            pinCode = sixMixPinEdit.getText().toString();
            // Any text is passed to parseIpFromPin; unparsable or invalid input ends with the
            // address-error toast.
            deviceIp = parseIpFromPin(pinCode);
            if (deviceIp == null) {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                Toast.makeText(context, R.string.ip_check_error_label_text, Toast.LENGTH_LONG).show();
                return;
            }
            if (!WifiUtils.isReachable(deviceIp, 1000)) {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                Toast.makeText(context, R.string.ip_check_error_label_text, Toast.LENGTH_LONG).show();
                return;
            }
            deviceName = null;
            for (int i = 0; i < foundDevices.size(); i++) {
                if (deviceIp.equals(foundDevices.get(i).getIpAddress())) {
                    deviceName = foundDevices.get(i).getDeviceName();
                    break;
                }
            }
            if (deviceName == null) {
                IpProbe ipProbe = new IpProbe();
                try {
                    ipProbe.setTarget(InetAddress.getByName(deviceIp));
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                ipProbe.start();
                long t = System.currentTimeMillis();
                Boolean tag = true;
                while (tag) {
                    if (System.currentTimeMillis() - t > 200) {
                        ipProbe.stop();
                        tag = false;
                    }
                    if (ipProbe.isReachable()) {
                        connected = true;
                        ipProbe.stop();
                        break;
                    }
                }
                deviceName = DisplayApplication.probedDeviceName;
            }
            if (deviceName == null) {
                deviceName = "Receiver";
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
            }
            Intent functionActivity = new Intent(context, FunctionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("wayCastScreen", 2);
            Log.e("CastScreenCodeFragment", "deviceIp:" + deviceIp);
            bundle.putString("deviceIp", deviceIp);
            bundle.putString("deviceName", deviceName);
            deviceIp = null;
            deviceName = null;
            bundle.putBoolean("deviceFromPin", true);
            bundle.putString("devicePinCode", pinCode);
            functionActivity.putExtras(bundle);
            startActivity(functionActivity);
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            return;
        }
        submitPinCode();
    }

    public void setDigitMode(Boolean digitMode2) {
        // Null puts onConfirmClick back to waiting; true and false pick the eight- and six-digit
        // paths.
        digitMode = digitMode2;
    }
}
