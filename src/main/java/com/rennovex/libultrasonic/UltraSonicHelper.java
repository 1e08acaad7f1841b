/*
 * Wraps the native library "ultrasonic-lib" for sending and receiving data as audio. The static
 * block loads the library, and each constructor call runs nativeInit. encodeAndPlay passes bytes
 * to nativeSendData, and decode passes short samples to nativeDecodeData. Results arrive through
 * the private onNativeMessageEncoded and onNativeMessageDecoded methods, which forward them to the
 * listener if one is set. The encoded path also builds a new UltraSonicPlayer over the samples and
 * starts it, and that player's end-of-play events reach the same listener through playerListener.
 */
package com.rennovex.libultrasonic;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import android.util.Log;

import unnamed.PlayerListener;
import unnamed.UltraSonicListener;
import unnamed.UltraSonicPlayer;
import androidx.annotation.Keep;

@Keep
public final class UltraSonicHelper {
    private static final boolean DEBUG = false;
    @NotNull
    private static final String TAG = "UltraSonicHelper";

    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * Replaced by a new player on every encode callback, so it holds only the most recent one.
     */
    @Nullable
    private UltraSonicPlayer player;
    @Nullable
    private UltraSonicListener ultraSonicListener;

    @NotNull
    private final PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onPlayStopped(int min) {
            // The listener is read at callback time, so one set or cleared after the player
            // started still applies; with null, nothing is notified.
            UltraSonicListener ultraSonicListener = getUltraSonicListener();
            if (ultraSonicListener != null) {
                ultraSonicListener.onAudioPlaying();
            }
        }

        @Override
        public void onPlayFinished() {
            UltraSonicListener ultraSonicListener = getUltraSonicListener();
            if (ultraSonicListener != null) {
                ultraSonicListener.onAudioPlayCompleted();
            }
        }
    };

    /**
     * Has no members of its own; the marker-taking constructor only delegates to the no-arg one.
     */
    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker oe2Var) {
            this();
        }
    }

    static {
        // Runs once at class initialization, so the native methods are bound before any
        // constructor calls nativeInit.
        System.loadLibrary("ultrasonic-lib");
    }

    public UltraSonicHelper() {
        nativeInit();
    }

    /**
     * No Java method of this class calls it; with no listener set, the decoded bytes are dropped
     * and only their length is logged.
     */
    private final void onNativeMessageDecoded(byte[] buffer) {
        Log.i(TAG, "on native mesage decoded:" + buffer.length);
        UltraSonicListener ultraSonicListener = this.ultraSonicListener;
        if (ultraSonicListener != null) {
            ultraSonicListener.onAudioDataDecoded(buffer);
        }
    }

    private final void onNativeMessageEncoded(short[] buffer) {
        Log.i(TAG, "on native message encoded: " + buffer.length);
        // The listener receives the samples before the player is built and started.
        UltraSonicListener ultraSonicListener = this.ultraSonicListener;
        if (ultraSonicListener != null) {
            ultraSonicListener.onAudioDataEncoded(buffer);
        }

        UltraSonicPlayer newPlayer = new UltraSonicPlayer(buffer, playerListener);
        this.player = newPlayer;
        newPlayer.play();
    }

    private final native void nativeDecodeData(short[] buffer, int size);

    private final native void nativeInit();

    private final native void nativeSendData(byte[] buffer, int size);

    /**
     * The size is passed to native code as given, together with the array.
     */
    public final void decode(@NotNull short[] buffer, int size) {
        nativeDecodeData(buffer, size);
    }

    /**
     * Nothing here plays audio directly; playback starts in onNativeMessageEncoded.
     */
    public final void encodeAndPlay(@NotNull byte[] buffer, int size) {
        Log.i(TAG, "encode play:" + size);
        nativeSendData(buffer, size);
    }

    @Nullable
    public final UltraSonicListener getUltraSonicListener() {
        return this.ultraSonicListener;
    }

    /**
     * Passing null clears the listener; every callback then skips notification.
     */
    public final void setUltraSonicListener(@Nullable UltraSonicListener listener) {
        this.ultraSonicListener = listener;
    }
}
