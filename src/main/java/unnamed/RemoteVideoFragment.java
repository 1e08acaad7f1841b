/*
 * Shows the remote device's video list as a two-column grid, plays an item by streaming it over
 * HTTP from the connected device, and runs a multi-select edit mode for deleting, uploading,
 * filing and queueing items. Items come from the shared DisplayApplication.channelList, are copied
 * into fileList, and reach the adapter through a Handler message that either builds the adapter or
 * pushes fresh data into it. Commands from other screens arrive as BusEvent codes on the main
 * thread, and the fragment answers with further BusEvents or with FlatBuffers frames sent through
 * FunctionActivity.nettyClient. Each outgoing frame is prefixed with its 4-byte big-endian length.
 * State such as editMode, selectedFiles, selectedEntries and pendingFileInfo lives across events,
 * so some codes depend on earlier ones: 401 acts on what 501 selected, and 341 sends the info
 * stored by 543.
 */
package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;
import com.rennovex.quickshare.phone.view.activity.UploadFileActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class RemoteVideoFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the single instance that getInstance hands out; it is set on the first call and never
     * reset in the code shown.
     */
    public static RemoteVideoFragment instance = null;
    public View rootView;
    public RelativeLayout noDataLayout;
    public Button uploadButton;
    public Context context;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public VideoAdapter adapter = null;
    /**
     * Working copy of the shared channel list that the adapter shows; adapter positions and
     * selection-map keys are indexes into this list.
     */
    public List<VideoItem2> fileList = new ArrayList<>();
    /**
     * True while the grid is in multi-select mode. Item clicks then change selection instead of
     * starting playback, and Back leaves the mode instead of finishing the activity.
     */
    public boolean editMode = false;

    /**
     * Items marked for deletion or upload. Case 501 fills it from the adapter's selection map, and
     * case 401 later removes these items from both lists.
     */
    public List<VideoItem2> selectedFiles = new ArrayList<>();
    /**
     * PlaylistItem copies of the selected videos, built by cases 543 and 546. Both cases append
     * without clearing first, so the list is emptied only by cases 539 and 338.
     */
    public List<PlaylistItem> selectedEntries = new ArrayList<>();
    /**
     * After loadFiles or reloadFiles this refers to DisplayApplication.channelList itself, not to
     * a copy.
     */
    public ArrayList<VideoItem2> sharedFiles;
    /**
     * File info received with event 543; case 341 later reuses it to build the play request.
     */
    public CustomPlayListInfo pendingFileInfo;

    /**
     * One player shared by every playback dialog. It is built in onCreateView, and onDestroyView
     * releases it and sets it to null, which is why several callers check for null first.
     */
    public ExoPlayer player;
    /**
     * Loading overlay shown while a delete request is pending; replies 401, 402, 321 and an upload
     * IOException dismiss it.
     */
    public Dialog loadingDialog;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the adapter is missing, initAdapter hands it fileList directly, and the
            // visibility switch below is skipped because loadFiles has already set it.
            if (null == adapter) {
                initAdapter();
            } else {
                if (fileList.isEmpty()) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                adapter.setData(fileList);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Attached to rootView in onCreateView, so it only sees keys while that view has focus. It
     * handles Back on key-down only; every other key, and the Back key-up, returns false and
     * passes on.
     */
    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (editMode) {
                            // 当退出键按下时，如果是编辑模式则关闭编辑模式
                            adapter.setEditMode(false);
                            selectedFiles.clear();
                            handler.sendEmptyMessage(0);
                            EventBus.getDefault().post(new BusEvent(511));
                            // editMode is true in this branch, so the toggle always sets it to
                            // false.
                            editMode = !editMode;
                        } else {
                            // Outside edit mode, Back closes the whole hosting activity, not just
                            // this fragment.
                            getActivity().finish();
                        }

                        // Back is consumed in both branches, so the activity's default Back
                        // handling never runs for it.
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Lazy singleton: the first call creates the fragment and every later call returns that same
     * object.
     */
    public static RemoteVideoFragment getInstance() {
        if (instance == null) {
            instance = new RemoteVideoFragment();
        }
        return instance;
    }

    private void loadFiles() {
        sharedFiles = new ArrayList<>();
        // This cast replaces the list created on the line above with the shared list itself.
        // Changes to channelList are therefore visible through sharedFiles, while fileList below
        // holds its own references.
        sharedFiles = (ArrayList) DisplayApplication.channelList;
        // The list is cleared first, as in reloadFiles, so a resume without a stop does not
        // append the same items again.
        fileList.clear();
        fileList.addAll(sharedFiles);
        if (fileList.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A refresh message is queued only when there is something to show. When loadFiles is
            // called from onResume, initAdapter runs before the message is handled, so the handler
            // takes its update branch.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Same steps as loadFiles. Event 306 uses this method to pull the shared channel list in again
     * after it changes.
     */
    private void reloadFiles() {
        sharedFiles = new ArrayList<>();
        sharedFiles = (ArrayList) DisplayApplication.channelList;

        fileList.clear();
        fileList.addAll(sharedFiles);

        if (fileList.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(0);
        }

    }

    private void initAdapter() {
        // Grid of two columns; the span lookup below decides which items take both.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int index) {
                // Every third position takes the full width. For example, index 2 gives (2+1)%3 ==
                // 0, so span 2, while indexes 0 and 1 take one column each; the pattern repeats at
                // 5, 8 and so on.
                if ((index + 1) % 3 == 0) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // A new adapter and listener are built on each call, and onResume calls this every time
        // the fragment resumes.
        adapter = new VideoAdapter(getActivity(), fileList, layoutManager);
        adapter.setListener(new VideoAdapter.VideoAdapterListener() {
            @Override
            public void onItemClick(View v, int position) {
                // In edit mode a click only toggles selection, which the adapter handles, and this
                // code reports the result. 602 carries true if at least one item is selected, and
                // 604 carries true if at least one is not. For example, with selections {0:false,
                // 1:true, 2:false}, the first loop posts 602 true at i=1, and the second loop
                // posts 604 true at i=0.
                if (editMode) {
                    HashMap<Integer, Boolean> map = adapter.getSelectedMap();
                    // 遍历map，如果有一个选中则发送消息
                    for (int i = 0; i < fileList.size(); i++) {
                        if (map.get(i)) {
                            EventBus.getDefault().post(new BusEvent(602, true));
                            break;
                        }
                        // This is reached only when no index broke out of the loop, so every item
                        // was unselected and false is posted on the last pass.
                        if (i == fileList.size() - 1) {
                            EventBus.getDefault().post(new BusEvent(602, false));
                        }
                    }
                    // An empty list never enters the loop, so this posts the false result that the
                    // loop could not.
                    if (fileList.isEmpty()) {
                        EventBus.getDefault().post(new BusEvent(602, false));
                    }

                    adapter.getSelectedMap();
                    // Mirror of the first loop. It posts 604 true as soon as one unselected item
                    // is found, and false on the last index if every item is selected.
                    for (int i = 0; i < fileList.size(); i++) {
                        if (!map.get(i)) {
                            EventBus.getDefault().post(new BusEvent(604, true));
                            break;
                        }
                        if (i == fileList.size() - 1) {
                            EventBus.getDefault().post(new BusEvent(604, false));
                        }
                    }
                    if (fileList.isEmpty()) {
                        EventBus.getDefault().post(new BusEvent(604, false));
                    }

                } else {
                    // Outside edit mode a click opens a full-screen player dialog for that item.
                    // The same steps are repeated in onItemPlay.
                    Dialog dialog = new Dialog(context, R.style.DialogMediaPlayerStyle );
                    View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_player, null);
                    PlayerView simpleExoPlayerView = view.findViewById(R.id.simpleExoPlayerView);
                    simpleExoPlayerView.setPlayer(player);
                    DefaultDataSourceFactory httpDataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "QuickShare"), null);
                    MediaSource mediaSource = new ProgressiveMediaSource.Factory(httpDataSourceFactory).createMediaSource(MediaItem.fromUri(
                            Uri.parse("http://" + DisplayApplication.connectedDeviceName + ":1995" + "/Video/" + Uri.encode(fileList.get(position).getName()) + "." + FileUtils.getExtension(fileList.get(position).getPath()))));

                    // Preparing the shared player replaces whatever source it played before, so
                    // only the most recently opened dialog's video plays.
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);

                    dialog.setContentView(view);
                    dialog.setCanceledOnTouchOutside(true);
                    // Touching outside the dialog cancels it, and this stops playback so audio
                    // does not continue after the dialog closes.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            if (player != null) {
                                player.stop();
                            }
                        }
                    });
                    dialog.setCancelable(true);
                    // Back is handled here because dismiss() does not fire the cancel listener, so
                    // playback has to be stopped explicitly before dismissing. Returning true
                    // stops the Back key from also reaching the fragment's keyListener.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    player.stop();
                                    dialog.dismiss();
                                    return true;
                            }
                            return false;
                        }
                    });
                    dialog.show();
                }

            }

            @Override
            public void onItemLongClick(View v, int position) throws IOException {
                if (editMode) {
                    adapter.setEditMode(false);
                    selectedFiles.clear();
                    handler.sendEmptyMessage(0);
                    EventBus.getDefault().post(new BusEvent(511));
                } else {
                    adapter.setEditMode(true);
                    selectedFiles.clear();
                    handler.sendEmptyMessage(0);
                    EventBus.getDefault().post(new BusEvent(510));
                }
                editMode = !editMode;
            }

            @Override
            public void onItemCheck(View v, int position) {
                if (editMode) {
                    HashMap<Integer, Boolean> map = adapter.getSelectedMap();
// 遍历map，如果有一个选中则发送消息
                    for (int i = 0; i < fileList.size(); i++) {
                        if (map.get(i)) {
                            EventBus.getDefault().post(new BusEvent(602, true));
                            break;
                        }
                        if (i == fileList.size() - 1) {
                            EventBus.getDefault().post(new BusEvent(602, false));
                        }
                    }
                    if (fileList.isEmpty()) {
                        EventBus.getDefault().post(new BusEvent(602, false));
                    }

                    adapter.getSelectedMap();
                    for (int i = 0; i < fileList.size(); i++) {
                        if (!map.get(i)) {
                            EventBus.getDefault().post(new BusEvent(604, true));
                            break;
                        }
                        if (i == fileList.size() - 1) {
                            EventBus.getDefault().post(new BusEvent(604, false));
                        }
                    }
                    if (fileList.isEmpty()) {
                        EventBus.getDefault().post(new BusEvent(604, false));
                    }
                }

            }

            @Override
            public void onItemPlay(View v, int position) {
                Dialog dialog = new Dialog(context, R.style.DialogMediaPlayerStyle );
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_player, null);
                PlayerView simpleExoPlayerView = view.findViewById(R.id.simpleExoPlayerView);
                simpleExoPlayerView.setPlayer(player);
                DefaultDataSourceFactory httpDataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "QuickShare"), null);
                MediaSource mediaSource = new ProgressiveMediaSource.Factory(httpDataSourceFactory).createMediaSource(MediaItem.fromUri(
                        Uri.parse("http://" + DisplayApplication.connectedDeviceName + ":1995" + "/Video/" + Uri.encode(fileList.get(position).getName()) + "." + FileUtils.getExtension(fileList.get(position).getPath()))));

                player.prepare(mediaSource);
                player.setPlayWhenReady(true);

                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (player != null) {
                            player.stop();
                        }
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                player.stop();
                                dialog.dismiss();
                                return true;
                        }
                        return false;
                    }
                });
                dialog.show();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * When no adapter exists yet, this builds one without the listener that initAdapter attaches;
     * otherwise it only tells the existing adapter to redraw.
     */
    private void refreshAdapter() {
        if (null == adapter) {
            adapter = new VideoAdapter(getActivity(), fileList, layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_remote_file_video, container, false);

        // EventBus.getDefault().register(this) here is paired with EventBus.getDefault().unregister(this) in S0.
        EventBus.getDefault().register(this);

        recyclerView = rootView.findViewById(R.id.fragment_remote_file_video_recycler_view);
        noDataLayout = rootView.findViewById(R.id.fragment_remote_file_video_rl_no_data);

        uploadButton = rootView.findViewById(R.id.btn_upload_file);
        uploadButton.setOnClickListener(this);
        // Built once per view. The dialogs attach it to their PlayerView, and onDestroyView
        // releases it.
        player =
                new ExoPlayer.Builder(getActivity()).build();

        // 设置可获得焦点
        rootView.setFocusable(true);
        // The key listener set just below only receives events while rootView holds focus, so
        // focus in touch mode is needed as well as plain focusability.
        rootView.setFocusableInTouchMode(true);
        // 请求获得焦点
        rootView.requestFocus();
        // 设置监听键盘事件
        rootView.setOnKeyListener(keyListener);

        // Built once and reused. The transparent window background lets only the layout's own
        // content show.
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView textView = loadingDialog.findViewById(R.id.tv_loading_msg);
        // The loading text is fixed to the delete message because the dialog is only shown by case
        // 501.
        textView.setText(R.string.dialog_delete_content_label_text);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.stop();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFiles();
        initAdapter();
        // 刷新列表
        sendRefreshRequest();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        fileList.clear();
        if (editMode) {
            adapter.setEditMode(false);
            selectedFiles.clear();
            handler.sendEmptyMessage(0);
            EventBus.getDefault().post(new BusEvent(511));
            editMode = !editMode;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_upload_file) {
            // 转到上传文件的Activity
            Intent intent = new Intent(getActivity(), UploadFileActivity.class);
            startActivity(intent);
        }
    }

    /********************** Event Bus ************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent busEvent) {
        // Runs on the main thread because of ThreadMode.MAIN, so the views and adapter can be
        // touched directly in every case.
        switch (busEvent.getCode()) {
            case 306:
                // The shared channel list has changed elsewhere, so fileList is rebuilt from it.
                reloadFiles();
                break;

            case 335:
                // Answers by posting 539, which this same method also handles and which leaves
                // edit mode.
                EventBus.getDefault().post(new BusEvent(539));
                break;

            case 320:
                // 请求上传文件
                try {
                    // Sends whatever selectedFiles currently holds. On IOException only the
                    // loading dialog is dismissed, and editMode is set to false below either way.
                    sendUploadRequest(selectedFiles);
                } catch (IOException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                }

                editMode = false;
                break;

            case 501:
                selectedFiles.clear();
                // The selection map is keyed by index into fileList, so the loop below maps
                // selected positions back to VideoItem2 objects.
                HashMap<Integer, Boolean> deleteFilemap = adapter.getSelectedMap();
                for (int i = 0; i < fileList.size(); i++) {
                    if (deleteFilemap.get(i)) {
                        selectedFiles.add(fileList.get(i));
                    }
                }
                if (selectedFiles.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.please_select_delete_file_label_text, Toast.LENGTH_SHORT).show();
                } else {

                    DisplayApplication.eventDispatcher.refresh();

                    // The dispatcher is refreshed first, so the free-space figure read next is
                    // current.
                    long bytesAvailable = DisplayApplication.eventDispatcher.getAvailableSize();

                    // Below 100 * 1024 * 1024 = 104,857,600 bytes of free space, the request stops
                    // here; return leaves the whole method, not just the switch.
                    if (bytesAvailable < 100 * 1024 * 1024) {
                        Toast.makeText(DisplayApplication.appContext, getString(R.string.box_storage_size_too_small_label_text), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Sums the sizes of the selected files and refuses when the total exceeds free
                    // space. For example, 120 MiB + 90 MiB = 210 MiB against 200 MiB available
                    // shows the toast and sends nothing.
                    long taskFileSize = 0;
                    for (int i = 0; i < selectedFiles.size(); i++) {
                        taskFileSize += selectedFiles.get(i).getSize();
                    }
                    if (taskFileSize > bytesAvailable) {
                        Toast.makeText(DisplayApplication.appContext, getString(R.string.delete_files_too_big_label_text), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // selectedFiles is kept after sending, because case 401 needs it to know which
                    // items to remove when the remote side confirms.
                    sendDeleteFiles();
                    loadingDialog.show();
                }

                break;

            case 401:
                // 删除完成
                for (int j = 0; j < selectedFiles.size(); j++) {
                    // contains and remove go by equals. The shared
                    // DisplayApplication.channelList loses the same items, so a later
                    // reloadFiles does not bring them back.
                    if (fileList.contains(selectedFiles.get(j))) {
                        // Removal happens from both lists because fileList holds separate
                        // references; dropping an item from only one would bring it back on the
                        // next reload.
                        fileList.remove(selectedFiles.get(j));
                        DisplayApplication.channelList.remove(selectedFiles.get(j));
                    }
                }
                selectedFiles.clear();
                // The grid is redrawn before 539 is posted, and 539 then clears edit mode and
                // selections again.
                handler.sendEmptyMessage(0);
                loadingDialog.dismiss();

                EventBus.getDefault().post(new BusEvent(539));
                break;

            case 321:
                Toast.makeText(getActivity(), R.string.server_playing_file_label_text, Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();

                break;

            case 503:
                // After selecting everything, only 602 is reported; 604 is not re-evaluated in
                // this case.
                adapter.selectAll();
                HashMap<Integer, Boolean> map = adapter.getSelectedMap();
                // 遍历map，如果有一个选中则发送消息
                for (int i = 0; i < fileList.size(); i++) {
                    if (map.get(i)) {
                        EventBus.getDefault().post(new BusEvent(602, true));
                        break;
                    }
                    if (i == fileList.size() - 1) {
                        EventBus.getDefault().post(new BusEvent(602, false));
                    }
                }
                if (fileList.isEmpty()) {
                    EventBus.getDefault().post(new BusEvent(602, false));
                }
                break;

            case 502:
                // Only the adapter's selection is cleared; no 602 or 604 report follows.
                adapter.deselectAll();
                break;

            case 402:
                // The shared list is cleared and a fresh list is requested from the remote device,
                // which later arrives as event 306 and refills it.
                DisplayApplication.channelList.clear();
                sendRefreshRequest();
                selectedFiles.clear();
                handler.sendEmptyMessage(0);
                loadingDialog.dismiss();
                break;

            case 543:
                // Stored so that case 341 can build its play request from the same file info.
                pendingFileInfo = (CustomPlayListInfo) busEvent.getData();

                // Each selected VideoItem2 is copied field by field into a PlaylistItem and
                // appended to selectedEntries.
                HashMap<Integer, Boolean> stringBooleanHashMap = adapter.getSelectedMap();

                for (int i = 0; i < fileList.size(); i++) {
                    if (stringBooleanHashMap.get(i)) {
                        PlaylistItem localFileInfoFolder = new PlaylistItem();
                        localFileInfoFolder.setSubIndex(fileList.get(i).getSubIndex());
                        localFileInfoFolder.setMediaType(fileList.get(i).getMediaType());
                        localFileInfoFolder.setName(fileList.get(i).getName());
                        localFileInfoFolder.setMediaId(fileList.get(i).getMediaId());
                        localFileInfoFolder.setPath(fileList.get(i).getPath());
                        localFileInfoFolder.setPlaylist(fileList.get(i).getPlaylist());
                        localFileInfoFolder.setTimestamp(fileList.get(i).getTimestamp());
                        localFileInfoFolder.setSize(fileList.get(i).getSize());
                        localFileInfoFolder.setDuration(fileList.get(i).getDuration());
                        localFileInfoFolder.setPageKey(fileList.get(i).getPageKey());
                        selectedEntries.add(localFileInfoFolder);
                    }
                }

                // selectedEntries is tested after appending, so entries left from an earlier 543
                // or 546 count as a selection too.
                if (selectedEntries.isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.please_select_file_add_label_text), Toast.LENGTH_SHORT).show();
                } else {
                    sendFileInfoUpdate(pendingFileInfo);
                }
                break;

            case 546:
                // For this code the event data is the target folder name, not a file info object.
                String folderName = (String) busEvent.getData();

                HashMap<Integer, Boolean> stringBooleanHashMap1 = adapter.getSelectedMap();

                for (int i = 0; i < fileList.size(); i++) {
                    if (stringBooleanHashMap1.get(i)) {
                        PlaylistItem localFileInfoFolder = new PlaylistItem();
                        localFileInfoFolder.setSubIndex(fileList.get(i).getSubIndex());
                        localFileInfoFolder.setMediaType(fileList.get(i).getMediaType());
                        localFileInfoFolder.setName(fileList.get(i).getName());
                        localFileInfoFolder.setMediaId(fileList.get(i).getMediaId());
                        localFileInfoFolder.setPath(fileList.get(i).getPath());
                        localFileInfoFolder.setPlaylist(fileList.get(i).getPlaylist());
                        localFileInfoFolder.setTimestamp(fileList.get(i).getTimestamp());
                        localFileInfoFolder.setSize(fileList.get(i).getSize());
                        localFileInfoFolder.setDuration(fileList.get(i).getDuration());
                        localFileInfoFolder.setPageKey(fileList.get(i).getPageKey());
                        selectedEntries.add(localFileInfoFolder);
                    }
                }

                if (selectedEntries.isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.please_select_file_add_label_text), Toast.LENGTH_SHORT).show();
                } else {
                    // Sends the folder name with every entry currently in selectedEntries.
                    sendSelectedFiles(folderName, selectedEntries);
                }
                break;

            case 539:
                // Leaves edit mode and drops both selection lists; 511 is posted so other screens
                // leave their edit state too.
                adapter.setEditMode(false);
                selectedFiles.clear();
                selectedEntries.clear();

                handler.sendEmptyMessage(0);
                EventBus.getDefault().post(new BusEvent(511));
                editMode = false;
                break;

            case 341:
                // Each selected entry not already present is added, with contains going by equals.
                for (int j = 0; j < selectedEntries.size(); j++) {
                    // Entries already in the shared task list are skipped, so repeating 341 does
                    // not add duplicates.
                    if (!DisplayApplication.taskList.contains(selectedEntries.get(j)))
                        DisplayApplication.taskList.add(selectedEntries.get(j));
                }
                try {
                    // Uses pendingFileInfo from the last 543 event together with the whole shared
                    // task list, with play mode 4.
                    sendPlayRequest(pendingFileInfo, DisplayApplication.taskList,
                            (byte) 4);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case 338:
                // The data is cast to Byte and unboxed. Only the value 4, the same value 341 sends
                // as play mode, clears edit state, selectedEntries and the shared task list.
                byte state = (Byte) busEvent.getData();
                if (state == 4) {
                    editMode = false;
                    selectedEntries.clear();
                    DisplayApplication.taskList.clear();
                    handler.sendEmptyMessage(0);
                }
                break;
        }
    }

    /**
     * Returns a new array holding arr1 followed by arr2. For example, {1,2} and {3} give {1,2,3}.
     */
    private static byte[] concatBytes(byte[] arr1, byte[] arr2) {
        byte[] result = new byte[arr1.length + arr2.length];
        System.arraycopy(arr1, 0, result, 0, arr1.length);
        System.arraycopy(arr2, 0, result, arr1.length, arr2.length);
        return result;
    }

    /**
     * ByteBuffer writes in big-endian order, so a data length of 300 becomes {0x00, 0x00, 0x01,
     * 0x2C} when lengthBytes is 4. A lengthBytes below 4 cannot hold the int and makes putInt
     * throw; a larger one leaves trailing zero bytes.
     */
    private static byte[] packLengthPrefix(int lengthBytes, int dataLength) {
        return ByteBuffer.allocate(lengthBytes).putInt(dataLength).array();
    }

    /**
     * All send methods in this class share one layout. They build the payload table, then wrap it
     * in a frame carrying DisplayApplication.deviceUuid, flags 0 and a type byte. They send a 4-byte
     * length followed by the frame bytes. Only the payload and the type byte differ between them;
     * it is 6 here.
     */
    private void sendDeleteFiles() {

        // The initial 1024 bytes is only a starting capacity, and the builder grows as data is
        // added.
        FlatBufferBuilder frameWriter = new FlatBufferBuilder(1024);

        // The payload is a single client-info table with type 1.
        ClientInfoTable.startClientInfo(frameWriter);
        ClientInfoTable.addType(frameWriter, (byte) 1);
        int clientInfoBuffer = ClientInfoTable.endClientInfo(frameWriter);
        frameWriter.finish(clientInfoBuffer);

        int SourceId = frameWriter.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(frameWriter);
        FrameCodec.addSource(frameWriter, SourceId);
        FrameCodec.addFlags(frameWriter, (byte) 0);
        FrameCodec.addType(frameWriter, (byte) 6);
        FrameCodec.addPayload(frameWriter, clientInfoBuffer);
        frameWriter.finish(FrameCodec.endFrame(frameWriter));

        // sizedByteArray copies everything built so far. The frame was finished last, so it is the
        // root that a reader finds first.
        byte[] protobufData = frameWriter.sizedByteArray();

// 创建一个缓冲区来存储数据
        byte[] buffer = packLengthPrefix(4, protobufData.length);
        buffer = concatBytes(buffer, protobufData);

// 发送数据
        FunctionActivity.nettyClient.send(buffer);
    }

    /**
     * Sends the id, name and size of the given file info, wrapped in a transfer-command table, as
     * frame type 64.
     */
    private void sendFileInfoUpdate(CustomPlayListInfo pendingFileInfo) {

        FlatBufferBuilder frameWriter = new FlatBufferBuilder(1024);

        int folderId = pendingFileInfo.getId();
        int nameBufferHandle = frameWriter.createString(pendingFileInfo.getName());
        long sizeInBytes = pendingFileInfo.getSize();

        FileInfoTable.startFileInfo(frameWriter);
        FileInfoTable.addId(frameWriter, folderId);
        FileInfoTable.addName(frameWriter, nameBufferHandle);
        FileInfoTable.addSize(frameWriter, sizeInBytes);
        int fileInfoBufferHandle = FileInfoTable.endFileInfo(frameWriter);
        frameWriter.finish(fileInfoBufferHandle);

        // The file-info table is finished before the transfer-command table starts, because
        // FlatBuffers does not allow one table to be built while another is open.
        TransferCommandTable.startTransferCommand(frameWriter);
        TransferCommandTable.addFileInfo(frameWriter, fileInfoBufferHandle);
        int transferRequestBuffer = TransferCommandTable.endTransferCommand(frameWriter);
        frameWriter.finish(transferRequestBuffer);

        int SourceId = frameWriter.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(frameWriter);
        FrameCodec.addSource(frameWriter, SourceId);
        FrameCodec.addFlags(frameWriter, (byte) 0);
        FrameCodec.addType(frameWriter, (byte) 64);
        FrameCodec.addPayload(frameWriter, transferRequestBuffer);
        frameWriter.finish(FrameCodec.endFrame(frameWriter));

        byte[] protobufData = frameWriter.sizedByteArray();

// 创建一个缓冲区来存储数据
        byte[] buffer = packLengthPrefix(4, protobufData.length);
        buffer = concatBytes(buffer, protobufData);

// 发送数据
        FunctionActivity.nettyClient.send(buffer);
    }

    /**
     * Sends a folder name with a vector of play items as frame type 54. The list is copied first,
     * so the loop iterates a snapshot of the caller's list.
     */
    private void sendSelectedFiles(String folderName, List<PlaylistItem> entryList) {

        List<PlaylistItem> itemList = new ArrayList<>();
        itemList.addAll(entryList);
        FlatBufferBuilder frameWriter = new FlatBufferBuilder(1024);

        int folderNameBufferHandle = frameWriter.createString(folderName);

        int[] entryBufferHandles = new int[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            // All strings for an item are created before startPlayItem, because FlatBuffers cannot
            // create strings or vectors while a table is open.
            int titleBufferHandle = frameWriter.createString(itemList.get(i).getPath());
            byte mediaType = itemList.get(i).getMediaType();
            long mediaDataId = itemList.get(i).getMediaId();
            int mediaDataSubIndex = itemList.get(i).getSubIndex();
            int relativeFilePathHandle = frameWriter.createString(itemList.get(i).getName());
            long sizeInBytes = itemList.get(i).getSize();
            long durationInSeconds = itemList.get(i).getDuration();
            // The handle names are crossed: playlistHandle holds the page key and pageKeyHandle
            // holds the playlist. Each still reaches the field whose getter produced it, since
            // addPageKey takes playlistHandle and addPlaylist takes pageKeyHandle.
            int playlistHandle = frameWriter.createString(itemList.get(i).getPageKey());
            long syncTimestamp = itemList.get(i).getTimestamp();
            int pageKeyHandle = frameWriter.createString(itemList.get(i).getPlaylist());

            PlayItemTable.startPlayItem(frameWriter);
            PlayItemTable.addPath(frameWriter, titleBufferHandle);
            PlayItemTable.addMediaType(frameWriter, mediaType);
            PlayItemTable.addMediaId(frameWriter, mediaDataId);
            PlayItemTable.addSubIndex(frameWriter, mediaDataSubIndex);
            PlayItemTable.addName(frameWriter, relativeFilePathHandle);
            PlayItemTable.addSize(frameWriter, sizeInBytes);
            PlayItemTable.addDuration(frameWriter, durationInSeconds);
            PlayItemTable.addPageKey(frameWriter, playlistHandle);
            PlayItemTable.addTimestamp(frameWriter, syncTimestamp);
            PlayItemTable.addPlaylist(frameWriter, pageKeyHandle);

            int playEntryBuffer = PlayItemTable.endPlayItem(frameWriter);
            frameWriter.finish(playEntryBuffer);
            entryBufferHandles[i] = playEntryBuffer;
        }
        // The vector keeps the order of entryList, so the receiver sees items in selection order.
        int entryListBuffer = FileListTable.createItemsVector(frameWriter, entryBufferHandles);

        FileListTable.startFileList(frameWriter);
        FileListTable.addFolderName(frameWriter, folderNameBufferHandle);
        FileListTable.addItems(frameWriter, entryListBuffer);
        int fileListReqBufferHandle = FileListTable.endFileList(frameWriter);
        frameWriter.finish(fileListReqBufferHandle);

        int SourceId = frameWriter.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(frameWriter);
        FrameCodec.addSource(frameWriter, SourceId);
        FrameCodec.addFlags(frameWriter, (byte) 0);
        FrameCodec.addType(frameWriter, (byte) 54);
        FrameCodec.addPayload(frameWriter, fileListReqBufferHandle);
        frameWriter.finish(FrameCodec.endFrame(frameWriter));

        byte[] frameUpdateMessageBytes = frameWriter.sizedByteArray();
// 创建一个缓冲区来存储数据
        byte[] buffer = packLengthPrefix(4, frameUpdateMessageBytes.length);
        buffer = concatBytes(buffer, frameUpdateMessageBytes);

// 发送数据
        FunctionActivity.nettyClient.send(buffer);
    }

    /**
     * Sends each given VideoItem2, including its image bytes, inside a playlist table as frame
     * type 22. An empty list gives an empty entries vector.
     */
    private void sendUploadRequest(List<VideoItem2> entryList) throws IOException {
        List<VideoItem2> entries = new ArrayList<>();
        entries.addAll(entryList);
        FlatBufferBuilder frameWriter = new FlatBufferBuilder(1024);
        int[] entryListBufferHandles = new int[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            int titleBufferHandle = frameWriter.createString(entries.get(i).getName());
            byte mediaType = entries.get(i).getMediaType();
            int relativeFilePathHandle = frameWriter.createString(entries.get(i).getPath());
            long sizeInBytes = entries.get(i).getSize();
            int playlistHandle = frameWriter.createString(entries.get(i).getPlaylist());
            int pageKeyHandle = frameWriter.createString(entries.get(i).getPageKey());
            long syncTimestamp = entries.get(i).getTimestamp();
            long durationInSeconds = entries.get(i).getDuration();
            long mediaDataId = entries.get(i).getMediaId();
            int mediaDataSubIndex = entries.get(i).getSubIndex();

            // The image byte vector is created before startEntry for the same reason as the
            // strings: no nested object can be built while the entry table is open.
            int imageHandle = EntryTable.createImageVector(frameWriter, entries.get(i).getImage());
            EntryTable.startEntry(frameWriter);
            EntryTable.addName(frameWriter, titleBufferHandle);
            EntryTable.addMediaType(frameWriter, mediaType);
            EntryTable.addPath(frameWriter, relativeFilePathHandle);
            EntryTable.addSize(frameWriter, sizeInBytes);
            EntryTable.addPlaylist(frameWriter, playlistHandle);
            EntryTable.addPageKey(frameWriter, pageKeyHandle);
            EntryTable.addTimestamp(frameWriter, syncTimestamp);
            EntryTable.addDuration(frameWriter, durationInSeconds);
            EntryTable.addTimestamp(frameWriter, syncTimestamp);
            EntryTable.addMediaId(frameWriter, mediaDataId);
            EntryTable.addSubIndex(frameWriter, mediaDataSubIndex);
            EntryTable.addImage(frameWriter, imageHandle);
            int entryBufferHandle = EntryTable.endEntry(frameWriter);
            frameWriter.finish(entryBufferHandle);
            entryListBufferHandles[i] = entryBufferHandle;
        }
        // The entry handles go into one vector in list order, and the playlist table then points
        // at it.
        int entryListBufferHandle = PlaylistTable.createEntriesVector(frameWriter, entryListBufferHandles);
        PlaylistTable.startList(frameWriter);
        PlaylistTable.addEntries(frameWriter, entryListBufferHandle);
        int mediaRequestBufferHandle = PlaylistTable.endList(frameWriter);
        frameWriter.finish(mediaRequestBufferHandle);

        int SourceId = frameWriter.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(frameWriter);
        FrameCodec.addSource(frameWriter, SourceId);
        FrameCodec.addFlags(frameWriter, (byte) 0);
        FrameCodec.addType(frameWriter, (byte) 22);
        FrameCodec.addPayload(frameWriter, mediaRequestBufferHandle);
        frameWriter.finish(FrameCodec.endFrame(frameWriter));

        byte[] protobufData = frameWriter.sizedByteArray();

// 创建一个缓冲区来存储数据
        byte[] buffer = packLengthPrefix(4, protobufData.length);
        buffer = concatBytes(buffer, protobufData);
// 发送数据
        FunctionActivity.nettyClient.send(buffer);
    }

    /**
     * Asks the remote device for its list. The request carries media type 0, offset 0 and count 0,
     * wrapped as frame type 16.
     */
    private void sendRefreshRequest() {
        FlatBufferBuilder frameSession = new FlatBufferBuilder(1024);

// 设置字段值
        AudioListRequest.startRequest(frameSession);
        // All three request fields are fixed, so every call sends the same request bytes apart
        // from the device uuid.
        AudioListRequest.addMediaType(frameSession, (byte) 0);
        AudioListRequest.addOffset(frameSession, 0);
        AudioListRequest.addCount(frameSession, 0);

// 获取对象在缓冲区中的位置
        int requestBuffer = AudioListRequest.endRequest(frameSession);
        frameSession.finish(requestBuffer);

        int SourceId = frameSession.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(frameSession);
        FrameCodec.addSource(frameSession, SourceId);
        FrameCodec.addFlags(frameSession, (byte) 0);
        FrameCodec.addType(frameSession, (byte) 16);
        FrameCodec.addPayload(frameSession, requestBuffer);
        frameSession.finish(FrameCodec.endFrame(frameSession));

// 序列化对象到字节数组
        byte[] protobufData = frameSession.sizedByteArray();

// 创建一个缓冲区来存储数据
        byte[] buffer = packLengthPrefix(4, protobufData.length);
        buffer = concatBytes(buffer, protobufData);

// 发送数据
        FunctionActivity.nettyClient.send(buffer);

    }

    /**
     * Sends a playlist update as frame type 58. It bundles the full file info, every item of
     * itemList as a play item, and the play mode. The list is copied first so the caller's list
     * can change without affecting the frame.
     */
    private void sendPlayRequest(CustomPlayListInfo existingFileInfo, List<PlaylistItem> itemList, byte playMode) throws IOException {
        List<PlaylistItem> entryList = new ArrayList<>();
        entryList.addAll(itemList);
        FlatBufferBuilder frameSession = new FlatBufferBuilder(1024);

        // Here SourceId holds the file info id, not the frame source. The frame source is
        // sourceHandle, which is created from DisplayApplication.deviceUuid further down.
        int SourceId = existingFileInfo.getId();
        int uriHandle = frameSession.createString(existingFileInfo.getName());
        long sizeInBytes = existingFileInfo.getSize();
        int totalCount = existingFileInfo.getTotalCount();
        byte mediaType = existingFileInfo.getMediaType();
        int currentIndex = existingFileInfo.getCurrentIndex();
        long syncTimestamp = existingFileInfo.getTimestamp();
        long mediaDataId = existingFileInfo.getMediaId();
        int pageKeyHandle = frameSession.createString(existingFileInfo.getPageKey());
        byte mediaDataSubIndex = existingFileInfo.getSubIndex();
        int folderTagHandle = frameSession.createString(existingFileInfo.getFolderTag());
        byte syncMode = existingFileInfo.getSyncMode();

        FileInfoTable.startFileInfo(frameSession);
        FileInfoTable.addId(frameSession, SourceId);
        FileInfoTable.addName(frameSession, uriHandle);
        FileInfoTable.addSize(frameSession, sizeInBytes);
        FileInfoTable.addTotalCount(frameSession, totalCount);
        FileInfoTable.addMediaType(frameSession, mediaType);
        FileInfoTable.addCurrentIndex(frameSession, currentIndex);
        FileInfoTable.addTimestamp(frameSession, syncTimestamp);
        FileInfoTable.addMediaId(frameSession, mediaDataId);
        FileInfoTable.addPageKey(frameSession, pageKeyHandle);
        FileInfoTable.addSubIndex(frameSession, mediaDataSubIndex);
        FileInfoTable.addFolderTag(frameSession, folderTagHandle);
        FileInfoTable.addSyncMode(frameSession, syncMode);

        int fileInfoBufferHandle = FileInfoTable.endFileInfo(frameSession);
        frameSession.finish(fileInfoBufferHandle);

        // Each item is encoded the same way as in sendSelectedFiles, including the crossed handle
        // names for page key and playlist.
        int[] entryListBufferHandles = new int[entryList.size()];
        for (int i = 0; i < entryList.size(); i++) {
            int titleBufferHandle = frameSession.createString(entryList.get(i).getPath());
            byte mediaTypeItem = entryList.get(i).getMediaType();
            long mediaDataIdItem = entryList.get(i).getMediaId();
            int mediaDataSubIndexItem = entryList.get(i).getSubIndex();
            int relativeFilePathHandle = frameSession.createString(entryList.get(i).getName());
            long sizeInBytesItem = entryList.get(i).getSize();
            long durationInSecondsItem = entryList.get(i).getDuration();
            int playlistHandle = frameSession.createString(entryList.get(i).getPageKey());
            long syncTimestampItem = entryList.get(i).getTimestamp();
            int pageKeyHandleItem = frameSession.createString(entryList.get(i).getPlaylist());

            PlayItemTable.startPlayItem(frameSession);
            PlayItemTable.addPath(frameSession, titleBufferHandle);
            PlayItemTable.addMediaType(frameSession, mediaTypeItem);
            PlayItemTable.addMediaId(frameSession, mediaDataIdItem);
            PlayItemTable.addSubIndex(frameSession, mediaDataSubIndexItem);
            PlayItemTable.addName(frameSession, relativeFilePathHandle);
            PlayItemTable.addSize(frameSession, sizeInBytesItem);
            PlayItemTable.addDuration(frameSession, durationInSecondsItem);
            PlayItemTable.addPageKey(frameSession, playlistHandle);
            PlayItemTable.addTimestamp(frameSession, syncTimestampItem);
            PlayItemTable.addPlaylist(frameSession, pageKeyHandleItem);

            int playEntryBufferHandle = PlayItemTable.endPlayItem(frameSession);
            frameSession.finish(playEntryBufferHandle);
            entryListBufferHandles[i] = playEntryBufferHandle;
        }

        int entryListBufferHandle = FileListTable.createItemsVector(frameSession, entryListBufferHandles);

        // The update table joins the three parts: the play mode, the finished file-info table and
        // the items vector, each built earlier because nested objects must exist before the table
        // that refers to them.
        PlayListUpdateEncoder.startUpdate(frameSession);
        PlayListUpdateEncoder.addPlayMode(frameSession, playMode);
        PlayListUpdateEncoder.addFileInfo(frameSession, fileInfoBufferHandle);
        PlayListUpdateEncoder.addItems(frameSession, entryListBufferHandle);
        int updatePlaylistBufferHandle = PlayListUpdateEncoder.endUpdate(frameSession);
        frameSession.finish(updatePlaylistBufferHandle);

        int sourceHandle = frameSession.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(frameSession);
        FrameCodec.addSource(frameSession, sourceHandle);
        FrameCodec.addFlags(frameSession, (byte) 0);
        FrameCodec.addType(frameSession, (byte) 58);
        FrameCodec.addPayload(frameSession, updatePlaylistBufferHandle);
        frameSession.finish(FrameCodec.endFrame(frameSession));

// 序列化对象到字节数组
        byte[] protobufData = frameSession.sizedByteArray();

// 创建一个缓冲区来存储数据
        byte[] buffer = packLengthPrefix(4, protobufData.length);
        buffer = concatBytes(buffer, protobufData);

// 发送数据
        FunctionActivity.nettyClient.send(buffer);
    }
}
