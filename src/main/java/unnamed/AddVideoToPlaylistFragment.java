/*
 * Shows the videos held in DisplayApplication.channelList in a three-column grid and mirrors the
 * user's selection into DisplayApplication.taskHistory, reporting the selection state over
 * EventBus. It also talks to a remote device through FunctionActivity.nettyClient, sending
 * FlatBuffers frames for reset, delete and playlist-add, each prefixed with its 4-byte length. A
 * long press streams the chosen video over HTTP from the connected device into a shared ExoPlayer
 * shown in a dialog. Incoming BusEvent codes drive deletion, playlist add, select-all and
 * clearing, and most UI refreshes are queued through messageHandler. onCreateView must run before
 * onResume, because it finds the views, builds the player and loading dialog and registers with
 * EventBus.
 */
package unnamed;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.flatbuffers.FlatBufferBuilder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddVideoToPlaylistFragment extends Fragment implements View.OnClickListener {

    public Button btnUploadFile;
    public View rootView;
    public Context context;
    /**
     * Points at the same list object as DisplayApplication.channelList, cast to ArrayList, not at
     * a copy.
     */
    public ArrayList<VideoItem2> videos;
    /**
     * The list the adapter shows; it is cleared and refilled in place rather than replaced, so the
     * object handed to the adapter stays current.
     */
    public List<VideoItem2> videoList = new ArrayList<>();
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public VideoListAdapter adapter;
    public RelativeLayout rlNoDataLayout;
    /**
     * Items picked for deletion on event 501, also sent as the playlist on event 320; cleared on
     * events 539, 401 and 402, in onStop and by the back key.
     */
    public List<VideoItem2> targetDeleteList = new ArrayList<>();
    /**
     * Created in onCreateView, released and set to null in onDestroyView, and reused for every
     * long-press preview.
     */
    public ExoPlayer player;

    /**
     * Built in onCreateView with the delete label; shown after a delete request and dismissed on
     * events 321, 401 and 402, or when event 320 fails.
     */
    public Dialog loadingDialog;

    /**
     * Set by newInstance and cleared in onDestroy only while it still refers to the instance being
     * destroyed.
     */
    public static AddVideoToPlaylistFragment instance = null;

    /**
     * Creates the shared instance on first call and returns that same object until it is destroyed.
     */
    public static AddVideoToPlaylistFragment newInstance() {
        if (instance == null) {
            instance = new AddVideoToPlaylistFragment();
        }
        return instance;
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

    /**
     * Copies the shared channel list into videoList and chooses between the empty-state layout and
     * the grid.
     */
    private void loadVideos() {

        videos = new ArrayList<VideoItem2>();
        videos = (ArrayList<VideoItem2>) DisplayApplication.channelList;
        // Clears videoList first, so a repeated call does not append onto earlier entries.
        videoList.clear();
        // addAll copies only the references, so later removals from videoList leave channelList
        // unchanged; event 401 therefore removes from both.
        videoList.addAll(videos);

        // When the list is empty the grid is hidden at once; otherwise a message is queued so
        // messageHandler rebinds the adapter after the current call chain finishes.
        if (videoList.isEmpty()) {

            rlNoDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {

            rlNoDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Runs the same steps as loadVideos and is called for event 306.
     */
    private void reloadVideos() {

        videos = new ArrayList<VideoItem2>();
        videos = (ArrayList<VideoItem2>) DisplayApplication.channelList;
        videoList.clear();
        videoList.addAll(videos);

        if (videoList.isEmpty()) {

            rlNoDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {

            rlNoDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Called from onResume and from messageHandler when no adapter exists; each call makes a new
     * layout manager and adapter, so selection held by the previous adapter is dropped.
     */
    private void setupRecyclerView() {
        // setup video recycler view
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // disable change animation
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The adapter receives videoList itself, so refilling that list and notifying is enough to
        // refresh the grid.
        adapter = new VideoListAdapter(getActivity(), videoList, layoutManager);
        adapter.setItemClickListener(new VideoListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // sync the playlist with the current selection
                HashMap<Integer, Boolean> videoSelection = adapter.getSelectionMap();
                for (int i = 0; i < videoList.size(); i++) {

                    if (videoSelection.get(i)) {

                        // contains and remove on taskHistory compare through PlaylistItem.equals,
                        // so this fresh copy matches an earlier one only if equals compares fields
                        // rather than identity.
                        PlaylistItem item = new PlaylistItem();
                        item.setId(videoList.get(i).getId());
                        item.setTitle(videoList.get(i).getTitle());
                        item.setDateAdded(videoList.get(i).getDateAdded());
                        item.setDateModified(videoList.get(i).getDateModified());
                        item.setMimeType(videoList.get(i).getMimeType());
                        item.setDuration(videoList.get(i).getDuration());
                        item.setSize(videoList.get(i).getSize());
                        item.setTimestamp(videoList.get(i).getTimestamp());
                        item.setFolder(videoList.get(i).getFolder());
                        item.setType(videoList.get(i).getType());

                        // The contains check keeps at most one copy of each item in taskHistory
                        // across repeated clicks.
                        if (!DisplayApplication.taskHistory.contains(item)) {
                            DisplayApplication.taskHistory.add(item);
                        }
                    } else {

                        PlaylistItem item = new PlaylistItem();
                        item.setId(videoList.get(i).getId());
                        item.setTitle(videoList.get(i).getTitle());
                        item.setDateAdded(videoList.get(i).getDateAdded());
                        item.setDateModified(videoList.get(i).getDateModified());
                        item.setMimeType(videoList.get(i).getMimeType());
                        item.setDuration(videoList.get(i).getDuration());
                        item.setSize(videoList.get(i).getSize());
                        item.setTimestamp(videoList.get(i).getTimestamp());
                        item.setFolder(videoList.get(i).getFolder());
                        item.setType(videoList.get(i).getType());

                        if (DisplayApplication.taskHistory.contains(item)) {
                            DisplayApplication.taskHistory.remove(item);
                        }
                    }
                }

                // Event 605 carries whether taskHistory still holds anything after the sync.
                if (DisplayApplication.taskHistory.size() != 0) {

                    EventBus.getDefault().post(new BusEvent(605, true));
                } else {

                    EventBus.getDefault().post(new BusEvent(605, false));
                }

                // check current item selection
                HashMap<Integer, Boolean> audioCheckList = adapter.getSelectionMap();
                // Event 604 is true as soon as one item is unselected; with selections true,
                // false, true the loop stops at index 1 and posts true. It posts false only when
                // every item is selected, which includes an empty list.
                for (int i = 0; i < videoList.size(); i++) {

                    if (!audioCheckList.get(i)) {

                        EventBus.getDefault().post(new BusEvent(604, true));
                        return;
                    }
                }

                EventBus.getDefault().post(new BusEvent(604, false));
            }

            // Runs the same selection sync and the same 605 and 604 events as onItemClick.
            @Override
            public void onItemCheck(View view, int position) {

                HashMap<Integer, Boolean> videoSelection = adapter.getSelectionMap();
                for (int i = 0; i < videoList.size(); i++) {

                    if (videoSelection.get(i)) {

                        PlaylistItem item = new PlaylistItem();
                        item.setId(videoList.get(i).getId());
                        item.setTitle(videoList.get(i).getTitle());
                        item.setDateAdded(videoList.get(i).getDateAdded());
                        item.setDateModified(videoList.get(i).getDateModified());
                        item.setMimeType(videoList.get(i).getMimeType());
                        item.setDuration(videoList.get(i).getDuration());
                        item.setSize(videoList.get(i).getSize());
                        item.setTimestamp(videoList.get(i).getTimestamp());
                        item.setFolder(videoList.get(i).getFolder());
                        item.setType(videoList.get(i).getType());

                        if (!DisplayApplication.taskHistory.contains(item)) {
                            DisplayApplication.taskHistory.add(item);
                        }
                    } else {

                        PlaylistItem item = new PlaylistItem();
                        item.setId(videoList.get(i).getId());
                        item.setTitle(videoList.get(i).getTitle());
                        item.setDateAdded(videoList.get(i).getDateAdded());
                        item.setDateModified(videoList.get(i).getDateModified());
                        item.setMimeType(videoList.get(i).getMimeType());
                        item.setDuration(videoList.get(i).getDuration());
                        item.setSize(videoList.get(i).getSize());
                        item.setTimestamp(videoList.get(i).getTimestamp());
                        item.setFolder(videoList.get(i).getFolder());
                        item.setType(videoList.get(i).getType());

                        if (DisplayApplication.taskHistory.contains(item)) {
                            DisplayApplication.taskHistory.remove(item);
                        }
                    }
                }

                if (DisplayApplication.taskHistory.size() != 0) {

                    EventBus.getDefault().post(new BusEvent(605, true));
                } else {

                    EventBus.getDefault().post(new BusEvent(605, false));
                }

                // check current item selection
                HashMap<Integer, Boolean> audioCheckList = adapter.getSelectionMap();
                for (int i = 0; i < videoList.size(); i++) {

                    if (!audioCheckList.get(i)) {

                        EventBus.getDefault().post(new BusEvent(604, true));
                        return;
                    }
                }

                EventBus.getDefault().post(new BusEvent(604, false));
            }

            // Opens a dialog that streams the long-pressed video into the shared player.
            @Override
            public void onItemLongClick(View view, int position) {

                Dialog dialogMediaPlayer = new Dialog(context, R.style.DialogMediaPlayerStyle);
                View viewDialogMediaPlayer = LayoutInflater.from(context).inflate(R.layout.dialog_video_player, null);
                PlayerView mediaPlayer = viewDialogMediaPlayer.findViewById(R.id.simpleExoPlayerView);

                // Preparing a new source below replaces whatever the last preview played. The
                // stream URL is plain HTTP to DisplayApplication.connectedDeviceName on a fixed
                // port, with the item id plus the extension FileUtils derives from its MIME type
                // as the file name.
                mediaPlayer.setPlayer(player);
                // create dataSourceFactory
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "QuickShare"), null);
                // create mediaSource
                MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(
                                "http://" + DisplayApplication.connectedDeviceName
                                        + ":1995/Video/" + videoList.get(position).getId()
                                        + "." + FileUtils.getExtension(videoList.get(position).getMimeType()))));
                // play video
                player.prepare(mediaSource);
                // Playback starts as soon as enough data is buffered.
                player.setPlayWhenReady(true);

                dialogMediaPlayer.setContentView(viewDialogMediaPlayer);
                dialogMediaPlayer.setCanceledOnTouchOutside(true);
                dialogMediaPlayer.setCancelable(true);
                // Dismissing only stops the player; it stays allocated for the next preview and is
                // released in onDestroyView.
                dialogMediaPlayer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (player != null) {
                            player.stop();
                        }
                    }
                });
                // Back stops playback and closes the dialog, returning true to consume the key;
                // other keys return false and get the dialog's default handling.
                dialogMediaPlayer.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            player.stop();
                            dialog.dismiss();
                            return true;
                        } else {

                            return false;
                        }
                    }
                });
                dialogMediaPlayer.show();
            }
        });
        // The adapter is attached only after its listener is set, so the first clicks already
        // reach the sync code.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a list request with type, offset and limit all zero and sends it as the payload of a
     * frame with command 0x10.
     */
    private void sendResetRequest() {

        // request - FlatBuf
        FlatBufferBuilder writer = new FlatBufferBuilder(1024);

        // write relative struct
        AudioListRequest.start(writer);
        AudioListRequest.addType(writer, (byte) 0x00);
        AudioListRequest.addOffset(writer, 0);
        AudioListRequest.addLimit(writer, 0);
        int listFilterOffset = AudioListRequest.end(writer);
        writer.finish(listFilterOffset);

        // write device uuid
        int deviceID = writer.createString(DisplayApplication.deviceUuid);

        // write to Frame
        FrameCodec.start(writer);
        // FlatBuffers does not allow creating a string while a table is open, which is why the
        // uuid string is created before FrameCodec.start.
        FrameCodec.addUuid(writer, deviceID);
        FrameCodec.addFlags(writer, (byte) 0x00);
        FrameCodec.addCommand(writer, (byte) 0x10);
        FrameCodec.addPayload(writer, listFilterOffset);
        int listFrameOffset = FrameCodec.end(writer);
        writer.finish(listFrameOffset);

        // sizedByteArray returns the finished bytes from the builder's current position to the end
        // of its buffer.
        byte[] body = writer.sizedByteArray();
        // The frame is prefixed with its length; a 48-byte body gives the prefix 00 00 00 30 and a
        // 52-byte message.
        byte[] length = intToBytes(4, body.length);
        byte[] completedSize = concatBytes(length, body);

        // send
        FunctionActivity.nettyClient.send(completedSize);
    }

    /**
     * Writes i big-endian, ByteBuffer's default order, into a buffer of g bytes; with g of 4 the
     * result is exactly the int, and a g below 4 throws BufferOverflowException.
     */
    private static byte[] intToBytes(int g, int i) {

        return ByteBuffer.allocate(g).putInt(i).array();
    }

    /**
     * Returns a new array holding all of a followed by all of b.
     */
    private static byte[] concatBytes(byte[] a, byte[] b){

        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);

        return c;
    }

    /**
     * Inflates the view, wires the button and back key, builds the player and loading dialog, and
     * registers for bus events.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_video_to_play_list, container, false);
        // Paired with unregister in onDestroyView, so each view lifetime registers exactly once.
        EventBus.getDefault().register(this);
        recyclerView = rootView.findViewById(R.id.fragment_add_video_to_play_list_recycler_view);
        rlNoDataLayout = rootView.findViewById(R.id.fragment_add_video_to_play_list_rl_no_data);
        btnUploadFile = rootView.findViewById(R.id.btn_upload_file);
        btnUploadFile.setOnClickListener(this);

        player = new ExoPlayer.Builder(getActivity()).build();

        // The root view must hold focus for backKeyListener to receive the back key.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(backKeyListener);

        // Uses the context saved in onAttach, which always runs before onCreateView.
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView loadingMessage = loadingDialog.findViewById(R.id.tv_loading_msg);
        loadingMessage.setText(R.string.dialog_delete_content_label_text);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check keeps a newer instance created by newInstance from being cleared by an older
        // one's destruction.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The first call creates an adapter bound to videoList and the current layout manager; later
     * calls only notify the existing one.
     */
    public final void refreshAdapter() {
        if (adapter == null) {
            adapter = new VideoListAdapter(getActivity(), videoList, layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here keeps bus events from reaching a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
        if (player != null) {
            player.stop();
            player.release();
            // Setting player to null makes the null checks in onPause and the dialog's dismiss
            // listener skip it afterwards.
            player = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The parameter shadows the field of the same name; event 320 passes targetDeleteList here.
     */
    public final void sendPlaylistAdd(List<VideoItem2> videoList) throws IOException {

        List<VideoItem2> targetList = new ArrayList<>();
        // The loop works on a snapshot, so changes to the caller's list during encoding do not
        // affect it.
        targetList.addAll(videoList);

        // request - FlatBuf
        FlatBufferBuilder writer = new FlatBufferBuilder(1024);


        // Create entries to vector
        int listSize = targetList.size();
        // Holds one table offset per entry; two items give an array of length 2 that createVector
        // then references.
        int[] entriesOffsets = new int[listSize];
        for (int i = 0; i < targetList.size(); i++) {

            // Every string of an entry is created before EntryTable.start, since no string can be
            // built while the table is open.
            int id = writer.createString(String.valueOf(targetList.get(i).getId()));
            byte type = targetList.get(i).getType();
            int mimeType = writer.createString(targetList.get(i).getMimeType());
            long size = targetList.get(i).getSize();
            int folder = writer.createString(targetList.get(i).getFolder());
            int title = writer.createString(targetList.get(i).getTitle());
            long timestamp = targetList.get(i).getTimestamp();
            long dateAdded = targetList.get(i).getDateAdded();
            long dateModified = targetList.get(i).getDateModified();
            long duration = targetList.get(i).getDuration();
            int path = EntryTable.createString(writer, targetList.get(i).getFilePath());


            // write relative struct
            EntryTable.start(writer);
            EntryTable.addId(writer, id);
            EntryTable.addType(writer, type);
            EntryTable.addMimeType(writer, mimeType);
            EntryTable.addSize(writer, size);
            EntryTable.addFolder(writer, folder);
            EntryTable.addTitle(writer, title);
            EntryTable.addTimestamp(writer, timestamp);
            EntryTable.addDateAdded(writer, dateAdded);
            EntryTable.addTimestamp(writer, timestamp);
            EntryTable.addDateModified(writer, dateModified);
            EntryTable.addDuration(writer, duration);
            EntryTable.addPath(writer, path);
            int entry = EntryTable.end(writer);
            writer.finish(entry);
            entriesOffsets[i] = entry;
        }

        // create vector offsets
        int trashListFilterOffset = PlaylistTable.createVector(writer, entriesOffsets);
        PlaylistTable.start(writer);
        PlaylistTable.addEntries(writer, trashListFilterOffset);
        int curListOffset = PlaylistTable.end(writer);
        writer.finish(curListOffset);

        // write device uuid
        int deviceID = writer.createString(DisplayApplication.deviceUuid);

        // write to Frame
        FrameCodec.start(writer);
        FrameCodec.addUuid(writer, deviceID);
        FrameCodec.addFlags(writer, (byte) 0x00);
        // Command 0x16 marks this frame; the PlaylistTable offset is its payload.
        FrameCodec.addCommand(writer, (byte) 0x16);
        FrameCodec.addPayload(writer, curListOffset);
        int listFrameOffset = FrameCodec.end(writer);
        writer.finish(listFrameOffset);

        byte[] body = writer.sizedByteArray();
        byte[] length = intToBytes(4, body.length);
        byte[] completedSize = concatBytes(length, body);

        // send
        FunctionActivity.nettyClient.send(completedSize);
    }

    /**
     * Sends only a client-info table of type 1 under command 0x06; the items to drop stay in
     * targetDeleteList until event 401 arrives.
     */
    private void sendDeleteRequest() {

        // request - FlatBuf
        FlatBufferBuilder writer = new FlatBufferBuilder(1024);

        // write relative struct
        ClientInfoTable.start(writer);
        ClientInfoTable.addType(writer, (byte) 0x01);
        int info = ClientInfoTable.end(writer);
        writer.finish(info);

        // write device uuid
        int deviceID = writer.createString(DisplayApplication.deviceUuid);

        // write to Frame
        FrameCodec.start(writer);
        FrameCodec.addUuid(writer, deviceID);
        FrameCodec.addFlags(writer, (byte) 0x00);
        FrameCodec.addCommand(writer, (byte) 0x06);
        FrameCodec.addPayload(writer, info);
        int listFrameOffset = FrameCodec.end(writer);
        writer.finish(listFrameOffset);

        byte[] body = writer.sizedByteArray();
        byte[] length = intToBytes(4, body.length);
        byte[] completedSize = concatBytes(length, body);

        // send
        FunctionActivity.nettyClient.send(completedSize);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping the player here ends any preview when the fragment leaves the foreground.
        if (player != null) {
            player.stop();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // loadVideos queues a refresh message, then setupRecyclerView builds the adapter; when the
        // message runs it finds the adapter present and only rebinds the data.
        loadVideos();
        setupRecyclerView();
        // Requires FunctionActivity.nettyClient to be set before the fragment resumes.
        sendResetRequest();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing and then refreshing leaves the empty-state layout showing until onResume
        // reloads.
        videoList.clear();
        targetDeleteList.clear();
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View v) {

        // The only click source registered here is the upload button, which opens
        // UploadFileActivity.
        if (v.getId() == R.id.btn_upload_file) {

            Intent intent = new Intent(getActivity(), UploadFileActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Runs on the main thread, so the views and adapter can be used directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {

        switch (event.getCode()) {

            case 306:
                reloadVideos();
                break;

            // Drops the pending targets and refreshes the grid.
            case 539:
                targetDeleteList.clear();
                messageHandler.sendEmptyMessage(0);
                break;

            case 320:
                try {

                    // Sends the pending targets as a playlist; a failure dismisses the loading
                    // dialog so the screen does not stay blocked.
                    sendPlaylistAdd(targetDeleteList);
                } catch (IOException e) {

                    e.printStackTrace();
                    loadingDialog.dismiss();
                }

                break;

            case 321:
                Toast.makeText(getActivity(), R.string.server_playing_file_label_text, Toast.LENGTH_SHORT).show();

                // dismiss loading dialog
                loadingDialog.dismiss();
                break;

            // Removes each target from videoList and channelList, matching through
            // VideoItem2.equals, then posts event 539; this subscriber receives that event as
            // well, and it clears the already empty list and refreshes again.
            case 401:

                // remove from video list
                for (int i = 0; i < targetDeleteList.size(); i++) {

                    if (videoList.contains(targetDeleteList.get(i))) {

                        videoList.remove(targetDeleteList.get(i));
                        DisplayApplication.channelList.remove(targetDeleteList.get(i));
                    }
                }

                // clear
                targetDeleteList.clear();

                // refresh adapter
                messageHandler.sendEmptyMessage(0);

                // dismiss loading dialog
                loadingDialog.dismiss();

                EventBus.getDefault().post(new BusEvent(539));
                break;

            // Empties the shared list and asks the device to send it again through a reset
            // request.
            case 402:

                DisplayApplication.channelList.clear();

                // reset request
                sendResetRequest();

                // clear
                targetDeleteList.clear();

                // refresh adapter
                messageHandler.sendEmptyMessage(0);

                // dismiss loading dialog
                loadingDialog.dismiss();
                break;

            // Appends each selected item to targetDeleteList without clearing it first; with
            // selections true, false, true, items 0 and 2 are added, the delete request goes out
            // and the loading dialog opens.
            case 501:

                HashMap<Integer, Boolean> videoSelection = adapter.getSelectionMap();
                for (int i = 0; i < videoList.size(); i++) {

                    if (videoSelection.get(i)) {

                        targetDeleteList.add(videoList.get(i));
                    }
                }

                // Nothing is sent when no item is selected; only a toast is shown.
                if (targetDeleteList.isEmpty()) {

                    Toast.makeText(getActivity(), R.string.please_select_delete_file_label_text, Toast.LENGTH_SHORT).show();
                } else {

                    sendDeleteRequest();
                    loadingDialog.show();
                }
                break;

            case 502:
                adapter.clearSelections();
                break;

            // Selects every item, then posts event 602 with whether anything is selected, which is
            // false for an empty list because the loop never runs.
            case 503:
                adapter.selectAll();

                // report whether any item is selected
                HashMap<Integer, Boolean> videoCheckList = adapter.getSelectionMap();
                boolean anySelected = false;
                for (int i = 0; i < videoList.size(); i++) {

                    if (videoCheckList.get(i)) {

                        anySelected = true;
                        break;
                    }
                }
                EventBus.getDefault().post(new BusEvent(602, anySelected));
                break;

            default:
                break;
        }
    }

    /**
     * Acts only on the down action of the back key: it clears pending targets, queues a refresh
     * and finishes the hosting activity.
     */
    public View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    targetDeleteList.clear();
                    messageHandler.sendEmptyMessage(0);
                    getActivity().finish();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * The message contents are ignored; every message performs the same refresh. The no-argument
     * Handler binds to the Looper of the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With no adapter yet, the first refresh builds the whole recycler view instead of
            // rebinding.
            if (adapter == null) {

                setupRecyclerView();
            } else {

                if (videoList.isEmpty()) {

                    rlNoDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {

                    rlNoDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // The adapter is given videoList again before being notified, so its data and the
                // visibility chosen above agree.
                adapter.setData(videoList);
                adapter.notifyDataSetChanged();
            }
        }
    };
}
