package com.rennovex.quickshare.phone.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.FunctionShareScreenService;
import com.rennovex.quickshare.phone.controller.service.PlayControlCurrentBoxPlayListStatusService;
import com.rennovex.quickshare.phone.testing.Loopback;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.customView.dragSortListView.DragSortListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import unnamed.CustomPlayListInfo;

/**
 * The box's playlists, reached from the box screen: FunctionActivity opens the play-control
 * channel to the box stand-in (two videos, an audio file and a photo) and play control; the
 * playlist screen is opened as the current-playlist dialog opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();
    private Loopback net;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    private PlayListActivity open(String... boxOptions) throws Exception {
        File media = folder.newFolder("media");
        for (String name : new String[]{"beach.mp4", "city.mp4", "song.mp3", "cat.jpg"}) {
            Files.write(new File(media, name).toPath(), ("content of " + name).getBytes());
        }
        List<String> args = new ArrayList<>(Arrays.asList("--name", "Box", "--id", "b1", "--media", media.getPath()));
        args.addAll(Arrays.asList(boxOptions));
        net = Loopback.box(args.toArray(new String[0]));
        Loopback.wifi(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ServiceController<FunctionShareScreenService> share = Robolectric.buildService(FunctionShareScreenService.class).create();
        services.add(share);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FunctionShareScreenService.class), share.get().onBind(null));
        FunctionActivity function = start(FunctionActivity.class, new Intent(app, FunctionActivity.class)
                .putExtra("wayCastScreen", 4).putExtra("deviceIp", "127.0.0.1").putExtra("deviceName", "Box"));
        net.awaitOnMain("play control: phone connected");
        Loopback.until(() -> FunctionActivity.nettyClient != null && FunctionActivity.nettyClient.channel != null);
        function.findViewById(R.id.btn_function_play_control).performClick();
        start(PlayControlActivity.class, shadowOf(function).getNextStartedActivity());
        return start(PlayListActivity.class, new Intent(app, PlayListActivity.class));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(0, controller);
        return controller.get();
    }

    private static View row(Activity screen, int list, int position) {
        return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the create / add screen from the playlist screen's button or menu, on one of its tabs. */
    private CreatePlayListActivity create(PlayListActivity lists, int tab) {
        CreatePlayListActivity create = start(CreatePlayListActivity.class, shadowOf(lists).getNextStartedActivity());
        create.getSupportActionBar().getCustomView().findViewById(tab).performClick();
        return create;
    }

    @After
    public void close() {
        screens.forEach(ActivityController::destroy);
        services.forEach(ServiceController::destroy);
        DisplayApplication.taskHistory.clear();
        if (net != null) net.box.close();
    }

    @Test
    public void createsAPlaylistOfTwoVideosAndAPhotoThatTheBoxThenLists() throws Exception {
        PlayListActivity lists = open();
        net.awaitOnMain("play control: sent 0 playlists");
        lists.findViewById(R.id.btn_create_box_custom_play_list).performClick();
        CreatePlayListActivity create = create(lists, R.id.actionbar_tab_select_video);
        Loopback.until(() -> ((RecyclerView) create.findViewById(R.id.fragment_add_video_to_play_list_recycler_view)).getAdapter().getItemCount() == 2);
        row(create, R.id.fragment_add_video_to_play_list_recycler_view, 0).performClick();
        row(create, R.id.fragment_add_video_to_play_list_recycler_view, 1).performClick();

        create.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_tab_select_photo).performClick();
        Loopback.until(() -> create.findViewById(R.id.photo_wall) != null && ((GridView) create.findViewById(R.id.photo_wall)).getCount() == 1);
        GridView photos = create.findViewById(R.id.photo_wall);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.photo).performClick();

        create.completeView.performClick();
        create.statusDialog.setPlayListName("Morning");
        create.statusDialog.getConfirmButtonView().performClick();
        net.awaitOnMain("play control: created playlist Morning with 3 files");
        Loopback.until(create::isFinishing);
        net.awaitOnMain("play control: sent 1 playlists: Morning (3 files)");

        Loopback.until(() -> lists.playListAdapter.getItemCount() == 1);
        row(lists, R.id.fragment_box_custom_play_list_recycler_view, 0).performClick();
        net.awaitOnMain("play control: sent the files of Morning: beach, city, cat");
        Loopback.until(() -> lists.itemAdapter.getCount() == 3);
    }

    @Test
    public void addsAudioRenamesDeletesAFileThenThePlaylistAsTheBoxFollows() throws Exception {
        PlayListActivity lists = open("--playlist", "Morning|beach.mp4|cat.jpg");
        Loopback.until(() -> lists.playListAdapter.getItemCount() == 1);
        row(lists, R.id.fragment_box_custom_play_list_recycler_view, 0).performClick();
        Loopback.until(() -> lists.itemAdapter.getCount() == 2);

        shadowOf(lists).clickMenuItem(R.id.action_add_file_to_play_list_btn);
        CreatePlayListActivity add = create(lists, R.id.actionbar_tab_select_audio);
        Loopback.until(() -> ((RecyclerView) add.findViewById(R.id.fragment_add_audio_to_play_list_recycler_view)).getAdapter().getItemCount() == 1);
        row(add, R.id.fragment_add_audio_to_play_list_recycler_view, 0).performClick();
        add.completeView.performClick();
        net.awaitOnMain("play control: playlist Morning now holds 3 files: beach, cat, song");
        Loopback.until(add::isFinishing);

        row(lists, R.id.fragment_box_custom_play_list_recycler_view, 0).findViewById(R.id.iv_edit_play_list_name).performClick();
        lists.renameDialog.setPlayListName("Evening");
        lists.renameDialog.getConfirmButtonView().performClick();
        net.awaitOnMain("play control: renamed playlist Morning to Evening");
        Loopback.until(() -> "Playlist renamed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        ((DragSortListView) lists.findViewById(R.id.recyclerView_box_play_list)).removeListener.remove(0);
        net.awaitOnMain("play control: playlist Evening now holds 2 files: cat, song");
        Loopback.until(() -> lists.itemAdapter.getCount() == 2);

        row(lists, R.id.fragment_box_custom_play_list_recycler_view, 0).performLongClick();
        assertEquals(View.VISIBLE, lists.findViewById(R.id.rl_play_control_play_list_control_bar).getVisibility());
        lists.findViewById(R.id.checkbox_play_list_select_all).performClick();
        lists.findViewById(R.id.btn_play_list_select_delete).performClick();
        net.awaitOnMain("play control: deleted playlist Evening");
        net.awaitOnMain("play control: sent 0 playlists");
        Loopback.until(() -> lists.findViewById(R.id.fragment_box_custom_play_list_rl_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void overlayAsksForTheCurrentPlaylistAndItsDialogOpensIt() throws Exception {
        PlayListActivity lists = open("--playlist", "Evening|city.mp4|song.mp3", "--playing", "Evening");
        lists.findViewById(R.id.btn_create_box_custom_play_list).performClick();
        create(lists, R.id.actionbar_tab_select_video);
        Intent overlay = shadowOf(app).getNextStartedService();
        while (!overlay.getComponent().getClassName().equals(PlayControlCurrentBoxPlayListStatusService.class.getName())) {
            overlay = shadowOf(app).getNextStartedService();
        }
        ServiceController<PlayControlCurrentBoxPlayListStatusService> controller =
                Robolectric.buildService(PlayControlCurrentBoxPlayListStatusService.class, overlay).create().startCommand(0, 1);
        services.add(controller);
        PlayControlCurrentBoxPlayListStatusService service = controller.get();

        service.floatView.performClick();
        net.awaitOnMain("play control: sent the current playlist: Evening");
        Loopback.until(() -> service.dialog != null && service.dialog.isShowing());
        assertEquals("Evening", service.dialog.getTitleTextView().getText().toString());
        assertTrue(((TextView) service.dialog.findViewById(R.id.tv_play_list_status_play_file_name)).getText().toString().endsWith("city.mp4"));

        service.dialog.getConfirmButtonView().performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("Evening", ((CustomPlayListInfo) opened.getSerializableExtra("customPlayListInfoEntity")).getName());
        PlayListActivity current = start(PlayListActivity.class, opened);
        net.awaitOnMain("play control: sent the files of Evening: city, song");
        Loopback.until(() -> current.itemAdapter.getCount() == 2);
        assertEquals(0, current.itemAdapter.selectedPosition);
    }

    @Test
    public void creatingWithNoFileOrAnEmptyOrTakenNameGetsTheMessage() throws Exception {
        PlayListActivity lists = open("--playlist", "Morning|beach.mp4");
        Loopback.until(() -> lists.playListAdapter.getItemCount() == 1);
        lists.findViewById(R.id.btn_create_box_custom_play_list).performClick();
        CreatePlayListActivity create = create(lists, R.id.actionbar_tab_select_video);
        create.completeView.performClick();
        assertEquals("Choose files to create a playlist", ShadowToast.getTextOfLatestToast());

        Loopback.until(() -> ((RecyclerView) create.findViewById(R.id.fragment_add_video_to_play_list_recycler_view)).getAdapter().getItemCount() == 2);
        row(create, R.id.fragment_add_video_to_play_list_recycler_view, 0).performClick();
        create.completeView.performClick();
        create.statusDialog.getConfirmButtonView().performClick();
        assertEquals("Enter a name for the playlist", ShadowToast.getTextOfLatestToast());
        create.statusDialog.setPlayListName("Morning");
        create.statusDialog.getConfirmButtonView().performClick();
        assertEquals("The box already has a playlist of that name", ShadowToast.getTextOfLatestToast());
        assertTrue(create.statusDialog.isShowing());
    }
}
