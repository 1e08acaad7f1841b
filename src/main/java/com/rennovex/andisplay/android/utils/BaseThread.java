package com.rennovex.andisplay.android.utils;

public class BaseThread extends Thread {

    private Thread mCurrentThread;
    private boolean mIsRunning = false;
    public boolean isRunning() {
        return mIsRunning;
    }

    public void run() {
        super.run();
        mIsRunning = true;
        mCurrentThread = Thread.currentThread();
    }

    public void stopThread() {
        mIsRunning = false;
        if (mCurrentThread != null) {
            mCurrentThread.interrupt();
            mCurrentThread = null;
        }
    }
}
