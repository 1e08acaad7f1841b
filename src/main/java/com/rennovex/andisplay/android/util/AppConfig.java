package com.rennovex.andisplay.android.util;

import com.rennovex.andisplay.android.utils.AnDisplayConstants;

/**
 * The older client's setting that the app keeps nowhere else: what kind of client it is. Its other
 * settings are PrefUtils'.
 */
public class AppConfig {

    /**
     * The client's kind (AnDisplayConstants.CLIENT_TYPE_*): an Android phone, which composes the
     * shared screen through EglRender. A dongle (1) would capture straight into the encoder.
     */
    public static int getDeviceType() {
        return AnDisplayConstants.CLIENT_TYPE_ANDROID;
    }
}
