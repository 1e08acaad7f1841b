/*
 * Application subclass that also holds the process-wide static state of the sharing screens:
 * server and device identity, device and media lists, counters, settings and two thread pools.
 * onCreate publishes the instance, tracks network availability in networkReady and resumed screens
 * in isForeground, and sets up image loading and other initializers. It then reads the
 * quicksharesetting preferences into static fields, with defaults chosen by build variant, and
 * pushes the parsed values into PrefUtils. The instance also keeps a map of DeviceSession objects
 * by key, starts the X5 web core through initX5, and builds the log outputs that write to external
 * storage.
 */
package com.rennovex.quickshare.phone.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.rennovex.andisplay.android.model.DeviceSession;
import com.rennovex.andisplay.android.utils.PrefUtils;
import com.rennovex.andisplay.android.utils.SystemUtil;
import com.rennovex.andisplay.android.service.ShareScreenService;
import com.rennovex.andisplay.dlna.dmp.DmpDevice;
import com.rennovex.libapkupgrade.internal.AppStoreServerFactory;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.entity.ServerDeviceEntity;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jupnp.android.AndroidUpnpService;

import ru.noties.debug.out.AndroidLogDebugOutput;
import ru.noties.debug.out.DebugOutput;
import unnamed.LogPrinters;
import unnamed.LogFileWriter;
import unnamed.AppConfig;
import unnamed.FlavorUtils;
import unnamed.DeviceItem;
import unnamed.PlaylistItem;
import unnamed.VideoItem2;
import unnamed.LogUtils;
import unnamed.AudioItem;
import unnamed.PhotoItem;
import unnamed.FileList;
import unnamed.CustomPlayListInfo;
import unnamed.AppInitializer;

public class DisplayApplication extends Application {
    /**
     * Assigned as the first step of onCreate, so getInstance returns null only before the
     * Application has been created.
     */
    public static DisplayApplication instance;
    public static String serverName;
    public static String serverAddress;
    public static InetAddress localAddress;
    /**
     * Set in onCreate to the Application object itself, not to getApplicationContext();
     * SystemUtil.getDeviceName reads it later in the same onCreate, so that assignment must come
     * first.
     */
    public static Context appContext = null;
    public static final int PORT_PRIMARY = 10000;
    public static final int PORT_SECONDARY = 10001;
    public static final int PORT_TERTIARY = 10002;
    public static byte mediaType;
    public static byte qualityLevel;
    public static String mediaPath;
    public static boolean isCasting;

    public static AndroidUpnpService upnpService;
    /** The media server the older andisplay client's content screens list. */
    public static DmpDevice dmpController;
    public static boolean isSearching;
    public static ArrayList<DeviceItem> deviceList = new ArrayList<DeviceItem>();

    public static DeviceItem selectedDevice;
    public static DeviceItem currentDevice;

    public static ArrayList<DeviceItem> remoteDeviceList = new ArrayList<>();

    public static ArrayList<DeviceItem> pendingDeviceList = new ArrayList<DeviceItem>();

    /**
     * Boxed setting flags; onCreate overwrites every one of them except flagR with the stored
     * preference, and these initial values apply only until then.
     */
    public static Boolean autoUpdateCheck = true;
    public static Boolean adminPrivileges = false;
    public static Boolean autoConnect = false;
    public static Boolean projectionAnnotation = true;
    public static Boolean projectionSignIcon = true;
    public static Boolean catchLog = false;
    public static Boolean flagR = false;

    public static CustomPlayListInfo sessionHolder = new CustomPlayListInfo();
    public static boolean isConnected;
    public static String connectedDeviceName;
    public static String connectedDeviceIp;
    public static String connectedDeviceMac;

    /**
     * Name and id of the box the last IpProbe reached.
     */
    public static String probedDeviceName;
    public static String probedDeviceId;
    /**
     * Set once the start screen has scheduled its automatic connect, so it happens once per
     * process.
     */
    public static boolean autoConnectScheduled;

