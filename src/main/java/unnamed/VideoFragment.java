package unnamed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.view.activity.VideoPlayerActivity;

import java.util.ArrayList;

import org.jupnp.model.ValidationException;

/**
 * Video tab of AudioAndVideoActivity: the phone's videos with their play times; a click plays one
 * on the box in VideoPlayerActivity, which can step through the list.
 */
public class VideoFragment extends Fragment {
    public ArrayList<MediaItem> videoList = new ArrayList<>();

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        try {
            videoList = MediaContentDao.getVideoItems(HostAddressProvider.getInstance(requireContext()).getHostAddress(), Integer.MAX_VALUE, 0);
        } catch (ValidationException e) {
            Log.e("VideoFragment", "no local media server", e);
        }
        MediaListAdapter.show(view, R.id.recycler_view_video, videoList, R.layout.item_video, R.id.tv_video_name, R.id.tv_video_time, MediaItem::getDuration, this::play);
        return view;
    }

    private void play(int position) {
        SharedMediaState.items = videoList;
        SharedMediaState.index = position;
        startActivity(MediaListAdapter.playIntent(requireContext(), VideoPlayerActivity.class, videoList.get(position))
                .putExtra("duration", videoList.get(position).getDuration()));
    }
}
