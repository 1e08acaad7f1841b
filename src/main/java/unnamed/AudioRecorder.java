package unnamed;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.IOException;
import java.util.Arrays;

/**
 * Records what the phone plays while its screen is shared and sends it to the box
 * (DisplayApplication.connectedDeviceName): raw PCM through MediaCaptureSender, or AAC through
 * PcmToAacEncoder, chosen the way FunctionShareScreenService chooses. Playback capture goes
 * through the MediaProjection in AppConfig and needs Android 10 and the RECORD_AUDIO permission;
 * without them start() records nothing.
 */
public class AudioRecorder {
    public static final String TAG = "AudioRecorder";
    public static final int SAMPLE_RATE = 44100;
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord audioRecord;
    private volatile boolean recording;

    public synchronized void start() {
        if (recording || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        MediaProjection projection = AppConfig.getInstance().getMediaProjection();
        final String host = DisplayApplication.connectedDeviceName;
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_ENCODING);
        if (projection == null || host == null || bufferSize <= 0) {
            Log.w(TAG, "no projection, box or buffer size; sound is not shared");
            return;
        }
        final AudioRecord record = createRecord(projection, bufferSize);
        if (record == null) {
            return;
        }
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            Log.e(TAG, "startRecording failed", e);
            record.release();
            return;
        }
        audioRecord = record;
        recording = true;
        final byte[] buffer = new byte[bufferSize];
        new Thread(() -> {
            if (useAac()) {
                sendAac(record, buffer, host);
            } else {
                sendPcm(record, buffer, host);
            }
        }, TAG).start();
    }

    /**
     * Ends the send loop; it closes its connection to the box when it leaves.
     */
    public synchronized void stop() {
        recording = false;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Media, game and unknown-usage playback, as FunctionShareScreenService captures it. Returns
     * null when the recorder cannot be built, for example without RECORD_AUDIO.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private AudioRecord createRecord(MediaProjection projection, int bufferSize) {
        AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .build();
        AudioFormat format = new AudioFormat.Builder().setEncoding(AUDIO_ENCODING)
                .setSampleRate(SAMPLE_RATE).setChannelMask(CHANNEL_CONFIG).build();
        try {
            return new AudioRecord.Builder()
                    .setAudioFormat(format)
                    .setBufferSizeInBytes(bufferSize)
                    .setAudioPlaybackCaptureConfig(config)
                    .build();
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot build the playback recorder", e);
            return null;
        }
    }

    /**
     * The same rule as FunctionShareScreenService.startAudioByFormat: AAC for the listed media
     * types (or the local transport) unless audio type "1" asks for PCM.
     */
    private static boolean useAac() {
        byte mediaType = DisplayApplication.mediaType;
        boolean aacCapable = mediaType == 9 || mediaType == 16 || mediaType == 13 || mediaType == 17
                || mediaType == 1 || DisplayApplication.timeoutMillis == 10002;
        return aacCapable && !"1".equals(DisplayApplication.audioType);
    }

    private int read(AudioRecord record, byte[] buffer) {
        try {
            return record.read(buffer, 0, buffer.length);
        } catch (IllegalStateException e) {
            // released by stop()
            return -1;
        }
    }

    private synchronized void stopIfCurrent(AudioRecord record) {
        if (audioRecord == record) {
            stop();
        }
    }

    private void sendAac(AudioRecord record, byte[] buffer, String host) {
        PcmToAacEncoder encoder = new PcmToAacEncoder(host, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_ENCODING);
        if (!encoder.initEncoder()) {
            Log.e(TAG, "AAC encoder could not start");
            stopIfCurrent(record);
            return;
        }
        while (recording && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            int length = read(record, buffer);
            if (length > 0) {
                encoder.encodeAndSend(length == buffer.length ? buffer : Arrays.copyOf(buffer, length),
                        System.currentTimeMillis());
            }
        }
        encoder.release();
    }

    private void sendPcm(AudioRecord record, byte[] buffer, String host) {
        MediaCaptureSender sender;
        try {
            sender = new MediaCaptureSender(host);
        } catch (IOException e) {
            Log.e(TAG, "cannot reach the box's audio port", e);
            stopIfCurrent(record);
            return;
        }
        while (recording && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            int length = read(record, buffer);
            if (length > 0) {
                try {
                    sender.send(length == buffer.length ? buffer : Arrays.copyOf(buffer, length),
                            System.currentTimeMillis());
                } catch (IOException e) {
                    Log.e(TAG, "the box's audio port closed", e);
                    stopIfCurrent(record);
                }
            }
        }
        sender.close();
    }
}
