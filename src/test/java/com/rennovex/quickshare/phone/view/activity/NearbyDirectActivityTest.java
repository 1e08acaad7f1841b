package com.rennovex.quickshare.phone.view.activity;

import static com.rennovex.quickshare.phone.testing.ComposeTree.click;
import static com.rennovex.quickshare.phone.testing.ComposeTree.shows;
import static com.rennovex.quickshare.phone.testing.ComposeTree.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.testing.ComposeTree;
import com.rennovex.quickshare.phone.testing.ShadowP2pRadio;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.time.Duration;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import com.rennovex.quickshare.phone.utils.DisplayApplication;
import org.robolectric.shadows.ShadowToast;
import unnamed.OfferCodec;
import unnamed.SendStatus;
import unnamed.TransferProtocol;
import unnamed.ReceivedItem;
import unnamed.WifiP2pFileEngine;

/**
 * The nearby jobs from the start screen. The second phone is the app's own transfer engine on
 * 127.0.0.1, which is where Robolectric's Wi-Fi Direct group owner is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowP2pRadio.class, qualifiers = "w411dp-h2000dp")
public class NearbyDirectActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private ActivityController<FindDeviceActivity> start;
    private ActivityController<NearbyDirectActivity> nearby;
    private WifiP2pFileEngine phoneB;
    /** What the second phone's engine reported, in order. */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final List<ReceivedItem> receivedByB = new CopyOnWriteArrayList<>();

    private final WifiP2pFileEngine.Listener phoneBListener = new WifiP2pFileEngine.Listener() {
        public void onProgress(long id, long sent, long total) {}
        public void onSendFinished(long id) { heard.add("sent"); }
        public void onSendFailed(long id, String message) { heard.add("send failed"); }
        public void onReceiveStarted(ReceivedItem item) {}
        public void onReceived(ReceivedItem item) { receivedByB.add(item); }
        public void onReceiveFailed(long id, String message) { heard.add("receive failed"); }
        public void onPromptShown() {}
        public void onOfferAccepted() { heard.add("accepted"); }
        public void onOfferRejected() { heard.add("rejected"); }
        public void onOfferFailed() { heard.add("offer failed"); }
        public void onOffered(List<OfferCodec.OfferItem> items) { heard.add("offered " + items.size()); }
    };

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots from the first test, whose storage folders are gone.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        phoneB = new WifiP2pFileEngine(app, phoneBListener);
    }

    @After
    public void close() {
        phoneB.stopAll();
        if (nearby != null) nearby.destroy();
        if (start != null) start.destroy();
        // Compose's main dispatcher outlives the test: what it queued has to run, or it waits for good.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The start screen's nearby entry opens the nearby screen. */
    private NearbyDirectActivity open() {
        start = Robolectric.buildActivity(FindDeviceActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        start.get().findViewById(R.id.tv_nearby_direct).performClick();
        Intent intent = shadowOf(start.get()).getNextStartedActivityForResult().intent;
        assertEquals(NearbyDirectActivity.class.getName(), intent.getComponent().getClassName());
        start.pause().stop();
        nearby = Robolectric.buildActivity(NearbyDirectActivity.class, intent).setup();
        return nearby.get();
    }

    private static void tap(Activity screen, String text) {
        until(() -> shows(screen, text));
        click(screen, text);
    }

    /** A file of the phone's Download folder, as a picker hands it over. */
    private Uri document(String name, byte[] content) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), content);
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
        // Robolectric opens no file descriptors of a provider on this JDK: the stream is handed in.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        return uri;
    }

    private static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /** The Wi-Fi Direct peer list the system broadcasts. */
    private void peerNearby(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        WifiP2pDeviceList list = new WifiP2pDeviceList();
        list.update(device);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, list));
    }

    /** The group is formed (or gone), the owner at 127.0.0.1. */
    private void group(boolean formed, boolean phoneOwnsIt) throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = formed;
        info.isGroupOwner = phoneOwnsIt;
        info.groupOwnerAddress = formed ? InetAddress.getByName("127.0.0.1") : null;
        ShadowP2pRadio radio = Shadow.extract(app.getSystemService(WifiP2pManager.class));
        radio.setConnectionInfo(ShadowP2pRadio.channel, info);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
    }

    /** Home, then file transfer, then send; peers may then be listed. */
    private NearbyDirectActivity sendPage() {
        NearbyDirectActivity phone = open();
        tap(phone, "Send and receive files");
        tap(phone, "Pick files or text");
        until(() -> "send".equals(phone.getNavRoute()));
        return phone;
    }

    /** The phone picks these documents with the files tile. */
    private void pick(NearbyDirectActivity phone, Uri... documents) {
        ClipData picked = ClipData.newRawUri("", documents[0]);
        for (int i = 1; i < documents.length; i++) picked.addItem(new ClipData.Item(documents[i]));
        tap(phone, "Files");
        Intent pick = shadowOf(phone).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(phone).receiveResult(pick, Activity.RESULT_OK, result);
    }

    /** Phone B is listed, tapped and joins as group owner; it accepts the offer of count items. */
    private void sendToPhoneB(NearbyDirectActivity phone, int count) throws Exception {
        peerNearby("Phone B", "02:00:00:00:00:02");
        phoneB.startListening();
        tap(phone, "Phone B");
        until(() -> shows(phone, "Connecting"));
        group(true, false);
        until(() -> heard.contains("offered " + count));
        phoneB.setDecision(true);
        until(() -> receivedByB.size() == count);
    }

    private static void back(NearbyDirectActivity phone, String route) {
        phone.getOnBackPressedDispatcher().onBackPressed();
        until(() -> route.equals(phone.getNavRoute()));
    }

    private static File receivedFile(String name) {
        return new File(ApplicationProvider.<Application>getApplicationContext().getExternalFilesDir(null), "nearby/" + name);
    }

    @Test
    public void sendsTwoPickedFilesToThePeerWhoAccepts() throws Exception {
        NearbyDirectActivity phone = sendPage();
        byte[] big = randomBytes(300_000), small = "hello nearby".getBytes();
        pick(phone, document("photo.jpg", big), document("note.txt", small));
        until(() -> shows(phone, "2 selected"));

        sendToPhoneB(phone, 2);
        assertArrayEquals(big, Files.readAllBytes(new File(receivedByB.get(0).getFilePath()).toPath()));
        assertArrayEquals(small, Files.readAllBytes(new File(receivedByB.get(1).getFilePath()).toPath()));
        until(() -> phone.getFileItems().stream().allMatch(r -> r.getStatus() == SendStatus.SENT));
        assertEquals(2, phone.getFileItems().size());
        until(() -> ComposeTree.texts(phone).stream().filter("Sent"::equals).count() == 3);
    }

    @Test
    public void sendsATypedText() throws Exception {
        NearbyDirectActivity phone = sendPage();
        tap(phone, "Text");
        until(() -> "send/text".equals(phone.getNavRoute()));
        ComposeTree.type(phone, "Meet at gate 4 at six");
        tap(phone, "OK");
        until(() -> "send/files".equals(phone.getNavRoute()) && shows(phone, "Meet at gate 4 at six"));
        back(phone, "send");

        sendToPhoneB(phone, 1);
        assertEquals("Meet at gate 4 at six", receivedByB.get(0).getText());
        until(() -> shows(phone, "Text sent"));
    }

    /** The receive page, this phone the group owner that phone B connects to. */
    private NearbyDirectActivity receivePage(NearbyDirectActivity phone) throws Exception {
        tap(phone, "Send and receive files");
        tap(phone, "Be visible and wait");
        until(() -> "receive".equals(phone.getNavRoute()));
        group(true, true);
        until(() -> shows(phone, "Connected, ready to receive"));
        return phone;
    }

    @Test
    public void receivesAnAcceptedOfferListsItByKindAndARefusalSavesNothing() throws Exception {
        NearbyDirectActivity phone = receivePage(open());
        byte[] photo = randomBytes(200_000), notes = randomBytes(5_000);
        Uri cat = document("cat.jpg", photo), pdf = document("notes.pdf", notes);
        phoneB.sendOffer(List.of(new OfferCodec.OfferItem("cat.jpg", photo.length, false), new OfferCodec.OfferItem("notes.pdf", notes.length, false)), false, "127.0.0.1");
        tap(phone, "Accept");
        until(() -> heard.contains("accepted"));
        phoneB.sendFile(cat, "cat.jpg", photo.length, false, "127.0.0.1");
        until(() -> heard.contains("sent"));
        phoneB.sendFile(pdf, "notes.pdf", notes.length, false, "127.0.0.1");
        until(() -> heard.stream().filter("sent"::equals).count() == 2);
        phoneB.clearActiveSocket();
        until(() -> phone.getReceivedItems().size() == 2);
        assertArrayEquals(photo, Files.readAllBytes(receivedFile("cat.jpg").toPath()));
        assertArrayEquals(notes, Files.readAllBytes(receivedFile("notes.pdf").toPath()));

        tap(phone, "History");
        until(() -> shows(phone, "All 2") && shows(phone, "Images 1") && shows(phone, "Documents 1"));
        tap(phone, "Images 1");
        until(() -> shows(phone, "1 received (Images)"));
        assertEquals(true, shows(phone, "cat.jpg"));
        assertEquals(false, shows(phone, "notes.pdf"));
        back(phone, "receive");

        phoneB.sendOffer(List.of(new OfferCodec.OfferItem("secret.zip", 10, false)), false, "127.0.0.1");
        tap(phone, "Refuse");
        until(() -> heard.contains("rejected"));
        assertEquals(false, receivedFile("secret.zip").exists());
        assertEquals(2, phone.getReceivedItems().size());

        ActivityController<NearbyDirectActivity> later = Robolectric.buildActivity(NearbyDirectActivity.class).setup();
        assertEquals(phone.getReceivedItems().stream().map(ReceivedItem::getFilePath).collect(Collectors.toList()),
                later.get().getReceivedItems().stream().map(ReceivedItem::getFilePath).collect(Collectors.toList()));
        later.destroy();
    }

    /** A second phone that offers a file, has it accepted and sends part of it, then holds on. */
    private Socket partlySent(NearbyDirectActivity phone, String name, int size) throws Exception {
        Socket peer = new Socket("127.0.0.1", 6666);
        TransferProtocol.INSTANCE.writeOffer(peer.getOutputStream(), List.of(new OfferCodec.OfferItem(name, size, false)));
        tap(phone, "Accept");
        assertEquals(TransferProtocol.MessageType.ACCEPT, TransferProtocol.INSTANCE.readHeader(peer.getInputStream()).getType());
        TransferProtocol.INSTANCE.writeHeader(peer.getOutputStream(), name, size, false);
        peer.getOutputStream().write(randomBytes(size / 10));
        until(phone::isReceiving);
        return peer;
    }

    @Test
    public void castIsRefusedWhileAFileComesInThenHandsTheBoxToTheCastScreenAndBackFollowsTheRoutes() throws Exception {
        NearbyDirectActivity phone = open();
        tap(phone, "Your name nearby");
        until(() -> "settings".equals(phone.getNavRoute()));
        back(phone, "role");
        DisplayApplication.isSharing = true;
        tap(phone, "Send and receive files");
        assertEquals(phone.getString(R.string.nearby_cast_need_stop_cast), ShadowToast.getTextOfLatestToast());
        DisplayApplication.isSharing = false;

        receivePage(phone);
        Socket peer = partlySent(phone, "movie.mp4", 1_000_000);
        back(phone, "file");
        back(phone, "role");
        tap(phone, "Cast to a box");
        until(() -> phone.getString(R.string.nearby_cast_need_stop_file).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("role", phone.getNavRoute());

        peer.close();
        until(() -> !phone.isTransferring());
        tap(phone, "Cast to a box");
        until(() -> "cast".equals(phone.getNavRoute()));
        peerNearby("Living room", "02:00:00:00:00:07");
        tap(phone, "Living room");
        group(true, false);
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent cast = shadowOf(app).getNextStartedActivity();
        assertEquals(FunctionActivity.class.getName(), cast.getComponent().getClassName());
        assertEquals("127.0.0.1", cast.getStringExtra("deviceIp"));
        assertEquals("Living room", cast.getStringExtra("deviceName"));
        back(phone, "role");
        phone.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(true, phone.isFinishing());
    }

    @Test
    public void noPeerIsSaidAndAPeerGoneMidTransferFailsTheRecords() throws Exception {
        NearbyDirectActivity phone = sendPage();
        until(() -> shows(phone, "No phone found yet") && shows(phone, "On the other phone, choose Receive"));
        pick(phone, document("big.bin", randomBytes(16_000_000)));
        peerNearby("Phone B", "02:00:00:00:00:02");
        try (ServerSocket phoneBServer = new ServerSocket(6666, 1, InetAddress.getByName("127.0.0.1"))) {
            phoneBServer.setSoTimeout(10000);
            tap(phone, "Phone B");
            group(true, false);
            until(phone::isWaiting);
            try (Socket peer = phoneBServer.accept()) {
                assertEquals(TransferProtocol.MessageType.OFFER, TransferProtocol.INSTANCE.readHeader(peer.getInputStream()).getType());
                TransferProtocol.INSTANCE.writeDecision(peer.getOutputStream(), true);
            }
        }
        until(() -> shows(phone, "big.bin") && ComposeTree.texts(phone).contains("Failed"));
        assertEquals(phone.getString(R.string.nearby_send_hint_failed), ShadowToast.getTextOfLatestToast());

        back(phone, "file");
        back(phone, "role");
        receivePage(phone);
        partlySent(phone, "movie.mp4", 1_000_000).close();
        until(() -> shows(phone, "movie.mp4 Failed"));
        assertEquals(false, receivedFile("movie.mp4").exists());
    }
}
