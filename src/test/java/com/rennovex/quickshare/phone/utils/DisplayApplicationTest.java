package com.rennovex.quickshare.phone.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.rennovex.andisplay.android.utils.PrefUtils;
import com.rennovex.quickshare.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayApplicationTest {

    @Test
    public void startHandsStoredSettingsToPrefUtils() {
        DisplayApplication app = ApplicationProvider.getApplicationContext();
        app.getSharedPreferences("quicksharesetting", Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.key_frame_rate_label_text), "30")
                .putString(app.getString(R.string.key_base_label_text), "Living room phone")
                .putBoolean(app.getString(R.string.key_fill_height_option_label_text), false)
                .putString(app.getString(R.string.key_cross_network_segment_port_label_text), "not a port")
                .commit();

        app.onCreate();

        assertEquals(30, PrefUtils.getFrameRate());
        assertEquals("Living room phone", PrefUtils.getDeviceName());
        assertFalse(PrefUtils.getFillHeightOption());
        assertEquals(PrefUtils.DEFAULT_CAST_PORT, PrefUtils.getCastPort());
    }
}
