/*
 * Process-wide application object that initialises image loading, configuration, QR scanning,
 * upgrade checks and logging at startup, then publishes shared state through static fields for the
 * rest of the app. It tracks whether an activity is in the foreground through lifecycle callbacks
 * and keeps a map of connected device sessions keyed by each session's key. getInstance and
 * getAppContext return null until onCreate has run.
 */
package com.rennovex.andisplay;

import app.base.support.BaseApplication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rennovex.andisplay.config.DisplayConfig;
import com.rennovex.andisplay.android.session.DeviceSession;
import com.rennovex.andisplay.android.util.AppConfig;
import com.rennovex.andisplay.android.service.ShareScreenService;
import com.rennovex.andisplay.dlna.dmp.DmpDevice;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jupnp.android.AndroidUpnpService;

import ru.noties.debug.Debug;
import ru.noties.debug.out.AndroidLogDebugOutput;
import ru.noties.debug.out.DebugOutput;

public class DisplayApplication extends BaseApplication {
	private static DisplayApplication instance;

	public static AndroidUpnpService upnpService;
	public static DmpDevice dmrController;
	public static DmpDevice dmpController;
	/**
	 * Plain HashMap with no locking of its own; putDevice, addDeviceIfAbsent and clearDevices all
	 * change it directly.
	 */
	public Map<String, DeviceSession> connectedDevices = new HashMap<>();

	public static ShareScreenService shareService = null;

	public static ShareScreenService.ShareState shareCallback;

	private static String userId;
	private static String userToken;

	/**
	 * Set true by any activity resume and false by any pause, so it reads false in the gap between
	 * one activity pausing and the next resuming.
	 */
	public static boolean isForeground;

	/**
	 * Two separate pools of five threads each, created when the class loads, so tasks queued on
	 * one do not wait for threads of the other.
	 */
	public static Executor ioExecutor = Executors.newFixedThreadPool(5);
	public static Executor taskExecutor = Executors.newFixedThreadPool(5);
	public static Context appContext;

	public static Intent shareIntent;
	public static int resultCode;

	public static String selectedDeviceIp = null;

	public static boolean autoConnect = true;
	public static boolean autoShare = true;
	public static boolean isCompatible;

	public DisplayApplication() {
		new HashMap<>();
		new ArrayList<>();
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static void setUserToken(String token) {
		userToken = token;
	}

	private DebugOutput createDebugOutput() {
		return new AndroidLogDebugOutput(false);
	}

	public static DisplayApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static String getUserId() {
		return userId;
	}

	public static String getUserToken() {
		return userToken;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before appContext and instance are assigned, so it takes the Context as an argument
		// instead of reading the static field.
		initImageLoader(getApplicationContext());
		appContext = this;
		instance = this;
		DisplayConfig.init(this);
		ZXingLibrary.initDisplayOpinion(this);
		Beta.autoCheckUpgrade = true;
		// 5 * 60 * 1000 ms is 300000 ms, five minutes between upgrade checks; initDelay of 1000 ms
		// waits one second after start.
		Beta.upgradeCheckPeriod = 5 * 60 * 1000;
		Beta.initDelay = 1 * 1000;
		Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		Debug.init(createDebugOutput());

		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				Debug.v("onActivityStarted");
			}

			@Override
			public void onActivityResumed(Activity activity) {
				Debug.v("onActivityResumed");
				isForeground = true;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Debug.v("onActivityPaused");
				isForeground = false;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				Debug.v("onActivityStopped");
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});

		// Evaluated once, after the libraries above are set up; other code reads the stored flag.
		isCompatible = AppConfig.checkCompatible();

	}

	public static void initImageLoader(Context context) {
		// Priority NORM_PRIORITY - 2 is 5 - 2 = 3, below normal; LIFO loads the most recently
		// requested image first; disc cache files are named by MD5, and the memory cache keeps one
		// size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}


	/**
	 * Copies the entries into a new list so callers can iterate while the map is changed.
	 */
	public List<Map.Entry<String, DeviceSession>> getDeviceEntries() {
		return new ArrayList<>(connectedDevices.entrySet());
	}

	/**
	 * Replaces any session already stored under the same key.
	 */
	public void putDevice(DeviceSession deviceSession) {
		connectedDevices.put(deviceSession.getKey(), deviceSession);
	}

	public void clearDevices() {
		connectedDevices.clear();
	}

	/**
	 * Unlike putDevice, keeps the first session stored for a key and ignores later ones.
	 */
	public void addDeviceIfAbsent(DeviceSession deviceSession) {
		if (!connectedDevices.containsKey(deviceSession.getKey()))
			connectedDevices.put(deviceSession.getKey(), deviceSession);
	}

	public static void setLocalAddress(InetAddress address) {
	}
}
