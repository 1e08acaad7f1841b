/*
 * Stand-in for the app's WebRTC echo canceller (a JNI wrapper over a native WebRTC AEC library
 * that can't be had). It cancels nothing: the near-end (microphone) frame is handed on unchanged.
 * Its statistics are measured from the frames it is given: the delay it was set up with, the echo
 * return loss enhancement (0 dB, as nothing is removed) and the echo return loss (far-end energy
 * over near-end energy).
 */
package com.rennovex.quickshare.phone.controller.jni;

public final class WebRtcAec {
    /** What a statistic reads when its energies are zero: below the -10 dB the recorder uses. */
    private static final int NO_VALUE = -100;

    private static boolean ready;
    private static int delayMs;
    private static double farEnergy;
    private static double nearEnergy;

    private WebRtcAec() {
    }

    public static synchronized boolean init(int delay) {
        delayMs = delay;
        farEnergy = 0;
        nearEnergy = 0;
        ready = true;
        return true;
    }

    /** The far-end (played-out) frame the echo would come from. */
    public static synchronized void processReverse(byte[] far) {
        farEnergy = energy(far);
    }

    /** The near-end frame, with no echo removed. */
    public static synchronized byte[] processStream(byte[] near) {
        nearEnergy = energy(near);
        return near.clone();
    }

    /** delay in ms, ERLE and ERL in dB; false before init or after release. */
    public static synchronized boolean getStats(int[] stats) {
        if (!ready) {
            return false;
        }
        stats[0] = delayMs;
        stats[1] = nearEnergy > 0 ? 0 : NO_VALUE;
        stats[2] = nearEnergy > 0 && farEnergy > 0 ? (int) Math.round(10 * Math.log10(farEnergy / nearEnergy)) : NO_VALUE;
        return true;
    }

    public static synchronized void release() {
        ready = false;
    }

    /** Sum of squares of the 16-bit little-endian samples. */
    private static double energy(byte[] pcm) {
        double sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) sample * sample;
        }
        return sum;
    }
}
