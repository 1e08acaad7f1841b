/*
 * Shows a full-screen mirror view that streams to the IP from the launch bundle, with a control
 * overlay whose buttons post requests and commands on the default EventBus. A wake lock created in
 * onCreate is taken in onStart and released in stopWork. A state receiver registered in onStart
 * and removed in onStop ends the session when Wi-Fi leaves the enabled state, the device shuts
 * down or a stop-mirror broadcast arrives. Every teardown path goes through stopWork, which
 * finishes the activity.
 */
package com.rennovex.andisplay.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovex.andisplay.R;
import com.rennovex.andisplay.android.BaseActivity;
import com.rennovex.andisplay.android.events.CommandEvent;
import com.rennovex.andisplay.android.events.RequestEvent;
import com.rennovex.andisplay.android.service.ShareScreenService;
import com.rennovex.andisplay.model.DeviceInfo;
import com.rennovex.andisplay.input.InputController;
import com.rennovex.andisplay.activities.four.MixScreenVideoView;

import org.greenrobot.eventbus.EventBus;

import ru.noties.debug.Debug;

public class TransparentActivity extends BaseActivity {

	private StateReceiver stateReceiver;
	private String targetIp;
	private PowerManager.WakeLock wl;
	private Handler handler = null;
	private boolean keepAlive = false;
	Toast toast;
	TextView messageView;
	private BroadcastReceiver dispSizeReceiver = null;
	private IntentFilter receiverFilter = null;
	MixScreenVideoView mirrorView;

	/**
	 * Like onClickHome, only posts a RequestEvent for EventBus subscribers and leaves this
	 * activity running.
	 */
	public void onClickBack(View v) {
		RequestEvent event = new RequestEvent();
		event.type = 12;
		event.arg1 = "";
		EventBus.getDefault().post(event);
	}

	public void onClickHome(View v) {
		RequestEvent event = new RequestEvent();
		event.type = 11;
		event.arg1 = "";
		EventBus.getDefault().post(event);
	}

	/**
	 * Posts the same type-6 CommandEvent used by onPause and by the Wi-Fi and shutdown paths, then
	 * tears down through stopWork.
	 */
	public void onClickExit(View v) {
		CommandEvent event = new CommandEvent();
		event.type = 6;
		EventBus.getDefault().post(event);
		stopWork();
	}

	public void onClickHide(View v) {
		findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
		findViewById(R.id.show_bar).setVisibility(View.VISIBLE);
	}

	public void onClickShow(View v) {
		findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
		findViewById(R.id.show_bar).setVisibility(View.GONE);
	}


	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.d("onCreate");
		InputController.getInstance().attach(this);
		keepAlive = false;
		mirrorView = new MixScreenVideoView(this);

		// Only SET_DISP_SIZE has a branch; the two PPT actions in the filter reach onReceive and
		// fall through. Registered here and removed in onDestroy, so it stays active while the
		// activity is stopped.
		dispSizeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.rennovex.andisplay.intent.SET_DISP_SIZE")) {
					int dispWidth = intent.getIntExtra("Width", 0);
					int dispHeight = intent.getIntExtra("Height", 0);
					int dispPhyWidth = intent.getIntExtra("PhyWidth", 0);
					int dispPhyHeight = intent.getIntExtra("PhyHeight", 0);
					Debug.v("dispWidth:" + dispWidth + ",dispHeight:" + dispHeight);

