/*
 * Plays audio on a remote DLNA renderer and mirrors the playback state on screen. loadFromIntent
 * takes the first track from the launching intent and the playlist and index from
 * SharedMediaState. It then builds a DlnaPlayController for DisplayApplication.selectedDevice, and
 * previous and next reuse that device through loadTrack and startPlayback. Progress, stop and
 * error reports arrive as broadcasts to playReceiver, while EventBus codes 706 and 707 switch
 * between the play and pause looks. The shared DlnaPlayController.stopped flag is raised on every
 * exit path and cleared in onResume.
 */
package com.rennovex.quickshare.phone.view.activity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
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
import android.view.ViewGroup;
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
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.util.MimeType;
import org.jupnp.support.model.item.Item;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BusEvent;
import unnamed.DeviceItem;
import unnamed.DeviceTypes;
import unnamed.DlnaPlayController;
import unnamed.HostAddressProvider;
import unnamed.MediaItem;
import unnamed.DidlMetadata;
import unnamed.SharedMediaState;

/**
 * 音频播放Activity
 */
public class AudioPlayerActivity extends BaseActivity implements View.OnClickListener {

    public View actionBarView;
    public LayoutInflater inflater;
    public ActionBar actionBar;
    public TextView nameText;
    public TextView authorText;
    public ImageView backButton;
    public SeekBar seekBar;
    public ImageView albumImage;
    public ImageView volumeSubButton;
    public ImageView lastButton;
    public ImageView suspendButton;
    public ImageView nextButton;
    public ImageView volumeAddButton;
    public TextView currentTimeText;
    public TextView durationText;

    /**
     * playing chooses pause or resume in togglePlayPause, and paused does the same in
     * togglePlayback; both toggles and the EventBus handler update the two together.
     */
    public Boolean playing = true;
    public Boolean paused = false;

    public ConnectionManager connectionManager;
    public boolean connected = false;

    // 当前标识符索引
    public int currentIndex;

    // 音频列表
    public ArrayList<MediaItem> playlist;
    public int initialIndex;

    public String playUri;
    public String trackName;
    public String trackAuthor;
    public String metaData;
    public String mimeType = "";

    /**
     * Replaced by a new controller in loadFromIntent and in each startPlayback; it stays null
     * until a complete track loads, which is why the click paths check it.
     */
    public DlnaPlayController mediaPlayer = null;
    //缓存当前投放的设备
    public DeviceItem dmrDevice = null;
    public boolean initialized = true;
    public Timer progressTimer;
    /**
     * Gates only the progress branch of playReceiver; the other actions are handled regardless of
     * it.
     */
    public boolean receiverEnabled = true;
    public AndroidUpnpService upnpService = null;
    /**
     * True for two seconds after a skip; a stop broadcast received in that window does not finish
     * the activity.
     */
    public boolean switching = false;
    /**
     * Set when a play broadcast arrives; a stop broadcast finishes the activity only once this is
     * true, and the flag is cleared afterwards.
     */
    public boolean playRequested = false;

    /**
     * Created by the field initializer, so the Handler binds to the looper of the thread that
     * constructs the activity.
     */
    public AudioPlayerActivity.SkipResetHandler skipHandler = new AudioPlayerActivity.SkipResetHandler();
    public static final int CONNECT_PORT = 11022;
    // 实例化Activity
    public static Activity instance;

