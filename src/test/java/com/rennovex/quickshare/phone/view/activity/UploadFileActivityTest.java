package com.rennovex.quickshare.phone.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.FunctionShareScreenService;
import com.rennovex.quickshare.phone.controller.service.PlayControlUploadFileService;
import com.rennovex.quickshare.phone.testing.Loopback;
import com.rennovex.quickshare.phone.testing.MediaStoreFake;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.CameraFragment;
import unnamed.RemoteFileManagementFragment;

/**
 * Uploads from the box screen: FunctionActivity, its play-control button, the play-control menu's
 * upload screen, against the box stand-in receiving into a folder of the test's; the phone's
 * files are the test's own, in its media store.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFileActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Loopback net;
    private MediaStoreFake store;
    private File received;
    private boolean uploadFolder = true;
    private ServiceController<FunctionShareScreenService> share;
    private ServiceController<PlayControlUploadFileService> notification;

    @Before
    public void phone() throws Exception {
        Loopback.wifi(app);
        store = MediaStoreFake.install();
        ShadowEnvironment.addExternalDir("storage");
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) screen.destroy();
        if (notification != null) notification.destroy();
        if (share != null) share.destroy();
        if (net != null) net.box.close();
        DisplayApplication.transferHistory.clear();
        DisplayApplication.sourceHistory.clear();
        DisplayApplication.pendingChannels.clear();
        // The upload states, and the file manager (one for the process) on its first tab, start as
        // in a new process.
        DisplayApplication.bitDepth = DisplayApplication.channelBits = DisplayApplication.sampleBits = 8;
        RemoteFileManagementFragment.instance = null;
    }

    /** A file of the phone's, of random bytes, in its media store. */
    private File phoneFile(String kind, String path, int size, String mimeType) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        Files.write(file.toPath(), content);
        store.add(kind, file, mimeType, 61000);
        return file;
    }

    /** The upload screen, opened from the play-control screen's menu; the box holds boxFiles. */
    private UploadFileActivity open(String... boxFiles) throws Exception {
        File media = folder.newFolder("media");
        for (String name : boxFiles) {
            Files.write(new File(media, name).toPath(), ("box copy of " + name).getBytes());
        }
        received = new File(folder.getRoot(), "received");
        List<String> options = new ArrayList<>(List.of("--name", "Box", "--id", "b1", "--media", media.getPath()));
        if (uploadFolder) options.addAll(List.of("--upload", received.getPath()));
        net = Loopback.box(options.toArray(new String[0]));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        share = Robolectric.buildService(FunctionShareScreenService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FunctionShareScreenService.class), share.get().onBind(null));
        FunctionActivity function = open(FunctionActivity.class, new Intent(app, FunctionActivity.class)
                .putExtra("wayCastScreen", 4).putExtra("deviceIp", "127.0.0.1").putExtra("deviceName", "Box"));
        Loopback.until(() -> FunctionActivity.nettyClient != null && FunctionActivity.nettyClient.channel != null);
        function.findViewById(R.id.btn_function_play_control).performClick();
        PlayControlActivity playControl = next(function, PlayControlActivity.class);
        // The file manager asks for the box's files and storage, which the upload checks.
        net.awaitOnMain("play control: sent the ");
        Loopback.until(() -> DisplayApplication.eventDispatcher.getTotal() > 0);
        shadowOf(playControl).clickMenuItem(R.id.action_upload_file);
        return next(playControl, UploadFileActivity.class);
    }

    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(0, controller);
        return controller.get();
    }

    private <T extends android.app.Activity> T next(android.app.Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    /** The tab's cell or row at a position, laid out. */
    private static View cell(UploadFileActivity screen, int list, int position) throws Exception {
        Loopback.until(() -> screen.findViewById(list) instanceof GridView ? ((GridView) screen.findViewById(list)).getChildCount() > position
                : screen.findViewById(list) != null && ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position) != null);
        View view = screen.findViewById(list);
        return view instanceof GridView ? ((GridView) view).getChildAt(position).findViewById(R.id.photo)
                : ((RecyclerView) view).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses the first cell long (the selection starts), chooses the cells and uploads them. */
    private void upload(UploadFileActivity screen, int list, int... positions) throws Exception {
        cell(screen, list, 0).performLongClick();
        Loopback.until(() -> screen.findViewById(R.id.ll_select).getVisibility() == View.VISIBLE);
        for (int position : positions) {
            cell(screen, list, position).performClick();
        }
        screen.findViewById(R.id.btn_select_upload).performClick();
    }

    /** The upload's notification, started as the tab asks (it runs until its file ends). */
    private PlayControlUploadFileService startedNotification() throws Exception {
        Intent[] started = new Intent[1];
        Loopback.until(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (intent.getComponent().getClassName().equals(PlayControlUploadFileService.class.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        notification = Robolectric.buildService(PlayControlUploadFileService.class, started[0]).create().startCommand(0, 1);
        return notification.get();
    }

    private static CharSequence time(View row) {
        return ((TextView) row.findViewById(R.id.tv_video_time)).getText();
    }

    private void assertReceived(File phone) throws Exception {
        assertArrayEquals(Files.readAllBytes(phone.toPath()), Files.readAllBytes(new File(received, phone.getName()).toPath()));
    }

    @Test
    public void uploadsTwoPhotosThatTheBoxThenLists() throws Exception {
        File camera = CameraFragment.cameraFolder();
        // one of a whole number of hundreds of bytes, one under a hundred
        File first = phoneFile("images", "DCIM/Camera/first.jpg", 23400, "image/jpeg");
        File second = phoneFile("images", "DCIM/Camera/second.jpg", 87, "image/jpeg");
        assertEquals(camera, first.getParentFile());
        UploadFileActivity screen = open();
        screen.findViewById(R.id.actionbar_tab_photo).performClick();
        upload(screen, R.id.photo_wall, 0, 1);
        net.awaitOnMain("play control: received request to upload: agreed");
        Loopback.until(() -> UploadFileActivity.uploadProgressLayout.getVisibility() == View.VISIBLE);
        startedNotification();
        net.awaitOnMain("play control: received first.jpg", "play control: received second.jpg");
        Loopback.until(() -> UploadFileActivity.uploadProgressLayout.getVisibility() == View.GONE);
        assertReceived(first);
        assertReceived(second);

        // The box's photo list now holds both.
        screens.get(0).destroy();
        screens.remove(0);
        screens.get(0).get().findViewById(R.id.actionbar_tab_photo).performClick();
        net.awaitOnMain("play control: sent the photo list, 2 files");
    }

    @Test
    public void uploadsAnAudioFileAndAVideo() throws Exception {
        File song = phoneFile("audio", "Music/song.mp3", 45678, "audio/mpeg");
        File clip = phoneFile("video", "Movies/clip.mp4", 67891, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        File unreadable = phoneFile("video", "Movies/unreadable.mp4", 5000, "video/mp4");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable.getAbsolutePath()), new IllegalArgumentException());
        UploadFileActivity screen = open();
        screen.findViewById(R.id.actionbar_tab_audio).performClick();
        upload(screen, R.id.fragment_upload_audio_recycler_view, 0);
        net.awaitOnMain("play control: received song.mp3, 45678 bytes");
        assertReceived(song);

        screen.findViewById(R.id.actionbar_tab_video).performClick();
        // a video whose details can't be read still shows its length
        assertEquals(time(cell(screen, R.id.fragment_upload_video_recycler_view, 0)), time(cell(screen, R.id.fragment_upload_video_recycler_view, 1)));
        upload(screen, R.id.fragment_upload_video_recycler_view, 0);
        net.awaitOnMain("play control: received clip.mp4, 67891 bytes");
        assertReceived(clip);
    }

    @Test
    public void pausesContinuesAndCancelsFromTheScreenAndTheNotification() throws Exception {
        File song = phoneFile("audio", "Music/long.mp3", 8_000_017, "audio/mpeg");
        UploadFileActivity screen = open();
        screen.findViewById(R.id.actionbar_tab_audio).performClick();
        upload(screen, R.id.fragment_upload_audio_recycler_view, 0);
        View pause = screen.findViewById(R.id.btn_upload_file_progressbar_control_pause_or_continue);
        Loopback.until(() -> UploadFileActivity.uploadProgressLayout.getVisibility() == View.VISIBLE);
        pause.performClick();
        net.awaitOnMain("play control: upload of long.mp3 paused at");
        PlayControlUploadFileService service = startedNotification();
        View notificationButton = service.remoteViews.apply(app, new FrameLayout(app))
                .findViewById(R.id.btn_upload_file_progressbar_control_pause_or_continue);

        // Continue on the screen and pause at once on the notification (its broadcast arrives on
        // the main thread), then the other way round; each pause takes effect on the box's next
        // answer.
        pause.performClick();
        notificationButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        net.awaitOnMain("play control: upload of long.mp3 continued at", "play control: upload of long.mp3 paused at");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        notificationButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pause.performClick();
        net.awaitOnMain("play control: upload of long.mp3 continued at", "play control: upload of long.mp3 paused at");
        screen.findViewById(R.id.btn_upload_file_progressbar_control_cancel).performClick();
        net.awaitOnMain("play control: upload of long.mp3 cancelled at");
        Loopback.until(() -> UploadFileActivity.uploadProgressLayout.getVisibility() == View.GONE);
        assertEquals(0, received.list().length);
        assertTrue(song.exists());
    }

    @Test
    public void refusesAFileTheBoxHoldsAndAsksToChooseFirst() throws Exception {
        phoneFile("images", "DCIM/Camera/cat.jpg", 12345, "image/jpeg");
        UploadFileActivity screen = open("cat.jpg");
        screen.findViewById(R.id.actionbar_tab_photo).performClick();
        upload(screen, R.id.photo_wall);
        assertEquals(app.getString(R.string.upload_file_please_select_upload_file_label_text), ShadowToast.getTextOfLatestToast());

        cell(screen, R.id.photo_wall, 0).performClick();
        screen.findViewById(R.id.btn_select_upload).performClick();
        net.awaitOnMain("play control: refused cat.jpg: the box holds it already");
        Loopback.until(() -> DisplayApplication.transferHistory.isEmpty());
        assertFalse(received.exists() && received.list().length > 0);
    }

    /** A box with no upload folder fails the photo, and the phone says so. */
    @Test
    public void saysSoWhenTheBoxFailsTheUpload() throws Exception {
        phoneFile("images", "DCIM/Camera/cat.jpg", 12345, "image/jpeg");
        uploadFolder = false;
        UploadFileActivity screen = open();
        screen.findViewById(R.id.actionbar_tab_photo).performClick();
        upload(screen, R.id.photo_wall, 0);
        net.awaitOnMain("play control: refused cat.jpg: no upload folder");
        Loopback.until(() -> app.getString(R.string.toast_upload_file_failed_label_text).equals(ShadowToast.getTextOfLatestToast()));
    }
}
