package com.rennovex.quickshare.phone.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.FunctionShareScreenService;
import com.rennovex.quickshare.phone.testing.Loopback;
import com.rennovex.quickshare.phone.view.customView.NumberKeyboardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.pin.PinServer;
import unnamed.CastDialog;
import unnamed.CastScreenCodeFragment;
import unnamed.FindDeviceFragment;

@RunWith(RobolectricTestRunner.class)
public class FindDeviceActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private Loopback net;
    private ActivityController<FindDeviceActivity> start;
    private ActivityController<FunctionActivity> function;
    private ServiceController<FunctionShareScreenService> service;
    private PinServer pin;

    /** Puts the phone on a connected Wi-Fi with the address 127.0.0.1/8. */
    private void wifi() throws Exception {
        Loopback.wifi(app);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Starts the app's launcher, the phone on Wi-Fi when asked. The cast-code tab is one fragment
     * for the process and keeps its switch and digits in statics: they start as in a new process.
     */
    private FindDeviceActivity launch(boolean onWifi) throws Exception {
        CastScreenCodeFragment.odblInstance = null;
        CastScreenCodeFragment.needsReset = true;
        FindDeviceActivity.recentNames = new ArrayList<>();
        FindDeviceActivity.selectedNames = new ArrayList<>();
        if (onWifi) wifi();
        start = Robolectric.buildActivity(FindDeviceActivity.class).setup();
        return start.get();
    }

    /** Runs the phone's main thread until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("the phone did not get there in time");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent startedFunction() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FunctionActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps keys of the cast-code keypad where they are drawn. */
    private static void tap(String keys) {
        NumberKeyboardView keyboard = CastScreenCodeFragment.numberKeyboard.keyboardView;
        for (char c : keys.toCharArray()) {
            int code = c == 'C' ? Keyboard.KEYCODE_CANCEL : c == 'D' ? Keyboard.KEYCODE_DONE : c;
            Keyboard.Key key = keyboard.getKeyboard().getKeys().stream().filter(k -> k.codes[0] == code).findFirst().get();
            float x = keyboard.getPaddingLeft() + key.x + key.width / 2f, y = keyboard.getPaddingTop() + key.y + key.height / 2f;
            long t = SystemClock.uptimeMillis();
            keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CastScreenCodeFragment castCodeTab(FindDeviceActivity screen) {
        screen.findViewById(R.id.rb_cast_screen_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return CastScreenCodeFragment.getInstance();
    }

    @After
    public void close() {
        if (function != null) function.destroy();
        if (service != null) service.destroy();
        if (start != null) start.destroy();
        if (net != null) net.box.close();
        if (pin != null) pin.close();
    }

    @Test
    public void splashGivesWayToTheTwoTabs() throws Exception {
        FindDeviceActivity screen = launch(true);
        View splash = screen.findViewById(R.id.fl_splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, splash.getVisibility());

        assertTrue(((RadioButton) screen.findViewById(R.id.rb_find_device)).isChecked());
        assertSame(FindDeviceFragment.getInstance(), screen.getSupportFragmentManager().findFragmentById(R.id.fragment));
        castCodeTab(screen);
        assertSame(CastScreenCodeFragment.getInstance(), screen.getSupportFragmentManager().findFragmentById(R.id.fragment));
        assertTrue(screen.findViewById(R.id.number_keyboard).isShown());
        assertNull(screen.findViewById(R.id.btn_search_by_ip));
        screen.findViewById(R.id.rb_find_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.btn_search_by_ip).isShown());
        assertNull(screen.findViewById(R.id.number_keyboard));
    }

    /**
     * The screen empties its list on resume through a queued message while discovery adds from
     * its own thread, so a box answering before that message runs gets listed twice. The box is
     * switched on once the screen's queue has run.
     */
    @Test
    public void discoveryListsTheBoxAndTappingItOpensTheBox() throws Exception {
        FindDeviceActivity screen = launch(true);
        screen.findViewById(R.id.button_splash_skip).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.fl_splash).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        net = Loopback.box("--name", "Living room", "--id", "box-7");
        ListView list = screen.findViewById(R.id.lv_find_device);
        until(() -> list.getAdapter().getCount() > 0);

        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Living room", text(list.getChildAt(0), R.id.tv_device_name));
        assertEquals("127.0.0.1", text(list.getChildAt(0), R.id.tv_device_ip));
        shadowOf(list).performItemClick(0);
        Intent intent = startedFunction();
        assertEquals(4, intent.getIntExtra("wayCastScreen", 0));
        assertEquals("Living room", intent.getStringExtra("deviceName"));
        assertEquals("127.0.0.1", intent.getStringExtra("deviceIp"));
    }

    private static View typeIp(String... parts) {
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.rl_search_by_ip);
        int[] fields = {R.id.et_ip_1, R.id.et_ip_2, R.id.et_ip_3, R.id.et_ip_4};
        for (int i = 0; i < parts.length; i++) ((TextView) dialog.findViewById(fields[i])).setText(parts[i]);
        return dialog;
    }

    private static void confirmIp() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Without a Wi-Fi address discovery searches nowhere, so only the typed address can list the box. */
    @Test
    public void searchByTypedIpListsTheBox() throws Exception {
        net = Loopback.box("--name", "Living room", "--id", "box-7");
        FindDeviceActivity screen = launch(false);
        ListView list = screen.findViewById(R.id.lv_find_device);

        screen.findViewById(R.id.btn_search_by_ip).performClick();
        typeIp("127", "0", "0", "1");
        confirmIp();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.search_by_ip_success_label_text)));
        assertEquals(screen.getString(R.string.search_by_ip_add_list_label_text) + "Living room", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isShown());
        shadowOf(list).populateItems();
        assertEquals("Living room", text(list.getChildAt(0), R.id.tv_device_name));
        assertEquals("127.0.0.1", text(list.getChildAt(0), R.id.tv_device_ip));
    }

    @Test
    public void searchByIpReportsEmptyOutOfRangeAndUnansweredAddresses() throws Exception {
        FindDeviceActivity screen = launch(false);
        screen.findViewById(R.id.btn_search_by_ip).performClick();

        typeIp("127", "0", "0");
        confirmIp();
        assertEquals(screen.getString(R.string.search_by_ip_big_error_label_text), ShadowToast.getTextOfLatestToast());

        View fields = typeIp("127", "0", "300");
        assertEquals(screen.getString(R.string.search_by_ip_error_label_text), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(fields, R.id.et_ip_3));

        typeIp("127", "0", "0", "1");
        confirmIp();
        assertEquals(screen.getString(R.string.search_by_ip_failed_label_text), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_find_device)).getAdapter().getCount());
    }

    /**
     * Key 42: 042 ^ 42 = 0 and 043 ^ 42 = 1, so with the phone at 127.0.x.x the code names
     * 127.0.0.1. The function screen it opens then joins the box's control link.
     */
    @Test
    public void castCodeOfTheBoxOpensItAndJoinsItsControlLink() throws Exception {
        net = Loopback.box("--name", "Living room", "--id", "box-7");
        castCodeTab(launch(true));

        tap("42042043");
        Intent intent = startedFunction();
        assertEquals(2, intent.getIntExtra("wayCastScreen", 0));
        assertEquals("127.0.0.1", intent.getStringExtra("deviceIp"));
        assertEquals("Living room", intent.getStringExtra("deviceName"));
        assertEquals("42042043", intent.getStringExtra("devicePinCode"));
        joinsTheBox(intent);
    }

    /** Opens the function screen as the intent asks; it joins the box's control link. */
    private void joinsTheBox(Intent intent) throws InterruptedException {
        service = Robolectric.buildService(FunctionShareScreenService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FunctionShareScreenService.class), service.get().onBind(null));
        function = Robolectric.buildActivity(FunctionActivity.class, intent).setup();
        until(() -> net.lines.stream().anyMatch(line -> line.startsWith("control: received authentication type")));
        assertEquals("Living room", text(function.get().getWindow().getDecorView(), R.id.tv_function_device_name));
    }

    /**
     * Starts the PIN server with these options and points the app at it as the settings screen
     * stores the cross-network address and port; the app reads them at its start.
     */
    private void pinServer(String... args) throws Exception {
        pin = new PinServer(PinServer.parse(args), line -> { });
        pin.start();
        app.getSharedPreferences("quicksharesetting", Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.key_cross_network_segment_ip_label_text), "127.0.0.1")
                .putString(app.getString(R.string.key_cross_network_segment_port_label_text), String.valueOf(pin.getPort()))
                .commit();
        app.onCreate();
    }

    /** The cast-code tab of a started app, switched to six digits. */
    private void sixDigitTab() throws Exception {
        castCodeTab(launch(true)).sixOrEightSwitch.performClick();
    }

    /** Waits for the function screen the PIN server's answer opens. */
    private Intent functionOpened() throws InterruptedException {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return startedFunction();
    }

    @Test
    public void sixDigitCodeOfAKnownBoxOpensItAndJoinsItsControlLink() throws Exception {
        net = Loopback.box("--name", "Living room", "--id", "box-7");
        pinServer("--port", "0", "--box", "135790|127.0.0.1|Living room|2.1");
        sixDigitTab();

        tap("135790");
        Intent intent = functionOpened();
        assertEquals(1, intent.getIntExtra("wayCastScreen", 0));
        assertEquals("127.0.0.1", intent.getStringExtra("deviceIp"));
        assertEquals("Living room", intent.getStringExtra("deviceName"));
        assertEquals("2.1", intent.getStringExtra("deviceVersion"));
        assertEquals("135790", intent.getStringExtra("devicePinCode"));
        joinsTheBox(intent);
    }

    @Test
    public void sixDigitCodesOfNoBoxOfAnOfflineBoxAndWithoutTheServerGetTheirMessages() throws Exception {
        pinServer("--port", "0", "--box", "135790|127.0.0.1|Living room|2.1", "--offline", "135790");
        sixDigitTab();
        String timedOut = app.getString(R.string.waiting_dialog_cast_screen_code_connect_over_time);

        tap("246802");
        until(() -> ShadowDialog.getLatestDialog() instanceof CastDialog);
        CastDialog tips = (CastDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.custom_dialog_content_cast_screen_code_tips_label_text), text(tips.getWindow().getDecorView(), R.id.dialog_content));
        tips.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("", CastScreenCodeFragment.pinEditText.getCastScreenCode());

        tap("135790");
        until(() -> timedOut.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", CastScreenCodeFragment.pinEditText.getCastScreenCode());

        ShadowToast.reset();
        pin.close();
        tap("135790");
        until(() -> timedOut.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Back from the first box, the tab asks for the second code through the controller that
     * now hears the PIN server's answers.
     */
    @Test
    public void sixDigitCodesOfTwoBoxesAreToldApart() throws Exception {
        net = Loopback.box("--name", "Living room", "--id", "box-7");
        pinServer("--port", "0", "--box", "135790|127.0.0.1|Living room|2.1", "--box", "246802|127.0.0.1|Kitchen|3.0");
        sixDigitTab();
        tap("135790");
        joinsTheBox(functionOpened());
        function.pause().stop().destroy();
        function = null;

        tap("C");
        tap("246802");
        Intent intent = functionOpened();
        assertEquals("Kitchen", intent.getStringExtra("deviceName"));
        assertEquals("3.0", intent.getStringExtra("deviceVersion"));
        assertEquals("246802", intent.getStringExtra("devicePinCode"));
    }

    @Test
    public void castCodeNeedsWifiAndAnAddressTheCodeCanName() throws Exception {
        FindDeviceActivity screen = launch(false);
        castCodeTab(screen);
        tap("42042043");
        assertEquals(screen.getString(R.string.custom_dialog_content_wifi_no_connected_label_text), ShadowToast.getTextOfLatestToast());
        assertEquals("", CastScreenCodeFragment.pinEditText.getCastScreenCode());

        wifi();
        tap("12345678"); // 345 ^ 12 = 341: no address
        assertEquals(screen.getString(R.string.ip_check_error_label_text), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        tap("C");
        assertEquals("", CastScreenCodeFragment.pinEditText.getCastScreenCode());
    }

    /** Digits typed in one mode come back when the six/eight switch returns to it. */
    @Test
    public void digitsOfEachCodeLengthAreKeptAcrossTheSwitch() throws Exception {
        FindDeviceActivity screen = launch(true);
        CastScreenCodeFragment tab = castCodeTab(screen);
        tap("4204D"); // confirm before the code is complete: nothing happens
        tab.sixOrEightSwitch.performClick();
        assertEquals(Arrays.asList("4", "2", "0", "4"), FindDeviceActivity.selectedNames);
        assertEquals("", CastScreenCodeFragment.pinEditText.getCastScreenCode());
        assertNull(screen.findViewById(R.id.tv_code7));

        tap("135");
        tab.sixOrEightSwitch.performClick();
        assertEquals(Arrays.asList("1", "3", "5"), FindDeviceActivity.recentNames);
        assertEquals("4204", CastScreenCodeFragment.pinEditText.getCastScreenCode());
        assertTrue(screen.findViewById(R.id.tv_code7).isShown());

        tab.sixOrEightSwitch.performClick();
        assertEquals("135", CastScreenCodeFragment.pinEditText.getCastScreenCode());
        assertEquals("1", text(screen.findViewById(R.id.et_cast_screen_code), R.id.tv_code1));
    }
}
