/*
 * Hosts the settings screen: SettingActivity builds a centred action-bar title and places
 * SettingsFragment, which inflates the preference tree, copies current app state from
 * DisplayApplication and PrefUtils into each control, and writes user changes back through one
 * SharedPreferences listener. The fragment also runs the in-app upgrade path: a click starts an
 * RxJava version check, then a confirmation dialog, an APK download whose progress is posted to a
 * main-thread Handler, a signature comparison against the installed package, and finally the
 * system installer. System screens for write-settings access and log export are launched through
 * the activity, so their results reach the activity's onActivityResult, which reads the log file
 * name the fragment left in pendingLogFileName.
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
import android.view.ViewGroup;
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
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import unnamed.CastDialog;
import unnamed.CircleProgressDialog;
import unnamed.DeviceTypes;
import unnamed.FileNameUtils;
import unnamed.LogUtils;
import unnamed.PreferenceHelper;

/**
 * Activity shell around SettingsFragment; it handles the results of the requests the fragment
 * starts through getActivity(), and its layout holds the progress views used by the download flow.
 */
public class SettingActivity extends BaseActivity {
    /**
     * Same value as SettingsFragment.WRITE_SETTINGS_REQUEST_CODE, which the fragment uses to
     * launch the system write-settings screen, so the result matches this constant in
     * onActivityResult.
     */
    public static final int WRITE_SETTINGS_REQUEST = 1003;
    public static final int ALL_FILES_REQUEST = 1004;
    public static final int EXPORT_LOG_REQUEST = 1005;
    public static final String APP_PACKAGE_NAME = "com.rennovex.quickshare.phone";
    /**
     * Read from the launching intent's "flavorBoolean" extra, false when absent, and handed to the
     * fragment's constructor.
     */
    public Boolean flavorBoolean;
    public ActionBar actionBar;
    /**
     * The fragment looks these two views up again itself through getActivity() and works on its
     * own references rather than on these fields.
     */
    public ProgressBar app_upgrade_progressbar;
    public TextView app_upgrade_progressbar_textview;
    /**
     * File name the fragment sets just before it opens the create-document screen;
     * onActivityResult shows it in the success toast and then clears it, so a later export never
     * shows a stale name.
     */
    public String pendingLogFileName;

