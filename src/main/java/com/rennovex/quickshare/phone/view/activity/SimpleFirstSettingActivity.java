/*
 * Presents the first-level settings screen: the activity builds a centred action-bar title, an
 * optional privacy-policy link and a host for SettingsFragment, and it handles the results of
 * system screens launched from it. SettingsFragment inflates the preference XML into one named
 * preferences file and seeds each control from PrefUtils or DisplayApplication statics. Its
 * SettingsChangeListener copies every saved change back into those statics and PrefUtils and
 * toggles the controls that depend on it. Update checking runs through ApkNewVersionChecker on an
 * io thread, then a confirmation dialog, then ApkFileDownloader, with a main-thread Handler
 * driving the progress views; installs proceed only when the APK's signatures match the installed
 * package. The export-log and write-settings flows are started on the hosting activity, so their
 * results arrive in its onActivityResult under shared request codes.
 */
package com.rennovex.quickshare.phone.view.activity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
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
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import unnamed.CircleProgressDialog;
import unnamed.DeviceTypes;
import unnamed.FileNameUtils;
import unnamed.LogUtils;
import unnamed.PreferenceHelper;
import unnamed.CastDialog;

/**
 * Hosts SettingsFragment and owns the two result flows that need the activity: exporting the
 * captured log to a document the user picks, and pinning the process to a Wi-Fi network after the
 * write-settings screen returns OK.
 */