    public static List<CustomPlayListInfo> sessionList = new ArrayList<>();
    public static List<VideoItem2> channelList = new ArrayList<>();
    public static List<AudioItem> sourceList = new ArrayList<>();
    public static List<PhotoItem> transferList = new ArrayList<>();
    public static List<PlaylistItem> taskList = new ArrayList<>();

    public static List<VideoItem2> pendingChannels = new ArrayList<>();

    public static int sessionCount = 0;
    public static List<AudioItem> sourceHistory = new ArrayList<>();
    public static int sourceCount = 0;

    public static List<PhotoItem> transferHistory = new ArrayList<>();
    public static int connectionState = 0;

    public static FileList eventDispatcher = new FileList();

    public static List<PlaylistItem> taskHistory = new ArrayList<>();
    /** Whether the rows of the play-list dialogs show. */
    public static boolean playListItemVisible = true;

    /**
     * Null until onCreate fills them from preferences; connectionMode stays null in any build
     * outside the four flavor checks, because only those builds read it.
     */
    public static String frameRate = null;
    public static String audioType = null;
    public static String shareScreenMode = null;
    public static String connectionMode = null;
    public static String solutionMode = null;
    public static int fpsLimit = 25;
    public static int threadCount = 4;
    public static int bufferSize = 0x3D0900;
    public static int retryCount = 0;
    public static int errorCount = 0;
    public static ArrayList<ServerDeviceEntity> serverDevices = new ArrayList<>();
    public static boolean fillHeightOption;
    public static boolean isMuted;

    public static int sendCount = 0;
    public static int recvCount = 0;

    public static boolean isSharing = false;
    public static boolean isRecording = false;
    public static boolean isPaused = false;

    /**
     * A fresh random UUID each time the class is loaded, so it changes with every new process.
     */
    public static String deviceUuid = UUID.randomUUID().toString();
    public static int sequenceNo;
    /** How many photos the upload screen's photo tab has chosen. */
    public static int selectedCount;
    public static byte channelBits = 8;
    public static byte sampleBits = 8;
    public static byte bitDepth = 8;

    public static int lastError;
    public static boolean networkReady;
    public static boolean isRunning;
    public static boolean isLocked;
    public static int timeoutMillis = 10000;
    public static String[] excludedIps;
    public static boolean isDebug;
    public static boolean isTestMode;
    public static boolean isAutoStart = true;
    public static boolean isSecure;
    /**
     * Per-instance rather than static; only the X5 init callback sets it, through setX5Core, and
     * once it is true initX5 returns at once.
     */
    public boolean x5Core = false;

    // State of the older andisplay client's screens (com.rennovex.andisplay), whose own
    // Application class was an older copy of this one.
    public static String selectedDeviceIp;
    public static boolean autoShare = true;
    public static boolean isCompatible;
    /** Whether one of the app's screens is resumed; briefly false while one replaces another. */
    public static boolean isForeground;
    public static Intent shareIntent;
    public static int resultCode;
    /** The box screen's share service and the share state it last showed. */
    public static ShareScreenService shareService;
    public static ShareScreenService.ShareState shareCallback;
    /** Two pools of five threads each; a sixth task in a pool waits for a free thread. */
    public static Executor ioExecutor = Executors.newFixedThreadPool(5);
    public static Executor taskExecutor = Executors.newFixedThreadPool(5);
    private static String userId;
    private static String userToken;

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserToken(String token) {
        userToken = token;
    }

    /**
     * Static but takes the instance explicitly; the anonymous callback in initX5 passes
     * DisplayApplication.this.
     */
    public static void setX5Core(DisplayApplication displayApplication, boolean isX5Core) {
        displayApplication.x5Core = isX5Core;
    }

    public static String getServerName() {
        return serverName;
    }

    public static String getServerAddress() {
        return serverAddress;
    }

