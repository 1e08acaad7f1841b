package unnamed;

import android.content.Context;
import android.view.View;

import com.rennovex.quickshare.phone.R;

import java.io.IOException;
import java.util.List;

/**
 * The file manager's grid of the box's audio files (AudioListFragment), and the upload screen's
 * grid of the phone's (UploadAudioFragment).
 */
public class AudioListAdapter extends MediaGridAdapter<AudioItem> {

    public ItemListener listener;

    public AudioListAdapter(Context context, List<AudioItem> items) {
        super(context, items, R.layout.item_play_control_remote_file_audio);
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List<AudioItem> items) {
        setData(items);
    }

    public void setSelectMode(boolean selectMode) {
        setSelectionMode(selectMode);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    // The names the upload screen's audio tab (UploadAudioFragment) uses.
    public void updateItems(List<AudioItem> items) {
        setItems(items);
        refresh();
    }

    public void refreshItems(List<AudioItem> items) { updateItems(items); }

    public void setEditMode(boolean editMode) { setSelectionMode(editMode); }

    public void clearSelection() { deselectAll(); }

    @Override
    protected String nameOf(AudioItem item) {
        return item.getName();
    }

    @Override
    protected long durationOf(AudioItem item) {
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
        listener.onCheckClick(view, position);
    }

    @Override
    protected void onRowPlay(View view, int position) {
        listener.onPlayClick(view, position);
    }

    public interface ItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position) throws IOException;

        void onCheckClick(View view, int position);

        void onPlayClick(View view, int position);
    }
}
