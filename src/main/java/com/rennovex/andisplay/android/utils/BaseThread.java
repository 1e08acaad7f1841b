/*
 * A Thread that tracks a running flag and can be stopped from another thread. run() first executes
 * any Runnable target through super.run(), then marks itself running and records the executing
 * thread unless stopThread() came first. stopThread() sets the stop flag, clears running and
 * interrupts the recorded thread.
 */
package com.rennovex.andisplay.android.utils;

public class BaseThread extends Thread {

    private volatile Thread mCurrentThread;
    private volatile boolean mIsRunning = false;
    private boolean mStopRequested = false;
    public boolean isRunning() {
        return mIsRunning;
    }

    public void run() {
        super.run();
        // The lock keeps this check from interleaving with stopThread(), so a stop that lands
        // first leaves the thread marked as not running.
        synchronized (this) {
            if (!mStopRequested) {
                mIsRunning = true;
                mCurrentThread = Thread.currentThread();
            }
        }
    }

    public void stopThread() {
        synchronized (this) {
            mStopRequested = true;
            mIsRunning = false;
            if (mCurrentThread != null) {
                mCurrentThread.interrupt();
                mCurrentThread = null;
            }
        }
    }
}
