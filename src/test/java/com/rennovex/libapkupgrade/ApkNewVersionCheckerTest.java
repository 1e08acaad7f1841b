package com.rennovex.libapkupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import androidx.core.content.pm.PackageInfoCompat;

import com.rennovex.libapkupgrade.internal.AppStoreServerFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.upgrade.UpgradeServer;

/** The upgrade check and download against the upgrade-server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ApkNewVersionCheckerTest {

    private static final String NOTE = "<en>Fixes</en><zh>修复</zh>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private long installedCode;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The checker sends the app's signing-certificate digest: give the app a certificate.
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(new Signature[] {new Signature("308201a2a0030201020204")});
        PackageInfo own = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        own.signingInfo = signingInfo;
        installedCode = PackageInfoCompat.getLongVersionCode(own);
    }

    @Test
    public void reportsANewerVersionAndDownloadsIt() throws Exception {
        byte[] content = new byte[300 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31 % 251);
        }
        File apk = tmp.newFile("quickshare-2.0.apk");
        Files.write(apk.toPath(), content);
        try (UpgradeServer server = new UpgradeServer(0, "2.0", installedCode + 1, NOTE, apk, System.out::println)) {
            server.start();
            AppStoreServerFactory.Companion.configure(server.baseUrl());

            CheckVersionResult result = new ApkNewVersionChecker().requestCheckNewVersion(context)
                    .timeout(10, TimeUnit.SECONDS).blockingFirst();

            assertTrue(result.getHasNewVersion());
            assertEquals("2.0", result.getVersion());
            assertEquals(Long.valueOf(installedCode + 1), result.getVersionCode());
            assertEquals(NOTE, result.getNote());
            assertEquals(server.downloadUrl(), result.getUrl());

            File folder = tmp.newFolder("downloads");
            BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
            ApkFileDownloader downloader = new ApkFileDownloader();
            downloader.setDownloadListener(new ApkDownloadListener() {
                @Override public void onDownloadStarted() { }
                @Override public void onDownloadInProgress(int total, int current) { }
                @Override public void onDownloadSuccess(String path) { outcome.add(path); }
                @Override public void onDownloadFailed(int code) { outcome.add("failed " + code); }
            });
            downloader.download(result.getUrl(), folder.getAbsolutePath());

            String path = outcome.poll(10, TimeUnit.SECONDS);
            File expected = new File(folder, "quickshare-2.0.apk");
            assertEquals(expected.getAbsolutePath(), path);
            assertArrayEquals(content, Files.readAllBytes(expected.toPath()));
        }
    }

    @Test
    public void reportsNoNewVersionWhenTheServerHasNoNewerOne() throws Exception {
        File apk = tmp.newFile("quickshare-1.0.apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        try (UpgradeServer server = new UpgradeServer(0, "1.0", installedCode, NOTE, apk, System.out::println)) {
            server.start();
            AppStoreServerFactory.Companion.configure(server.baseUrl());

            CheckVersionResult result = new ApkNewVersionChecker().requestCheckNewVersion(context)
                    .timeout(10, TimeUnit.SECONDS).blockingFirst();

            assertFalse(result.getHasNewVersion());
        }
    }

    @Test
    public void failsWhenTheServerIsDown() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        AppStoreServerFactory.Companion.configure("http://127.0.0.1:" + closedPort + "/");

        new ApkNewVersionChecker().requestCheckNewVersion(context)
                .test()
                .awaitDone(10, TimeUnit.SECONDS)
                .assertNoValues()
                .assertError(IOException.class);
    }
}
