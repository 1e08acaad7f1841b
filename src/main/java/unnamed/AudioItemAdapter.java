package unnamed;

import android.content.Context;
import android.view.View;

import com.rennovex.quickshare.phone.R;

import java.util.HashMap;
import java.util.List;

/**
 * The on-demand tab's grid of the box's audio files (OnDemandAudioFragment); its play button plays
 * the file on the box as a tap on the row does.
 */
public class AudioItemAdapter extends MediaGridAdapter<AudioItem> {

    public ItemListener listener;

    public AudioItemAdapter(Context context, List<AudioItem> items) {
        super(context, items, R.layout.item_play_control_on_demand_audio);
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    public HashMap<Integer, Boolean> getSelectionMap() {
        return getSelectedMap();
    }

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
    protected void onRowLongClick(View view, int position) {
        listener.onItemLongPress(view, position);
    }

    @Override
    protected void onRowCheck(View view, int position) {
        listener.onItemCheck(view, position);
    }

    @Override
    protected void onRowPlay(View view, int position) {
        listener.onItemClick(view, position);
    }

    public interface ItemListener {
        void onItemClick(View view, int position);

        void onItemTouch(View view, int position) throws java.io.IOException;

        void onItemLongPress(View view, int position);

        void onItemCheck(View view, int position);
    }
}
