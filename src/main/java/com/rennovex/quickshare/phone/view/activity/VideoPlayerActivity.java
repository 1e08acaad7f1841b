/*
 * Drives playback of a shared media item on a chosen DLNA renderer and shows a remote-control
 * screen for it. onCreate registers for EventBus events and renderer broadcasts, loads the item
 * and playlist through startPlaybackFromIntent, opens a ConnectionManager link, and only then
 * calls initViews, which reads playlist and durationStr, so that order must hold. Broadcasts drive
 * the seek bar and can close the screen, while EventBus codes switch the play and pause icons.
 * Previous and next go through switchVideo, which rewrites the item fields, and then startPlayback
 * builds a new DlnaPlayController. Each exit path sets the static DlnaPlayController.stopped flag,
 * and onResume clears it.
 */
package com.rennovex.quickshare.phone.view.activity;

import androidx.annotation.RequiresApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.andisplay.android.net.IConnectListener;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.util.ArrayList;
import java.util.Timer;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.Item;
import org.jupnp.util.MimeType;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BusEvent;
import unnamed.DeviceItem;
import unnamed.DeviceTypes;
import unnamed.DidlMetadata;
import unnamed.DlnaPlayController;
import unnamed.HostAddressProvider;
import unnamed.MediaItem;
import unnamed.SharedMediaState;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Port passed with DisplayApplication.connectedDeviceName to ConnectionManager.connect in
	 * onCreate.
	 */
	public static final int CONNECTION_PORT = 11022;

	/**
	 * Static handle to the running screen; onDestroy clears it only while it still points at this
	 * instance, so a newer instance is not cleared by an older one being destroyed.
	 */
	public static Activity instance = null;
	public String title;
	public String playUri;
	/**
	 * isPaused and isActive are always set as a pair, and each is the opposite of the other;
	 * isPaused true goes with the start icons.
	 */
	public Boolean isPaused = true;
	public Boolean isActive = false;
	public String currentMimeType = "";
	public DlnaPlayController player = null;
	public DeviceItem dmrDevice = null;
	public ConnectionManager connectionManager;
	public boolean connected;
	
	public boolean isReady = true;
	public int pendingSeek;
	public int currentIndex;
	public ArrayList<MediaItem> playlist;
	public String metaData;
	
	public LayoutInflater inflater;
	public View actionBarView;
	public ActionBar actionBar;
	public ImageView videoImage;
	public ImageView volumeDownButton;
	public ImageView lastButton;
	public ImageView playPauseButton;
	public ImageView nextButton;
	public ImageView volumeUpButton;
	public ImageView backButton;
	public TextView videoNumberText;
	public TextView currentTimeText;
	public SeekBar seekBar;
	
	public TextView durationText;
	public String durationStr;
	
	/**
	 * Turned off while the user drags the seek bar, so PLAY_UPDATE broadcasts do not move the
	 * thumb under the finger.
	 */
	public boolean progressUpdateEnabled = true;
	public AndroidUpnpService upnpService = null;
	public Timer timer;
	/**
	 * Set for 500 ms after a previous or next tap, so the STOP broadcast that comes while tracks
	 * change does not close the screen.
	 */
	public boolean skipping = false;
	/**
	 * Set by the PLAY broadcast; a STOP broadcast only finishes the screen once this is true.
	 */
	public boolean playing = false;
	public ResetProgressHandler resetHandler = new VideoPlayerActivity.ResetProgressHandler();

	/**
	 * Each action test below is a separate if, so one broadcast runs every branch whose action
	 * matches.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		
			if ("com.zxt.droiddlna.action.play.update".equals(intent.getAction())) {
				Log.i("PlayerTrace", "DLNA PLAY_UPDATE");
				// Drops progress updates while a drag is in progress; see ProgressSeekListener.
				if(!progressUpdateEnabled) return;
				try
				{
					Bundle bundle = intent.getExtras();
					if(null != bundle)
					{
						String trackDurationStr = bundle.getString("TrackDuration");
						String relTimeStr = bundle.getString("RelTime");
						Log.e("ProgressTrace", "trackDurationStr:"+trackDurationStr+",relTimeStr:"+relTimeStr);
						// Both strings go through DeviceTypes.parseTime, so the seek bar's max and
						// its progress share one scale.
						if (trackDurationStr != null && relTimeStr != null) {
							int mTotalTime = DeviceTypes.parseTime(trackDurationStr);
							seekBar.setMax(mTotalTime);
							durationText.setText(DeviceTypes.formatDisplayTime(trackDurationStr));
							int currentTime = DeviceTypes.parseTime(relTimeStr);
							seekBar.setProgress(currentTime);
							currentTimeText.setText(DeviceTypes.formatDisplayTime(relTimeStr));
						}
					}
				}
				catch(Exception e)
				{
					Log.e("ProgressTrace", "PLAY_UPDATE handle failed", e);
				}
				
			}
			// A local-info broadcast carries the same extras as the start intent, and a new
			// controller is built from them.
			if(intent.getAction().equals("com.transport.localinfo")) {
				Log.i("PlayerTrace", "DLNA LOCAL_INFO");
				startPlaybackFromIntent(intent);
			}

			// The registered actions com.video.play.error and com.connection.failed arrive here
			// but match none of these branches.
			if(intent.getAction().equals("com.zxt.droiddlna.action.video.play.error")||intent.getAction().equals("com.zxt.droiddlna.action.audio.play.error")) {
				Log.i("PlayerTrace", "DLNA ERROR");
				Toast.makeText(VideoPlayerActivity.this, R.string.av_media_play_err_label_text, Toast.LENGTH_SHORT).show();
			}
			
			if(intent.getAction().equals("com.zxt.droiddlna.action.play")) {
				Log.i("PlayerTrace", "DLNA PLAY");
				playing = true;
			}
			
			if(intent.getAction().equals("com.zxt.droiddlna.action.stop")) {
				Log.i("PlayerTrace", "收到 DLNA STOP");
				if(!skipping && playing){
					// Stops the renderer, then closes the screen and marks the shared controller
					// state as stopped.
					player.stop(true);
					VideoPlayerActivity.this.finish();
					playing = false;
					DlnaPlayController.stopped = true;
				}
			}
		}
	};
	
	// Clears the skipping flag and resets the progress display
	public class ResetProgressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			skipping = false;
			seekBar.setProgress(0);
			currentTimeText.setText("00:00:00");
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Keeps the phone screen on while it acts as the remote control.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The layout is picked by orientation here, and again in onConfigurationChanged.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.activity_video_player_horizontal);
		} else {
			setContentView(R.layout.activity_video_player);
		}
		int sdk = Build.VERSION.SDK_INT;
		getSupportActionBar().setElevation(0f);
		EventBus.getDefault().register(VideoPlayerActivity.this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zxt.droiddlna.action.play");
		intentFilter.addAction("com.zxt.droiddlna.action.play.update");
		intentFilter.addAction("com.zxt.droiddlna.action.stop");
		intentFilter.addAction("com.video.play.error");
		intentFilter.addAction("com.connection.failed");
		intentFilter.addAction("com.transport.localinfo");
		
		intentFilter.addAction("com.zxt.droiddlna.action.video.play.error");
		intentFilter.addAction("com.zxt.droiddlna.action.audio.play.error");
	
		// Android 13 and later need an explicit export flag. The permission string limits senders
		// to apps that hold it.
		if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, "com.rennovex.andisplay.safeBroadcastReceiver", null, RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter, "com.rennovex.andisplay.safeBroadcastReceiver", null);
        }
		// This has to run before initViews, which needs playlist and durationStr.
		startPlaybackFromIntent(getIntent());
		connectionManager = ConnectionManager.getInstance();
		// The listener only records the result in connected; no other step here waits on it.
		connectionManager.connect(DisplayApplication.connectedDeviceName,CONNECTION_PORT, new IConnectListener() {
			
			@Override
			public void onConnectSuccess() {
				connected = true;
			}
			
			@Override
			public void onConnectStarted() {
			}
			
			@Override
			public void onConnectFailed(int errType) {
				connected = false;
			}
		});		
		initViews();
	}
	
	/**
	 * Binds the custom action bar and the controls. onConfigurationChanged calls it again after a
	 * new layout is set, so the fields point at the new views.
	 */
	private void initViews(){
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBarView = inflater.inflate(R.layout.custom_view_actionbar_video_player, null);
		backButton = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
		videoNumberText = (TextView) actionBarView.findViewById(R.id.actionbar_video_number);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("PlayerTrace", "主动 DLNA STOP 1");
				if (player != null) {
					player.stop(true);
				}
				DlnaPlayController.stopped = true;
				
				VideoPlayerActivity.this.finish();
			}
		});
		actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(actionBarView, 
        		new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
		videoImage = (ImageView) findViewById(R.id.iv_video_image);
		volumeDownButton = (ImageView) findViewById(R.id.iv_av_volume_sub);
		volumeDownButton.setOnClickListener(this);
		lastButton = (ImageView) findViewById(R.id.iv_av_last);
		lastButton.setOnClickListener(this);
		playPauseButton = (ImageView) findViewById(R.id.iv_av_suspend);
		playPauseButton.setOnClickListener(this);  
		nextButton = (ImageView) findViewById(R.id.iv_av_next);
		nextButton.setOnClickListener(this);
		volumeUpButton = (ImageView) findViewById(R.id.iv_av_volume_add);
		volumeUpButton.setOnClickListener(this);
		currentTimeText = (TextView) findViewById(R.id.tv_video_current_time);
		seekBar = (SeekBar) findViewById(R.id.seekbar_video);
		durationText = (TextView) findViewById(R.id.tv_video_duration);
		currentTimeText = (TextView) findViewById(R.id.tv_video_current_time);
		seekBar = (SeekBar) findViewById(R.id.seekbar_video);
		// The listener's constructor sets the seek bar max from durationStr, so it is created only
		// after seekBar is bound.
		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
		durationText = (TextView) findViewById(R.id.tv_video_duration);
		// Shows a one-based position; for example, currentIndex 0 in a five-item playlist gives
		// "1/5".
		videoNumberText.setText((currentIndex+1)+"/"+playlist.size());
	}
	
	/**
	 * Playlist and index always come from SharedMediaState, even when the extras are missing.
	 * Playback starts only if the URI, the mime type and the metadata are all present, and a
	 * missing renderer closes the screen. The HTTP server check only logs.
	 */
	private void startPlaybackFromIntent(Intent intent) {
		if(intent!=null){
			playlist = SharedMediaState.items;
			playUri = intent.getStringExtra("playURI");
			title = intent.getStringExtra("name");
			durationStr = intent.getStringExtra("duration");
			currentMimeType = intent.getStringExtra("currentContentFormatMimeType");
			metaData = intent.getStringExtra("metaData");
			currentIndex = SharedMediaState.index;
			if (playUri != null && currentMimeType != null && metaData != null) {
				isActive = true;
				dmrDevice = DisplayApplication.selectedDevice;
				if (dmrDevice != null) {
					if (!HostAddressProvider.isServing()) {
						Log.e("VideoPlayerActivity", "dlna HttpServer not serving on :8192");
					}
					// These are kept in fields so startPlayback can build later controllers for
					// the same renderer.
					upnpService = DisplayApplication.upnpService;
					player = new DlnaPlayController(this, 3, dmrDevice,
							upnpService, playUri, metaData);
					player.start(currentMimeType);
				} else {
					Log.e("VideoPlayerActivity", "dlna DisplayApplication.dmrDeviceItem is null");
					Toast.makeText(this, getString(R.string.toast_dlna_failed), Toast.LENGTH_SHORT).show();
					this.finish();
				}

			} else {
				Toast.makeText(this, getString(R.string.av_get_data_err_label_text),Toast.LENGTH_SHORT).show();
			}
		} else{
			Toast.makeText(this, getString(R.string.av_not_select_dev_label_text),Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Uses the fields last written by startPlaybackFromIntent or switchVideo. The 3 is the same
	 * constant that startPlaybackFromIntent passes.
	 */
	private void startPlayback() {
		if (playUri != null && currentMimeType != null && metaData != null) {
			isActive = true;
			player = new DlnaPlayController(this,3,dmrDevice,upnpService,playUri,metaData);
			player.start(currentMimeType);
		} else {
			Toast.makeText(this, getString(R.string.av_get_data_err_label_text),Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Moves one step through the playlist and stops at either end. For example, with five items
	 * and currentIndex 4, delta +1 finds 4 >= 4 and shows the last-video toast. The backward check
	 * only tests for index 0, so a delta of -1 is expected.
	 */
	private void switchVideo(int delta) {
		if(delta>0){
			if(currentIndex >= playlist.size()-1){
				Toast.makeText(this, R.string.av_info_last_video_label_text, Toast.LENGTH_SHORT).show();
				return;
			}
		} else{
			if(currentIndex == 0){
				Toast.makeText(this, R.string.av_info_first_video_label_text, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The mime type checks run before the index is advanced, so an early return leaves
		// currentIndex and playUri on the current item.
		Item mediaItem = playlist.get(currentIndex + delta).getItem();
		Res firstResource = mediaItem.getResources().get(0);
		MimeType contentFormatMimeType = firstResource.getProtocolInfo().getContentFormatMimeType();
		if(contentFormatMimeType==null)return;
		if(contentFormatMimeType.getSubtype()==null)return;
		currentIndex += delta;
		title = mediaItem.getTitle();
		playUri = playlist.get(currentIndex).getItem().getFirstResource().getValue();
		currentMimeType = contentFormatMimeType.toString();
		// Metadata for the renderer is rebuilt from the new item rather than taken from an intent.
		metaData = DidlMetadata.build(mediaItem);
		
		videoNumberText.setText((currentIndex+1)+"/"+playlist.size());
		int resourceId = R.drawable.av_video_start;
		videoImage.setImageResource(resourceId);
		playPauseButton.setImageResource(R.drawable.av_start);
		// After a switch the UI returns to the start icon and the paused state, whatever the
		// renderer was doing before.
		isPaused = true;
	}

	private void playPrevious() {
		// switchVideo can return early without moving, so the index is compared to see whether a
		// new controller is needed.
		int previousIndex = currentIndex;
		switchVideo(-1);
		if (currentIndex != previousIndex) {
			startPlayback();
		}
	}

	private void playNext() {
		int previousIndex = currentIndex;
		switchVideo(1);
		if (currentIndex != previousIndex) {
			startPlayback();
		}
	}
	
	/**
	 * When isPaused is true, it calls player.pause and shows the stop icons; otherwise it calls
	 * player.resume and shows the start icons. isPaused and isActive flip together.
	 */
	private void togglePlayPause() {
		if(isPaused){
			if (player != null) {
				player.pause();
			}
			videoImage.setImageResource(R.drawable.av_video_stop);
			playPauseButton.setImageResource(R.drawable.av_suspend);
			isPaused = false;
			isActive = true;
		} else{
			if (player != null) {
				player.resume();
			}
			videoImage.setImageResource(R.drawable.av_video_start);
			playPauseButton.setImageResource(R.drawable.av_start);
			isPaused = true;
			isActive = false;
		}
	}
	
	/**
	 * Unlike togglePlayPause, this calls player without a null check, so a controller must already
	 * exist.
	 */
	private void toggleSuspend() {
		if (isActive) {
			player.resume();
			videoImage.setImageResource(R.drawable.av_video_start);
			playPauseButton.setImageResource(R.drawable.av_start);
			isActive = false;
			isPaused = true;
		} else {
			player.stop(true);
			DlnaPlayController.stopped = true;
			videoImage.setImageResource(R.drawable.av_video_stop);
			playPauseButton.setImageResource(R.drawable.av_suspend);
			isActive = true;
			isPaused = false;
		}
	}

	private void increaseVolume() {
		if (player != null) {
			// increaseVolume passes 1 and decreaseVolume passes 0.
			player.adjustVolume(1);
		}
	}

	private void decreaseVolume() {
		if (player != null) {
			player.adjustVolume(0);
		}
	}
	
	/**
	 * 毫秒转时间
	 */
	public final String formatTime(int times) {
		StringBuilder sb = new StringBuilder();
		times = times / 1000;
		int hour = 0;
		int mins = 0;
		int sec = times;
		if(times >= 60){
			mins = times/60;
			sec = times%60;
		}
		if(mins >= 60){
			hour = mins/60;
			mins = mins%60;
		}
		if(hour < 10){
			sb.append("0");
		}
		sb.append(hour);
		sb.append(":");
		if(mins < 10){
			sb.append("0");
		}
		sb.append(mins);
		sb.append(":");
		if(sec < 10){
			sb.append("0");
		}
		sb.append(sec);
		return sb.toString();
	}
	
	/**
	 * Keeps the seek bar and time label in step with the user's drags and sends the chosen
	 * position to the renderer when the drag ends.
	 */
	public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener{
		public ProgressSeekListener() {
			// durationStr comes from the start intent, and switchVideo does not update it.
			int mTotalTime = DeviceTypes.parseTime(durationStr);
			seekBar.setMax(mTotalTime);
		}

		@RequiresApi(api = Build.VERSION_CODES.N)
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// This runs for both user and programmatic changes, so PLAY_UPDATE progress also
			// refreshes the label through formatSeekTime.
			if(player != null) {
				String seekTime = DeviceTypes.formatSeekTime(progress);
				VideoPlayerActivity.this.seekBar.setProgress(progress);
				currentTimeText.setText(seekTime);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(player != null) {
				player.pause();
			}
			progressUpdateEnabled=false;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			progressUpdateEnabled=true;
			if(player != null) {
				String seekTime = DeviceTypes.formatSeekTime(seekBar.getProgress());
				Log.e("DMC", "SeekBar time:"+seekTime);
				player.seek(seekTime);
				player.resume();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_av_volume_sub) {
			decreaseVolume();
		} else if (v.getId() == R.id.iv_av_last) {
			// Removing a pending message first means quick repeated taps restart the 500 ms window
			// instead of ending it early.
			resetHandler.removeMessages(1);
			skipping = true;
			resetHandler.sendEmptyMessageDelayed(1,
					500);
			playPrevious();
		} else if (v.getId() == R.id.iv_av_suspend) {
			togglePlayPause();
		} else if (v.getId() == R.id.iv_av_next) {
			resetHandler.removeMessages(1);
			skipping = true;
			resetHandler.sendEmptyMessageDelayed(1,
					500);
			playNext();
		} else if (v.getId() == R.id.iv_av_volume_add) {
			increaseVolume();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.activity_video_player_horizontal);
		} else {
			setContentView(R.layout.activity_video_player);
		}
		initViews();
		super.onConfigurationChanged(newConfig);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSubscribeEvent(BusEvent event) {
		switch (event.getCode()) {
		case 701:
			finish();
			break;
		case 705:
			videoImage.setImageResource(R.drawable.av_video_stop);
			playPauseButton.setImageResource(R.drawable.av_suspend);
			isPaused = false;
			isActive = true;
			break;
		case 704:
			videoImage.setImageResource(R.drawable.av_video_start);
			playPauseButton.setImageResource(R.drawable.av_start);
			isPaused = true;
			isActive = false;
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		Log.i("PlayerTrace", "主动 DLNA STOP 2");
		if (player != null) {
			player.stop(true);
		}
		DlnaPlayController.stopped = true;
		
		VideoPlayerActivity.this.finish();
		return super.onSupportNavigateUp();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		playing = false;
		if (instance == this) {
			instance = null;
		}
		EventBus.getDefault().unregister(VideoPlayerActivity.this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.i("PlayerTrace", "主动 DLNA STOP 3");
			if (player != null) {
				player.stop(true);
			}
			DlnaPlayController.stopped = true;
			this.finish();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			increaseVolume();
			return true;

		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			decreaseVolume();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// connect is only called in onCreate, so after onStop the link stays closed even if the
		// screen comes back.
		connectionManager.stopConnection();
	}

	@Override
	public void onResume() 
	{
		// Clears the shared stopped flag each time the screen returns to the foreground.
		DlnaPlayController.stopped = false;
		super.onResume();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}
}