    public static DisplayApplication getInstance() {
        return instance;
    }

    /**
     * The files the andisplay client's file sending holds, by key: putDevice replaces a session of
     * the same key, addDeviceIfAbsent keeps the first.
     */
    public Map<String, DeviceSession> connectedDevices = new HashMap<>();

    /** A new list of the map's entries, so callers may go through it while the map changes. */
    public List<Map.Entry<String, DeviceSession>> getDeviceEntries() {
        return new ArrayList<>(connectedDevices.entrySet());
    }

    public void putDevice(DeviceSession deviceSession) {
        connectedDevices.put(deviceSession.getKey(), deviceSession);
    }

    public void clearDevices() {
        connectedDevices.clear();
    }

    public void addDeviceIfAbsent(DeviceSession deviceSession) {
        if (!connectedDevices.containsKey(deviceSession.getKey()))
            connectedDevices.put(deviceSession.getKey(), deviceSession);
    }

    public String cachedName = "";

    public static void setServerName(String serverName) {
        DisplayApplication.serverName = serverName;
    }

    public static void setServerAddress(String serverAddress) {
        DisplayApplication.serverAddress = serverAddress;
    }

    public static void setLocalAddress(InetAddress localAddress) {
        DisplayApplication.localAddress = localAddress;
    }

    /**
     * One Logcat output built with false, whereas createLogSinks builds its Logcat outputs with
     * true.
     */
    public final DebugOutput createLogTarget() {
        return new AndroidLogDebugOutput(false);
    }

