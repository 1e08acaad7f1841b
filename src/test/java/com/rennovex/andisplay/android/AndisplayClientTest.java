package com.rennovex.andisplay.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.rennovex.andisplay.android.fragments.DevicesFragment;
import com.rennovex.andisplay.android.utils.BaseThread;
import com.rennovex.andisplay.android.utils.PrefUtils;
import com.rennovex.quickshare.phone.testing.BoxScan;
import com.rennovex.quickshare.phone.testing.Loopback;
import com.rennovex.quickshare.phone.testing.MediaStoreFake;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import standin.camera.CameraFeed;
import standin.pin.PinServer;
import unnamed.DeviceInfo;
import unnamed.QrCodeProto;

/**
 * The older andisplay client's screens, each from its start, against the box and PIN stand-ins.
 * The box screen they open (ShareScreenActivity) is named by its class name here.
 */
@RunWith(RobolectricTestRunner.class)
public class AndisplayClientTest {
    private static final String BOX_SCREEN = "com.rennovex.andisplay.android.ShareScreenActivity";

    private final Application app = ApplicationProvider.getApplicationContext();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Loopback net;
    private PinServer pins;

    @After
    public void close() {
        while (!screens.isEmpty()) {
            close(screens.get(0).get());
        }
        if (net != null) net.box.close();
        if (pins != null) pins.close();
    }

