package com.rennovex.quickshare.phone.controller.provider.widget;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.testing.BoxScan;
import com.rennovex.quickshare.phone.testing.Loopback;
import com.rennovex.quickshare.phone.view.activity.EditOneStepShareScreenActivity;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;
import com.rennovex.quickshare.phone.view.activity.OneStepShareScreenActivity;
import com.rennovex.quickshare.phone.view.activity.ScanCodeCustomizedViewActivity;
import com.rennovex.quickshare.phone.view.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.camera.CameraFeed;
import unnamed.QrCodeProto;

/** The home-screen widget and what its buttons start: one-step share and the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenWidgetProviderTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private Loopback net;

    @Before
    public void phone() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void close() {
        for (ActivityController<? extends Activity> screen : screens) screen.pause().stop().destroy();
        if (net != null) net.box.close();
    }

    private View widget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        return widgets.getViewFor(widgets.createWidget(ShareScreenWidgetProvider.class, R.layout.widget_layout_share_screen));
    }

    /** Presses a button of the widget and returns the screen it starts. */
    private Intent press(int button) {
        widget().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Waits (the phone's clock running too) for the next screen started, which must be screen. */
    private static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        BoxScan.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (next[0] = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity()) != null;
        });
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The system joins the network the phone asked for (or watches): the app's callbacks hear it. */
    private void wifiComesUp(String ssid) throws Exception {
        BoxScan.wifi(app, ssid);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(7));
        }
    }

    private static void assertOpensBox(Intent function, String name) {
        assertEquals(3, function.getIntExtra("wayCastScreen", 0));
        assertEquals("127.0.0.1", function.getStringExtra("deviceIp"));
        assertEquals(name, function.getStringExtra("deviceName"));
        assertEquals("Box-5G", function.getStringExtra("deviceSsid"));
        assertEquals("1234", function.getStringExtra("devicePassword"));
    }

    @Test
    public void updatingShowsTheButtonsEachOpeningItsScreen() {
        View widget = widget();
        assertEquals(app.getString(R.string.widget_button_one_step_label_text), ((TextView) widget.findViewById(R.id.widget_function_button_one_step)).getText());
        assertEquals(app.getString(R.string.widget_button_scan_code_label_text), ((TextView) widget.findViewById(R.id.widget_function_button_scan_code)).getText());
        assertEquals(app.getString(R.string.widget_button_setting_label_text), ((TextView) widget.findViewById(R.id.widget_function_button_setting)).getText());
        assertEquals(OneStepShareScreenActivity.class.getName(), press(R.id.widget_function_button_one_step).getComponent().getClassName());
        assertEquals(ScanCodeCustomizedViewActivity.class.getName(), press(R.id.widget_function_button_scan_code).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), press(R.id.widget_function_button_setting).getComponent().getClassName());
    }

    @Test
    public void oneStepOpensTheSavedBox() throws Exception {
        net = Loopback.box("--name", "Living room", "--id", "box-7");
        BoxScan.wifi(app, "Box-5G");
        open(OneStepShareScreenActivity.class, press(R.id.widget_function_button_one_step));
        assertEquals(app.getString(R.string.widget_edit_one_step_null_toast_label_text), ShadowToast.getTextOfLatestToast());

        EditOneStepShareScreenActivity edit = open(EditOneStepShareScreenActivity.class, started(EditOneStepShareScreenActivity.class));
        String[] typed = {"Box-5G", "boxpass1", "127.0.0.1", "Living room", "1234"};
        int[] fields = {R.id.one_step_info_ssid_edittext, R.id.one_step_info_spwd_edittext, R.id.one_step_info_dip_edittext,
                R.id.one_step_info_dname_edittext, R.id.one_step_info_dpwd_edittext};
        for (int i = 0; i < fields.length; i++) ((TextView) edit.findViewById(fields[i])).setText(typed[i]);
        edit.findViewById(R.id.btn_sure_edit_one_step).performClick();
        assertEquals(app.getString(R.string.widget_edit_one_step_ok_label_text), ShadowToast.getTextOfLatestToast());

        // on the OD103 model, which checks the network a second way, the box still opens once
        ShadowBuild.setModel("OD103");
        open(OneStepShareScreenActivity.class, press(R.id.widget_function_button_one_step));
        wifiComesUp("Box-5G");
        assertOpensBox(started(FunctionActivity.class), "Living room");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The scanner from the widget: the box's JSON code while the phone is on the box's Wi-Fi (the
     * box is found by discovery), then its protobuf code while the phone is elsewhere (it joins).
     */
    @Test
    public void boxCodesOfBothKindsOpenTheBox() throws Exception {
        net = Loopback.box("--name", "Living room", "--id", "box-7");
        BoxScan.wifi(app, "Box-5G");
        Activity scanner = open(ScanCodeCustomizedViewActivity.class, press(R.id.widget_function_button_scan_code));
        String json = "{\"data\":{\"ssid\":\"Box-5G\",\"spwd\":\"boxpass1\",\"name\":\"Living room\",\"ip\":\"127.0.0.1\",\"dpwd\":\"1234\"}}";
        CameraFeed.show(BoxScan.qr("http://203.0.113.10/q/v?p=" + Base64.getUrlEncoder().encodeToString(json.getBytes(UTF_8))));
        assertOpensBox(started(FunctionActivity.class), "Living room");
        assertTrue(scanner.isFinishing());

        BoxScan.wifi(app, "Home");
        scanner = open(ScanCodeCustomizedViewActivity.class, press(R.id.widget_function_button_scan_code));
        QrCodeProto.QrCode code = QrCodeProto.QrCode.newBuilder().setCode(1).setMirrorData(QrCodeProto.MirrorQrCodeData.newBuilder()
                .setSsid("Box-5G").setSsidPwd("boxpass1").setDevicePwd("1234").setIp("127.0.0.1")).build();
        CameraFeed.show(BoxScan.qr("https://share0.example/v/" + Base64.getUrlEncoder().encodeToString(code.toByteArray())));
        BoxScan.until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        assertEquals(app.getString(R.string.custom_dialog_title_change_wifi_wait_label_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        wifiComesUp("Box-5G");
        assertOpensBox(started(FunctionActivity.class), "Box-5G");
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aDarkPictureAndAnotherCodeGetTheScannersMessages() throws Exception {
        BoxScan.wifi(app, "Home");
        Activity scanner = open(ScanCodeCustomizedViewActivity.class, press(R.id.widget_function_button_scan_code));
        CameraFeed.show(BoxScan.dark());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.toast_scan_code_is_dark_label_text), ShadowToast.getTextOfLatestToast());

        CameraFeed.show(BoxScan.qr("Lunch at noon"));
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog);
        assertEquals(app.getString(R.string.scan_code_result_title_label_text), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Lunch at noon", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(scanner.isFinishing());
    }
}
