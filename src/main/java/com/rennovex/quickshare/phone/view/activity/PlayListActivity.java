package com.rennovex.quickshare.phone.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.flatbuffers.FlatBufferBuilder;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.view.customView.dragSortListView.DragSortListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.BusEvent;
import unnamed.CastDialog;
import unnamed.CustomPlayListInfo;
import unnamed.FileInfoTable;
import unnamed.FlatBufferTable;
import unnamed.PhotoWallFragment;
import unnamed.PlayListAdapter2;
import unnamed.PlayListAdapter4;
import unnamed.PlaylistInfoList;
import unnamed.PlaylistItem;
import unnamed.PlaylistUpdateResult;
import unnamed.TransferCommandTable;

/**
 * The box's custom playlists (request 50, event 329) and the files of the chosen one (request 52,
 * event 333). A tap on a playlist chooses it; its edit icon renames it; a long press starts the
 * selection, whose bar selects all, deletes (request 56, event 330) or cancels. The create button
 * and the menu's add button open CreatePlayListActivity (extras "actionFlag" and
 * "customPlayListInfoEntity"). A file swiped off the chosen playlist's list is taken out of it, a
 * file pressed long is moved where it is dropped (both update 58 with type 2). Opened with a
 * playlist in "customPlayListInfoEntity" (the current-playlist dialog), it shows that one's files.
 * The box's answers to the create and update requests become the events the playlist screens
 * wait for: 334 becomes 335 (made) or 336 (refused), 337 becomes 338 (done) or 339 (failed) with
 * the update type.
 */
public class PlayListActivity extends BaseActivity {
    public static final byte UPDATE_RENAME = 1;
    public static final byte UPDATE_ITEMS = 2;

