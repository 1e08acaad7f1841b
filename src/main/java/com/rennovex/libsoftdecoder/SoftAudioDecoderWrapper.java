package com.rennovex.libsoftdecoder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import unnamed.CalledByNative;

/**
 * Public wrapper for calling into the native audio decoder through JNI from Java.
 */
public class SoftAudioDecoderWrapper {

    private static final String TAG = "SoftAudioDecoderWrapper";


    //mp3
    public static final int AUDIO_FORMAT_MP3 = 2;
    //aac
    public static final int AUDIO_FORMAT_AAC = 3;
    public static final int AUDIO_FORMAT_PCM = 1;
    /// mp2
    public static final int AUDIO_FORMAT_MP2 = 4;

    static {
        System.loadLibrary("AudioDecoderWrapper");
    }

    private long handle;

    private AudioTrack mPlayer;
    private AudioManager audioManager;
    private boolean started = false;

    /**
     * Deinitializes the decoder on the native side.
     */
    public void close() {
        if (!started) {
            return;
        }

        started = false;
        nativeCloseDecoder(handle);
        if (mPlayer != null) {
            mPlayer.release();
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
    }

    /**
     * Decodes the given audio data.
     *
     * @param audData Array of audio bytes to decode
     * @param start   Index to start at
     * @param length  Number of bytes to decode
     */
    public void decode(byte[] audData, int start, int length) {
        if (!started) {
            return;
        }

        nativeDecode(handle, audData, start, length);
    }

    @CalledByNative
    public void onDecoded(byte[] audData, int length) {
        mPlayer.write(audData, 0, length);
    }

    /**
     * Initializes the native decoder object and the stereo AudioTrack used for playback.
     *
     * @param uuid         identifier passed to the native decoder
     * @param type         codec, audio format
     * @param samplerate   audio sample
     * @param channelCount channel number
     */
    public void openDecoder(Context context, String uuid, int type, int samplerate, int channelCount) {
        if (started) {
            return;
        }

        started = true;
        handle = nativeOpenDecoder(uuid, type, samplerate, channelCount);
        if (-1 != handle) {
            Log.v(TAG, "open decoder success");
        } else {
            started = false;
            return;
        }

        int channels = AudioFormat.CHANNEL_OUT_STEREO;
        int channelConfig = channels;
        //创建AudioTrack
        int minBuffSize = AudioTrack.getMinBufferSize(samplerate,
                channels, AudioFormat.ENCODING_PCM_16BIT);
        int mode = AudioTrack.MODE_STREAM;
        final int initPlayBuffSize = minBuffSize;
        mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT, initPlayBuffSize, mode);
        //获取AudioManager
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mPlayer.play();
        }
    }


    /**
     * Opens the decoder resources on the native side.
     *
     * @param uuid identifier associated with the content.
     * @return the decoder handle, or -1 on failure.
     */
    private native long nativeOpenDecoder(String uuid, int type, int samplerate, int channelCount);

    /**
     * Closes the decoder resources on the native side.
     *
     * @param handle The handle specifying the decoder instance.
     */
    private native void nativeCloseDecoder(long handle);

    /**
     * Decodes audio data.
     *
     * @param handle  The handle specifying the decoder instance.
     * @param audData Array of audio bytes to decode
     * @param start   Index to start at
     * @param length  Number of bytes to decode
     */
    private native void nativeDecode(long handle, byte[] audData, int start, int length);

    public void setVolume(float volume) {
        if (mPlayer != null) {
            mPlayer.setVolume(volume);
        }
    }
}
