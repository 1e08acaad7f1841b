package com.rennovex.quickshare.phone.view.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;
import java.util.Base64;

import com.rennovex.quickshare.phone.testing.BoxScan;
import com.rennovex.quickshare.phone.testing.Loopback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.camera.CameraFeed;
import unnamed.QrCodeProto;

/** The second scanner screen, on a ZBar view, started on its own (nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private ActivityController<ScanCodeActivity> json;
    private ActivityController<ScanCodeActivity> proto;
    private Loopback net;

    @After
    public void close() {
        if (json != null) json.pause().stop().destroy();
        if (proto != null) proto.pause().stop().destroy();
        if (net != null) net.box.close();
    }

    private Intent startedFunction() throws InterruptedException {
        Intent[] next = new Intent[1];
        BoxScan.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        assertEquals(FunctionActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("127.0.0.1", next[0].getStringExtra("deviceIp"));
        assertEquals("1234", next[0].getStringExtra("devicePassword"));
        return next[0];
    }

    /** The JSON code on the box's Wi-Fi finds the box; the protobuf code elsewhere joins its Wi-Fi. */
    @Test
    public void boxCodesOfBothKindsOpenTheBox() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        net = Loopback.box("--name", "Living room", "--id", "box-7");
        BoxScan.wifi(app, "Box-5G");
        json = Robolectric.buildActivity(ScanCodeActivity.class).setup();
        String data = "{\"data\":{\"ssid\":\"Box-5G\",\"spwd\":\"boxpass1\",\"name\":\"Living room\",\"ip\":\"127.0.0.1\",\"dpwd\":\"1234\"}}";
        CameraFeed.show(BoxScan.qr(json.get().QR_URL_PREFIX + Base64.getUrlEncoder().encodeToString(data.getBytes(UTF_8))));
        assertEquals("Living room", startedFunction().getStringExtra("deviceName"));
        assertTrue(json.get().isFinishing());

        BoxScan.wifi(app, "Home");
        proto = Robolectric.buildActivity(ScanCodeActivity.class).setup();
        QrCodeProto.QrCode code = QrCodeProto.QrCode.newBuilder().setCode(1).setMirrorData(QrCodeProto.MirrorQrCodeData.newBuilder()
                .setSsid("Box-5G").setSsidPwd("boxpass1").setDevicePwd("1234").setIp("127.0.0.1")).build();
        CameraFeed.show(BoxScan.qr("https://usb0.co/v/" + Base64.getUrlEncoder().encodeToString(code.toByteArray())));
        shadowOf(Looper.getMainLooper()).idle();
        BoxScan.wifi(app, "Box-5G");
        assertEquals("Box-5G", startedFunction().getStringExtra("deviceSsid"));
        assertTrue(proto.get().isFinishing());
    }
}
