/*
 * Runs the advanced settings screen. The activity builds a centered custom action-bar title and
 * keeps the upgrade progress views, then places a preference fragment that loads each row from the
 * "quicksharesetting" preferences file and from app-wide state in DisplayApplication and
 * PrefUtils. When a row changes, a SharedPreferences listener copies the new value back into those
 * globals and enables or disables dependent rows. The fragment also runs the app upgrade: an Rx
 * version check, a confirm dialog, a download that posts state messages to a handler, and a
 * hand-off to the package installer. Log export and the write-settings request are started through
 * the activity, so their results arrive in its onActivityResult.
 */
package com.rennovex.quickshare.phone.view.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.rennovex.andisplay.android.utils.PrefUtils;
import com.rennovex.libapkupgrade.ApkDownloadListener;
import com.rennovex.libapkupgrade.ApkFileDownloader;
import com.rennovex.libapkupgrade.ApkNewVersionChecker;
import com.rennovex.libapkupgrade.CheckVersionResult;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import unnamed.CastDialog;
import unnamed.CircleProgressDialog;
import unnamed.DeviceTypes;
import unnamed.FileNameUtils;
import unnamed.PreferenceHelper;
import unnamed.LogUtils;

/**
 * Hosts SettingsFragment and receives the results of intents the fragment starts through
 * getActivity(). It also holds pendingLogPath and the upgrade progress views, which the fragment
 * reads and writes directly.
 */
