package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rennovex.quickshare.phone.testing.Loopback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreenCastClientTest {
    private final BlockingQueue<EventMessage> events = new LinkedBlockingQueue<>();
    private Loopback net;
    private ScreenCastClient client;

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(EventMessage message) {
        events.add(message);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        if (client != null) client.stopSession();
        if (net != null) net.box.close();
        EventBus.getDefault().unregister(this);
    }

    private EventMessage awaitEvent(int type) throws InterruptedException {
        for (EventMessage m; (m = events.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (m.type == type) return m;
        }
        throw new AssertionError("no event " + type);
    }

    private void connect() throws InterruptedException {
        CountDownLatch connected = new CountDownLatch(1);
        client = new ScreenCastClient();
        client.setIpAddress("127.0.0.1");
        client.setLocalId((byte) 1);
        client.setCallback(new ScreenCastClient.Callback() {
            public void onConnected() { connected.countDown(); }
            public void onWorkStopped() { }
            public void onWorkStarted() { }
            public void onRequestReceived(ConnectionError request, boolean isDeamon) { }
        });
        client.startSession();
        assertTrue("control link did not connect", connected.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void connectsAndGetsAShareRequestAccepted() throws Exception {
        net = Loopback.box("--name", "Box", "--id", "b1");
        connect();
        client.sendCommandType32();
        EventMessage accepted = awaitEvent(22);
        assertEquals(10, accepted.data);
        // frame rate, key frame interval, profile, bitrate units the box chose
        assertArrayEquals(new byte[]{30, 1, 0, 50}, java.util.Arrays.copyOf((byte[]) accepted.extra, 4));
        net.await("control: received share request: accepted");

        // a request that waits for the box's answer gets it, with the box's settings
        assertEquals(1, client.requestSend());
        assertEquals(50 * 80 * 1024, AppConfig.getInstance().getBitrate());
    }

    @Test
    public void authenticatesWithTheBoxCodeBeforeSharing() throws Exception {
        net = Loopback.box("--name", "Box", "--id", "b1", "--password", "4321");
        connect();
        client.queryAuthType();
        assertNotNull(awaitEvent(4));

        client.sendCommandType32();
        awaitEvent(46); // refused: not authorized yet

        assertFalse(client.requestNameChange("1111"));
        awaitEvent(5);
        assertTrue(client.requestNameChange("4321"));
        awaitEvent(26);

        client.sendCommandType32();
        assertEquals(10, awaitEvent(22).data);
    }
}
