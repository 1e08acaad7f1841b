package com.rennovex.quickshare.phone.controller.service;

import androidx.annotation.RequiresApi;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.rennovex.andisplay.android.net.IConnectListener;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import unnamed.CastState;
import unnamed.CastStateListener;
import unnamed.AppConfig;
import unnamed.MediaCaptureSender;
import unnamed.PcmToAacEncoder;
import unnamed.PinConnectCallback;
import unnamed.ScreenShareController;
import unnamed.ScreenShareController2;
import unnamed.StreamCallback;
import androidx.core.app.NotificationCompat;

/**
 * Fields are public and several are static, so binder clients and the receivers read and change
 * them directly, and the static ones outlive any single service instance.
 */
public class FunctionShareScreenService extends Service {
    public ScreenShareController2 shareController;
    public LocalBinder binder;
    public NotificationManager notificationManager;
    public String channelId = "ChannelId";
    public String channelName = "Channel";
    public String channelDescription = "ChannelDescription";
    public int notificationIdBase = 1000;
    public NotificationCompat.Builder notificationBuilder;
    public RemoteViews remoteViews;
    public FullScreenStopListener fullScreenStopListener;
    /**
     * Static, so registerNotificationReceiver builds it once and reuses it; onDestroy unregisters
     * it and sets it back to null so the next service instance builds a new one.
     */
    public static BroadcastReceiver notificationReceiver;
    /**
     * Kept by onStartCommand in the paused branch; shareReceiver's ACTION_START reads the code and
     * data extras from it again.
     */
    public Intent startIntent;
    public static final String ACTION_ALL = "ALL";
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";
    /**
     * Current switch state. Each showNotification call flips it, unless
     * notificationSwitchRequested is set, in which case that one-shot flag is cleared and this
     * value is left alone.
     */
    public static boolean notificationSwitchOn = true;
    public static boolean notificationSwitchRequested;
    public NotificationSwitchListener notificationSwitchListener;
    /**
     * Recorder format used by startAudioCapture: 44100 Hz, stereo, 16-bit PCM, so one frame is 4
     * bytes and one second of audio is 44100 × 4 = 176,400 bytes.
     */
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;//立体声道
    public static final int SAMPLE_RATE = 44100;
    public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    public static final String RECORDER_TAG = "RecorderApp";
    /**
     * Used only by saveRecordingToFile: 1024 shorts × 2 bytes gives 2048 bytes per write.
     */
    public int shortBufferLength = 1024;
    public int bytesPerSample = 2;
    /**
     * Loop condition for both capture loops and for the PCM connect retries; startAudioCapture
     * sets it and stopRecording2 clears it, which is how the sending thread is made to return.
     */
    public boolean recording = false;
    /**
     * Gates each PCM send; setAudioTransportEnabled changes it together with the encoder's enabled
     * state.
     */
    public boolean pcmEnabled = true;
    /**
     * Filled from the start intent's extras in onStartCommand and read by initProjection and
     * initProjectionIfNeeded.
     */
    public int mResultCode;
    public Intent mResultData;
    public MediaProjectionManager mMediaProjectionManager;
    public MediaProjection mMediaProjection;
    public AudioRecord audioRecord;
    /**
     * Computed in onCreate; used both as the AudioRecord buffer size and as the chunk size of
     * every read in the capture loops.
     */
    public int minBufferSize = 0;
    public PcmToAacEncoder audioTransport;
    /**
     * Read once, when the service object is constructed, so later changes to
     * DisplayApplication.connectedDeviceName do not reach it; captureAndSendPcm reads the static
     * again first.
     */
    public String defaultHost = DisplayApplication.connectedDeviceName;
    /**
     * Numerically the same as SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO (12) and
     * ENCODING_PCM_16BIT (2), so the minimum buffer size and the encoder settings match the
     * recorder's format.
     */
    public int sampleRate = 44100;
    public int channelConfig = 12;
    public int audioEncoding = 2;
    public static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
    public static final String EXTRA_ACTION_NAME = "ACTION_NAME";
    public static final String ACTION_NOTIFICATION_CLICK = "notification_click_action";
    public static final String ACTION_NOTIFICATION_SWITCH_CLICK = "notification_switch_click_action";

    public AutomaticGainControl automaticGainControl;
    public NoiseSuppressor noiseSuppressor;
    public AcousticEchoCanceler echoCanceler;

