/*
 * Drives a remote player from the phone: a screen with video, audio and photo tabs, playback
 * controls, a play-mode menu and a dialog that builds a playlist. Outgoing requests are
 * FlatBuffers frames, each sent behind a 4-byte length prefix through
 * FunctionActivity.nettyClient; control clicks are posted as EventBus events for other code to act
 * on. Incoming EventBus events arrive in onSubscribeEvent, which turns each into a Message for the
 * handler, and the handler updates icons, preview and title. onCreateView must run before any
 * click or event, because it finds every view the listeners and handler use and it registers the
 * EventBus subscription.
 */
package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;
import com.rennovex.quickshare.phone.view.customView.ScrollTextView;
import com.rennovex.quickshare.phone.view.customView.dragSortListView.DragSortListView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton screen fragment whose fields are public and shared with its listeners, the handler and
 * the child tab fragments. The mediaType field picks which child fragment is shown, which list
 * request goes out and which event code each control click posts.
 */
public class OnDemandFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the single instance handed out by getInstance; because it is static, that instance and
     * its fields, mediaType included, outlive view recreation.
     */
    public static OnDemandFragment instance;

    /**
     * Tab indexes stored in mediaType; the click switches compare mediaType against the literals
     * 0, 1 and 2, which equal these constants.
     */
    public static final int TAB_VIDEO = 0;
    public static final int TAB_AUDIO = 1;
    public static final int TAB_PHOTO = 2;
    /**
     * Play-mode values compared against PlaybackStatus.getPlayMode() in the handler, cast to byte
     * when posted from the mode menu, and MODE_MULTI_SEQUENCE is the mode sent with a playlist.
     */
    public static final int MODE_SINGLE_SEQUENCE = 0;
    public static final int MODE_SINGLE_LOOP = 1;
    public static final int MODE_MULTI_SEQUENCE = 2;
    public static final int MODE_MULTI_LOOP = 3;
    public static final int MODE_MIX = 4;

    /**
     * Set in onAttach and used in onCreateView to build the default ImageLoader configuration.
     */
    public Context context;
    /**
     * Inflated only once and kept, so a later onCreateView hands back the same view tree instead
     * of inflating a new one.
     */
    public View rootView;

    public RadioButton videoTab, audioTab, photoTab;
    public OnDemandVideoFragment videoFragment;
    public OnDemandAudioFragment audioFragment;
    public PhotoWallFragment photoFragment;

    /**
     * Current tab, set by the tab click listeners and read by onCreateView and onClick to choose
     * request, child fragment and event code.
     */
    public int mediaType = TAB_VIDEO;
    public ImageView addButton;
    public RelativeLayout mediaButtonGroup;
    public ImageView previewImage;
    public ScrollTextView titleView;
    public ImageView stopButton, pauseOrPlayButton, playModeButton, playListButton;
    public LinearLayout playModeList, singleSequenceButton, singleLoopButton, multiSequenceButton, multiLoopButton, mixButton;
    /**
     * Last play state shown by the handler: 0 shows the pause icon, while 1 and 2 show the play
     * icon. onClick reads it to choose which event the pause/play button posts.
     */
    public byte playState;
    /**
     * Mirrors whether playModeList is visible; the play-mode button flips it, and the tab clicks
     * and mode choices reset it to false.
     */
    public boolean playModeListShown = false;
    /**
     * Adapter of the playlist dialog, built fresh each time the dialog opens; the drop and remove
     * listeners and the create button read it.
     */
    public PlayListAdapter2 playListAdapter;

    public ImageLoader imageLoader;
    public DisplayImageOptions imageOptions;

    /**
     * Runs UI updates on the Looper of the thread that constructs the fragment. onSubscribeEvent
     * and the tab clicks send it messages with what values 0 to 4, so each update runs on a later
     * pass of the message loop rather than inside the caller.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What 0 shows both the add button and the playlist button.
                case 0: {
                    addButton.setVisibility(View.VISIBLE);
                    playListButton.setVisibility(View.VISIBLE);
                    break;
                }
                // What 1 hides the add button and resets its icon; the playlist button stays
                // visible only while DisplayApplication.taskHistory still has entries.
                case 1: {
                    addButton.setVisibility(View.GONE);
                    addButton.setBackgroundResource(R.drawable.ripple_btn_media_add);
                    if (DisplayApplication.taskHistory.isEmpty()) {
                        playListButton.setVisibility(View.GONE);
                    } else {
                        playListButton.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // What 2 hides the add and playlist buttons, shows the pause icon and stores
                // playState 0, the same state case 3 sets when the reported play state is 0.
                case 2: {
                    addButton.setVisibility(View.GONE);
                    playListButton.setVisibility(View.GONE);
                    pauseOrPlayButton.setBackgroundResource(R.drawable.ripple_btn_media_pause);
                    playState = 0;
                    break;
                }
                // What 3 carries a PlaybackStatus in msg.obj and refreshes the pause/play icon,
                // the play-mode icon, the preview image and the title from it.
                case 3: {
                    PlaybackStatus playbackStatus = (PlaybackStatus) msg.obj;
                    // Any other play state leaves both the icon and playState unchanged.
                    switch (playbackStatus.getPlayState()) {
                        case 0: {
                            pauseOrPlayButton.setBackgroundResource(R.drawable.ripple_btn_media_pause);
                            playState = 0;
                            break;
                        }
                        case 1: {
                            pauseOrPlayButton.setBackgroundResource(R.drawable.ripple_btn_media_play);
                            playState = 1;
                            break;
                        }
                        case 2: {
                            pauseOrPlayButton.setBackgroundResource(R.drawable.ripple_btn_media_play);
                            playState = 2;
                            break;
                        }
                    }
                    // A mode outside 0 to 4 leaves the current mode icon as it is.
                    switch (playbackStatus.getPlayMode()) {
                        case MODE_SINGLE_SEQUENCE: {
                            playModeButton.setBackgroundResource(R.drawable.ripple_btn_media_play_mode_single_sequence);
                            break;
                        }
                        case MODE_SINGLE_LOOP: {
                            playModeButton.setBackgroundResource(R.drawable.ripple_btn_media_play_mode_single_loop);
                            break;
                        }
                        case MODE_MULTI_SEQUENCE: {
                            playModeButton.setBackgroundResource(R.drawable.ripple_btn_media_play_mode_multi_sequence);
                            break;
                        }
                        case MODE_MULTI_LOOP: {
                            playModeButton.setBackgroundResource(R.drawable.ripple_btn_media_play_mode_multi_loop);
                            break;
                        }
                        case MODE_MIX: {
                            playModeButton.setBackgroundResource(R.drawable.ripple_btn_media_play_mode_mix);
                            break;
                        }
                    }
                    // Pick the preview thumbnail folder on the device by file suffix
                    switch (playbackStatus.getFileName().substring(playbackStatus.getFileName().lastIndexOf(".") + 1).toLowerCase(java.util.Locale.ROOT)) {
                        // The suffix after the last dot, lowercased with Locale.ROOT, picks the
                        // Video, Audio or Photo cache folder; a suffix missing from all three
                        // groups leaves the preview unchanged. With no dot, lastIndexOf gives -1,
                        // so the whole lowercased name is compared as the suffix.
                        case "mp4":
                        case "avi":
                        case "wmv":
                        case "mpg":
                        case "mpeg":
                        case "mov":
                        case "rm":
                        case "ram":
                        case "swf":
                        case "flv":
                        case "rmvb":
                        case "3gp":
                        case "mkv":
                        case "dat":
                        case "ogg":
                        case "ogm":
                        case "asf": {
                            imageLoader.displayImage("http://" + DisplayApplication.connectedDeviceName + ":1995/Video/cache/" + playbackStatus.getFileName().substring(0, playbackStatus.getFileName().lastIndexOf(".")) + ".jpg", previewImage, imageOptions);
                            break;
                        }
                        case "mp3":
                        case "flac":
                        case "wav":
                        case "wma":
                        case "m4a":
                        case "cda":
                        case "aif":
                        case "aiff":
                        case "mid":
                        case "ra":
                        case "vqf":
                        case "ape": {
                            imageLoader.displayImage("http://" + DisplayApplication.connectedDeviceName + ":1995/Audio/cache/" + playbackStatus.getFileName().substring(0, playbackStatus.getFileName().lastIndexOf(".")) + ".jpg", previewImage, imageOptions);
                            break;
                        }
                        case "jpeg":
                        case "jpg":
                        case "png":
                        case "gif":
                        case "bmp": {
                            imageLoader.displayImage("http://" + DisplayApplication.connectedDeviceName + ":1995/Photo/cache/" + playbackStatus.getFileName().substring(0, playbackStatus.getFileName().lastIndexOf(".")) + ".jpg", previewImage, imageOptions);
                            break;
                        }
                    }

                    // The title always shows the full file name, suffix included, whether or not a
                    // preview was requested.
                    titleView.setText(playbackStatus.getFileName());
                    break;
                }
                // What 4 carries a Boolean in msg.obj: true gives the add button its "yes" icon,
                // false its plain icon.
                case 4: {
                    Boolean playListHasCompleteFile;
                    playListHasCompleteFile = (Boolean) msg.obj;
                    if (playListHasCompleteFile == true) {
                        addButton.setBackgroundResource(R.drawable.ripple_btn_media_add_yes);
                    } else {
                        addButton.setBackgroundResource(R.drawable.ripple_btn_media_add);
                    }
                    break;
                }
            }
        }

    };
    /**
     * Playlist candidates collected when the dialog opens; the create button and the back-key
     * handler clear it or read it.
     */
    public List<PlaylistItem> selectedList = new ArrayList<>();

    /**
     * Reorders the dialog list on a drag: the item at from is taken out and then added at index
     * to, and only in the adapter, not in taskHistory.
     */
    public DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Dropping an item on its own position changes nothing.
            if (from != to) {
                PlaylistItem item = (PlaylistItem) playListAdapter.getItem(from);
                playListAdapter.removeItem(from);
                playListAdapter.addItem(item, to);
            }
        }
    };
    /**
     * Removing a row in the dialog also removes that item from DisplayApplication.taskHistory, so
     * the handler and later dialogs no longer see it.
     */
    public DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            PlaylistItem item = (PlaylistItem) playListAdapter.getItem(which);
            playListAdapter.removeItem(which);
            DisplayApplication.taskHistory.remove(item);
        }
    };

    /**
     * Creates the fragment on the first call and returns that same object on each later call.
     */
    public static OnDemandFragment getInstance() {
        if (instance == null) {
            instance = new OnDemandFragment();
        }
        return instance;
    }

    /**
     * Puts the given child fragment into the fl_play_control_on_demand_fragment container of the
     * host activity. It needs an attached activity, and commit only schedules the transaction, so
     * the swap takes effect later on the main thread.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_play_control_on_demand_fragment, fragment);
        transaction.commit();
    }

    /**
     * Writes content as a big-endian int, ByteBuffer's default byte order, into a buffer of length
     * bytes. With length 4 and content 52 it returns 00 00 00 34; a length under 4 makes putInt
     * throw BufferOverflowException, and a larger one leaves zero bytes after the int.
     */
    private static byte[] intToBytes(int length, int content) {
        return ByteBuffer.allocate(length).putInt(content).array();
    }

    /**
     * Returns a new array with data1 followed by data2; a 4-byte prefix and a 52-byte body give a
     * 56-byte array.
     */
    private static byte[] concatBytes(byte[] data1, byte[] data2) {
        byte[] data = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data, 0, data1.length);
        System.arraycopy(data2, 0, data, data1.length, data2.length);
        return data;
    }

    /**
     * Sends the list request that uses type 1 and command 18, with offset and limit both set to 0,
     * framed the same way as the other requests.
     */
    private void sendAudioListRequest() {
        // 1024 is only the starting capacity; the builder grows as the tables need more room.
        FlatBufferBuilder writer = new FlatBufferBuilder(1024);
        AudioListRequest.start(writer);
        AudioListRequest.addType(writer, (byte) 1);
        AudioListRequest.addOffset(writer, 0);
        AudioListRequest.addLimit(writer, 0);
        int requestCodecBOffset = AudioListRequest.end(writer);
        writer.finish(requestCodecBOffset);

        // The source string is written before FrameCodec.start because FlatBuffers needs every
        // child object finished before the table that refers to it begins.
        int deviceUUIDOffset = writer.createString(DisplayApplication.deviceUuid);

        // The frame carries the request table as its payload by offset into the same buffer, so
        // the request and the frame travel as one byte array.
        FrameCodec.start(writer);
        FrameCodec.addSource(writer, deviceUUIDOffset);
        FrameCodec.addFlag(writer, (byte) 0);
        FrameCodec.addCommand(writer, (byte) 18);
        FrameCodec.addPayload(writer, requestCodecBOffset);
        int frameCodecOffset = FrameCodec.end(writer);
        writer.finish(frameCodecOffset);

        // sizedByteArray copies out the finished bytes, and the 4-byte length prefix lets the
        // receiver know where this message ends in the stream.
        byte[] requestCodecBBytes = writer.sizedByteArray();
        byte[] messageLengthBytes = intToBytes(4, requestCodecBBytes.length);
        byte[] listDataBytes = concatBytes(messageLengthBytes, requestCodecBBytes);

        FunctionActivity.nettyClient.send(listDataBytes);
    }

    /**
     * Same request layout as sendAudioListRequest, with type 2 and command 20.
     */
    private void sendPhotoListRequest() {
        FlatBufferBuilder writer = new FlatBufferBuilder(1024);
        AudioListRequest.start(writer);
        AudioListRequest.addType(writer, (byte) 2);
        AudioListRequest.addOffset(writer, 0);
        AudioListRequest.addLimit(writer, 0);
        int requestCodecBOffset = AudioListRequest.end(writer);
        writer.finish(requestCodecBOffset);

        int deviceUUIDOffset = writer.createString(DisplayApplication.deviceUuid);

        FrameCodec.start(writer);
        FrameCodec.addSource(writer, deviceUUIDOffset);
        FrameCodec.addFlag(writer, (byte) 0);
        FrameCodec.addCommand(writer, (byte) 20);
        FrameCodec.addPayload(writer, requestCodecBOffset);
        int frameCodecOffset = FrameCodec.end(writer);
        writer.finish(frameCodecOffset);

        byte[] requestCodecBBytes = writer.sizedByteArray();
        byte[] messageLengthBytes = intToBytes(4, requestCodecBBytes.length);
        byte[] listDataBytes = concatBytes(messageLengthBytes, requestCodecBBytes);

        FunctionActivity.nettyClient.send(listDataBytes);
    }

    /**
     * Same request layout as sendAudioListRequest, with type 0 and command 16.
     */
    private void sendVideoListRequest() {
        FlatBufferBuilder writer = new FlatBufferBuilder(1024);
        AudioListRequest.start(writer);
        AudioListRequest.addType(writer, (byte) 0);
        AudioListRequest.addOffset(writer, 0);
        AudioListRequest.addLimit(writer, 0);
        int requestCodecBOffset = AudioListRequest.end(writer);
        writer.finish(requestCodecBOffset);

        int deviceUUIDOffset = writer.createString(DisplayApplication.deviceUuid);

        FrameCodec.start(writer);
        FrameCodec.addSource(writer, deviceUUIDOffset);
        FrameCodec.addFlag(writer, (byte) 0);
        FrameCodec.addCommand(writer, (byte) 16);
        FrameCodec.addPayload(writer, requestCodecBOffset);
        int frameCodecOffset = FrameCodec.end(writer);
        writer.finish(frameCodecOffset);

        byte[] requestCodecBBytes = writer.sizedByteArray();
        byte[] messageLengthBytes = intToBytes(4, requestCodecBBytes.length);
        byte[] listDataBytes = concatBytes(messageLengthBytes, requestCodecBBytes);

        FunctionActivity.nettyClient.send(listDataBytes);
    }

    /**
     * Encodes the given items with the given mode byte into one FileListTable and sends it with
     * command 42. The create button in the playlist dialog calls it with MODE_MULTI_SEQUENCE.
     */
    private void sendPlayList(List<PlaylistItem> list, byte playMode) {
        // The loop walks this new list, so changes to the caller's list after the copy do not
        // change what is encoded.
        List<PlaylistItem> item = new ArrayList<>();
        item.addAll(list);
        FlatBufferBuilder writer = new FlatBufferBuilder(1024);
        int[] items = new int[item.size()];

        for (int i = 0; i < item.size(); i++) {
            // Each item's name string is created before PlayItemTable.start, since a table cannot
            // be open while another object is written.
            int name = writer.createString(item.get(i).getFileName());
            byte type = item.get(i).getMediaType();
            long timestamp = item.get(i).getTimestamp();

            PlayItemTable.start(writer);
            PlayItemTable.addName(writer, name);
            PlayItemTable.addType(writer, type);
            PlayItemTable.addTimestamp(writer, timestamp);
            int playItemTableOffset = PlayItemTable.end(writer);
            writer.finish(playItemTableOffset);
            items[i] = playItemTableOffset;
        }

        // The vector of item offsets, in list order, must exist before FileListTable.start; two
        // items give a vector of two offsets.
        int itemsVectorOffset = FileListTable.createItemsVector(writer, items);
        FileListTable.start(writer);
        FileListTable.addItems(writer, itemsVectorOffset);
        FileListTable.addMode(writer, playMode);
        int playListRequestOffset = FileListTable.end(writer);
        writer.finish(playListRequestOffset);

        // The device UUID string is written only after the playlist table is closed, again to keep
        // one object open at a time.
        int deviceUUIDOffset = writer.createString(DisplayApplication.deviceUuid);

        FrameCodec.start(writer);
        FrameCodec.addSource(writer, deviceUUIDOffset);
        FrameCodec.addFlag(writer, (byte) 0);
        FrameCodec.addCommand(writer, (byte) 42);
        FrameCodec.addPayload(writer, playListRequestOffset);
        int frameCodecOffset = FrameCodec.end(writer);
        writer.finish(frameCodecOffset);

        byte[] unicastTransferRequestBytes = writer.sizedByteArray();
        byte[] messageLengthBytes = intToBytes(4, unicastTransferRequestBytes.length);
        byte[] transferDataBytes = concatBytes(messageLengthBytes, unicastTransferRequestBytes);

        FunctionActivity.nettyClient.send(transferDataBytes);
    }

    /**
     * Sends command 48 with an empty payload table and the fixed source string "playStatus"
     * instead of the device UUID.
     */
    private void sendPlayStatusRequest() {
        FlatBufferBuilder writer = new FlatBufferBuilder(1024);
        // The payload is a table with no fields; the frame still needs its offset.
        FlatBufferTable.startTable(writer);
        int playStatusRequestOffset = FlatBufferTable.endTable(writer);
        writer.finish(playStatusRequestOffset);

        int deviceUUIDOffset = writer.createString("playStatus");

        FrameCodec.start(writer);
        FrameCodec.addSource(writer, deviceUUIDOffset);
        FrameCodec.addFlag(writer, (byte) 0);
        FrameCodec.addCommand(writer, (byte) 48);
        FrameCodec.addPayload(writer, playStatusRequestOffset);
        int frameCodecOffset = FrameCodec.end(writer);
        writer.finish(frameCodecOffset);

        byte[] unicastTransferRequestBytes = writer.sizedByteArray();
        byte[] messageLengthBytes = intToBytes(4, unicastTransferRequestBytes.length);
        byte[] transferDataBytes = concatBytes(messageLengthBytes, unicastTransferRequestBytes);

        FunctionActivity.nettyClient.send(transferDataBytes);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps the context before calling the superclass, so it is ready by the time onCreateView
     * runs.
     */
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
     * Builds or reuses the view tree, registers with EventBus, sends a play status request and the
     * list request for the current tab, shows the matching child fragment, then finds every
     * control and wires its listener. The EventBus registration here is paired with the unregister
     * in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w("OnDemandFragment", "onCreateView");

        // A rootView kept from an earlier call is returned as is, so its views keep their state
        // across view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_on_demand, container, false);
        }

        //注册Eventbus
        EventBus.getDefault().register(this);

        videoTab = (RadioButton) rootView.findViewById(R.id.actionbar_tab_video);
        audioTab = (RadioButton) rootView.findViewById(R.id.actionbar_tab_audio);
        photoTab = (RadioButton) rootView.findViewById(R.id.actionbar_tab_photo);

        // Each child field ends up holding the shared instance from getInstance, so switching tabs
        // reuses the same three fragments.
        videoFragment = new OnDemandVideoFragment();
        videoFragment = OnDemandVideoFragment.getInstance();
        audioFragment = new OnDemandAudioFragment();
        audioFragment = OnDemandAudioFragment.getInstance();
        photoFragment = new PhotoWallFragment();
        photoFragment = PhotoWallFragment.getInstance();

        // The status request goes out first, so the reply can refresh the controls while the tab's
        // list is requested.
        sendPlayStatusRequest();

        // mediaType keeps its value on the singleton, so after recreation the screen reopens on
        // the last chosen tab.
        switch (mediaType) {
            case TAB_VIDEO: {
                sendVideoListRequest();
                replaceFragment(videoFragment);
                break;
            }
            case TAB_AUDIO: {
                sendAudioListRequest();
                replaceFragment(audioFragment);
                break;
            }
            case TAB_PHOTO: {
                sendPhotoListRequest();
                replaceFragment(photoFragment);
                break;
            }
        }

        // The tab listeners use playModeList and the mode buttons, which are only found later in
        // this method; this works because a click can come only after onCreateView has returned.
        videoTab.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // Set first, since the requests and later control clicks choose their codes from
                // mediaType.
                mediaType = 0;
                audioTab.setChecked(false);
                photoTab.setChecked(false);
                playModeList.setVisibility(View.GONE);
                playModeListShown = false;

                // Video and audio show all five mode choices; only the photo tab hides single
                // sequence.
                singleSequenceButton.setVisibility(View.VISIBLE);
                singleLoopButton.setVisibility(View.VISIBLE);
                multiSequenceButton.setVisibility(View.VISIBLE);
                multiLoopButton.setVisibility(View.VISIBLE);
                mixButton.setVisibility(View.VISIBLE);

                sendVideoListRequest();

                sendPlayStatusRequest();

                replaceFragment(videoFragment);
                // Sends handler message 1, the same one code 511 triggers, to reset the add button
                // and recheck the playlist button for the new tab.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });

        // Same steps as the video tab, for mediaType 1, the audio list request and the audio child
        // fragment.
        audioTab.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                mediaType = 1;
                videoTab.setChecked(false);
                photoTab.setChecked(false);
                playModeList.setVisibility(View.GONE);
                playModeListShown = false;

                singleSequenceButton.setVisibility(View.VISIBLE);
                singleLoopButton.setVisibility(View.VISIBLE);
                multiSequenceButton.setVisibility(View.VISIBLE);
                multiLoopButton.setVisibility(View.VISIBLE);
                mixButton.setVisibility(View.VISIBLE);

                sendAudioListRequest();

                sendPlayStatusRequest();

                replaceFragment(audioFragment);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });

        // Same steps as the video tab, for mediaType 2, the photo list request and the photo child
        // fragment.
        photoTab.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                mediaType = 2;
                videoTab.setChecked(false);
                audioTab.setChecked(false);
                playModeList.setVisibility(View.GONE);
                playModeListShown = false;

                // Single sequence is hidden on the photo tab, so only the other four modes can be
                // picked there.
                singleSequenceButton.setVisibility(View.GONE);
                singleLoopButton.setVisibility(View.VISIBLE);
                multiSequenceButton.setVisibility(View.VISIBLE);
                multiLoopButton.setVisibility(View.VISIBLE);
                mixButton.setVisibility(View.VISIBLE);

                sendPhotoListRequest();

                sendPlayStatusRequest();

                replaceFragment(photoFragment);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });

        // The add, stop, pause/play, play-mode and playlist controls and the five mode choices all
        // share this fragment's onClick, which tells them apart by view id.
        addButton = (ImageView) rootView.findViewById(R.id.iv_media_add);
        addButton.setOnClickListener(this);

        mediaButtonGroup = (RelativeLayout) rootView.findViewById(R.id.rl_play_control_media_btn_group);

        previewImage = (ImageView) rootView.findViewById(R.id.iv_media_preview);

        titleView = (ScrollTextView) rootView.findViewById(R.id.tv_media_title);
        // Passes -5 to the scrolling title as its speed.
        titleView.setSpeed(-5);

        stopButton = (ImageView) rootView.findViewById(R.id.iv_media_stop);
        stopButton.setOnClickListener(this);
        pauseOrPlayButton = (ImageView) rootView.findViewById(R.id.iv_media_pause_or_play);
        pauseOrPlayButton.setOnClickListener(this);
        playModeButton = (ImageView) rootView.findViewById(R.id.iv_media_play_mode);
        playModeButton.setOnClickListener(this);
        playListButton = (ImageView) rootView.findViewById(R.id.iv_media_play_list);
        playListButton.setOnClickListener(this);
        playModeList = (LinearLayout) rootView.findViewById(R.id.ll_media_play_mode_list);
        playModeList.setClickable(true);
        singleSequenceButton = (LinearLayout) rootView.findViewById(R.id.ll_media_play_mode_single_sequence);
        singleSequenceButton.setOnClickListener(this);
        singleLoopButton = (LinearLayout) rootView.findViewById(R.id.ll_media_play_mode_single_loop);
        singleLoopButton.setOnClickListener(this);
        multiSequenceButton = (LinearLayout) rootView.findViewById(R.id.ll_media_play_mode_multi_sequence);
        multiSequenceButton.setOnClickListener(this);
        multiLoopButton = (LinearLayout) rootView.findViewById(R.id.ll_media_play_mode_multi_loop);
        multiLoopButton.setOnClickListener(this);
        mixButton = (LinearLayout) rootView.findViewById(R.id.ll_media_play_mode_mix);
        mixButton.setOnClickListener(this);

        // The loader is the library's shared singleton; it is initialised here with the default
        // configuration for the attached context, before the handler can ask it for a preview.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photo_loading) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.photo_empty)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.photo_error)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .build();

        // The same rootView object is returned on every call after the first.
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Unregistering here ends event delivery with the view, so the handler no longer gets messages
     * for views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Routes every shared click by view id: media controls post EventBus codes chosen by
     * mediaType, the playlist button opens the playlist dialog, and the mode controls show the
     * mode menu or post a mode.
     */
    @Override
    public void onClick(View v) {
        // The add button posts 524, 528 or 532 for mediaType 0, 1 or 2; any other mediaType posts
        // nothing.
        if (v.getId() == R.id.iv_media_add) {
            // Request adding media of the current tab
            switch (mediaType) {
                case 0: {
                    Log.w("OnDemandFragment", "video");
                    EventBus.getDefault().post(new BusEvent(524));
                    break;
                }
                case 1: {
                    Log.w("OnDemandFragment", "audio");
                    EventBus.getDefault().post(new BusEvent(528));
                    break;
                }
                case 2: {
                    Log.w("OnDemandFragment", "photo");
                    EventBus.getDefault().post(new BusEvent(532));
                    break;
                }
            }

            // The playlist button gets its "yes" icon on every add click, whichever code was
            // posted.
            playListButton.setBackgroundResource(R.drawable.ripple_btn_media_play_list_yes);
        } else if (v.getId() == R.id.iv_media_stop) {
            // Stop posts 525, 529 or 533 for mediaType 0, 1 or 2.
            switch (mediaType) {
                case 0: {
                    EventBus.getDefault().post(new BusEvent(525));
                    break;
                }
                case 1: {
                    EventBus.getDefault().post(new BusEvent(529));
                    break;
                }
                case 2: {
                    EventBus.getDefault().post(new BusEvent(533));
                    break;
                }
            }
        } else if (v.getId() == R.id.iv_media_pause_or_play) {
            // playState 0 or 1 posts 526, 530 or 534 for mediaType 0, 1 or 2.
            switch (playState) {
                case 0:
                case 1: {
                    switch (mediaType) {
                        case 0: {
                            EventBus.getDefault().post(new BusEvent(526));
                            break;
                        }
                        case 1: {
                            EventBus.getDefault().post(new BusEvent(530));
                            break;
                        }
                        case 2: {
                            EventBus.getDefault().post(new BusEvent(534));
                            break;
                        }
                    }
                    break;
                }
                // With playState 2 the button posts the same codes as the stop button, 525, 529 or
                // 533.
                case 2: {
                    switch (mediaType) {
                        case 0: {
                            EventBus.getDefault().post(new BusEvent(525));
                            break;
                        }
                        case 1: {
                            EventBus.getDefault().post(new BusEvent(529));
                            break;
                        }
                        case 2: {
                            EventBus.getDefault().post(new BusEvent(533));
                            break;
                        }
                    }
                    break;
                }
            }
        } else if (v.getId() == R.id.iv_media_play_list) {
            // Opens the dialog only when taskHistory has entries; otherwise it shows a toast and
            // nothing else.
            if (!DisplayApplication.taskHistory.isEmpty()) {
                final Dialog playListCreateDialog = new Dialog(getActivity(), R.style.DialogMediaPlayerStyle);
                View playListCreateDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_create_play_file_list, null);
                DragSortListView selectedVideoListView = (DragSortListView) playListCreateDialogView.findViewById(R.id.dialog_dragsortlistview_listview);
                selectedVideoListView.setDropListener(dropListener);
                selectedVideoListView.setRemoveListener(removeListener);

                // Cleared first, so each opening rebuilds the candidates from the current shared
                // lists.
                selectedList.clear();

                // A taskHistory entry is added once for each name match in channelList, then in
                // sourceList, then in transferList, so the order follows those passes and an entry
                // matching several names or lists appears several times.
                for (int i = 0; i < DisplayApplication.taskHistory.size(); i++) {
                    for (int m = 0; m < DisplayApplication.channelList.size(); m++) {
                        if (DisplayApplication.channelList.get(m).getName().equals(DisplayApplication.taskHistory.get(i).getFileName())) {
                            selectedList.add(DisplayApplication.taskHistory.get(i));
                        }
                    }
                }

                for (int i = 0; i < DisplayApplication.taskHistory.size(); i++) {
                    for (int m = 0; m < DisplayApplication.sourceList.size(); m++) {
                        if (DisplayApplication.sourceList.get(m).getName().equals(DisplayApplication.taskHistory.get(i).getFileName())) {
                            selectedList.add(DisplayApplication.taskHistory.get(i));
                        }
                    }
                }

                for (int i = 0; i < DisplayApplication.taskHistory.size(); i++) {
                    for (int n = 0; n < DisplayApplication.transferList.size(); n++) {
                        if (DisplayApplication.transferList.get(n).getFileName().equals(DisplayApplication.taskHistory.get(i).getFileName())) {
                            selectedList.add(DisplayApplication.taskHistory.get(i));
                        }
                    }
                }

                // If none of the entries matched, a toast is shown, the playlist button gets its
                // "no" icon and no dialog opens.
                if (selectedList.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.on_demand_push_mix_list_before_delete_label_text, Toast.LENGTH_SHORT).show();
                    playListButton.setBackgroundResource(R.drawable.ripple_btn_media_play_list_no);
                } else {
                    // A new adapter is built over selectedList each time, and the drop and remove
                    // listeners act on it.
                    playListAdapter = new PlayListAdapter2(getActivity(), selectedList);
                    selectedVideoListView.setAdapter(playListAdapter);
                    selectedVideoListView.setDragEnabled(true);

                    Button playListCreateButton = (Button) playListCreateDialogView.findViewById(R.id.btn_create_play_file_list);
                    playListCreateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the adapter's current order, including drag moves and
                            // removals, with MODE_MULTI_SEQUENCE.
                            sendPlayList(playListAdapter.getItems(), (byte) MODE_MULTI_SEQUENCE);
                            playListCreateDialog.dismiss();
                            playListCreateDialog.cancel();

                            // Clearing taskHistory and selectedList after sending makes the next
                            // playlist click show the no-selection toast until new items are
                            // added.
                            DisplayApplication.taskHistory.clear();
                            selectedList.clear();
                            playListButton.setBackgroundResource(R.drawable.ripple_btn_media_play_list_no);
                            // Posts code 538 once the playlist has been sent and the lists
                            // cleared.
                            EventBus.getDefault().post(new BusEvent(538));
                        }
                    });

                    playListCreateDialog.setContentView(playListCreateDialogView);
                    // Touching outside cancels the dialog without running the key listener, so in
                    // that case the playlist button icon is not reset.
                    playListCreateDialog.setCanceledOnTouchOutside(true);
                    playListCreateDialog.setCancelable(true);
                    // Back closes the dialog and returns true so the key is consumed; the icon
                    // goes to "no" only when both taskHistory and selectedList are empty.
                    playListCreateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                dialog.cancel();
                                if (DisplayApplication.taskHistory.isEmpty() && selectedList.isEmpty()) {
                                    playListButton.setBackgroundResource(R.drawable.ripple_btn_media_play_list_no);
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                    playListCreateDialog.show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.on_demand_no_select_file_label_text, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.iv_media_play_mode) {
            // Toggles the mode menu and keeps playModeListShown in step with its visibility.
            if (playModeListShown) {
                playModeList.setVisibility(View.GONE);
            } else {
                playModeList.setVisibility(View.VISIBLE);
            }
            playModeListShown = !playModeListShown;
        } else if (v.getId() == R.id.ll_media_play_mode_single_sequence) {
            // Each mode choice posts 527, 531 or 535 for mediaType 0, 1 or 2, with the mode as a
            // byte.
            switch (mediaType) {
                case 0: {
                    EventBus.getDefault().post(new BusEvent(527, (byte) MODE_SINGLE_SEQUENCE));
                    break;
                }
                case 1: {
                    EventBus.getDefault().post(new BusEvent(531, (byte) MODE_SINGLE_SEQUENCE));
                    break;
                }
                case 2: {
                    EventBus.getDefault().post(new BusEvent(535, (byte) MODE_SINGLE_SEQUENCE));
                    break;
                }
            }
            // The menu closes and the icon changes right away, before any play status reply; a
            // later handler message 3 sets the icon from the reported mode.
            playModeList.setVisibility(View.GONE);
            playModeButton.setBackgroundResource(R.drawable.ripple_btn_media_play_mode_single_sequence);
            playModeListShown = false;
        } else if (v.getId() == R.id.ll_media_play_mode_single_loop) {
            // Same as single sequence, posting MODE_SINGLE_LOOP.
            switch (mediaType) {
                case 0: {
                    EventBus.getDefault().post(new BusEvent(527, (byte) MODE_SINGLE_LOOP));
                    break;
                }
                case 1: {
                    EventBus.getDefault().post(new BusEvent(531, (byte) MODE_SINGLE_LOOP));
                    break;
                }
                case 2: {
                    EventBus.getDefault().post(new BusEvent(535, (byte) MODE_SINGLE_LOOP));
                    break;
                }
            }
            playModeList.setVisibility(View.GONE);
            playModeButton.setBackgroundResource(R.drawable.ripple_btn_media_play_mode_single_loop);
            playModeListShown = false;
        } else if (v.getId() == R.id.ll_media_play_mode_multi_sequence) {
            // Same as single sequence, posting MODE_MULTI_SEQUENCE.
            switch (mediaType) {
                case 0: {
                    EventBus.getDefault().post(new BusEvent(527, (byte) MODE_MULTI_SEQUENCE));
                    break;
                }
                case 1: {
                    EventBus.getDefault().post(new BusEvent(531, (byte) MODE_MULTI_SEQUENCE));
                    break;
                }
                case 2: {
                    EventBus.getDefault().post(new BusEvent(535, (byte) MODE_MULTI_SEQUENCE));
                    break;
                }
            }
            playModeList.setVisibility(View.GONE);
            playModeButton.setBackgroundResource(R.drawable.ripple_btn_media_play_mode_multi_sequence);
            playModeListShown = false;
        } else if (v.getId() == R.id.ll_media_play_mode_multi_loop) {
            // Same as single sequence, posting MODE_MULTI_LOOP.
            switch (mediaType) {
                case 0: {
                    EventBus.getDefault().post(new BusEvent(527, (byte) MODE_MULTI_LOOP));
                    break;
                }
                case 1: {
                    EventBus.getDefault().post(new BusEvent(531, (byte) MODE_MULTI_LOOP));
                    break;
                }
                case 2: {
                    EventBus.getDefault().post(new BusEvent(535, (byte) MODE_MULTI_LOOP));
                    break;
                }
            }
            playModeList.setVisibility(View.GONE);
            playModeButton.setBackgroundResource(R.drawable.ripple_btn_media_play_mode_multi_loop);
            playModeListShown = false;
        } else if (v.getId() == R.id.ll_media_play_mode_mix) {
            // Same as single sequence, posting MODE_MIX.
            switch (mediaType) {
                case 0: {
                    EventBus.getDefault().post(new BusEvent(527, (byte) MODE_MIX));
                    break;
                }
                case 1: {
                    EventBus.getDefault().post(new BusEvent(531, (byte) MODE_MIX));
                    break;
                }
                case 2: {
                    EventBus.getDefault().post(new BusEvent(535, (byte) MODE_MIX));
                    break;
                }
            }
            playModeList.setVisibility(View.GONE);
            playModeButton.setBackgroundResource(R.drawable.ripple_btn_media_play_mode_mix);
            playModeListShown = false;
        }
    }

    /**
     * Receives bus events on the main thread while the view exists and passes each known code to
     * the handler as a message; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            // Codes 510, 511 and 537 become handler messages 0, 1 and 2, none of them with data.
            case 510: {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
                break;
            }
            case 511: {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                break;
            }
            case 537: {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
                break;
            }
            // Code 328 must carry a PlaybackStatus; it is passed on unchanged as msg.obj of
            // message 3.
            case 328: {
                PlaybackStatus playbackStatus = (PlaybackStatus) event.getData();
                Message msg = new Message();
                msg.obj = playbackStatus;
                msg.what = 3;
                handler.sendMessage(msg);
                break;
            }
            // Code 601 must carry a Boolean; it becomes msg.obj of message 4, which sets the add
            // button icon.
            case 601: {
                Message msg = new Message();
                Boolean playListHasCompleteFile;
                playListHasCompleteFile = (Boolean) event.getData();
                msg.obj = playListHasCompleteFile;
                msg.what = 4;
                handler.sendMessage(msg);
                break;
            }
        }
    }
}
