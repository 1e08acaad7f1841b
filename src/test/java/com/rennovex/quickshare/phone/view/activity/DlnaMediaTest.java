package com.rennovex.quickshare.phone.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.rennovex.andisplay.android.MediaDisplayActivity;
import com.rennovex.andisplay.android.RemoteControlActivity;
import com.rennovex.andisplay.android.ShareScreenActivity;
import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.andisplay.android.service.ShareScreenService;
import com.rennovex.andisplay.dlna.activities.LocalContentActivity;
import com.rennovex.andisplay.dlna.dmp.DmpDevice;
import com.rennovex.andisplay.dlna.dmp.LocalImageDisplay;
import com.rennovex.andisplay.media.ContentCache;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.FunctionShareScreenService;
import com.rennovex.quickshare.phone.testing.Loopback;
import com.rennovex.quickshare.phone.testing.MediaStoreFake;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.jupnp.android.AndroidUpnpServiceImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.CameraFragment;
import unnamed.HostAddressProvider;
import unnamed.PhotoFragment;

/**
 * Photos, local audio and video, and documents from the box screen to the box stand-in's DLNA
 * renderer, with files of the test's own in the phone's media store.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaMediaTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Loopback net;
    private ServiceController<?> share;
    private ServiceController<AndroidUpnpServiceImpl> upnp;
    private MediaStoreFake store;

    @Before
    public void phone() throws Exception {
        Loopback.wifi(app);
        store = MediaStoreFake.install();
        ShadowEnvironment.addExternalDir("storage");
        // no box or renderer chosen by an earlier test's box screen
        DisplayApplication.connectedDeviceName = null;
        DisplayApplication.selectedDevice = null;
    }

    /** The box screen of the box stand-in; with upnp, once it has found the box's renderer. */
    private FunctionActivity openBox(boolean withUpnp) throws Exception {
        net = Loopback.box("--name", "Box", "--id", "b1");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        share = Robolectric.buildService(FunctionShareScreenService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FunctionShareScreenService.class), share.get().onBind(null));
        if (withUpnp) {
            upnp = Robolectric.buildService(AndroidUpnpServiceImpl.class).create();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AndroidUpnpServiceImpl.class),
                    new ComponentName(app, AndroidUpnpServiceImpl.class), upnp.get().onBind(null));
        }
        Intent intent = new Intent(app, FunctionActivity.class).putExtra("deviceIp", "127.0.0.1").putExtra("deviceName", "Box");
        FunctionActivity box = open(FunctionActivity.class, intent);
        net.awaitOnMain("control: phone connected");
        if (withUpnp) {
            Loopback.until(() -> DisplayApplication.selectedDevice != null);
        }
        return box;
    }

    /** andisplay's box screen on the box stand-in, as its search opens it, once it has found the box's renderer. */
    private void openOlderBox() throws Exception {
        net = Loopback.box("--name", "Box", "--id", "b1");
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        share = Robolectric.buildService(ShareScreenService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ShareScreenService.class),
                new ComponentName(app, ShareScreenService.class), share.get().onBind(null));
        upnp = Robolectric.buildService(AndroidUpnpServiceImpl.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AndroidUpnpServiceImpl.class),
                new ComponentName(app, AndroidUpnpServiceImpl.class), upnp.get().onBind(null));
        ShareScreenActivity box = open(ShareScreenActivity.class, new Intent(app, ShareScreenActivity.class)
                .putExtra("remote_ip", "127.0.0.1").putExtra("remote_name", "Box").putExtra("remote_version", ""));
        net.awaitOnMain("command: phone connected");
        Loopback.until(() -> box.findViewById(com.rennovex.andisplay.R.id.progress_bar_preparing).getVisibility() == View.GONE);
        box.findViewById(com.rennovex.andisplay.R.id.refresh_button).performClick();
        Loopback.until(() -> box.findViewById(com.rennovex.andisplay.R.id.layout_mode_media).getVisibility() == View.VISIBLE);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(0, controller);
        return controller.get();
    }

    /** Opens the player the last tap started, once its command channel to the box is up. */
    private <T extends Activity> T player(Activity from, Class<T> screen) throws Exception {
        T player = next(from, screen);
        Loopback.until(() -> ConnectionManager.getInstance().isConnected());
        return player;
    }

    /** Opens the screen the last tap started. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    private File media(String name, byte[] content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The box's line for a file it fetched from the phone's media server. */
    private static String fetched(String url, File file, String type) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(file.toPath()));
        return "dlna: got " + url + ": " + file.length() + " bytes, " + type + ", crc32 " + Long.toHexString(crc.getValue());
    }

    /** Waits for the box's lines that start with these, in any order (it fetches while it plays). */
    private void await(String... prefixes) throws Exception {
        List<String> missing = new ArrayList<>(java.util.Arrays.asList(prefixes));
        for (long end = System.currentTimeMillis() + 10000; !missing.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            for (String line; (line = net.lines.poll()) != null; ) {
                String got = line;
                missing.removeIf(got::startsWith);
            }
        }
        assertEquals("lines the box did not print", new ArrayList<String>(), missing);
    }

    /** A row of a list, laid out first. */
    private static android.view.View row(RecyclerView list, int position) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A phone with a video, an audio file, a photo and a PDF in its media store. */
    private long[] mediaStore() throws Exception {
        return new long[]{
                store.add("video", media("Movies/clip.mp4", "video bytes of the clip".getBytes()), "video/mp4", 600000),
                store.add("audio", media("Music/song.mp3", "audio bytes of the song".getBytes()), "audio/mpeg", 300000),
                store.add("images", media("DCIM/Camera/red.jpg", jpeg(Color.RED)), "image/jpeg", 0),
                store.add("file", media("Documents/report.pdf", "%PDF-1.4 the report".getBytes()), "application/pdf", 0)};
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        if (upnp != null) upnp.destroy();
        if (share != null) share.destroy();
        if (net != null) net.box.close();
    }

    /** The camera hands the photo the test made. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        static byte[] photo;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(photo, null);
        }
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    public void photosFromTheAlbumAndTheCameraReachTheRenderer() throws Exception {
        File red = media("DCIM/Camera/red.jpg", jpeg(Color.RED));
        File blue = media("DCIM/Camera/blue.jpg", jpeg(Color.BLUE));
        store.add("images", red, "image/jpeg", 0);
        store.add("images", blue, "image/jpeg", 0);
        FunctionActivity box = openBox(true);

        box.findViewById(R.id.btn_function_cast_photo).performClick();
        PhotoActivity photos = next(box, PhotoActivity.class);
        PhotoCamera.photo = jpeg(Color.GREEN);
        photos.findViewById(R.id.ib_camera_take_photo).performClick();
        File taken = CameraFragment.cameraFolder().listFiles((dir, name) -> name.startsWith("IMG_"))[0];
        net.awaitOnMain(fetched("http://127.0.0.1:8192/" + taken.getAbsolutePath(), taken, "image/jpeg"));

        photos.findViewById(R.id.ib_camera_photo_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoFragment album = PhotoFragment.getInstance();
        GridView wall = photos.findViewById(R.id.photo_wall);
        assertEquals(2, wall.getCount());
        for (int i = 0; i < 2; i++) {
            // Open a photo full screen and show it on the box; the box gets its compressed copy.
            String id = album.photoItems[i].getItem().getId();
            album.photoAdapter.getView(i, null, wall).findViewById(R.id.photo).performClick();
            album.sendButton.performClick();
            File copy = new File(PhotoFragment.PHOTO_FILE_PATH, id + ".jpg");
            await(fetched("http://127.0.0.1:8192/" + copy.getPath(), copy, "image/jpeg"), "dlna: play");
            album.overlayDialog.dismiss();
            net.awaitOnMain("dlna: stop");
        }
    }

    @Test
    public void localVideoAndAudioPlayOnTheRendererWhichPausesSeeksAndTurnsUpTheVolume() throws Exception {
        long[] ids = mediaStore();
        FunctionActivity box = openBox(true);
        box.findViewById(R.id.btn_function_local_audio_and_video).performClick();
        AudioAndVideoActivity media = next(box, AudioAndVideoActivity.class);
        RecyclerView videos = media.findViewById(R.id.recycler_view_video);
        assertEquals(1, videos.getAdapter().getItemCount());

        row(videos, 0).performClick();
        VideoPlayerActivity video = player(media, VideoPlayerActivity.class);
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        await(fetched("http://127.0.0.1:8192/video-item-" + ids[0], clip, "video/mp4"), "dlna: play");
        video.findViewById(R.id.iv_av_suspend).performClick();
        net.awaitOnMain("dlna: pause at");
        SeekBar seekBar = video.findViewById(R.id.seekbar_video);
        seekBar.setProgress(120);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        await("dlna: seek to 00:02:00", "dlna: play");
        video.findViewById(R.id.iv_av_volume_add).performClick();
        net.awaitOnMain("dlna: volume 55");
        // The renderer's position (from 2:00 on) and the video's length show on the player.
        TextView position = video.findViewById(R.id.tv_video_current_time);
        Loopback.until(() -> position.getText().toString().startsWith("00:02:0"));
        assertEquals("00:10:00", ((TextView) video.findViewById(R.id.tv_video_duration)).getText().toString());

        media.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_tab_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView songs = media.findViewById(R.id.recycler_view_audio);
        assertEquals(1, songs.getAdapter().getItemCount());
        row(songs, 0).performClick();
        AudioPlayerActivity audio = player(media, AudioPlayerActivity.class);
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        await(fetched("http://127.0.0.1:8192/audio-item-" + ids[1], song, "audio/mpeg"), "dlna: play");
        audio.findViewById(R.id.iv_av_suspend).performClick();
        net.awaitOnMain("dlna: pause at");
    }

    @Test
    public void documentsListedByTypeReachTheRenderer() throws Exception {
        long[] ids = mediaStore();
        FunctionActivity box = openBox(true);
        box.findViewById(R.id.btn_function_document_presentation).performClick();
        DocumentPresentationActivity documents = next(box, DocumentPresentationActivity.class);
        // Word opens first: the phone has none.
        Loopback.until(() -> documents.findViewById(R.id.rl_document_no_data).getVisibility() == android.view.View.VISIBLE);
        ActionBar bar = documents.getSupportActionBar();
        bar.selectTab(bar.getTabAt(3));
        ListView list = documents.findViewById(R.id.lv_document);
        Loopback.until(() -> list.getVisibility() == android.view.View.VISIBLE && list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("report.pdf", ((TextView) row.findViewById(R.id.tv_second_document_name)).getText().toString());

        list.performItemClick(row, 0, 0);
        File pdf = new File(Environment.getExternalStorageDirectory(), "Documents/report.pdf");
        await(fetched("http://127.0.0.1:8192/text-item-pdf" + ids[3], pdf, "application/pdf"), "dlna: play");
        assertEquals(RemoteControlActivity.class.getName(), shadowOf(documents).getNextStartedActivity().getComponent().getClassName());
        // a tab loaded after one that listed a document shows its no-data page
        bar.selectTab(bar.getTabAt(1));
        Loopback.until(() -> documents.findViewById(R.id.rl_document_no_data).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void withNoRendererEachScreenSaysSo() throws Exception {
        mediaStore();
        FunctionActivity box = openBox(false);
        assertNull(DisplayApplication.selectedDevice);
        String noRenderer = app.getString(R.string.toast_dlna_failed);

        box.findViewById(R.id.btn_function_local_audio_and_video).performClick();
        AudioAndVideoActivity media = next(box, AudioAndVideoActivity.class);
        row(media.findViewById(R.id.recycler_view_video), 0).performClick();
        VideoPlayerActivity video = player(media, VideoPlayerActivity.class);
        assertEquals(noRenderer, ShadowToast.getTextOfLatestToast());
        assertEquals(true, video.isFinishing());

        ShadowToast.reset();
        // with the camera refused, the camera tab asks once, then says why it shows nothing
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        box.findViewById(R.id.btn_function_cast_photo).performClick();
        PhotoActivity photos = next(box, PhotoActivity.class);
        screens.get(0).pause().resume();
        assertEquals(app.getString(R.string.permission_purpose_camera_message), ShadowToast.getTextOfLatestToast());
        photos.findViewById(R.id.ib_camera_photo_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoFragment.getInstance().photoAdapter.getView(0, null, photos.findViewById(R.id.photo_wall)).findViewById(R.id.photo).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(noRenderer, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        box.findViewById(R.id.btn_function_document_presentation).performClick();
        DocumentPresentationActivity documents = next(box, DocumentPresentationActivity.class);
        documents.getSupportActionBar().selectTab(documents.getSupportActionBar().getTabAt(3));
        ListView list = documents.findViewById(R.id.lv_document);
        Loopback.until(() -> list.getVisibility() == android.view.View.VISIBLE && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(noRenderer, ShadowToast.getTextOfLatestToast());
    }

    /**
     * A tap on a row of an andisplay list (they take taps through RecyclerItemClickListener's
     * gesture detector), long enough after the last one not to make a double tap.
     */
    private static void tap(RecyclerView list, int position) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Loopback.until(() -> !list.isLayoutRequested() && list.getChildCount() > position);
        android.view.View row = list.getChildAt(position);
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, row.getX() + 5, row.getY() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** andisplay's media screen for a type, as andisplay's box screen opens it. */
    private MediaDisplayActivity mediaScreen(String mediaType) {
        return open(MediaDisplayActivity.class, new Intent(app, MediaDisplayActivity.class).putExtra("remote_ip", "127.0.0.1").putExtra("media_type", mediaType));
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(com.rennovex.andisplay.R.id.recycler_view);
    }

    @Test
    public void andisplayMediaScreenListsEachTypeAndShowsAVideoAndAPhotoOnTheRenderer() throws Exception {
        long[] ids = mediaStore();
        openOlderBox();
        assertEquals(1, list(mediaScreen("document")).getAdapter().getItemCount());
        MediaDisplayActivity audio = mediaScreen("audio");
        assertEquals(1, list(audio).getAdapter().getItemCount());
        tap(list(audio), 0);
        assertEquals("song.mp3", player(audio, AudioPlayerActivity.class).nameText.getText().toString());
        // each player's command channel reaches the box the box screen is on
        net.awaitOnMain("command: phone connected");

        MediaDisplayActivity videos = mediaScreen("video");
        tap(list(videos), 0);
        player(videos, VideoPlayerActivity.class);
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        await(fetched("http://127.0.0.1:8192/video-item-" + ids[0], clip, "video/mp4"), "dlna: play", "command: phone connected");

        // Photos come by folder: the camera's folder, then its photo.
        MediaDisplayActivity photos = mediaScreen("image");
        assertEquals("Camera", ContentCache.imageFolders.get(0).getTitle());
        tap(list(photos), 0);
        assertEquals(1, ContentCache.folderImages.size());
        tap(list(photos), 0);
        LocalImageDisplay photo = next(photos, LocalImageDisplay.class);
        assertEquals("red.jpg", photo.getTitle().toString());
        File red = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/red.jpg");
        await(fetched("http://127.0.0.1:8192/image-item-" + ids[2], red, "image/jpeg"), "dlna: play");
    }

    @Test
    public void andisplayLocalContentBrowsesACategoryAndAFolderAndBackAndPlaysAVideoOnTheRenderer() throws Exception {
        long[] ids = mediaStore();
        openBox(true);
        // andisplay's box screen lists the phone's own media server
        DisplayApplication.dmpController = new DmpDevice(HostAddressProvider.getInstance(app).getLocalDevice());
        LocalContentActivity content = open(LocalContentActivity.class, new Intent(app, LocalContentActivity.class));
        RecyclerView list = content.findViewById(com.rennovex.andisplay.R.id.dlna_foundDevice_lv);
        assertEquals(DisplayApplication.dmpController.toString(), ((TextView) content.findViewById(com.rennovex.andisplay.R.id.title)).getText().toString());
        assertEquals("Camera", ((TextView) row(list, 0).findViewById(com.rennovex.andisplay.R.id.tv_filename)).getText().toString());
        tap(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, row(list, 0).findViewById(com.rennovex.andisplay.R.id.iv_arrow).getVisibility());
        assertTrue(content.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Camera", ((TextView) row(list, 0).findViewById(com.rennovex.andisplay.R.id.tv_filename)).getText().toString());

        ((RadioGroup) content.findViewById(com.rennovex.andisplay.R.id.rg_content)).check(com.rennovex.andisplay.R.id.rd_video);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("clip.mp4", ((TextView) row(list, 0).findViewById(com.rennovex.andisplay.R.id.tv_filename)).getText().toString());
        tap(list, 0);
        player(content, VideoPlayerActivity.class);
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        await(fetched("http://127.0.0.1:8192/video-item-" + ids[0], clip, "video/mp4"), "dlna: play");
    }
}
