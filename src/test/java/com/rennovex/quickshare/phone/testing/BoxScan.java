package com.rennovex.quickshare.phone.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the phone sees and is on when it reaches a box by QR code or one-step share: pictures for
 * the camera stand-in, and a Wi-Fi network of the given name on 127.0.0.0/8.
 */
public final class BoxScan {

    /** A picture of a QR code holding text, made with ZXing's encoder. */
    public static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 300, i / 300) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
    }

    /** A picture taken in the dark, with no code in it. */
    public static Bitmap dark() {
        int[] pixels = new int[100 * 100];
        Arrays.fill(pixels, Color.rgb(20, 20, 20));
        return Bitmap.createBitmap(pixels, 100, 100, Bitmap.Config.ARGB_8888);
    }

    /**
     * Puts the phone on the Wi-Fi network ssid only (no mobile data), at 127.0.0.2 on
     * 127.0.0.0/8, so a box at 127.0.0.1 is another address than the phone's own.
     */
    public static void wifi(Context context, String ssid) throws Exception {
        Loopback.wifi(context);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Waits up to ten seconds for the condition, checking it every 50 ms. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("the phone did not get there in time");
    }
}
