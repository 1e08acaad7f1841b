package com.rennovex.andisplay.android.model;

import java.io.File;

/**
 * A file the andisplay client sends to a receiver: its place in the list, path and size, and how
 * far its sending has come (progress in percent; state 1 sent, -1 failed).
 */
public class DeviceSession {
    private int index;
    private final String path;
    private final long size;
    private int progress;
    private int state;

    public DeviceSession(int index, String path, long size) {
        this.index = index;
        this.path = path;
        this.size = size;
    }

    /** The file's path: a file is held once. */
    public String getKey() {
        return path;
    }

    public String getName() {
        return new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }
}
