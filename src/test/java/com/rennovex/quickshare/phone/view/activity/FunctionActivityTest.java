package com.rennovex.quickshare.phone.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.FunctionShareScreenService;
import com.rennovex.quickshare.phone.testing.Loopback;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.EventMessage;

@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {
    private Loopback net;
    private ServiceController<FunctionShareScreenService> service;
    private ActivityController<FunctionActivity> activity;

    /** Opens the screen the way the start screen does, with the service the system would bind. */
    private FunctionActivity open(String... extras) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Loopback.wifi(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        service = Robolectric.buildService(FunctionShareScreenService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FunctionShareScreenService.class), service.get().onBind(null));
        Intent intent = new Intent(app, FunctionActivity.class)
                .putExtra("wayCastScreen", 4).putExtra("deviceIp", "127.0.0.1").putExtra("deviceName", "Box");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        activity = Robolectric.buildActivity(FunctionActivity.class, intent).setup();
        return activity.get();
    }

    private void await(String prefix) throws Exception {
        net.awaitOnMain(prefix);
    }

    /** Taps share and grants the projection as the system's dialog would. */
    private void share(FunctionActivity screen) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        screen.findViewById(R.id.btn_start_cast_screen).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // the last one; binding is listed too
        List<Intent> started = shadowOf(app).getAllStartedServices();
        service.withIntent(started.get(started.size() - 1)).startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        await("control: received share request: accepted");
    }

    @After
    public void close() {
        if (activity != null) activity.destroy();
        if (service != null) service.destroy();
        if (net != null) net.box.close();
    }

    @Test
    public void showsTheBoxAndAuthenticatesTheControlLinkWithItsCode() throws Exception {
        net = Loopback.box("--name", "Box", "--id", "b1", "--password", "4711");
        FunctionActivity screen = open("devicePassword", "4711");

        assertEquals("Box", ((TextView) screen.findViewById(R.id.tv_function_device_name)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) screen.findViewById(R.id.tv_function_device_ip)).getText().toString());
        await("control: received authentication type: code");
        await("control: received authentication with \"4711\": accepted");
    }

    /**
     * Robolectric hands out no MediaProjection for a test grant, so no frame is drawn here; the
     * test follows the share up to the box accepting it, its display size request and the phone's
     * state, twice from the same screen.
     */
    @Test
    public void sharesTheScreenOnceTheProjectionIsGrantedAndStopEndsIt() throws Exception {
        net = Loopback.box("--name", "Box", "--id", "b1");
        FunctionActivity screen = open();
        await("control: received authentication type: none");
        Button share = screen.findViewById(R.id.btn_start_cast_screen);

        for (int time = 0; time < 2; time++) {
            share(screen);
            await("control: received request 13");
            Loopback.until(() -> share.getText().toString().equals(screen.getString(R.string.finish_cast_screen_label_text)));

            share.performClick();
            await("control: received stop sharing");
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(service.get()).getLastForegroundNotification());
            assertEquals(screen.getString(R.string.start_cast_screen_label_text), share.getText().toString());
        }
    }

    @Test
    public void shareTaskDialogCancelsOrSharesAgain() throws Exception {
        net = Loopback.box("--name", "Box", "--id", "b1");
        FunctionActivity screen = open();
        await("control: received authentication type: none");
        share(screen);
        Button button = screen.findViewById(R.id.btn_start_cast_screen);
        Loopback.until(() -> button.getText().toString().equals(screen.getString(R.string.finish_cast_screen_label_text)));
        button.performClick();
        await("control: received stop sharing");

        EventBus.getDefault().post(boxReady());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertNull(FunctionActivity.getShareTaskU3(screen));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        EventBus.getDefault().post(boxReady());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertNull(FunctionActivity.getShareTaskU3(screen));
        await("control: received share request: accepted");
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    /** What the control link posts when the box says it is ready (command 0x80, status 6). */
    private static EventMessage boxReady() {
        EventMessage message = new EventMessage();
        message.type = 2;
        return message;
    }

    @Test
    public void losingTheBoxIsReportedAndTheScreenCloses() throws Exception {
        net = Loopback.box("--name", "Box", "--id", "b1");
        FunctionActivity screen = open();
        await("control: received authentication type: none");

        net.box.close();
        Loopback.until(screen::isFinishing);
        assertEquals(screen.getString(R.string.toast_server_connection_disconnect_label_text), ShadowToast.getTextOfLatestToast());
    }
}