public class SimpleSecondSettingActivity extends BaseActivity {
    /**
     * Its value, 1003, is the same as SettingsFragment.REQUEST_WRITE_SETTINGS_FRAGMENT. The
     * fragment starts its write-settings intent through getActivity(), so that result matches this
     * code in onActivityResult. On API 23+ with RESULT_OK it then calls bindProcessToWifi.
     */
    public static final int REQUEST_WRITE_SETTINGS = 1003;
    /**
     * The fragment's upgrade row uses this code when all-files access is missing on Android 11+.
     * That row calls its own startActivityForResult, not the activity's.
     */
    public static final int REQUEST_ALL_FILES_ACCESS = 1004;
    /**
     * The fragment's export row passes this code to getActivity().startActivityForResult, so the
     * picked document URI comes back to the export branch of onActivityResult.
     */
    public static final int REQUEST_EXPORT_LOG = 1005;
    public static final String PACKAGE_NAME = "com.example.quickshare.phone";
    public SettingsFragment settingsFragment;
    /**
     * Read from the "flavorBoolean" extra in onCreate, or false when the extra is absent, and
     * passed to the fragment's constructor.
     */
    public Boolean flavorEnabled;
    public ActionBar actionBar;
    /**
     * Set by the fragment's export row just before the document picker opens. The export success
     * toast names this file, or LogUtils.getLogFileName() when it is null. onActivityResult clears
     * it after every export result: success, failure or cancel.
     */
    public String pendingLogPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is open, so the device does not sleep during a
        // long upgrade download, for example.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_simple_second_setting);
        ActionBar ab = getSupportActionBar();
        ab.setElevation(0.0f);
        Intent intent = getIntent();
        // A missing extra yields false, so a plain start of this activity builds the fragment with
        // flavorFlag false.
        flavorEnabled = intent.getBooleanExtra("flavorBoolean",false);
        settingsFragment = new SettingsFragment(flavorEnabled,SimpleSecondSettingActivity.this);
        // Commit runs asynchronously. By the time the fragment's onCreatePreferences looks up the
        // upgrade progress views by id, setContentView above has already inflated them.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings, settingsFragment).commit();
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ripple_actionbar_back_btn);
        // The default title is hidden and replaced by the custom LinearLayout built below, which
        // holds the title TextView.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        final TextView tvTitle = new TextView(this);
        tvTitle.setText(R.string.actionbar_title_advanced_setting_label_text);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.BLACK);

        // A long press on the title reveals the share-screen-mode category, which the preference
        // XML may keep hidden. Returning false leaves the long click unconsumed.
        tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                settingsFragment.shareScreenCategory.setVisible(true); // PreferenceCategory：共享模式设置
                return false;
            }
        });

        LinearLayout linearLayout = new LinearLayout(this);
        // -2 is WRAP_CONTENT for both width and height. Attaching the layout once here is what
        // makes getLayoutParams return the ActionBar.LayoutParams that the next line casts.
        actionBar.setCustomView(linearLayout, new ActionBar.LayoutParams(-2, -2));
        final ActionBar.LayoutParams lp= (ActionBar.LayoutParams)linearLayout.getLayoutParams();
        // & binds tighter than |, so this clears only the horizontal gravity bits, keeps any
        // vertical bits, and then adds CENTER_HORIZONTAL. For example, START|CENTER_VERTICAL
        // becomes CENTER_HORIZONTAL|CENTER_VERTICAL.
        lp.gravity = Gravity.CENTER_HORIZONTAL | lp.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK;
        linearLayout.addView(tvTitle);
        // Sets the custom view again with the changed params so the centered gravity takes effect,
        // after the title has been added to the layout.
        actionBar.setCustomView(linearLayout, lp);

        // These are the same views that the fragment finds by id in onCreatePreferences and shows
        // while a download runs.
        downloadProgressBar = (ProgressBar)findViewById(R.id.app_upgrade_progressbar);
        downloadProgressText = (TextView)findViewById(R.id.app_upgrade_progressbar_textview);
    }

    public ProgressBar downloadProgressBar;
    public TextView downloadProgressText;

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen before the default up handling, so up always returns to whatever
        // started this activity.
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Requests a Wi-Fi network and binds the whole process to it when one becomes available. From
     * then on, new sockets go over Wi-Fi even if another network is the system default. It is
     * called only after a successful write-settings result on API 23+.
     */
    private void bindProcessToWifi() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(final Network network) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Clears any earlier binding before binding to the new network. API 23+ uses
                    // bindProcessToNetwork; older releases use the static
                    // setProcessDefaultNetwork.
                    connectivityManager.bindProcessToNetwork(null);
                    connectivityManager.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(null);
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
                // Unregisters inside the first onAvailable, so each request binds at most once and
                // the callback does not fire again for later network changes.
                connectivityManager.unregisterNetworkCallback(this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXPORT_LOG) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                try {
                    // Writes the captured log into the user-chosen URI. Any exception it throws is
                    // shown in the failure toast using its message.
                    LogUtils.exportLog(this, data.getData());
                    String logName = pendingLogPath == null ? LogUtils.getLogFileName() : pendingLogPath;
                    Toast.makeText(this, getString(R.string.toast_export_log_successful_label_text, logName) + "\n" + getString(R.string.toast_catch_log_close_reminder_label_text), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.toast_export_log_failed_label_text, e.getMessage()), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A non-OK result, or a result with no data URI (for example, the user backed out
                // of the picker), counts as cancelled.
                Toast.makeText(this, getString(R.string.toast_export_log_cancelled_label_text), Toast.LENGTH_SHORT).show();
            }
            pendingLogPath = null;
        }
        if(requestCode == REQUEST_WRITE_SETTINGS){
            // The result is acted on only for RESULT_OK on API 23+. Other results leave the
            // process network binding as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (resultCode == RESULT_OK) {
                    bindProcessToWifi();
                }
            }
        }
        if(requestCode == REQUEST_ALL_FILES_ACCESS){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                // The result is only logged. The upgrade check does not start here, so after
                // granting access the user taps the version row again to run it.
                if(Environment.isExternalStorageManager()){
                    Log.d("权限判断--------》", "含有权限");
                }else {
                    // 获取权限失败
                    Log.d("权限判断--------》", "获取权限失败");
                }
            }
        }
    }

    /**
     * Loads each preference row from stored values and DisplayApplication globals, listens for
     * edits, and runs the upgrade, log export/share and permission flows. It reads views and
     * results through the hosting SimpleSecondSettingActivity.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * Equal to the activity's REQUEST_WRITE_SETTINGS (1003). Because the intent is started
         * through getActivity(), the activity's branch for that code handles the result.
         */
        public static final int REQUEST_WRITE_SETTINGS_FRAGMENT = 1003;
        /**
         * Fallbacks and defaults, given as strings to ListPreference and EditTextPreference and as
         * Booleans to the switches. They also serve as fallbacks in the listener's getString and
         * parseInt reads, for example "2" for the share mode and "1080" for the resolution.
         */
        public static final String DEFAULT_SHARE_SCREEN_MODE = "2";
        public static final String DEFAULT_AUDIO_TYPE = "3"; // 共享模式对应的音频类型
        public static final String DEFAULT_CONNECTION_MODE = "2"; // 连接方式
        public static final String DEFAULT_SOLUTION_MODE = "1080"; // 分辨率为1080p
        public static final String DEFAULT_SCREEN_FLAG = "1";
        public static final String DEFAULT_FRAME_RATE = "20"; // 帧率
        public static final String DEFAULT_CAST_MODE = "3";
        public static final String DEFAULT_CAST_IP = "pincode.server.example"; // 默认的投屏网段IP
        public static final String DEFAULT_CAST_PORT = "10022"; // 默认的投屏端口
        public static final String VERSION_LABEL = "Simple 2.2.0(22000)";
        public static final Boolean DEFAULT_TRUE = true;
        public static final Boolean DEFAULT_ANNOTATION_ON = true;
        public static final Boolean DEFAULT_SIGN_ICON_ON = true;
        public static final Boolean DEFAULT_BLUETOOTH_DISCOVERY = true;
        public static final Boolean DEFAULT_FILL_HEIGHT = true;
        public static final Boolean DEFAULT_UPDATE_CHECK = true;
        public static final Boolean DEFAULT_FALSE = false;
        public static final Boolean DEFAULT_CATCH_LOG = DEFAULT_FALSE;
        public EditTextPreference deviceNamePreference;
        public ListPreference shareScreenModePreference; // 共享模式
        public ListPreference audioTypePreference; // 共享模式对应的音频类型
        public ListPreference connectionModePreference;
        public SwitchPreferenceCompat automaticConnectPreference; // 自动连接开关
        public SwitchPreferenceCompat annotationPreference; // 投屏标注开关
        public SwitchPreferenceCompat signIconPreference; // 标注图标开关
        public SwitchPreferenceCompat bluetoothDiscoveryPreference; // 自动蓝牙发现开关
        public SwitchPreferenceCompat fillHeightPreference; // 自适应高度开关
        public SwitchPreferenceCompat updateCheckPreference; // 自动升级检测开关
        public SwitchPreferenceCompat adminPrivilegesPreference; // 管理员权限
        public EditTextPreference crossNetworkIpPreference; // 跨网段投屏IP
        public EditTextPreference crossNetworkPortPreference; // 跨网段投屏端口
        public Preference otherPreference; // 其他
        public Preference volumeRemoteControlPreference; // 音量遥控
        public Preference editOneStepPreference; // 编辑一键投屏
        public Preference writeSettingPreference; // 修改系统设置
        public Preference exportLogPreference; // 导出日志
        public Preference shareLogPreference; // 分享日志
        public Preference nfcSettingPreference; // NFC设置
        public SwitchPreferenceCompat catchLogPreference; // 是否需要捕捉日志
        public SharePreferenceChangeListener preferenceChangeListener = new SharePreferenceChangeListener();
        public SharedPreferences sharedPreferences;
        public PreferenceCategory shareScreenCategory; // PreferenceCategory：共享模式设置
        public CastDialog permissionDialog;
        public CastDialog downloadDialog;
        public CircleProgressDialog downloadProgressDialog;
        public TextView downloadProgressTextView;
        public ProgressBar downloadProgressBarView;
        public Context context;
        public Boolean flavorFlag;
        public PreferenceCategory frameRateCategory; // PreferenceCategory：帧率

        /**
         * Values of Message.what that the download listener posts to downloadHandler. The handler
         * has empty branches for IDLE and STARTED.
         */
        public static final int STATE_IDLE = 0;
        public static final int STATE_STARTED = 1;
        public static final int STATE_PROGRESS = 2;
        public static final int STATE_SUCCESS = 3;
        public static final int STATE_FAILED = 4;
        public ListPreference frameRatePreference; // 帧率
        public ListPreference solutionModePreference; // 分辨率

        /**
         * Stores the flavor flag and the Context that the click handlers use for toasts, LogUtils
         * calls and canWrite checks.
         */
        public SettingsFragment(Boolean flavor, Context context) {
            flavorFlag = flavor;
            this.context = context;
        }

        /**
         * Fragment recreation by the system goes through this public no-argument constructor, so
         * flavorFlag and context are not restored in that case.
         */
        public SettingsFragment() {
        }

        @SuppressLint("HandlerLeak")
        public Handler downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case STATE_IDLE: {

                    } break;
                    case STATE_STARTED: {

                    } break;
                    // msg.obj carries a Double percentage. For example, current 512 of total 2048
                    // gives 25.0, and intValue then shows 25 on the bar and "25%" in the text.
                    // Fractions are truncated, so 99.7 shows 99.
                    case STATE_PROGRESS: {
                        StringBuilder msgBuilder = new StringBuilder(msg.obj.toString());
                        msgBuilder.append("%");
                        double percentage = (double)msg.obj;
                        int progress = new Double(percentage).intValue();
                        // Skips zero, which covers the first chunk and a 0/0 division: NaN
                        // converts to 0 through intValue.
                        if (progress > 0) {
                            downloadProgressBarView.setProgress(progress);
                            downloadProgressTextView.setText(progress + "%");
                        }
                    } break;
                    // The listener posts this message and then calls installApk itself. The dialog
                    // and the inline bar are cleared here, while the installer opens from the
                    // listener.
                    case STATE_SUCCESS: {
                        downloadProgressDialog.dismiss();
                        downloadProgressDialog = null;
                        Toast.makeText(getActivity(), getString(R.string.app_download_success), Toast.LENGTH_SHORT).show();
                        downloadProgressTextView.setVisibility(View.GONE);
                        downloadProgressBarView.setVisibility(View.GONE);
                    } break;
                    case STATE_FAILED: {
                        // The dialog cannot be cancelled, so a failed download closes it here. It is
                        // already gone when an install after success fails.
                        if (downloadProgressDialog != null) {
                            downloadProgressDialog.dismiss();
                            downloadProgressDialog = null;
                        }
                        Toast.makeText(getActivity(), getString(R.string.app_download_failed), Toast.LENGTH_SHORT).show();
                    } break;
                    default: break;
                }
            }
        };

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The progress views belong to the activity's layout, not the preference list, so they
            // are looked up through getActivity().
            downloadProgressTextView = (TextView)getActivity().findViewById(R.id.app_upgrade_progressbar_textview);
            downloadProgressBarView = (ProgressBar)getActivity().findViewById(R.id.app_upgrade_progressbar);
            sharedPreferences = getActivity().getSharedPreferences("quicksharesetting", Context.MODE_PRIVATE);
            PreferenceManager prefManager = getPreferenceManager();
            // The name must be set before setPreferencesFromResource. Otherwise the inflated rows
            // would read and write the default preferences file, not the "quicksharesetting" file
            // this fragment and its listener use.
            prefManager.setSharedPreferencesName("quicksharesetting");
            setPreferencesFromResource(R.xml.simple_second_setting_root_preferences, rootKey);
            deviceNamePreference = (EditTextPreference)findPreference(getString(R.string.key_base_label_text));
            // The shown text comes from PrefUtils, not from the stored preference value.
            // setDefaultValue afterwards changes only the fallback that is used when no value has
            // been persisted yet.
            deviceNamePreference.setText(PrefUtils.getDeviceName());
            deviceNamePreference.setDefaultValue(Build.MODEL);
            deviceNamePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,Object newValue) {
                    // Returning false rejects an empty name: the stored value and the listener
                    // stay untouched, and a toast explains why.
                    if(newValue.equals("")){
                        Toast.makeText(DisplayApplication.appContext,R.string.setting_not_null_label_text,Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;
                }
            });
            shareScreenModePreference = (ListPreference)findPreference(getString(R.string.key_share_screen_mode_label_text));
            // Maps the global mode onto the list. "1", "2" and "3" are copied as they are, and any
            // other value, including a mode not in that set, selects "4".
            if(DisplayApplication.shareScreenMode.equals("1")) { // 应用
                shareScreenModePreference.setValue("1");
            }else if(DisplayApplication.shareScreenMode.equals("2")){
                shareScreenModePreference.setValue("2");
            }else if(DisplayApplication.shareScreenMode.equals("3")){
                shareScreenModePreference.setValue("3");
            }else {
                shareScreenModePreference.setValue("4");
            }
            shareScreenModePreference.setDefaultValue(DEFAULT_SHARE_SCREEN_MODE);


            solutionModePreference = (ListPreference)findPreference(getString(R.string.key_solution_mode_label_text));
            solutionModePreference.setValue(String.valueOf(PrefUtils.getSolutionMode()));
            // Sets the 1080 default only for these device types. Other device types keep the
            // default from the XML.
            if(DeviceTypes.isQuickShare() || DeviceTypes.isQsFreedom() || DeviceTypes.isQsFreedomVariant() || DeviceTypes.isScreenShare()) {
                solutionModePreference.setDefaultValue("1080");
            }

            frameRatePreference = (ListPreference)findPreference(getString(R.string.key_frame_rate_label_text));
            frameRatePreference.setValue(String.valueOf(PrefUtils.getFrameRate()));
            frameRatePreference.setDefaultValue(DEFAULT_FRAME_RATE);

            // Modes "1" and "4" allow resolution only, mode "2" allows resolution and frame rate,
            // and any other mode locks both. The listener's share-mode branch repeats this table,
            // so a change must be made in both places.
            if(DisplayApplication.shareScreenMode.equals("1") || DisplayApplication.shareScreenMode.equals("4")){ //应用
                solutionModePreference.setEnabled(true);
                solutionModePreference.setLayoutResource(R.layout.preference_item_list);
                frameRatePreference.setEnabled(false);
                frameRatePreference.setLayoutResource(R.layout.preference_item_list_unenabled);
            }else if (DisplayApplication.shareScreenMode.equals("2")) {
                solutionModePreference.setEnabled(true);
                solutionModePreference.setLayoutResource(R.layout.preference_item_list);
                frameRatePreference.setEnabled(true);
                frameRatePreference.setLayoutResource(R.layout.preference_item_list);
            }else {
                solutionModePreference.setEnabled(false);
                solutionModePreference.setLayoutResource(R.layout.preference_item_list_unenabled);
                frameRatePreference.setEnabled(false);
                frameRatePreference.setLayoutResource(R.layout.preference_item_list_unenabled);
            }

            audioTypePreference = (ListPreference)findPreference(getString(R.string.key_audio_type_label_text));
            // Audio type has two list values. Anything other than "3" is shown as "1".
            if (DisplayApplication.audioType.equals("3")){ // 系统 或者 应用
                audioTypePreference.setValue("3");
            }else {
                audioTypePreference.setValue("1");
            }

            bluetoothDiscoveryPreference = (SwitchPreferenceCompat)findPreference(getString(R.string.key_auto_blue_tooth_discovery_label_text));
            bluetoothDiscoveryPreference.setChecked(PrefUtils.getAutoBluetoothDiscovery());
            bluetoothDiscoveryPreference.setDefaultValue(DEFAULT_BLUETOOTH_DISCOVERY);

            fillHeightPreference = (SwitchPreferenceCompat)findPreference(getString(R.string.key_fill_height_option_label_text));
            fillHeightPreference.setChecked(PrefUtils.getFillHeightOption());
            fillHeightPreference.setDefaultValue(DEFAULT_FILL_HEIGHT);

            updateCheckPreference = (SwitchPreferenceCompat)findPreference(getString(R.string.key_auto_update_check_label_text));
            updateCheckPreference.setChecked(DisplayApplication.autoUpdateCheck);
            updateCheckPreference.setDefaultValue(DEFAULT_UPDATE_CHECK);

            // The connection-mode row is looked up and shown only for these device types. On other
            // devices connectionModePreference stays null and keeps its XML visibility.
            if(DeviceTypes.isQuickShare() || DeviceTypes.isQsFreedom() || DeviceTypes.isQsFreedomVariant() || DeviceTypes.isScreenShare()){
                connectionModePreference = (ListPreference)findPreference(getString(R.string.key_common_connection_mode_label_text));
                connectionModePreference.setValue(DisplayApplication.connectionMode);
                connectionModePreference.setDefaultValue(DEFAULT_CONNECTION_MODE);
                connectionModePreference.setEnabled(true);
                connectionModePreference.setVisible(true);
            }


            automaticConnectPreference = (SwitchPreferenceCompat)findPreference(getString(R.string.key_automatic_connect_switch_label_text));
            automaticConnectPreference.setChecked(DisplayApplication.autoConnect);
            automaticConnectPreference.setDefaultValue(DEFAULT_TRUE);
            annotationPreference = (SwitchPreferenceCompat)findPreference(getString(R.string.key_projection_annotation_switch_label_text));
            annotationPreference.setChecked(DisplayApplication.projectionAnnotation);
            annotationPreference.setDefaultValue(DEFAULT_ANNOTATION_ON);
            signIconPreference = (SwitchPreferenceCompat)findPreference(getString(R.string.key_projection_sign_icon_switch_label_text));
            signIconPreference.setChecked(DisplayApplication.projectionSignIcon);
            signIconPreference.setDefaultValue(DEFAULT_SIGN_ICON_ON);

            // Looked up by a literal key rather than a string resource. The activity's title
            // long-press makes this category visible.
            shareScreenCategory = (PreferenceCategory)findPreference("setting_item_title_share_screen_mode_label_text");

            if (DeviceTypes.isQuickShare() || DeviceTypes.isQsFreedom() || DeviceTypes.isQsFreedomVariant() || DeviceTypes.isScreenShare()) {
                // Even when found, the admin row is disabled and hidden. Its checked state still
                // mirrors DisplayApplication.adminPrivileges.
                adminPrivilegesPreference = (SwitchPreferenceCompat)findPreference(getString(R.string.key_admin_privileges_label_text));
                adminPrivilegesPreference.setEnabled(false);
                adminPrivilegesPreference.setVisible(false);
                adminPrivilegesPreference.setChecked(DisplayApplication.adminPrivileges);
                adminPrivilegesPreference.setDefaultValue(DEFAULT_FALSE);
            }
            // 来自投屏网段设置
            crossNetworkIpPreference = (EditTextPreference)findPreference(getString(R.string.key_cross_network_segment_ip_label_text));
            crossNetworkIpPreference.setText(PrefUtils.getCastIp());
            crossNetworkIpPreference.setDefaultValue(DEFAULT_CAST_IP);
            // Rejects an empty IP the same way as the device name: it returns false and shows a
            // toast, so the stored IP stays as it was.
            crossNetworkIpPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,Object newValue) {
                    if(newValue.equals("")){
                        Toast.makeText(DisplayApplication.appContext,R.string.setting_not_null_label_text,Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;
                }
            });
            crossNetworkPortPreference = (EditTextPreference)findPreference(getString(R.string.key_cross_network_segment_port_label_text));
            crossNetworkPortPreference.setText(String.valueOf(PrefUtils.getCastPort()));
            crossNetworkPortPreference.setDefaultValue(DEFAULT_CAST_PORT);
            // Handling of the port field is left to PreferenceHelper. The stored value is passed
            // through saveCastPort again when it changes.
            PreferenceHelper.setupPortInput(crossNetworkPortPreference, DisplayApplication.appContext);
            // 其他设置
            otherPreference = findPreference(getString(R.string.key_other_label_text));
            // If the package lookup fails, the stack trace is printed and the summary keeps its
            // XML text.
            try {
                updateVersionPreference();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            otherPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // On Android 11+ without all-files access, the first tap only opens the system
                    // grant screen, because the APK is saved in the public Downloads directory.
                    // Returning false lets the preference handle the click as well.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                        if (!Environment.isExternalStorageManager()) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivityForResult(intent, REQUEST_ALL_FILES_ACCESS);
                        }else {
                            checkNewVersion(); // 检测安装包
                        }
                    }else {
                        checkNewVersion();
                    }
                    return false;
                }
            });
            volumeRemoteControlPreference = findPreference(getString(R.string.key_volume_remote_control_label_text));
            volumeRemoteControlPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the system accessibility settings, where the volume remote control is
                    // enabled.
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(intent);
                    return false;
                }
            });
            // Android 10.0 以上版本才使用音量遥控设置
            int version = Build.VERSION.SDK_INT;
            // The volume remote row is shown only on Android 10 (API 29) and above.
            if (version >= Build.VERSION_CODES.Q) {
                volumeRemoteControlPreference.setEnabled(true);
                volumeRemoteControlPreference.setVisible(true);
            }else {
                volumeRemoteControlPreference.setEnabled(false);
                volumeRemoteControlPreference.setVisible(false);
            }
            editOneStepPreference = findPreference(getString(R.string.key_widget_edit_one_step_label_text));
            editOneStepPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), EditOneStepShareScreenActivity.class);
                    startActivity(intent);
                    return false;
                }
            });
            writeSettingPreference = findPreference(getString(R.string.key_permission_write_setting_label_text));
            writeSettingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    handleWriteSettingsClick();
                    return false;
                }
            });
            // Write-settings permission exists only from API 23, so on older releases the row is
            // hidden and disabled.
            if (version >= Build.VERSION_CODES.M) {
                writeSettingPreference.setEnabled(true);
                writeSettingPreference.setVisible(true);
            }else {
                writeSettingPreference.setEnabled(false);
                writeSettingPreference.setVisible(false);
            }

            frameRateCategory = (PreferenceCategory)findPreference("preference_category_frame_rate");

            catchLogPreference = (SwitchPreferenceCompat)findPreference(getString(R.string.key_catch_log_label_text));
            // The switch reflects DisplayApplication.catchLog, and updateLogPreferenceState below
            // uses the same flag to show or hide the export and share rows.
            catchLogPreference.setChecked(DisplayApplication.catchLog);
            catchLogPreference.setDefaultValue(DEFAULT_CATCH_LOG);

            // 导出日志
            exportLogPreference = findPreference(getString(R.string.key_export_log_label_text));
            if (exportLogPreference != null) {
                exportLogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // With no log file, the tap ends with a toast. Returning true marks the
                        // click as handled.
                        if (LogUtils.findLogFile(context) == null) {
                            Toast.makeText(context, getString(R.string.toast_log_file_not_found_label_text), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        String logName = LogUtils.getLogFileName();
                        // Stores the name on the host so that the later onActivityResult toast can
                        // report which file was exported.
                        if (getActivity() instanceof SimpleSecondSettingActivity) {
                            ((SimpleSecondSettingActivity)getActivity()).pendingLogPath = logName;
                        }
                        // ACTION_CREATE_DOCUMENT lets the user pick a destination and file name.
                        // EXTRA_TITLE suggests the log's own name, and CATEGORY_OPENABLE asks for
                        // a URI that can be opened as a stream.
                        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TITLE, logName);
                        // Started through the activity rather than the fragment, so requestCode
                        // 1005 reaches the activity's export branch unchanged.
                        getActivity().startActivityForResult(intent, REQUEST_EXPORT_LOG);
                        return true;
                    }
                });
            }
            // 分享日志
            shareLogPreference = findPreference(getString(R.string.key_share_log_label_text));
            if (shareLogPreference != null) {
                shareLogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try {
                            // A null file means nothing is available to share, and the tap ends
                            // with a toast. Any exception from building or starting the share
                            // intent lands in the catch block and is shown by its message.
                            File logFile = LogUtils.getShareableLogFile(context);
                            if (logFile == null) {
                                Toast.makeText(context, getString(R.string.toast_log_file_not_found_label_text), Toast.LENGTH_SHORT).show();
                                return true;
                            }
                            Intent intent = LogUtils.createShareIntent(context, logFile);
                            startActivity(intent);
                            Toast.makeText(context, getString(R.string.toast_share_log_successful_label_text) + "\n" + getString(R.string.toast_catch_log_close_reminder_label_text), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(context, getString(R.string.toast_share_log_failed_label_text, e.getMessage()), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });
            }
            // Sets the initial visibility of the export and share rows from the current capture
            // flag.
            updateLogPreferenceState();

            nfcSettingPreference = findPreference(getString(R.string.key_nfc_setting_label_text));
            nfcSettingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), NFCSettingActivity.class);
                    startActivity(intent);
                    return false;
                }
            });


            // The listener stays reachable through the preferenceChangeListener field. This
            // matters because SharedPreferences holds registered listeners only weakly, and an
            // anonymous instance could be collected. Registering the same instance again in
            // onResume does not add a second copy.
            sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        @Override
        public void onPause() {
            super.onPause();
            // While the fragment is paused, edits to the file are not mirrored into globals or
            // toasted.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        /**
         * Each branch reads the newly stored value, copies it into DisplayApplication or
         * PrefUtils, and shows a tip toast. Keys that match no branch are ignored.
         */
        public class SharePreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener{

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Keys are resolved through getString on every call, which needs the fragment to
                // be attached. onPause unregistering the listener keeps calls inside the resumed
                // period.
                String deviceName = getString(R.string.key_base_label_text);
                String connectionMode = getString(R.string.key_common_connection_mode_label_text);
                String automaticConnect = getString(R.string.key_automatic_connect_switch_label_text);
                String annotation = getString(R.string.key_projection_annotation_switch_label_text);
                String signIcon = getString(R.string.key_projection_sign_icon_switch_label_text);

                String shareScreenModeKey = getString(R.string.key_share_screen_mode_label_text);
                String solutionMode = getString(R.string.key_solution_mode_label_text);
                String frameRateKey = getString(R.string.key_frame_rate_label_text);
                String audioTypeKey = getString(R.string.key_audio_type_label_text);

                String bluetoothDiscovery = getString(R.string.key_auto_blue_tooth_discovery_label_text);
                String fillHeightOption = getString(R.string.key_fill_height_option_label_text);
                String autoUpdateCheck = getString(R.string.key_auto_update_check_label_text);
                String adminPrivilages = getString(R.string.key_admin_privileges_label_text);

                String crossNetworkIP = getString(R.string.key_cross_network_segment_ip_label_text);
                String crossNetworkPort = getString(R.string.key_cross_network_segment_port_label_text);

                String other = getString(R.string.key_other_label_text);
                String catchLogKey = getString(R.string.key_catch_log_label_text);

                if(key.equals(deviceName)){
                    // Build.MODEL is used only when the key has no stored value.
                    PrefUtils.setDeviceName(sharedPreferences.getString(getString(R.string.key_base_label_text), Build.MODEL)); // 设置设备显示名称
                    Toast.makeText(getActivity(),getString(R.string.device_name_change_tips_label_text), Toast.LENGTH_SHORT).show();

                }else if(key.equals(connectionMode)) {
                    // The connection mode global is set directly from the list value, with "2"
                    // when the key has no stored value.
                    DisplayApplication.connectionMode = sharedPreferences.getString(getString(R.string.key_common_connection_mode_label_text), "2");
                    Toast.makeText(getActivity(), getString(R.string.common_connection_mode_change_tips_label_text), Toast.LENGTH_SHORT).show();

                }else if(key.equals(automaticConnect)) {
                    // When the key is missing, the read falls back to true. The global then
                    // follows the switch, and the open or close tip is shown.
                    if (sharedPreferences.getBoolean(getString(R.string.key_automatic_connect_switch_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_automatic_connect_switch_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.autoConnect = true;

                        Toast.makeText(getActivity(),getString(R.string.automatic_connect_switch_open_tips_label_text), Toast.LENGTH_SHORT).show();
                    }else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_automatic_connect_switch_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.autoConnect = false;

                        Toast.makeText(getActivity(),getString(R.string.automatic_connect_switch_close_tips_label_text), Toast.LENGTH_SHORT).show();
                    }

                }else if(key.equals(annotation)) {
                    // The annotation switch follows the same pattern: a missing key counts as on,
                    // DisplayApplication.projectionAnnotation follows the switch, and a matching
                    // tip is shown.
                    if (sharedPreferences.getBoolean(getString(R.string.key_projection_annotation_switch_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_projection_annotation_switch_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.projectionAnnotation = true;
                        Toast.makeText(getActivity(),getString(R.string.projection_annotation_switch_open_tips_label_text), Toast.LENGTH_SHORT).show();
                    }else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_projection_annotation_switch_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.projectionAnnotation = false;
                        Toast.makeText(getActivity(),getString(R.string.projection_annotation_switch_close_tips_label_text), Toast.LENGTH_SHORT).show();
                    }

                }else if(key.equals(signIcon)) {
                    // The sign-icon switch is handled the same way, mirrored into
                    // DisplayApplication.projectionSignIcon with a matching tip.
                    if (sharedPreferences.getBoolean(getString(R.string.key_projection_sign_icon_switch_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_projection_sign_icon_switch_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.projectionSignIcon = true;

                        Toast.makeText(getActivity(),getString(R.string.projection_sign_icon_switch_open_tips_label_text), Toast.LENGTH_SHORT).show();
                    }else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_projection_sign_icon_switch_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.projectionSignIcon = false;

                        Toast.makeText(getActivity(),getString(R.string.projection_sign_icon_switch_close_tips_label_text), Toast.LENGTH_SHORT).show();
                    }

                }else if(key.equals(shareScreenModeKey)){
                    // The list value is parsed as an int, so a non-numeric stored value throws
                    // NumberFormatException. For example, "3" sets the global to "3" and disables
                    // both resolution and frame rate, as in the table used at creation.
                    PrefUtils.setShareScreenMode(Integer.parseInt(sharedPreferences.getString(getString(R.string.key_share_screen_mode_label_text), "2")));
                    if(Integer.parseInt(sharedPreferences.getString(getString(R.string.key_share_screen_mode_label_text), "2")) == 1) {
                        DisplayApplication.shareScreenMode = "1";
                        solutionModePreference.setEnabled(true);
                        solutionModePreference.setLayoutResource(R.layout.preference_item_list);
                        frameRatePreference.setEnabled(false);
                        frameRatePreference.setLayoutResource(R.layout.preference_item_list_unenabled);
                        Toast.makeText(getActivity(),getString(R.string.share_screen_mode_change_tips_label_text), Toast.LENGTH_SHORT).show();

                    }else if(Integer.parseInt(sharedPreferences.getString(getString(R.string.key_share_screen_mode_label_text), "2")) == 2){
                        DisplayApplication.shareScreenMode = "2";
                        solutionModePreference.setEnabled(true);
                        solutionModePreference.setLayoutResource(R.layout.preference_item_list);
                        frameRatePreference.setEnabled(true);
                        frameRatePreference.setLayoutResource(R.layout.preference_item_list);
                        Toast.makeText(getActivity(),getString(R.string.share_screen_mode_change_tips_label_text), Toast.LENGTH_SHORT).show();

                    }else if(Integer.parseInt(sharedPreferences.getString(getString(R.string.key_share_screen_mode_label_text), "2")) == 3) {
                        DisplayApplication.shareScreenMode = "3";
                        solutionModePreference.setEnabled(false);
                        solutionModePreference.setLayoutResource(R.layout.preference_item_list_unenabled);
                        frameRatePreference.setEnabled(false);
                        frameRatePreference.setLayoutResource(R.layout.preference_item_list_unenabled);
                        Toast.makeText(getActivity(),getString(R.string.share_screen_mode_change_tips_label_text), Toast.LENGTH_SHORT).show();

                    }else {
                        // Any value other than 1, 2 or 3 falls back to mode "4", which allows
                        // resolution only and shows a different tip.
                        DisplayApplication.shareScreenMode = "4";
                        solutionModePreference.setEnabled(true);
                        solutionModePreference.setLayoutResource(R.layout.preference_item_list);
                        frameRatePreference.setEnabled(false);
                        frameRatePreference.setLayoutResource(R.layout.preference_item_list_unenabled);
                        Toast.makeText(getActivity(),getString(R.string.share_screen_mode_change_tips2_label_text), Toast.LENGTH_SHORT).show();
                    }
                }else if(key.equals(solutionMode)) {
                    Log.d("SettingActivity","调整分辨率为：" + sharedPreferences.getString(getString(R.string.key_solution_mode_label_text), DEFAULT_SOLUTION_MODE));
                    // Stored as an int, so "1080" becomes 1080. The key's fallback is
                    // DEFAULT_SOLUTION_MODE.
                    PrefUtils.setSolutionMode(Integer.parseInt(sharedPreferences.getString(getString(R.string.key_solution_mode_label_text), DEFAULT_SOLUTION_MODE)));
                    Toast.makeText(getActivity(), getString(R.string.solution_mode_change_tips_label_text), Toast.LENGTH_SHORT).show();

                }else if(key.equals(frameRateKey)) {
                    // The frame rate is parsed to an int, with DEFAULT_FRAME_RATE ("20") when the
                    // key has no stored value.
                    PrefUtils.setFrameRate(Integer.parseInt(sharedPreferences.getString(getString(R.string.key_frame_rate_label_text), DEFAULT_FRAME_RATE)));
                    Toast.makeText(getActivity(), getString(R.string.frame_rate_change_tips_label_text), Toast.LENGTH_SHORT).show();

                }else if(key.equals(audioTypeKey)) {
                    if (sharedPreferences.getString(getString(R.string.key_audio_type_label_text),"3").equals("3")) {
                        sharedPreferences.edit().putString(getString(R.string.key_audio_type_label_text), "3");
                        sharedPreferences.edit().commit();
                        // Only "3" keeps type 3. Any other stored string sets the global to "1",
                        // which matches how the list is loaded at creation.
                        DisplayApplication.audioType = "3";

                        Toast.makeText(getActivity(),getString(R.string.audio_type_change_tips_label_text), Toast.LENGTH_SHORT).show();
                    }else {
                        sharedPreferences.edit().putString(getString(R.string.key_audio_type_label_text), "1");
                        sharedPreferences.edit().commit();
                        DisplayApplication.audioType = "1";

                        Toast.makeText(getActivity(),getString(R.string.audio_type_change_tips_label_text), Toast.LENGTH_SHORT).show();
                    }

                }else if(key.equals(bluetoothDiscovery)) {
                    // PrefUtils receives the raw switch value. The toast then chooses the open or
                    // close tip from the same value.
                    PrefUtils.setAutoBlueToothDiscovery(sharedPreferences.getBoolean(getString(R.string.key_auto_blue_tooth_discovery_label_text), true));
                    if (sharedPreferences.getBoolean(getString(R.string.key_auto_blue_tooth_discovery_label_text), true)) {
                        Toast.makeText(getActivity(),getString(R.string.auto_blue_tooth_discovery_open_tips_label_text), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(),getString(R.string.auto_blue_tooth_discovery_close_tips_label_text), Toast.LENGTH_SHORT).show();
                    }

                }else if(key.equals(fillHeightOption)){
                    PrefUtils.setFillHeightOption(sharedPreferences.getBoolean(getString(R.string.key_fill_height_option_label_text), true));
                    if (sharedPreferences.getBoolean(getString(R.string.key_fill_height_option_label_text), true)) {
                        // Besides PrefUtils, DisplayApplication.fillHeightOption is kept in step
                        // so that readers of the global see the change immediately.
                        DisplayApplication.fillHeightOption = true;
                        Toast.makeText(getActivity(),getString(R.string.fill_height_option_open_tips_label_text), Toast.LENGTH_SHORT).show();
                    }else {
                        DisplayApplication.fillHeightOption = false;
                        Toast.makeText(getActivity(),getString(R.string.fill_height_option_close_tips_label_text), Toast.LENGTH_SHORT).show();
                    }
                }else if(key.equals(autoUpdateCheck)) {
                    // 自动升级检测
                    if (sharedPreferences.getBoolean(getString(R.string.key_auto_update_check_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_auto_update_check_label_text), true);
                        sharedPreferences.edit().commit();
                        // A missing key counts as on. DisplayApplication.autoUpdateCheck then
                        // follows the switch, and the matching tip is shown.
                        DisplayApplication.autoUpdateCheck = true;
                        Toast.makeText(getActivity(),getString(R.string.auto_update_check_open_tips_label_text), Toast.LENGTH_SHORT).show();
                    }else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_auto_update_check_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.autoUpdateCheck = false;
                        Toast.makeText(getActivity(),getString(R.string.auto_update_check_close_tips_label_text), Toast.LENGTH_SHORT).show();
                    }
                }else if(key.equals(adminPrivilages)) {
                    // 管理员权限
                    if (sharedPreferences.getBoolean(getString(R.string.key_admin_privileges_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_admin_privileges_label_text), true);
                        sharedPreferences.edit().commit();
                        // A missing key counts as on here as well.
                        // DisplayApplication.adminPrivileges follows the switch.
                        DisplayApplication.adminPrivileges = true;
                        Toast.makeText(getActivity(),getString(R.string.admin_privileges_open_tips_label_text), Toast.LENGTH_SHORT).show();
                    }else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_admin_privileges_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.adminPrivileges = false;
                        Toast.makeText(getActivity(),getString(R.string.admin_privileges_close_tips_label_text), Toast.LENGTH_SHORT).show();
                    }

                }else if(key.equals(crossNetworkIP)) {
                    // The stored IP is passed to PrefUtils, with DEFAULT_CAST_IP when the key has
                    // no stored value.
                    PrefUtils.setCastIp(sharedPreferences.getString(getString(R.string.key_cross_network_segment_ip_label_text), DEFAULT_CAST_IP)); // 跨网段投屏IP
                    Toast.makeText(getActivity(), getString(R.string.cross_network_segment_ip_change_tips_label_text), Toast.LENGTH_SHORT).show();
                }else if(key.equals(crossNetworkPort)) {
                    PreferenceHelper.saveCastPort(sharedPreferences, getString(R.string.key_cross_network_segment_port_label_text));
                    Toast.makeText(getActivity(),getString(R.string.cross_network_segment_port_change_tips_label_text), Toast.LENGTH_SHORT).show();
                }else if(key.equals(other)){ // 版本更新
                    // The version row stores no value of its own, so this branch only shows the
                    // current-version tip.
                    Toast.makeText(getActivity(), getString(R.string.current_version_tips_label_text), Toast.LENGTH_SHORT).show();
                }else if(key.equals(catchLogKey)) {
                    // The flag is set before capture starts or stops, because
                    // updateLogPreferenceState reads DisplayApplication.catchLog to decide
                    // the export and share state.
                    if (sharedPreferences.getBoolean(getString(R.string.key_catch_log_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_catch_log_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.catchLog = true;
                        Toast.makeText(getActivity(),getString(R.string.catch_log_switch_open_tips_label_text), Toast.LENGTH_SHORT).show();
                        // Capture starts only after the flag is true, and the export and share
                        // rows appear right after. Turning the switch off stops capture first and
                        // then hides both rows.
                        LogUtils.startCatchLog(context);
                        updateLogPreferenceState();
                    }else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_catch_log_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.catchLog = false;
                        Toast.makeText(getActivity(),getString(R.string.catch_log_switch_close_tips_label_text), Toast.LENGTH_SHORT).show();
                        LogUtils.stopCatchLog(context);
                        updateLogPreferenceState();
                    }
                }
            }

        }

        /**
         * Export and share follow DisplayApplication.catchLog. A null flag counts as false.
         */
        private void updateLogPreferenceState() {
            // Boolean.TRUE.equals treats both null and false as off, so the rows are hidden until
            // capture is explicitly on.
            boolean enabled = Boolean.TRUE.equals(DisplayApplication.catchLog);
            if (exportLogPreference != null) {
                exportLogPreference.setVisible(enabled);
            }
            if (shareLogPreference != null) {
                shareLogPreference.setVisible(enabled);
            }
        }

        /**
         * On API 23+, if the app cannot yet modify system settings, a confirm dialog explains the
         * request. Otherwise the system write-settings page for this package opens directly, where
         * the grant can be reviewed or revoked. Below API 23 nothing happens.
         */
        private void handleWriteSettingsClick(){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(context)) {
                    // The dialog is built once and reused until a button nulls it, so repeated
                    // taps do not stack dialogs. Both buttons dismiss it and clear the field.
                    if (permissionDialog == null) {
                        (permissionDialog = new CastDialog(0, context, getString(R.string.custom_dialog_request_permission_write_setting_title_label_text),
                                getString(R.string.custom_dialog_request_permission_write_setting_content_label_text),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        permissionDialog.dismiss();
                                        permissionDialog = null;
                                        // The "package:" URI opens the write-settings page for
                                        // this app directly, not the list of all apps.
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                                        getActivity().startActivityForResult(intent, REQUEST_WRITE_SETTINGS_FRAGMENT);
                                    }
                                }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                permissionDialog.dismiss();
                                permissionDialog = null;
                            }
                        },
                                getString(R.string.custom_dialog_button_confirm_disconnect_app_label_text),
                                getString(R.string.custom_dialog_button_cancel_disconnect_app_label_text),
                                false
                        )).consumeBackKey();
                        // With back-key consumption and outside touches ignored, the dialog closes
                        // only through one of its two buttons.
                        permissionDialog.setCanceledOnTouchOutside(false);
                    }
                    permissionDialog.show();
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                    getActivity().startActivityForResult(intent, REQUEST_WRITE_SETTINGS_FRAGMENT);
                }
            }
        }

        /**
         * Builds a summary such as "ScreenShare_EN 1.0(5)" from the device type, versionName and
         * versionCode. QuickShare is checked first, and any unmatched type also gets the
         * "QuickShare" label.
         */
        private void updateVersionPreference() throws PackageManager.NameNotFoundException {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo info = pm.getPackageInfo(getActivity().getPackageName(), 0);
            String versionLabel;
            if (DeviceTypes.isQuickShare()) {
                versionLabel = "QuickShare";
            } else if (DeviceTypes.isQsFreedom() || DeviceTypes.isQsFreedomVariant()) {
                versionLabel = "QS Freedom";
            } else if (DeviceTypes.isScreenShare()) {
                versionLabel = "ScreenShare";
            } else {
                versionLabel = "QuickShare";
            }
            versionLabel += "_EN";
            otherPreference.setSummary(versionLabel + " " + info.versionName + "(" + info.versionCode + ")");
        }

        /**
         * 下载完成，安装apk
         * @param dstFilePath the file path of apk
         */
        private void installApk(String dstFilePath){
            // Refuses to install an archive whose package name differs from this app's, or one
            // that cannot be parsed, and shows the download-failed toast instead.
            if (!isOwnPackageArchive(dstFilePath)) {
                Log.e("appUpgrade", "apk package does not match this app: " + dstFilePath);
                Toast.makeText(getActivity(), getString(R.string.app_download_failed), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getPackageName()+".fileprovider",
                        new File(dstFilePath));
                i.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                i.setDataAndType(Uri.fromFile(new File(dstFilePath)), "application/vnd.android.package-archive");
            }
            startActivity(i);
        }

        /**
         * apk 包名需与本应用一致，系统安装时会校验其签名与已安装版本一致
         */
        private boolean isOwnPackageArchive(String apkPath) {
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package, so a
            // truncated or foreign download fails this check.
            PackageInfo archiveInfo = getActivity().getPackageManager().getPackageArchiveInfo(apkPath, 0);
            return archiveInfo != null && getActivity().getPackageName().equals(archiveInfo.packageName);
        }

        private void showDownloadDialog(final CheckVersionResult
                                                checkVersionResult, final File downloadFile){
            String note = checkVersionResult.getNote();
            // Takes the text between the tags, skipping the 4-character opening tag. For example,
            // "<en>Fixes</en><zh>…</zh>" gives "Fixes". If a tag is missing, indexOf returns -1
            // and substring throws StringIndexOutOfBoundsException.
            String enNote = note.substring(note.indexOf("<en>") + 4, note.indexOf("</en>"));
            String zhNote = note.substring(note.indexOf("<zh>") + 4, note.indexOf("</zh>"));
            // Any locale whose language code contains "en" gets the English note, and every other
            // locale gets the Chinese one.
            String updateNote = getResources().getConfiguration()
                    .locale.getLanguage().contains("en") ? enNote : zhNote;
            // The dialog is reused while it is non-null. Both buttons null it, so the next check
            // builds a new dialog with the current result and target folder.
            if (downloadDialog == null) {
                (downloadDialog = new CastDialog(0, getActivity(), getString(R.string.app_download_dialog_title),
                        updateNote, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        downloadDialog.dismiss();
                        downloadDialog = null;
                        // The progress dialog cannot be cancelled, so it closes only through the
                        // handler's success or failure branch. Both branches set it back to null.
                        if (downloadProgressDialog == null) {
                            downloadProgressDialog = new CircleProgressDialog(getActivity());
                            downloadProgressDialog.setMaxProgress(100);
                            downloadProgressDialog.setStrokeWidth(12);
                            downloadProgressDialog.setProgressColor(getResources().getColor(R.color.businessPrimary1));
                            downloadProgressDialog.setMessage(getString(R.string.app_download_circle_loading_dialog_text));
                            downloadProgressDialog.setMessageColor(getResources().getColor(R.color.businessPrimary1));
                            downloadProgressDialog.setCancelable(false);
                            downloadProgressDialog.setProgressTextVisibility(View.GONE);
                        }
                        downloadProgressDialog.show();
                        // Along with the dialog, the inline progress bar and text in the activity
                        // layout are shown. The handler hides them again on success.
                        downloadProgressTextView.setVisibility(View.VISIBLE);
                        downloadProgressBarView.setVisibility(View.VISIBLE);

                        // A new downloader is made for each confirm. Its listener reports through
                        // downloadHandler, except on success, where installApk runs directly after
                        // the message is posted.
                        ApkFileDownloader apkDownloader = new ApkFileDownloader();
                        apkDownloader.setDownloadListener(new ApkDownloadListener() {
                            @Override
                            public void onDownloadStarted() {
                                Log.e("appUpgrade", "download apk started.");
                                downloadHandler.sendEmptyMessage(STATE_STARTED);
                            }

                            @Override
                            public void onDownloadSuccess(@NonNull String dstFilePath) {
                                downloadHandler.sendEmptyMessage(STATE_SUCCESS);
                                installApk(dstFilePath);
                            }

                            @Override
                            public void onDownloadInProgress(int total, int current) {
                                Message msg = new Message();
                                msg.what = STATE_PROGRESS;
                                // Cast to double before dividing, so integer division does not
                                // floor the ratio. 3 of 4 gives 75.0, not 0.
                                msg.obj = (double)current / total * 100;
                                downloadHandler.sendMessage(msg);
                            }

                            @Override
                            public void onDownloadFailed(int errorCode) {
                                Log.e("appUpgrade", "download apk file failed:" +
                                        errorCode);
                                downloadHandler.sendEmptyMessage(STATE_FAILED);
                            }
                        });
                        Log.e("appUpgrade", "checkVersionResult.getUrl() = " + checkVersionResult.getUrl());
                        Log.e("appUpgrade", "dstFolder.getAbsolutePath() = " + downloadFile.getAbsolutePath());
                        // The target is the Downloads folder path. The downloader produces the
                        // final path, which comes back in onDownloadSuccess.
                        apkDownloader.download(checkVersionResult.getUrl(),
                                downloadFile.getAbsolutePath());
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadDialog.dismiss();
                        downloadDialog = null;
                    }
                }, getString(R.string.custom_dialog_button_confirm_disconnect_app_label_text),
                        getString(R.string.custom_dialog_button_cancel_disconnect_app_label_text),
                        false
                )).consumeBackKey();
                downloadDialog.setCanceledOnTouchOutside(false);
            }
            downloadDialog.show();
        }

        /**
         * 删除文件或文件夹
         * @param path String，文件或文件夹路径
         * @return boolean，true:删除成功，false：删除失败
         */
        private boolean deletePath(String path) {
            // Returns false for a missing path. Otherwise it deletes a single file or a directory
            // tree.
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            if (file.isFile()) {
                return deleteFile(path);
            }
            return deleteDirectory(path);
        }

        /**
         * 删除一个文件
         * @param filePath String，文件路径+文件名称
         * @return boolean，true:删除成功，false：删除失败
         */
        private boolean deleteFile(String filePath) {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                return file.delete();
            }
            return false;
        }

        /**
         * 删除文件夹以及文件夹中的文件
         * @param dirPath String，要删除的文件夹路径
         * @return boolean，true：删除成功，false：删除失败
         */
        private boolean deleteDirectory(String dirPath) {
            // Adds a trailing separator, so "a/b" and "a/b/" are treated the same.
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            File dirFile = new File(dirPath);
            //如果dir对应的文件不存在，或者不是一个目录，则退出
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                return false;
            }
            boolean flag = true;
            //删除文件夹下的所有文件(包括子目录)
            File[] files = dirFile.listFiles();
            // Children are removed first, because File.delete removes only an empty directory.
            for (int i = 0; i < files.length; i++) {
                //删除子文件
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    // Stops at the first entry that cannot be deleted. Entries already removed
                    // stay removed, and the method returns false.
                    if (!flag) break;
                } //删除子目录
                else {
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag) break;
                }
            }
            if (!flag) {
                return false;
            }
            //删除当前目录
            if (dirFile.delete()) {
                return true;
            } else {
                return false;
            }
        }

        private void checkNewVersion() {
            Log.e("appUpgrade", "CheckVersionRunnable started...");
            ApkNewVersionChecker apkNewVersionChecker
                    = new ApkNewVersionChecker();
            // The network check runs on the io scheduler, and the result is delivered on the main
            // thread, where the dialog and install steps can touch the UI.
            apkNewVersionChecker.requestCheckNewVersion(
                    getActivity().getApplicationContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CheckVersionResult>() {
                                   @Override
                                   public void accept(CheckVersionResult checkVersionResult)
                                           throws Throwable {
                                       // With no new version, only a log line is written and the
                                       // user sees nothing.
                                       if (checkVersionResult.getHasNewVersion()) {
                                           PackageManager pm = getActivity().getPackageManager();
                                           PackageInfo info = pm.getPackageInfo(
                                                   getActivity().getPackageName(), 0);
                                           Log.e("appUpgrade", "local version code="
                                                   + info.versionCode
                                                   + " version name ="
                                                   + info.versionName);
                                           Log.e("appUpgrade", "there is new version:"
                                                   + checkVersionResult.getDate()
                                                   + ", update note:"
                                                   + checkVersionResult.getNote()
                                                   + ", download link:"
                                                   + checkVersionResult.getUrl()
                                           );

                                           File downloadFile = Environment.getExternalStoragePublicDirectory(
                                                   Environment.DIRECTORY_DOWNLOADS);
                                           // Creates the public Downloads directory if it is
                                           // missing. The boolean result is not checked.
                                           downloadFile.mkdirs(); //create dirs if not found
                                           // The local file name comes from the download URL, so
                                           // an earlier download of the same URL is found again on
                                           // the next check.
                                           String fileName = FileNameUtils.getFileNameFromUrl(checkVersionResult.getUrl());
                                           File saveFileName = new File(downloadFile, fileName);
                                           // A download already on disk is installed directly only
                                           // if it parses as this app's package. Otherwise any
                                           // stale file is deleted, and the download dialog is
                                           // shown so the file can be fetched again.
                                           if (saveFileName.exists()
                                                   && isOwnPackageArchive(saveFileName.getAbsolutePath())) {
                                               Log.e("appUpgrade", "file exist, so just install it：" + saveFileName
                                                       .getAbsolutePath());
                                               installApk(saveFileName.getAbsolutePath());
                                           } else {
                                               if (saveFileName.exists()) {
                                                   deleteFile(saveFileName.getAbsolutePath());
                                               }
                                               Log.e("appUpgrade", "showDownAppDialog");
                                               showDownloadDialog(checkVersionResult, downloadFile);
                                           }
                                       } else {
                                           Log.e("appUpgrade", "no new version");
                                       }
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Throwable {
                                    // errors of the version check are ignored
                                }
                            });
        }
    }
}
