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
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceFinderTest {

    @Test
    public void findsTheBoxByBroadcastAndByAddress() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Loopback.wifi(context);
        Loopback net = Loopback.box("--name", "Living room", "--id", "box-7");
        BlockingQueue<DeviceInfo> found = new LinkedBlockingQueue<>();
        DeviceFinder finder = new DeviceFinder(context);
        finder.setDeviceFinderListener(new DeviceFinder.IDeviceFinderListener() {
            @Override
            public void onFindDevice(DeviceInfo device) {
                found.add(device);
            }

            @Override
            public void onNoNetworkError() {
            }
        });
        try {
            finder.start();
            DeviceInfo device = found.poll(10, TimeUnit.SECONDS);
            assertNotNull("no reply to the broadcast", device);
            assertEquals("127.0.0.1", device.getIpAddress());
            assertEquals("Living room", device.getDeviceName());
            assertEquals("box-7", device.getDeviceId());
            net.await("discovery: query from");

            found.clear();
            finder.sendUnitcast("127.0.0.1");
            assertEquals(device, found.poll(10, TimeUnit.SECONDS));
        } finally {
            finder.stop();
            net.box.close();
        }
    }

    /** FindDeviceFragment starts the finder in onStart and stops it again at once in onResume. */
    @Test
    public void aFinderStoppedBeforeItRunsSendsNothing() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Loopback.wifi(context);
        DeviceFinder finder = new DeviceFinder(context);
        finder.start();
        finder.stop();
        Loopback net = Loopback.box("--name", "Living room", "--id", "box-7");
        try {
            Thread.sleep(500);
            assertTrue(net.lines.stream().noneMatch(line -> line.startsWith("discovery:")));
        } finally {
            net.box.close();
        }
    }
}
