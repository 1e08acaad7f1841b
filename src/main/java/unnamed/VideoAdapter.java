package unnamed;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.rennovex.quickshare.phone.R;

import java.io.IOException;
import java.util.List;

/**
 * The file manager's grid of the box's videos (RemoteVideoFragment).
 */
public class VideoAdapter extends MediaGridAdapter<VideoItem2> {

    public VideoAdapterListener listener;

    public VideoAdapter(Context context, List<VideoItem2> items, GridLayoutManager layoutManager) {
        super(context, items, R.layout.item_play_control_remote_file_video);
    }

    public void setListener(VideoAdapterListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        setSelectionMode(editMode);
    }

    @Override
    protected String nameOf(VideoItem2 item) {
        return item.getName();
    }

    @Override
    protected long durationOf(VideoItem2 item) {
        return item.getDuration();
    }

    @Override
    protected void onRowClick(View view, int position) {
        listener.onItemClick(view, position);
    }

    @Override
    protected void onRowLongClick(View view, int position) throws IOException {
        listener.onItemLongClick(view, position);
    }

    @Override
    protected void onRowCheck(View view, int position) {
        listener.onItemCheck(view, position);
    }

    @Override
    protected void onRowPlay(View view, int position) {
        listener.onItemPlay(view, position);
    }

    public interface VideoAdapterListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position) throws IOException;

        void onItemCheck(View v, int position);

        void onItemPlay(View v, int position);
    }
}