    public final List<CustomPlayListInfo> playLists = new ArrayList<>();
    public final List<PlaylistItem> items = new ArrayList<>();
    public CustomPlayListInfo chosen;
    public PlayListAdapter4 playListAdapter;
    public PlayListAdapter2 itemAdapter;
    public View noDataLayout;
    public View controlBar;
    public CheckBox selectAllBox;
    public CastDialog renameDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);
        setTitle(R.string.actionbar_title_box_custom_play_list_label_text);
        EventBus.getDefault().register(this);
        noDataLayout = findViewById(R.id.fragment_box_custom_play_list_rl_no_data);
        controlBar = findViewById(R.id.rl_play_control_play_list_control_bar);
        selectAllBox = findViewById(R.id.checkbox_play_list_select_all);

        RecyclerView playListView = findViewById(R.id.fragment_box_custom_play_list_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        playListView.setLayoutManager(layoutManager);
        playListAdapter = new PlayListAdapter4(this, playLists, layoutManager);
        playListAdapter.setListener(new PlayListAdapter4.ItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!playListAdapter.isEditMode()) {
                    choose(playLists.get(position));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                setEditMode(true);
            }

            @Override
            public void onItemCheck(View view, int position) {
            }

            @Override
            public void onEditClick(View view, int position) {
                rename(playLists.get(position));
            }
        });
        playListView.setAdapter(playListAdapter);

        DragSortListView itemListView = findViewById(R.id.recyclerView_box_play_list);
        itemAdapter = new PlayListAdapter2(this, items);
        itemListView.setAdapter(itemAdapter);
        itemListView.setDragEnabled(true);
        itemListView.setRemoveListener(which -> {
            List<PlaylistItem> kept = new ArrayList<>(items);
            kept.remove(which);
            sendUpdate(chosen, kept, UPDATE_ITEMS);
        });
        itemListView.setDropListener((from, to) -> {
            List<PlaylistItem> moved = new ArrayList<>(items);
            moved.add(to, moved.remove(from));
            sendUpdate(chosen, moved, UPDATE_ITEMS);
        });

        findViewById(R.id.btn_create_box_custom_play_list).setOnClickListener(v -> startActivity(
                new Intent(this, CreatePlayListActivity.class).putExtra("actionFlag", CreatePlayListActivity.ACTION_FLAG_CREATE)));
        selectAllBox.setOnClickListener(v -> {
            if (selectAllBox.isChecked()) {
                // selectAll toggles, so it is called on a cleared map to select every playlist.
                playListAdapter.clearSelection();
                playListAdapter.selectAll();
            } else {
                playListAdapter.clearSelection();
                playListAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_play_list_select_delete).setOnClickListener(v -> deleteSelected());
        findViewById(R.id.btn_play_list_select_cancel).setOnClickListener(v -> setEditMode(false));

        requestPlayLists();
        CustomPlayListInfo given = (CustomPlayListInfo) getIntent().getSerializableExtra("customPlayListInfoEntity");
        if (given != null) {
            choose(given);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_play_list_activity, menu);
        return true;
    }

    /** Files are added to the chosen playlist only, so the add item shows once one is chosen. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_add_file_to_play_list_btn).setVisible(chosen != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_file_to_play_list_btn && chosen != null) {
            startActivity(new Intent(this, CreatePlayListActivity.class)
                    .putExtra("actionFlag", CreatePlayListActivity.ACTION_FLAG_ADD_FILES)
                    .putExtra("customPlayListInfoEntity", chosen));
        }
        return super.onOptionsItemSelected(item);
    }

    private void choose(CustomPlayListInfo playList) {
        chosen = playList;
        requestItems(playList);
        invalidateOptionsMenu();
    }

    private void setEditMode(boolean editMode) {
        playListAdapter.setEditMode(editMode);
        playListAdapter.clearSelection();
        selectAllBox.setChecked(false);
        controlBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    private void rename(final CustomPlayListInfo playList) {
        renameDialog = new CastDialog(this, getString(R.string.update_play_list_name_title_label_text), CastDialog.IMAGE_PLAY_LIST_EDIT, "",
                getString(R.string.update_play_list_name_sure_button_label_text), v -> {
            String name = renameDialog.getPlayListName();
            if (name.isEmpty()) {
                Toast.makeText(this, R.string.please_input_play_list_name_label_text, Toast.LENGTH_SHORT).show();
                return;
            }
            for (CustomPlayListInfo other : playLists) {
                if (other.getName().equals(name)) {
                    Toast.makeText(this, R.string.play_list_name_used_label_text, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            playList.setName(name);
            sendUpdate(playList, new ArrayList<>(), UPDATE_RENAME);
            renameDialog.dismiss();
        }, v -> renameDialog.dismiss(), false);
        renameDialog.show();
    }

    private void deleteSelected() {
        FlatBufferBuilder builder = new FlatBufferBuilder(256);
        List<Integer> records = new ArrayList<>();
        for (int i = 0; i < playLists.size(); i++) {
            if (Boolean.TRUE.equals(playListAdapter.getSelectionMap().get(i))) {
                FileInfoTable.startFileInfo(builder);
                FileInfoTable.addId(builder, playLists.get(i).getId());
                records.add(FileInfoTable.endFileInfo(builder));
            }
        }
        if (records.isEmpty()) {
            Toast.makeText(this, R.string.please_select_delete_play_list_label_text, Toast.LENGTH_SHORT).show();
            return;
        }
        int vector = PlaylistInfoList.createItemsVector(builder, records.stream().mapToInt(Integer::intValue).toArray());
        PlaylistInfoList.startPlaylistInfoList(builder);
        PlaylistInfoList.addItems(builder, vector);
        PhotoWallFragment.send(builder, (byte) 56, PlaylistInfoList.endPlaylistInfoList(builder));
    }

    private void requestPlayLists() {
        FlatBufferBuilder builder = new FlatBufferBuilder(64);
        FlatBufferTable.startTable(builder);
        PhotoWallFragment.send(builder, (byte) 50, FlatBufferTable.endTable(builder));
    }

    private void requestItems(CustomPlayListInfo playList) {
        FlatBufferBuilder builder = new FlatBufferBuilder(128);
        FileInfoTable.startFileInfo(builder);
        FileInfoTable.addId(builder, playList.getId());
        int record = FileInfoTable.endFileInfo(builder);
        TransferCommandTable.startTransferCommand(builder);
        TransferCommandTable.addFileInfo(builder, record);
        PhotoWallFragment.send(builder, (byte) 52, TransferCommandTable.endTransferCommand(builder));
    }

    private void sendUpdate(CustomPlayListInfo playList, List<PlaylistItem> files, byte updateType) {
        try {
            CreatePlayListActivity.sendPlayListUpdate(playList, files, updateType);
        } catch (IOException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new BusEvent(339, updateType));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            case 329:
                playLists.clear();
                playLists.addAll((List<CustomPlayListInfo>) event.getData());
                playListAdapter.setItems(playLists);
                playListAdapter.notifyDataSetChanged();
                noDataLayout.setVisibility(playLists.isEmpty() ? View.VISIBLE : View.GONE);
                // The chosen playlist is taken anew from the box's list (its name may have
                // changed), or dropped when the box no longer has it.
                CustomPlayListInfo before = chosen;
                chosen = null;
                for (CustomPlayListInfo playList : playLists) {
                    if (before != null && playList.getId() == before.getId()) {
                        chosen = playList;
                    }
                }
                if (chosen == null) {
                    items.clear();
                    itemAdapter.notifyDataSetChanged();
                }
                invalidateOptionsMenu();
                break;
            case 333:
                items.clear();
                items.addAll((List<PlaylistItem>) event.getData());
                // The play flag marks the file the box plays, while it plays this playlist.
                int playing = -1;
                for (int i = 0; i < items.size(); i++) {
                    if (chosen != null && chosen.getPlayState() == 0 && Objects.equals(items.get(i).getPath(), chosen.getCurrentFilePath())) {
                        playing = i;
                    }
                }
                itemAdapter.setSelectedPosition(playing);
                itemAdapter.notifyDataSetChanged();
                break;
            case 330:
                if ((Byte) event.getData() == 0) {
                    setEditMode(false);
                } else {
                    Toast.makeText(this, R.string.delete_play_list_failed_label_text, Toast.LENGTH_SHORT).show();
                }
                requestPlayLists();
                break;
            case 334:
                EventBus.getDefault().post(new BusEvent((Byte) event.getData() == 0 ? 335 : 336));
                break;
            case 335:
                requestPlayLists();
                break;
            case 337:
                PlaylistUpdateResult result = (PlaylistUpdateResult) event.getData();
                EventBus.getDefault().post(new BusEvent(result.getSecond() == 0 ? 338 : 339, result.getFirst()));
                break;
            case 338:
            case 339:
                if ((Byte) event.getData() == UPDATE_RENAME) {
                    Toast.makeText(this, event.getCode() == 338 ? R.string.update_play_list_name_success_label_text
                            : R.string.update_play_list_name_failed_label_text, Toast.LENGTH_SHORT).show();
                }
                requestPlayLists();
                if (chosen != null) {
                    requestItems(chosen);
                }
                break;
            case 200:
            case 206:
                finish();
                break;
            default:
                break;
        }
    }
}
