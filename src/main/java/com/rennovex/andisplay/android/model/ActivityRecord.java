package com.rennovex.andisplay.android.model;

import android.graphics.Bitmap;

/**
 * One of the box's apps as its app list shows it: name, version and icon.
 */
public class ActivityRecord {
    public String name;
    public String version;
    public Bitmap icon;
}
