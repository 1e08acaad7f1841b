/*
 * Shows the videos in the shared channel list as a three-column grid and turns user actions and
 * EventBus events into length-prefixed FlatBuffers frames sent through
 * FunctionActivity.nettyClient. onResume copies DisplayApplication.channelList into videoItems,
 * builds the adapter and sends a list request whose flag, count and index are all zero. onStop
 * empties videoItems and leaves select mode. Screen refreshes go through the handler, which either
 * builds the adapter or switches the empty-state layout and pushes videoItems into it. Every send
 * method builds a payload table, wraps it in a FrameCodec carrying the device UUID, version 0 and
 * a command byte, then puts a 4-byte big-endian length in front.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;
import com.rennovex.quickshare.phone.view.activity.UploadFileActivity;
import com.rennovex.quickshare.phone.view.customView.dragSortListView.DragSortListView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener, but only the upload button is registered with it.
 */
public class OnDemandVideoFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach, before the superclass call.
     */
    public Context context;
    public Button uploadButton;
    public RecyclerView recyclerView;
    public MediaAdapter adapter;
    public RelativeLayout noDataLayout;

    public View rootView;

    /**
     * The list the grid shows: it is passed to the MediaAdapter constructor and to setData, and
     * the adapter's checked map is indexed by positions in this list.
     */
    public List<VideoItem2> videoItems = new ArrayList<>();
    /**
     * Ends up as a reference to DisplayApplication.channelList itself rather than a copy; the
     * freshly created list is replaced at once.
     */
    public ArrayList<VideoItem2> allItems;
    public boolean selectMode = false;// Is select mode right now?
    /**
     * Reusable scratch list. Events 401, 524 and 536 each fill it from the checked map, and it is
     * cleared whenever select mode ends.
     */
    public List<VideoItem2> selectedItems = new ArrayList<>();

    public static OnDemandVideoFragment instance;

    /**
     * Creates one static instance on first call and returns it afterwards; instances built through
     * the public constructor do not set this field.
     */
    public static OnDemandVideoFragment getInstance() {
        if (instance == null) {
            instance = new OnDemandVideoFragment();
        }
        return instance;
    }

    public OnDemandVideoFragment() {
        super();
    }

    /**
     * Refreshes the UI on a later pass of the message loop. Every message is treated the same,
     * whatever its what value.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The first message that arrives while no adapter exists only builds it; data is
            // pushed on later messages.
            if (adapter == null){
                setupAdapter();
            }else {
                if (videoItems.isEmpty()) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                adapter.setData(videoItems);
                adapter.notifyDataChanged();
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching, because the fragment manager adds the returned
        // view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_on_demand_video, container ,false);
        // Registration is tied to the view, so events reach this fragment only while its views
        // exist and the handlers below can touch them.
        EventBus.getDefault().register(this);
        recyclerView = rootView.findViewById(R.id.fragment_on_demand_video_recycler_view);

        noDataLayout = rootView.findViewById(R.id.fragment_on_demand_video_rl_no_data);
        uploadButton = rootView.findViewById(R.id.btn_upload_file);
        uploadButton.setOnClickListener(this);

        // The root view must be focusable and hold focus, or keyListener never receives the Back
        // key.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(keyListener);
        return rootView;
    }

    /**
     * Handles only Back on ACTION_DOWN. The matching ACTION_UP and all other keys return false and
     * pass on.
     */
    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // In select mode, Back only leaves selection: it switches the checkboxes off,
                    // clears the selection, refreshes, posts 511 and flips the flag from true to
                    // false.
                    if (selectMode){
                        adapter.setSelectable(false);
                        selectedItems.clear();
                        handler.sendEmptyMessage(0);
                        EventBus.getDefault().post(new BusEvent(511));
                        selectMode = !selectMode;
                    }else {
                        // Outside select mode, Back closes the whole host activity, not just this
                        // fragment.
                        getActivity().finish();
                    }
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_upload_file) {
            Intent intent = new Intent(getActivity(), UploadFileActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Backing list for the reorder dialog, refilled each time event 536 opens it.
     */
    public List<VideoItem2> dialogItems = new ArrayList<>();
    public PlaylistDialogAdapter dialogAdapter;
    /**
     * Reads the dragged item before removing it, so it can be reinserted at the drop index; a drop
     * onto the same position changes nothing.
     */
    public DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                VideoItem2 item = (VideoItem2) dialogAdapter.getItem(from);
                dialogAdapter.removeItem(from);
                dialogAdapter.insertItem(item, to);
            }
        }
    };
    public DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            dialogAdapter.removeItem(which);
        }
    };

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the cases below may change views and
     * show toasts directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            case 401: {
                // Removes each selected item from the grid list by equality; the contains check
                // skips items that are already gone.
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (videoItems.contains(selectedItems.get(i))) {//If the items contain file which delete.
                        videoItems.remove(selectedItems.get(i));//Delete the item
                    }
                }
                selectedItems.clear();

                handler.sendEmptyMessage(0);
            }
            break;
            case 402:{
                // Empties the shared channel list and sends the list request. videoItems holds its
                // own element list, so the grid keeps its items until a reload.
                DisplayApplication.channelList.clear();
                sendClearList();
                handler.sendEmptyMessage(0);
            }
            break;
            case 306:{
                // Rebuilds the grid from the current shared channel list.
                reloadVideoItems();
            }
            break;
            case 524:{//Add selected videos to the play list
                // The checked map is keyed by grid position and is read for every position from 0
                // to videoItems.size() - 1.
                HashMap<Integer, Boolean> map = adapter.getCheckedMap();

                selectedItems.clear();
                for (int i = 0; i < videoItems.size(); i++) {
                    if (map.get(i)) {
                        //If item has already in taskHistory, warn it.
                        PlaylistItem fileEntry = new PlaylistItem();
                        fileEntry.setTitle(videoItems.get(i).getName());
                        fileEntry.setAlbum(videoItems.get(i).getAlbum());
                        fileEntry.setDuration(videoItems.get(i).getDuration());
                        fileEntry.setBitrate(videoItems.get(i).getBitrate());
                        fileEntry.setPath(videoItems.get(i).getPath());
                        fileEntry.setFileId(videoItems.get(i).getFileId());
                        fileEntry.setSize(videoItems.get(i).getSize());
                        fileEntry.setModifiedTime(videoItems.get(i).getModifiedTime());
                        fileEntry.setArtist(videoItems.get(i).getArtist());
                        fileEntry.setMediaType(videoItems.get(i).getType());

                        // Membership is decided by PlaylistItem equality, so each checked video is
                        // first converted with the same fields that will later be stored.
                        if (DisplayApplication.taskHistory.contains(fileEntry)) {
                            Toast.makeText(getActivity(), videoItems.get(i).getName() + getActivity().getString(R.string.on_demand_already_in_play_list_label_text), Toast.LENGTH_SHORT).show();
                        }else {
                            selectedItems.add(videoItems.get(i));
                        }
                    }
                }
                if (!selectedItems.isEmpty()) {
                    // Videos are added to taskHistory in reverse grid order; for example, checked
                    // positions 1, 4 and 7 are appended as 7, 4, 1.
                    Collections.reverse(selectedItems);
                    for (int i = 0; i < selectedItems.size(); i++) {
                        PlaylistItem fileEntry = new PlaylistItem();
                        fileEntry.setTitle(selectedItems.get(i).getName());
                        fileEntry.setAlbum(selectedItems.get(i).getAlbum());
                        fileEntry.setDuration(selectedItems.get(i).getDuration());
                        fileEntry.setBitrate(selectedItems.get(i).getBitrate());
                        fileEntry.setPath(selectedItems.get(i).getPath());
                        fileEntry.setFileId(selectedItems.get(i).getFileId());
                        fileEntry.setSize(selectedItems.get(i).getSize());
                        fileEntry.setModifiedTime(selectedItems.get(i).getModifiedTime());
                        fileEntry.setArtist(selectedItems.get(i).getArtist());
                        fileEntry.setMediaType(selectedItems.get(i).getType());
                        DisplayApplication.taskHistory.add(fileEntry);
                    }
                    Toast.makeText(getActivity(), R.string.on_demand_add_video_file_success_label_text, Toast.LENGTH_SHORT).show();
                    // After a successful add, select mode is left in the same way as with Back.
                    adapter.setSelectable(false);
                    selectedItems.clear();
                    handler.sendEmptyMessage(0);
                    EventBus.getDefault().post(new BusEvent(511));
                    selectMode = false;
                } else {
                    // Reached when nothing was checked or every checked video was already in
                    // taskHistory; select mode stays on.
                    Toast.makeText(getActivity(), R.string.on_demand_no_select_file_label_text, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 536:{//Create playlist from selected videos.
                // Collects the checked videos in grid order and opens a dialog where they can be
                // reordered by drag or removed before the list is sent.
                HashMap<Integer, Boolean> map = adapter.getCheckedMap();

                selectedItems.clear();
                for (int i = 0; i < videoItems.size(); i++) {
                    if (map.get(i)) {
                        selectedItems.add(videoItems.get(i));
                    }
                }
                if (!selectedItems.isEmpty()) {
                    final Dialog dialog = new Dialog(getActivity(), R.style.DialogMediaPlayerStyle);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_create_play_file_list, null);

                    DragSortListView dragSortListView = view.findViewById(R.id.dialog_dragsortlistview_listview);
                    dragSortListView.setDropListener(dropListener);
                    dragSortListView.setRemoveListener(removeListener);

                    dialogItems.clear();
                    dialogItems.addAll(selectedItems);
                    // A new adapter is created for each dialog, and the drop and remove listeners
                    // act on whichever adapter is current.
                    dialogAdapter = new PlaylistDialogAdapter(getActivity(), dialogItems);
                    dragSortListView.setAdapter(dialogAdapter);
                    dragSortListView.setDragEnabled(true);

                    Button createButton = view.findViewById(R.id.btn_create_play_file_list);
                    createButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the list read from PlaylistDialogAdapter.getItems() with mode
                            // byte 0x02, then closes the dialog and refreshes the grid.
                            sendVideoListWithMode(PlaylistDialogAdapter.getItems(), (byte) 0x02);

                            dialog.dismiss();
                            dialog.cancel();
                            handler.sendEmptyMessage(0);
                        }
                    });

                    dialog.setContentView(view);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    // Back closes the dialog and refreshes the grid; other keys are not consumed.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialogInterface.dismiss();

                                dialogInterface.dismiss();

                                handler.sendEmptyMessage(0);
                                return true;
                            }
                            return false;
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(getActivity(), R.string.on_demand_no_select_file_label_text, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 525:{
               // Events 525 and 526 differ only in the byte placed in the simple-command payload.
               sendSimpleCommand((byte) 0x02);
            }
            break;
            case 526:{
                sendSimpleCommand((byte) 0x01);
            }
            break;
            case 538:{
                // Leaves selection like Back does but does not change selectMode; event 539 does
                // the same and also sets the flag to false.
                adapter.setSelectable(false);
                selectedItems.clear();
                handler.sendEmptyMessage(0);
                EventBus.getDefault().post(new BusEvent(511));
            }
            break;
            case 539:{
                adapter.setSelectable(false);
                selectedItems.clear();
                handler.sendEmptyMessage(0);
                EventBus.getDefault().post(new BusEvent(511));
                selectMode = false;
            }
            break;
            case 527:{
                // The event data must be a Byte, because it is unboxed here. Modes 0 to 4 are
                // forwarded unchanged and any other value is ignored.
                byte mode = (Byte) event.getData();
                switch (mode) {
                    case (byte) 0x0:{
                        sendModeCommand((byte) 0x0);
                    }
                    break;
                    case (byte) 0x1:{
                        sendModeCommand((byte) 0x1);
                    }
                    break;
                    case (byte) 0x2:{
                        sendModeCommand((byte) 0x2);
                    }
                    break;
                    case (byte) 0x3:{
                        sendModeCommand((byte) 0x3);
                    }
                    break;
                    case (byte) 0x4:{
                        sendModeCommand((byte) 0x4);
                    }
                    break;
                    default:break;
                }
            }
            break;
            default:break;
        }
    }

    /**
     * Appends to videoItems without clearing it first. This relies on onStop having emptied the
     * list, or items would appear twice.
     */
    private void loadVideoItems(){
        allItems = new ArrayList<>();
        // The cast requires channelList to be an ArrayList at runtime, otherwise it throws
        // ClassCastException.
        allItems = (ArrayList<VideoItem2>) DisplayApplication.channelList;
        videoItems.addAll(allItems);
        if (videoItems.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Visibility is set at once, but the refresh message is queued only when there are
            // items.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * A new adapter is built on every resume, replacing the previous one, over the same videoItems
     * list.
     */
    private void setupAdapter(){
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new MediaAdapter(getActivity(), videoItems);
        adapter.setOnItemListener(new MediaAdapter.OnItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In select mode, a tap only reports whether any item is now checked: it posts 601
                // with true as soon as one is found, otherwise false. Outside select mode, it
                // sends that video's details and posts 537.
                if (selectMode){
                    HashMap<Integer, Boolean> map = adapter.getCheckedMap();
                    for (int i = 0; i < videoItems.size(); i++) {
                        if (map.get( i)) {
                            EventBus.getDefault().post(new BusEvent(601, true));
                            return;
                        }
                    }
                    EventBus.getDefault().post(new BusEvent(601, false));
                }else {
                    sendFileInfo(videoItems.get(position));
                    EventBus.getDefault().post(new BusEvent(537));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press reports the checked state in the same way, and does nothing outside
                // select mode.
                if (selectMode){
                    HashMap<Integer, Boolean> map = adapter.getCheckedMap();
                    for (int i = 0; i < videoItems.size(); i++) {
                        if (map.get( i)) {
                            EventBus.getDefault().post(new BusEvent(601, true));
                            return;
                        }
                    }
                    EventBus.getDefault().post(new BusEvent(601, false));
                }

            }

            @Override
            public void onItemDown(View view, int position) throws IOException {

            }

            @Override
            public void onItemUp(View view, int position) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns header followed by data; for example, a 4-byte header and 100 bytes of data give a
     * 104-byte array.
     */
    private static byte[] concatBytes(byte[] header, byte[] data) {
        byte[] combined = new byte[header.length + data.length];
        System.arraycopy(header, 0, combined, 0, header.length);
        System.arraycopy(data, 0, combined, header.length, data.length);
        return combined;
    }

    /**
     * size must be at least 4, or putInt overflows the buffer. ByteBuffer defaults to big-endian,
     * so 300 becomes 00 00 01 2C.
     */
    private static byte[] encodeInt(int size, int number) {
        return ByteBuffer.allocate(size).putInt(number).array();
    }

    /**
     * Sends one video under frame command 0x1E. All strings and the url are created before
     * FileInfoTable.start, because FlatBuffers forbids creating objects while a table is open. The
     * file table is wrapped in a SingleFileTable before framing, and unlike the list senders no
     * bitrate is added.
     */
    public final void sendFileInfo(VideoItem2 item){
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        int offset00 = builder.createString(item.getName());
        byte mediaType = item.getType();
        int offset01 = builder.createString(item.getPath());
        long fileSize = item.getSize();
        int offset02 = builder.createString(item.getArtist());
        int offset03 = builder.createString(item.getAlbum());
        long lastModified = item.getModifiedTime();
        long duration = item.getDuration();
        int fileId = item.getFileId();
        int offset04 = FileInfoTable.createUrl(builder, item.getUrl());

        FileInfoTable.start(builder);
        FileInfoTable.addTitle(builder, offset00);
        FileInfoTable.addMediaType(builder, mediaType);
        FileInfoTable.addPath(builder, offset01);
        FileInfoTable.addSize(builder, fileSize);
        FileInfoTable.addArtist(builder, offset02);
        FileInfoTable.addAlbum(builder, offset03);
        FileInfoTable.addModifiedTime(builder, lastModified);
        FileInfoTable.addDuration(builder, duration);
        FileInfoTable.addModifiedTime(builder, lastModified);
        FileInfoTable.addFileId(builder, fileId);
        FileInfoTable.addUrl(builder, offset04);
        int offset05 = FileInfoTable.end(builder);
        builder.finish(offset05);

        SingleFileTable.start(builder);
        SingleFileTable.addItem(builder, offset05);
        int offset = SingleFileTable.end(builder);
        builder.finish(offset);

        // The UUID string is created after the payload tables end and before FrameCodec.start, for
        // the same reason as above.
        int deviceId = builder.createString(DisplayApplication.deviceUuid);

        FrameCodec.start(builder);
        FrameCodec.addDeviceUuid(builder, deviceId);
        FrameCodec.addVersion(builder, (byte) 0x0);
        FrameCodec.addCommand(builder, (byte) 0x1E);
        FrameCodec.addPayload(builder, offset);
        builder.finish(FrameCodec.end(builder));

        // The finished buffer is copied out, and its length becomes the 4-byte prefix that lets
        // the receiver find where the frame ends.
        byte[] bytes = builder.sizedByteArray();
        bytes = concatBytes(encodeInt(4, bytes.length), bytes);

        FunctionActivity.nettyClient.send(bytes);
    }

    /**
     * Copies the input list, then encodes one FileInfoTable per video and stores their offsets in
     * a PlaylistTable vector sent under command 0x16.
     */
    private void sendVideoList(List<VideoItem2> item) throws IOException {
        List<VideoItem2> items = new ArrayList<>();
        items.addAll(item);
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        // Offsets are stored by list index, so the vector keeps the order of the input list; an
        // empty input gives an empty vector.
        int[] itemPos = new int[items.size()];
        for (int i = 0; i < items.size(); ++i) {
            int offset00 = builder.createString(items.get(i).getName());
            byte mediaType = items.get(i).getType();
            int offset01 = builder.createString(items.get(i).getPath());
            long fileSize = items.get(i).getSize();
            int offset02 = builder.createString(items.get(i).getArtist());
            int offset03 = builder.createString(items.get(i).getAlbum());
            long lastModified = items.get(i).getModifiedTime();
            long duration = items.get(i).getDuration();
            long bitrate = items.get(i).getBitrate();
            int fileId = items.get(i).getFileId();
            int offset05 = FileInfoTable.createUrl(builder, items.get(i).getUrl());

            FileInfoTable.start(builder);
            FileInfoTable.addTitle(builder, offset00);
            FileInfoTable.addMediaType(builder, mediaType);
            FileInfoTable.addPath(builder, offset01);
            FileInfoTable.addSize(builder, fileSize);
            FileInfoTable.addArtist(builder, offset02);
            FileInfoTable.addAlbum(builder, offset03);
            FileInfoTable.addModifiedTime(builder, lastModified);
            FileInfoTable.addDuration(builder, duration);
            FileInfoTable.addModifiedTime(builder, lastModified);
            FileInfoTable.addBitrate(builder, bitrate);
            FileInfoTable.addFileId(builder, fileId);
            FileInfoTable.addUrl(builder, offset05);
            int offset = FileInfoTable.end(builder);
            builder.finish(offset);

            itemPos[i] = offset;
        }
        int offset02 = PlaylistTable.createItemsVector(builder, itemPos);
        PlaylistTable.start(builder);
        PlaylistTable.addItems(builder, offset02);
        int offset03 = PlaylistTable.end(builder);
        builder.finish(offset03);

        int deviceId = builder.createString(DisplayApplication.deviceUuid);

        FrameCodec.start(builder);
        FrameCodec.addDeviceUuid(builder, deviceId);
        FrameCodec.addVersion(builder, (byte) 0x0);
        FrameCodec.addCommand(builder, (byte) 0x16);
        FrameCodec.addPayload(builder, offset03);
        builder.finish(FrameCodec.end(builder));

        byte[] bytes = builder.sizedByteArray();
        bytes = concatBytes(encodeInt(4, bytes.length), bytes);

        FunctionActivity.nettyClient.send(bytes);
    }

    /**
     * Same encoding as sendVideoList, but the offsets go into a FileListTable together with the
     * mode byte, and the frame command is 0x24.
     */
    public final void sendVideoListWithMode(List<VideoItem2> item, byte mode){
        List<VideoItem2> items = new ArrayList<>();
        items.addAll(item);
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        int[] itemPos = new int[items.size()];
        for (int i = 0; i < items.size(); ++i) {
            int offset00 = builder.createString(items.get(i).getName());
            byte mediaType = items.get(i).getType();
            int offset01 = builder.createString(items.get(i).getPath());
            long fileSize = items.get(i).getSize();
            int offset02 = builder.createString(items.get(i).getArtist());
            int offset03 = builder.createString(items.get(i).getAlbum());
            long lastModified = items.get(i).getModifiedTime();
            long duration = items.get(i).getDuration();
            long bitrate = items.get(i).getBitrate();
            int fileId = items.get(i).getFileId();
            int offset05 = FileInfoTable.createUrl(builder, items.get(i).getUrl());

            FileInfoTable.start(builder);
            FileInfoTable.addTitle(builder, offset00);
            FileInfoTable.addMediaType(builder, mediaType);
            FileInfoTable.addPath(builder, offset01);
            FileInfoTable.addSize(builder, fileSize);
            FileInfoTable.addArtist(builder, offset02);
            FileInfoTable.addAlbum(builder, offset03);
            FileInfoTable.addModifiedTime(builder, lastModified);
            FileInfoTable.addDuration(builder, duration);
            FileInfoTable.addModifiedTime(builder, lastModified);
            FileInfoTable.addBitrate(builder, bitrate);
            FileInfoTable.addFileId(builder, fileId);
            FileInfoTable.addUrl(builder, offset05);
            int offset = FileInfoTable.end(builder);
            builder.finish(offset);

            itemPos[i] = offset;
        }
        int offset02 = FileListTable.createItemsVector(builder, itemPos);
        FileListTable.start(builder);
        FileListTable.addItems(builder, offset02);
        FileListTable.addMode(builder, mode);
        int offset03 = FileListTable.end(builder);
        builder.finish(offset03);

        int deviceId = builder.createString(DisplayApplication.deviceUuid);

        FrameCodec.start(builder);
        FrameCodec.addDeviceUuid(builder, deviceId);
        FrameCodec.addVersion(builder, (byte) 0x0);
        FrameCodec.addCommand(builder, (byte) 0x24);
        FrameCodec.addPayload(builder, offset03);
        builder.finish(FrameCodec.end(builder));

        byte[] bytes = builder.sizedByteArray();
        bytes = concatBytes(encodeInt(4, bytes.length), bytes);

        FunctionActivity.nettyClient.send(bytes);
    }

    /**
     * Sends an AudioListRequest with flag, count and index all zero under command 0x10; it is
     * called on every resume and for event 402.
     */
    private void sendClearList(){
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        AudioListRequest.start(builder);
        AudioListRequest.addFlag(builder, (byte) 0x0);
        AudioListRequest.addCount(builder, 0);
        AudioListRequest.addIndex(builder, 0);
        int offset = AudioListRequest.end(builder);
        builder.finish(offset);

        int deviceId = builder.createString(DisplayApplication.deviceUuid);

        FrameCodec.start(builder);
        FrameCodec.addDeviceUuid(builder, deviceId);
        FrameCodec.addVersion(builder, (byte) 0x0);
        FrameCodec.addCommand(builder, (byte) 0x10);
        FrameCodec.addPayload(builder, offset);
        builder.finish(FrameCodec.end(builder));

        byte[] bytes = builder.sizedByteArray();
        bytes = concatBytes(encodeInt(4, bytes.length), bytes);

        FunctionActivity.nettyClient.send(bytes);
    }

    /**
     * The given byte becomes the payload's command field, while the frame itself always carries
     * command 0x2C.
     */
    private void sendSimpleCommand(byte command){
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        SimpleCommandTable.start(builder);
        SimpleCommandTable.addCommand(builder, command);
        int offset = SimpleCommandTable.end(builder);
        builder.finish(offset);

        int deviceId = builder.createString(DisplayApplication.deviceUuid);

        FrameCodec.start(builder);
        FrameCodec.addDeviceUuid(builder, deviceId);
        FrameCodec.addVersion(builder, (byte) 0x0);
        FrameCodec.addCommand(builder, (byte) 0x2C);
        FrameCodec.addPayload(builder, offset);
        builder.finish(FrameCodec.end(builder));

        byte[] bytes = builder.sizedByteArray();
        bytes = concatBytes(encodeInt(4, bytes.length), bytes);

        FunctionActivity.nettyClient.send(bytes);
    }

    /**
     * Wraps the mode byte in a ModeCommandTable, sent under frame command 0x2E.
     */
    private void sendModeCommand(byte mode){
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        ModeCommandTable.start(builder);
        ModeCommandTable.addMode(builder, mode);
        int offset = ModeCommandTable.end(builder);
        builder.finish(offset);

        int deviceId = builder.createString(DisplayApplication.deviceUuid);

        FrameCodec.start(builder);
        FrameCodec.addDeviceUuid(builder, deviceId);
        FrameCodec.addVersion(builder, (byte) 0x0);
        FrameCodec.addCommand(builder, (byte) 0x2E);
        FrameCodec.addPayload(builder, offset);
        builder.finish(FrameCodec.end(builder));

        byte[] bytes = builder.sizedByteArray();
        bytes = concatBytes(encodeInt(4, bytes.length), bytes);

        FunctionActivity.nettyClient.send(bytes);
    }

    /**
     * Clears videoItems before copying, unlike loadVideoItems, so repeated 306 events do not
     * duplicate entries.
     */
    private void reloadVideoItems(){
        allItems = new ArrayList<>();
        allItems = (ArrayList<VideoItem2>) DisplayApplication.channelList;
        videoItems.clear();
        videoItems.addAll(allItems);
        if (videoItems.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the EventBus.getDefault().register(this) call in P0.
        EventBus.getDefault().unregister(this);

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

        // Loading comes before setupAdapter so the new adapter starts with the filled list. The
        // refresh message queued by loadVideoItems runs only after onResume returns, when the
        // adapter already exists.
        loadVideoItems();
        setupAdapter();

        sendClearList();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        // Emptying videoItems here is what keeps the append in loadVideoItems from duplicating
        // items on the next resume.
        super.onStop();
        videoItems.clear();
        // Leaving select mode on stop posts 511, like Back, so listeners also switch selection
        // off.
        if (selectMode){
            adapter.setSelectable(false);
            selectedItems.clear();
            handler.sendEmptyMessage(0);
            EventBus.getDefault().post(new BusEvent(511));
            selectMode = !selectMode;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
