package com.rennovex.andisplay.android.touchremotecontrol.client;

import android.view.MotionEvent;

import com.rennovex.quickshare.phone.testing.Loopback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchRemoteClientServiceTest {

    @Test
    public void touchAndCommandFramesReachTheBox() throws Exception {
        Loopback net = Loopback.box("--name", "Box", "--id", "b1");
        TouchRemoteClientServiceProxy touch = TouchRemoteClientServiceProxy.getInstance();
        try {
            touch.startServer("127.0.0.1");
            touch.sendTouchCommand(3);
            net.await("touch: command 3");

            // the middle of a 1080x1920 screen is the middle of the box's 8192x8192 touch space
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0);
            touch.onViewTouched(down, 1080, 1920, 0, 0);
            net.await("touch: 1 pointer(s) [id 0 action 7 at 4096,4096]");
            MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 270, 480, 0);
            touch.onViewTouched(up, 1080, 1920, 0, 0);
            net.await("touch: 1 pointer(s) [id 0 action 4 at 2048,2048]");
        } finally {
            touch.stopServer();
            net.box.close();
        }
    }
}
