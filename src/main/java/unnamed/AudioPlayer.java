package unnamed;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Listens on the microphone (16-bit mono PCM, 44.1 kHz) and hands each chunk read to its callback,
 * on its own thread, until stopped.
 */
public class AudioPlayer {
    private static final int SAMPLE_RATE = 44100;

    private final Callback callback;
    private volatile boolean running;

    public interface Callback {
        void onPcmReady(short[] pcm);
    }

    public AudioPlayer(Callback callback) {
        this.callback = callback;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        running = true;
        new Thread(() -> {
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096));
            try {
                record.startRecording();
                short[] buffer = new short[Math.max(size, 4096) / 2];
                while (running) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        short[] pcm = new short[n];
                        System.arraycopy(buffer, 0, pcm, 0, n);
                        callback.onPcmReady(pcm);
                    }
                }
            } finally {
                record.release();
            }
        }, "AudioPlayer").start();
    }

    public void stop() {
        running = false;
    }
}
