package com.rennovex.quickshare.phone.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.test.core.app.ApplicationProvider;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.upgrade.UpgradeServer;
import unnamed.CastDialog;

/** The update check of the settings screen against the upgrade-server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final DisplayApplication app = ApplicationProvider.getApplicationContext();
    private final BlockingQueue<String> served = new LinkedBlockingQueue<>();
    private final Signature[] certificate = {new Signature("308201a2a0030201020204")};
    private UpgradeServer server;
    private long installedCode;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        // The app is signed and may keep files in Downloads (all-files access, asked for from Android 11,
        // which Environment checks against the first storage volume: Robolectric lists none). As on a
        // phone, Downloads lies in the external storage the app's FileProvider shares from.
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(certificate);
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.signingInfo = signingInfo;
        own.signatures = certificate;
        installedCode = PackageInfoCompat.getLongVersionCode(own);
        ShadowEnvironment.addExternalDir("sdcard");
        Path sdcard = tmp.newFolder("sdcard").toPath();
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        System.clearProperty("quickshare.appStoreServer");
        RxJavaPlugins.reset();
        if (server != null) server.close();
    }

    /** Starts the app pointed at this upgrade server and taps the version entry of its settings screen. */
    private SettingActivity checkFrom(String appStoreServer) {
        System.setProperty("quickshare.appStoreServer", appStoreServer);
        app.onCreate();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tapVersion(screen);
        return screen;
    }

    private static void tapVersion(SettingActivity screen) {
        SettingScreensTest.tap(SettingScreensTest.settingsOf(screen), R.string.key_other_label_text);
    }

    /** Runs the phone's main thread until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("the phone did not get there in time");
    }

    /** Waits for the update dialog, checks its note and confirms it. */
    private void confirmUpdate() throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() instanceof CastDialog && ShadowDialog.getLatestDialog().isShowing());
        CastDialog dialog = (CastDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fixes", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
    }

    @Test
    public void newerVersionIsDownloadedAndOnlyInstalledWhenSignedLikeTheApp() throws Exception {
        byte[] content = new byte[300 * 1024];
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31 % 251);
        File apk = tmp.newFile("quickshare-2.0.apk");
        Files.write(apk.toPath(), content);
        server = new UpgradeServer(0, "2.0", installedCode + 1, "<en>Fixes</en><zh>修复</zh>", apk, served::add);
        server.start();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apk.getName());

        // The served bytes are no archive of this app: downloaded in full, then not installed but removed.
        SettingActivity screen = checkFrom(server.baseUrl());
        confirmUpdate();
        until(() -> app.getString(R.string.app_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100%", screen.app_upgrade_progressbar_textview.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(saved.exists());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // An archive of this app with its certificate is handed to the installer.
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = certificate;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(saved.getAbsolutePath(), archive);
        tapVersion(screen);
        confirmUpdate();
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://" + app.getPackageName() + ".fileprovider/downloads/" + apk.getName(), install.getDataString());
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        assertEquals(app.getString(R.string.app_download_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Neither "no newer version" nor a server that is down shows anything: the code only logs the
     * first and drops the error of the second (an undelivered error would end the app).
     */
    @Test
    public void noNewerVersionOrAServerThatIsDownShowNothing() throws Exception {
        List<Throwable> undelivered = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        File apk = tmp.newFile("quickshare-1.0.apk");
        server = new UpgradeServer(0, "1.0", installedCode, "<en>Fixes</en><zh>修复</zh>", apk, served::add);
        server.start();
        checkFrom(server.baseUrl());
        until(() -> ShadowLog.getLogsForTag("appUpgrade").stream().anyMatch(log -> log.msg.equals("no new version")));
        assertTrue(served.stream().anyMatch(line -> line.contains("status 705")));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        checkFrom("http://127.0.0.1:" + closedPort + "/");
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(List.of(), undelivered);
    }
}
