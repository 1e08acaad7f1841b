package com.rennovex.quickshare.phone.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.test.core.app.ApplicationProvider;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.FloatAnnotationService;
import com.rennovex.quickshare.phone.controller.service.FloatFlagService;
import com.rennovex.quickshare.phone.controller.service.FunctionShareScreenService;
import com.rennovex.quickshare.phone.controller.service.KeyService;
import com.rennovex.quickshare.phone.testing.Loopback;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.customView.LocalAnnotationDrawView;
import com.rennovex.quickshare.phone.view.customView.MonitorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.CastDialog;

/**
 * What FunctionActivity runs over the shared screen: the annotation pen, the sign icon, the
 * volume keys as remote keys and the microphone, against the box stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OverTheShareTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private Loopback net;
    private ActivityController<FunctionActivity> activity;

    /** The box screen on a box whose control link is up, as the start screen opens it. */
    private FunctionActivity open() throws Exception {
        Loopback.wifi(app);
        ShadowSettings.setCanDrawOverlays(true);
        net = Loopback.box("--name", "Box", "--id", "b1");
        ServiceController<FunctionShareScreenService> share = start(FunctionShareScreenService.class, null);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FunctionShareScreenService.class), share.get().onBind(null));
        activity = Robolectric.buildActivity(FunctionActivity.class, new Intent(app, FunctionActivity.class)
                .putExtra("deviceIp", "127.0.0.1").putExtra("deviceName", "Box")).setup();
        net.awaitOnMain("control: received authentication type: none");
        return activity.get();
    }

    /** Taps share and grants the projection as the system's dialog would, until the box shows the phone. */
    private void share(FunctionActivity screen) throws Exception {
        screen.findViewById(R.id.btn_start_cast_screen).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
        services.get(0).withIntent(startedIntent(FunctionShareScreenService.class)).startCommand(0, 1);
        net.awaitOnMain("control: received share request: accepted");
        Button button = screen.findViewById(R.id.btn_start_cast_screen);
        Loopback.until(() -> button.getText().toString().equals(screen.getString(R.string.finish_cast_screen_label_text)));
    }

    /** Shares with one overlay on in the settings and runs it as the system would; the other is not started. */
    private FunctionActivity shareShowing(Class<? extends Service> shown, Class<? extends Service> off) throws Exception {
        DisplayApplication.projectionAnnotation = shown == FloatAnnotationService.class;
        DisplayApplication.projectionSignIcon = shown == FloatFlagService.class;
        FunctionActivity screen = open();
        share(screen);
        assertNull(off.getSimpleName() + " is off", startedIntent(off));
        start(shown, startedIntent(shown));
        return screen;
    }

    /** Stopping the share stops the overlay service, and its view leaves with it. */
    private void stopSharingRemoves(FunctionActivity screen, Class<?> shown, int viewId) throws Exception {
        screen.findViewById(R.id.btn_start_cast_screen).performClick();
        net.awaitOnMain("control: received stop sharing");
        assertTrue(stopAsked(shown));
        services.remove(1).destroy();
        assertNull(overlay(viewId));
    }

    /** Runs a service the way the system does for a start or a bind. */
    private <T extends Service> ServiceController<T> start(Class<T> type, Intent intent) {
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        if (intent != null) controller.startCommand(0, 1);
        services.add(controller);
        return controller;
    }

    private Intent startedIntent(Class<?> type) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) found = intent;
        }
        return found;
    }

    private boolean stopAsked(Class<?> type) {
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) return true;
        }
        return false;
    }

    /** The views the app has laid over other apps, found by id. */
    private View overlay(int id) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            View found = view.findViewById(id);
            if (found != null) return found;
        }
        return null;
    }

    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @After
    public void close() {
        DisplayApplication.isLocked = false;
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
        if (activity != null) activity.destroy();
        for (ServiceController<? extends Service> service : services) service.destroy();
        if (net != null) net.box.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void annotationMenuDrawsOverTheShareAndLeavesWithIt() throws Exception {
        FunctionActivity screen = shareShowing(FloatAnnotationService.class, FloatFlagService.class);
        View pen = overlay(R.id.iv_close_draw);
        assertNotNull("the pen menu floats over the screen", pen);

        ((View) pen.getParent()).performClick();
        // The privacy switch, shown with the pens, tells the box through the share's controller
        // (lock state, 67) and puts the pen away.
        overlay(R.id.iv_private_and_public).performClick();
        net.awaitOnMain("control: received request 67");
        ((View) pen.getParent()).performClick();
        Loopback.until(() -> overlay(R.id.local_annotation_draw_view).getWidth() > 200);
        LocalAnnotationDrawView layer = (LocalAnnotationDrawView) overlay(R.id.local_annotation_draw_view);
        stroke(layer, 20, 100, 180, 100);
        stroke(layer, 20, 200, 180, 200);
        assertEquals(Color.RED, layer.layer.getPixel(100, 100));
        assertEquals(Color.RED, layer.layer.getPixel(100, 200));

        overlay(R.id.iv_paint_red).performClick();
        overlay(R.id.iv_eraser).performClick();
        stroke(layer, 20, 100, 180, 100);
        assertEquals("erased", Color.TRANSPARENT, layer.layer.getPixel(100, 100));
        assertEquals(Color.RED, layer.layer.getPixel(100, 200));

        Bitmap drawn = layer.layer;
        ((View) pen.getParent()).performClick();
        assertEquals("cleared when the pen is put away", Color.TRANSPARENT, drawn.getPixel(100, 200));
        stopSharingRemoves(screen, FloatAnnotationService.class, R.id.iv_close_draw);
    }

    @Test
    public void signIconShowsWhileSharingTakesTheVolumeKeysAndNoPenWhenAnnotationIsOff() throws Exception {
        FunctionActivity screen = shareShowing(FloatFlagService.class, FloatAnnotationService.class);
        assertNotNull("the sign icon floats over the screen", overlay(R.id.float_flag_view));
        MonitorView monitor = (MonitorView) ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews().stream().filter(view -> view instanceof MonitorView).findFirst().get();
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) monitor.getLayoutParams();
        // The service's check gives the sign icon's windows the focus, so the volume keys reach them.
        Loopback.until(() -> window.flags == WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        monitor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        net.awaitOnMain("control: received key " + KeyEvent.KEYCODE_VOLUME_UP);
        monitor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        net.awaitOnMain("control: received key " + KeyEvent.KEYCODE_VOLUME_DOWN);
        // Any other key hands the focus away until the next check.
        monitor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        Loopback.until(() -> window.flags == WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        monitor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        stopSharingRemoves(screen, FloatFlagService.class, R.id.float_flag_view);
        // The checks stop with the service: none comes back to the removed windows.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
    }

    @Test
    public void volumeKeyThroughTheKeyServiceReachesTheBox() throws Exception {
        open();
        // The service turns the volume keys into remote keys while the app is locked.
        DisplayApplication.isLocked = true;
        KeyService keys = start(KeyService.class, null).get();
        keys.onServiceConnected();
        assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        net.awaitOnMain("control: received key " + KeyEvent.KEYCODE_VOLUME_UP);
    }

    @Test
    public void microphoneTalksThroughTheBoxWhileHeld() throws Exception {
        FunctionActivity screen = open();
        screen.findViewById(R.id.btn_function_microphone).performClick();
        assertEquals(screen.getString(R.string.toast_request_mic_failed_label_text), ShadowToast.getTextOfLatestToast());
        assertNull("no panel without the permission", ShadowDialog.getLatestDialog());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The phone's AAC encoder takes the input size the code asks for (Robolectric's codec copies).
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(100 * 1024, 100 * 1024, (in, out) -> out.put(in)));
        // A 440 Hz tone at 16 kHz, as fast as a microphone gives it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    int value = (int) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                SystemClock.sleep(size / 32);
                return size;
            }
        });
        screen.findViewById(R.id.btn_function_microphone).performClick();
        View talk = ShadowDialog.getLatestDialog().findViewById(R.id.btn_microphone_no);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        net.awaitOnMain("sound: frame 20");
        Loopback.until(() -> CastDialog.leftWaveView.newest >= 0);
        assertNotEquals(0f, CastDialog.rightWaveView.levels[CastDialog.rightWaveView.newest], 0.01f);

        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, 10, 10, 0));
        net.awaitOnMain("sound: stream ended");
    }
}
