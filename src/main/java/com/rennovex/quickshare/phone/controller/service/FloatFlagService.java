/*
 * Shows a small floating marker as two overlay windows that share one LayoutParams object: the
 * inflated flag view, and a MonitorView that receives the window manager, the params and the flag
 * view. The params are set in onCreate, and the first onStartCommand adds both windows and starts
 * a timer. Every 2.5 seconds a timer thread checks the window flags. If they differ from
 * FLAG_NOT_TOUCH_MODAL alone, it posts MSG_RESET so the main-thread handler restores them on both
 * windows. onDestroy stops the timer, removes both windows and drops pending messages.
 */
package com.rennovex.quickshare.phone.controller.service;

import androidx.annotation.Nullable;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.view.customView.MonitorView;

import java.util.Timer;
import java.util.TimerTask;


/**
 * <p>
 * 录屏服务摘要说明
 * </p>
 */
public class FloatFlagService extends Service {
	
	private static final String TAG = "FloatFlagService";
	private WindowManager windowManager;
	private LayoutParams layoutParams;
	private View flagView;
	private MonitorView monitorView;
	public static boolean isRunning;
	/**
	 * Set in onDestroy so a reset message already queued does not touch removed windows.
	 */
	private boolean isDestroyed;
	private static final int MSG_RESET = 0;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * 2500 ms between flag checks, after a first check at 100 ms.
	 */
	private static final int CHECK_INTERVAL_MS = 100 * 25;
	private static final int CHECK_DELAY_MS = 100;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_RESET:
					if (isDestroyed) {
						break;
					}
					// Clears FLAG_NOT_FOCUSABLE and every other flag, then applies the same params
					// to both windows, so they share position, size and flags.
					layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
					windowManager.updateViewLayout(flagView, layoutParams);
					windowManager.updateViewLayout(monitorView, layoutParams);
					break;
			}
		}
	};
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@SuppressLint("InflateParams")
	private void addFloatViews() {
		flagView = LayoutInflater.from(this).inflate(R.layout.custom_view_float_flag, null);
		// flagView is added before MonitorView is built, because MonitorView receives it along
		// with the shared params.
		windowManager.addView(flagView, layoutParams);
		monitorView = new MonitorView(this, windowManager, layoutParams, flagView);
		windowManager.addView(monitorView, layoutParams);
		// The empty listener makes the view clickable, so it consumes taps without acting on them.
		flagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	private void initLayoutParams() {
		isRunning = true;
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new LayoutParams();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			//兼容8.0以上
			layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			//8.0以下使用原方法
			layoutParams.type = LayoutParams.TYPE_PHONE;
		}
		// PixelFormat.RGBA_8888 使得背后的窗口可见
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// These starting flags include FLAG_NOT_FOCUSABLE. The first timer check, 100 ms after
		// start, therefore finds them different from FLAG_NOT_TOUCH_MODAL and triggers a reset.
		// Later checks find equal flags unless something changes them again.
		layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		
		Log.e(TAG, "layoutParams.flags = first " + layoutParams.flags);
		
		// The shared params give both windows a 50x60 pixel area, 10 pixels from the top-left
		// corner.
		layoutParams.width = 50;
		layoutParams.height = 60;
		layoutParams.x = 10;
		layoutParams.y = 10;
	}
	
	private void startTimer() {
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Log.e(TAG, "layoutParams.flags = " + layoutParams.flags);
				// Runs on the Timer thread, so it only reads the flags and leaves the view update
				// to the handler.
				if (layoutParams.flags != LayoutParams.FLAG_NOT_TOUCH_MODAL) {
					Log.e(TAG, "timeLoopToUpdateWindowManager:重置");
					Message msg = Message.obtain();
					msg.what = MSG_RESET;
					handler.sendMessage(msg);
				}
			}
		};
		timer.schedule(timerTask, CHECK_DELAY_MS, CHECK_INTERVAL_MS);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initLayoutParams();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
		isRunning = false;
		// Cancelling the timer first stops new reset messages; removeCallbacksAndMessages then
		// drops any already queued.
		if (timer != null) {
			timer.cancel();
		}
		if (windowManager != null) {
			if (flagView != null) {
				windowManager.removeViewImmediate(flagView);
			}
			if (monitorView != null) {
				windowManager.removeViewImmediate(monitorView);
			}
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Adds the windows and starts the timer once per service instance, since onStartCommand
		// runs on each start request.
		if (flagView == null) {
			addFloatViews();
			startTimer();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