    /**
     * Registered only in onStartCommand's paused branch. It acts on action "ALL" and reads the
     * ACTION_NAME extra; comparisons ignore case, so "action_stop" also stops, and a missing or
     * empty extra is ignored.
     */
    public BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("ALL")) {
                String value = intent.getStringExtra(EXTRA_ACTION_NAME);
                if (value != null && !value.isEmpty()) {
                    if (value.equalsIgnoreCase(ACTION_START)) {
                        // startIntent is assigned before this receiver is registered, so it holds
                        // the intent that carried the grant.
                        startRecording2(startIntent);
                    } else if (value.equalsIgnoreCase(ACTION_STOP)) {
                        stopRecording2();
                    }
                }
            }
        }
    };

    public void pauseController() {
        // Returns silently while no controller is bound, as do the other forwarding methods
        // guarded the same way.
        if (shareController == null) return;
        shareController.showOverlay();
    }

    public void setControllerMuted(boolean muted) {
        if (shareController == null) return;
        shareController.setMuted(muted);
    }

    public void resetController() {
        if (shareController == null) return;
        shareController.stopPreview();
    }

    public void refreshController() {
        if (shareController == null) return;
        shareController.stopRecording();
    }

    public void setControllerQuality(int quality) {
        if (shareController == null) return;
        shareController.setFrameRate(quality);
    }

    public void setLockState(int lockState) {
        if (shareController == null) return;
        shareController.setLockState(lockState);
    }

    /**
     * Unlike the guarded wrappers, this calls through with no null check, so bindController must
     * have run first.
     */
    public int getControllerStatus() {
        return shareController.getSessionState();
    }

    public void restartController() {
        if (shareController == null) return;
        shareController.startSession();
    }

    public int getControllerMode() {
        // Also unguarded; needs bindController first.
        return shareController.getConnectionState();
    }

    public void startProjectionAudio() {
        // Uses whatever projection is current, so initProjection or initProjectionIfNeeded has to
        // have built one beforehand.
        startAudioCapture(mMediaProjection);
    }

    /**
     * Always stops any existing projection and requests a new one from the stored result code and
     * data. The shared AppConfig then points at the new projection. Requires shareController
     * to be bound.
     */
    public int initProjection() {
        Log.e("RolfTest", "resultCode:" + mResultCode + " mResultData:" + mResultData);
        // Because the old projection is stopped and cleared here, the null check that follows is
        // always true in this method.
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        if (mMediaProjection == null) {
            mMediaProjectionManager = (MediaProjectionManager)
                    getSystemService(MEDIA_PROJECTION_SERVICE);
            mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
        }
        AppConfig.getInstance().setMediaProjectionManager(mMediaProjectionManager);
        AppConfig.getInstance().setMediaProjection(mMediaProjection);
        // The controller's frame count is the result; onStartCommand treats a value of 3 as
        // failure.
        return shareController.getFrameCount();
    }

    /**
     * Like initProjection but keeps a live projection, so a repeated call reuses the one in use;
     * when nothing is rebuilt, mMediaProjectionManager is still the one fetched in onCreate.
     */
    public int initProjectionIfNeeded() {
        Log.e("RolfTest", "resultCode:" + mResultCode + " mResultData:" + mResultData);
        if (mMediaProjection == null) {
            mMediaProjectionManager = (MediaProjectionManager)
                    getSystemService(MEDIA_PROJECTION_SERVICE);
            mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
        }
        AppConfig.getInstance().setMediaProjectionManager(mMediaProjectionManager);
        AppConfig.getInstance().setMediaProjection(mMediaProjection);
        return shareController.getFrameCount();
    }

    /**
     * The share-task dialog's confirm: the notification comes back and the box is asked to show
     * the phone again, with the grant this service holds.
     */
    public void confirmShareTask() {
        // Setting the request flag first makes the following showNotification keep
        // notificationSwitchOn as it is instead of flipping it.
        notificationSwitchRequested = true;
        showNotification();
        // Reuses the current projection if one exists; the returned frame count is not used here.
        initProjectionIfNeeded();
    }

    public void flushController() {
        if (shareController == null) return;
        shareController.pauseSession();
    }

    public void closeController() {
        if (shareController == null) return;
        shareController.resumeSession();
    }

    public void openController() {
        if (shareController == null) return;
        shareController.restartSession();
    }

    public void releaseController() {
        if (shareController == null) return;
        shareController.startRecording();
    }

    public final void startAudioByFormat() {
        // AAC is chosen only for these media types or this timeout value, and only when audioType
        // is not "1". Example: mediaType 9 with audioType "2" sends AAC, mediaType 9 with "1"
        // sends PCM, and mediaType 5 always sends PCM. Either path blocks the calling thread until
        // recording is false.
        if (DisplayApplication.mediaType == 9 || DisplayApplication.mediaType == 16 || DisplayApplication.mediaType == 13 ||
                DisplayApplication.mediaType == 17 || DisplayApplication.mediaType == 1 || DisplayApplication.timeoutMillis == 10002) {
            if (DisplayApplication.audioType.equals("1")) {
                Log.d(FunctionShareScreenService.class.getSimpleName(), "Audio PCM1");
                captureAndSendPcm();
            } else {
                Log.d(FunctionShareScreenService.class.getSimpleName(), "Audion AAC1");
                captureAacAudio();
            }
        } else {
            Log.d(FunctionShareScreenService.class.getSimpleName(), "Audio PCM2");
            captureAndSendPcm();
        }
    }

    public void sendCommand(String data) {
        if (shareController == null) return;
        shareController.sendCommand(data);
    }

    /**
     * Builds the ongoing notification from a custom layout and, from the switch flags, decides
     * whether the service stays in the foreground. It is called on every start command, from
     * confirmShareTask, and after a switch click while the flag is false.
     */
    public void showNotification() {
        /*1.定义notification默认布局*/
        if (remoteViews == null) {
            // The RemoteViews object is built once and then updated in place on later calls.
            remoteViews = new RemoteViews(getPackageName(), R.layout.custom_view_notification);
        }
        /*3.监听app内的开始按钮点击事件，通知Service做相关处理*/

        Intent intent = new Intent(ACTION_NOTIFICATION_CLICK);
        PendingIntent pendingIntent = null;
        // API 31+ requires an explicit mutability flag on a PendingIntent, so FLAG_IMMUTABLE is
        // used there. Older versions use FLAG_UPDATE_CURRENT instead.
        if(Build.VERSION.SDK_INT >= 31)
        {
            pendingIntent = PendingIntent.getBroadcast(this, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE);
        }else {
            pendingIntent = PendingIntent.getBroadcast(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        remoteViews.setOnClickPendingIntent(R.id.rl_notification, pendingIntent);

        // Both PendingIntents use request code 0, but their actions differ, so they are separate
        // entries rather than one replacing the other.
        Intent intent1 = new Intent(ACTION_NOTIFICATION_SWITCH_CLICK);
        PendingIntent pendingIntent1 = null;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent1 = PendingIntent.getBroadcast(this, 0,
                    intent1, PendingIntent.FLAG_IMMUTABLE);
        } else {
            // FLAG_ONE_SHOT lets this broadcast be sent only once; each later showNotification
            // call asks for it again.
            pendingIntent1 = PendingIntent.getBroadcast(this, 0,
                    intent1, PendingIntent.FLAG_ONE_SHOT);
        }
        remoteViews.setOnClickPendingIntent(R.id.iv_notification, pendingIntent1);

        // From API 34 the switch icon is hidden and the text is fixed, but the flag logic still
        // runs and decides further down whether the service stays in the foreground.
        if (Build.VERSION.SDK_INT >= 34) {
            remoteViews.setViewVisibility(R.id.iv_notification, View.GONE);
            remoteViews.setTextViewText(R.id.tv_notification_content, getString(R.string.notification_title_label_text));
            // Flag trace: starting from the initial true, a plain call leaves it false and the
            // next call leaves it true; a call after confirmShareTask only consumes the request
            // and keeps the current value.
            if (notificationSwitchRequested) {
                notificationSwitchRequested = false;
            } else if (notificationSwitchOn) {
                notificationSwitchOn = false;
                Log.d(FunctionShareScreenService.class.getSimpleName(), "Service notificationSwitchFlag1 = " + notificationSwitchOn);
            } else {
                notificationSwitchOn = true;
                Log.d(FunctionShareScreenService.class.getSimpleName(), "Service notificationSwitchFlag2 = " + notificationSwitchOn);
            }
        } else {
            // Below API 34 a flip to false shows switch_off with the open text, a flip to true
            // shows switch_on with the close text, and a pending request shows switch_on with the
            // close text whatever the flag holds.
            if (notificationSwitchRequested) {
                remoteViews.setImageViewResource(R.id.iv_notification, R.drawable.switch_on);
                remoteViews.setTextViewText(R.id.tv_notification_content, getString(R.string.notification_content_close_label_text));
                notificationSwitchRequested = false;
            } else if (notificationSwitchOn) {
                remoteViews.setImageViewResource(R.id.iv_notification, R.drawable.switch_off);
                remoteViews.setTextViewText(R.id.tv_notification_content, getString(R.string.notification_content_open_label_text));
                notificationSwitchOn = false;
                Log.d(FunctionShareScreenService.class.getSimpleName(), "Service notificationSwitchFlag1 = " + notificationSwitchOn);
            } else {
                remoteViews.setImageViewResource(R.id.iv_notification, R.drawable.switch_on);
                remoteViews.setTextViewText(R.id.tv_notification_content, getString(R.string.notification_content_close_label_text));
                notificationSwitchOn = true;
                Log.d(FunctionShareScreenService.class.getSimpleName(), "Service notificationSwitchFlag2 = " + notificationSwitchOn);
            }
        }

        // The builder's own title and text are set alongside the custom view; this content text is
        // always the close label, whatever the switch state.
        String notificationContentText = getString(R.string.notification_content_close_label_text);
        String notificationChannelId = "quick_share_notification";
        // Tapping the notification body sends the switch broadcast through pendingIntent1, the
        // same one the switch icon uses.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                .setContent(remoteViews)
                .setContentIntent(pendingIntent1)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.quickshare_logo))
                .setContentTitle(getString(R.string.notification_title_label_text))
                .setSmallIcon(R.drawable.quickshare_logo)
                .setContentText(notificationContentText)
                .setWhen(System.currentTimeMillis())
                .setVibrate(new long[]{200})
                .setOngoing(true)
                .setLights(Color.GREEN, 1000, 2000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.setChannelId(notificationChannelId);
        }

        // Creating a channel whose id already exists does not make a second channel, so this can
        // run on each call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 1.获取NotificationManager
            NotificationManager notificationManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // 2.建立NotificationChannel
            NotificationChannel notificationChannel =
                    new NotificationChannel(notificationChannelId, "quick_share", NotificationManager.IMPORTANCE_DEFAULT);
            // 3.自定义NotificationChannel属性
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{200});
            // 5.绑定给NotificationManager（创建渠道）
            notificationManager1.createNotificationChannel(notificationChannel);
        }

        Notification notification2 = notification.build();
        // Assigning defaults after build replaces whatever defaults the builder set, leaving only
        // the default sound.
        notification2.defaults = Notification.DEFAULT_SOUND;
        // On API 34 and up the service leaves the foreground when the flag ended false
        // (stopForeground(false) keeps the notification shown) and enters it with the
        // media-projection type when the flag ended true.
        if (Build.VERSION.SDK_INT >= 34) {
            Log.d(FunctionShareScreenService.class.getSimpleName(), "Service android 15 notificationSwitchFlag = " + notificationSwitchOn);
            if (!notificationSwitchOn) {
                Log.d(FunctionShareScreenService.class.getSimpleName(), "Service android 15 stopForeground");
                stopForeground(false);
            } else {
                Log.d(FunctionShareScreenService.class.getSimpleName(), "Service android 15 startForeground");
                // The same id 110 is used on every call, so each call replaces the one
                // notification.
                startForeground(110, notification2,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            }
        } else {
            Log.d(FunctionShareScreenService.class.getSimpleName(), "Service android no 15 startForeground");
            // Below API 34 the service re-enters the foreground on every call, whatever the switch
            // state.
            startForeground(110, notification2);
        }
    }

    public void setControllerHost(String host) {
        if (shareController == null) return;
        shareController.setDeviceName(host);
    }

    public void setControllerPort(int port) {
        if (shareController == null) return;
        shareController.setBitrate(port);
    }

    public void setControllerSize(int width, int height, int window) {
        if (shareController == null) return;
        shareController.setVideoConfig(width, height, window);
    }

    public void setControllerCallback(StreamCallback callback) {
        if (shareController == null) return;
        shareController.setMediaCallback(callback);
    }

    public void setControllerConfig(PinConnectCallback callback) {
        if (shareController == null) return;
        shareController.setListener(callback);
    }

    public void setControllerRegion(boolean mode, int region, int displayId, int viewMode, int panMode) {
        if (shareController == null) return;
        shareController.configureRegion(mode, region, displayId, viewMode, panMode);
    }

    public void setControllerSink(ScreenShareController.ShareListener link) {
        if (shareController == null) return;
        shareController.addAudioListener(link);
    }

    public void setControllerEvent(CastStateListener listener) {
        if (shareController == null) return;
        shareController.addCastStateListener(listener);
    }

    public void setAudioTransportEnabled(boolean flag) {
        // audioTransport has to exist; the capture thread creates it before either capture loop
        // calls this.
        audioTransport.setEnabled(flag);
        pcmEnabled = flag;
    }

    /**
     * Packs each 16-bit sample low byte first (little-endian) and zeroes the input array as it
     * goes. Example: 0x1234 becomes 0x34, 0x12, and -2 becomes 0xFE, 0xFF; 1024 shorts give 2048
     * bytes.
     */
    public final byte[] shortsToBytes(short[] buffer) {
        byte[] bytes = new byte[buffer.length * 2];
        for (int i = 0; i < buffer.length; i++) {
            bytes[i * 2] = (byte)(buffer[i] & 0xFF);
            // The shift keeps the sign bits and the byte cast keeps only the low 8 of them, so the
            // high byte is exact for negative samples too.
            bytes[i * 2 + 1] = (byte)(buffer[i] >> 8);
            buffer[i] = 0;
        }
        return bytes;
    }

    public void setControllerAddress(String address) {
        if (shareController == null) return;
        shareController.setRemoteAddress(address);
    }

    /**
     * Keeps an existing mMediaProjection, and otherwise builds one from the intent's extras, using
     * the manager fetched in onCreate.
     */
    public final void startRecording2(Intent startIntent) {
        Log.e("RolfTest", "startRecording");
        Intent intent = startIntent;
        // Missing extras give code 0 and null data.
        int resultCode = intent.getIntExtra("code", 0);
        Intent resultData = intent.getParcelableExtra("data");
        //获取录屏权限成功，开启录屏
        Log.e("MediaCaptureService","resultCode:"+resultCode);
        if (mMediaProjection == null) {
            mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, resultData);
        }
        // startAudioCapture returns at once if a recorder already exists, so a repeated
        // ACTION_START does not open a second one.
        startAudioCapture(mMediaProjection);
    }

    @TargetApi(Build.VERSION_CODES.Q)
    public final void startAudioCapture(MediaProjection mediaProjection) {
        // An existing recorder means capture is already running; nothing is muted or rebuilt.
        if (audioRecord != null) return;
        // 调整系统媒体音量，实现录屏静音功能
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Flag 1 is AudioManager.FLAG_SHOW_UI. A failed recorder build undoes the mute below, and
        // stopRecording2 unmutes after a recorder is stopped.
        audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_MUTE,
                AudioManager.STREAM_MUSIC, 1);

        // 映射音频播放参数
        AudioPlaybackCaptureConfiguration audioPlaybackCaptureConfiguration =
                new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .build();
        AudioFormat audioFormat = new AudioFormat.Builder().setEncoding(AUDIO_ENCODING)
                .setSampleRate(SAMPLE_RATE).setChannelMask(CHANNEL_CONFIG).build();

        // If the builder throws, audioRecord stays null, the volume is restored and no sending
        // thread starts.
        try {
            //生成录音机
            audioRecord = new AudioRecord.Builder()
                    .setAudioFormat(audioFormat)
                    .setBufferSizeInBytes(minBufferSize)
                    .setAudioPlaybackCaptureConfig(audioPlaybackCaptureConfiguration)
                    .build();
            Log.e("RolfTest", "recorder init");
        } catch (Exception e) {
            Log.e("MediaCaptureService", "initRecorder():exception");
            e.printStackTrace();
            audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_UNMUTE,
                    AudioManager.STREAM_MUSIC, 1);
            return;
        }

        int audioSessionId = audioRecord.getAudioSessionId();
        // Effects are attached to the recorder's session before recording starts.
        enableAudioEffects(audioSessionId);

        // recording is set before startRecording so the loops on the new thread see true. If
        // starting throws, it is cleared again and the recorder dropped, which makes the thread's
        // connect and read loops end at once.
        recording = true;
        if (null != audioRecord) {
            try {
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                recording = false;
                audioRecord = null;
                Log.e("MediaCaptureService", "startRecording():exception");
                e.printStackTrace();
            }
        }
        // Encoder setup, the 1.5 s wait and the blocking send loop run off the calling thread;
        // startAudioByFormat does not return until recording is false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The encoder is built on both paths, PCM too, because setAudioTransportEnabled in
                // both loops calls into it; if initEncoder fails, no audio is sent at all.
                audioTransport = new PcmToAacEncoder(defaultHost, sampleRate, channelConfig, audioEncoding);
                boolean initMediaEncode = audioTransport.initEncoder();
                if (!initMediaEncode) {
                    Log.e("RolfTest", "initAACMediaEncode failed");
                    return;
                }
                try {
                    Thread.sleep(1500);
                    startAudioByFormat();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.e("FunctionShareScreenService", "sendAudio wait interrupted");
                } catch (Exception e) {
                    Log.e("FunctionShareScreenService", "sendAudioDataToServer failed", e);
                }
            }
        }).start();

    }

    public void startControllerCapture() {
        if (shareController == null) return;
        shareController.releaseSurface();
    }

    public void stopControllerCapture() {
        if (shareController == null) return;
        shareController.cancelPendingStop();
    }

    @RequiresApi(api = 21)
    public final void stopRecording2() {
        if (audioRecord != null) {
            // Clearing recording ends the capture loop on the sending thread at its next check;
            // the recorder is then stopped and released, the music stream unmuted, the projection
            // stopped, the encoder released and the service stopped.
            recording = false;
            try {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            } catch (IllegalStateException e) {
                // A stop that throws drops the recorder reference and runs the projection, encoder
                // and service teardown here, before the teardown that follows the if.
                audioRecord = null;

                if (mMediaProjection != null) {
                    mMediaProjection.stop();
                    mMediaProjection = null;
                }

                if (audioTransport != null) {
                    audioTransport.release();
                }
                stopSelf();

                Log.e("MediaCaptureService", "stopRecording():exception");
                e.printStackTrace();
            }

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_UNMUTE,
                    AudioManager.STREAM_MUSIC, 1);
        } else {
            // With no recorder, the projection, encoder and service are still torn down below.
            recording = false;
        }

        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }

        if (audioTransport != null) {
            audioTransport.release();
        }
        stopSelf();
    }

    @RequiresApi(api = 21)
    public void stopShareScreen() {
        Log.d(FunctionShareScreenService.class.getSimpleName(), "stopShareScreen");
        if (shareController == null) return;
        shareController.startProjection();
    }

    public void startControllerStream() {
        if (shareController == null) return;
        shareController.clearListener();
    }

    public void stopControllerStream() {
        if (shareController == null) return;
        shareController.stopAudio();
    }

    /**
     * Attaches gain control, noise suppression and echo cancellation to the given session where
     * the device offers them, turning each one on if it starts off.
     */
    public final void enableAudioEffects(int audioSessionId) {
        if (AutomaticGainControl.isAvailable()) {
            // 创建实例并启用 AGC
            automaticGainControl = AutomaticGainControl.create(audioSessionId);
            // A null from create returns from the whole method, so the effects after this one are
            // not set up either.
            if (automaticGainControl == null) return;
            String info = "AGC is " + (automaticGainControl.getEnabled() ? "enabled" : "disabled");
            if (!automaticGainControl.getEnabled()) {
                automaticGainControl.setEnabled(true); // 尝试启用 AGC
                info = "AGC is " + (automaticGainControl.getEnabled() ? "enabled" : "disabled after trying to enable");
            }
        }
        if (NoiseSuppressor.isAvailable()) {
            // 创建实例并启用 NS
            noiseSuppressor = NoiseSuppressor.create(audioSessionId);
            if (noiseSuppressor == null) return;
            String info = "NS is " + (noiseSuppressor.getEnabled() ? "enabled" : "disabled");
            if (!noiseSuppressor.getEnabled()) {
                noiseSuppressor.setEnabled(true); // 尝试启用 NS
                info = "NS is " + (noiseSuppressor.getEnabled() ? "enabled" : "disabled after trying to disable");
            }
        }
        if (AcousticEchoCanceler.isAvailable()) {
            // 创建实例并启用 AEC
            echoCanceler = AcousticEchoCanceler.create(audioSessionId);
            if (echoCanceler == null) return;
            String info = "AEC is " + (echoCanceler.getEnabled() ? "enabled" : "disabled");
            if (!echoCanceler.getEnabled()) {
                echoCanceler.setEnabled(true); // 尝试启用 AEC
                info = "AEC is " + (echoCanceler.getEnabled() ? "enabled" : "disabled after trying to disable");
            }
        }
    }

    /**
     * Writes raw PCM from the recorder to Record.pcm under the app's external Downloads directory,
     * 1024 shorts (2048 bytes) per pass, until recording goes false; an existing file is
     * overwritten, and the calling thread is blocked the whole time.
     */
    public final void saveRecordingToFile() {
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/TestRecordingData1");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String filePath = dir.getAbsolutePath() + "/Record.pcm";
        short sData[] = new short[shortBufferLength];

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(filePath);
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        while (recording) {
            audioRecord.read(sData, 0, shortBufferLength);
            String info = "Short wirting to file" + sData.toString();
            try {
                byte bData[] = shortsToBytes(sData);
                os.write(bData, 0, shortBufferLength * bytesPerSample);
            } catch (IOException e) {
                e.printStackTrace();
                String error = "record error:" + e.getMessage();
            }

        }

        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String msg = String.format("Recording finished. File saved to '%s'", filePath);
    }

    public void collapseStatusBar() {
        // Calls collapsePanels by reflection on the object returned for "statusbar"; any failure
        // is printed and ignored, so the notification click still goes on to open the activity.
        Object statusBarManager = getSystemService("statusbar");

        if (statusBarManager == null) return;

        try {
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse = statusbarManager.getMethod("collapsePanels");
            collapse.setAccessible(true);
            collapse.invoke(statusBarManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendControllerData(byte[] buffer) {
        if (shareController == null) return;
        shareController.sendData(buffer);
    }

    /**
     * Treats each byte as a signed value from -128 to 127, not as 16-bit samples. Example: {3, -4}
     * gives (9 + 16) / 2 = 12.5, whose square root is about 3.54; an empty buffer gives 0 / 0,
     * which is NaN.
     */
    public final double computeRms(byte[] buffer) {
        double acc = 0.0;
        for (int i = 0; i < buffer.length; i++)
            acc += buffer[i] * buffer[i];
        return Math.sqrt(acc / buffer.length);
    }

    public final void captureAacAudio() {
        // Nothing is read unless the encoder exists and reports a connection; then minBufferSize
        // bytes at a time are handed to encodeAndSend until recording is false.
        if (audioTransport == null || !audioTransport.ensureConnected()) {
            Log.e("FunctionShareScreenService", "AAC audio transport not ready, skip aac audio");
            return;
        }

        byte[] data = new byte[minBufferSize];
        int readSize = 0;

        long updateTime = System.currentTimeMillis();
        while (recording) {
            byte[] firstFrame = data;
            // With isAutoStart set, sending follows the screen on every pass: screen on enables
            // the encoder and PCM flag, screen off disables them.
            if (DisplayApplication.isAutoStart) {
                PowerManager powerManager = (PowerManager) DisplayApplication.appContext.getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn = powerManager.isScreenOn();
                if (isScreenOn) {
                    setAudioTransportEnabled(true);
                } else {
                    setAudioTransportEnabled(false);
                }
            }

            KeyguardManager km = (KeyguardManager) DisplayApplication.appContext.getSystemService(Context.KEYGUARD_SERVICE);
            boolean screen = km.inKeyguardRestrictedInputMode();
            // Lock changes are reported once per transition: the static isSecure keeps the last
            // state, so setLockState(1) is sent when the keyguard appears and setLockState(0) when
            // it goes.
            if (DisplayApplication.isSecure != screen) {
                if (!screen) {
                    // 解锁
                    Log.d(FunctionShareScreenService.class.getSimpleName(), "unLock");
                    setLockState(0);
                    DisplayApplication.isSecure = screen;
                } else {
                    // 锁屏
                    Log.d(FunctionShareScreenService.class.getSimpleName(), "Lock");
                    setLockState(1);
                    DisplayApplication.isSecure = screen;
                }
            }

            long updateTime2 = System.currentTimeMillis();
            if (audioRecord != null) {
                // A blocking read, returning once minBufferSize bytes are in or an error code
                // comes back.
                int readLen = audioRecord.read(data, 0, minBufferSize);
                if (AudioRecord.ERROR_INVALID_OPERATION != readLen) {
                    if (AudioRecord.ERROR_BAD_VALUE == readLen) {
                        Log.e("MediaCaptureService aac", "Read is bad value!");
                    } else {
                        if (audioTransport != null && firstFrame != null && 0 != firstFrame.length) {
                            //获取pcm编码数据，放入AAC编码器采编码，最后发送数据给服务器
                            audioTransport.encodeAndSend(firstFrame, updateTime);
                        }
                        // Counts reads that returned neither error code, for the summary log after
                        // the loop.
                        readSize++;
                    }
                } else {
                    Log.e("MediaCaptureService aac", "Recorder is error!");
                }
            } else {
                Log.e("MediaCaptureService aac", "Recorder is null!");
            }
        }
        String pcmCountInfo = "录音数据块(pcm)数量:" + String.valueOf(readSize);
        if (audioTransport != null) {
            String aacCountInfo = "pcm编码成aac帧数量:" + String.valueOf(audioTransport.sentCount);
            Log.d("MediaCaptureService pcm", "录音数据块(pcm)数量1:" + String.valueOf(readSize));
            Log.d("MediaCaptureService aac", "pcm编码成aac帧数量1:" + String.valueOf(audioTransport.sentCount));
        }
    }

    public void setOnFullScreenStopListener(FullScreenStopListener listener) {
        this.fullScreenStopListener = listener;
    }

    public void setOnNotificationSwitchListener(NotificationSwitchListener listener) {
        this.notificationSwitchListener = listener;
    }

    /**
     * Told by onStartCommand when projection setup returns 3; it must be set before such a start
     * command arrives.
     */
    public interface FullScreenStopListener {
        void onFullScreenStop();
    }

    public final void captureAndSendPcm() {
        MediaCaptureSender mediaCapture = null;
        // Prefers the current static device name and falls back to the name captured when the
        // service was constructed.
        String destIp = DisplayApplication.connectedDeviceName != null ? DisplayApplication.connectedDeviceName : defaultHost;
        // Up to three connect attempts, 400 ms apart, stopping early if recording goes false or
        // the thread is interrupted; three failures cost about 1.2 s of sleep before the method
        // gives up.
        for (int attempt = 0; attempt < 3 && recording; attempt++) {
            try {
                mediaCapture = new MediaCaptureSender(destIp);
                break;
            } catch (IOException e) {
                Log.e("FunctionShareScreenService", "MediaCaptureByTCP connect failed, retry=" + attempt, e);
                try {
                    Thread.sleep(400);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if (mediaCapture == null) {
            Log.e("FunctionShareScreenService", "MediaCaptureByTCP still null, skip pcm audio");
            return;
        }

        int readSize = 0;
        byte[] data = new byte[minBufferSize];
        long updateTime = System.currentTimeMillis();
        while (recording) {
            byte[] firstFrame = data;
            if (DisplayApplication.isAutoStart) {
                PowerManager powerManager = (PowerManager) DisplayApplication.appContext.getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn = powerManager.isScreenOn();
                if (isScreenOn) {
                    setAudioTransportEnabled(true);
                } else {
                    setAudioTransportEnabled(false);
                }
            }

            KeyguardManager km = (KeyguardManager) DisplayApplication.appContext.getSystemService(Context.KEYGUARD_SERVICE);
            boolean screen = km.inKeyguardRestrictedInputMode();
            if (DisplayApplication.isSecure != screen) {
                if (!screen) {
                    //解锁
                    setLockState(0);
                    DisplayApplication.isSecure = screen;
                } else {
                    //锁屏
                    setLockState(1);
                    DisplayApplication.isSecure = screen;
                }
            }

            long updateTime2 = System.currentTimeMillis();
            if (audioRecord != null) {
                int readLen = audioRecord.read(data, 0, minBufferSize);
                if (AudioRecord.ERROR_INVALID_OPERATION != readLen) {
                    if (AudioRecord.ERROR_BAD_VALUE == readLen) {
                        Log.e("MediaCaptureService pcm", "Read is bad value!");
                    } else {
                        // pcmEnabled pauses sending while reads go on, so the recorder keeps being
                        // drained while the screen is off.
                        if (pcmEnabled) {
                            try {
                                mediaCapture.send(firstFrame, updateTime);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("MediaCaptureService pcm", "error: " + e);
                            }
                        }
                        readSize++;
                    }
                } else {
                    Log.e("MediaCaptureService pcm", "Recorder is error!");
                }
            } else {
                Log.e("MediaCaptureService pcm", "Recorder is null!");
            }
        }
        String pcmCountInfo = "录音数据块(pcm)数量:" + String.valueOf(readSize);
        Log.d("MediaCaptureService pcm", "录音数据块(pcm)数量2:" + String.valueOf(readSize));
    }

    public void refreshConfig() {
        if (shareController == null) return;
        shareController.hideOverlay();
    }


    public void connectController(String address) {
        if (shareController == null) return;
        shareController.scheduleStop(address);
    }

    public void connectTo(String address, int port, IConnectListener link) {
        if (shareController == null) return;
        shareController.connect(address, port, link);
    }

    public void registerNotificationReceiver() {
        // The static receiver is built once and reused by later calls.
        if (notificationReceiver == null) {
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // On a switch click while the flag is true, only the listener's onSwitchOn
                    // runs; while it is false, onSwitchOff runs and showNotification then flips
                    // the flag back to true, unless a request is pending.
                    if (intent.getAction().equals(ACTION_NOTIFICATION_SWITCH_CLICK)) {
                        String flag = String.valueOf(notificationSwitchOn);
                        if (notificationSwitchOn) {
                            notificationSwitchListener.onSwitchOn();
                        } else {
                            notificationSwitchListener.onSwitchOff();
                            showNotification();
                        }
                    }
                    if (intent.getAction().equals(ACTION_NOTIFICATION_CLICK)) {
                        // The shade is collapsed first, then FunctionActivity is brought forward;
                        // NEW_TASK is needed to start an activity from a non-activity context, and
                        // SINGLE_TOP reuses the instance if it is already on top.
                        collapseStatusBar(); //先收起状态栏
                        Intent intent1 = new Intent(context, FunctionActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent1);
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFICATION_SWITCH_CLICK);
        filter.addAction(ACTION_NOTIFICATION_CLICK);
        // Only broadcasts from senders holding the named permission are delivered; from API 33 the
        // flags overload is used, and RECEIVER_EXPORTED lets such senders be outside this app.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            getApplicationContext().registerReceiver(notificationReceiver, filter, "com.rennovex.andisplay.safeBroadcastReceiver",
                    null,Context.RECEIVER_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(notificationReceiver, filter,
                    "com.rennovex.andisplay.safeBroadcastReceiver", null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the LocalBinder made in onCreate; clients still have to call bindController
        // before the controller wrappers act.
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each configuration change makes the same hideOverlay call as refreshConfig.
        if (shareController == null) return;
        shareController.hideOverlay();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets up what later calls rely on: the binder for onBind, the notification receiver, the
        // projection manager for startRecording2, and the buffer size for the recorder and the
        // read loops.
        binder = new LocalBinder();
        registerNotificationReceiver();
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // If the device rejects this format, the value is a negative error code rather than a
        // size.
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationReceiver != null) {
            getApplicationContext().unregisterReceiver(notificationReceiver);
        }
        notificationReceiver = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // shareReceiver is only registered on API 29+ while DisplayApplication.isPaused, in
            // the same branch that sets startIntent, so these checks follow that registration
            // path.
            if (DisplayApplication.isPaused) {
                if (shareReceiver != null && startIntent != null) {
                    getApplicationContext().unregisterReceiver(shareReceiver);
                }
                shareReceiver = null;
            }
        }

        // Releasing and clearing the controller turns the guarded wrappers into no-ops;
        // stopForeground(true) also removes the notification.
        if (shareController != null) shareController.release();
        shareController = null;
        stopForeground(true);
    }

    public final boolean hasSignal(byte[] buffer) {
        double result = computeRms(buffer);
        Log.e("RolfTest", "rms = " + result);
        // False only when every byte is zero; an empty buffer gives NaN, which is not 0.0, so the
        // result is then true.
        return result != 0.0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // showNotification runs on every start, so each start command also flips the switch state
        // unless a request is pending.
        showNotification();
        Log.d("RolfTest", "onStartCommand");
        if (intent != null) {
            Log.e("RolfTest", "intent is ok");
            // The grant arrives as the "code" and "data" extras; absent extras give 0 and null.
            mResultCode = intent.getIntExtra("code", 0);
            mResultData = intent.getParcelableExtra("data");
            // initProjection rebuilds the projection each time; a returned 3 is treated as
            // failure, which shows a toast and notifies the full-screen stop listener.
            if (initProjection() == 3) {
                Log.e("RolfTest", "sdk mediacodec error");
                Toast.makeText(DisplayApplication.appContext, getString(R.string.toast_dont_share_screen_label_text), Toast.LENGTH_LONG).show();
                fullScreenStopListener.onFullScreenStop();
            } else {
                Log.e("RolfTest", "sdk mediacodec ok");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && DisplayApplication.isPaused) {
                    // The intent is kept so that shareReceiver's ACTION_START can rebuild from the
                    // same extras.
                    startIntent = intent;
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ACTION_ALL);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    {
                        getApplicationContext().registerReceiver(shareReceiver, filter, "com.rennovex.andisplay.safeBroadcastReceiver", null, Context.RECEIVER_EXPORTED);
                    } else {
                        getApplicationContext().registerReceiver(shareReceiver, filter, "com.rennovex.andisplay.safeBroadcastReceiver", null);
                    }
                    startProjectionAudio();
                }
            }
        } else {
            // A null intent, as delivered on a sticky restart, leaves the previous grant fields
            // untouched.
            Log.e("RolfTest", "intent is null");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public String getControllerDeviceName() {
        return shareController.getCurrentAddress();
    }

    public CastState getControllerInfo() {
        return shareController.getState();
    }

    public void addControllerListener(CastStateListener listener) {
        if (shareController == null) return;
        shareController.addCastStateListener(listener);
    }

    public void startControllerListen() {
        if (shareController == null) return;
        shareController.startListen();
    }

    public class LocalBinder extends Binder {

        public FunctionShareScreenService bindController(Context context) {
            // Attaches the ScreenShareController2 singleton for the given context and returns this
            // service; until this runs, the guarded wrappers do nothing and the unguarded getters
            // throw.
            shareController = ScreenShareController2.getInstance(context);
            return FunctionShareScreenService.this;
        }
    }

    /**
     * Receives switch clicks from the notification receiver: onSwitchOn while the flag is true,
     * onSwitchOff while it is false.
     */
    public interface NotificationSwitchListener {
        void onSwitchOn();
        void onSwitchOff();
    }

}
