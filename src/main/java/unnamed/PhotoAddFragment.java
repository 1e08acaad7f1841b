package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.rennovex.quickshare.phone.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The photo tab of CreatePlayListActivity: the box's photos (event 308) as a wall, each checked
 * one held in DisplayApplication.taskHistory as the video tab holds its videos.
 */
public class PhotoAddFragment extends Fragment {
    public View rootView;
    public GridView gridView;
    public View noDataLayout;
    public PhotoGridAdapter adapter;

    public static PhotoAddFragment newInstance() {
        return new PhotoAddFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_photo_to_play_list, container, false);
        gridView = rootView.findViewById(R.id.photo_wall);
        noDataLayout = rootView.findViewById(R.id.fragment_add_photo_to_play_list_rl_no_data);
        adapter = new PhotoGridAdapter(getActivity(), R.layout.item_play_control_on_demand_photo_wall, new PhotoItem[0], gridView);
        adapter.setSelectionMode(true);
        adapter.setListener(new PhotoGridAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoClick(View view, int position) {
                PhotoItem photo = adapter.photos[position];
                PlaylistItem item = new PlaylistItem();
                item.setId(photo.getId());
                item.setName(photo.getName());
                item.setPath(photo.getPath());
                item.setType(photo.getType());
                item.setSize(photo.getSize());
                item.setThumbPath(photo.getThumbPath());
                item.setData(photo.getModifyTime());
                AddAudioToPlayListFragment.choose(item, adapter.getCheckedStates().get(position));
            }

            @Override
            public void onPhotoLongClick(View view, int position) {
            }

            @Override
            public void onPreviewClick(View view, int position) {
            }

            @Override
            public void onCheckChanged(View view, int position) {
                onPhotoClick(view, position);
            }
        });
        gridView.setAdapter(adapter);
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        PhotoWallFragment.showPhotos(adapter, gridView, noDataLayout);
        AddAudioToPlayListFragment.requestList((byte) 2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        if (event.getCode() == 308) {
            PhotoWallFragment.showPhotos(adapter, gridView, noDataLayout);
        }
    }
}
