package com.rennovex.quickshare.phone.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.rennovex.libultrasonic.UltraSonicHelper;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.FunctionShareScreenService;
import com.rennovex.quickshare.phone.testing.Loopback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import unnamed.UltraSonicListener;

/** Reaching a box by its ultrasonic beacon or its NFC tag, and writing a box's tag. */
@RunWith(RobolectricTestRunner.class)
public class BeaconAndTagTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final Deque<ActivityController<?>> screens = new ArrayDeque<>();
    private ServiceController<FunctionShareScreenService> service;
    private Loopback net;

    @After
    public void close() {
        while (!screens.isEmpty()) screens.pop().destroy();
        if (service != null) service.destroy();
        if (net != null) net.box.close();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.push(controller);
        return controller.get();
    }

    /** Runs the phone's main thread (its clock too) until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("the phone did not get there in time");
    }

    /** The last screen the app started of this class, or null. */
    private Intent started(Class<?> screen) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) found = intent;
        }
        return found;
    }

    /** Opens the box screen the app started, with the service the system would bind; the box sees its control link. */
    private void openFunction(Intent intent) throws Exception {
        service = Robolectric.buildService(FunctionShareScreenService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FunctionShareScreenService.class), service.get().onBind(null));
        open(FunctionActivity.class, intent);
        until(() -> net.lines.stream().anyMatch(line -> line.startsWith("control: received authentication type")));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The start screen with its splash skipped; its ultrasonic entry tapped. */
    private FindDeviceActivity tapUltrasonicEntry() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION);
        FindDeviceActivity start = open(FindDeviceActivity.class, null);
        start.findViewById(R.id.button_splash_skip).performClick();
        start.findViewById(R.id.btn_search_by_ultra_sonic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    /** What a box plays: the beacon made by the helper's own encoder. */
    private static short[] beacon(String payload) {
        AtomicReference<short[]> samples = new AtomicReference<>();
        UltraSonicHelper helper = new UltraSonicHelper();
        helper.setUltraSonicListener(new UltraSonicListener() {
            @Override public void onAudioPlaying() { }
            @Override public void onAudioPlayCompleted() { }
            @Override public void onAudioDataEncoded(short[] data) { samples.set(data); }
            @Override public void onAudioDataDecoded(byte[] data) { }
        });
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        helper.encodeAndPlay(bytes, bytes.length);
        return samples.get();
    }

    /** The microphone hears silence, the sound, then silence, about as fast as it comes. */
    private static void hear(short[] sound) {
        AtomicInteger at = new AtomicInteger(-3000);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int from = at.getAndAdd(size);
                for (int i = 0; i < size; i++) {
                    int n = from + i;
                    data[offset + i] = n >= 0 && n < sound.length ? sound[n] : 0;
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** The platform joins the phone to ssid: the network the app asked for comes up. */
    private void join(String ssid) {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        Network network = ShadowNetwork.newInstance(7);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(network);
        }
    }

    @Test
    public void aHeardBeaconListsTheBoxAndChoosingItOpensTheBox() throws Exception {
        net = Loopback.box("--name", "Kitchen TV", "--id", "box-3");
        Loopback.wifi(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        hear(beacon("Kitchen TV,kitchen-pass,127.0.0.1"));
        tapUltrasonicEntry();
        UltraSonicReadActivity screen = open(UltraSonicReadActivity.class, started(UltraSonicReadActivity.class));

        ListView list = screen.findViewById(R.id.lv_ultra_sonic_device);
        until(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        assertEquals("Kitchen TV", text(list.getChildAt(0), R.id.tv_ssid_name));
        assertEquals("127.0.0.1", text(list.getChildAt(0), R.id.tv_device_ip));
        shadowOf(list).performItemClick(0);
        until(() -> screen.waitDialog != null && screen.waitDialog.isShowing());
        join("Kitchen TV");

        Intent[] function = new Intent[1];
        until(() -> (function[0] = started(FunctionActivity.class)) != null);
        assertEquals("127.0.0.1", function[0].getStringExtra("deviceIp"));
        assertEquals("Kitchen TV", function[0].getStringExtra("deviceName"));
        assertEquals("kitchen-pass", function[0].getStringExtra("deviceSsidPassword"));
        // closed, the screen hears no more network changes
        screens.pop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)).isEmpty());
        openFunction(function[0]);
    }

    @Test
    public void withoutTheMicrophoneTheUltrasonicEntryAsksForItAndOpensNothingWhenRefused() throws Exception {
        FindDeviceActivity start = tapUltrasonicEntry();
        ArrayList<View> purpose = new ArrayList<>();
        start.getWindow().getDecorView().findViewsWithText(purpose,
                start.getString(R.string.permission_purpose_microphone_message), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, purpose.size());
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(started(UltraSonicReadActivity.class));
    }

    /** An NDEF tag as the NFC service shows it: the platform's Tag over a tag service that keeps what is written. */
    private static final class NdefTag {
        NdefMessage written;
        final Tag tag;

        NdefTag() {
            Bundle ndef = new Bundle();
            ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 504);
            ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
            ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
            INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "ndefWrite":
                                written = (NdefMessage) args[1];
                                return 0;
                            case "isTagUpToDate":
                            case "isNdef":
                            case "isPresent":
                                return true;
                            default:
                                return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                        }
                    });
            tag = new Tag(new byte[]{4, 42, 7, 1}, new int[]{TagTechnology.NFC_A, TagTechnology.NDEF},
                    new Bundle[]{new Bundle(), ndef}, 1, 0, service);
            // Robolectric's connect() only flags the Ndef object; the tag keeps the connection itself
            tag.setConnectedTechnology(TagTechnology.NDEF);
        }
    }

    /** The phone has NFC, switched on. */
    private void nfc() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    /** The phone touches the tag while the screen is in front: the system fills the screen's foreground dispatch. */
    private void touch(ActivityController<?> screen, Tag tag) throws Exception {
        Intent found = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent().send(app, 0, found);
        screen.newIntent(shadowOf(app).getNextStartedActivity());
    }

    /** Types the five fields of the NFC setting screen and taps its button. */
    private static void type(Activity screen, String... fields) {
        int[] ids = {R.id.nfc_setting_ssid_edittext, R.id.nfc_setting_spwd_edittext, R.id.nfc_setting_dip_edittext,
                R.id.nfc_setting_dname_edittext, R.id.nfc_setting_dpwd_edittext};
        for (int i = 0; i < ids.length; i++) ((TextView) screen.findViewById(ids[i])).setText(fields[i]);
        screen.findViewById(R.id.btn_sure_edit_nfc_setting).performClick();
    }

    private NdefTag writeKitchenTv() throws Exception {
        nfc();
        ActivityController<NFCSettingActivity> controller = Robolectric.buildActivity(NFCSettingActivity.class).setup();
        screens.push(controller);
        type(controller.get(), "Kitchen TV", "kitchen-pass", "127.0.0.1", "Kitchen TV", "");
        NdefTag tag = new NdefTag();
        touch(controller, tag.tag);
        return tag;
    }

    @Test
    public void theBoxTypedInIsWrittenToATag() throws Exception {
        NdefTag tag = writeKitchenTv();
        assertEquals(app.getString(R.string.nfc_setting_write_successful_toast_label_text), ShadowToast.getTextOfLatestToast());
        NdefRecord box = tag.written.getRecords()[0];
        assertEquals("vnd.android.nfc://ext/vndcn.com:nfc", box.toUri().toString());
        assertEquals("Kitchen TV/kitchen-pass/127.0.0.1/Kitchen TV/#", new String(box.getPayload(), StandardCharsets.UTF_8));

        ActivityController<?> screen = screens.peek();
        type((Activity) screen.get(), "Kitchen TV", "", "127.0.0.1", "", "");
        assertEquals(app.getString(R.string.nfc_setting_null_toast_label_text), ShadowToast.getTextOfLatestToast());
        // Robolectric's own tag has no NDEF and can't be formatted to it
        touch(screen, ShadowNfcAdapter.createMockTag());
        assertEquals(app.getString(R.string.nfc_setting_write_failed_toast_label_text), ShadowToast.getTextOfLatestToast());
    }

    /** The intent the system starts an app with for an NDEF tag, and the screen it resolves to. */
    private Intent discovered(Tag tag, NdefMessage message) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, message.getRecords()[0].toUri())
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        ResolveInfo handler = app.getPackageManager().resolveActivity(intent, 0);
        return handler == null ? null : intent.setClassName(app, handler.activityInfo.name);
    }

    @Test
    public void touchingAWrittenTagOpensItsBox() throws Exception {
        net = Loopback.box("--name", "Kitchen TV", "--id", "box-3");
        Loopback.wifi(app);
        NdefTag tag = writeKitchenTv();
        Intent intent = discovered(tag.tag, tag.written);
        assertEquals(NfcReadActivity.class.getName(), intent.getComponent().getClassName());
        // a tag touched while the screen is in front comes through its pending intent, which the system fills
        assertFalse(shadowOf(open(NfcReadActivity.class, intent).pendingIntent).isImmutable());

        Intent function = started(FunctionActivity.class);
        assertEquals("127.0.0.1", function.getStringExtra("deviceIp"));
        assertEquals("Kitchen TV", function.getStringExtra("deviceName"));
        assertEquals("Kitchen TV", function.getStringExtra("deviceSsid"));
        openFunction(function);

        // A tag of another type goes to no screen of the app, and handed to it anyway it opens nothing
        NdefMessage web = new NdefMessage(NdefRecord.createUri("https://app.example/box"));
        assertNull(discovered(tag.tag, web));
        open(NfcReadActivity.class, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(app, NfcReadActivity.class)
                .putExtra(NfcAdapter.EXTRA_TAG, tag.tag).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{web}));
        assertNull(started(FunctionActivity.class));
    }
}
