package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.google.flatbuffers.FlatBufferBuilder;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.nio.ByteBuffer;

/**
 * The on-demand tab's photos: the box's photo list (event 308) as a wall; a tap shows the photo on
 * the box (command 34), and the tab's stop, pause and mode buttons (events 533, 534 and 535) go to
 * the box's player as for the video and audio tabs (commands 44 and 46).
 */
public class PhotoWallFragment extends Fragment {
    public static PhotoWallFragment instance;

    public View rootView;
    public GridView gridView;
    public View noDataLayout;
    public PhotoGridAdapter adapter;

    public static PhotoWallFragment getInstance() {
        if (instance == null) {
            instance = new PhotoWallFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_on_demand_photo, container, false);
        gridView = rootView.findViewById(R.id.photo_wall);
        noDataLayout = rootView.findViewById(R.id.fragment_on_demand_photo_rl_no_data);
        adapter = new PhotoGridAdapter(getActivity(), R.layout.item_play_control_on_demand_photo_wall, new PhotoItem[0], gridView);
        adapter.setListener(new PhotoGridAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoClick(View view, int position) {
                sendPlayRequest(adapter.photos[position]);
                EventBus.getDefault().post(new BusEvent(537));
            }

            @Override
            public void onPhotoLongClick(View view, int position) {
            }

            @Override
            public void onPreviewClick(View view, int position) {
            }

            @Override
            public void onCheckChanged(View view, int position) {
            }
        });
        gridView.setAdapter(adapter);
        EventBus.getDefault().register(this);
        showPhotos(adapter, gridView, noDataLayout);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /** Shows the box's photos (DisplayApplication.transferList) in a wall, or its no-data view. */
    static void showPhotos(PhotoGridAdapter adapter, View wall, View noData) {
        adapter.setPhotos(DisplayApplication.transferList.toArray(new PhotoItem[0]));
        adapter.notifyDataSetChanged();
        boolean empty = DisplayApplication.transferList.isEmpty();
        noData.setVisibility(empty ? View.VISIBLE : View.GONE);
        wall.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            case 308:
                showPhotos(adapter, gridView, noDataLayout);
                break;
            case 533:
                sendCommand((byte) 0x02);
                break;
            case 534:
                sendCommand((byte) 0x01);
                break;
            case 535:
                sendMode((Byte) event.getData());
                break;
        }
    }

    private void sendPlayRequest(PhotoItem photo) {
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        int name = builder.createString(photo.getName());
        int path = builder.createString(photo.getPath());
        PhotoItemWriter.startPhotoItem(builder);
        PhotoItemWriter.addId(builder, photo.getId());
        PhotoItemWriter.addName(builder, name);
        PhotoItemWriter.addType(builder, (byte) 2);
        PhotoItemWriter.addFullPath(builder, path);
        PhotoItemWriter.addSize(builder, photo.getSize());
        int item = PhotoItemWriter.endEntry(builder);
        SingleFileTable.start(builder);
        SingleFileTable.addItem(builder, item);
        send(builder, (byte) 34, SingleFileTable.end(builder));
    }

    private void sendCommand(byte command) {
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        SimpleCommandTable.start(builder);
        SimpleCommandTable.addCommand(builder, command);
        send(builder, (byte) 44, SimpleCommandTable.end(builder));
    }

    private void sendMode(byte mode) {
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        ModeCommandTable.start(builder);
        ModeCommandTable.addMode(builder, mode);
        send(builder, (byte) 46, ModeCommandTable.end(builder));
    }

    /**
     * Wraps the payload in a frame from this phone and sends it with its 4-byte big-endian length.
     * The playlist screens send their requests through it too.
     */
    public static void send(FlatBufferBuilder builder, byte command, int payload) {
        int sender = builder.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(builder);
        FrameCodec.addSender(builder, sender);
        FrameCodec.addVersion(builder, (byte) 0);
        FrameCodec.addCommand(builder, command);
        FrameCodec.addPayload(builder, payload);
        builder.finish(FrameCodec.endFrame(builder));
        byte[] frame = builder.sizedByteArray();
        FunctionActivity.nettyClient.send(ByteBuffer.allocate(4 + frame.length).putInt(frame.length).put(frame).array());
    }
}