    @Test
    public void launcherOpensPinCastWifiJoinAndSearch() {
        LauncherActivity launcher = start(LauncherActivity.class, null);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        Class<?>[] opened = {CastSearchActivity.class, ScanActivity.class, MainActivity.class};
        for (int i = 0; i < opened.length; i++) {
            buttons.getChildAt(i).performClick();
            assertEquals(opened[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The search and the devices tab list the box; a typed address is checked first. */
    @Test
    public void searchListsTheBoxAndOpensIt() throws Exception {
        net = Loopback.box("--name", "Living room", "--id", "box-7");
        BoxScan.wifi(app, "Home");
        MainActivity search = start(MainActivity.class, null);
        typeAddress(search, "127.0.0.300");
        assertEquals(search.getString(R.string.error_input_ip), ShadowToast.getTextOfLatestToast());
        typeAddress(search, "127.0.0.1");
        Loopback.until(() -> search.mServerListView.getCount() > 1);
        assertEquals("Living room", ((DeviceInfo) search.mServerListView.getItemAtPosition(1)).getDeviceName());
        search.mServerListView.performItemClick(null, 1, 0);
        Intent box = next(BOX_SCREEN);
        assertEquals("127.0.0.1", box.getStringExtra("remote_ip"));
        assertEquals("Living room", box.getStringExtra("remote_name"));
        // the box screen reads the version as a string: a found box has an empty one
        assertEquals("", box.getStringExtra("remote_version"));
        close(search);
        assertFalse(((BaseThread) search.wifiScanThread).isRunning());

        MainTabLayoutActivity tabs = start(MainTabLayoutActivity.class, null);
        DevicesFragment devices = (DevicesFragment) tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DevicesFragment).findFirst().get();
        ListView list = devices.requireView().findViewById(R.id.devices_list);
        Loopback.until(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
        assertEquals("Living room", next(BOX_SCREEN).getStringExtra("remote_name"));
    }

    /** The keypad's 6-digit PIN, then the search panel's 8-digit PIN and 6-digit ones: wrong, an offline box's, right. */
    @Test
    public void pinsOpenTheBoxTheyName() throws Exception {
        PinServer.Config config = new PinServer.Config();
        config.port = 0;
        config.boxes.put("135790", new String[]{"127.0.0.1", "Living room", "2.1"});
        config.boxes.put("246802", new String[]{"127.0.0.1", "Kitchen", "3.0"});
        config.offline.add("246802");
        pins = new PinServer(config, line -> { });
        pins.start();
        PrefUtils.setCastIp("127.0.0.1");
        PrefUtils.setCastPort(pins.getPort());
        BoxScan.wifi(app, "Home");

        CastSearchActivity keypad = start(CastSearchActivity.class, null);
        Loopback.until(() -> connected(keypad));
        for (String key : new String[]{"1", "3", "5", "7", "9", "0", "OK"}) {
            click(keypad.getWindow().getDecorView(), key);
        }
        Intent box = next(BOX_SCREEN);
        assertEquals("127.0.0.1", box.getStringExtra("remote_ip"));
        assertEquals("Living room", box.getStringExtra("remote_name"));
        assertEquals("135790", box.getStringExtra("remote_pin"));
        close(keypad);

        MainActivity search = start(MainActivity.class, null);
        tap(search.mShowMoreMenu);
        search.mPin8Edit.setText("05005004");
        tap(search.findViewById(R.id.pin_share_confirm));
        assertEquals("127.0.0.1", next(BOX_SCREEN).getStringExtra("remote_ip"));
        Loopback.until(() -> connected(search));
        tap(search.mSwitchPinButton);
        search.mPinEdit.setText("246810");
        tap(search.findViewById(R.id.pin_share_confirm));
        Loopback.until(() -> search.getString(R.string.error_invalid_input).equals(ShadowToast.getTextOfLatestToast()));
        // an offline box's PIN: the code's message and no box screen; an online box's opens it
        search.mPinEdit.setText("246802");
        tap(search.findViewById(R.id.pin_share_confirm));
        Loopback.until(() -> search.getString(R.string.error_connect_req).equals(ShadowToast.getTextOfLatestToast()));
        search.mPinEdit.setText("135790");
        tap(search.findViewById(R.id.pin_share_confirm));
        assertEquals("Living room", next(BOX_SCREEN).getStringExtra("remote_name"));
    }

    /** Given the box's Wi-Fi, the screen asks to join it, finds the box there and opens it. */
    @Test
    public void wifiJoinFindsTheBoxOnItsNetwork() throws Exception {
        net = Loopback.box("--name", "Living room", "--id", "box-7");
        BoxScan.wifi(app, "Home");
        ScanActivity scan = start(ScanActivity.class, new Intent(app, ScanActivity.class).putExtra("ssid", "Box-5G")
                .putExtra("spwd", "boxpass1").putExtra("dpwd", "1234").putExtra("ip", "127.0.0.1").putExtra("name", "Living room"));
        joinWifi("Box-5G");
        Intent box = next(BOX_SCREEN);
        assertEquals("127.0.0.1", box.getStringExtra("remote_ip"));
        assertEquals("1234", box.getStringExtra("dpwd"));
        assertTrue(box.getBooleanExtra("from_scan", false));
        assertTrue(scan.isFinishing());
    }

    /** A box that answers discovery but not on its control port: 20 s after its first answer. */
    @Test
    public void wifiJoinGivesUpOnABoxThatNeverAnswers() throws Exception {
        net = Loopback.box("--name", "Living room", "--id", "box-7", "--host", "127.0.0.3");
        joinWifi("Box-5G");
        ScanActivity scan = start(ScanActivity.class, new Intent(app, ScanActivity.class)
                .setData(Uri.parse("andisplay://box/ssid=Box-5G&spwd=boxpass1&dpwd=1234&ip=127.0.0.1&name=Living")));
        for (long end = System.currentTimeMillis() + 30000; !scan.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(scan.isFinishing());
        assertEquals(scan.getString(R.string.scan_box_not_answering, "Box-5G"), ShadowToast.getTextOfLatestToast());
    }

    /** Each QR format the search reads, and the joined box in its history. */
    @Test
    public void qrCodesLeadWhereTheyName() throws Exception {
        BoxScan.wifi(app, "Home");
        // the box's network is in range
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(List.of(ShadowScanResult.newInstance("Box-5G", "02:00:00:00:00:01", "[WPA2]", -40, 2412)));
        MainActivity search = start(MainActivity.class, null);
        String data = "{\"data\":{\"ssid\":\"Box-5G\",\"spwd\":\"boxpass1\",\"name\":\"Living room\",\"ip\":\"127.0.0.1\",\"dpwd\":\"1234\"}}";
        Intent join = scan(search, "http://203.0.113.10/q/v?p=" + base64(data.getBytes(UTF_8)));
        assertEquals(ScanActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("Living room", join.getStringExtra("name"));
        assertEquals("1234", join.getStringExtra("dpwd"));
        // saved under its name, it is in the history once its Wi-Fi is in range
        Loopback.until(() -> search.mHistoryListView.getCount() == 1);

        QrCodeProto.QrCode code = QrCodeProto.QrCode.newBuilder().setCode(1).setMirrorData(QrCodeProto.MirrorQrCodeData.newBuilder()
                .setSsid("Box-5G").setSsidPwd("boxpass1").setDevicePwd("1234").setIp("127.0.0.1")).build();
        join = scan(search, "https://share.example/v/" + base64(code.toByteArray()));
        assertEquals(ScanActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("Box-5G", join.getStringExtra("name"));
        assertEquals("boxpass1", join.getStringExtra("spwd"));

        Intent picker = scan(search, base64("{\"port\":9000,\"type\":1,\"ips\":[\"127.0.0.1\"]}".getBytes(UTF_8)));
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> photos = new ArrayList<>(List.of("/sdcard/DCIM/a.jpg"));
        shadowOf(search).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos));
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals("com.rennovex.andisplay.android.SendFilesActivity", send.getComponent().getClassName());
        assertEquals(9000, send.getIntExtra("port", 0));
        assertArrayEquals(new Object[]{"127.0.0.1"}, send.getStringArrayListExtra("ips").toArray());

        Loopback.until(() -> search.mHistoryListView.getCount() == 1);
        assertEquals(search.getString(R.string.title_history, "1"), search.mHistoryTitleView.getText().toString());
        search.mHistoryListView.performItemClick(null, 0, 0);
        assertEquals("Box-5G", next(ScanActivity.class.getName()).getStringExtra("ssid"));
    }

    /** A file receiver's code: the two photos picked reach it byte for byte; a receiver that is down fails them. */
    @Test
    public void photosPickedForAFileReceiversCodeReachIt() throws Exception {
        File received = new File(app.getFilesDir(), "box");
        received.mkdirs();
        net = Loopback.box("--name", "Living room", "--id", "box-7", "--files-port", "9000", "--files-dir", received.getPath());
        MediaStoreFake store = MediaStoreFake.install();
        byte[][] photos = {new byte[20000], new byte[30000]};
        for (int i = 0; i < photos.length; i++) {
            new Random(i).nextBytes(photos[i]);
            File photo = new File(app.getFilesDir(), "DCIM/photo" + i + ".jpg");
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), photos[i]);
            store.add("images", photo, "image/jpeg", 0);
        }
        BoxScan.wifi(app, "Home");
        MainActivity search = start(MainActivity.class, null);
        Intent request = scan(search, base64("{\"port\":9000,\"type\":1,\"ips\":[\"127.0.0.1\"]}".getBytes(UTF_8)));
        MultiImageSelectorActivity picker = start(MultiImageSelectorActivity.class, request);
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        click(picker.getWindow().getDecorView(), "OK");
        shadowOf(search).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent sending = shadowOf(app).getNextStartedActivity();

        SendFilesActivity send = start(SendFilesActivity.class, sending);
        net.awaitOnMain("files: saved " + new File(received, "photo0.jpg"), "files: saved " + new File(received, "photo1.jpg"));
        for (int i = 0; i < photos.length; i++) {
            assertArrayEquals(photos[i], Files.readAllBytes(new File(received, "photo" + i + ".jpg").toPath()));
        }
        Loopback.until(send::isFinishing);
        assertEquals(send.getString(R.string.send_finish), ShadowToast.getTextOfLatestToast());
        String sent = send.getString(R.string.msg_send_success);
        assertEquals(List.of(sent + " 100", sent + " 100"), rows(send));

        net.box.close();
        SendFilesActivity failing = start(SendFilesActivity.class, sending);
        String failed = failing.getString(R.string.msg_sending);
        Loopback.until(() -> List.of(failed + " 0", failed + " 0").equals(rows(failing)));
    }

    /** Each row of the sending screen: its progress text and bar. */
    private static List<String> rows(SendFilesActivity screen) {
        RecyclerView list = screen.findViewById(R.id.send_file_list_view);
        List<String> rows = new ArrayList<>();
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.send_file_progress)).getText() + " " + ((ProgressBar) row.findViewById(R.id.progress)).getProgress());
        }
        return rows;
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        shadowOf(app).clearNextStartedActivities();
        return controller.get();
    }

    private void close(Activity screen) {
        ActivityController<?> controller = screens.stream().filter(c -> c.get() == screen).findFirst().get();
        controller.pause().stop().destroy();
        screens.remove(controller);
    }

    private Intent next(String screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        Loopback.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen, next[0].getComponent().getClassName());
        return next[0];
    }

    /** Shows the code to the scanner the search opens, and hands its result back; what opens next. */
    private Intent scan(MainActivity search, String text) throws Exception {
        tap(search.mScanUploadButton);
        Intent request = shadowOf(app).getNextStartedActivity();
        CaptureActivity scanner = start(CaptureActivity.class, request);
        CameraFeed.show(BoxScan.qr(text));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        shadowOf(search).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return shadowOf(app).getNextStartedActivity();
    }

    /** A click on a bound view; its binder takes the next click only after the main thread has run. */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void typeAddress(MainActivity search, String address) {
        tap(search.mManualServerButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText2)).setText(address);
        click(dialog.getWindow().getDecorView(), search.getString(R.string.ok));
    }

    /** The phone is on the Wi-Fi network ssid, which it has saved. */
    private void joinWifi(String ssid) throws Exception {
        BoxScan.wifi(app, ssid);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = "\"" + ssid + "\"";
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setNetworkId(wifi.addNetwork(network));
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Whether the screen's link to the PIN server is up (its own flag). */
    private static boolean connected(Activity screen) {
        try {
            Field field = screen.getClass().getDeclaredField("connected");
            field.setAccessible(true);
            return field.getBoolean(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }
}
