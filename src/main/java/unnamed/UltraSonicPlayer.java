package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays encoded ultrasonic samples (16-bit mono PCM, 44.1 kHz) once on the music stream.
 */
public class UltraSonicPlayer {
    private static final int SAMPLE_RATE = 44100;

    private final short[] samples;
    private final PlayerListener listener;

    public UltraSonicPlayer(short[] samples, PlayerListener listener) {
        this.samples = samples;
        this.listener = listener;
    }

    public void play() {
        new Thread(() -> {
            int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, samples.length * 2), AudioTrack.MODE_STREAM);
            try {
                track.play();
                listener.onPlayStopped(minBuffer);
                int written = track.write(samples, 0, samples.length);
                awaitPlayback(track, written);
            } finally {
                track.stop();
                track.release();
                listener.onPlayFinished();
            }
        }, "UltraSonicPlayer").start();
    }

    private static void awaitPlayback(AudioTrack track, int frames) {
        try {
            int head;
            while (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                    && (head = track.getPlaybackHeadPosition()) < frames) {
                Thread.sleep((frames - head) * 1000L / SAMPLE_RATE + 1);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
