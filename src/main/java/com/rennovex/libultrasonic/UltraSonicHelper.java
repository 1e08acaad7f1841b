package com.rennovex.libultrasonic;

import android.util.Log;

import unnamed.PlayerListener;
import unnamed.UltraSonicListener;
import unnamed.UltraSonicPlayer;
import unnamed.gs7;
import unnamed.oe2;
import unnamed.os5;
import unnamed.zp7;

@os5
public final class UltraSonicHelper {
    /**
     * Log calls below do not check this flag.
     */
    private static final boolean DEBUG = false;
    @zp7
    private static final String TAG = "UltraSonicHelper";

    @zp7
    public static final Companion Companion = new Companion(null);
    @gs7
    private UltraSonicPlayer player;
    @gs7
    private UltraSonicListener ultraSonicListener;

    @zp7
    private final PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onPlayStopped(int min) {
            UltraSonicListener ultraSonicListener = getUltraSonicListener();
            if (ultraSonicListener != null) {
                ultraSonicListener.onPlayStopped();
            }
        }

        @Override
        public void onPlayFinished() {
            UltraSonicListener ultraSonicListener = getUltraSonicListener();
            if (ultraSonicListener != null) {
                ultraSonicListener.onPlayFinished();
            }
        }
    };

    public static final class Companion {
        public Companion() {}

        /**
         * The argument is ignored.
         */
        public Companion(oe2 oe2Var) {
            this();
        }
    }

    static {
        System.loadLibrary("ultrasonic-lib");
    }

    public UltraSonicHelper() {
        nativeInit();
    }

    /**
     * No Java code in this class calls this method. The listener is read once into a local, so the
     * null check and the call use the same reference.
     */
    private final void onNativeMessageDecoded(byte[] buffer) {
        Log.i(TAG, "on native mesage decoded:" + buffer.length);
        UltraSonicListener ultraSonicListener = this.ultraSonicListener;
        if (ultraSonicListener != null) {
            ultraSonicListener.onMessageDecoded(buffer);
        }
    }

    /**
     * The listener gets the samples before playback starts. Each call builds a new player and
     * overwrites the field, so only the latest player stays referenced here.
     */
    private final void onNativeMessageEncoded(short[] buffer) {
        Log.i(TAG, "on native message encoded: " + buffer.length);
        UltraSonicListener ultraSonicListener = this.ultraSonicListener;
        if (ultraSonicListener != null) {
            ultraSonicListener.onMessageEncoded(buffer);
        }

        UltraSonicPlayer newPlayer = new UltraSonicPlayer(buffer, playerListener);
        this.player = newPlayer;
        newPlayer.play();
    }

    private final native void nativeDecodeData(short[] buffer, int size);

    private final native void nativeInit();

    private final native void nativeSendData(byte[] buffer, int size);

    public final void decode(@zp7 short[] buffer, int size) {
        nativeDecodeData(buffer, size);
    }

    /**
     * Only hands the bytes to native code. Playback in this class starts only from
     * onNativeMessageEncoded.
     */
    public final void encodeAndPlay(@zp7 byte[] buffer, int size) {
        Log.i(TAG, "encode play:" + size);
        nativeSendData(buffer, size);
    }

    @gs7
    public final UltraSonicListener getUltraSonicListener() {
        return this.ultraSonicListener;
    }

    public final void setUltraSonicListener(@gs7 UltraSonicListener listener) {
        this.ultraSonicListener = listener;
    }
}
