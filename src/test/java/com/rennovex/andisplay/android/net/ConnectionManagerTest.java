package com.rennovex.andisplay.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.rennovex.quickshare.phone.testing.Loopback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.AppsInfo;
import unnamed.ThumbnailItem;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    @Test
    public void getsTheAppsListAndSendsRequests() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Loopback net = Loopback.box("--name", "Box", "--id", "b1",
                "--app", "Video|com.example.video|2.1", "--app", "Music|com.example.music|1.0");
        ConnectionManager manager = ConnectionManager.getInstance();
        BlockingQueue<AppsInfo> received = new LinkedBlockingQueue<>();
        manager.setRemoteCallback(new IRemoteCallback() {
            public void onReceiveAppsInfo(AppsInfo appsInfo) { received.add(appsInfo); }
            public void onReceiveFailed(int errorCode) { }
        });
        CountDownLatch connected = new CountDownLatch(1);
        try {
            manager.connect("127.0.0.1", 11022, new IConnectListener() {
                public void onConnectFailed(int errorCode) { }
                public void onConnectStarted() { }
                public void onConnectSuccess() { connected.countDown(); }
            });
            assertTrue(connected.await(10, TimeUnit.SECONDS));
            net.await("command: phone connected");

            // The request is dropped until the handler has seen the channel become active, which
            // may come just after onConnectSuccess: ask again as the screens' refresh does.
            AppsInfo apps = null;
            for (int i = 0; i < 10 && apps == null; i++) {
                manager.requestAppDataInfo();
                apps = received.poll(3, TimeUnit.SECONDS);
            }
            assertNotNull("no apps list", apps);
            assertEquals(2, apps.apps.size());
            ThumbnailItem video = apps.apps.get(0);
            assertEquals("Video", video.name);
            assertEquals("com.example.video", video.path);
            assertEquals("2.1", video.type);
            assertNotNull("icon not decoded", video.thumbnail);
            assertEquals("Music", apps.apps.get(1).name);

            manager.sendControlEventCmd(24);
            net.await("command: key 24");
            manager.sendMouseControlEventCmd(10, 20, 1);
            net.await("command: mouse 1 at 10,20");
            manager.sendTextToFocus("hello");
            net.await("command: text \"hello\"");
            manager.requestOpenApp(video);
            net.await("command: open app com.example.video");
        } finally {
            manager.stopConnection();
            net.box.close();
        }
    }

    /** The box screen opened for an offline box's PIN has no address: the connect fails, no thread throws. */
    @Test
    public void noAddressFailsTheConnect() throws Exception {
        BlockingQueue<Integer> failed = new LinkedBlockingQueue<>();
        ConnectionManager.getInstance().connect(null, 11022, new IConnectListener() {
            public void onConnectFailed(int errorCode) { failed.add(errorCode); }
            public void onConnectStarted() { }
            public void onConnectSuccess() { }
        });
        assertEquals(Integer.valueOf(-3), failed.poll(10, TimeUnit.SECONDS));
    }
}
