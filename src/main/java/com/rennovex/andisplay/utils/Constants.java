/*
 * Shared constants: platform names compared with the ro.device.platform property, broadcast action
 * names, control data lengths, a thumbnail path and prefix, and a version key. As interface fields
 * they are implicitly public, static and final.
 */
package com.rennovex.andisplay.utils;

public interface Constants {

    /**
     * CommonUtils.inExcludeList checks the platform property against this list, and PLATFORM_638
     * is not in it. Constants declared below can be used here because they are compile-time
     * constants.
     */
    public static final String[] EXCLUDE_PLATFORMS = new String[]{Constants.PLATFORM_628, Constants.PLATFORM_918, Constants.PLATFORM_818, Constants.PLATFORM_3288};

    public static final String PLATFORM_628 = "MSTAR628";
    public static final String PLATFORM_638 = "MSTAR638" ;
    public static final String PLATFORM_818 = "MSTAR818";
    public static final String PLATFORM_918 = "MSTAR918";
    public static final String PLATFORM_3288 = "RK3288" ;

    public static final String ACTION_ANDISPLAY_CONNECTED = "com.rennovex.andisplay.ACTION_ANDISPLAY_CONNECTED";
    public static final String ACTION_STOP_MIRROR = "com.rennovex.andisplay.action.STOP_MIRROR";

    public static final int CONTROL_DATA_VALUE_LENGTH = 12;
    public static final int CONTROL_DATA_LENGTH = 16;
    public static final String KEY_PROPERTY_MACHINE_TYPE = "ro.device.platform";

    public static final String THUMBNAIL_ROOT = "/sdcard/.wireless/";
    public static final String THUMBNAIL_PREFIX = "media_";

    public static final String KEY_VERSION_CODE ="version_code";

    public static final String ACTION_NOTE_SHOW = "com.rennovex.newmark.action.NOTE_SHOW";
    public static final String ACTION_NOTE_HIDE = "com.rennovex.newmark.action.NOTE_HIDE";
}
