package unnamed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.view.activity.AudioPlayerActivity;

import java.util.ArrayList;

import org.jupnp.model.ValidationException;

/**
 * Audio tab of AudioAndVideoActivity: the phone's audio files; a click plays one on the box in
 * AudioPlayerActivity, which can step through the list.
 */
public class AudioFragment extends Fragment {
    public ArrayList<MediaItem> audioList = new ArrayList<>();

    public static AudioFragment newInstance() {
        return new AudioFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        try {
            audioList = MediaContentDao.queryAudioItems(HostAddressProvider.getInstance(requireContext()).getHostAddress(), Integer.MAX_VALUE, 0);
        } catch (ValidationException e) {
            Log.e("AudioFragment", "no local media server", e);
        }
        MediaListAdapter.show(view, R.id.recycler_view_audio, audioList, R.layout.item_audio, R.id.tv_audio_name, R.id.tv_audio_author, item -> item.getItem().getCreator(), this::play);
        return view;
    }

    private void play(int position) {
        SharedMediaState.mediaList = audioList;
        SharedMediaState.currentIndex = position;
        startActivity(MediaListAdapter.playIntent(requireContext(), AudioPlayerActivity.class, audioList.get(position))
                .putExtra("author", audioList.get(position).getItem().getCreator()));
    }
}