					Debug.v("setDisplaySize dispWidth:" + dispWidth + ",dispHeight:" + dispHeight);

				}

			}
		};
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.rennovex.andisplay.intent.SET_DISP_SIZE");
		receiverFilter.addAction("com.rennovex.action.ppt.prev");
		receiverFilter.addAction("com.rennovex.action.ppt.next");
		registerReceiver(dispSizeReceiver, receiverFilter);

		// The launching intent must carry a data_bundle extra; without it b is null and the first
		// getInt throws. Missing keys default to 0.
		Bundle b = getIntent().getBundleExtra("data_bundle");
		int dispWidth = b.getInt("Width", 0);
		int dispHeight = b.getInt("Height", 0);
		int phyWidth = b.getInt("PhyWidth", 0);
		int phyHeight = b.getInt("PhyHeight", 0);

		// The controls layout is added after the mirror view at full size, so the buttons sit on
		// top of the video.
		setContentView(mirrorView);
		addContentView(getLayoutInflater().inflate(R.layout.mirror_controls, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


		DisplayMetrics dm = new DisplayMetrics();
		if (Build.VERSION.SDK_INT < 17) {
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		} else {
			getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Reference counted by default, so each release must match an acquire; the isHeld checks
		// keep them balanced.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "AnDisplay");

		int index = b.getInt("index", 0);
		b.getInt("ip", 0);
		String name = b.getString("name");
		targetIp = b.getString("ipAddr");


		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.ip = targetIp;
		mirrorView.startSending(deviceInfo);

		toast = new Toast(this);
		messageView = new TextView(this);
		messageView.setTextSize(45f);
		messageView.setTextColor(0xCFFFFFFF);
		// A toast appears only when a name was passed; otherwise the index goes into the text
		// view, which is not attached to the toast.
		if (!TextUtils.isEmpty(name)) {
			messageView.setText(name);
			messageView.setBackgroundResource(R.drawable.shape_progress_bg);
			toast.setView(messageView);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else
			messageView.setText("" + index);
		// Created on the main thread, so messages run there; stopWork removes pending 100 and 102
		// messages so none fires after teardown.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 100 is the stop request
				if (msg.what == 100) {
					stopWork();
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("Wakelock")
	@Override
	protected void onStart() {
		super.onStart();
		// Guarded because onStart runs on every return to view, while the lock is released only in
		// stopWork.
		if (!wl.isHeld())
			wl.acquire();
		/*
		 * Stops mirroring when Wi-Fi goes off, on shutdown or on a stop request.
		 */
		stateReceiver = new StateReceiver();
		// A new receiver is registered on each start and removed in onStop, keeping the pair
		// balanced across repeated start and stop cycles.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rennovex.newmark.action.NOTE_SHOW");
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction("com.rennovex.andisplay.action.STOP_MIRROR");
		filter.addAction(Intent.ACTION_SHUTDOWN);
		registerReceiver(stateReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Debug.d("~onPause~");
		// Posts the type-6 command on every pause, but leaves stopWork to onStop.
		CommandEvent event = new CommandEvent();
		event.type = 6;
		EventBus.getDefault().post(event);
		toast.cancel();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Debug.d("~onStop~");
		// Unregistered before the keepAlive check so the early return does not leave the receiver
		// registered.
		unregisterReceiver(stateReceiver);

		if (keepAlive)
			return;

		stopWork();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Debug.d("~onStop~");
		unregisterReceiver(dispSizeReceiver);
	}

	/**
	 * Can run more than once, for example onClickExit followed by the onStop that finish triggers;
	 * the isHeld guard keeps the second call from releasing an unheld lock, which would throw.
	 */
	private void stopWork() {
		Debug.d("~doStopWork~");
		handler.removeMessages(102);
		handler.removeMessages(100);
		mirrorView.clearSending();
		if (wl.isHeld())
			wl.release();
		messageView.setText("");
		toast.cancel();
		finish();
	}

	private class StateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				// A missing extra yields -1111, which matches no case and, not being ENABLED,
				// still ends the session below.
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1111);
				switch (state) {
					case WifiManager.WIFI_STATE_ENABLED: // 已打开
						Debug.v("==WIFI_STATE_ENABLED");
						break;
					case WifiManager.WIFI_STATE_ENABLING: // 正在打开
						Debug.v("==WIFI_STATE_ENABLING");
						break;
					case WifiManager.WIFI_STATE_DISABLING: // 正在关闭
						Debug.v("==WIFI_STATE_DISABLING");
						break;
					case WifiManager.WIFI_STATE_DISABLED: // 已关闭
						Debug.v("==WIFI_STATE_DISABLED");
						break;
					case WifiManager.WIFI_STATE_UNKNOWN: // 未知状态
						Debug.v("==WIFI_STATE_UNKNOWN");
						break;
					default:
						break;
				}
				// Any state but ENABLED ends the session, ENABLING and UNKNOWN included; turning
				// Wi-Fi off first delivers DISABLING, so teardown happens before DISABLED arrives.
				if (state != WifiManager.WIFI_STATE_ENABLED) {
					CommandEvent event = new CommandEvent();
					event.type = 6;
					EventBus.getDefault().post(event);
					stopWork();
					stopService(new Intent(TransparentActivity.this,
							ShareScreenService.class));
				}
			}

			if (Intent.ACTION_SHUTDOWN.equals(action)) {
				Log.d("AlexTest", "!!!ACTION_SHUTDOWN!!!");
				context.stopService(new Intent(context,
						ShareScreenService.class));
				CommandEvent event = new CommandEvent();
				event.type = 6;
				EventBus.getDefault().post(event);
				stopWork();
				stopService(new Intent(TransparentActivity.this,
						ShareScreenService.class));
			}

			// Ends only this activity's session; unlike the paths above it posts no command and
			// leaves ShareScreenService running.
			if ("com.rennovex.andisplay.action.STOP_MIRROR".equals(action)) {
				stopWork();
			}
		}
	}


}
