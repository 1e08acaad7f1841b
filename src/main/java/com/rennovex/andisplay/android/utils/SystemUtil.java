package com.rennovex.andisplay.android.utils;

import android.content.Context;
import android.os.Build;

/**
 * The phone's brand and model, as the app names the phone to a box.
 */
public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceName(Context context) {
        return Build.BRAND;
    }
}
