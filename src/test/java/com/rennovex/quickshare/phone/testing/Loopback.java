package com.rennovex.quickshare.phone.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import android.os.Looper;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.box.ReceiverBox;

/**
 * Keeps every packet of a test on this machine: the phone's Wi-Fi is 127.0.0.1/8 and the box
 * stand-in listens on 127.0.0.1. Tests close the box they start.
 */
public final class Loopback {
    public final ReceiverBox box;
    public final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    private Loopback(ReceiverBox.Config config) throws Exception {
        box = new ReceiverBox(config, lines::add);
        box.start();
    }

    /** Starts a box with these command-line options. */
    public static Loopback box(String... args) throws Exception {
        return new Loopback(ReceiverBox.parse(args));
    }

    /** Gives the phone the Wi-Fi address 127.0.0.1 on the network 127.0.0.0/8. */
    public static void wifi(Context context) throws Exception {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0x000000FF;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        WifiInfo info = wifiManager.getConnectionInfo();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /** Waits for a line of the box that starts with prefix, and returns it. */
    public String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (String line; (line = lines.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        fail("the box printed no line starting with \"" + prefix + "\"");
        return null;
    }

    /**
     * Waits for a line of the box that starts with each prefix, in any order (the box's threads
     * print them), running the phone's main thread meanwhile.
     */
    public void awaitOnMain(String... prefixes) throws InterruptedException {
        List<String> left = new ArrayList<>(Arrays.asList(prefixes));
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (String line; (line = lines.poll()) != null; ) {
                left.removeIf(line::startsWith);
                if (left.isEmpty()) return;
            }
        }
        fail("the box printed no line starting with \"" + String.join("\", \"", left) + "\"");
    }

    /** Runs the phone's main thread until the condition holds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
        }
        fail("the phone did not get there in time");
    }
}
