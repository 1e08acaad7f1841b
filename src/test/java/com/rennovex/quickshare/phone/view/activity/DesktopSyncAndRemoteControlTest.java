package com.rennovex.quickshare.phone.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;

import com.rennovex.andisplay.android.RemoteControlActivity;
import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.test.RemoteControlTestActivity;
import com.rennovex.quickshare.phone.controller.service.FunctionShareScreenService;
import com.rennovex.quickshare.phone.testing.Loopback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.RemoteControlFragment;
import unnamed.SynchronizeDesktopFragment;

/**
 * The box screen's desktop-sync and remote-control buttons against the box stand-in: its screen
 * mirrored to the phone, touches, keys, screenshots and annotation; the pad and its keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopSyncAndRemoteControlTest {
    private Loopback net;
    private ServiceController<FunctionShareScreenService> service;
    private ActivityController<FunctionActivity> function;

    /** The box screen for the stand-in box, opened as the start screen opens it, its control link up. */
    private FunctionActivity open() throws Exception {
        net = Loopback.box("--name", "Box", "--id", "b1", "--app", "Video|com.example.video|2.1");
        Application app = ApplicationProvider.getApplicationContext();
        Loopback.wifi(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        service = Robolectric.buildService(FunctionShareScreenService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FunctionShareScreenService.class), service.get().onBind(null));
        Intent intent = new Intent(app, FunctionActivity.class)
                .putExtra("wayCastScreen", 4).putExtra("deviceIp", "127.0.0.1").putExtra("deviceName", "Box");
        function = Robolectric.buildActivity(FunctionActivity.class, intent).setup();
        await("control: received authentication type: none");
        return function.get();
    }

    private void await(String... prefixes) throws Exception {
        net.awaitOnMain(prefixes);
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A one-finger stroke from (x, y) 40 px to the right. */
    private static void stroke(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 40, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + 40, y, 0));
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @After
    public void close() {
        if (function != null) function.destroy();
        if (service != null) service.destroy();
        if (net != null) net.box.close();
    }

    @Test
    public void desktopSyncShowsTheBoxScreenAndSendsTouchesKeysAndStrokes() throws Exception {
        FunctionActivity screen = open();
        click(screen.findViewById(R.id.btn_function_desktop_sync));
        SynchronizeDesktopFragment sync = SynchronizeDesktopFragment.instance;
        assertTrue(sync.isAdded());
        assertEquals(View.GONE, screen.mainLayout.getVisibility());

        // the system hands the mirror view its surface; the decoder opens on it
        TextureView mirror = sync.mirrorTextureView;
        SurfaceTexture surface = new SurfaceTexture(0);
        mirror.setSurfaceTexture(surface);
        mirror.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, mirror.getWidth(), mirror.getHeight());
        int[] size = new int[2];
        sync.decoder.setVideoSoftDecoderListener((name, width, height) -> { size[0] = width; size[1] = height; });
        await("control: received mirror request", "mirror: frame 2 sent");
        Loopback.until(() -> size[0] == 1024 && size[1] == 576);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());

        long t = SystemClock.uptimeMillis();
        sync.textureContainer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mirror.getWidth() / 2f, mirror.getHeight() / 2f, 0));
        await("touch: 1 pointer(s) [id 0 action 7 at 4096,4096]");

        click(sync.foldButton);
        Loopback.until(sync.connectionManager::isConnected);
        click(sync.backButton);
        await("command: key 4");
        click(sync.voiceButton);
        click(sync.volumeAddButton);
        await("command: key 24");

        click(sync.screenshotButton);
        File shots = new File(Environment.getExternalStorageDirectory(), "DCIM/QuickShareScreenshots");
        Loopback.until(() -> screen.getString(R.string.toast_sync_desktop_cut_screen_save_label_text).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shots.listFiles().length);

        click(sync.writeButton);
        await("control: received annotation start: accepted");
        Loopback.until(() -> sync.writeSession != null);
        stroke(sync.drawView, 100, 100);
        await("annotation: pen down, pen given", "annotation: stroke start at", "annotation: stroke end at", "annotation: pen up");
        click(sync.eraserButton);
        stroke(sync.drawView, 100, 100);
        await("annotation: eraser start at", "annotation: eraser end at");
        click(sync.writeButton);
        await("annotation: session ended", "control: received annotation stop: answered");

        click(sync.quitButton);
        await("mirror: stopped after", "control: received stop mirror");
        assertFalse(sync.isAdded());
        assertEquals(View.VISIBLE, screen.mainLayout.getVisibility());
    }

    @Test
    public void losingTheBoxWhileMirroringClosesTheBoxScreen() throws Exception {
        FunctionActivity screen = open();
        click(screen.findViewById(R.id.btn_function_desktop_sync));
        await("control: received mirror request");

        net.box.close();
        Loopback.until(screen::isFinishing);
        assertEquals(screen.getString(R.string.toast_server_connection_disconnect_label_text), ShadowToast.getTextOfLatestToast());
        function.destroy();
        function = null;
        assertFalse(SynchronizeDesktopFragment.instance.isAdded());
    }

    @Test
    public void remoteControlPadSendsKeysScrollsAndTypedText() throws Exception {
        FunctionActivity screen = open();
        click(screen.findViewById(R.id.btn_function_remote_control));
        Loopback.until(ConnectionManager.getInstance()::isConnected);
        View pad = RemoteControlFragment.getInstance().getView();
        int[][] keys = {{R.id.ib_up, 19}, {R.id.ib_down, 20}, {R.id.ib_left, 21}, {R.id.ib_right, 22}, {R.id.ib_ok, 23},
                {R.id.btn_function_remote_control_return, 4}, {R.id.btn_function_remote_control_home_page, 3},
                {R.id.btn_function_remote_control_volume_sub, 25}, {R.id.btn_function_remote_control_volume_add, 24},
                {R.id.btn_function_remote_control_silence, 164}};
        for (int[] key : keys) {
            click(pad.findViewById(key[0]));
            await("command: key " + key[1]);
        }

        click(pad.findViewById(R.id.tv_tab_scroll));
        click(pad.findViewById(R.id.scroll_down_button));
        await("command: mouse 6 at 0,0", "command: mouse 7 at 0,-27", "command: mouse 8 at 0,0");

        click(pad.findViewById(R.id.btn_function_remote_control_keyboard));
        EditText typed = editText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        typed.append("Hi box");
        await("command: text \"Hi box\"");
        typed.getText().delete(4, 6);
        await("command: delete 2 before, 0 after");
    }

    @Test
    public void touchRemoteTestScreenSendsToTheChosenBox() throws Exception {
        net = Loopback.box("--name", "Box", "--id", "b1");
        DisplayApplication.connectedDeviceName = "127.0.0.1";
        ActivityController<RemoteControlTestActivity> test = Robolectric.buildActivity(RemoteControlTestActivity.class).setup();
        click(test.get().findViewById(R.id.btn_remote_control_home));
        await("touch: command 102");
        test.get().remoteClient.stopServer();
        test.destroy();
    }

    /** DocumentPresentationActivity's last step: the remote-control screen for the chosen box. */
    @Test
    public void remoteControlScreenListsTheBoxAppsAndLaunchesOne() throws Exception {
        FunctionActivity screen = open();
        // a command channel an earlier test closed would report its end (CommandEvent 13) to this screen
        Bundle box = new Bundle();
        box.putString("ipAddr", DisplayApplication.connectedDeviceName);
        Intent intent = new Intent(screen, RemoteControlActivity.class).putExtra("data_bundle", box);
        ActivityController<RemoteControlActivity> remote = Robolectric.buildActivity(RemoteControlActivity.class, intent).setup();
        await("command: received apps list request");
        // the list asked for on connecting may come before the pager has made its page: Apps asks again
        Loopback.until(() -> remote.get().findViewById(com.rennovex.andisplay.R.id.Apps) != null);
        click(remote.get().findViewById(com.rennovex.andisplay.R.id.Apps));
        RecyclerView apps = remote.get().findViewById(com.rennovex.andisplay.R.id.appListView);
        Loopback.until(() -> apps.getAdapter().getItemCount() == 1 && apps.getChildCount() == 1);
        View video = apps.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        apps.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, video.getX() + 5, video.getY() + 5, 0));
        apps.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, video.getX() + 5, video.getY() + 5, 0));
        await("command: open app com.example.video");

        net.box.close();
        Loopback.until(remote.get()::isFinishing);
        remote.destroy();
    }
}