    // 请求 Wi-Fi 网络，可用后将进程绑定到该网络
    private void requestWifiNetwork() {
        // Asks the system for any network with Wi-Fi transport; the callback below runs once a
        // matching network is available, which can be straight away when Wi-Fi is already
        // connected.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkRequest.Builder networkRequestBuilder =
                new NetworkRequest.Builder();
        networkRequestBuilder.addTransportType(
                NetworkCapabilities.TRANSPORT_WIFI);
        connectivityManager.requestNetwork(networkRequestBuilder.build(),
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        // bindProcessToNetwork exists from API 23; older releases offer only the
                        // static setProcessDefaultNetwork, which plays the same role for the whole
                        // process.
                        if (Build.VERSION.SDK_INT>=23){
                            // Passing null first clears any earlier binding, then the network just
                            // delivered becomes the default route for connections this process
                            // opens afterwards.
                            connectivityManager.bindProcessToNetwork(null);
                            connectivityManager.bindProcessToNetwork(network);
                        }else{
                            ConnectivityManager.setProcessDefaultNetwork(null);
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        }
                        // Unregistering inside the callback makes the request one-shot: a later
                        // Wi-Fi network appearing does not rebind the process, and the system
                        // drops the network request.
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                });
    }

    /**
     * Receives the results of system screens that the fragment starts through
     * getActivity().startActivityForResult, so request codes arrive here unchanged; the three
     * codes are checked independently of each other.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EXPORT_LOG_REQUEST) {
            // Export proceeds only with RESULT_OK and a destination URI from the document picker;
            // a back press or an empty result falls through to the cancelled toast.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                try {
                    Uri destUri = data.getData();
                    // LogUtils.exportLog writes the log into the chosen document; any exception
                    // thrown here or while building the toast lands in the catch below, whose
                    // message is shown in a short toast.
                    LogUtils.exportLog(this, destUri);
                    // The name normally comes from the fragment; if this activity was recreated
                    // while the picker was open the field is null, and the current log file name
                    // is asked for again.
                    String exportedName = pendingLogFileName != null
                            ? pendingLogFileName
                            : LogUtils.getLogFileName();
                    String successMessage = getString(R.string.toast_export_log_successful_label_text, exportedName);
                    String closeReminder = getString(R.string.toast_catch_log_close_reminder_label_text);
                    // The success text and the reminder to turn log capture off are joined with a
                    // newline and shown with LENGTH_LONG so both lines stay readable.
                    String combined = successMessage + "\n" + closeReminder;
                    Toast.makeText(this, combined, Toast.LENGTH_LONG).show();
                } catch (Exception exportException) {
                    Toast.makeText(this, getString(R.string.toast_export_log_failed_label_text,
                                                   exportException.getMessage()),
                                   Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.toast_export_log_cancelled_label_text), Toast.LENGTH_SHORT).show();
            }
            // Cleared on every outcome of this request, success, failure or cancel, so the next
            // export starts without a leftover name.
            pendingLogFileName = null;
        }

        //如果是写设置界面，取的到返回值
        if (requestCode == WRITE_SETTINGS_REQUEST && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only RESULT_OK leads on to the Wi-Fi request; the API 23 check above matches the
            // release from which write-settings access exists.
            if (resultCode == RESULT_OK) {
                requestWifiNetwork();
            }
        }
        // Result of the all-files-access screen on API 30 and later; the outcome is only logged
        // and no state changes here.
        if (requestCode == ALL_FILES_REQUEST && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                //拿到权限
                Log.d("权限判断--------》", "含有权限");
            } else {
                Log.d("权限判断--------》", "获取权限失败");
            }
        }
    }

    /**
     * Builds the screen in a fixed order: window flag, content view, fragment transaction, custom
     * centred title, and last the upgrade progress views from the inflated layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //常亮不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setting);

        ActionBar actionBar1 = getSupportActionBar();
        // Zero elevation removes the shadow under the action bar so it sits flush with the
        // preference list.
        actionBar1.setElevation(0);
        Intent intent = getIntent();
        flavorBoolean = intent.getBooleanExtra("flavorBoolean", false);

        // The fragment gets this activity as its context; commit() only schedules the transaction,
        // so onCreatePreferences runs after setContentView, when the progress views it looks up
        // already exist.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment(flavorBoolean, this)).commit();


        actionBar = getSupportActionBar();
        // Turns on the up arrow with a custom drawable and hides the built-in title so the custom
        // view added below can show a centred one.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ripple_actionbar_back_btn);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        TextView textView = new TextView(this);
        textView.setText(R.string.actionbar_title_setting_label_text);
        //textview字体大小
        textView.setTextSize(18);
        //textview字体颜色
        textView.setTextColor(Color.BLACK);
        LinearLayout linearLayout = new LinearLayout(this);
        ActionBar.LayoutParams customViewParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This first setCustomView attaches the layout with WRAP_CONTENT params, so
        // getLayoutParams on the next line returns ActionBar.LayoutParams instead of null.
        actionBar.setCustomView(linearLayout, customViewParams);
        ActionBar.LayoutParams titleParams = (ActionBar.LayoutParams) linearLayout.getLayoutParams();
        // 标题水平居中
        titleParams.gravity = (titleParams.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(textView);
        // Setting the custom view again with the edited params applies the centred gravity to the
        // title.
        actionBar.setCustomView(linearLayout, titleParams);

        // These views live in the activity layout outside the fragment container; the fragment's
        // download flow shows, updates and hides them.
        app_upgrade_progressbar = this.findViewById(R.id.app_upgrade_progressbar);
        app_upgrade_progressbar_textview = this.findViewById(R.id.app_upgrade_progressbar_textview);
    }

    /**
     * The up arrow closes this activity instead of navigating to a parent; finish() is called
     * before the superclass handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Preference screen that mirrors app-wide state into its controls, writes changes back through
     * SettingsChangeListener, and drives the update download, the permission dialogs and log
     * export and share.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * Equal to SettingActivity.WRITE_SETTINGS_REQUEST; because the request is started through
         * the activity, its result is handled there, not in this fragment.
         */
        public final static int WRITE_SETTINGS_REQUEST_CODE = 1003;
        /**
         * Fallbacks used when a key is missing from the preference file; they are strings because
         * ListPreference and EditTextPreference store strings, and the numeric ones are parsed
         * with Integer.parseInt in the listener.
         */
        public static final String DEFAULT_SCREEN_MODE = "2";
        public static final String DEFAULT_CONNECTION_MODE = "2";
        public static final String DEFAULT_SOLUTION_MODE = "1080";
        public static final String DEFAULT_FRAME_RATE = "20";
        public static final String DEFAULT_CAST_IP = "cast.server.example";
        public static final String DEFAULT_CAST_PORT = "10022";
        /**
         * Boolean defaults handed to setDefaultValue on the matching switches.
         */
        public static final Boolean DEFAULT_AUTO_CONNECT = Boolean.TRUE;
        public static final Boolean DEFAULT_PROJECTION_ANNOTATION = Boolean.TRUE;
        public static final Boolean DEFAULT_PROJECTION_SIGN_ICON = Boolean.TRUE;
        public static final Boolean DEFAULT_AUTO_BLUETOOTH = Boolean.TRUE;
        public static final Boolean DEFAULT_FILL_HEIGHT = Boolean.TRUE;
        public static final Boolean DEFAULT_AUTO_UPDATE = Boolean.TRUE;
        public static final Boolean DEFAULT_ADMIN_PRIVILEGES = Boolean.FALSE;
        public static final Boolean DEFAULT_CATCH_LOG = Boolean.FALSE;
        public static final int UNSET_SCREEN_MODE = 0;

        public static final int SCREEN_MODE_ONE = 1;
        public static final int SCREEN_MODE_TWO = 2;
        public static final int SCREEN_MODE_THREE = 3;
        public static final int SCREEN_MODE_FOUR = 4;
        /**
         * Text forms of screen modes 1 to 3, compared with DisplayApplication.shareScreenMode,
         * which is kept as a String; the fourth mode appears as the literal "4" throughout.
         */
        public static final String SCREEN_MODE_ONE_TEXT = "1";
        public static final String SCREEN_MODE_TWO_TEXT = "2";
        public static final String SCREEN_MODE_THREE_TEXT = "3";
        public static final String VERSION_LABEL = "QuickShare 2.2.58(22113)";
        /**
         * Preference handles found by key in onCreatePreferences; those cast and used without a
         * null check require their key to exist in R.xml.root_preferences.
         */
        public EditTextPreference deviceNamePref;
        public ListPreference screenModePref;
        public ListPreference solutionModePref;
        public SwitchPreferenceCompat autoBluetoothPref;
        public SwitchPreferenceCompat autoUpdatePref;
        public Preference otherPref;

        public EditTextPreference crossNetworkIpPref;
        public EditTextPreference crossNetworkPortPref;
        public ListPreference frameRatePref;
        public PreferenceCategory frameRateCategory;
        public Preference volumeRemotePref;
        public Preference widgetEditPref;
        /**
         * Set by the two-argument constructor, or by onAttach when the system recreates the
         * fragment through the no-argument constructor.
         */
        public Context context;

        /**
         * Looked up only for the first two device types checked in onCreatePreferences; for other
         * device types the field stays null.
         */
        public ListPreference commonConnectionPref;
        public SwitchPreferenceCompat autoConnectPref;
        public SwitchPreferenceCompat projectionAnnotationPref;
        public SwitchPreferenceCompat projectionSignIconPref;
        public SwitchPreferenceCompat switchFillHeight;
        /**
         * Looked up only for the four device types listed in onCreatePreferences, where it is then
         * disabled and hidden.
         */
        public SwitchPreferenceCompat switchAdminPrivileges;

        public Boolean flavor;
        public Preference writeSettingsPref;
        public Preference nfcPref;
        /**
         * Each dialog is built lazily and set back to null by its own buttons, so a non-null field
         * means a dialog that is open or ready to be shown again.
         */
        public CastDialog writeSettingsDialog;

        public CastDialog allFilesDialog;
        public CastDialog downloadDialog;
        /**
         * Built when the user confirms the download and dismissed by Handler message 3 or 4.
         */
        public CircleProgressDialog circleProgressDialog;

        public SwitchPreferenceCompat catchLogPref;
        public Preference exportLogPref;
        public Preference shareLogPref;

        /**
         * The named preference file opened in onCreatePreferences; the change listener is
         * registered on it at the end of that method.
         */
        public SharedPreferences sharedPreferences;

        /**
         * Constructor used by SettingActivity, which passes itself as the context before the
         * fragment is attached.
         */
        public SettingsFragment(Boolean flavor, Context context1) {
            this.flavor = flavor;
            this.context = context1;
        }

        /**
         * Used when the system recreates the fragment; flavor and context stay null here until
         * onAttach fills context.
         */
        public SettingsFragment() {
        }

        /**
         * Keeps a context given through the constructor and falls back to the attach context only
         * when none was set.
         */
        @Override
        public void onAttach(@NonNull Context context1) {
            super.onAttach(context1);
            if (this.context == null) {
                this.context = context1;
            }
        }

        /**
         * On API 23 and later, explains and then opens the system write-settings screen when the
         * app lacks that access; with access already held it opens the same screen directly. Below
         * API 23 it does nothing.
         */
        private void showWriteSettingsDialog() {
            //判断系统是否为6.0及以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //检查是否有修改系统设置权限
                if (!Settings.System.canWrite(context)) {
                    // A dialog still held from an earlier call is shown again; both buttons null
                    // the field, so the next call builds a fresh one.
                    if (writeSettingsDialog == null) {
                        writeSettingsDialog = new CastDialog(
                                0, context, getString(R.string.custom_dialog_request_permission_write_setting_title_label_text),
                                getString(R.string.custom_dialog_request_permission_write_setting_content_label_text),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        writeSettingsDialog.dismiss();
                                        writeSettingsDialog = null;
                                        //跳转到设置页面，去授权允许修改系统设置权限
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                                Uri.parse("package:" + context.getPackageName()));
                                        // Started through the activity so
                                        // SettingActivity.onActivityResult receives request code
                                        // 1003 and, on RESULT_OK, requests the Wi-Fi network.
                                        getActivity().startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                                    }
                                }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                writeSettingsDialog.dismiss();
                                writeSettingsDialog = null;
                            }
                        }, getString(R.string.custom_dialog_button_confirm_disconnect_app_label_text),
                                getString(R.string.custom_dialog_button_cancel_disconnect_app_label_text),false);
                        writeSettingsDialog.consumeBackKey();
                        writeSettingsDialog.setCanceledOnTouchOutside(false);
                    }
                    writeSettingsDialog.show();
                } else {
                    //具有权限，改变设置
                    Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + context.getPackageName()));
                    // With access already granted the user goes straight to the same system
                    // screen, and the activity handles the result the same way.
                    getActivity().startActivityForResult(i, WRITE_SETTINGS_REQUEST_CODE);
                }
            }
        }
        /**
         * Looked up from the activity layout in onCreatePreferences; the Handler and the download
         * confirm click use them.
         */
        public ProgressBar upgradeProgressBar;
        public TextView upgradeProgressText;

        /**
         * Built with the no-argument constructor, so it is tied to the looper of the thread that
         * constructs the fragment, the main thread here; download callbacks post to it so UI work
         * happens there. Codes: 1 started, 2 progress with a Double percent in obj, 3 success, 4
         * failure.
         */
        @SuppressLint("HandlerLeak")
        public Handler messageHandler = new Handler() {
            @Override

            public void handleMessage(Message msg) {
                // Message 1, posted when the download starts, matches no case and falls to
                // default, so it changes nothing on screen.
                switch (msg.what) {
                    case 2: {
                        new StringBuilder().append(msg.obj.toString()).append("%");
                        // obj is the Double percent from onDownloadInProgress; intValue truncates,
                        // so 37.8 shows as 37 and the text reads "37%".
                        Double downPer = new Double((Double) msg.obj);
                        int downPerInt = downPer.intValue();
                        // Values that truncate to 0 are skipped, so bar and text stay as they are
                        // until the first whole percent arrives.
                        if (downPerInt > 0) {
                            upgradeProgressBar.setProgress(downPerInt);
                            upgradeProgressText.setText(downPerInt + "%");
                        }
                        break;
                    }
                    case 3: //更新界面UI
                        // The confirm click creates the circle dialog before the download starts,
                        // so it is set when this message arrives; nulling it lets the next confirm
                        // build a new one.
                        circleProgressDialog.dismiss();
                        circleProgressDialog = null;
                        Toast.makeText(getActivity(), getString(R.string.app_download_success), Toast.LENGTH_SHORT).show();
                        // The inline bar and text are hidden again; the installer itself is
                        // started by onDownloadSuccess right after it posts this message.
                        upgradeProgressText.setVisibility(View.GONE);
                        upgradeProgressBar.setVisibility(View.GONE);
                        break;
                    case 4: //失败
                        // The circle dialog cannot be cancelled, so a failed download closes it
                        // here. It is already gone when an install after success (3) fails.
                        if (circleProgressDialog != null) {
                            circleProgressDialog.dismiss();
                            circleProgressDialog = null;
                        }
                        // A signature mismatch after a complete download also ends here, because
                        // onDownloadSuccess posts 4 in that case.
                        Toast.makeText(getActivity(), getString(R.string.app_download_failed), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Shows the release note in the user's language and, on confirm, starts ApkFileDownloader
         * into the given folder, reporting start, progress and outcome to messageHandler.
         */
        private void showDownloadDialog(CheckVersionResult result, File download) {
            String updateText = result.getNote();
            // The note must hold an <en>...</en> and a <zh>...</zh> pair; the text between each
            // pair is cut out. For "<en>Bug fixes</en>..." the start is 0 + 4 = 4 and the end is
            // 13, the index of "</en>", giving "Bug fixes". A missing closing tag makes indexOf
            // return -1 and substring throw.
            String enText = updateText.substring(updateText.indexOf("<en>") + "<en>".length(),
                    updateText.indexOf("</en>"));
            String zhText = updateText.substring(updateText.indexOf("<zh>") + "<zh>".length(),
                    updateText.indexOf("</zh>"));
            Locale locale = getResources().getConfiguration().locale;
            //判断为英文的时候，输出英文文本
            String language = locale.getLanguage();
            // contains("en") matches any language code holding those two letters; every other
            // language gets the text from the zh pair.
            if (language.contains("en")) {
                updateText = enText;
            } else {
                updateText = zhText;
            }
            // A dialog still held from an earlier call is reused with its old text; both buttons
            // null the field so the next call rebuilds it with the current note.
            if (downloadDialog == null) {
                downloadDialog = new CastDialog(
                        0, getActivity(), getString(R.string.app_download_dialog_title),
                        updateText,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is closed and forgotten first, so a repeated tap
                                // cannot reuse it while the download runs.
                                downloadDialog.dismiss();
                                downloadDialog = null;
                                //添加圆形loading弹窗
                                if (circleProgressDialog == null) {
                                    // Built only when none is left from an earlier attempt;
                                    // message 3 or 4 later dismisses and nulls it.
                                    circleProgressDialog = new CircleProgressDialog(getActivity());
                                    circleProgressDialog.setMaxProgress(100);
                                    circleProgressDialog.setStrokeWidth(12);
                                    circleProgressDialog.setProgressColor(getResources().getColor(R.color.businessPrimary1));
                                    circleProgressDialog.setMessage(getString(R.string.app_download_circle_loading_dialog_text));
                                    circleProgressDialog.setMessageColor(getResources().getColor(R.color.businessPrimary1));
                                    circleProgressDialog.setCancelable(false);
                                    circleProgressDialog.setProgressTextVisibility(8);
                                }
                                circleProgressDialog.show();

                                //原有的显示带进度条的下载界面
                                upgradeProgressText.setVisibility(View.VISIBLE);
                                // The inline bar and text under the preference list are shown too;
                                // message 2 updates them and message 3 hides them again.
                                upgradeProgressBar.setVisibility(View.VISIBLE);
                                ApkFileDownloader fileDownloader = new ApkFileDownloader();
                                //下载监听器
                                fileDownloader.setDownloadListener(new ApkDownloadListener() {//开始下载
                                    @Override
                                    public void onDownloadStarted() {
                                        Log.e("appUpgrade", "download apk started.");
                                        messageHandler.sendEmptyMessage(1);

                                    }

                                    //下载中
                                    @Override
                                    public void onDownloadInProgress(int total, int current) {
                                        Message msg = new Message();
                                        msg.what = 2;
                                        // Percent as a double, e.g. 512 of 2048 gives 512 / 2048.0
                                        // * 100 = 25.0; casting total to double before dividing
                                        // avoids integer division, which would give 0 for every
                                        // partial download.
                                        msg.obj = current / (double) total * 100;
                                        messageHandler.sendMessage(msg);
                                    }

                                    //下载成功
                                    @Override
                                    public void onDownloadSuccess(@NonNull String filePath) {
                                        // The downloaded file is passed to the installer only if
                                        // it is this app's package signed with the same
                                        // certificates as the installed app; otherwise it is
                                        // deleted and reported through message 4.
                                        if (hasMatchingSignature(filePath)) {
                                            messageHandler.sendEmptyMessage(3);
                                            //安装包下载完成后，自动触发安装界面
                                            launchInstaller(filePath);
                                        } else {
                                            Log.e("appUpgrade", "downloaded apk signature mismatch: " + filePath);
                                            new File(filePath).delete();
                                            messageHandler.sendEmptyMessage(4);
                                        }
                                    }

                                    //下载失败
                                    @Override

                                    public void onDownloadFailed(int errorCode) {
                                        Log.e("appUpgrade", "download apk file failed:" + errorCode);
                                        messageHandler.sendEmptyMessage(4);
                                    }

                                });

                                Log.e("appUpgrade", "checkVersionResult.getUrl() = " + result.getUrl());
                                Log.e("appUpgrade", "dstFolder.getAbsolutePath() = " + download.getAbsolutePath());

                                // download receives the folder path, not a file path; the file
                                // path used afterwards is the one reported to onDownloadSuccess.
                                fileDownloader.download(result.getUrl(), download.getAbsolutePath());
                            }
                        }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.dismiss();
                        downloadDialog = null;
                    }
                }, getString(R.string.custom_dialog_button_confirm_disconnect_app_label_text),
                        getString(R.string.custom_dialog_button_cancel_disconnect_app_label_text), false);
                downloadDialog.consumeBackKey();
                downloadDialog.setCanceledOnTouchOutside(false);
            }
            downloadDialog.show();
        }

        /**
         * Binds the preference file, inflates R.xml.root_preferences, copies current app state
         * into each control, attaches click and validation listeners, and only at the end
         * registers the change listener, so the setValue and setChecked calls below run without
         * its toasts or side effects.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // These views belong to the activity layout, which is already inflated because the
            // fragment transaction runs after setContentView.
            upgradeProgressText = (TextView) getActivity().findViewById(R.id.app_upgrade_progressbar_textview);
            upgradeProgressBar = (ProgressBar) getActivity().findViewById(R.id.app_upgrade_progressbar);

            // The name is set before setPreferencesFromResource so every inflated preference reads
            // and writes the same named file that sharedPreferences points at and the listener
            // watches.
            sharedPreferences = getActivity().getSharedPreferences("quicksharesetting", Context.MODE_PRIVATE);
            getPreferenceManager().setSharedPreferencesName("quicksharesetting");

            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            deviceNamePref = (EditTextPreference) findPreference(getString(R.string.key_base_label_text));
            // Shows the stored device name from PrefUtils; Build.MODEL is the fallback also used
            // by the listener.
            deviceNamePref.setText(PrefUtils.getDeviceName());//读取设备名称
            deviceNamePref.setDefaultValue(Build.MODEL);
            //设置输入框不为空
            deviceNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Only the exact empty string is rejected; returning false keeps the edit from
                    // being saved, so the previous name stays. A single space is accepted.
                    if (newValue.equals("")) {
                        Toast toast = Toast.makeText(DisplayApplication.appContext,
                                R.string.setting_not_null_label_text, Toast.LENGTH_SHORT);
                        toast.show();
                        return false;
                    }
                    return true;
                }
            });

            //投屏模式设置 ListPreference
            screenModePref = (ListPreference) findPreference(getString(R.string.key_share_screen_mode_label_text));
            // DisplayApplication.shareScreenMode is mapped onto the list: "1", "2" and "3" as they
            // are, and any other string shows as "4".
            if (DisplayApplication.shareScreenMode.equals(SCREEN_MODE_ONE_TEXT)) {
                screenModePref.setValue(SCREEN_MODE_ONE_TEXT);
            } else if (DisplayApplication.shareScreenMode.equals(SCREEN_MODE_TWO_TEXT)) {
                screenModePref.setValue(SCREEN_MODE_TWO_TEXT);
            } else if (DisplayApplication.shareScreenMode.equals(SCREEN_MODE_THREE_TEXT)) {
                screenModePref.setValue(SCREEN_MODE_THREE_TEXT);
            } else {
                screenModePref.setValue("4");
            }
            screenModePref.setDefaultValue(DEFAULT_SCREEN_MODE);

            //分辨率设置 ListPreference
            solutionModePref = (ListPreference) findPreference(getString(R.string.key_solution_mode_label_text));
            solutionModePref.setValue(String.valueOf(PrefUtils.getSolutionMode()));
            // The resolution default depends on which DeviceTypes check matches: the first pair
            // gets DEFAULT_SOLUTION_MODE, the second pair gets DEFAULT_CONNECTION_MODE, and other
            // devices get none here.
            if (DeviceTypes.isQuickShare() || DeviceTypes.isScreenShare()) {
                solutionModePref.setDefaultValue(DEFAULT_SOLUTION_MODE);
            } else if (DeviceTypes.isQsFreedom() || DeviceTypes.isQsProjector()) {
                solutionModePref.setDefaultValue(DEFAULT_CONNECTION_MODE);
            }

            //帧频设置 ListPreference
            frameRatePref = (ListPreference) findPreference(getString(R.string.key_frame_rate_label_text));
            frameRatePref.setValue(String.valueOf(PrefUtils.getFrameRate()));
            frameRatePref.setDefaultValue(DEFAULT_FRAME_RATE);

            // Enable rules per mode, repeated in the listener: modes 1 and 4 allow resolution but
            // grey out frame rate, mode 2 allows both, and any other value, mode 3 in practice,
            // disables both. Disabled items also get the unenabled layout so they look greyed.
            if (DisplayApplication.shareScreenMode.equals(SCREEN_MODE_ONE_TEXT)
                    || DisplayApplication.shareScreenMode.equals("4")) {
                solutionModePref.setEnabled(true);
                solutionModePref.setLayoutResource(R.layout.preference_item_list);
                //frameRatePref灰化
                frameRatePref.setEnabled(false);
                frameRatePref.setLayoutResource(R.layout.preference_item_list_unenabled);
            } else if (DisplayApplication.shareScreenMode.equals(SCREEN_MODE_TWO_TEXT)) {
                solutionModePref.setEnabled(true);
                solutionModePref.setLayoutResource(R.layout.preference_item_list);
                //frameRatePref不灰化
                frameRatePref.setEnabled(true);
                frameRatePref.setLayoutResource(R.layout.preference_item_list);
            } else {
                solutionModePref.setEnabled(false);
                solutionModePref.setLayoutResource(R.layout.preference_item_list_unenabled);
                //frameRatePref灰化
                frameRatePref.setEnabled(false);
                frameRatePref.setLayoutResource(R.layout.preference_item_list_unenabled);
            }
            //自动连接蓝牙设备开关
            autoBluetoothPref = ((SwitchPreferenceCompat) findPreference(
                    getString(R.string.key_auto_blue_tooth_discovery_label_text)));
            autoBluetoothPref.setChecked(PrefUtils.getAutoBluetoothDiscovery());
            autoBluetoothPref.setDefaultValue(DEFAULT_AUTO_BLUETOOTH);


            // 作用: 切换是否支持高度铺满
            switchFillHeight = ((SwitchPreferenceCompat) findPreference(
                    getString(R.string.key_fill_height_option_label_text)));
            switchFillHeight.setChecked(PrefUtils.getFillHeightOption());
            switchFillHeight.setDefaultValue(DEFAULT_FILL_HEIGHT);


            autoUpdatePref = ((SwitchPreferenceCompat) findPreference(getString(R.string.key_auto_update_check_label_text)));
            autoUpdatePref.setChecked(DisplayApplication.autoUpdateCheck);
            autoUpdatePref.setDefaultValue(DEFAULT_AUTO_UPDATE);
            // The common connection list is shown only for these two device types; otherwise the
            // field stays null and the list keeps its XML state.
            if (DeviceTypes.isQuickShare() || DeviceTypes.isScreenShare()) {
                commonConnectionPref = (ListPreference) findPreference(getString(R.string.key_common_connection_mode_label_text));
                commonConnectionPref.setValue(DisplayApplication.connectionMode);
                commonConnectionPref.setDefaultValue(DEFAULT_CONNECTION_MODE);
                commonConnectionPref.setEnabled(true);
                commonConnectionPref.setVisible(true);
            }
            autoConnectPref = (SwitchPreferenceCompat) findPreference(getString(R.string.key_automatic_connect_switch_label_text));
            autoConnectPref.setChecked(DisplayApplication.autoConnect);
            autoConnectPref.setDefaultValue(DEFAULT_AUTO_CONNECT);
            projectionAnnotationPref = (SwitchPreferenceCompat) findPreference(getString(R.string.key_projection_annotation_switch_label_text));
            projectionAnnotationPref.setChecked(DisplayApplication.projectionAnnotation);
            projectionAnnotationPref.setDefaultValue(DEFAULT_PROJECTION_ANNOTATION);

            projectionSignIconPref = (SwitchPreferenceCompat) findPreference(getString(R.string.key_projection_sign_icon_switch_label_text));
            projectionSignIconPref.setChecked(DisplayApplication.projectionSignIcon);
            projectionSignIconPref.setDefaultValue(DEFAULT_PROJECTION_SIGN_ICON);


            // For these four device types the admin switch is disabled and hidden but still set
            // from DisplayApplication.adminPrivileges; other device types leave it as the XML
            // defines it.
            if (DeviceTypes.isQuickShare() || DeviceTypes.isQsFreedom() || DeviceTypes.isQsProjector() || DeviceTypes.isScreenShare()) {
                switchAdminPrivileges = (SwitchPreferenceCompat) findPreference(
                        getString(R.string.key_admin_privileges_label_text));
                switchAdminPrivileges.setEnabled(false);
                switchAdminPrivileges.setVisible(false);
                switchAdminPrivileges.setChecked(DisplayApplication.adminPrivileges);
                switchAdminPrivileges.setDefaultValue(DEFAULT_ADMIN_PRIVILEGES);
            }
            // Server address from PrefUtils; the same non-empty rule as for the device name
            // applies to edits.
            crossNetworkIpPref = (EditTextPreference) findPreference(getString(R.string.key_cross_network_segment_ip_label_text));
            crossNetworkIpPref.setText(PrefUtils.getCastIp());
            crossNetworkIpPref.setDefaultValue(DEFAULT_CAST_IP);
            //设置输入框不为空
            crossNetworkIpPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.equals("")) {
                        Toast toast = Toast.makeText(DisplayApplication.appContext,
                                R.string.setting_not_null_label_text, Toast.LENGTH_SHORT);
                        toast.show();
                        return false;
                    }
                    return true;
                }
            });

            crossNetworkPortPref = (EditTextPreference) findPreference(getString(R.string.key_cross_network_segment_port_label_text));
            // PrefUtils holds the port as a number, so it is turned into text for the edit field.
            crossNetworkPortPref.setText(String.valueOf(PrefUtils.getCastPort()));
            crossNetworkPortPref.setDefaultValue(DEFAULT_CAST_PORT);
            PreferenceHelper.setupPortInput(crossNetworkPortPref, DisplayApplication.appContext);//设置输入框只能输入数字


            // Shows the app version as its summary and doubles as the manual update button.
            otherPref = findPreference(getString(R.string.key_other_label_text));
            try {
                // If the own package cannot be looked up, the trace is printed and the summary
                // stays unset; the click listener below is still attached.
                updateVersionSummary();
            } catch (
                    PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            otherPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // On API 30 and later the check starts only when all-files access is held,
                    // since handleVersionResult works in the public Downloads folder; without
                    // access the user is asked first and must tap again after granting it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()){
                            if (allFilesDialog == null) {
                                allFilesDialog = new CastDialog(
                                        0, getActivity(),
                                        getString(R.string.custom_dialog_title_request_access_all_file_tips_label_text),
                                        getString(R.string.custom_dialog_content_request_access_all_file_tips_label_text),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                allFilesDialog.dismiss();
                                                allFilesDialog = null;
                                                //跳转到设置页面，去授权访问所有文件权限
                                                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                                // Started from the fragment with ALL_FILES_REQUEST;
                                                // nothing here starts the update check after the
                                                // user returns.
                                                startActivityForResult(intent, ALL_FILES_REQUEST);
                                            }
                                        }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        allFilesDialog.dismiss();
                                        allFilesDialog = null;
                                    }
                                }, getString(R.string.custom_dialog_button_confirm_disconnect_app_label_text),
                                        getString(R.string.custom_dialog_button_cancel_disconnect_app_label_text), false);
                                allFilesDialog.consumeBackKey();
                                allFilesDialog.setCanceledOnTouchOutside(false);
                            }
                            allFilesDialog.show();
                        }else {
                            checkForUpdate();
                        }
                     } else {
                        checkForUpdate();
                    }
                    // Returning false leaves the click unmarked as handled, so any default
                    // handling of the preference still runs.
                    return false;
                }
            });

            volumeRemotePref = findPreference(getString(R.string.key_volume_remote_control_label_text));
            volumeRemotePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the system accessibility settings list.
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(intent);
                    return false;
                }
            });

            // Shown only on API 29 and later, and hidden even there for the one DeviceTypes
            // variant tested here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//判断当前系统版本是否Android10.0
                if (DeviceTypes.isQsFreedom()) {
                    volumeRemotePref.setEnabled(false);
                    volumeRemotePref.setVisible(false);
                } else {
                    volumeRemotePref.setEnabled(true);
                    volumeRemotePref.setVisible(true);
                }
            } else {
                volumeRemotePref.setEnabled(false);
                volumeRemotePref.setVisible(false);
            }

            widgetEditPref = findPreference(getString(R.string.key_widget_edit_one_step_label_text));
            widgetEditPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(),
                            com.rennovex.quickshare.phone.view.activity.EditOneStepShareScreenActivity.class);
                    startActivity(intent);
                    return false;
                }
            });

            writeSettingsPref = findPreference(getString(R.string.key_permission_write_setting_label_text));
            writeSettingsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showWriteSettingsDialog();
                    return false;
                }
            });
            //判断是否是Android 6.0及以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Shown on API 23 and later except for the same DeviceTypes variant; below API 23
                // write-settings access does not exist, so the entry is hidden.
                if (DeviceTypes.isQsFreedom()) {
                    writeSettingsPref.setEnabled(false);
                    writeSettingsPref.setVisible(false);
                } else {
                    writeSettingsPref.setEnabled(true);
                    writeSettingsPref.setVisible(true);
                }
            } else {
                writeSettingsPref.setEnabled(false);
                writeSettingsPref.setVisible(false);
            }


            frameRateCategory = (PreferenceCategory) findPreference("preference_category_frame_rate");

            // The log switch reflects DisplayApplication.catchLog; export and share are looked up
            // with null checks and shown only while capture is on.
            catchLogPref = (SwitchPreferenceCompat) findPreference(getString(R.string.key_catch_log_label_text));
            catchLogPref.setChecked(DisplayApplication.catchLog);
            catchLogPref.setDefaultValue(DEFAULT_CATCH_LOG);
            exportLogPref = findPreference(getString(R.string.key_export_log_label_text));
            if (exportLogPref != null) {
                exportLogPref.setOnPreferenceClickListener(preference -> {
                    // Without a log file there is nothing to export, so the picker is not opened;
                    // returning true marks the click as handled.
                    if (LogUtils.findLogFile(context) == null) {
                        Toast.makeText(context, getString(R.string.toast_log_file_not_found_label_text), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    String fileName = LogUtils.getLogFileName();
                    // The name is parked on the activity because the picker result goes to
                    // SettingActivity.onActivityResult, which shows it in its toast; the
                    // instanceof check skips this under any other host.
                    if (getActivity() instanceof SettingActivity) {
                        ((SettingActivity) getActivity()).pendingLogFileName = fileName;
                    }
                    // ACTION_CREATE_DOCUMENT lets the user choose where to save; EXTRA_TITLE only
                    // suggests the file name, which can be changed in the picker.
                    Intent createIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    createIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    createIntent.setType("text/plain");
                    createIntent.putExtra(Intent.EXTRA_TITLE, fileName);
                    // Started through the activity so EXPORT_LOG_REQUEST reaches
                    // SettingActivity.onActivityResult unchanged.
                    getActivity().startActivityForResult(createIntent, EXPORT_LOG_REQUEST);
                    return true;
                });
            }
            shareLogPref = findPreference(getString(R.string.key_share_log_label_text));
            if (shareLogPref != null) {
                shareLogPref.setOnPreferenceClickListener(preference -> {
                    try {
                        // A null result means no log is available to share, and the user gets the
                        // same not-found toast as for export.
                        File directory = LogUtils.getShareableLogFile(context);
                        if (directory == null) {
                            Toast.makeText(context, getString(R.string.toast_log_file_not_found_label_text), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        Intent shareIntent = LogUtils.createShareIntent(context, directory);
                        // The success toast appears as soon as the share screen is started, not
                        // after sharing finishes; any exception here, such as no app handling the
                        // intent, shows the failure toast with its message.
                        startActivity(shareIntent);
                        String successMessage = getString(R.string.toast_share_log_successful_label_text)
                                + "\n" + getString(R.string.toast_catch_log_close_reminder_label_text);
                        Toast.makeText(context, successMessage, Toast.LENGTH_LONG).show();
                    } catch (Exception shareException) {
                        Toast.makeText(context, getString(R.string.toast_share_log_failed_label_text, shareException.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                });
            }
            // Shows or hides export and share according to the log setting loaded just above.
            updateLogPreferences();
            nfcPref = findPreference(getString(R.string.key_nfc_setting_label_text));
            nfcPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), com.rennovex.quickshare.phone.view.activity.NFCSettingActivity.class);
                    startActivity(intent);
                    return false;
                }
            });
            // Registered last so none of the value loading above reaches the listener; onPause and
            // onResume later remove and re-add it.
            sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        /**
         * Runs the version request on the RxJava io scheduler and delivers its result on the
         * Android main thread, so handleVersionResult can show dialogs and start activities
         * directly; errors are routed to handleUpdateError.
         */
        private void checkForUpdate() {
            Log.e("appUpgrade", "CheckVersionRunnable started...");
            ApkNewVersionChecker checker = new ApkNewVersionChecker();
            checker.requestCheckNewVersion(getActivity().getApplicationContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleVersionResult,
                            error -> handleUpdateError(error));
        }

        /**
         * With no new version it only logs. Otherwise it looks in public Downloads for the APK
         * named after the download URL: a present file whose signature matches is installed at
         * once, any other present file is deleted and the download dialog shown. The throws clause
         * fits RxJava's consumer, so the package lookup is not caught here.
         */
        private void handleVersionResult(CheckVersionResult checkVersionResult) throws Throwable {
            if (checkVersionResult.getHasNewVersion()) { // new version found
                PackageManager packageManager = getActivity().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);

                Log.e("appUpgrade", "local version code=" + packageInfo.versionCode + " version name =" + packageInfo.versionName);

                Log.e("appUpgrade", "there is new version:" + checkVersionResult.getDate() + ", update note:" + checkVersionResult.getNote() + ", download link:" + checkVersionResult.getUrl());

                File dstFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // mkdirs creates the public Downloads folder when it does not exist yet.
                dstFolder.mkdirs();
                // The local name comes from the URL, so a file downloaded earlier from the same
                // URL is found again on the next check.
                String fileName = FileNameUtils.getFileNameFromUrl(checkVersionResult.getUrl());
                File dstFile = new File(dstFolder, fileName);

                //检查对应版本的安装包是否已经下载在本地
                if (dstFile.exists() && hasMatchingSignature(dstFile.getAbsolutePath())) {
                    Log.e("appUpgrade", "file exist, so just install it：" + dstFile.getAbsolutePath());
                    launchInstaller(dstFile.getAbsolutePath());
                } else {
                    // A present file that fails the signature check is removed before offering a
                    // fresh download.
                    if (dstFile.exists()) {
                        dstFile.delete();
                    }
                    Log.e("appUpgrade", "showDownAppDialog");
                    //安装包不存在，弹窗显示
                    showDownloadDialog(checkVersionResult, dstFolder);
                }

            } else {
                //version is latest
                Log.e("appUpgrade", "no new version");
            }
        }

        private static void handleUpdateError(Throwable error) throws Throwable {
        }

        /**
         * True only when the APK parses, declares this app's package name, carries at least one
         * signature, and its signature array equals the installed app's array element by element
         * in order. An unparsable file, another package, or a failed lookup of the installed
         * package gives false; an APK of this package signed with a different certificate fails at
         * Arrays.equals.
         */
        private boolean hasMatchingSignature(String apkPath) {
            try {
                PackageManager packageManager = getActivity().getPackageManager();
                PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath,
                        PackageManager.GET_SIGNATURES);
                if (archiveInfo == null || !getActivity().getPackageName().equals(archiveInfo.packageName)) {
                    return false;
                }
                PackageInfo installedInfo = packageManager.getPackageInfo(getActivity().getPackageName(),
                        PackageManager.GET_SIGNATURES);
                // Arrays.equals compares lengths and then each Signature pair, so an extra or
                // reordered certificate also gives false.
                return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                        && installedInfo.signatures != null
                        && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        private boolean deleteDirectory(String sDir) {
            if (!sDir.endsWith(File.separator)) {
                sDir = sDir + File.separator;
            }
            File dirFile = new File(sDir);
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                return false;
            }
            boolean flag = true;
            File[] files = dirFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag) break;
                } else {
                    flag = deleteDirectory(files[i]
                            .getAbsolutePath());
                    if (!flag) break;
                }
            }

            if (!flag) return false;

            return dirFile.delete();
        }

        private boolean deleteFile(String sPath) {
            boolean flag = false;
            File file = new File(sPath);
            if (file.isFile() && file.exists()) {
                flag = file.delete();
            }
            return flag;
        }

        private boolean deleteRecursively(String path) {
            File file = new File(path);
            if (!file.exists()) return false;
            else if (file.isFile()) {
                return deleteFile(path);
            } else {
                return deleteDirectory(path);
            }
        }

        /**
         * Opens the system installer for apkPath. From API 24 a file URI may not be handed to
         * another app, so the file is wrapped in a content URI from the FileProvider with
         * authority package name plus ".fileprovider" and read access is granted with the intent;
         * getUriForFile throws if no provider path covers the file. Older releases get a plain
         * file URI.
         */
        private void launchInstaller(String apkPath) {
            Intent instal = new Intent(Intent.ACTION_VIEW);
            instal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                instal.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //provider authorities
                Uri apkUri = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getPackageName() + ".fileprovider", new File(apkPath));
                //Granting Temporary Permissions to a URI
                instal.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                instal.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            }

            startActivity(instal);
        }

        /**
         * Boolean.TRUE.equals treats a null DisplayApplication.catchLog as off; both entries are
         * null-checked because their keys may be missing from the inflated tree.
         */
        public final void updateLogPreferences() {
            boolean catchLogEnabled = Boolean.TRUE.equals(DisplayApplication.catchLog);
            if (exportLogPref != null) {
                exportLogPref.setVisible(catchLogEnabled);
            }
            if (shareLogPref != null) {
                shareLogPref.setVisible(catchLogEnabled);
            }
        }

        /**
         * The listener is active only while the fragment is resumed, so changes written to the
         * file while it is paused do not reach it.
         */
        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        /**
         * Re-registers on the screen's SharedPreferences, which is the same named file the
         * listener was first registered on in onCreatePreferences.
         */
        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        /**
         * Builds the summary from a device-type label, the suffix "_EN", a space, the version name
         * and the version code in parentheses: label L, name x.y and code n give "L_EN x.y(n)".
         * The first matching DeviceTypes check picks the label; with none the initial label stays.
         * Throws when the own package cannot be looked up.
         */
        public final void updateVersionSummary() throws PackageManager.NameNotFoundException {
            PackageInfo packageInfo = getActivity().getPackageManager().
                    getPackageInfo(getActivity().getPackageName(), 0);
            String appLabel = "QuickShare";
            if (DeviceTypes.isQuickShare()) {
                appLabel = "QuickShare";
            } else if (DeviceTypes.isQsFreedom()) {
                appLabel = "QS Freedom";
            } else if (DeviceTypes.isQsProjector()) {
                appLabel = "QS Projector";
            } else if (DeviceTypes.isScreenShare()) {
                appLabel = "ScreenShare";
            }
            appLabel += "_EN";
            appLabel = appLabel + " " + packageInfo.versionName + "(" + packageInfo.versionCode + ")";
            otherPref.setSummary(appLabel);
        }

        /**
         * One instance is kept in this field so the unregister in onPause removes the same object
         * registered in onResume; the field also holds the strong reference that SharedPreferences
         * does not keep for its listeners.
         */
        public SettingsFragment.SettingsChangeListener preferenceChangeListener
                = new SettingsFragment.SettingsChangeListener();

        /**
         * Maps each changed key to its side effect, static fields on DisplayApplication, PrefUtils
         * setters or LogUtils, plus a toast. Keys are compared in one else-if chain, so a change
         * runs at most one branch, and keys not listed are ignored.
         */
        public class SettingsChangeListener
                implements SharedPreferences.OnSharedPreferenceChangeListener {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Keys are read from string resources on each change and must match those in
                // R.xml.root_preferences for a branch to fire.
                String deviceName = getString(R.string.key_base_label_text);
                String shareScreenModePreference = getString(R.string.key_share_screen_mode_label_text);
                String solutionModePreference = getString(R.string.key_solution_mode_label_text);
                String frameRatePreference = getString(R.string.key_frame_rate_label_text);
                String autoBlueToothPreference = getString(R.string.key_auto_blue_tooth_discovery_label_text);
                String fillHeightPreference = getString(R.string.key_fill_height_option_label_text);
                String updateCheckPreference = getString(R.string.key_auto_update_check_label_text);
                String crossNetworkIpPreference = getString(R.string.key_cross_network_segment_ip_label_text);
                String crossNetworkPortPreference = getString(R.string.key_cross_network_segment_port_label_text);
                String sampleCategoryPreference = getString(R.string.key_other_label_text);
                String commonConnection = getString(R.string.key_common_connection_mode_label_text);
                String autoConnect = getString(R.string.key_automatic_connect_switch_label_text);
                String projectionAnnotationSwitch =
                        getString(R.string.key_projection_annotation_switch_label_text);
                String projectionSignIconSwitch = getString(R.string.key_projection_sign_icon_switch_label_text);
                String adminPrivileges = getString(R.string.key_admin_privileges_label_text);
                String catchLogSwitch = getString(R.string.key_catch_log_label_text);

                if (key.equals(deviceName)) {
                    // Build.MODEL is used only when the key is missing from the file, matching the
                    // fallback the edit field offers.
                    PrefUtils.setDeviceName(sharedPreferences.getString(getString(R.string.key_base_label_text), Build.MODEL));
                    Toast toast = Toast.makeText(getActivity(),
                            getString(R.string.device_name_change_tips_label_text), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (key.equals(commonConnection)) {
                    // Connection mode stays a string in DisplayApplication;
                    // DEFAULT_CONNECTION_MODE is used when the key is missing.
                    DisplayApplication.connectionMode = sharedPreferences.getString(
                            getString(R.string.key_common_connection_mode_label_text), DEFAULT_CONNECTION_MODE);
                    Toast toast = Toast.makeText(getActivity(),
                            getString(R.string.common_connection_mode_change_tips_label_text), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (key.equals(autoConnect)) {
                    // For this and the two switch branches after it, a missing key reads as true;
                    // the matching DisplayApplication flag follows the switch and an open or close
                    // toast is shown.
                    if (sharedPreferences.getBoolean(
                            getString(R.string.key_automatic_connect_switch_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_automatic_connect_switch_label_text), true);
                        sharedPreferences.edit().commit();
                        // The switch already saved its new value to the file before this listener
                        // ran; this line updates the in-memory flag the rest of the app reads.
                        DisplayApplication.autoConnect = Boolean.TRUE;
                        Toast openToast = Toast.makeText(getActivity(),
                                getString(R.string.automatic_connect_switch_open_tips_label_text), Toast.LENGTH_SHORT);
                        openToast.show();
                    } else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_automatic_connect_switch_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.autoConnect = Boolean.FALSE;
                        Toast closeToast = Toast.makeText(getActivity(),
                                getString(R.string.automatic_connect_switch_close_tips_label_text), Toast.LENGTH_SHORT);
                        closeToast.show();
                    }
                } else if (key.equals(projectionAnnotationSwitch)) {
                    if (sharedPreferences.getBoolean(
                            getString(R.string.key_projection_annotation_switch_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_projection_annotation_switch_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.projectionAnnotation = Boolean.TRUE;
                        Toast openToast = Toast.makeText(getActivity(),
                                getString(R.string.projection_annotation_switch_open_tips_label_text), Toast.LENGTH_SHORT);
                        openToast.show();
                    } else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_projection_annotation_switch_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.projectionAnnotation = Boolean.FALSE;
                        Toast closeToast = Toast.makeText(getActivity(),
                                getString(R.string.projection_annotation_switch_close_tips_label_text), Toast.LENGTH_SHORT);
                        closeToast.show();
                    }
                } else if (key.equals(projectionSignIconSwitch)) {
                    if (sharedPreferences.getBoolean(
                            getString(R.string.key_projection_sign_icon_switch_label_text), true)) {
                        sharedPreferences.edit().putBoolean(
                                getString(R.string.key_projection_sign_icon_switch_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.projectionSignIcon = Boolean.TRUE;
                        Toast openToast = Toast.makeText(getActivity(),
                                getString(R.string.projection_sign_icon_switch_open_tips_label_text), Toast.LENGTH_SHORT);
                        openToast.show();
                    } else {
                        sharedPreferences.edit().putBoolean(
                                getString(R.string.key_projection_sign_icon_switch_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.projectionSignIcon = Boolean.FALSE;
                        Toast closeToast = Toast.makeText(getActivity(),
                                getString(R.string.projection_sign_icon_switch_close_tips_label_text), Toast.LENGTH_SHORT);
                        closeToast.show();
                    }
                } else if (key.equals(shareScreenModePreference)) {
                    // The list stores its choice as a string; it is parsed to an int, saved
                    // through PrefUtils, then compared with 1, 2 and 3, so a non-numeric value
                    // throws NumberFormatException. Choosing "3" saves 3, sets shareScreenMode to
                    // "3" and disables both resolution and frame rate.
                    PrefUtils.setShareScreenMode
                            (Integer.parseInt(sharedPreferences.getString(
                                    getString(R.string.key_share_screen_mode_label_text), DEFAULT_SCREEN_MODE)));
                    if (Integer.parseInt(sharedPreferences.getString(
                            getString(R.string.key_share_screen_mode_label_text), DEFAULT_SCREEN_MODE))
                            == SCREEN_MODE_ONE) {
                        DisplayApplication.shareScreenMode = SCREEN_MODE_ONE_TEXT;
                        solutionModePref.setEnabled(true);
                        solutionModePref.setLayoutResource(R.layout.preference_item_list);
                        frameRatePref.setEnabled(false);
                        frameRatePref.setLayoutResource(R.layout.preference_item_list_unenabled);

                        Toast toast = Toast.makeText(getActivity(), getString(R.string.share_screen_mode_change_tips_label_text), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (Integer.parseInt(sharedPreferences.getString(getString(R.string.key_share_screen_mode_label_text),
                            DEFAULT_SCREEN_MODE)) == SCREEN_MODE_TWO) {
                        DisplayApplication.shareScreenMode = SCREEN_MODE_TWO_TEXT;
                        solutionModePref.setEnabled(true);
                        solutionModePref.setLayoutResource(R.layout.preference_item_list);
                        frameRatePref.setEnabled(true);
                        frameRatePref.setLayoutResource(R.layout.preference_item_list);

                        Toast toast = Toast.makeText(getActivity(), getString(R.string.share_screen_mode_change_tips_label_text), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (Integer.parseInt(sharedPreferences.getString(getString(R.string.key_share_screen_mode_label_text),
                            DEFAULT_SCREEN_MODE)) == SCREEN_MODE_THREE) {
                        DisplayApplication.shareScreenMode = SCREEN_MODE_THREE_TEXT;
                        solutionModePref.setEnabled(false);
                        solutionModePref.setLayoutResource(R.layout.preference_item_list_unenabled);
                        frameRatePref.setEnabled(false);
                        frameRatePref.setLayoutResource(R.layout.preference_item_list_unenabled);
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.share_screen_mode_change_tips_label_text), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // Any other number, such as 4, becomes "4" with the same enable rules as
                        // mode 1 and its own tip text.
                        DisplayApplication.shareScreenMode = "4";
                        solutionModePref.setEnabled(true);
                        solutionModePref.setLayoutResource(R.layout.preference_item_list);
                        frameRatePref.setEnabled(false);
                        frameRatePref.setLayoutResource(R.layout.preference_item_list_unenabled);
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.share_screen_mode_change_tips2_label_text),
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (key.equals(solutionModePreference)) {
                    Log.d("SettingActivity", "调整分辨率为：" + sharedPreferences.getString(getString(R.string.key_solution_mode_label_text), DEFAULT_SOLUTION_MODE));
                    // The stored string is parsed before saving, e.g. "1080" becomes 1080 in
                    // PrefUtils.
                    PrefUtils.setSolutionMode(Integer.parseInt(
                            sharedPreferences.getString(getString(R.string.key_solution_mode_label_text), DEFAULT_SOLUTION_MODE)));
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.solution_mode_change_tips_label_text),
                            Toast.LENGTH_SHORT);
                    toast.show();
                } else if (key.equals(frameRatePreference)) {
                    // Same parsing for frame rate, e.g. "20" becomes 20.
                    PrefUtils.setFrameRate(Integer.parseInt(
                            sharedPreferences.getString(getString(R.string.key_frame_rate_label_text), DEFAULT_FRAME_RATE)));
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.frame_rate_change_tips_label_text), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (key.equals(autoBlueToothPreference)) {
                    // Bluetooth discovery goes only to PrefUtils; unlike the switches above, no
                    // DisplayApplication field changes.
                    PrefUtils.setAutoBlueToothDiscovery(sharedPreferences.getBoolean(
                            getString(R.string.key_auto_blue_tooth_discovery_label_text), true));
                    if (sharedPreferences.getBoolean(getString(R.string.key_auto_blue_tooth_discovery_label_text), true)) {
                        Toast openToast = Toast.makeText(getActivity(), getString(R.string.auto_blue_tooth_discovery_open_tips_label_text), Toast.LENGTH_SHORT);
                        openToast.show();
                    } else {
                        Toast closeToast = Toast.makeText(getActivity(), getString(R.string.auto_blue_tooth_discovery_close_tips_label_text), Toast.LENGTH_SHORT);
                        closeToast.show();
                    }
                } else if (key.equals(fillHeightPreference)) {
                    // Fill height is written both to PrefUtils and to
                    // DisplayApplication.fillHeightOption, so both copies hold the new value.
                    PrefUtils.setFillHeightOption(sharedPreferences.getBoolean(
                            getString(R.string.key_fill_height_option_label_text), true));
                    if (sharedPreferences.getBoolean(getString(R.string.key_fill_height_option_label_text), true)) {
                        DisplayApplication.fillHeightOption = true;
                        Toast openToast = Toast.makeText(getActivity(), getString(R.string.fill_height_option_open_tips_label_text), Toast.LENGTH_SHORT);
                        openToast.show();
                    } else {
                        DisplayApplication.fillHeightOption = false;
                        Toast closeToast = Toast.makeText(getActivity(), getString(R.string.fill_height_option_close_tips_label_text), Toast.LENGTH_SHORT);
                        closeToast.show();
                    }
                } else if (key.equals(updateCheckPreference)) {
                    if (sharedPreferences.getBoolean(
                            getString(R.string.key_auto_update_check_label_text), true)) {
                        sharedPreferences.edit().putBoolean(
                                getString(R.string.key_auto_update_check_label_text), true);
                        sharedPreferences.edit().commit();
                        // The in-memory flag is what the rest of the app reads for the automatic
                        // update check.
                        DisplayApplication.autoUpdateCheck = Boolean.TRUE;
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.auto_update_check_open_tips_label_text),
                                Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        sharedPreferences.edit().putBoolean(
                                getString(R.string.key_auto_update_check_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.autoUpdateCheck = Boolean.FALSE;
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.auto_update_check_close_tips_label_text),
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (key.equals(adminPrivileges)) {
                    // The admin switch is hidden for the four device types listed in
                    // onCreatePreferences, yet this branch still runs whenever its key changes in
                    // the file.
                    if (sharedPreferences.getBoolean(getString(R.string.key_admin_privileges_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_admin_privileges_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.adminPrivileges = Boolean.TRUE;
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.admin_privileges_open_tips_label_text),
                                Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_admin_privileges_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.adminPrivileges = Boolean.FALSE;
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.admin_privileges_close_tips_label_text),
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (key.equals(crossNetworkIpPreference)) {
                    // Empty input is already rejected by the edit field's change listener, so only
                    // a non-empty address reaches PrefUtils from this screen.
                    PrefUtils.setCastIp(sharedPreferences.getString(
                            getString(R.string.key_cross_network_segment_ip_label_text), DEFAULT_CAST_IP));
                    Toast toast = Toast.makeText(getActivity(),
                            getString(R.string.cross_network_segment_ip_change_tips_label_text), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (key.equals(crossNetworkPortPreference)) {
                    // PreferenceHelper.saveCastPort reads the port from the file itself using the
                    // key passed in.
                    PreferenceHelper.saveCastPort(sharedPreferences,
                            getString(R.string.key_cross_network_segment_port_label_text));
                    Toast toast = Toast.makeText(getActivity(),
                            getString(R.string.cross_network_segment_port_change_tips_label_text), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (key.equals(sampleCategoryPreference)) {
                    // This key belongs to the version entry; a change to its value only shows the
                    // version tip toast.
                    Toast toast = Toast.makeText(getActivity(),
                            getString(R.string.current_version_tips_label_text), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (key.equals(catchLogSwitch)) {
                    // Turning capture on starts it through LogUtils and then shows export and
                    // share; turning it off stops it and hides them. The static flag is set before
                    // updateLogPreferences reads it, which is why that call comes last.
                    if (sharedPreferences.getBoolean(getString(R.string.key_catch_log_label_text), true)) {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_catch_log_label_text), true);
                        sharedPreferences.edit().commit();
                        DisplayApplication.catchLog = Boolean.TRUE;
                        Toast openToast = Toast.makeText(getActivity(), getString(R.string.catch_log_switch_open_tips_label_text), Toast.LENGTH_SHORT);
                        openToast.show();
                        LogUtils.startCatchLog(context);
                        updateLogPreferences();
                    } else {
                        sharedPreferences.edit().putBoolean(getString(R.string.key_catch_log_label_text), false);
                        sharedPreferences.edit().commit();
                        DisplayApplication.catchLog = Boolean.FALSE;
                        Toast closeToast = Toast.makeText(getActivity(), getString(R.string.catch_log_switch_close_tips_label_text), Toast.LENGTH_SHORT);
                        closeToast.show();
                        LogUtils.stopCatchLog(context);
                        updateLogPreferences();
                    }
                }

            }
        }

    }

}