    /**
     * Formats the current time as year-month-day and parses that text back, which drops the time
     * of day: any moment of a day gives the millis of that day's 00:00 in the default time zone,
     * returned as decimal text.
     */
    public final String getTodayMillisString() {
        // Uses the default locale, unlike the static dateFormat at the end of the class, which is
        // fixed to Locale.CHINA.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long todayMillis = 0;
        String dateString = simpleDateFormat.format(new Date(System.currentTimeMillis()));

        try {
            // Parsing text this same formatter just produced; if it throws anyway, the result
            // stays 0 and the method returns "0".
            todayMillis = simpleDateFormat.parse(dateString).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(todayMillis);
    }

    // Falls back to console-only logging when the daily log file cannot be created or read.
    public final DebugOutput[] createLogSinks() throws LogFileWriter.SetupException, LogPrinters.CreateException {

        // The directory is made under the external storage root; the result of mkdirs is not
        // checked, so an existing directory just carries on.
        File sdCard = Environment.getExternalStorageDirectory();
        File logDir = new File(sdCard, "andisplay_logs");
        logDir.mkdirs();
        // The name comes from the static dateFormat, so every call on the same day checks the same
        // file; that static is initialized when the class loads, before any instance method can
        // run.
        File USBLog = new File(logDir, "log_" + dateFormat.format(new Date()) + ".txt");
        // A file that cannot be created leaves the caller with Logcat output only.
        if (!USBLog.exists()) {
            try {
                USBLog.createNewFile();
            } catch (IOException execp) {
                return new DebugOutput[]{
                        new AndroidLogDebugOutput(true)};
            }
        }
        // A file that cannot be read also gives the Logcat-only array.
        if ((!USBLog.canRead()) && (!USBLog.canRead())) {
            return new DebugOutput[]{
                    new AndroidLogDebugOutput(true)};
        }
        // Two outputs: a printer writing through LogFileWriter into quickshare_usb under the
        // external storage root, a different folder from the andisplay_logs file checked above,
        // with each generated name taken from the current millis; and Logcat.
        return new DebugOutput[]{
                LogPrinters.create(true, true, LogFileWriter.create(Environment.getExternalStorageDirectory(), "quickshare_usb", new LogFileWriter.FileNameGenerator() {
                    @Override
                    public String generateFileName() {
                        return "log_" + System.currentTimeMillis() + ".txt";
                    }
                })), new AndroidLogDebugOutput(true)};

    }

    public InetAddress getLocalAddress() {
        return localAddress;
    }

    /**
     * Idempotent once the X5 core is confirmed: later calls do nothing after the callback has
     * reported true, but each call made before then starts initialization again.
     */
    public void initX5() {
        if (x5Core) {
            return;
        }

        // Configured before initX5Environment so the core may be fetched over mobile data as well
        // as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        // Only onViewInitFinished records anything; x5Core stays false until it is called with true.
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.e("DisplayApplication", "isX5Core=" + isX5Core);
                setX5Core(DisplayApplication.this, isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // Takes the callback defined above; x5Core changes only when that callback runs, not when
        // this call returns.
        QbSdk.initX5Environment(getApplicationContext(), callback);

        // The two loader options go to initTbsSettings after initX5Environment has been called,
        // not before it.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before anything else in onCreate, so the listeners and initializers below can
        // already reach getInstance().
        instance = this;

        // Receives this Application directly, so it does not depend on appContext; networkReady
        // keeps its default false until the monitor reports a connection.
        NetworkStateMonitor.getInstance(this).addListener(new NetworkStateMonitor.NetworkStateListener() {
            @Override
            public void onDisconnected() {
                networkReady = false;
            }

            @Override
            public void onConnected() {
                networkReady = true;
            }
        });

        appContext = this;
        // Only resume and pause change state: isForeground is true between a screen's resume and
        // its pause, so when one screen replaces another it is false until the next resume.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                isForeground = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                isForeground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        final AndroidLogDebugOutput warnTarget = new AndroidLogDebugOutput(false);
        // The andisplay client's content lists show their pictures through Universal Image Loader.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build());
        // Runs after image loading is set up and before any preference is read.
        AppInitializer.getInstance().init(this);
        AppConfig.getInstance().init(getApplicationContext());

        //load default conf
        SharedPreferences setting = getSharedPreferences("quicksharesetting", 0);

        // Default "3"; read only for these four flavors, so in any other build connectionMode
        // stays null.
        if (FlavorUtils.isFirstVariant() || FlavorUtils.isSecondVariant() || FlavorUtils.isThirdVariant() || FlavorUtils.isFourthVariant()) {
            connectionMode = setting.getString(getString(R.string.key_common_connection_mode_label_text), "3");
        }

        // The stored name wins, but a stored value equal to Build.MODEL alone is rebuilt: with
        // model "X1" stored as "X1", the name becomes the system device name, a space, then "X1".
        String keyDeviceName = getString(R.string.key_base_label_text);
        String defaultDeviceName = SystemUtil.getDeviceName(appContext) + " " + Build.MODEL;
        String deviceName = setting.getString(keyDeviceName, defaultDeviceName);
        if (deviceName.equals(Build.MODEL)) {
            deviceName = SystemUtil.getDeviceName(appContext) + " " + Build.MODEL;
        }
        // Defaults differ by flavor: second uses mode "3" and solution "2", third "3" and "720",
        // all others "1" and "1"; each default applies only when the key is missing.
        if (FlavorUtils.isSecondVariant()) {
            shareScreenMode = setting.getString(getString(R.string.key_share_screen_mode_label_text), "3");
            solutionMode = setting.getString(getString(R.string.key_solution_mode_label_text), "2");
            setting.getString(getString(R.string.key_solution_mode_label_text), "1080");
        } else if (FlavorUtils.isThirdVariant()) {
            shareScreenMode = setting.getString(getString(R.string.key_share_screen_mode_label_text), "3");
            solutionMode = setting.getString(getString(R.string.key_solution_mode_label_text), "720");
            setting.getString(getString(R.string.key_solution_mode_label_text), "1080");
        } else {
            shareScreenMode = setting.getString(getString(R.string.key_share_screen_mode_label_text), "1");
            solutionMode = setting.getString(getString(R.string.key_solution_mode_label_text), "1");
            setting.getString(getString(R.string.key_solution_mode_label_text), "1080");
        }
        // These and shareScreenMode go through Integer.parseInt further down, so a stored value
        // that is not integer text throws NumberFormatException out of onCreate.
        frameRate = setting.getString(getString(R.string.key_frame_rate_label_text), "20");
        audioType = setting.getString(getString(R.string.key_audio_type_label_text), "3");
        // Kept only in a local; it is handed to PrefUtils below and not stored in a static field.
        boolean autoBlueToothDiscovery = setting.getBoolean(getString(R.string.key_auto_blue_tooth_discovery_label_text), true);
        fillHeightOption = setting.getBoolean(getString(R.string.key_fill_height_option_label_text), true);
        autoUpdateCheck = setting.getBoolean(getString(R.string.key_auto_update_check_label_text), true);
        autoConnect = setting.getBoolean(getString(R.string.key_automatic_connect_switch_label_text), false);
        // Second and third flavors default both projection switches to false, every other flavor
        // to true; a stored value overrides either default.
        if (FlavorUtils.isSecondVariant() || FlavorUtils.isThirdVariant()) {
            projectionAnnotation = projectionSignIcon = false;
            projectionAnnotation = setting.getBoolean(getString(R.string.key_projection_annotation_switch_label_text), false);
            projectionSignIcon = setting.getBoolean(getString(R.string.key_projection_sign_icon_switch_label_text), false);
        } else {
            projectionSignIcon = projectionAnnotation = true;
            projectionAnnotation = setting.getBoolean(getString(R.string.key_projection_annotation_switch_label_text), true);
            projectionSignIcon = setting.getBoolean(getString(R.string.key_projection_sign_icon_switch_label_text), true);
        }
        // When the switch is on, log catching starts immediately during onCreate.
        catchLog = setting.getBoolean(getString(R.string.key_catch_log_label_text), false);
        if (catchLog) {
            LogUtils.startCatchLog(this);
        }
        adminPrivileges = setting.getBoolean(getString(R.string.key_admin_privileges_label_text), false);
        // The cast port goes through parseCastPortOrDefault rather than Integer.parseInt, so bad
        // port text does not fail in the way the parsed modes above do.
        String castIp = setting.getString(getString(R.string.key_cross_network_segment_ip_label_text), "pincode.vendor.example");
        String castPort = setting.getString(getString(R.string.key_cross_network_segment_port_label_text), "10022");
        String serverVer = setting.getString(getString(R.string.key_other_label_text), "2.0");
        if (!FlavorUtils.isFirstVariant() && !FlavorUtils.isSecondVariant() && !FlavorUtils.isThirdVariant()) {
            FlavorUtils.isFourthVariant();
        }
        // solutionMode is parsed only for the four flavors, so in other builds it is never handed
        // to PrefUtils.
        PrefUtils.setDeviceName(deviceName);
        PrefUtils.setShareScreenMode(Integer.parseInt(shareScreenMode));
        if (FlavorUtils.isFirstVariant() || FlavorUtils.isSecondVariant() || FlavorUtils.isThirdVariant() || FlavorUtils.isFourthVariant())
            PrefUtils.setSolutionMode(Integer.parseInt(solutionMode));
        PrefUtils.setFrameRate(Integer.parseInt(frameRate));
        PrefUtils.setAudioType(Integer.parseInt(audioType));
        PrefUtils.setAutoBlueToothDiscovery(autoBlueToothDiscovery);
        AppConfig.getInstance().setEnabled(true);
        PrefUtils.setFillHeightOption(fillHeightOption);
        PrefUtils.setCastIp(castIp);
        PrefUtils.setCastPort(PrefUtils.parseCastPortOrDefault(castPort));
        AppStoreServerFactory.Companion.configure("http://vendor.example/");
    }

    /**
     * Day stamp for the log file name in createLogSinks, giving names of the form log_ then
     * year-month-day then .txt.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
}
