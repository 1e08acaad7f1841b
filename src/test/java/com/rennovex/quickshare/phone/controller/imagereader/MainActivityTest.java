package com.rennovex.quickshare.phone.controller.imagereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.test.core.app.ApplicationProvider;

import com.rennovex.quickshare.phone.controller.imagereader.Service.FloatingButtonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Asks to draw over other apps, and once the user is back, floats its button. */
    @Test
    public void startsItsFloatingButtonOnceOverlaysAreAllowed() {
        Application app = ApplicationProvider.getApplicationContext();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.IntentForResult asked = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen.get()).receiveResult(asked.intent, Activity.RESULT_OK, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingButtonService.class.getName(), started.getComponent().getClassName());
        ServiceController<FloatingButtonService> service = Robolectric.buildService(FloatingButtonService.class, started).create().startCommand(0, 1);
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().contains(service.get().getButton()));
        service.destroy();
        screen.destroy();
    }
}
