/*
 * Shows the device's audio files from MediaLibrary in a three-column grid, loading 50 more as the
 * user scrolls. A tap previews a file in a dialog through one shared ExoPlayer, and uploads go
 * over FunctionActivity.nettyClient. The lifecycle order matters: onCreateView registers for
 * EventBus and builds the player, onResume reloads the list and rebuilds the adapter, onStop
 * clears the list and offset, and onDestroyView unregisters and releases the player. Long-press
 * toggles an edit mode for selecting items, and BusEvent codes in onSubscribeEvent check space,
 * send the upload request, start the file transfer, or pause, continue or cancel it.
 */
package unnamed;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.PlayControlUploadFileService;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;
import com.rennovex.quickshare.phone.view.activity.UploadFileActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.flatbuffers.FlatBufferBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class UploadAudioFragment extends Fragment {
    public Context context;
    public ExoPlayer player;
    /**
     * Set by getInstance on its first call and returned by every later call.
     */
    public static UploadAudioFragment instance;
    public View rootView;
    public RecyclerView recyclerView;
    public static final int PAGE_SIZE = 50;
    public boolean editMode;
    /**
     * Handed to the adapter when it is built and indexed by position in every selection loop;
     * reloadItems replaces this list, so the adapter has to be rebuilt afterward, as onResume
     * does.
     */
    public List<AudioItem> items = new ArrayList<>();
    public ArrayList<AudioItem> pageItems;
    public AudioListAdapter adapter;
    /**
     * Start index of the page last queried; advanced by PAGE_SIZE on scroll, clamped to
     * totalCount, and reset to 0 in onStop.
     */
    public int offset = 0;
    /**
     * Read once in onCreateView, so files added later are not counted until the view is recreated.
     */
    public int totalCount;
    public RelativeLayout noDataLayout;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (adapter == null) {
                        initRecyclerView();
                    } else {
                        adapter.updateItems(items);
                    }
                    break;
                case 1:
                    if (adapter == null) {
                        initRecyclerView();
                    } else {
                        adapter.refreshItems(items);
                    }
                    break;
            }
        }
    };

    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent event) {
            // Only the ACTION_DOWN of back is acted on and consumed; other keys and the back
            // ACTION_UP return false. Back first leaves edit mode, then hides a visible upload
            // progress layout, and only then finishes the activity.
            if (event.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK) {
                if (editMode) {
                    adapter.setEditMode(false);
                    // Leaving edit mode refreshes with message 1 and posts 511, the same steps
                    // onItemLongClick takes.
                    handler.sendEmptyMessage(1);
                    EventBus.getDefault().post(new BusEvent(511));
                    editMode = !editMode;
                } else if (UploadFileActivity.uploadProgressLayout.getVisibility() == View.VISIBLE) {
                    UploadFileActivity.uploadProgressLayout.setVisibility(View.GONE);
                }else {
                    getActivity().finish();
                }
                return true;
            }
            return false;
        }
    };

    public UploadAudioFragment() {
    }

    public static UploadAudioFragment getInstance() {
        if (instance == null) {
            instance = new UploadAudioFragment();
        }
        return instance;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Kept for building the preview dialogs and their inflaters.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_upload_audio, container, false);
        // Register for events
        EventBus.getDefault().register(this);
        // Upper bound for paging; the scroll listener stops loading once offset reaches it.
        totalCount = MediaLibrary.getAudioCount();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_upload_audio_recycler_view);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_upload_audio_rl_no_data);
        // One player serves every preview dialog; onPause stops it and onDestroyView releases it
        // and sets it to null.
        player = new ExoPlayer.Builder(getActivity()).build();
        // Set key listener
        rootView.setFocusable(true);
        // The root view must be focusable and focused, or the key listener never receives the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(keyListener);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the list and resetting offset makes the next onResume start again from the
        // first page.
        items.clear();
        offset = 0;
        // Edit mode is left on stop so the fragment comes back in normal mode, and 511 tells other
        // listeners that the mode ended.
        if (editMode) {
            adapter.setEditMode(false);
            handler.sendEmptyMessage(0);
            EventBus.getDefault().post(new BusEvent(511));
            editMode = !editMode;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // reloadItems swaps in a new list, so initRecyclerView must follow to build an adapter
        // over that list and attach its listeners.
        reloadItems();
        initRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the player and clearing play-when-ready keeps a preview from playing on after
        // the fragment pauses.
        if (player != null) {
            player.stop();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregister from events
        EventBus.getDefault().unregister(this);

        // The player is released and nulled here; onCreateView builds a fresh one if the view is
        // created again.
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

    // Receive events
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) throws IOException {
        // ThreadMode.MAIN delivers every case on the main thread, so the branches can touch views
        // and the adapter directly.
        switch (event.getCode()) {
            case 314:
                handler.sendEmptyMessage(1);
                break;
            case 513:
                boolean mode = false;
                // Sets mode when at least one position is selected; with no selection only a toast
                // is shown.
                HashMap<Integer, Boolean> map = adapter.getSelectedMap();
                for (int i = 0; i < items.size(); i++) {
                    if (map.get(i)) {
                        mode = true;
                    }
                }
                if (!mode) {
                    Toast.makeText(getActivity(), R.string.upload_file_please_select_upload_file_label_text, Toast.LENGTH_SHORT).show();
                } else {
                    // Check disk space
                    DisplayApplication.eventDispatcher.refresh();
                    long remainingSize = DisplayApplication.eventDispatcher.getAvailableSize();
                    // 1024 * 1024 * 100 is 104,857,600 bytes; with less free space than that the
                    // upload is refused whatever the selection size.
                    if (remainingSize < 1024 * 1024 * 100) {
                        Toast.makeText(DisplayApplication.appContext, getString(R.string.box_storage_size_too_small_and_please_delete_label_text), Toast.LENGTH_LONG).show();
                    } else {
                        // Sums the sizes of the selected items; e.g. files of 40 MB and 30 MB
                        // total 70 MB, so with 150 MB free both checks pass and the request is
                        // sent.
                        long totalUploadSize = 0;
                        for (int i = 0; i < items.size(); i++) {
                            if (map.get(i)) {
                                totalUploadSize += items.get(i).getSize();
                            }
                        }
                        if (totalUploadSize > remainingSize) {
                            Toast.makeText(DisplayApplication.appContext, getString(R.string.delete_files_too_big_and_please_delete_label_text), Toast.LENGTH_LONG).show();
                        } else {
                            // Only the request is sent here; the file transfer itself is started
                            // in case 317.
                            sendUploadRequest();
                        }
                    }
                }
                break;
            case 505:
                adapter.clearSelection();
                break;
            case 506:
                // After selectAll, the same scan used on item taps counts the selection into
                // sequenceNo and posts 603 with whether any item is selected; an empty list gives
                // a count of 0 and posts false.
                adapter.selectAll();
                boolean hasSelectItem = false;
                HashMap<Integer, Boolean> map1 = adapter.getSelectedMap();
                for (int i = 0; i < items.size(); i++) {
                    if (map1.get(i)) {
                        hasSelectItem = true;
                    }
                }
                DisplayApplication.sequenceNo = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (map1.get(i)) {
                        DisplayApplication.sequenceNo++;
                    }
                }
                if (hasSelectItem) {
                    EventBus.getDefault().post(new BusEvent(603, true));
                } else {
                    EventBus.getDefault().post(new BusEvent(603, false));
                }
                break;
            case 317:
                // Each selected item is appended to sourceHistory, which is not cleared here, so
                // get(0) below is the oldest entry in it and matches this batch only when the list
                // started empty.
                HashMap<Integer, Boolean> selectedMap = adapter.getSelectedMap();
                for (int i = 0; i < items.size(); i++) {
                    if (selectedMap.get(i)) {
                        DisplayApplication.sourceHistory.add(items.get(i));
                    }
                }
                try {
                    // startForegroundService exists only from Android O; on older versions the
                    // file is still sent, just without starting the service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent(getActivity(), PlayControlUploadFileService.class);
                        getActivity().startForegroundService(intent);
                    }
                    // An IOException from the transfer is printed and reported as event 304
                    // instead of propagating.
                    uploadFile(DisplayApplication.sourceHistory.get(0).getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new BusEvent(304));
                }
                // Whether or not the send failed, the grid leaves edit mode, and editMode is set
                // to false directly rather than toggled.
                adapter.setEditMode(false);
                handler.sendEmptyMessage(0);
                EventBus.getDefault().post(new BusEvent(511));
                editMode = false;
                break;
            case 318:
                Toast.makeText(getActivity(), R.string.upload_file_ohter_device_upload_label_text, Toast.LENGTH_SHORT).show();
                break;
            case 516:
                // 516 only changes channelBits (the upload pauses at the box's next answer); 519 also
                // continues the upload and 522 cancels it.
                DisplayApplication.channelBits = 6;
                break;
            case 519:
                DisplayApplication.channelBits = 8;
                stopUploadSession();
                break;
            case 522:
                DisplayApplication.channelBits = 4;
                startUploadSession();
                break;
        }
    }

    // Append page data
    private void appendPage() {
        pageItems = new ArrayList<>();
        pageItems = MediaLibrary.queryAudioList(PAGE_SIZE, offset);
        // Skips the page when all of its items are already in items, by AudioItem equality; an
        // empty page counts as contained, so nothing is added and no refresh is posted.
        if (!items.containsAll(pageItems)) {
            items.addAll(pageItems);
            handler.sendEmptyMessage(0);
        }
    }

    // Reload data
    private void reloadItems() {
        // A new list is created rather than cleared, so the current adapter keeps the old one
        // until initRecyclerView runs.
        items = new ArrayList<>();
        pageItems = new ArrayList<>();
        // Queries one page from the current offset, which onStop resets to 0.
        pageItems = MediaLibrary.queryAudioList(PAGE_SIZE, offset);
        items.addAll(pageItems);
        // An empty result shows the no-data layout and posts no refresh message.
        if (items.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(0);
        }
    }

    // Initial RecyclerView
    private void initRecyclerView() {
        // GridLayoutManager extends LinearLayoutManager, which is why the scroll listener below
        // can cast to it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // A new adapter is built on every call, replacing the previous one and its selected map.
        adapter = new AudioListAdapter(getActivity(), items);
        adapter.setItemListener(new AudioListAdapter.ItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In edit mode a tap only recomputes the selection summary: mode is true when any
                // position is selected, sequenceNo is the count of selected positions, and 603
                // carries mode.
                if (editMode) {
                    boolean mode = false;

                    HashMap<Integer, Boolean> map = adapter.getSelectedMap();
                    for (int i = 0; i < items.size(); i++) {
                        if (map.get(i)) {
                            mode = true;
                            break;
                        }
                    }

                    // e.g. with positions 0 and 2 of five selected, sequenceNo ends at 2 and 603
                    // is posted with true.
                    DisplayApplication.sequenceNo = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (map.get(i)) {
                            DisplayApplication.sequenceNo++;
                        }
                    }
                    if (mode) {
                        EventBus.getDefault().post(new BusEvent(603, true));
                    } else {
                        EventBus.getDefault().post(new BusEvent(603, false));
                    }
                } else {
                    // Outside edit mode a tap opens a preview dialog for that item, reusing the
                    // shared player with a new file-backed source.
                    Dialog dialog = new Dialog(context, R.style.DialogMediaPlayerStyle);
                    View video = LayoutInflater.from(context).inflate(R.layout.dialog_video_player, null);
                    PlayerView videoPlayerView = video.findViewById(R.id.simpleExoPlayerView);
                    videoPlayerView.setPlayer(player);
                    FileDataSource.Factory dataSource = new FileDataSource.Factory();
                    // The path is parsed as a Uri and read through FileDataSource, so it has to
                    // name a local file.
                    MediaSource source = new ProgressiveMediaSource.Factory(dataSource).createMediaSource(MediaItem.fromUri(Uri.parse(items.get(position).getPath())));
                    player.prepare(source);
                    player.setPlayWhenReady(true);
                    dialog.setContentView(video);
                    // A touch outside cancels the dialog, and onCancel stops playback.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            player.stop();
                        }
                    });
                    dialog.setCancelable(true);
                    // Back dismisses rather than cancels, so onCancel would not run; the player is
                    // therefore stopped here before dismissing.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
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
            public void onItemLongClick(View view, int position) {
                // Long-press toggles edit mode: entering refreshes with message 0 and posts 510,
                // leaving refreshes with message 1 and posts 511.
                if (editMode) {
                    adapter.setEditMode(false);
                    handler.sendEmptyMessage(1);
                    EventBus.getDefault().post(new BusEvent(511));
                } else {
                    adapter.setEditMode(true);
                    handler.sendEmptyMessage(0);
                    EventBus.getDefault().post(new BusEvent(510));
                }
                editMode = !editMode;
            }

            @Override
            public void onCheckClick(View view, int position) {
                // Checkbox taps update the selection summary only in edit mode and do nothing
                // outside it.
                if (editMode) {
                    boolean mode = false;

                    HashMap<Integer, Boolean> map = adapter.getSelectedMap();
                    for (int i = 0; i < items.size(); i++) {
                        if (map.get(i)) {
                            mode = true;
                            break;
                        }
                    }

                    DisplayApplication.sequenceNo = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (map.get(i)) {
                            DisplayApplication.sequenceNo++;
                        }
                    }
                    if (mode) {
                        EventBus.getDefault().post(new BusEvent(603, true));
                    } else {
                        EventBus.getDefault().post(new BusEvent(603, false));
                    }
                }
            }

            @Override
            public void onPlayClick(View video, int position) {
                // Unlike onItemClick, the play button opens the preview even in edit mode.
                Dialog dialog = new Dialog(context, R.style.DialogMediaPlayerStyle);
                View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_video_player, null);
                PlayerView videoPlayerView = contentView.findViewById(R.id.simpleExoPlayerView);
                videoPlayerView.setPlayer(player);
                FileDataSource.Factory dataSource = new FileDataSource.Factory();
                MediaSource source = new ProgressiveMediaSource.Factory(dataSource).createMediaSource(MediaItem.fromUri(Uri.parse(items.get(position).getPath())));
                player.prepare(source);
                player.setPlayWhenReady(true);
                dialog.setContentView(contentView);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        player.stop();
                    }
                });
                dialog.setCancelable(true);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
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

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            private boolean scrollingDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Loads only when scrolling has settled, the last item is visible and the last
                // scroll moved down.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
                    if (scrollingDown) { // It's scrolling down
                        // Load next page
                        offset = offset + PAGE_SIZE;
                        if (offset >= totalCount) {
                            offset = totalCount;
                            Toast.makeText(getActivity(), R.string.scroller_last_item_toast_label_text, Toast.LENGTH_SHORT).show();
                        } else {
                            appendPage();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Keeps the direction of the latest scroll event for onScrollStateChanged; any
                // zero or upward move clears it.
                super.onScrolled(recyclerView, dx, dy);
                // Check scroll direction
                if (dy > 0) {
                    scrollingDown = true;
                } else {
                    scrollingDown = false;
                }
            }
        });
        // The adapter is attached last, after its item and scroll listeners are set.
        recyclerView.setAdapter(adapter);
    }

    // Cancel the audio upload
    public final void startUploadSession() throws IOException {
        // An IOException propagates to onSubscribeEvent, which declares it.
        FunctionActivity.nettyClient.cancelAudioUpload();
    }

    // Continue the audio upload
    public final void stopUploadSession() throws IOException {
        FunctionActivity.nettyClient.continueAudioUpload();
    }

    // Send upload request with a length-prefixed message
    private void sendUploadRequest() {
        // 1024 is only the builder's starting capacity; FlatBufferBuilder grows the buffer as
        // needed.
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);

        // The control table is built and finished first, and its offset is then stored in the
        // message.
        ClientInfoTable.startControl(builder);
        ClientInfoTable.addState(builder, (byte) 0);
        int controlOffset = ClientInfoTable.endControl(builder);
        builder.finish(controlOffset);

        // The string is created before startMessage because FlatBuffers forbids creating objects
        // while a table is being built.
        int deviceUuid = builder.createString(DisplayApplication.deviceUuid);

        FrameCodec.startMessage(builder);
        FrameCodec.addDeviceUuid(builder, deviceUuid);
        FrameCodec.addStatus(builder, (byte) 0);
        FrameCodec.addType(builder, (byte) 6);
        FrameCodec.addControl(builder, controlOffset);
        // This local offset shadows the paging field and leaves it unchanged.
        int offset = FrameCodec.endMessage(builder);
        builder.finish(offset);
        // sizedByteArray copies just the finished bytes out of the builder's buffer.
        byte[] body = builder.sizedByteArray();

        // The body is prefixed with its length as a 4-byte big-endian int; e.g. a 60-byte body
        // gives 00 00 00 3C and a 64-byte message.
        byte[] head = intToBytes(4, body.length);

        byte[] message = concatBytes(head, body);

        FunctionActivity.nettyClient.send(message);
    }

    // Send file
    private void uploadFile(String fileName) throws IOException{
        // The path becomes a File and the transfer is left to sendAudio; its IOException reaches
        // case 317.
        File file = new File(fileName);
        FunctionActivity.nettyClient.sendAudio(file);
    }

    // Convert int to byte array
    private static byte[] intToBytes(int type, int length) {
        // ByteBuffer is big-endian by default; type sets the buffer capacity, so a value below 4
        // makes putInt throw BufferOverflowException and a larger one leaves trailing zero bytes.
        return ByteBuffer.allocate(type).putInt(length).array();
    }

    private static byte[] concatBytes(final byte[] arrFirst, final byte[] arrSecond) {
        // Copies the first array, then the second starting at index arrFirst.length.
        final byte[] arrResult = new byte[arrFirst.length + arrSecond.length];
        System.arraycopy(arrFirst, 0, arrResult, 0, arrFirst.length);
        System.arraycopy(arrSecond, 0, arrResult, arrFirst.length, arrSecond.length);
        return arrResult;
    }
}
