package com.rennovex.quickshare.phone.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.file.Files;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.FunctionShareScreenService;
import com.rennovex.quickshare.phone.testing.Loopback;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Play control from the box screen: FunctionActivity opens the play-control channel to the box
 * stand-in, whose media are two videos, two audio files and two photos, and its button opens
 * PlayControlActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayControlActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Loopback net;
    private ServiceController<FunctionShareScreenService> service;
    private ActivityController<FunctionActivity> function;
    private ActivityController<PlayControlActivity> playControl;

    private PlayControlActivity open() throws Exception {
        File media = folder.newFolder("media");
        for (String name : new String[]{"beach.mp4", "city.mp4", "song.mp3", "talk.mp3", "cat.jpg", "dog.png"}) {
            Files.write(new File(media, name).toPath(), ("content of " + name).getBytes());
        }
        net = Loopback.box("--name", "Box", "--id", "b1", "--media", media.getPath());
        Application app = ApplicationProvider.getApplicationContext();
        Loopback.wifi(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        service = Robolectric.buildService(FunctionShareScreenService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FunctionShareScreenService.class), service.get().onBind(null));
        Intent intent = new Intent(app, FunctionActivity.class)
                .putExtra("wayCastScreen", 4).putExtra("deviceIp", "127.0.0.1").putExtra("deviceName", "Box");
        function = Robolectric.buildActivity(FunctionActivity.class, intent).setup();
        await("play control: phone connected");
        Loopback.until(() -> FunctionActivity.nettyClient != null && FunctionActivity.nettyClient.channel != null);
        function.get().findViewById(R.id.btn_function_play_control).performClick();
        Intent started = shadowOf(function.get()).getNextStartedActivity();
        assertEquals(PlayControlActivity.class.getName(), started.getComponent().getClassName());
        playControl = Robolectric.buildActivity(PlayControlActivity.class, started).setup();
        return playControl.get();
    }

    private void await(String prefix) throws Exception {
        net.awaitOnMain(prefix);
    }

    private static int count(View list) {
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount() : ((GridView) list).getCount();
    }

    private static View row(PlayControlActivity screen, int list, int position) {
        return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @After
    public void close() {
        if (playControl != null) playControl.destroy();
        if (function != null) function.destroy();
        if (service != null) service.destroy();
        if (net != null) net.box.close();
    }

    @Test
    public void fileManagerListsTheBoxFilesWithItsStorageAndDeletesOne() throws Exception {
        PlayControlActivity screen = open();
        await("play control: sent the video list, 2 files");
        Loopback.until(() -> count(screen.findViewById(R.id.fragment_remote_file_video_recycler_view)) == 2);
        TextView total = screen.findViewById(R.id.server_storage_info_progressbar_sd_total_size_textview);
        Loopback.until(() -> total.getText().toString().matches(".*\\d.*"));

        screen.findViewById(R.id.actionbar_tab_audio).performClick();
        await("play control: sent the audio list, 2 files");
        Loopback.until(() -> count(screen.findViewById(R.id.fragment_remote_file_audio_recycler_view)) == 2);
        screen.findViewById(R.id.actionbar_tab_photo).performClick();
        await("play control: sent the photo list, 2 files");
        Loopback.until(() -> count(screen.findViewById(R.id.photo_wall)) == 2);

        // Press a video long to select, choose it and delete it: the box agrees and deletes it.
        screen.findViewById(R.id.actionbar_tab_video).performClick();
        await("play control: sent the video list, 2 files");
        Loopback.until(() -> count(screen.findViewById(R.id.fragment_remote_file_video_recycler_view)) == 2);
        row(screen, R.id.fragment_remote_file_video_recycler_view, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_select).getVisibility());
        row(screen, R.id.fragment_remote_file_video_recycler_view, 0).performClick();
        screen.findViewById(R.id.btn_select_delete).performClick();
        await("play control: received request to delete: agreed");
        await("play control: deleted beach.mp4");
        Loopback.until(() -> count(screen.findViewById(R.id.fragment_remote_file_video_recycler_view)) == 1);

        screen.findViewById(R.id.actionbar_tab_audio).performClick();
        screen.findViewById(R.id.actionbar_tab_video).performClick();
        await("play control: sent the video list, 1 files");
    }

    @Test
    public void onDemandPlaysAFileOnTheBoxAndSendsPauseAndPlayMode() throws Exception {
        PlayControlActivity screen = open();
        screen.findViewById(R.id.actionbar_tab_on_demand).performClick();
        Loopback.until(() -> screen.findViewById(R.id.fragment_on_demand_video_recycler_view) != null
                && count(screen.findViewById(R.id.fragment_on_demand_video_recycler_view)) == 2);

        row(screen, R.id.fragment_on_demand_video_recycler_view, 1).performClick();
        await("play control: playing city.mp4");
        TextView title = screen.findViewById(R.id.tv_media_title);
        Loopback.until(() -> title.getText().toString().equals("city.mp4"));

        screen.findViewById(R.id.iv_media_pause_or_play).performClick();
        await("play control: received pause / resume");
        screen.findViewById(R.id.iv_media_play_mode).performClick();
        screen.findViewById(R.id.ll_media_play_mode_multi_loop).performClick();
        await("play control: received play mode 3");
    }

    @Test
    public void previewStreamsTheBoxVideoFromItsMediaServer() throws Exception {
        PlayControlActivity screen = open();
        Loopback.until(() -> count(screen.findViewById(R.id.fragment_remote_file_video_recycler_view)) == 2);
        row(screen, R.id.fragment_remote_file_video_recycler_view, 0).findViewById(R.id.iv_video_preview).performClick();
        await("media server: GET /Video/beach.mp4 -> ");
    }

    @Test
    public void losingTheBoxClosesThePlayControlScreen() throws Exception {
        PlayControlActivity screen = open();
        net.box.close();
        Loopback.until(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }
}