public class SimpleFirstSettingActivity extends BaseActivity {
    public static final String PACKAGE_NAME = "com.rennovex.quickshare.phone";
    /**
     * Same value as SettingsFragment.WRITE_SETTINGS_REQUEST_CODE; the fragment starts the
     * write-settings screen on this activity, so the result is matched here by this number.
     */
    public static final int REQUEST_CODE_WRITE_SETTINGS = 1003;
    public static final int REQUEST_CODE_ALL_FILES_ACCESS = 1004;
    /**
     * Used by the fragment's export-log click, which starts document creation on this activity so
     * that the picked Uri comes back to onActivityResult here.
     */
    public static final int REQUEST_CODE_EXPORT_LOG = 1005;
    /**
     * Set by the fragment just before it launches the document picker, and cleared after every
     * export outcome in onActivityResult; if it is still null when the result arrives, the toast
     * falls back to LogUtils.getLogFileName().
     */
    public String pendingLogFileName;
    public ActionBar actionBar;
    public ProgressBar upgradeProgressBar;
    public TextView upgradeProgressText;
    public TextView privacyPolicyView;
    /**
     * Read from the "flavorBoolean" intent extra, false when the extra is absent, and handed to
     * SettingsFragment's constructor.
     */
    public Boolean flavorFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_simple_first_setting);
        getSupportActionBar().setElevation(0);
        flavorFlag = getIntent().getBooleanExtra("flavorBoolean", false);
        // The fragment is built with the two-argument constructor here. When the system re-creates
        // it later, it uses the empty constructor, which leaves flavor and appContext null;
        // onCreatePreferences covers the missing appContext.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment(flavorFlag, this))
                .commit();
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ripple_actionbar_back_btn);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        //创建要居中显示的TextView
        TextView tv = new TextView(this);
        tv.setText(R.string.actionbar_title_setting_label_text);
        //设置tv的字体大小和颜色
        tv.setTextSize(18);
        tv.setTextColor(Color.BLACK);
        //必须注意此处为actionbar.LayoutParams，而不是ViewGroup.LayoutParams
        LinearLayout ll = new LinearLayout(this);
        // The first setCustomView attaches ActionBar.LayoutParams to the layout, so the cast below
        // succeeds; the params are then edited and applied again with the second call.
        actionBar.setCustomView(ll, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ActionBar.LayoutParams layoutParams = (ActionBar.LayoutParams) ll.getLayoutParams();
        //水平居中
        layoutParams.gravity = 1 | layoutParams.gravity & ~7;
        ll.addView(tv);
        //设置居中
        actionBar.setCustomView(ll, layoutParams);

        // These views belong to the activity layout; the fragment looks up the same ids again
        // through getActivity() and drives them during a download.
        upgradeProgressBar = (ProgressBar) findViewById(R.id.app_upgrade_progressbar);
        upgradeProgressText = (TextView) findViewById(R.id.app_upgrade_progressbar_textview);
        privacyPolicyView = (TextView) findViewById(R.id.tv_private_police);
        // The privacy link appears only for the device type tested here; on other builds the view
        // is removed from layout with GONE.
        if (DeviceTypes.isQuickShare()) {
            privacyPolicyView.setVisibility(View.VISIBLE);
            privacyPolicyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPrivacyPolicy(SimpleFirstSettingActivity.this, "https://policy.example/privacy.html");
                }
            });
        } else {
            privacyPolicyView.setVisibility(View.GONE);
        }
    }

    /**
     * Static entry point used by the click listener; it shows the policy dialog on the given
     * activity.
     */
    public static void openPrivacyPolicy(SimpleFirstSettingActivity activity, String url) {
        activity.showLocalPrivacyPolicy(url);
    }

    /**
     * Asks for any network with Wi-Fi transport and, once one becomes available, binds the whole
     * process to it, so the process's later sockets use that network instead of the system
     * default. It is called only from onActivityResult, after the write-settings screen returns OK
     * on API 23 or later.
     */
    private void requestWifiNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        // The callback unregisters itself inside onAvailable, so only the first matching network
        // is bound and later Wi-Fi changes are not followed.
        connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // bindProcessToNetwork exists from API 23; older releases use the static
                // setProcessDefaultNetwork with the same clear-then-bind order.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //解绑defaultNetWork
                    connectivityManager.bindProcessToNetwork(null);
                    //绑定到本次回调的Network上
                    connectivityManager.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(null);
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
                //解注册
                connectivityManager.unregisterNetworkCallback(this);
            }
        });
    }

    /**
     * Positive-button handler for the privacy dialog; it only dismisses the dialog, and the button
     * index is ignored.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Runs from the dialog's show listener. It stretches the window to full screen, measures the
     * WebView with EXACTLY specs equal to the decor view's current width and height, and lays it
     * out at the origin, so the WebView fills the content area without waiting for a normal layout
     * pass. A null window leaves the dialog at its default size.
     */
    public static void layoutPrivacyDialog(AlertDialog dialog, WebView webView, DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(window.getDecorView().getWidth(), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(window.getDecorView().getHeight(), View.MeasureSpec.EXACTLY);
            webView.measure(widthMeasureSpec, heightMeasureSpec);
            webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
        }
    }

    /**
     * Builds an AlertDialog whose content is a FrameLayout holding one full-size WebView, attaches
     * the sizing step to its show event, shows it, and only then starts loading the url.
     */
    public final void showWebPrivacyDialog(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        FrameLayout rootLayout = new FrameLayout(this);
        WebView webView = new WebView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        webView.setLayoutParams(params);
        rootLayout.addView(webView);

        // After each page finishes loading, the WebView requests a new layout and a redraw, so
        // content that arrived after the first sizing is measured again.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.requestLayout();
                view.invalidate();
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and script-opened windows are enabled for the page. Overview
        // mode with a wide viewport fits the page width to the screen, and pinch zoom stays
        // available while the on-screen zoom buttons are hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        builder.setView(rootLayout)
                .setTitle("www.policy.example/privacy.html")
                .setPositiveButton(R.string.confirm_btn_title, (dialogInterface1, which) ->
                        dismissDialog(dialogInterface1, which));
        AlertDialog dialog1 = builder.create();
        dialog1.setOnShowListener(dialogInterface2 ->
                layoutPrivacyDialog(dialog1, webView, dialogInterface2));

        dialog1.show();
        webView.loadUrl(url);
    }

    /**
     * Loads the privacy page from the app's bundled assets into the WebView dialog.
     */
    public final void showLocalPrivacyPolicy(String url) {
        showWebPrivacyDialog("file:///android_asset" + "/privacy.html");
    }

    /**
     * Handles the results of screens started with this activity as the caller. Each request code
     * is tested on its own, so a result enters only the branch whose code it carries.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EXPORT_LOG) {
            // Success needs RESULT_OK and a non-null document Uri; anything else, including the
            // user backing out of the picker, shows the cancelled toast.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                // LogUtils.exportLog writes the log into the chosen Uri. Any exception it throws
                // shows the failure toast with the exception message, and the success toast is
                // skipped.
                try {
                    LogUtils.exportLog(this, data.getData());
                    String logFileName = pendingLogFileName;
                    if (logFileName == null) {
                        logFileName = LogUtils.getLogFileName();
                    }
                    Toast.makeText(this, getString(R.string.toast_export_log_successful_label_text, logFileName)
                            + "\n" + getString(R.string.toast_catch_log_close_reminder_label_text), Toast.LENGTH_LONG).show();
                } catch (Exception exception) {
                    Toast.makeText(this, getString(R.string.toast_export_log_failed_label_text, exception.getMessage()), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.toast_export_log_cancelled_label_text), Toast.LENGTH_SHORT).show();
            }
            // Cleared after every export outcome, so an old name cannot label a later export.
            pendingLogFileName = null;
        }
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS){
            // Only from API 23, where the write-settings screen exists; a RESULT_OK result then
            // triggers the Wi-Fi binding request.
            if (Build.VERSION.SDK_INT >= 23) {
                if (resultCode == RESULT_OK) {
                    requestWifiNetwork();
                }
            }
        }
        if (requestCode == REQUEST_CODE_ALL_FILES_ACCESS){
            // Environment.isExternalStorageManager exists from Android 11 (R); this branch only
            // logs whether all-files access is now granted and changes no state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(Environment.isExternalStorageManager()){   //是否获取到权限
                    Log.d("权限判断--------》","含有权限");
                }else{
                    Log.d("权限判断--------》","获取权限失败");
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Holds every control on the screen. Each preference is seeded from current runtime values
     * when the screen is created, and user edits flow back through SettingsChangeListener rather
     * than being read from the controls later. Fields are filled in onCreatePreferences, so the
     * listener and the handler depend on it having run.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        public static final int WRITE_SETTINGS_REQUEST_CODE = 1003;
        /**
         * Default values written to each preference, and used by the change listener when a key is
         * missing from the file; the mode values are compared as strings against
         * DisplayApplication.shareScreenMode.
         */
        public static final String DEFAULT_SHARE_SCREEN_MODE = "2";
        public static final String ALT_SHARE_SCREEN_MODE = "3";
        public static final String DEFAULT_CONNECTION_MODE = "2";
        public static final String DEFAULT_SOLUTION_MODE = "1080";
        public static final String SCREEN_MODE_ONE = "1";
        public static final String DEFAULT_FRAME_RATE = "20";
        public static final String DEFAULT_CAST_IP = "relay.example";
        public static final String DEFAULT_CAST_PORT = "10022";
        public static final String VERSION_LABEL = "Simple 2.3.1(22001)";
        /**
         * What-codes for handler messages: the download callbacks send 1 to 4, and 600 refreshes
         * the sign-icon switch from DisplayApplication. MSG_NONE and MSG_DOWNLOAD_STARTED have no
         * case in handleMessage, so those messages change nothing.
         */
        public static final int MSG_NONE = 0;
        public static final int MSG_DOWNLOAD_STARTED = 1;
        public static final int MSG_DOWNLOAD_PROGRESS = 2;
        public static final int MSG_DOWNLOAD_SUCCESS = 3;
        public static final int MSG_DOWNLOAD_FAILED = 4;
        public static final int MSG_UPDATE_SIGN_ICON = 600;
        /**
         * The boolean defaults form a chain of aliases: ANNOTATION_DEFAULT, SIGN_ICON_DEFAULT,
         * BLUETOOTH_DEFAULT, FILL_HEIGHT_DEFAULT and AUTO_UPDATE_DEFAULT all resolve to
         * Boolean.TRUE, and only CATCH_LOG_DEFAULT resolves to Boolean.FALSE.
         */
        public static final Boolean BOOLEAN_TRUE = Boolean.TRUE;
        public static final Boolean ANNOTATION_DEFAULT = BOOLEAN_TRUE;
        public static final Boolean SIGN_ICON_DEFAULT = ANNOTATION_DEFAULT;
        public static final Boolean BLUETOOTH_DEFAULT = SIGN_ICON_DEFAULT;
        public static final Boolean FILL_HEIGHT_DEFAULT = BLUETOOTH_DEFAULT;
        public static final Boolean AUTO_UPDATE_DEFAULT = FILL_HEIGHT_DEFAULT;
        public static final Boolean BOOLEAN_FALSE = Boolean.FALSE;
        public static final Boolean CATCH_LOG_DEFAULT = BOOLEAN_FALSE;
        /**
         * Set only by the two-argument constructor; it is null when the system rebuilds the
         * fragment with the empty one.
         */
        public Boolean flavor;
        /**
         * Points at the same named file the preference manager is set to, and is used to register
         * the change listener.
         */
        public SharedPreferences preferences;
        public Context appContext;
        public TextView downloadProgressText;
        public ProgressBar downloadProgressBar;
        /**
         * Created on the upgrade confirm click and cleared by the handler on download success or
         * failure; it is made non-cancelable, so only those messages close it.
         */
        public CircleProgressDialog downloadProgressDialog;
        /**
         * Cached dialogs: each is built only while its field is null, and both of its buttons
         * dismiss it and reset the field, so the next request builds a fresh dialog. Outside taps
         * do not close them.
         */
        public CastDialog upgradeDialog;
        public CastDialog allFilesDialog;
        public CastDialog writeSettingsDialog;
        public EditTextPreference deviceNamePref;
        public ListPreference connectionModePref;
        public SwitchPreferenceCompat autoConnectPref;
        public SwitchPreferenceCompat annotationPref;
        public SwitchPreferenceCompat signIconPref;
        public ListPreference shareScreenModePref;
        public ListPreference solutionModePref;
        public ListPreference frameRatePref;
        public SwitchPreferenceCompat bluetoothDiscoveryPref;
        public SwitchPreferenceCompat fillHeightPref;
        public SwitchPreferenceCompat autoUpdatePref;
        public SwitchPreferenceCompat adminPrivilegesPref;
        public EditTextPreference castIpPref;
        public EditTextPreference castPortPref;
        public Preference otherPref;
        public Preference volumeRemotePref;
        public Preference widgetEditPref;
        public Preference writeSettingPref;
        public PreferenceCategory frameRateCategory;
        public SwitchPreferenceCompat catchLogPref;
        public Preference exportLogPref;
        public Preference shareLogPref;
        public Preference advancedSettingPref;
        /**
         * Kept in a field because SharedPreferences holds registered listeners only weakly; a
         * listener created inline could be garbage-collected and stop receiving changes.
         */
        public SettingsChangeListener preferenceChangeListener = new SettingsChangeListener(null);

        /**
         * Used by the framework to re-create the fragment after a restore; it leaves flavor and
         * appContext null.
         */
        public SettingsFragment() {
        }

        public SettingsFragment(Boolean flavorBoolean, Context context) {
            this.flavor = flavorBoolean;
            this.appContext = context;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Falls back to the hosting activity when the fragment was re-created through the
            // empty constructor.
            if (appContext == null) {
                appContext = getActivity();
            }
            // The progress views are looked up in the activity's layout, not the fragment's, so
            // they are null unless the host activity contains those ids.
            downloadProgressText = (TextView) getActivity().findViewById(R.id.app_upgrade_progressbar_textview);
            downloadProgressBar = (ProgressBar) getActivity().findViewById(R.id.app_upgrade_progressbar);
            preferences = getActivity().getSharedPreferences("quicksharesetting", Context.MODE_PRIVATE);
            // The manager must point at the file before setPreferencesFromResource runs, because
            // inflation binds each preference to the manager's SharedPreferences; this keeps the
            // inflated controls and the preferences field on one file name.
            getPreferenceManager().setSharedPreferencesName("quicksharesetting");
            setPreferencesFromResource(R.xml.simple_first_setting_root_preferences, rootKey);

            // Each control below is found by its string key, and its displayed value is set from
            // the current runtime value held by PrefUtils or DisplayApplication.
            deviceNamePref = (EditTextPreference) findPreference(getString(R.string.key_base_label_text));
            deviceNamePref.setText(PrefUtils.getDeviceName());
            deviceNamePref.setDefaultValue(Build.MODEL);
            // Returning false rejects an empty name: the preference keeps its old text, nothing is
            // persisted, and SettingsChangeListener is not called. The value is compared with
            // equals(""), so a name made only of spaces passes.
            deviceNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.equals("")) {
                        Toast.makeText(DisplayApplication.appContext, R.string.setting_not_null_label_text, Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        return true;
                    }
                }
            });

            shareScreenModePref = (ListPreference) findPreference(getString(R.string.key_share_screen_mode_label_text));
            // Mirrors DisplayApplication.shareScreenMode into the list: "1", "2" and "3" are kept
            // as they are, and any other non-null value is shown as "4".
            if (DisplayApplication.shareScreenMode.equals(SCREEN_MODE_ONE)) {
                shareScreenModePref.setValue(SCREEN_MODE_ONE);
            } else if (DisplayApplication.shareScreenMode.equals(DEFAULT_CONNECTION_MODE)) {
                shareScreenModePref.setValue(DEFAULT_CONNECTION_MODE);
            } else if (DisplayApplication.shareScreenMode.equals(ALT_SHARE_SCREEN_MODE)) {
                shareScreenModePref.setValue(ALT_SHARE_SCREEN_MODE);
            } else {
                shareScreenModePref.setValue("4");
            }

            shareScreenModePref.setDefaultValue(DEFAULT_SHARE_SCREEN_MODE);
            solutionModePref = (ListPreference) findPreference(getString(R.string.key_solution_mode_label_text));
            solutionModePref.setValue(String.valueOf(PrefUtils.getSolutionMode()));
            // The "1080" default resolution is applied only for the four DeviceTypes checked here;
            // other builds get no default from this code.
            if (DeviceTypes.isQuickShare() || DeviceTypes.isQsFreedom() || DeviceTypes.isQsFreedomVariant() || DeviceTypes.isScreenShare()) {
                solutionModePref.setDefaultValue(DEFAULT_SOLUTION_MODE);
            }
            frameRatePref = (ListPreference) findPreference(getString(R.string.key_frame_rate_label_text));
            frameRatePref.setValue(String.valueOf(PrefUtils.getFrameRate()));
            frameRatePref.setDefaultValue(DEFAULT_FRAME_RATE);

            // Which of resolution and frame rate can be edited depends on the share mode: "1" and
            // "4" allow resolution only, "2" allows both, and any other value locks both. Each
            // disabled control also gets the greyed layout. The listener applies the same table
            // when the mode changes.
            if (DisplayApplication.shareScreenMode.equals(SCREEN_MODE_ONE) || DisplayApplication.shareScreenMode.equals("4")) {
                solutionModePref.setEnabled(true);
                solutionModePref.setLayoutResource(R.layout.preference_item_list);
                frameRatePref.setEnabled(false);
                frameRatePref.setLayoutResource(R.layout.preference_item_list_unenabled);
            } else if (DisplayApplication.shareScreenMode.equals(DEFAULT_CONNECTION_MODE)) {
                solutionModePref.setEnabled(true);
                solutionModePref.setLayoutResource(R.layout.preference_item_list);
                frameRatePref.setEnabled(true);
                frameRatePref.setLayoutResource(R.layout.preference_item_list);
            } else {
                solutionModePref.setEnabled(false);
                solutionModePref.setLayoutResource(R.layout.preference_item_list_unenabled);
                frameRatePref.setEnabled(false);
                frameRatePref.setLayoutResource(R.layout.preference_item_list_unenabled);
            }

            bluetoothDiscoveryPref = (SwitchPreferenceCompat) findPreference(getString(R.string.key_auto_blue_tooth_discovery_label_text));
            bluetoothDiscoveryPref.setChecked(PrefUtils.getAutoBluetoothDiscovery());
            bluetoothDiscoveryPref.setDefaultValue(BLUETOOTH_DEFAULT);

            fillHeightPref = (SwitchPreferenceCompat) findPreference(getString(R.string.key_fill_height_option_label_text));
            fillHeightPref.setChecked(PrefUtils.getFillHeightOption());
            fillHeightPref.setDefaultValue(FILL_HEIGHT_DEFAULT);

            autoUpdatePref = (SwitchPreferenceCompat) findPreference(getString(R.string.key_auto_update_check_label_text));
            autoUpdatePref.setChecked(DisplayApplication.autoUpdateCheck);
            autoUpdatePref.setDefaultValue(AUTO_UPDATE_DEFAULT);

            // The connection-mode list is fetched and shown only for these four device types; on
            // other builds connectionModePref stays null.
            if (DeviceTypes.isQuickShare() || DeviceTypes.isQsFreedom() || DeviceTypes.isQsFreedomVariant() || DeviceTypes.isScreenShare()) {
                connectionModePref = (ListPreference) findPreference(getString(R.string.key_common_connection_mode_label_text));
                connectionModePref.setValue(DisplayApplication.connectionMode);
                connectionModePref.setDefaultValue(DEFAULT_CONNECTION_MODE);
                connectionModePref.setEnabled(true);
                connectionModePref.setVisible(true);
            }

            autoConnectPref = (SwitchPreferenceCompat) findPreference(getString(R.string.key_automatic_connect_switch_label_text));
            autoConnectPref.setChecked(DisplayApplication.autoConnect);
            autoConnectPref.setDefaultValue(BOOLEAN_TRUE);

            annotationPref = (SwitchPreferenceCompat) findPreference(getString(R.string.key_projection_annotation_switch_label_text));
            annotationPref.setChecked(DisplayApplication.projectionAnnotation);
            annotationPref.setDefaultValue(ANNOTATION_DEFAULT);

            signIconPref = (SwitchPreferenceCompat) findPreference(getString(R.string.key_projection_sign_icon_switch_label_text));
            signIconPref.setChecked(DisplayApplication.projectionSignIcon);
            signIconPref.setDefaultValue(SIGN_ICON_DEFAULT);

            // For the same device types, the admin-privileges switch is fetched, then disabled and
            // hidden, while its checked state still mirrors DisplayApplication.adminPrivileges.
            if (DeviceTypes.isQuickShare() || DeviceTypes.isQsFreedom() || DeviceTypes.isQsFreedomVariant() || DeviceTypes.isScreenShare()) {
                adminPrivilegesPref = (SwitchPreferenceCompat) findPreference(getString(R.string.key_admin_privileges_label_text));
                adminPrivilegesPref.setEnabled(false);
                adminPrivilegesPref.setVisible(false);
                adminPrivilegesPref.setChecked(DisplayApplication.adminPrivileges);
                adminPrivilegesPref.setDefaultValue(BOOLEAN_FALSE);
            }

            castIpPref = (EditTextPreference) findPreference(getString(R.string.key_cross_network_segment_ip_label_text));
            castIpPref.setText(PrefUtils.getCastIp());
            castIpPref.setDefaultValue(DEFAULT_CAST_IP);
            // Same empty-string rejection as the device name: an empty address is refused and
            // never reaches the listener.
            castIpPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.equals("")) {
                        Toast.makeText(DisplayApplication.appContext, R.string.setting_not_null_label_text, Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        return true;
                    }
                }
            });

            castPortPref = (EditTextPreference) findPreference(getString(R.string.key_cross_network_segment_port_label_text));
            // The preference stores the port as text, so the number from PrefUtils is converted
            // with String.valueOf.
            castPortPref.setText(String.valueOf(PrefUtils.getCastPort()));
            castPortPref.setDefaultValue(DEFAULT_CAST_PORT);
            PreferenceHelper.setupPortInput(castPortPref, DisplayApplication.appContext);

            otherPref = findPreference(getString(R.string.key_other_label_text));
            // If the package lookup fails, only the stack trace is printed and the version summary
            // stays unset.
            try {
                showAppVersion();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // On Android 11 and later the update check first needs all-files access, since the
            // download target is the public Downloads folder. Without that access the explanation
            // dialog is shown and this tap does not check for updates.
            otherPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if(!Environment.isExternalStorageManager()){
                            if (allFilesDialog == null) {
                                allFilesDialog = new CastDialog(0, getActivity(), getString(R.string.custom_dialog_title_request_access_all_file_tips_label_text), getString(R.string.custom_dialog_content_request_access_all_file_tips_label_text),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                allFilesDialog.dismiss();
                                                allFilesDialog = null;
                                                // Confirm opens the system all-files-access screen
                                                // through the fragment's own startActivityForResult
                                                // with REQUEST_CODE_ALL_FILES_ACCESS; the update
                                                // check does not resume by itself when the user
                                                // returns.
                                                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                                startActivityForResult(intent, REQUEST_CODE_ALL_FILES_ACCESS);
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                allFilesDialog.dismiss();
                                                allFilesDialog = null;
                                            }
                                        },
                                        getString(R.string.custom_dialog_button_confirm_disconnect_app_label_text),
                                        getString(R.string.custom_dialog_button_cancel_disconnect_app_label_text),
                                        Boolean.FALSE);
                                allFilesDialog.consumeBackKey();
                                allFilesDialog.setCanceledOnTouchOutside(false); // 禁止通过点击外部取消弹窗
                            }
                            allFilesDialog.show();
                            return false;
                        }
                    }
                    // Reached on older releases, or when access is already granted. Returning
                    // false leaves the click unconsumed.
                    checkNewVersion();
                    return false;
                }
            });

            volumeRemotePref = findPreference(getString(R.string.key_volume_remote_control_label_text));
            volumeRemotePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the system accessibility settings; this entry is offered only from API
                    // 29.
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(intent);
                    return false;
                }
            });
            if (Build.VERSION.SDK_INT >= 29) {
                volumeRemotePref.setEnabled(true);
                volumeRemotePref.setVisible(true);
            } else {
                volumeRemotePref.setEnabled(false);
                volumeRemotePref.setVisible(false);
            }

            widgetEditPref = findPreference(getString(R.string.key_widget_edit_one_step_label_text));
            widgetEditPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), EditOneStepShareScreenActivity.class);
                    startActivity(intent);
                    return false;
                }
            });

            writeSettingPref = findPreference(getString(R.string.key_permission_write_setting_label_text));
            writeSettingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    requestWriteSettingsPermission();
                    return false;
                }
            });
            // Write-settings access is a special permission from API 23 onward, so below that the
            // entry is hidden and disabled.
            if (Build.VERSION.SDK_INT >= 23) {
                writeSettingPref.setEnabled(true);
                writeSettingPref.setVisible(true);
            } else {
                writeSettingPref.setEnabled(false);
                writeSettingPref.setVisible(false);
            }

            frameRateCategory = (PreferenceCategory) findPreference("preference_category_frame_rate");

            // The export and share entries depend on this switch: they are visible only while
            // DisplayApplication.catchLog is true, and their visibility is refreshed at the end of
            // setup and on every toggle.
            catchLogPref = (SwitchPreferenceCompat) findPreference(getString(R.string.key_catch_log_label_text));
            catchLogPref.setChecked(DisplayApplication.catchLog);
            catchLogPref.setDefaultValue(CATCH_LOG_DEFAULT);
            exportLogPref = findPreference(getString(R.string.key_export_log_label_text));
            // Null-checked, so a preference tree without this entry simply skips the handler.
            if (exportLogPref != null) {
                exportLogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // If there is no log file, the user gets a toast and no picker opens.
                        // Otherwise the file name is stored on the activity before
                        // ACTION_CREATE_DOCUMENT launches, and the same name is offered as the
                        // suggested title, so the export toast can report the name the picker was
                        // opened with.
                        if (LogUtils.findLogFile(appContext) == null) {
                            Toast.makeText(appContext, getString(R.string.toast_log_file_not_found_label_text), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        String logFileName = LogUtils.getLogFileName();
                        if (getActivity() instanceof SimpleFirstSettingActivity) {
                            ((SimpleFirstSettingActivity) getActivity()).pendingLogFileName = logFileName;
                        }
                        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TITLE, logFileName);
                        // Started on the activity, not the fragment, so the result reaches
                        // SimpleFirstSettingActivity.onActivityResult under
                        // REQUEST_CODE_EXPORT_LOG. Returning true marks the click as handled.
                        getActivity().startActivityForResult(intent, REQUEST_CODE_EXPORT_LOG);
                        return true;
                    }
                });
            }
            shareLogPref = findPreference(getString(R.string.key_share_log_label_text));
            if (shareLogPref != null) {
                shareLogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try {
                            // LogUtils supplies a shareable file and a share intent for it. A null
                            // file shows the not-found toast, and any exception, including one
                            // from starting the share screen, shows the failure toast with its
                            // message. The success toast appears as soon as the share screen is
                            // launched, not when sharing completes.
                            File logFile = LogUtils.getShareableLogFile(appContext);
                            if (logFile == null) {
                                Toast.makeText(appContext, getString(R.string.toast_log_file_not_found_label_text), Toast.LENGTH_SHORT).show();
                                return true;
                            }
                            startActivity(LogUtils.createShareIntent(appContext, logFile));
                            Toast.makeText(appContext, getString(R.string.toast_share_log_successful_label_text)
                                    + "\n" + getString(R.string.toast_catch_log_close_reminder_label_text), Toast.LENGTH_LONG).show();
                        } catch (Exception exception) {
                            Toast.makeText(appContext, getString(R.string.toast_share_log_failed_label_text, exception.getMessage()), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });
            }
            // Sets the starting visibility of the export and share entries from
            // DisplayApplication.catchLog.
            updateLogPreferencesEnabled();

            advancedSettingPref = findPreference(getString(R.string.key_advanced_setting_label_text));
            advancedSettingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), SimpleSecondSettingActivity.class);
                    startActivity(intent);
                    return false;
                }
            });

            // Registration comes after all the seeding calls above, so the setText, setValue and
            // setChecked writes made while filling the screen do not trigger the listener and its
            // toasts.
            preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Pairs with the registration in onResume, so preference writes made while this screen
            // is paused do not run the listener.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        // 更新下载进度和结果的界面
        @SuppressLint("HandlerLeak")
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DOWNLOAD_PROGRESS:
                        new StringBuilder()
                                .append(msg.obj.toString())
                                .append("%");
                        // msg.obj arrives as a boxed Double percentage and is truncated toward
                        // zero; for example, 511 of 2048 bytes gives 24.95 and shows 24%. A value
                        // of 0, or NaN when both sizes are 0 (0.0 / 0.0 in double arithmetic),
                        // converts to 0 and is skipped.
                        int progress = new Double((double) msg.obj).intValue();
                        if (progress > 0) {
                            downloadProgressBar.setProgress(progress);
                            downloadProgressText.setText(progress + "%");
                        }
                        break;
                    case MSG_DOWNLOAD_SUCCESS:
                        // The toast and the hidden progress views mark the end of the download;
                        // installation itself is started directly from the download callback, not
                        // from here.
                        downloadProgressDialog.dismiss();
                        downloadProgressDialog = null;
                        Toast.makeText(getActivity(), getString(R.string.app_download_success), Toast.LENGTH_SHORT).show();
                        downloadProgressText.setVisibility(View.GONE);
                        downloadProgressBar.setVisibility(View.GONE);

                        break;
                    case MSG_DOWNLOAD_FAILED:
                        // The dialog cannot be cancelled, so a failed download closes it here. It is
                        // already gone when an install after success fails.
                        if (downloadProgressDialog != null) {
                            downloadProgressDialog.dismiss();
                            downloadProgressDialog = null;
                        }
                        Toast.makeText(getActivity(), getString(R.string.app_download_failed), Toast.LENGTH_SHORT).show();
                        break;
                    // No code in this class sends this code; the handler can be reached through
                    // the public field and getHandler.
                    case MSG_UPDATE_SIGN_ICON:
                        signIconPref.setChecked(DisplayApplication.projectionSignIcon);
                        break;
                }
            }
        };

        /**
         * Acts only on API 23 and later. Without the permission, an explanation dialog appears
         * first, and its confirm button opens the system write-settings screen scoped to this
         * package through the "package:" Uri. If the permission is already granted, that screen
         * opens directly. Both launches go through the activity, so its onActivityResult branch
         * for code 1003 handles the result.
         */
        private void requestWriteSettingsPermission() {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.System.canWrite(appContext)) {
                    if (writeSettingsDialog == null) {
                        writeSettingsDialog = new CastDialog(0, appContext,
                                getString(R.string.custom_dialog_request_permission_write_setting_title_label_text),
                                getString(R.string.custom_dialog_request_permission_write_setting_content_label_text),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        writeSettingsDialog.dismiss();
                                        writeSettingsDialog = null;
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                                Uri.parse("package:" + appContext.getPackageName()));
                                        getActivity().startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        writeSettingsDialog.dismiss();
                                        writeSettingsDialog = null;
                                    }
                                },
                                getString(R.string.custom_dialog_button_confirm_disconnect_app_label_text),
                                getString(R.string.custom_dialog_button_cancel_disconnect_app_label_text),
                                Boolean.FALSE);
                        writeSettingsDialog.consumeBackKey();
                        writeSettingsDialog.setCanceledOnTouchOutside(false); // 禁止通过点击外部取消弹窗
                    }
                    writeSettingsDialog.show();
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + appContext.getPackageName()));
                    getActivity().startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                }
            }
        }

        /**
         * Reacts to each persisted change by matching the changed key, then pushing the new value
         * into a DisplayApplication static or PrefUtils and showing a confirmation toast. Keys
         * that match no branch have no effect. As an inner class it calls the fragment's getString
         * and getActivity, so it must only run while the fragment is attached.
         */
        public class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

            /**
             * Called with null by the field initialiser; the marker is ignored and the no-argument
             * constructor runs.
             */
            public SettingsChangeListener(DefaultConstructorMarker marker) {
                this();
            }

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Key strings are resolved again on every callback from the same resources used to
                // find the preferences in onCreatePreferences.
                String deviceNameKey = getString(R.string.key_base_label_text);
                String connectionModeKey = getString(R.string.key_common_connection_mode_label_text);
                String autoConnectKey = getString(R.string.key_automatic_connect_switch_label_text);
                String annotationKey = getString(R.string.key_projection_annotation_switch_label_text);
                String signIconKey = getString(R.string.key_projection_sign_icon_switch_label_text);
                String shareScreenModeKey = getString(R.string.key_share_screen_mode_label_text);
                String solutionModeKey = getString(R.string.key_solution_mode_label_text);
                String frameRateKey = getString(R.string.key_frame_rate_label_text);
                String bluetoothKey = getString(R.string.key_auto_blue_tooth_discovery_label_text);
                String fillHeightKey = getString(R.string.key_fill_height_option_label_text);
                String autoUpdateKey = getString(R.string.key_auto_update_check_label_text);
                String adminPrivilegesKey = getString(R.string.key_admin_privileges_label_text);
                String castIPKey = getString(R.string.key_cross_network_segment_ip_label_text);
                String castPortKey = getString(R.string.key_cross_network_segment_port_label_text);
                String otherKey = getString(R.string.key_other_label_text);
                String catchLogKey = getString(R.string.key_catch_log_label_text);
                if (key.equals(deviceNameKey)) {
                    // Falls back to Build.MODEL when the key is missing.
                    PrefUtils.setDeviceName(sharedPreferences.getString(getString(R.string.key_base_label_text), Build.MODEL));
                    Toast.makeText(getActivity(), getString(R.string.device_name_change_tips_label_text), Toast.LENGTH_SHORT).show();
                } else if (key.equals(connectionModeKey)) {
                    DisplayApplication.connectionMode = sharedPreferences.getString(getString(R.string.key_common_connection_mode_label_text), DEFAULT_CONNECTION_MODE);
                    Toast.makeText(getActivity(), getString(R.string.common_connection_mode_change_tips_label_text), Toast.LENGTH_SHORT).show();
                } else if (key.equals(autoConnectKey)) {
                    // Boolean branches read the stored value with a default of true and copy it
                    // into the matching DisplayApplication static. The same pattern repeats for
                    // annotation, sign icon, auto update, admin privileges and log capture.
                    if (sharedPreferences.getBoolean(getString(R.string.key_automatic_connect_switch_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_automatic_connect_switch_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.autoConnect = true;
                        Toast.makeText(getActivity(), getString(R.string.automatic_connect_switch_open_tips_label_text), Toast.LENGTH_SHORT).show();
                    } else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_automatic_connect_switch_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.autoConnect = false;
                        Toast.makeText(getActivity(), getString(R.string.automatic_connect_switch_close_tips_label_text), Toast.LENGTH_SHORT).show();
                    }
                } else if (key.equals(annotationKey)) {
                    if (sharedPreferences.getBoolean(getString(R.string.key_projection_annotation_switch_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_projection_annotation_switch_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.projectionAnnotation = true;
                    } else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_projection_annotation_switch_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.projectionAnnotation = false;
                    }
                } else if (key.equals(signIconKey)) {
                    if (sharedPreferences.getBoolean(getString(R.string.key_projection_sign_icon_switch_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_projection_sign_icon_switch_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.projectionSignIcon = true;
                    } else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_projection_sign_icon_switch_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.projectionSignIcon = false;
                    }
                } else if (key.equals(shareScreenModeKey)) {
                    // The stored string is parsed to an int for PrefUtils and for the branch test:
                    // a missing key parses the "2" default, and a non-numeric value throws
                    // NumberFormatException. Values 1 to 3 store the matching string and any other
                    // number stores "4"; each branch applies the same resolution and frame-rate
                    // table as onCreatePreferences, and the last case uses a different toast.
                    PrefUtils.setShareScreenMode(Integer.parseInt(sharedPreferences.getString(getString(R.string.key_share_screen_mode_label_text), DEFAULT_CONNECTION_MODE)));
                    if (Integer.parseInt(sharedPreferences.getString(getString(R.string.key_share_screen_mode_label_text), DEFAULT_CONNECTION_MODE)) == 1) {
                        DisplayApplication.shareScreenMode = SCREEN_MODE_ONE;
                        solutionModePref.setEnabled(true);
                        solutionModePref.setLayoutResource(R.layout.preference_item_list);
                        frameRatePref.setEnabled(false);
                        frameRatePref.setLayoutResource(R.layout.preference_item_list_unenabled);
                        Toast.makeText(getActivity(), getString(R.string.share_screen_mode_change_tips_label_text), Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(sharedPreferences.getString(getString(R.string.key_share_screen_mode_label_text), DEFAULT_CONNECTION_MODE)) == 2) {
                        DisplayApplication.shareScreenMode = DEFAULT_CONNECTION_MODE;
                        solutionModePref.setEnabled(true);
                        solutionModePref.setLayoutResource(R.layout.preference_item_list);
                        frameRatePref.setEnabled(true);
                        frameRatePref.setLayoutResource(R.layout.preference_item_list);
                        Toast.makeText(getActivity(), getString(R.string.share_screen_mode_change_tips_label_text), Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(sharedPreferences.getString(getString(R.string.key_share_screen_mode_label_text), DEFAULT_CONNECTION_MODE)) == 3) {
                        DisplayApplication.shareScreenMode = ALT_SHARE_SCREEN_MODE;
                        solutionModePref.setEnabled(false);
                        solutionModePref.setLayoutResource(R.layout.preference_item_list_unenabled);
                        frameRatePref.setEnabled(false);
                        frameRatePref.setLayoutResource(R.layout.preference_item_list_unenabled);
                        Toast.makeText(getActivity(), getString(R.string.share_screen_mode_change_tips_label_text), Toast.LENGTH_SHORT).show();
                    } else {
                        DisplayApplication.shareScreenMode = "4";
                        solutionModePref.setEnabled(true);
                        solutionModePref.setLayoutResource(R.layout.preference_item_list);
                        frameRatePref.setEnabled(false);
                        frameRatePref.setLayoutResource(R.layout.preference_item_list_unenabled);
                        Toast.makeText(getActivity(), getString(R.string.share_screen_mode_change_tips2_label_text), Toast.LENGTH_SHORT).show();
                    }
                } else if (key.equals(solutionModeKey)) {
                    // Resolution values are kept as strings in the list and parsed to int for
                    // PrefUtils, with "1080" as the fallback.
                    Log.d("SettingActivity", "调整分辨率为：" + sharedPreferences.getString(getString(R.string.key_solution_mode_label_text), DEFAULT_SOLUTION_MODE));
                    PrefUtils.setSolutionMode(Integer.parseInt(sharedPreferences.getString(getString(R.string.key_solution_mode_label_text), DEFAULT_SOLUTION_MODE)));
                    Toast.makeText(getActivity(), getString(R.string.solution_mode_change_tips_label_text), Toast.LENGTH_SHORT).show();
                } else if (key.equals(frameRateKey)) {
                    // Frame rate works the same way, with "20" as the fallback; for example, a
                    // stored "30" becomes PrefUtils.setFrameRate(30).
                    PrefUtils.setFrameRate(Integer.parseInt(sharedPreferences.getString(getString(R.string.key_frame_rate_label_text), DEFAULT_FRAME_RATE)));
                    Toast.makeText(getActivity(), getString(R.string.frame_rate_change_tips_label_text), Toast.LENGTH_SHORT).show();
                } else if (key.equals(bluetoothKey)) {
                    // Bluetooth discovery and fill height are both saved through PrefUtils; fill
                    // height is also copied to DisplayApplication.fillHeightOption.
                    PrefUtils.setAutoBlueToothDiscovery(sharedPreferences.getBoolean(getString(R.string.key_auto_blue_tooth_discovery_label_text), true));
                    if (sharedPreferences.getBoolean(getString(R.string.key_auto_blue_tooth_discovery_label_text), true)) {
                        Toast.makeText(getActivity(), getString(R.string.auto_blue_tooth_discovery_open_tips_label_text), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.auto_blue_tooth_discovery_close_tips_label_text), Toast.LENGTH_SHORT).show();
                    }
                } else if (key.equals(fillHeightKey)) {
                    PrefUtils.setFillHeightOption(sharedPreferences.getBoolean(getString(R.string.key_fill_height_option_label_text), true));
                    if (sharedPreferences.getBoolean(getString(R.string.key_fill_height_option_label_text), true)) {
                        DisplayApplication.fillHeightOption = true;
                        Toast.makeText(getActivity(), getString(R.string.fill_height_option_open_tips_label_text), Toast.LENGTH_SHORT).show();
                    } else {
                        DisplayApplication.fillHeightOption = false;
                        Toast.makeText(getActivity(), getString(R.string.fill_height_option_close_tips_label_text), Toast.LENGTH_SHORT).show();
                    }
                } else if (key.equals(autoUpdateKey)) {
                    if (sharedPreferences.getBoolean(getString(R.string.key_auto_update_check_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_auto_update_check_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.autoUpdateCheck = true;
                        Toast.makeText(getActivity(), getString(R.string.auto_update_check_open_tips_label_text), Toast.LENGTH_SHORT).show();
                    } else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_auto_update_check_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.autoUpdateCheck = false;
                        Toast.makeText(getActivity(), getString(R.string.auto_update_check_close_tips_label_text), Toast.LENGTH_SHORT).show();
                    }
                } else if (key.equals(adminPrivilegesKey)) {
                    if (sharedPreferences.getBoolean(getString(R.string.key_admin_privileges_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_admin_privileges_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.adminPrivileges = true;
                        Toast.makeText(getActivity(), getString(R.string.admin_privileges_open_tips_label_text), Toast.LENGTH_SHORT).show();
                    } else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_admin_privileges_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.adminPrivileges = false;
                        Toast.makeText(getActivity(), getString(R.string.admin_privileges_close_tips_label_text), Toast.LENGTH_SHORT).show();
                    }
                } else if (key.equals(castIPKey)) {
                    // The cast address falls back to DEFAULT_CAST_IP when absent; the port is read
                    // and saved by PreferenceHelper.saveCastPort from the given key.
                    PrefUtils.setCastIp(sharedPreferences.getString(getString(R.string.key_cross_network_segment_ip_label_text), DEFAULT_CAST_IP));
                    Toast.makeText(getActivity(), getString(R.string.cross_network_segment_ip_change_tips_label_text), Toast.LENGTH_SHORT).show();
                } else if (key.equals(castPortKey)) {
                    PreferenceHelper.saveCastPort(sharedPreferences, getString(R.string.key_cross_network_segment_port_label_text));
                    Toast.makeText(getActivity(), getString(R.string.cross_network_segment_port_change_tips_label_text), Toast.LENGTH_SHORT).show();
                } else if (key.equals(otherKey)) {
                    // This key only identifies the version entry, so a change on it just shows the
                    // current-version toast.
                    Toast.makeText(getActivity(), getString(R.string.current_version_tips_label_text), Toast.LENGTH_SHORT).show();
                } else if (key.equals(catchLogKey)) {
                    // Besides updating the static, toggling log capture starts or stops LogUtils'
                    // capture and then calls updateLogPreferencesEnabled, which reads the
                    // just-updated DisplayApplication.catchLog to show or hide the export and
                    // share entries.
                    if (sharedPreferences.getBoolean(getString(R.string.key_catch_log_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_catch_log_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.catchLog = true;
                        Toast.makeText(getActivity(), getString(R.string.catch_log_switch_open_tips_label_text), Toast.LENGTH_SHORT).show();
                        LogUtils.startCatchLog(appContext);
                        updateLogPreferencesEnabled();
                    } else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_catch_log_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.catchLog = false;
                        Toast.makeText(getActivity(), getString(R.string.catch_log_switch_close_tips_label_text), Toast.LENGTH_SHORT).show();
                        LogUtils.stopCatchLog(appContext);
                        updateLogPreferencesEnabled();
                    }
                }
            }

            public SettingsChangeListener() {
            }

        }

        /**
         * Builds the version summary from a display name chosen by the DeviceTypes checks, then
         * "_EN", a space and versionName(versionCode); for example, versionName 1.0 with
         * versionCode 10 gives "<name>_EN 1.0(10)". Device types outside the checked ones get the
         * same name as the first branch.
         */
        private void showAppVersion() throws PackageManager.NameNotFoundException {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String name = "QuickShare";
            if (DeviceTypes.isQuickShare()) {
                name = "QuickShare";
            } else if (DeviceTypes.isQsFreedom() || DeviceTypes.isQsFreedomVariant()) {
                name = "QS Freedom";
            } else if (DeviceTypes.isScreenShare()) {
                name = "ScreenShare";
            } else {
                name = "QuickShare";
            }
            String namePrefix = "";
            namePrefix = name + "_EN";
            otherPref.setSummary(namePrefix + " " + packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        }

        /**
         * Boolean.TRUE.equals treats a null catchLog as false, so the entries stay hidden until
         * capture is explicitly on. The null checks match the optional lookups in
         * onCreatePreferences.
         */
        private void updateLogPreferencesEnabled() {
            boolean enabled = Boolean.TRUE.equals(DisplayApplication.catchLog);
            if (exportLogPref != null) {
                exportLogPref.setVisible(enabled);
            }
            if (shareLogPref != null) {
                shareLogPref.setVisible(enabled);
            }
        }

        /**
         * Runs the version request on RxJava's io scheduler and delivers the result on the Android
         * main thread, where handleVersionResult can show dialogs. Errors that reach the error
         * consumer are dropped by ignoreError, so a failed check shows nothing to the user.
         */
        private void checkNewVersion() {
            Log.e("appUpgrade", "CheckVersionRunnable started...");
            new ApkNewVersionChecker().requestCheckNewVersion(getActivity().getApplicationContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            checkVersionResult -> handleVersionResult(checkVersionResult),
                            SimpleFirstSettingActivity.SettingsFragment::ignoreError
                    );

        }

        /**
         * When there is a newer version, the target path is the public Downloads folder plus the
         * file name taken from the download URL. An existing file that passes hasOwnSignature is
         * installed at once. An existing file that fails the check is deleted and, like a missing
         * file, leads to the download confirmation dialog. When there is no new version, the
         * result is only logged.
         */
        private void handleVersionResult(CheckVersionResult checkVersionResult) throws Throwable {
            if (checkVersionResult.getHasNewVersion()) {
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                Log.e("appUpgrade", "local version code=" + packageInfo.versionCode + " version name =" + packageInfo.versionName);

                Log.e("appUpgrade", "there is new version:" + checkVersionResult.getDate()
                        + ", update note:" + checkVersionResult.getNote()
                        + ", download link:" + checkVersionResult.getUrl());
                File dstFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                dstFolder.mkdirs();
                String fileName = FileNameUtils.getFileNameFromUrl(checkVersionResult.getUrl());
                File dstFile = new File(dstFolder, fileName);
                if (dstFile.exists() && hasOwnSignature(dstFile)) {
                    //install apk
                    Log.e("appUpgrade", "file exist, so just install it：" + dstFile.getAbsolutePath());
                    installApk(dstFile.getAbsolutePath());
                } else {
                    //start downloading
                    if (dstFile.exists()) {
                        // deleteFile here is the fragment's own path-based helper, which deletes
                        // only regular files.
                        deleteFile(dstFile.getAbsolutePath());
                    }
                    Log.e("appUpgrade", "showDownAppDialog");
                    showUpgradeDialog(checkVersionResult, dstFolder);
                }
            } else {
                Log.e("appUpgrade", "no new version");
            }
        }

        /**
         * Error consumer for the version check; it accepts the throwable and does nothing.
         */
        private static void ignoreError(Throwable throwable) throws Throwable {
        }

        /**
         * The note carries both languages in tags: the text between <en> and </en> is used when
         * the locale language contains "en", otherwise the text between <zh> and </zh>. For the
         * note "<en>Fixes</en><zh>x</zh>", indexOf("<en>") is 0, the +4 skips the four tag
         * characters to start at 4, and "</en>" at 9 ends the slice, giving "Fixes". A note
         * missing a closing tag makes substring throw.
         */
        private void showUpgradeDialog(CheckVersionResult checkVersionResult, File dstFolder) {
            String contentText;
            String Note = checkVersionResult.getNote();
            String ENText = Note.substring(Note.indexOf("<en>")+4,Note.indexOf("</en>"));
            String ZHText = Note.substring(Note.indexOf("<zh>")+4,Note.indexOf("</zh>"));
            String Language = getResources().getConfiguration().locale.getLanguage();
            if(Language.contains("en")){
                contentText = ENText;
            }else
                contentText = ZHText;
            if (upgradeDialog == null) {
                // The confirm button replaces the upgrade dialog with a circular progress dialog,
                // shows the activity's progress bar and text, and starts ApkFileDownloader into
                // dstFolder. Its callbacks only post messages to handler, except
                // onDownloadSuccess, which also passes the string it receives to installApk as a
                // path, on the callback's own thread.
                upgradeDialog = new CastDialog(0, getActivity(), getString(R.string.app_download_dialog_title), contentText, /// 是否取消确认升级
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                upgradeDialog.dismiss();
                                upgradeDialog = null;
                                // The circular dialog is built only while the field is null and is
                                // made non-cancelable, so it stays on screen until the handler
                                // dismisses it on success or failure.
                                if (downloadProgressDialog == null) {
                                    downloadProgressDialog = new CircleProgressDialog(getActivity());
                                    downloadProgressDialog.setMaxProgress(100);
                                    downloadProgressDialog.setStrokeWidth(12);
                                    downloadProgressDialog.setProgressColor(getResources().getColor(R.color.businessPrimary1));
                                    downloadProgressDialog.setMessage(getString(R.string.app_download_circle_loading_dialog_text));
                                    downloadProgressDialog.setMessageColor(getResources().getColor(R.color.businessPrimary1));
                                    downloadProgressDialog.setCancelable(false);
                                    downloadProgressDialog.setProgressTextVisibility(8);
                                }
                                downloadProgressDialog.show();
                                // The activity's progress bar and text become visible here,
                                // receive each percentage from the handler, and are hidden again
                                // on success.
                                downloadProgressText.setVisibility(View.VISIBLE);
                                downloadProgressBar.setVisibility(View.VISIBLE);

                                ApkFileDownloader apkFileDownloader = new ApkFileDownloader();
                                apkFileDownloader.setDownloadListener(new ApkDownloadListener() {
                                    @Override
                                    public void onDownloadStarted() {
                                        Log.e("appUpgrade", "download apk started.");
                                        handler.sendEmptyMessage(MSG_DOWNLOAD_STARTED);
                                    }

                                    @Override
                                    public void onDownloadInProgress(int totalSize, int downloadSize) {
                                        // Percentage as a double; for example, 512 of 2048 bytes
                                        // gives 25.0. It travels boxed in msg.obj, and the handler
                                        // truncates it to an int.
                                        double progress = ((double) downloadSize / (double) totalSize) * 100;
                                        Message msg = new Message();
                                        msg.what = MSG_DOWNLOAD_PROGRESS;
                                        msg.obj = progress;
                                        handler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onDownloadSuccess(@NonNull String fileName) {
                                        handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
                                        installApk(fileName);
                                    }

                                    @Override
                                    public void onDownloadFailed(int errorCode) {
                                        Log.e("appUpgrade", "download apk file failed:" + errorCode);
                                        handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                                    }
                                });
                                Log.e("appUpgrade", "checkVersionResult.getUrl() = " + checkVersionResult.getUrl());
                                Log.e("appUpgrade", "dstFolder.getAbsolutePath() = " + dstFolder.getAbsolutePath());
                                apkFileDownloader.download(checkVersionResult.getUrl(), dstFolder.getAbsolutePath());
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                upgradeDialog.dismiss();
                                upgradeDialog = null;
                            }
                        },
                        getString(R.string.custom_dialog_button_confirm_disconnect_app_label_text),
                        getString(R.string.custom_dialog_button_cancel_disconnect_app_label_text),
                        Boolean.FALSE);
                upgradeDialog.consumeBackKey();
                upgradeDialog.setCanceledOnTouchOutside(false); // 禁止通过点击外部取消弹窗
            }
            upgradeDialog.show();
        }

        /**
         * Returns true only when the APK at apkFile parses, declares this app's package name,
         * carries at least one signature, and has the same signature set as the installed package.
         * Comparing HashSets ignores order and duplicates: installed {A} against archive {A}
         * matches, but archive {A, B} does not. An unparseable file, missing signatures or a
         * failed lookup all give false.
         */
        private boolean hasOwnSignature(File apkFile) {
            PackageManager packageManager = getActivity().getPackageManager();
            String packageName = getActivity().getPackageName();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !packageName.equals(archiveInfo.packageName)) {
                return false;
            }
            try {
                PackageInfo installedInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                Signature[] installedSignatures = installedInfo.signatures;
                if (installedSignatures == null || installedSignatures.length == 0) {
                    return false;
                }
                return new HashSet<>(Arrays.asList(installedSignatures))
                        .equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * A null path or a signature mismatch stops here with only a log line, so no installer
         * opens. From Android 7.0 (N), file Uris cannot be handed to other apps, so the APK is
         * exposed through the FileProvider registered under packageName + ".fileprovider" with a
         * read grant; older releases pass the file Uri directly.
         */
        private void installApk(String path) {
            if (path == null || !hasOwnSignature(new File(path))) {
                Log.e("appUpgrade", "apk signature does not match installed package: " + path);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getPackageName() + ".fileprovider",
                        new File(path));//获取安装包的content Uri
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            }

            startActivity(intent);
        }

        /**
         * Dispatches by type: a regular file goes to deleteFile and a directory to the recursive
         * deleteDirectory; a path that does not exist returns false.
         */
        private boolean deletePath(String filePath) {
            File file = new File(filePath);
            if (!file.exists()) return false;
            if (file.isFile()) {
                return deleteFile(filePath);
            } else {
                return deleteDirectory(filePath);
            }
        }

        /// 删除方法
        /**
         * 删除文件
         *
         * @param filePath 要删除的文件名
         * @return 文件删除成功返回true，失败返回false
         */
        private boolean deleteFile(String filePath) {
            File file = new File(filePath);
            // Returns false for directories and missing paths, so deleteDirectory handles
            // subfolders itself.
            if (file.isFile() && file.exists()) {
                return file.delete();
            }
            return false;
        }

        /**
         * 删除文件夹
         *
         * @param filePath 要删除的文件夹目录名
         * @return 文件夹删除成功返回true，失败返回false
         */
        private boolean deleteDirectory(String filePath) {
            // A trailing separator is appended before the File is built. The loop then deletes
            // children depth first and stops at the first failure, returning false without
            // deleting the folder itself, so any entries after the failure are left in place.
            if (!filePath.endsWith(File.separator)) {
                filePath += File.separator;
            }
            File fileDirectory = new File(filePath);// 要删除的文件夹
            if (fileDirectory.exists() && fileDirectory.isDirectory()) {
                File[] files = fileDirectory.listFiles();// 删除文件夹下的所有文件
                boolean flag = true;
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        flag = deleteFile(files[i].getAbsolutePath());
                        if (!flag)
                            break;
                    } else {
                        flag = deleteDirectory(files[i].getAbsolutePath());
                        if (!flag)
                            break;
                    }
                }
                if (!flag)
                    return false;
                return fileDirectory.delete();// 删除当前空目录
            }
            return false;
        }

        /**
         * The static accessors below read or replace the fragment's fields and call its private
         * methods on a given instance, so code outside the fragment can reach them; they add no
         * logic of their own.
         */
        public static ProgressBar getDownloadProgressBar(SettingsFragment settingsFragment) {
            return settingsFragment.downloadProgressBar;
        }

        public static TextView getDownloadProgressText(SettingsFragment settingsFragment) {
            return settingsFragment.downloadProgressText;
        }

        public static Context getHostContext(SettingsFragment settingsFragment) {
            return settingsFragment.appContext;
        }

        public static ListPreference getFrameRatePref(SettingsFragment settingsFragment) {
            return settingsFragment.frameRatePref;
        }

        public static SwitchPreferenceCompat getAnnotationPref(SettingsFragment settingsFragment) {
            return settingsFragment.annotationPref;
        }

        public static SwitchPreferenceCompat getSignIconPref(SettingsFragment settingsFragment) {
            return settingsFragment.signIconPref;
        }

        public static ListPreference getSolutionModePref(SettingsFragment settingsFragment) {
            return settingsFragment.solutionModePref;
        }

        public static Handler getHandler(SettingsFragment settingsFragment) {
            return settingsFragment.handler;
        }

        public static CastDialog getAllFilesDialog(SettingsFragment settingsFragment) {
            return settingsFragment.allFilesDialog;
        }

        public static CastDialog getUpgradeDialog(SettingsFragment settingsFragment) {
            return settingsFragment.upgradeDialog;
        }

        public static CastDialog getWriteSettingsDialog(SettingsFragment settingsFragment) {
            return settingsFragment.writeSettingsDialog;
        }

        /**
         * Each setter replaces a cached dialog reference: setting null makes the next request
         * build a new dialog, while setting a dialog makes the next request show that instance
         * instead.
         */
        public static void setAllFilesDialog(SettingsFragment settingsFragment, CastDialog statusDialog) {
            settingsFragment.allFilesDialog = statusDialog;
        }

        public static void setUpgradeDialog(SettingsFragment settingsFragment, CastDialog statusDialog) {
            settingsFragment.upgradeDialog = statusDialog;
        }

        public static void setWriteSettingsDialog(SettingsFragment settingsFragment, CastDialog statusDialog) {
            settingsFragment.writeSettingsDialog = statusDialog;
        }

        /**
         * Runs the same RxJava version check as a tap on the version entry, without the
         * all-files-access gate applied in that click listener.
         */
        public static void checkNewVersionFromUi(SettingsFragment settingsFragment) {
            settingsFragment.checkNewVersion();
        }

        /**
         * Goes through installApk, so the signature check still applies.
         */
        public static void installApkFromUi(SettingsFragment settingsFragment, String str) {
            settingsFragment.installApk(str);
        }

        public static void requestWriteSettingsFromUi(SettingsFragment settingsFragment) {
            settingsFragment.requestWriteSettingsPermission();
        }

        public static void refreshLogPreferences(SettingsFragment settingsFragment) {
            settingsFragment.updateLogPreferencesEnabled();
        }
    }

}