    /**
     * 初始化view
     */
    private void initViews() {
        // 初始化自定义ActionBar
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so its size comes from the LayoutParams passed to
        // setCustomView below.
        actionBarView = inflater.inflate(R.layout.custom_view_actionbar_audio_player, null);
        backButton = actionBarView.findViewById(R.id.actionbar_back);
        nameText = actionBarView.findViewById(R.id.actionbar_audio_name);
        authorText = actionBarView.findViewById(R.id.actionbar_audio_author);
        // The back arrow stops the renderer when a controller exists and always raises the shared
        // stopped flag before leaving.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop(true);
                }
                DlnaPlayController.stopped = true;
                finish();
            }
        });

        actionBar = getSupportActionBar();
        // 自定义ActionBar
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(actionBarView,
                new ActionBar.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // 专辑图片
        albumImage = (ImageView) findViewById(R.id.iv_audio_image);

        // 音量减ImageView
        volumeSubButton = (ImageView) findViewById(R.id.iv_av_volume_sub);
        volumeSubButton.setOnClickListener(this);
        // 上一首ImageView
        lastButton = (ImageView) findViewById(R.id.iv_av_last);
        lastButton.setOnClickListener(this);
        // 暂停、播放Imageview
        suspendButton = (ImageView) findViewById(R.id.iv_av_suspend);
        suspendButton.setOnClickListener(this);
        // 下一曲ImageView
        nextButton = (ImageView) findViewById(R.id.iv_av_next);
        nextButton.setOnClickListener(this);
        // 音量加ImageView
        volumeAddButton = (ImageView) findViewById(R.id.iv_av_volume_add);
        volumeAddButton.setOnClickListener(this);
        // 当前时长
        currentTimeText = (TextView) findViewById(R.id.tv_audio_current_time);
        // 进度条
        seekBar = (SeekBar) findViewById(R.id.seekbar_audio);
        seekBar.setOnSeekBarChangeListener(new AudioPlayerActivity.SeekBarListener());
        // 总时长
        durationText = (TextView) findViewById(R.id.tv_audio_duration);
    }

    /**
     * 切换到上一个或下一个曲目
     */
    public final void loadTrack(int newIndex) {
        if (newIndex > 0) {
            if (currentIndex >= playlist.size() - 1) {
                Toast.makeText(AudioPlayerActivity.this, R.string.av_info_last_audio_label_text, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (currentIndex == 0) {
                Toast.makeText(AudioPlayerActivity.this, R.string.av_info_first_audio_label_text, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        currentIndex += newIndex;
        Item currentMusic = playlist.get(currentIndex).getItem();

        // 标题
        trackName = currentMusic.getTitle();
        trackAuthor = currentMusic.getCreator();
        nameText.setText(trackName);
        authorText.setText(trackAuthor);

        // The URI comes from the item's first resource, and the media type comes from the protocol
        // info of resource 0.
        playUri = playlist.get(currentIndex).getItem().getFirstResource().getValue();
        ProtocolInfo protocolInfo = currentMusic.getResources().get(0).getProtocolInfo();
        MimeType format  = protocolInfo.getContentFormatMimeType();
        if (format == null){
            return;
        }
        if (format.getSubtype() == null){
            return;
        }
        mimeType = format.toString();
        // DidlMetadata.build turns the item into the metadata string that startPlayback hands to
        // the controller along with the URI.
        metaData = DidlMetadata.build(currentMusic);
        // 专辑图片
        albumImage.setImageResource(R.drawable.av_music_play_start);
        suspendButton.setImageResource(R.drawable.av_start);
        playing = true;
    }

    /**
     * 接收上个Activity的数据
     */
    public final void loadFromIntent(Intent intent) {
        // A null intent only shows a toast; every field keeps its previous value.
        if (intent == null) {
            Toast.makeText(AudioPlayerActivity.this, getString(R.string.av_not_select_dev_label_text), Toast.LENGTH_SHORT).show();
            return;
        }else {
            // The list and index come from SharedMediaState, not from the intent, so previous and
            // next step through whatever list it holds when this runs.
            playlist = SharedMediaState.mediaList;
            // 音频地址
            playUri = intent.getStringExtra("playURI");
            // 曲目名称
            trackName = intent.getStringExtra("name");
            // 作者
            trackAuthor = intent.getStringExtra("author");
            nameText.setText(trackName);
            authorText.setText(trackAuthor);
            // 设置数据
            mimeType = intent.getStringExtra("currentContentFormatMimeType");
            metaData = intent.getStringExtra("metaData");
            // 获取当前标识符索引
            currentIndex = SharedMediaState.currentIndex;
            // URI, type and metadata are all required; if any one is missing, only a toast appears
            // and nothing is sent to the renderer.
            if (playUri == null || mimeType == null || metaData == null) {
                Toast.makeText(AudioPlayerActivity.this, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
            } else {
                //开始播放
                paused = true;
                // The chosen device and the UPnP service are kept in fields so startPlayback can
                // reuse them for later tracks.
                dmrDevice = DisplayApplication.selectedDevice;
                if (dmrDevice == null) {
                    Log.e("AudioPlayerActivity", "dlna DisplayApplication.dmrDeviceItem is null");
                    Toast.makeText(this, getString(R.string.toast_dlna_failed), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // A host address provider that is not serving is only logged; playback is still
                // attempted.
                if (!HostAddressProvider.isServing()) {
                    Log.e("AudioPlayerActivity", "dlna HttpServer not serving on :" + 8192);
                }
                upnpService = DisplayApplication.upnpService;
                mediaPlayer = new DlnaPlayController(this, 2, dmrDevice, upnpService, playUri, metaData);
                mediaPlayer.start(mimeType);
            }
        }
    }

    /**
     * Starts the same way as loadFromIntent but uses the stored dmrDevice and upnpService, so it
     * relies on an earlier successful loadFromIntent.
     */
    public final void startPlayback() {
        if (playUri == null || mimeType == null || metaData == null) {
            Toast.makeText(AudioPlayerActivity.this, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
        } else {
            //开始播放
            paused = true;
            mediaPlayer = new DlnaPlayController(this, 2, dmrDevice, upnpService, playUri, metaData);
            mediaPlayer.start(mimeType);
        }
    }

    public final void playPrevious() {
        // 切歌
        int previousIndex = currentIndex;
        loadTrack(-1);
        if (currentIndex != previousIndex) {
            startPlayback();
        }
    }

    public final void playNext() {
        // 切歌
        int previousIndex = currentIndex;
        loadTrack(1);
        if (currentIndex != previousIndex) {
            startPlayback();
        }
    }

    public final void togglePlayPause() {
        // 暂停/播放
        if (mediaPlayer == null) {
            return;
        }
        if (playing) {
            mediaPlayer.pause();
            albumImage.setImageResource(R.drawable.av_music_play_suspend);
            suspendButton.setImageResource(R.drawable.av_suspend);
            playing = false;
            paused = true;
        } else {
            mediaPlayer.resume();
            albumImage.setImageResource(R.drawable.av_music_play_start);
            suspendButton.setImageResource(R.drawable.av_start);
            playing = true;
            paused = false;
        }
    }

    /**
     * Unlike togglePlayPause, the non-paused branch stops the renderer and raises the shared
     * stopped flag instead of pausing.
     */
    public final void togglePlayback() {
        if (paused) {
            mediaPlayer.resume();
            albumImage.setImageResource(R.drawable.av_music_play_start);
            suspendButton.setImageResource(R.drawable.av_start);
            paused = false;
            playing = true;
        } else {
            mediaPlayer.stop(true);
            DlnaPlayController.stopped = true;
            albumImage.setImageResource(R.drawable.av_music_play_suspend);
            suspendButton.setImageResource(R.drawable.av_suspend);
            paused = true;
            playing = false;
        }
    }

    public final void volumeUp() {
        if (mediaPlayer != null) {
            // adjustVolume takes 1 for up and 0 for down.
            mediaPlayer.adjustVolume(1);
        }
    }

    public final void volumeDown() {
        if (mediaPlayer != null) {
            mediaPlayer.adjustVolume(0);
        }
    }

    @Override
    public void onClick(View v) {
        // 音量减
        if (v.getId() == R.id.iv_av_volume_sub) {
            volumeDown();
        }
        // 上一首
        else if (v.getId() == R.id.iv_av_last) {
            // Removing the pending reset before posting a new one restarts the two-second window:
            // taps at 0 s and 1.5 s keep switching true until 3.5 s.
            skipHandler.removeMessages(SkipResetHandler.MSG_SKIP_RESET);
            switching = true;
            playPrevious();
            skipHandler.sendEmptyMessageDelayed(SkipResetHandler.MSG_SKIP_RESET, 2000);
        }
        // 暂停、播放
        else if (v.getId() == R.id.iv_av_suspend) {
            togglePlayPause();
        }
        // 下一首
        else if (v.getId() == R.id.iv_av_next) {
            skipHandler.removeMessages(SkipResetHandler.MSG_SKIP_RESET);
            switching = true;
            playNext();
            skipHandler.sendEmptyMessageDelayed(SkipResetHandler.MSG_SKIP_RESET, 2000);
        }
        // 音量加
        else if (v.getId() == R.id.iv_av_volume_add) {
            volumeUp();
        }

    }

    /**
     * 当横竖屏切换时
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 改变布局
        Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_audio_player_horizontal);
        } else {
            setContentView(R.layout.activity_audio_player);
        }
        initViews();
        super.onConfigurationChanged(newConfig);
    }

    //订阅接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        // Runs on the main thread, so views change directly; 706 and 707 only change the screen
        // and flags, never the controller, and 701 finishes.
        switch (event.getCode()) {
            case 701:
                finish();
                break;
            case 706:
                albumImage.setImageResource(R.drawable.av_music_play_start);
                suspendButton.setImageResource(R.drawable.av_start);
                playing = true;
                paused = false;
                break;
            case 707:
                albumImage.setImageResource(R.drawable.av_music_play_suspend);
                suspendButton.setImageResource(R.drawable.av_suspend);
                playing = false;
                paused = true;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 改变布局
        Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        // The layout follows the orientation at creation time, and onConfigurationChanged makes
        // the same choice again later.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_audio_player_horizontal);
        } else {
            setContentView(R.layout.activity_audio_player);
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setElevation(0);

        // 注册EventBus
        EventBus.getDefault().register(this);

        initViews();
        // Covers the controller's play, progress and stop actions, several error actions, and the
        // localinfo action that carries a new track.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zxt.droiddlna.action.play");
        filter.addAction("com.zxt.droiddlna.action.play.update");
        filter.addAction("com.zxt.droiddlna.action.stop");
        filter.addAction("com.video.play.error");
        filter.addAction("com.connection.failed");
        filter.addAction("com.transport.localinfo");
        filter.addAction("com.zxt.droiddlna.action.video.play.error");
        filter.addAction("com.zxt.droiddlna.action.audio.play.error");
        // API 33 and later use the overload that takes an export flag; both branches pass a
        // permission, so only senders holding it reach the receiver.
        if (sdkVersion >= 33) {
            registerReceiver(playReceiver, filter, "com.rennovex.andisplay.safeBroadcastReceiver", null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(playReceiver, filter, "com.rennovex.andisplay.safeBroadcastReceiver", null);
        }

        // Runs after initViews and receiver registration, so the title views exist and broadcasts
        // from the new controller are caught.
        loadFromIntent(getIntent());

        // 初始化连接
        // 初始化连接管理器
        connectionManager = ConnectionManager.getInstance();
        // The connection result only flips connected; playback does not wait for it.
        connectionManager.connect(DisplayApplication.connectedDeviceName, CONNECT_PORT,
                new IConnectListener() {
                    @Override
                    public void onConnectStarted() {

                    }

                    @Override
                    public void onConnectSuccess() {
                        connected = true;
                    }

                    @Override
                    public void onConnectFailed(int what) {
                        connected = false;
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Cleared each time the screen returns to the front, undoing the flag that the exit and
        // stop paths raise.
        DlnaPlayController.stopped = false;
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        // Undoes the receiver, connection and bus registrations made in onCreate.
        unregisterReceiver(playReceiver);
        connectionManager.stopConnection();
        playRequested = false;
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    public BroadcastReceiver playReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zxt.droiddlna.action.play.update".equals(intent.getAction()) && receiverEnabled) {
                try {
                    Bundle b = intent.getExtras();
                    if (b != null) {
                        String trackDurationStr = b.getString("TrackDuration");
                        String relTimeStr = b.getString("RelTime");
                        new StringBuilder().append("trackDurationStr:").append(trackDurationStr).append(",").
                                append("relTimeStr:").append(relTimeStr);
                        // Both strings go through DeviceTypes.parseTime into the same unit, so the
                        // bar's max is the track length and its progress is the elapsed time.
                        if (trackDurationStr != null && relTimeStr != null) {
                            int mTotalTime = DeviceTypes.parseTime(trackDurationStr);
                            seekBar.setMax(mTotalTime);
                            durationText.setText(DeviceTypes.formatTime(trackDurationStr));
                            int currentTime = DeviceTypes.parseTime(relTimeStr);
                            int timespace = mTotalTime - currentTime;
                            seekBar.setProgress(currentTime);
                            currentTimeText.setText(DeviceTypes.formatTime(relTimeStr));
                            new StringBuilder().append("mTotalTime:").append(mTotalTime).append(",").
                                    append("currentTime:").append(currentTime).append(",").
                                    append("timespace:").append(timespace);
                        }
                    }
                } catch (Exception e) {
                    // A report that fails to parse is logged and dropped without affecting the
                    // other actions.
                    Log.e("DebugTest", "PLAY_UPDATE handle failed", e);
                }

            }

            // Reloads from the broadcast's extras, which starts a new controller for the track it
            // names.
            if (intent.getAction().equals("com.transport.localinfo")) {
                loadFromIntent(intent);
            }

            if (intent.getAction().equals("com.zxt.droiddlna.action.video.play.error")
                    || intent.getAction().equals("com.zxt.droiddlna.action.audio.play.error")
            ) {
                Toast.makeText(AudioPlayerActivity.this, R.string.av_media_play_err_label_text, Toast.LENGTH_SHORT).show();
            }

            if (intent.getAction().equals("com.zxt.droiddlna.action.play")) {
                playRequested = true;
            }

            // Ignored while switching; otherwise it stops and closes the screen only if a play
            // broadcast was seen first.
            if (intent.getAction().equals("com.zxt.droiddlna.action.stop")
                    && !switching) {
                if (playRequested) {
                    mediaPlayer.stop(true);
                    finish();
                    playRequested = false;
                    DlnaPlayController.stopped = true;
                }
            }
        }
    };

    /**
     * The release position is converted with DeviceTypes.formatSeekTime and sent as a seek; drag and
     * start events do nothing.
     */
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Nothing is sent before a controller exists.
            if (mediaPlayer != null) {
                String relTimeStr = DeviceTypes.formatSeekTime(seekBar.getProgress());
                new StringBuilder().append("SeekBar time:").append(relTimeStr);
                mediaPlayer.seek(relTimeStr);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

        }
    }

    /**
     * Every message clears switching whatever its what value; onClick only ever sends
     * MSG_SKIP_RESET.
     */
    public class SkipResetHandler extends Handler {
        private static final int MSG_SKIP_RESET = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switching = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same stop-and-leave path as the back arrow, and the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaPlayer != null) {
                mediaPlayer.stop(true);
            }
            DlnaPlayController.stopped = true;
            // 退出投屏
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeUp();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Stops and finishes like the back key, then lets the support library handle Up.
        if (mediaPlayer != null) {
            mediaPlayer.stop(true);
        }
        DlnaPlayController.stopped = true;
        finish();
        return super.onSupportNavigateUp();
    }
}
