package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.flatbuffers.FlatBufferBuilder;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The audio tab of CreatePlayListActivity: the box's audio files (event 307), each checked one
 * held in DisplayApplication.taskHistory as the video tab holds its videos.
 */
public class AddAudioToPlayListFragment extends Fragment {
    public View rootView;
    public RecyclerView recyclerView;
    public View noDataLayout;
    public AudioItemAdapter adapter;

    public static AddAudioToPlayListFragment newInstance() {
        return new AddAudioToPlayListFragment();
    }

    /**
     * Puts a checked file into taskHistory or takes an unchecked one out, and tells the screen
     * whether any file is chosen (605), which colours its buttons.
     */
    static void choose(PlaylistItem item, boolean chosen) {
        if (!chosen) {
            DisplayApplication.taskHistory.remove(item);
        } else if (!DisplayApplication.taskHistory.contains(item)) {
            DisplayApplication.taskHistory.add(item);
        }
        EventBus.getDefault().post(new BusEvent(605, !DisplayApplication.taskHistory.isEmpty()));
    }

    /** Asks the box for its list of one kind of file (type 1 audio, 2 photos; command 18 or 20). */
    static void requestList(byte type) {
        FlatBufferBuilder builder = new FlatBufferBuilder(64);
        AudioListRequest.startAudioList(builder);
        AudioListRequest.addType(builder, type);
        PhotoWallFragment.send(builder, (byte) (16 + 2 * type), AudioListRequest.endAudioList(builder));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_audio_to_play_list, container, false);
        recyclerView = rootView.findViewById(R.id.fragment_add_audio_to_play_list_recycler_view);
        noDataLayout = rootView.findViewById(R.id.fragment_add_audio_to_play_list_rl_no_data);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new AudioItemAdapter(getActivity(), DisplayApplication.sourceList);
        adapter.setSelectionMode(true);
        adapter.setItemListener(new AudioItemAdapter.ItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                AudioItem audio = adapter.items.get(position);
                PlaylistItem item = new PlaylistItem();
                item.setId(audio.getId());
                item.setName(audio.getName());
                item.setPath(audio.getPath());
                item.setType(audio.getType());
                item.setSize(audio.getSize());
                item.setDuration(audio.getDuration());
                item.setThumbPath(audio.getThumbPath());
                item.setData(audio.getModifyTime());
                choose(item, adapter.getSelectionMap().get(position));
            }

            @Override
            public void onItemTouch(View view, int position) {
            }

            @Override
            public void onItemLongPress(View view, int position) {
            }

            @Override
            public void onItemCheck(View view, int position) {
                onItemClick(view, position);
            }
        });
        recyclerView.setAdapter(adapter);
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadAudio();
        requestList((byte) 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void reloadAudio() {
        adapter.setData(DisplayApplication.sourceList);
        adapter.notifyDataSetChanged();
        boolean empty = DisplayApplication.sourceList.isEmpty();
        noDataLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        if (event.getCode() == 307) {
            reloadAudio();
        }
    }
}
