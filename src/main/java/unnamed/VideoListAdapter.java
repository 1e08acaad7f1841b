package unnamed;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.rennovex.quickshare.phone.R;

import java.util.HashMap;
import java.util.List;

/**
 * The grid of the box's videos to add to a playlist (AddVideoToPlaylistFragment): every row can
 * be checked, and its play button previews the video as a long press does.
 */
public class VideoListAdapter extends MediaGridAdapter<VideoItem2> {

    public ItemClickListener listener;

    public VideoListAdapter(Context context, List<VideoItem2> items, GridLayoutManager layoutManager) {
        super(context, items, R.layout.item_play_control_add_video_to_play_list);
        selectionMode = true;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public HashMap<Integer, Boolean> getSelectionMap() {
        return getSelectedMap();
    }

    public void clearSelections() {
        deselectAll();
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
    protected void onRowLongClick(View view, int position) {
        listener.onItemLongClick(view, position);
    }

    @Override
    protected void onRowCheck(View view, int position) {
        listener.onItemCheck(view, position);
    }

    @Override
    protected void onRowPlay(View view, int position) {
        listener.onItemLongClick(view, position);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemCheck(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
