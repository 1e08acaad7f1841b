package com.rennovex.andisplay.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.rennovex.andisplay.activities.TransparentActivity;
import com.rennovex.andisplay.activities.four.MixScreenVideoView;
import com.rennovex.andisplay.android.mark.SketchView;
import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.andisplay.android.service.ShareScreenService;
import com.rennovex.quickshare.phone.testing.Loopback;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import unnamed.HostAddressProvider;

/**
 * The older client's box screen (ShareScreenActivity), opened as the search and PIN screens open
 * it, against the box stand-in: the control link and the box's password, the share through the
 * share controls with the marker over it, the box's screen mirrored back, its snapshot, the remote
 * control and media buttons, and losing the box.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Loopback net;
    private ServiceController<ShareScreenService> service;
    private ServiceController<AndroidUpnpServiceImpl> upnp;

    @Before
    public void phone() throws Exception {
        Loopback.wifi(app);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // no capture granted yet in this process
        ShareShadowActivity.resultIntent = ShareScreenActivity.captureResultIntent = null;
        ShareShadowActivity.resultCode = ShareScreenActivity.captureResultCode = 0;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) screen.destroy();
        }
        if (service != null) service.destroy();
        if (upnp != null) upnp.destroy();
        ConnectionManager.getInstance().stopConnection();
        HostAddressProvider.stop();
        if (net != null) net.box.close();
    }

    /** The box screen for the stand-in box started with these options, as the search opens it. */
    private ShareScreenActivity open(String... boxOptions) throws Exception {
        box(boxOptions);
        return screen();
    }

    private void box(String... boxOptions) throws Exception {
        List<String> options = new ArrayList<>(List.of("--name", "Box", "--id", "b1"));
        options.addAll(List.of(boxOptions));
        net = Loopback.box(options.toArray(new String[0]));
    }

    private ShareScreenActivity screen() throws Exception {
        service = Robolectric.buildService(ShareScreenService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ShareScreenService.class),
                new ComponentName(app, ShareScreenService.class), service.get().onBind(null));
        Intent intent = new Intent(app, ShareScreenActivity.class).putExtra("remote_ip", "127.0.0.1")
                .putExtra("remote_name", "Box").putExtra("remote_version", "");
        ShareScreenActivity screen = start(ShareScreenActivity.class, intent);
        net.awaitOnMain("control: received check functions");
        return screen;
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(0, controller);
        return controller.get();
    }

    /** Starts the screen the last tap asked for. */
    private <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        Loopback.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return start(screen, next[0]);
    }

    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void typePassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwd_inputs)).setText(password);
        tap(withText(dialog.getWindow().getDecorView(), app.getString(R.string.ok)));
    }

    @Test
    public void controlLinkAsksForTheBoxPasswordAndTakesOnlyTheRightOne() throws Exception {
        ShareScreenActivity screen = open("--password", "1234");
        net.awaitOnMain("control: received authentication type: code");
        Loopback.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(screen.getString(R.string.share_status_connected), screen.mStatusTextView.getText().toString());

        typePassword("4321");
        net.awaitOnMain("control: received authentication with \"4321\": refused");
        Loopback.until(() -> screen.getString(R.string.pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        typePassword("1234");
        net.awaitOnMain("control: received authentication with \"1234\": accepted");
    }

    /** A MediaProjection grant as the system's capture dialog returns it. */
    private static Intent grant() {
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return binder;
                    if (method.getName().equals("applyVirtualDisplayFlags")) return args[0];
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        binder.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    @Test
    public void shareControlsShareTheScreenWithTheMarkerOverItAndStopIt() throws Exception {
        ShareScreenActivity screen = open();
        net.awaitOnMain("control: received authentication type: none");
        tap(withText(screen.getWindow().getDecorView(), screen.getString(R.string.box_share_controls)));
        ShareShadowActivity controls = next(ShareShadowActivity.class);
        tap(controls.mShareScreenButton);
        Intent capture = shadowOf(controls).getNextStartedActivityForResult().intent;
        shadowOf(controls).receiveResult(capture, Activity.RESULT_OK, grant());
        net.awaitOnMain("control: received share request: accepted");
        Loopback.until(() -> service.get().getShareScreenState() == ShareScreenService.ShareState.SHARING);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controls.getString(R.string.action_share_stop), controls.mShareScreenButton.getText().toString());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // the marker floats over the shared screen: open it and draw a stroke
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        View menu = null;
        SketchView sketch = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.sketch_menu_open) != null) menu = view;
            if (view.findViewById(R.id.sketch) != null) sketch = view.findViewById(R.id.sketch);
        }
        assertEquals(View.VISIBLE, menu.getVisibility());
        tap(menu.findViewById(R.id.sketch_menu_open));
        long t = SystemClock.uptimeMillis();
        sketch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        sketch.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 120, 0));
        sketch.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 140, 0));
        assertEquals(1, sketch.getSketchData().strokes.size());

        tap(controls.mShareScreenButton);
        net.awaitOnMain("control: received stop sharing");
        Loopback.until(() -> service.get().getShareScreenState() == ShareScreenService.ShareState.CONNECTED);
        assertEquals(View.GONE, menu.getVisibility());
    }

    /** The screen's own share button asks for the capture itself; the service shares with that grant. */
    @Test
    public void shareButtonSharesWithTheGrantItAskedFor() throws Exception {
        ShareScreenActivity screen = open();
        Loopback.until(() -> screen.mActionButton.isEnabled());
        tap(screen.mActionButton);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, grant());
        net.awaitOnMain("control: received share request: accepted");
        Loopback.until(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        assertEquals(ShareScreenService.ShareState.SHARING, service.get().getShareScreenState());
        tap(screen.mActionButton);
        net.awaitOnMain("control: received stop sharing");
    }

    @Test
    public void mirrorShowsTheBoxScreenSendsItsKeysAndClosesWhenTheBoxEndsIt() throws Exception {
        ShareScreenActivity screen = open("--mirror-frames", "6");
        Loopback.until(() -> screen.mMirrorButton.isEnabled());
        tap(screen.mMirrorButton);
        net.awaitOnMain("control: received mirror request");
        TransparentActivity mirror = next(TransparentActivity.class);

        // the system hands the mirror view its surface; its decoder reads the box's pictures
        MixScreenVideoView view = (MixScreenVideoView) ((ViewGroup) mirror.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1280, 720);
        Loopback.until(() -> field(view, "videoWidth") == 1024 && field(view, "videoHeight") == 576);

        tap(withText(mirror.getWindow().getDecorView(), mirror.getString(R.string.mirror_back)));
        tap(withText(mirror.getWindow().getDecorView(), mirror.getString(R.string.mirror_home)));
        net.awaitOnMain("control: received back key", "control: received home key");

        net.awaitOnMain("mirror: the box ends it after 6 frame(s)");
        Loopback.until(mirror::isFinishing);
        // the closed screen's surface goes, and the touches to the box with it
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(surface);
    }

    private static int field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Native graphics: the screen hands the picture to the gallery, which decodes it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshotSavesTheBoxPictureAndShowsIt() throws Exception {
        ShareScreenActivity screen = open();
        Loopback.until(() -> screen.mCaptureButton.isEnabled());
        tap(screen.mCaptureButton);
        String sent = net.await("control: received snapshot request: picture sent (");
        Loopback.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.subtitle) != null);
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.subtitle)).getText().toString();
        String saved = shown.substring(shown.indexOf("/Snapshot/"));
        assertTrue(shown.startsWith(screen.getString(R.string.pic_saved_in, screen.getString(R.string.folder_name))));
        File picture = new File(android.os.Environment.getExternalStorageDirectory(), saved);
        assertEquals(sent, "control: received snapshot request: picture sent (" + picture.length() + " bytes of PNG)");
    }

    @Test
    public void remoteControlAndMediaButtonsOpenTheirScreens() throws Exception {
        box();
        upnp = Robolectric.buildService(AndroidUpnpServiceImpl.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AndroidUpnpServiceImpl.class),
                new ComponentName(app, AndroidUpnpServiceImpl.class), upnp.get().onBind(null));
        ShareScreenActivity screen = screen();
        tap(screen.mRemoteButton);
        Intent remote = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoteControlActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals("127.0.0.1", remote.getBundleExtra("data_bundle").getString("ipAddr"));

        // the phone's UPnP service found the box before the screen listened: look for it again
        Loopback.until(() -> screen.mProgressBarPreparing.getVisibility() == View.GONE);
        tap(screen.mRefreshButton);
        Loopback.until(() -> screen.mMediaLayout.getVisibility() == View.VISIBLE);
        assertNotNull(DisplayApplication.selectedDevice);
        String[] types = {"image", "audio", "video"};
        View[] buttons = {screen.mPictureButton, screen.mAudioButton, screen.mVideoButton};
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            Intent media = shadowOf(app).getNextStartedActivity();
            assertEquals(MediaDisplayActivity.class.getName(), media.getComponent().getClassName());
            assertEquals(types[i], media.getStringExtra("media_type"));
        }
    }

    /** The box goes away: the screen closes; a box that is not there: the code's message too. */
    @Test
    public void losingTheBoxClosesTheScreen() throws Exception {
        ShareScreenActivity screen = open();
        net.awaitOnMain("control: received authentication type: none");
        net.box.close();
        Loopback.until(screen::isFinishing);

        ShareScreenActivity again = start(ShareScreenActivity.class, new Intent(app, ShareScreenActivity.class)
                .putExtra("remote_ip", "127.0.0.1").putExtra("remote_name", "Box").putExtra("remote_version", ""));
        Loopback.until(again::isFinishing);
        assertEquals(again.getString(R.string.auth_fail_dialog_content), ShadowToast.getTextOfLatestToast());
    }
}
